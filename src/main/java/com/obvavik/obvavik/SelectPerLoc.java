/*
 * Lets the user link one item to person groups or, when the incoming flag is false, to location
 * groups, shown as a checklist. onCreate loads the groups and the item's existing links from the
 * database, builds index-aligned lists of groups, rows, record numbers and starting selections,
 * and wires the add, cancel and OK buttons. The add dialog inserts a new group at the same
 * position in every parallel list, so indexes stay matched. OK unticks newly chosen groups that
 * already hold an item of the same name, writes link changes through selectieOpslaan and returns
 * the joined names, with the number of chosen groups as result code.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SelectPerLoc extends Activity implements View.OnClickListener{

	Button opslaan, annuleer, startTekst;
	TextView apTitle;
	/**
	 * tFlag picks where the add dialog inserts a new group: true at the top, false at the bottom.
	 */
	boolean tFlag, maxAantalGroepenBereikt;
	View aPerloc;
	EditText etapPerloc;
	ImageButton bapOrder, bapUpdate, addPerlocButton;
	SharedPreferences voorkeuren;
	private Dialog dialog;
	private boolean person = true, loc = false;
	/**
	 * parent is -2 for person groups and -3 for location groups; loc is always the inverse of
	 * person and is passed to the link queries.
	 */
	private int parent=0, itemnr=1;
	private String naam = "";

	private CustomListView listView;
	/**
	 * lijst, perloc, rNrPerloc and lijstStart share order and length; the OK handler and
	 * selectieOpslaan index them together, so an insert must go into all of them at the same
	 * position.
	 */
	private ArrayList<Model> lijst;
	private InteractivePerLocArrayAdapter adapterm;
	private ArrayList<Item> perloc;
	/**
	 * current holds the item's existing links, and rNrCurrent holds their group record numbers at
	 * the same indexes, so an index found in rNrCurrent picks the link row to delete.
	 */
	private ArrayList<Prilo> current;
	private ArrayList<Integer> rNrPerloc;
	private ArrayList<Integer> rNrCurrent;
	private ArrayList<Boolean> lijstStart;
	TextView titel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Zet de juite thema
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_select_perloc);
		getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		// The density is truncated to whole pixels, so a density of 2.75 gives a divider height of
		// 2.
		MainActivity.hoogte = (int) getResources().getDisplayMetrics().density; 		//Voor de hoogte van de divider
		//Bepaal list
		listView = (CustomListView) findViewById(R.id.Spl_Listview);
		listView.setVisibility(View.GONE);
		titel = (TextView) findViewById(R.id.tvSplTitle);
		opslaan = (Button) findViewById(R.id.bSplOk);
		annuleer = (Button) findViewById(R.id.bSplAn);
		startTekst = (Button) findViewById(R.id.bSplStartTekst);
		startTekst.setVisibility(View.VISIBLE);
		//Bepaal gekozen item en haal de daarbij behorende perloc opties op
		Intent iin = this.getIntent();
		Bundle b = iin.getExtras();
		// key20 is the record number of the item being linked and key29 its name, which the OK
		// handler uses for the duplicate check.
		person = b.getBoolean("key15");
		itemnr = b.getInt("key20");
		naam = b.getString("key29");
		//Naam van het gekozen item in resultaat
		iin.putExtra("key16", getString(R.string.jci_0005));
		setResult(RESULT_OK, iin);

		if(person==true){
			//Titel van het scherm
			titel.setText(getString(R.string.jsp_0005));
			//Stel parent in voor lijst
			parent=-2;
			loc = false;				
		} else {
			//Titel van het scherm
			titel.setText(getString(R.string.jsp_0010));
			//Stel parent in voor lijst
			parent=-3;
			loc = true;
		}
		perloc = new ArrayList<Item>();
		//Haal alle perlocs op
		DataBase info = new DataBase(this);
		info.open();
		perloc = info.getItems2(parent, false, false, MainActivity.today);
		current = info.getPriloItems(itemnr, 0, loc, false);
		info.close();

		startTekst.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		//Opstellen lijst
		lijst = maakLijst();
		// lijstStart records each row's selection at load time, so OK can tell newly ticked groups
		// from ones already linked.
		lijstStart = new ArrayList<Boolean>();
		for(int i=0;i<lijst.size();i++){
			lijstStart.add(i, lijst.get(i).isSelected());
		}
		//Opstellen adapter		
		adapterm = new InteractivePerLocArrayAdapter(this, lijst);		
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors);				
		listView.setDivider(drawable);
		listView.setDividerHeight(MainActivity.hoogte);
		listView.setAdapter(adapterm);

		//Toevoegen perlocs if allowed
		addPerlocButton = (ImageButton) findViewById(R.id.fab_perloc);
		// The add button is hidden once checkAantalGroepen reports the limit, and rechecked after
		// every add attempt.
		maxAantalGroepenBereikt = checkAantalGroepen();
		if(maxAantalGroepenBereikt){
			addPerlocButton.setVisibility(View.GONE);
		}else{
			addPerlocButton.setVisibility(View.VISIBLE);
		}
		addPerlocButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				// get perloc_add.xml view
				aPerloc = View.inflate(SelectPerLoc.this, R.layout.perloc_add, null);

				bapOrder = (ImageButton) aPerloc.findViewById(R.id.bpaOrder);
				etapPerloc = (EditText) aPerloc.findViewById(R.id.etpaPerloc);
				bapUpdate = (ImageButton) aPerloc.findViewById(R.id.bpaUpdate);
				// Each time the dialog opens, insertion is reset to the top.
				tFlag = true;
				bapOrder.setImageResource(R.drawable.top);	
				bapOrder.isSoundEffectsEnabled();
				bapOrder.isHapticFeedbackEnabled();
				bapUpdate.setImageResource(R.drawable.plus); 	
				bapUpdate.isSoundEffectsEnabled();
				bapUpdate.isHapticFeedbackEnabled();

				if(!person){
					etapPerloc.setHint(R.string.jma_0030);
				} else {
					etapPerloc.setHint(R.string.jma_0035);				
				}
				bapOrder.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						bapOrder.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						if(tFlag){
							tFlag = false;
							bapOrder.setImageResource(R.drawable.bottom);										
						}else{
							tFlag = true;
							bapOrder.setImageResource(R.drawable.top);										
						}
					}
				});	
				bapUpdate.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						bapUpdate.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
						try{
							// Carriage returns are dropped and newlines become spaces before
							// trimming, so "A\r\nB " becomes "A B".
							String name = etapPerloc.getText().toString().replace("\r", "").replace("\n", " ").trim();

							//empty field
							if(name.equals("")){
								etapPerloc.setText("");
								return;					
							}
							Boolean naamBestaatAl = false;
							// Names are compared case-insensitively against the trimmed stored
							// names, so "anna" matches an existing "Anna ".
							for(int i=0;i<perloc.size();i++){
								if(name.equalsIgnoreCase(perloc.get(i).getName().trim())){
									naamBestaatAl = true;
								}
							}
							if(naamBestaatAl){
								String melding;
								if(person){
									melding = getString(R.string.jma_0045);
								} else {
									melding = getString(R.string.jma_0050);
								}
								Toast.makeText(SelectPerLoc.this, melding, Toast.LENGTH_LONG).show();
								return;
							}
							Item newItem = new Item();
	
							//Adjust member variables
							newItem.setName(name);
							newItem.setGroup(true);
							if(person){
								newItem.setParent(-2);		
							} else {
								newItem.setParent(-3);
							}
							
							//Open database
							DataBase info = new DataBase(SelectPerLoc.this);
							info.open();
							int nVolgorde = 1;
							
							Model temp = new Model(name);
							// The new group starts ticked, and because its lijstStart entry is
							// false, OK treats it as newly chosen and creates its link.
							temp.setSelected(true);
	
							if (tFlag == true){
								if(perloc.size()>0){
									// Placing the group first uses one less than the current first
									// group's order, e.g. 5 gives 4; with no groups the order
									// stays 1.
									nVolgorde = info.getVolgorde(perloc.get(0).getRecordnr())-1;
								}
								long rnummer = info.createEntry(name, nVolgorde, 0, Color.BLACK, newItem.getParent(), newItem.getToday(), newItem.getGroup(), newItem.getRepeat(), newItem.getTime());
								newItem.setRecordnr((int)rnummer);
								perloc.add(0, newItem);
								lijst.add(0, temp);
								lijstStart.add(0, false);
								rNrPerloc.add(0, newItem.getRecordnr());
							} else {
								if(perloc.size()>0){
									// Placing the group last uses one more than the last group's
									// order, e.g. 9 gives 10.
									nVolgorde = info.getVolgorde(perloc.get(perloc.size()-1).getRecordnr())+1;
								}
								long rnummer = info.createEntry(name, nVolgorde, 0, Color.BLACK, newItem.getParent(), newItem.getToday(), newItem.getGroup(), newItem.getRepeat(), newItem.getTime());
								newItem.setRecordnr((int)rnummer);
								perloc.add(perloc.size(), newItem);
								lijst.add(lijst.size(), temp);
								lijstStart.add(lijstStart.size(), false);
								rNrPerloc.add(rNrPerloc.size(), newItem.getRecordnr());
							}
							info.close();
							etapPerloc.setText("");
							//Close keyboard
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etapPerloc.getWindowToken(), 0);
							adapterm.notifyDataSetChanged();
							// The dialog closes only on success; if an exception is thrown it
							// stays open and a second dialog shows the exception text.
							dialog.dismiss();
						} catch (Exception e){
							String error = e.toString();
							Dialog d = new Dialog(SelectPerLoc.this);
							d.setTitle(getString(R.string.jma_0080));
							TextView tv = new TextView(SelectPerLoc.this);
							tv.setText(error);
							d.setContentView(tv);
							d.show();						
						}	
						//Controle op maximaal aantal toegestane perlocs en set addPerlocButton.visibility
						maxAantalGroepenBereikt = checkAantalGroepen();
						if(maxAantalGroepenBereikt){
							addPerlocButton.setVisibility(View.GONE);
						}else{
							addPerlocButton.setVisibility(View.VISIBLE);
						}

					}// end on click
				});
				//create dialog
				dialog = new Dialog(SelectPerLoc.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.setContentView(aPerloc);
				//show dialog
				dialog.show();
			}// end add new group
		});
		//Is bedoeld om klikken voor start naar achter de achtergrond te laten verdwijnen
		startTekst.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {

			}			
		});
		//annuleer sluit het scherm zonder op te slaan
		annuleer.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}			
		});

		//O.k. sluit het scherm
		opslaan.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				DataBase info = new DataBase(SelectPerLoc.this);
				info.open();
				// Only rows ticked now but not at load time are checked; links that already
				// existed are left alone.
				for(int i=0; i<lijst.size(); i++){
					if(lijst.get(i).isSelected() && lijstStart.get(i)==false){
						//Controleer dubbel gebruik
						ArrayList<String> bestaandeNamen = info.getItemsFromPrilo(perloc.get(i).getRecordnr());
						// Unticking here, before selectieOpslaan runs, means no link is created to
						// a group that already holds an item with this item's name.
						if(bestaandeNamen.contains(naam)){
							Toast.makeText(SelectPerLoc.this, getString(R.string.jsp_0025)+" \""+lijst.get(i).getName().replace("\n", " ")+"\"",Toast.LENGTH_LONG).show();
							lijst.get(i).setSelected(false);
						}
					}
				}
				info.close();
				selectieOpslaan(lijst);
				// Selected names are joined in list order, so ticking "A" and "B" gives "A, B"
				// with teller 2.
				int teller = 0;
				for(int i=0;i<lijst.size();i++){
					if(lijst.get(i).isSelected()){
						teller++;
						if(teller ==1){
							naam = lijst.get(i).getName();
						} else {
							naam = naam + ", " + lijst.get(i).getName();
						}
					}
				}
				if (teller ==0) naam = getString(R.string.algemeen_0035);
				//Item geselecteerd
				Intent iin = getIntent();
				iin.putExtra("key16", naam);
				// The result code is the number of selected groups; zero has the same value as
				// RESULT_CANCELED.
				setResult(teller, iin);
				finish();
			}			
		});
	}// end oncreate
	/**
	 * Applies only while MainActivity.siFrat is set. The perloc count is capped at gratisPerloc,
	 * and the allowance is the length of siFratTekst, plus 5 and goodwill when extra is set. For
	 * example, gratisPerloc 3, a stored count of 5 (capped to 3), allowance 4 and 8 group names
	 * give 8-1-3=4 >= 4 and 3 >= 3, so the limit is reached.
	 */
	private boolean checkAantalGroepen() {
		boolean limietBereikt = false;
		if(MainActivity.siFrat){
			DataBase info = new DataBase(this);
			info.open();
			// This local lijst holds all group names and shadows the field of the same name, so
			// the size test below counts groups in the database, not rows on screen.
			ArrayList<String> lijst = info.getAllGroupNames();
			int aftrek = info.getAantalPerloc();
			if(aftrek>MainActivity.gratisPerloc) aftrek=MainActivity.gratisPerloc;
			info.close();
			int agg;
			if(MainActivity.extra){
				agg = MainActivity.siFratTekst.length()+5+MainActivity.goodwill;
			} else {
				agg = MainActivity.siFratTekst.length();
			}		
			if(lijst.size()-1-aftrek>=agg && aftrek>=MainActivity.gratisPerloc){
				limietBereikt = true;
			}
		}
		return limietBereikt;
	}

	/**
	 * Rebuilds rNrPerloc and rNrCurrent along with the rows, and ticks each row whose group record
	 * number appears among the current links; a link to a group not in perloc gives indexOf -1 and
	 * is skipped.
	 */
	private ArrayList<Model> maakLijst() {
		ArrayList<Model> temp = new ArrayList<Model>();
		rNrPerloc = new ArrayList<Integer>();
		//Zet perloc in array
		int i;
		for(i=0; i<perloc.size();i++){
			Model abc = new Model(perloc.get(i).getName());
			abc.setColor(perloc.get(i).getColor());
			abc.setStrike(perloc.get(i).getStrike());
			abc.setPicturePath(perloc.get(i).getPath());
			rNrPerloc.add(perloc.get(i).getRecordnr());
			temp.add(abc);
		}
		//Geef perloc die al geselecteerd zijn true
		rNrCurrent = new ArrayList<Integer>();
		int test;
		for(i=0; i<current.size(); i++){
			rNrCurrent.add(current.get(i).getPerlocnr());
			test = rNrPerloc.indexOf(current.get(i).getPerlocnr());
			if(test != -1){
				temp.get(test).setSelected(true);
			}
		}
		return temp;	
	}
	//Get group with selected is true
	private ArrayList<Model> getTrue(){
		ArrayList<Model> alles = new ArrayList<Model>();
		for(int i=0;i<perloc.size();i++) {
			alles.add(get(perloc.get(i).getName()));
			alles.get(i).setSelected(true);
			alles.get(i).setColor(perloc.get(i).getColor());
		}
	
		return alles;
	}

	//Get group with selected is false
	private ArrayList<Model> getFalse(){
		ArrayList<Model> alles = new ArrayList<Model>();
		for(int i=0;i<perloc.size();i++){
			alles.add(get(perloc.get(i).getName()));
			alles.get(i).setSelected(false);
			alles.get(i).setColor(perloc.get(i).getColor());
		}
		return alles;
	}
	//Creates model names
	private Model get(String s) {
		return new Model(s);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.select_perloc, menu);
		return true;
	}
	//Set what the actionbar items do
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			b=true;
			break;
		case R.id.action_splalles:
			// Each menu action replaces both the list and its adapter; the restore action rebuilds
			// from the links loaded in onCreate.
			lijst = getTrue();
			adapterm = new InteractivePerLocArrayAdapter(SelectPerLoc.this, lijst);
			listView.setAdapter(adapterm);
			b= true;
			break;
		case R.id.action_splniets:
			lijst = getFalse();
			adapterm = new InteractivePerLocArrayAdapter(SelectPerLoc.this, lijst);
			listView.setAdapter(adapterm);
			b= true;
			break;
		case R.id.action_splherstel:
			lijst = maakLijst();
			adapterm = new InteractivePerLocArrayAdapter(SelectPerLoc.this, lijst);
			listView.setAdapter(adapterm);
			b= true;
			break;
		default:
			b= super.onOptionsItemSelected(item);
		}
		return b;
	}

	/**
	 * For each group, a ticked row with no existing link gets a new link row, and an unticked row
	 * that has one loses it; rows whose state matches the stored links cause no database writes.
	 */
	private void selectieOpslaan(ArrayList<Model> lijst2) {
		DataBase info = new DataBase(this);
		info.open();
		for(int i=0; i<perloc.size();i++){
			if(lijst2.get(i).isSelected()){
				if(!rNrCurrent.contains(rNrPerloc.get(i))){
					info.createEntryPrilo(itemnr, rNrPerloc.get(i), loc, 0); 
				}
			}
			else {
				int index = rNrCurrent.indexOf(rNrPerloc.get(i));
				if(index!=-1){
					info.deleteEntryPrilo(current.get(index).getRecordnr());
				}
			}
		}
		info.close();
	}


	@Override
	public void onClick(View v) {

	}
	@Override
	public void onBackPressed() {
		// Back is routed through the cancel handler, so it closes without saving and keeps the
		// default result set in onCreate.
		annuleer.performClick();
		finish();
	}
}
