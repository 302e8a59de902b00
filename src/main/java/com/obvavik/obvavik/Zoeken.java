/*
 * Search screen that queries the database for a typed term, bolds the matches in each name and
 * lists them. The same activity also shows a group's children when it is opened from a group tap
 * in ZoekArrayAdapter. Navigation depth, and the scroll and selection for each level, live in
 * MainActivity's static niveau, bovenste and positie. Every move between levels starts a fresh
 * Zoeken and finishes the current one instead of updating the list in place. The static term and
 * zParent let a recreated screen rebuild the same search or group. A tap opens an item in
 * MainActivity for editing; a long press rebuilds the level stack for the item's own list and
 * opens it there.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class Zoeken extends Activity {

	ImageButton zoek, terug;
	EditText zoekTerm;
	View lijnOnderGroep, lijnOnderZoekRegel, dialog;
	TextView idItem, idGroep, idLocaties, idVandaag, idPersonen, alleItems, groepsNaam;
	
	private ArrayList<Item> items;
	private ArrayList<String> origineleNamen;
	private ZoekArrayAdapter adapterm;
	SharedPreferences voorkeuren;
	
	/**
	 * Static so a recreated screen refills the edit field and reruns the search in onCreate.
	 */
	private static String term = "";
	
	String parentNaam = "";
		private int kleurParent = 0;
		/**
		 * Record number of the group being shown; onBackPressed looks up its grandparent and
		 * onRestart reopens it.
		 */
		private static int zParent=0;
	/**
	 * Static because ZoekArrayAdapter reads its first visible position when a group is opened.
	 */
	public static CustomListView listView;
	/**
	 * Set before a new Zoeken is started, to choose between showing a group (from the intent's
	 * sleutel1 extra) and showing search results.
	 */
	public static boolean vanuitZoekAdapterGestart = false;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// stel thema in 
    	voorkeuren = getSharedPreferences(Constants.FILENAME, Context.MODE_PRIVATE);
  	  	// The theme is applied before setContentView so the inflated layout picks it up.
  	  	themeUtils.sTheme = voorkeuren.getInt("thema", themeUtils.WHITE);
		themeUtils.onActivityCreateSetTheme(this);	

    	setContentView(R.layout.activity_zoeken);
  	  
  	    // stel de achtergrondkleur in
  	    getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
  	  
  	    // hoogte van paar schermpunten
  	    MainActivity.hoogte = (int) getResources().getDisplayMetrics().density;

  	    // haal enkele kleuren op
  	    MainActivity.defaultTextColor = (Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]));
  	    MainActivity.folder_symbool = Constants.FOLDERSYMBOL[themeUtils.sTheme];       
  	    MainActivity.orangeColor = Color.parseColor(Constants.selected[themeUtils.sTheme]);
  	    MainActivity.pressedColor = Color.parseColor(Constants.pressed[themeUtils.sTheme]);
        
        // stel e.e.a. in aan de hand van de gekozen voorkeuren
    	alleItems = (TextView) findViewById(R.id.zoek_TekstRegel);	
    	alleItems.setText(getString(R.string.xzk_0010) + " " + getString(R.string.algemeen_0020));

    	zoek = (ImageButton) findViewById(R.id.bZoek);
    	zoek.setOnClickListener(zoek_listener);
    	terug = (ImageButton) findViewById(R.id.bTerug);
    	terug.setOnClickListener(terug_listener);

    	zoekTerm = (EditText) findViewById(R.id.etZoekterm);

    	lijnOnderGroep = findViewById(R.id.zoek_divider_line_2);
    	lijnOnderGroep.setVisibility(View.GONE);

    	lijnOnderZoekRegel = findViewById(R.id.zoek_divider_line_1);
		if ((themeUtils.sTheme == themeUtils.BLACK) || 
				(themeUtils.sTheme == themeUtils.DARKBLUE)) {
			lijnOnderZoekRegel.setVisibility(View.GONE);
		}
		
		groepsNaam = (TextView) findViewById(R.id.tvZoekGroep);
    	groepsNaam.setVisibility(View.GONE);
    	groepsNaam.setBackgroundColor(MainActivity.pressedColor);
    	groepsNaam.setTextColor(MainActivity.defaultTextColor);
    	
    	// alleen tonen als er een term is
		if (term.equals("")) {
			zoekTerm.setHint(R.string.jzk_0005);  // vul zoekterm in
		} else {
			zoekTerm.setText(term);   // toon het gezochte
		}
		
		// item gestart vanuit een groep
		if (vanuitZoekAdapterGestart) {
			// On any failure only the stack trace is logged. The group header stays hidden and no
			// list is built here; the list view of this screen is still looked up for the listeners.
			try {
			    Intent iin= getIntent();
			    
			    Bundle b = iin.getExtras();
			    zParent = b.getInt("sleutel1"); //Kijkt nar of er wat mee gegeven is
			    String naamGroep = getItemsGroep(zParent); 	
			   
			    lijnOnderGroep.setVisibility(View.VISIBLE);
	    		groepsNaam.setVisibility(View.VISIBLE);
	    		if (kleurParent == Color.BLACK) {
	    			groepsNaam.setTextColor(MainActivity.defaultTextColor);
	    		} else {
					groepsNaam.setTextColor(kleurParent);
				}
	    		groepsNaam.setText(naamGroep);
				// Group contents are not bolded, so origineleNamen is not built; the long-press
				// listener uses items directly in this mode.
				toonItems();			    
			} catch (Exception e) {
				e.printStackTrace();
				listView = (CustomListView) findViewById(R.id.Sl_Listview);
			}
		} else {
			lijnOnderGroep.setVisibility(View.GONE);
			groepsNaam.setVisibility(View.GONE);
			// With an empty term getItems yields an empty list, so only the hint is shown.
			getItems();
			makeItemsBold();
			toonItems();
		}
				
		// onClickListener erin zetten voor de lijst van items
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {		    	
	    	
	    	// Stores this level's top row and the tapped position before opening the editor. This
	    	// activity is not finished, so returning to it goes through onRestart.
	    	MainActivity.justEdit = true;
			MainActivity.lijstKleur = themeUtils.sTheme;
			
			MainActivity.bovenste.set(MainActivity.niveau, listView.getFirstVisiblePosition());
		  	MainActivity.positie.set(MainActivity.niveau, position); 
		  	
		  	Intent edit = new Intent(Zoeken.this, MainActivity.class);
		  	edit.putExtra("parent", items.get(position).getParent());
		  	edit.putExtra("recordnr", items.get(position).getRecordnr());
		  	startActivity(edit);			
	    }
	    });
	    
		// open de lijst waarin het item staat
	    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
	    			int pos, long id) {
	    		
	    		MainActivity.today = false;
		    	Item buffer;

		    	ArrayList<Item> boom = new ArrayList<>();

		    	// neem het item met de oorspronkelijke naam
		    	if (vanuitZoekAdapterGestart) {
		    		// In search mode the name holds bold tags, so the original name is restored in
		    		// the else branch to match the database names looked up below.
		    		boom.add(items.get(pos)); 
		    	}  else {
		    		buffer = items.get(pos);
		    		buffer.setName(origineleNamen.get(pos));
		    		boom.add(buffer);
		    	}
		    	
		    	// welke ouder ?
		    	int ouder = items.get(pos).getParent();

		    	Item single;
		    	single = new Item();

		    	// maak verbinding met database
		    	DataBase info = new DataBase(getApplicationContext());
		    	info.open();

		    	// vul de lijst i.v.m. de boom
		    	while (ouder > 0) {
		    		// Walks up from the item toward the root, collecting each ancestor until a
		    		// parent id of 0 or less is reached.
		    		single = info.getSingleItem(ouder);
		    		boom.add(single);
		    		ouder = single.getParent();
		    	}
		    	
		    	MainActivity.clearPositie();

			    // achterliggende lijsten afgaan
		    	ArrayList<String> namen = new ArrayList<>();
			    // Goes from the root downward. For each entry it records the entry's index among
			    // its siblings as the selected position at the current level, then steps one level
			    // deeper with zero placeholders.
			    for (int i = boom.size()-1; i > -1; i--) {
				

			    	namen = info.getItems(boom.get(i).getParent());
			    	int plaats = 0;

			    	// zoek de plaats uit van dit item
			    	plaats = namen.indexOf(boom.get(i).getName());

			    	// voeg twee nieuwe waarden in de array lists
			    	MainActivity.positie.add(MainActivity.niveau, plaats);
			    	// Aims to place the selected row two rows below the top: index 5 gives top row
			    	// 3, and index 1 gives 0. A name not found gives position -1 and top row 0.
			    	plaats -= 2;
			    	if (plaats < 0) {
			    		plaats = 0;
			    	}	    	
			    	MainActivity.bovenste.add(MainActivity.niveau, plaats);
			    	MainActivity.niveau += 1;
			    	MainActivity.positie.add(MainActivity.niveau, 0);
			    	MainActivity.bovenste.add(MainActivity.niveau, 0);
			    }

			    // verlaat de database 
			    info.close();
			    // The loop leaves niveau one past the level of the item's own list, so it is
			    // stepped back to that level.
			    MainActivity.niveau -= 1;
			    MainActivity.justEdit = false;
			    MainActivity.search = false;
			    MainActivity.forward = false;
			    MainActivity.metIntentGestart = true;
			    MainActivity.lijstKleur = Support.getLijstKleur(Zoeken.this, items.get(pos).getParent());
			    
			     Intent newList = new Intent(Zoeken.this, MainActivity.class);
				    newList.putExtra("sleutel1", items.get(pos).getParent());
				    newList.putExtra("sleutel2", false);
				    newList.putExtra("sleutel3", false);
				    newList.putExtra("sleutel4", false);
				   
				    startActivity(newList);
				    finish();	    	

			    return true;
	    	}  	  
	    });  
	}
    
    /**
     * Wraps matches in <b> tags in three casings. With term "melk", "Melkpak" becomes
     * "<b>Melk</b>pak" and "MELK" becomes "<b>MELK</b>"; other mixed casings are not matched.
     */
    protected void makeItemsBold() {
    	if (term.length() > 0) {
    		String termLC = term.toLowerCase(Locale.getDefault());
    		String termUC = termLC.substring(0,1).toUpperCase(Locale.getDefault()) + termLC.substring(1);
    		String termUCAll = term.toUpperCase(Locale.getDefault());
    		String termLCvet = "<b>" + termLC +"</b>";
    		String termUCvet = "<b>" + termUC +"</b>";
    		String termUCAllvet = "<b>" + termUCAll + "</b>";


    		// Index-aligned with items, keeping the tag-free names for the long-press listener.
    		origineleNamen = new ArrayList<>();

    		for (int i = 0; i < items.size(); i++) {
    			origineleNamen.add(i, items.get(i).getName()); // onthoud de origineele namen
    			items.get(i).setName(items.get(i).getName().replace(termLC, termLCvet)); 
    			items.get(i).setName(items.get(i).getName().replace(termUC, termUCvet));
    			items.get(i).setName(items.get(i).getName().replace(termUCAll, termUCAllvet));
    		}	
    	}
    }

    /**
     * Loads the children of parent and returns the parent's name; the parent's color is read only
     * for positive ids. A picture whose file no longer exists gets a placeholder thumbnail, so the
     * adapter shows that instead of starting a background load.
     */
    private String getItemsGroep(int parent) {
		DataBase info = new DataBase(getApplicationContext());
		info.open();
		items = info.getItems2(parent, false, false, MainActivity.today);
		
		String naam = info.getName(parent);
		if (parent > 0) {
			kleurParent = info.getColor(parent);
		}
		info.close();
		
		for (int i = 0; i < items.size(); i++) {
			// enkele vlaggen voor een Item
			if (items.get(i).getPicture()) {
				File checkFile = new File(items.get(i).getPath());
				if (!checkFile.exists()) {
					items.get(i).setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder));
				}	
			}	
		}
		return naam;
    }
    
    private void getItems() {
    	// With an empty term the list stays empty and the database is not opened.
    	items = new ArrayList<>();
    	
    	if (!term.equals("")){
    		DataBase info = new DataBase(getApplicationContext());
    		info.open();
    		items = info.getZoekItems(term);
    		info.close();
    	
    		// laad de plaatjes voor de items
    		for (int i = 0; i < items.size(); i++) {
    			if (items.get(i).getPicture()) {
    				File checkFile = new File(items.get(i).getPath());
    				if (!checkFile.exists()) {
    					items.get(i).setThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder));
    				}	
    			}	
    		}
    	}
    }
    
    private void toonItems() {
    	int itemBoven =0;
    	int selecteer =0;
    	
    	// Reads the stored top row and selection for the current level; outside the valid range
    	// both stay 0.
    	if ((MainActivity.niveau > -1) && (MainActivity.niveau <
		         MainActivity.bovenste.size())) {
			itemBoven = MainActivity.bovenste.get(MainActivity.niveau);
			selecteer = MainActivity.positie.get(MainActivity.niveau);			
		}

		// Right after moving forward into a group no row is highlighted; otherwise the stored
		// position is marked if it lies inside the list.
		if (!MainActivity.forward) {
			if ((selecteer > -1) && (selecteer < items.size())) { 
		    	items.get(selecteer).setSelected(true); 
		    } 
		}
		    
		// zet de adapter op en teken alle items
		adapterm = new ZoekArrayAdapter(this, R.layout.text_view, items);   
		listView = (CustomListView) findViewById(R.id.Sl_Listview);
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, 
					StartActivity.dividerColors));
		listView.setDividerHeight(MainActivity.hoogte);
		listView.setAdapter(adapterm);	
		
		// zet op correcte plaats 
		listView.setSelection(itemBoven);
		
		// toon een regeltje onder alle items
		if (items.size() > 0) {
			alleItems.setVisibility(View.VISIBLE);
		} else {
			alleItems.setVisibility(View.GONE);
		}
    }
    
   	/**
   	 * Runs a fresh search with the typed text and hides the keyboard.
   	 */
   	final View.OnClickListener zoek_listener = new View.OnClickListener() {
		public void onClick(View v) { 
			zoek.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
			zoek.playSoundEffect(SoundEffectConstants.CLICK);
			term = zoekTerm.getText().toString(); 
			
			getItems();
			makeItemsBold();
			toonItems();		

			// verberg keyboard
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(zoek.getWindowToken(), 0);
		}
    };
    
    final View.OnClickListener terug_listener = new View.OnClickListener() {
		public void onClick(View v) { 
			terug.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);	
			terug.playSoundEffect(SoundEffectConstants.CLICK);
			
			// ga terug naar het hoofd zoekscherm
			if (term.equals("")) {
				terug();	
			} 

			zoekTerm.setText(""); 
    	    zoekTerm.setHint(R.string.jzk_0005);		// vul zoekterm in
    	    
    	    term = "";
    	    items.clear();
    	    lijnOnderGroep.setVisibility(View.GONE);
    	    groepsNaam.setVisibility(View.GONE);
    	    toonItems();
    	    
    	    // open keyboard
    	    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
   			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.zoeken, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
    	
    	switch (item.getItemId()) {
    	
    	// ga een niveau omhoog
    	case android.R.id.home:
    		// The home button behaves like back.
    		onBackPressed();
    		result = true;
    		break;
    		
    	default:
    		result = super.onOptionsItemSelected(item);
    	}	
    	return result;
    }

    @Override
    public void onBackPressed() {
    	// Level 0 leaves for the main list, level 1 returns to the top search screen, and deeper
    	// levels reopen the grandparent group of zParent, one level up.
    	if (MainActivity.niveau == 0) {
    		terug();
    	} else if (MainActivity.niveau == 1) {
    		MainActivity.niveau -= 1;
		    MainActivity.forward = false;
		    vanuitZoekAdapterGestart = false;
    		
    		// open main list view
    		Intent newList = new Intent(Zoeken.this, Zoeken.class);  	    
    		startActivity(newList);
    		finish();
    	} else {
    		// haal de grootouder op
    		DataBase info = new DataBase(getApplicationContext());
    		info.open();
    		int vader = info.getGrandParent(zParent);
    		info.close();
    		
    		// open de groep van de grootouder
    		MainActivity.niveau -= 1;
		    MainActivity.forward = false;
		    vanuitZoekAdapterGestart = true;
    		Intent newList = new Intent(Zoeken.this, Zoeken.class);
  	    	newList.putExtra("sleutel1", vader);
  	    	startActivity(newList);
    		finish();
    		
    	}
    }
    
    /**
     * Rebuilds the screen on return from another activity: the top-level search at level 0,
     * otherwise the group in zParent. In both cases forward is cleared so the stored position is
     * highlighted again.
     */
    protected void onRestart() {
    	super.onRestart();
    	if (MainActivity.niveau == 0) {
        	MainActivity.forward = false;
        	vanuitZoekAdapterGestart = false;
    		// open het hoofdzoekscherm
    		Intent newList = new Intent(Zoeken.this, Zoeken.class);
     	    startActivity(newList);
    		finish();
    	} else {
    		MainActivity.forward = false;
        	vanuitZoekAdapterGestart = true;
    		// herstel terug naar de groep
      	    Intent newList = new Intent(Zoeken.this, Zoeken.class);
      	    newList.putExtra("sleutel1", zParent);
      	    startActivity(newList);
    		finish();
    	}
    } 
    
    private void terug() {
    	// Returns to MainActivity's root list (sleutel1 0) with the stored positions cleared and
    	// search mode off.
    	Intent terug = new Intent(Zoeken.this, MainActivity.class);
    	MainActivity.lijstKleur = 0; 
    	terug.putExtra("sleutel1", 0);
		terug.putExtra("sleutel2", false);
	    terug.putExtra("sleutel3", false);
	    terug.putExtra("sleutel4", false);
	    MainActivity.metIntentGestart = true;
		MainActivity.clearPositie();
		 MainActivity.search = false;
	    startActivity(terug);
	    finish();
    }
}
