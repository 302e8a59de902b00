/*
 * Lets the user build a home-screen shortcut in two steps: pick a category (person, location,
 * shopping list, group, a variant of these, or the menu option), then pick one entry from the list
 * shown for it. Each category button records its choice in typeKeuze, clears the row highlights,
 * highlights its own row and calls a show method. That method loads the entries into groupInfo and
 * hands them to toonLijst. Tapping a list entry stores its record number and reveals the label
 * field and OK button. OK returns an install-shortcut result whose launch intent opens
 * StartActivity with the type and record number.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Needed because the result is built with the legacy Intent.EXTRA_SHORTCUT_* extras.
 */
@SuppressWarnings("deprecation")
public class ShortCutActivity extends Activity {
	private GroupArrayAdapter gadapter;
	private ArrayList <Groep> groupInfo;
	private ArrayList <Item> items;
	private CustomListView listView;
	/**
	 * Category whose list is currently shown, using the numbering listed before the switch in
	 * onCreate; -1 means nothing chosen yet. It also selects the shortcut icon and is passed to
	 * StartActivity.
	 */
	private int type= -1;
	private String naam = "";
	/**
	 * Record number of the tapped entry, or -1 while nothing is picked; onCreate shows the label
	 * and OK controls only when this is not -1.
	 */
	private int recordNummer = -1;
	/**
	 * List position of the tapped entry, used by toonLijst to re-check and scroll to it after a
	 * reload or restore.
	 */
	private int defaultPositie = -1;
	/**
	 * Bundle keys for the three ints that onSaveInstanceState writes and onCreate reads back.
	 */
	private static final String KEY_TYPE = "typenummer";
	private static final String KEY_RECNR = "recordnummer";
	private static final String KEY_DPOS = "default positie";
	Button ok;
	LinearLayout person;
	LinearLayout location;
	LinearLayout shopping;
	LinearLayout group;
	LinearLayout personm;
	LinearLayout personv;
	LinearLayout groupt;
	LinearLayout menuoptionm;
	ImageButton boodschappenlijst;
	ImageButton persoon;
	ImageButton persoonv;
	ImageButton persoonm;
	ImageButton locatie;
	ImageButton overig;
	ImageButton overigt;
	ImageButton menuoptiem;
	TextView wn;
	TextView tpersoon;
	TextView tpersoonv;
	TextView tpersoonm;
	TextView tlocatie;
	TextView tboodschappenlijst;
	TextView toverig;
	TextView toverigt;
	TextView tmenum;
	View ln;
	TextView melding;
	EditText et;
	private ShortCutActivity context;
	RemoteViews views;
	AppWidgetManager widgetManager;
	SharedPreferences voorkeuren;
	String schaduw = "#33111111";
	/**
	 * Category the user last tapped. showPersons and showGroepen each serve several types, so they
	 * copy this into type instead of a fixed value.
	 */
	int typeKeuze = -1;

	
	@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
// Restores a choice made before recreation; typeKeuze is set equal to type so the show method
// called below keeps the same variant.
if(savedInstanceState != null){
	type = savedInstanceState.getInt(KEY_TYPE);
	typeKeuze =type;
	recordNummer = savedInstanceState.getInt(KEY_RECNR);
	defaultPositie = savedInstanceState.getInt(KEY_DPOS);
}

voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);
// The theme index comes from preferences with 3 as default. It indexes both Constants colour
// arrays below, so it must be valid for them.
themeUtils.sTheme = voorkeuren.getInt("thema",3);
themeUtils.onActivityCreateSetTheme(this);
setContentView(R.layout.activity_shortcut);
getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
// Written to a static field of MainActivity, so the text colour is shared with other screens, not
// kept local to this one.
MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);


context = this;
et = (EditText)findViewById(R.id.config_widget_label);
ok = (Button)findViewById(R.id.config_widget_button);
wn = (TextView)findViewById(R.id.tvWijzigNaamShortcut);
ln = (View)findViewById(R.id.sca_divider_line);
melding = (TextView)findViewById(R.id.tvScaMelding);
persoon = (ImageButton) findViewById(R.id.config_person);
persoonv = (ImageButton) findViewById(R.id.config_personV);
persoonm = (ImageButton) findViewById(R.id.config_personM);
locatie = (ImageButton) findViewById(R.id.config_location);
boodschappenlijst = (ImageButton) findViewById(R.id.config_shopping);
overig = (ImageButton) findViewById(R.id.config_other);
overigt = (ImageButton) findViewById(R.id.config_otherT);
menuoptiem = (ImageButton) findViewById(R.id.config_menuM);
tpersoon = (TextView) findViewById(R.id.config_person_text);
tpersoonv = (TextView) findViewById(R.id.config_person_textV);
tpersoonm = (TextView) findViewById(R.id.config_person_textM);
tlocatie = (TextView) findViewById(R.id.config_location_text);
tboodschappenlijst = (TextView) findViewById(R.id.config_shopping_text);
toverig = (TextView) findViewById(R.id.config_other_text);
toverigt = (TextView) findViewById(R.id.config_other_textT);
tmenum = (TextView) findViewById(R.id.config_menuM_text);
person = (LinearLayout) findViewById(R.id.LLScaPerson);
personv = (LinearLayout) findViewById(R.id.LLScaPersonV);
personm = (LinearLayout) findViewById(R.id.LLScaPersonM);
location = (LinearLayout) findViewById(R.id.LLScaLocation);
shopping = (LinearLayout) findViewById(R.id.LLScaShopping);
group = (LinearLayout) findViewById(R.id.LLScaGroup);
groupt = (LinearLayout) findViewById(R.id.LLScaGroupT);
menuoptionm = (LinearLayout) findViewById(R.id.LLScaMenuM);
et.setText(naam);

if(recordNummer != -1){
et.setVisibility(View.VISIBLE);
ok.setVisibility(View.VISIBLE);
wn.setVisibility(View.VISIBLE);
ln.setVisibility(View.VISIBLE);	
}
else{
gone();	
}
// Clears every row highlight first, so that the switch below leaves exactly one row marked for a
// restored type.
resetBold();
// type: 1 person, 2 location, 3 shopping list, 4 group, 5/6 person variants, 7 group variant, 8 menu option
switch (type) {
case 1:
	person.setBackgroundColor(Color.parseColor(schaduw));
	showPersons();
	break;
case 2:
	location.setBackgroundColor(Color.parseColor(schaduw));
	showLocations();
	break;
case 3:
	shopping.setBackgroundColor(Color.parseColor(schaduw));
	showShoppingList();
	break;
case 4:
	group.setBackgroundColor(Color.parseColor(schaduw));
	showGroepen();
	break;
case 5:
	personm.setBackgroundColor(Color.parseColor(schaduw));
	showPersons();
	break;
case 6:
	personv.setBackgroundColor(Color.parseColor(schaduw));
	showPersons();
	break;
case 7:
	groupt.setBackgroundColor(Color.parseColor(schaduw));
	showGroepen();
	break;
case 8:
	menuoptionm.setBackgroundColor(Color.parseColor(schaduw));
	showMenuOpties();
	break;

default:
	break;
}


persoon.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	typeKeuze = 1;
	resetBold();
	person.setBackgroundColor(Color.parseColor(schaduw));
	showPersons();
}

});

// Tapping a caption forwards to its image button, so both share one handler.
tpersoon.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	persoon.performClick();
}
});

persoonv.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	typeKeuze = 6;
	resetBold();
	personv.setBackgroundColor(Color.parseColor(schaduw));
	showPersons();
}

});
tpersoonv.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	persoonv.performClick();
}

});

persoonm.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	typeKeuze = 5;
	resetBold();
	personm.setBackgroundColor(Color.parseColor(schaduw));
	showPersons();
}

});
tpersoonm.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	persoonm.performClick();
}
});

locatie.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	typeKeuze = 2;
	resetBold();
	location.setBackgroundColor(Color.parseColor(schaduw));
	showLocations();
}
});
tlocatie.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	locatie.performClick();
}
});

boodschappenlijst.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	typeKeuze = 3;
	resetBold();
	shopping.setBackgroundColor(Color.parseColor(schaduw));
	showShoppingList();
}
});
tboodschappenlijst.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	boodschappenlijst.performClick();
}
});


overig.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	typeKeuze = 4;
	resetBold();
	group.setBackgroundColor(Color.parseColor(schaduw));
	showGroepen();

}
});
toverig.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	overig.performClick();

}
});
overigt.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	typeKeuze = 7;
	resetBold();
	groupt.setBackgroundColor(Color.parseColor(schaduw));
	showGroepen();

}
});
toverigt.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	overigt.performClick();

}
});
// The show method called here sets type to 8 itself, so the icon and list follow that value rather
// than the typeKeuze set just above.
menuoptiem.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	typeKeuze = 7;
	resetBold();
	menuoptionm.setBackgroundColor(Color.parseColor(schaduw));
	showMenuOpties();

}
});
tmenum.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	menuoptiem.performClick();

}
});





ok.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {
	final String label = et.getText().toString();
	// Default icon, replaced in the switch for each known type; type 7 keeps the same image.
	Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.wtodo);
	switch (type) {
	case 1:
		 icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.wperson);
		break;
	case 2:
		 icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.wlocation);
		break; 
	case 3:
		 icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.wshopping);
		break; 
	case 4:
		 icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.wfolder);
		break; 
	case 5:
		 icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.wpersonm);
		break;
	case 6:
		 icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.wpersonv);
		break; 
	case 7:
		 icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.wtodo);
		break; 
	case 8:
		 icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.wmappenstructuur);
		break; 
	}
	Intent intent = new Intent();
	Intent launchIntent = new Intent(context, StartActivity.class);
	launchIntent.putExtra("ShortCutType", type);
	launchIntent.putExtra("ShortCutRecordnummer", recordNummer);
	launchIntent.putExtra("CheckShortCut", true);
	// Starting from the home screen this gives StartActivity a new task and clears any task
	// already running there.
	launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

	intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
	intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
	// Hands the shortcut name, icon and launch intent back to whatever started this activity, then
	// closes the screen.
	setResult(RESULT_OK, intent);
	finish();
}
});

}
/**
 * Hides the label field, OK button, caption and divider, so no shortcut can be confirmed until an
 * entry is tapped again.
 */
private void gone (){
	et.setVisibility(View.GONE);
	ok.setVisibility(View.GONE);
	wn.setVisibility(View.GONE);
	ln.setVisibility(View.GONE);	


}
/**
 * Keeps the current selection only when switching among the person types 1, 5 and 6. For example,
 * with type 1 and position 3 picked, tapping persoonv keeps position 3 checked in the reloaded
 * list. Coming from type 2, the selection and the empty-list message are cleared instead.
 */
protected void showPersons(){
	if(type != 1 && type != 5 && type != 6){
	defaultPositie = -1;
	recordNummer = -1;
	melding.setVisibility(View.GONE);
	gone();
	}
	// Must come after the check above, which compares against the previous type.
	type = typeKeuze;
    DataBase info = new DataBase(context);
    info.open();
    // Each category passes its own filter value to getItems2; the resulting Items are converted
    // into Groep rows by createGroupInfo.
    items = info.getItems2(-2,false,false,MainActivity.today);
    info.close();
    createGroupInfo();
    toonLijst();
}

protected void showLocations(){
	if(type != 2){
	defaultPositie = -1;
	recordNummer = -1;
	melding.setVisibility(View.GONE);
	gone();
	}
	// Only type 2 uses this list, so the value is fixed here rather than taken from typeKeuze.
	type = 2;
    DataBase info = new DataBase(context);
    info.open();
    items = info.getItems2(-3,false,false,MainActivity.today);
    info.close();
    createGroupInfo();
    toonLijst();
}

protected void showShoppingList() {
	if(type != 3){
	defaultPositie = -1;
	recordNummer = -1;
	melding.setVisibility(View.GONE);
	gone();
	}
	type = 3;
    DataBase info = new DataBase(context);
    info.open();
    // Shopping lists and groups both come from getGroupRecords, with a different flag, and already
    // arrive as Groep objects, so they only need sorting.
    groupInfo = info.getGroupRecords(true);
    info.close();
    sorteer();
    toonLijst();
}

protected void showGroepen() {
	if(type != 4 && type != 7){
	defaultPositie = -1;
	recordNummer = -1;
	melding.setVisibility(View.GONE);
	gone();
	}
	// Covers both group types 4 and 7, so the value is taken from typeKeuze.
	type = typeKeuze;
    DataBase info = new DataBase(context);
    info.open();
    groupInfo = info.getGroupRecords(false);
    info.close();
    sorteer();
    toonLijst();
}
/**
 * Builds a single-entry list in memory with no database read; its name comes from a string
 * resource and its colour is black.
 */
protected void showMenuOpties() {
	if(type != 8){
	defaultPositie = -1;
	recordNummer = -1;
	melding.setVisibility(View.GONE);
	gone();
	}
	type = 8;
	groupInfo = new ArrayList<Groep>();
	Groep newOption=new Groep();
	newOption.setName(getString(R.string.xsg_0010));
	newOption.setColor(Color.BLACK);
	groupInfo.add(newOption);
    toonLijst();
   
}

/**
 * Copies name, record number, colour and strike state of each Item into a Groep, so
 * GroupArrayAdapter can show persons and locations like groups. It replaces groupInfo entirely and
 * sorts it by name.
 */
protected void createGroupInfo(){
groupInfo = new ArrayList<Groep>();
for(int i = 0;i<items.size();i++){
Groep temp = new Groep();
temp.setName(items.get(i).getName());
temp.setRecordnr(items.get(i).getRecordnr());
temp.setColor(items.get(i).getColor());
temp.setStrike(items.get(i).getStrike());

groupInfo.add(temp);
}
sorteer();
}

private void sorteer() {
	Collections.sort(groupInfo,new SorteerGroepOpNaam());

}
	
   
   /**
    * Sets every category row back to a fully transparent background before one row gets the
    * schaduw colour.
    */
   protected void resetBold(){
   
   person.setBackgroundColor(Color.parseColor("#00000000"));
   personv.setBackgroundColor(Color.parseColor("#00000000"));
   personm.setBackgroundColor(Color.parseColor("#00000000"));
   location.setBackgroundColor(Color.parseColor("#00000000"));
   shopping.setBackgroundColor(Color.parseColor("#00000000"));
   group.setBackgroundColor(Color.parseColor("#00000000"));
   groupt.setBackgroundColor(Color.parseColor("#00000000"));
   menuoptionm.setBackgroundColor(Color.parseColor("#00000000"));
  
   
}
   
   /**
    * Rebuilds the adapter on every call, so the list always reflects the latest groupInfo.
    */
   private void  toonLijst(){
	   // On an empty list it shows a message chosen by type; types 8 and unknown values leave the
	   // text empty. The message is hidden again only when a show method sees the category change.
	   if(groupInfo.size() == 0){
	   String tekst ="";
	   switch (type) {
	case 1:
		tekst = getString(R.string.xsca_0035);
		break;
	case 2:
		tekst = getString(R.string.xsca_0040);
		break;
	case 3:
		tekst = getString(R.string.xsca_0045);
		break;
	case 4:
		tekst = getString(R.string.xsca_0050);
		break;
	case 5:
		tekst = getString(R.string.xsca_0035);
		break;
	case 6:
		tekst = getString(R.string.xsca_0035);
		break;
	case 7:
		tekst = getString(R.string.xsca_0050);
		break;


	default:
		break;
	}
	melding.setText(tekst);
	melding.setVisibility(View.VISIBLE);	
	   }
	   
	   gadapter = new GroupArrayAdapter(ShortCutActivity.this,groupInfo);
	   listView = (CustomListView)findViewById(R.id.config_Listview);
	   listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors));
	   listView.setDividerHeight(1);
	   listView.setAdapter(gadapter);
	   listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	   // Re-checks the remembered entry after a reload or restore; -1 means none.
	   if(defaultPositie >-1){
	   listView.setItemChecked(defaultPositie,true);
		   
	   }
	   // Scrolls so that one row above the checked entry stays visible. For example, position 5
	   // scrolls to 4, while positions 0 and 1 need no scroll.
	   if(defaultPositie > 1){
		   listView.setSelection(defaultPositie -1);   
	   }
	   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
	        et.setText(groupInfo.get(position).getName());
			et.setVisibility(View.VISIBLE);
			ok.setVisibility(View.VISIBLE);
			wn.setVisibility(View.VISIBLE);
			ln.setVisibility(View.VISIBLE);	
			// groupInfo is read here at tap time, so this lookup stays valid only while the list
			// shown was built from the current groupInfo.
			recordNummer = groupInfo.get(position).getRecordnr();
			defaultPositie = position;
			
			
		}
	});
   
   
   }

	

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// typeKeuze is not saved; onCreate derives it from type.
	outState.putInt(KEY_TYPE, type);
	outState.putInt(KEY_RECNR, recordNummer);
	outState.putInt(KEY_DPOS, defaultPositie);
	
}


@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.widget_configure, menu);
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// True for handled items; anything else returns the result of the superclass.
	boolean b = true;
	int id = item.getItemId();

	switch (id) {
	case R.id.action_licence:
		Intent i5 = new Intent(this, Licences.class);
		startActivity(i5);
		break;
	case android.R.id.home:
		// The up button behaves exactly like the back key, leaving without a result.
		this.onBackPressed();
		break;

	default:
		b = super.onOptionsItemSelected(item);
		break;
	}
	return b;
}
}
