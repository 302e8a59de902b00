/*
 * Lets the user pick a group from a list read from DataBase, shown either sorted by name with a
 * side column of first letters or as an indented tree whose groups may be collapsed. onCreate
 * reads the launch extras and stores a default result, then GetGroupRecords loads
 * originalGroupInfo off the UI thread and hands over to LijstAlfabetisch or LijstHierarchisch,
 * chosen by the shared MainActivity.alfabetisch flag. Each of those builds groupInfo and posts
 * toonLijst to the UI thread, which attaches the adapters and click handlers. A tap returns the
 * group's record number and name to the caller, except when opened from the menu, where a long
 * press instead reopens MainActivity on that group. The menu's expand and collapse actions flip
 * bit 0x20 of each group value in memory and in the database, then rebuild the tree, and the
 * running flag keeps Back and those actions idle until a list has been shown.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class SelectGroup extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private CustomListView alfabet;
	private LinearLayout lijsten;
	public static CustomListView listView;
	/**
	 * Rows currently shown in listView: a name-sorted copy in alphabetical mode, or the tree rows
	 * left after hiding the children of collapsed groups in hierarchical mode.
	 */
	private ArrayList<Groep>groupInfo;
	/**
	 * Full list as loaded from the database, public and static so it is shared, and cleared when
	 * the screen closes by tap or Back. It holds the same Groep objects as groupInfo and
	 * groupInfoHier, so box and group-value changes show through all three.
	 */
	public static ArrayList<Groep> originalGroupInfo;
	/**
	 * Every row of the full list with its tree prefix built, before collapsed subtrees are
	 * filtered out.
	 */
	private ArrayList<Groep> groupInfoHier;
	/**
	 * One entry per distinct first letter, each holding the groupInfo row where that letter
	 * starts.
	 */
	private ArrayList<Letter> letters;
	int letterTeller;
	/**
	 * Row to check when the list is shown; -1 means none is checked and the saved scroll position
	 * is used instead.
	 */
	public static int defaultPositie = 0; // geselecteerde lijst bij opstarten

	TextView helpText;
	ImageButton sortButton;
	private int position = 0;
	private int groepNummer = -1;
	public static String groepsNaam = "";
	private GroupArrayAdapter gadapter;
	private AlfabetArrayAdapter alfaAdapter;
	private ProgressBar evenWachten;
	/**
	 * True after collapse-all, so the next tree build skips the ancestor path and leaves every
	 * group collapsed.
	 */
	private boolean opMinGeklikt = false;
	private boolean vanuitMenu = false;
	private boolean vanuitShare = false;
	TextView titel;
	int positieListView = 0;
	int positieAlfabet = 0;

	private final static String KEY_POS_LISTVIEW = "pos_listview";
	private final static String KEY_POS_ALFABET = "pos-alfabet";

	/**
	 * True from the start of a load or expand/collapse until a list task has shown its result;
	 * Back and the plus/min actions do nothing meanwhile.
	 */
	private boolean running = false;
	SharedPreferences voorkeuren;

	/**
	 * Restores the scroll positions saved by onSaveInstanceState, reads the launch extras, which
	 * must be present since b is used without a check, and picks the title from the share and menu
	 * flags, share taking priority.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			positieListView = savedInstanceState.getInt(KEY_POS_LISTVIEW);
			positieAlfabet = savedInstanceState.getInt(KEY_POS_ALFABET);
		}

		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_select_group);

		getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
		MainActivity.tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);
		voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);
		Intent iin = getIntent();
		Bundle b = iin.getExtras();
		position = b.getInt("key11", 0); //11
		groepsNaam = b.getString("key12", ""); // 12
		vanuitMenu = b.getBoolean("menu",false);
		vanuitShare = b.getBoolean("share",false);

		originalGroupInfo = new ArrayList<Groep>();

		// Default result, kept if the user leaves without tapping a row: group number -1 and a
		// fixed string, with RESULT_OK as result code.
		iin.putExtra("key13", groepNummer); // waarde volgens resultcode
		iin.putExtra("key14", getString(R.string.jci_0005));
		setResult(RESULT_OK, iin);

		sortButton = (ImageButton) findViewById(R.id.fab_group);
		evenWachten = (ProgressBar) findViewById(R.id.eenMoment);
		titel = (TextView) findViewById(R.id.tvSgTitle);
		helpText = (TextView) findViewById(R.id.sg_TekstRegel);

		lijsten = (LinearLayout) findViewById(R.id.Sgll_lijsten);

		if (vanuitShare) {
			titel.setText(getString(R.string.xsg_0007));
			helpText.setVisibility(View.GONE);
		} 
		else if (vanuitMenu) {
			titel.setText(getString(R.string.xsg_0010));
			helpText.setVisibility(View.VISIBLE);
			getActionBar().setTitle(getString(R.string.jsg_0005) + ": ");
			getActionBar().setDisplayShowHomeEnabled(false);
			// From the menu no row is preselected, so toonLijst scrolls to the saved position
			// instead.
			defaultPositie = -1;
		}
		else {
			titel.setText(getString(R.string.xsg_0005));
			helpText.setVisibility(View.GONE);
		}

		listView = (CustomListView) findViewById(R.id.Sg_Listview);

		if (MainActivity.isTablet) listView.setDividerHeight(1);
		else listView.setDividerHeight(0);

		alfabet = (CustomListView) findViewById(R.id.Sg_Listview_alfabet);
		alfabet.setDividerHeight(MainActivity.hoogte);

		// Loading runs in the background; the list and letter views stay hidden until a list task
		// finishes.
		new GetGroupRecords().execute();

		sortButton.setOnClickListener(new View.OnClickListener() { // wissel van sort-orde
			public void onClick(View v) {
				// Switching order resets opMinGeklikt so a tree build opens the path to the
				// current parent again; from menu or share the list also starts back at the top.
				opMinGeklikt = false;
				if (vanuitMenu | vanuitShare) {
					positieListView = 0;
					positieAlfabet = 0;
				}

				// The current mode decides the switch, alphabetical going to the tree and the
				// other way round; both paths persist the new choice.
				if (MainActivity.alfabetisch) {
					hier();
				} else {
					alfa();
				}					
			}
		});
	}
	// Einde onCreate

	private void alfabetisch() {
		new LijstAlfabetisch().execute();
	}
	private void hierarchisch() {
		new LijstHierarchisch().execute();
	}

	/**
	 * Touches views, so it must run on the UI thread, which is why both list tasks post it with
	 * runOnUiThread. The letter column is only wired up in alphabetical mode.
	 */
	private void toonLijst () {
		if (MainActivity.alfabetisch) {
			alfaAdapter = new AlfabetArrayAdapter(this, 0, letters); // alfabetlijst
			alfabet.setAdapter(alfaAdapter);
			alfabet.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			alfabet.setSelection(positieAlfabet);

			alfabet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
					// Each Letter stores the groupInfo row where its letter starts, so tapping E
					// checks and jumps to the first E row of the main list.
					listView.setItemChecked(letters.get(position).getPositie(), true);
					listView.setSelection(letters.get(position).getPositie());
				}
			});	
		}		
		gadapter = new GroupArrayAdapter(this,groupInfo); // gewone lijst
		listView.setAdapter(gadapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// A preselected row wins over the saved scroll position.
		if (defaultPositie > -1) {
			listView.setItemChecked(defaultPositie, true);
		} else {
			listView.setSelection(positieListView);
		}
		// Scrolls so the checked row sits three rows below the top: defaultPositie 10 puts row 7
		// at the top, while rows 0 to 3 are already in view.
		if ( defaultPositie > 3) { // enkele rijen ophogen als mogelijk, indien geselecteerd rij
			listView.setSelection(defaultPositie - 3); 
		} 

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
				// Picking a row returns its record number and name, and the row index itself
				// becomes the result code, so the first row gives 0. The shared static state is
				// cleared first, as in onBackPressed.
				if (!vanuitMenu) { // in setting menu niet beschikbaar
					Intent iin = getIntent();
					iin.putExtra("key13",groupInfo.get(position).getRecordnr());
					iin.putExtra("key14", groupInfo.get(position).getName());
					setResult(position, iin);
					originalGroupInfo.clear();
					groepsNaam = null;
					listView = null;
					SelectGroup.this.finish();	
				}
			}
		});

		// lange druk op item doet aan groepsoverzicht
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> adapter,final View view, final int pos, long id) {
				// Only from the menu: builds the path from the pressed group up to the top and
				// opens MainActivity on it, with the per-level positions it needs to show that
				// path.
				if (vanuitMenu) {
					MainActivity.today = false;
					int ouder;
					ArrayList<Integer> pad = new ArrayList<Integer>(); // padnaam voor selectie
					ouder = groupInfo.get(pos).getRecordnr();

					DataBase info = new DataBase(getApplicationContext());
					info.open();
					// Collects the pressed group and each ancestor from getGrandParent until a
					// value of zero or less, then adds 0 as the top; group 7 under 3 under the top
					// gives [7, 3, 0].
					while (ouder > 0) {
						pad.add(ouder);
						ouder = info.getGrandParent(ouder);
					}
					pad.add(0);

					MainActivity.clearPositie();
					ArrayList<String> namen = new ArrayList<String>();						

					/*
					 * i = on eerste stap in GrandParent
					 * i - 1 = on tweede stap in GrandParent
					 */
					for (int i = pad.size() - 1; i > 0; i--) {
						// Walks from the top down: for [7, 3, 0] it first finds the name of 3
						// among the items of 0, then the name of 7 among the items of 3, recording
						// each index for its level.
						namen = info.getItems(pad.get(i));
						int plaats = namen.indexOf(info.getName(pad.get(i - 1)));
						MainActivity.positie.add(MainActivity.niveau, plaats); // positie van search-item meegeven met padnaam tbv selectie
						// Scroll target two rows above the item, clamped at zero: plaats 5 gives 3
						// and plaats 1 gives 0; an indexOf result of -1 is also turned into 0.
						int eerste = plaats - 2 ; // voorlopige waarde = twee plaatsen ervoor
						if (eerste < 0) {
							eerste = 0; // verhinder negatieve waarde
						}
						MainActivity.bovenste.add(MainActivity.niveau,eerste); // Scrollpositie van search-item meegeven
						MainActivity.niveau ++; // extra niveau
						MainActivity.positie.add(MainActivity.niveau,0); // positie item op hoogste niveau
						MainActivity.bovenste.add(MainActivity.niveau,0); // Scrollpositie van search-item meegeven
					}
					info.close();
					MainActivity.metIntentGestart = true; // In MainActivity de parameters vullen
					MainActivity.lijstKleur = Support.getLijstKleur(SelectGroup.this, groupInfo.get(pos).getRecordnr());

					Intent newList = new Intent(SelectGroup.this, MainActivity.class);
					newList.putExtra("sleutel1", groupInfo.get(pos).getRecordnr());
					newList.putExtra("sleutel2", false);
					newList.putExtra("sleutel3", false);
					newList.putExtra("sleutel4", false);
					startActivity(newList);
					SelectGroup.this.finish();
					return true; //only the onItemLongClick is executed, not the onItemClick
				}
				else return false;
			}
		});
	}

	/**
	 * Saves the first visible row of both lists, read back in onCreate after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_POS_LISTVIEW, listView.getFirstVisiblePosition());
		outState.putInt(KEY_POS_ALFABET, alfabet.getFirstVisiblePosition());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_group, menu);
		return true;
	}

	/**
	 * Expand and collapse only apply to the tree, so they are hidden in alphabetical mode; the
	 * list tasks call invalidateOptionsMenu to refresh this.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mPlus = menu.findItem(R.id.action_sgplus);
		MenuItem mMin = menu.findItem(R.id.action_sgmin);
		mPlus.setVisible(!MainActivity.alfabetisch);
		mMin.setVisible(!MainActivity.alfabetisch);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_sgplus: // alles uitklappen
			if (!running) new allesUitklappen().execute();
			break;

		case R.id.action_sgmin: // alles inklappen
			if (!running) new allesInklappen().execute();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Ignored while a task runs. From the menu it reopens MainActivity with the parent and flags
	 * it already holds, rather than just finishing.
	 */
	@Override
	public void onBackPressed() {
		if (!running) {
			originalGroupInfo.clear();
			groepsNaam = null;
			listView = null;
			if (vanuitMenu) {
				MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(),MainActivity.parent);

				Intent terug = new Intent(getApplicationContext(), MainActivity.class);
				terug.putExtra("sleutel1", MainActivity.parent);
				terug.putExtra("sleutel2", MainActivity.today);
				terug.putExtra("sleutel3", MainActivity.locaties);
				terug.putExtra("sleutel4", MainActivity.perloc);

				MainActivity.metIntentGestart = true; // MainActivity terug gevuld voor correcte weergave/Back

				startActivity(terug);
				this.finish();
			}
			else this.finish();
		}
	}

	/**
	 * First step of loading: hides the views, reads the group list on a worker thread, then starts
	 * the list build for the current mode.
	 */
	private class GetGroupRecords extends AsyncTask<Integer,Integer,Integer>
	{
		protected void onPreExecute (){
			running = true;
			listView.setVisibility(View.GONE);
			alfabet.setVisibility(View.GONE);
			lijsten.setVisibility(View.GONE);
			sortButton.setVisibility(View.GONE);
		}

		protected Integer doInBackground(Integer...params)
		{
			DataBase db1 = new DataBase(getApplicationContext());
			db1.open();
			// From menu or share the whole list is read; otherwise the second argument is the
			// record number of the item at position in DynamicListView.mItemList2, so position
			// must be a valid index there.
			if (vanuitMenu | vanuitShare) originalGroupInfo = db1.getGroupInfo2(0,-1); 
			else originalGroupInfo = db1.getGroupInfo2(0, DynamicListView.mItemList2.get(position).getRecordnr());
			db1.close();
			return 0;
		}

		protected void onPostExecute(Integer niks){
			evenWachten.setVisibility(View.GONE);
			// The count leaves out row 0, which the tree build also skips; with 12 rows the title
			// shows 11.
			if (vanuitMenu) getActionBar().setTitle(getString(R.string.jsg_0005) + ": " + Integer.toString(originalGroupInfo.size() -1));

			if (MainActivity.alfabetisch) {
				alfabetisch();
			}
			else {
				hierarchisch();			
			}
		}
	}

	private class LijstAlfabetisch extends AsyncTask<Integer,Integer,Integer> {
		@Override
		protected void onPreExecute() {
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected Integer doInBackground(Integer... params) {
			// Copies into a new list so sorting leaves originalGroupInfo in its loaded order for
			// the tree build.
			groupInfo = new ArrayList<Groep>();
			char vorigeLetter;
			for (int i = 0; i < originalGroupInfo.size(); i++) {
				groupInfo.add(i,originalGroupInfo.get(i));
			}
			Collections.sort(groupInfo, new SorteerGroepOpNaam());
			letterTeller = 0; // teller van regel in alfabet					
			vorigeLetter = " ".charAt(0);
			letters = new ArrayList<Letter>();
			for (int i = 0; i < groupInfo.size();i++){
				// A one-space box replaces any tree prefix, since the same Groep objects are
				// shared with the tree view.
				groupInfo.get(i).setBox(" ");
				// No break, so the last row with the selected name wins; if none matches,
				// defaultPositie keeps its earlier value.
				if (groupInfo.get(i).getName().equals(groepsNaam)) defaultPositie = i;	// corrigeer

				/* opdelen in alfabet */
				String orgHoofdLetter = groupInfo.get(i).getName().substring(0,1).toUpperCase(Locale.getDefault()); 
				// NFD splits an accented capital into base letter plus mark, so É and E both give
				// E and share one index entry, named after the first row's original letter. Digits
				// and symbols get no entry, and each name needs at least one character for
				// substring(0,1).
				char c = Normalizer.normalize(orgHoofdLetter, Normalizer.Form.NFD).charAt(0);
				if (Character.isLetter(c) && c != vorigeLetter) {
					Letter letter = new Letter();
					letter.setName(orgHoofdLetter);
					letter.setPositie(i);
					letters.add(letter);
					vorigeLetter = c;
					letterTeller += 1;
				}
			}

			runOnUiThread(new Runnable() { // tijdens doinbackground achtergrond is niet mogelijk om textview's te zetten
				@Override
				public void run() {
					toonLijst ();
				}});				
			return defaultPositie;


		}
		/**
		 * Shows both lists and puts the tree icon on the sort button; clearing running re-enables
		 * Back and the menu actions.
		 */
		protected void onPostExecute(Integer niks){

			listView.setVisibility(View.VISIBLE);
			alfabet.setVisibility(View.VISIBLE);
			lijsten.setVisibility(View.VISIBLE);
			sortButton.setImageResource(R.drawable.ic_menu_hierarchisch);
			sortButton.setVisibility(View.VISIBLE);
			invalidateOptionsMenu();
			running = false;
		}

	}
	/**
	 * Builds the tree: first a text prefix per row from the levels, then a shortened list that
	 * hides the children of collapsed groups.
	 */
	private class LijstHierarchisch extends AsyncTask<Integer,Integer,Integer> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			groupInfoHier = new ArrayList<Groep>();
			int maxLevel = 1;
			for (int i = 0; i < originalGroupInfo.size(); i++) {
				originalGroupInfo.get(i).setBox("");
				groupInfoHier.add(i,originalGroupInfo.get(i)); // volledige lijst uit
				// maxLevel starts at 1, so only levels 2 and up add prefix columns.
				if (originalGroupInfo.get(i).getLevel() > maxLevel) maxLevel = originalGroupInfo.get(i).getLevel();
			} // nu aanhechten

			int laatsteRegel = groupInfoHier.size() -1; // beide voor codeleesbaarheid
			String s = Character.toString((char)0x251c); // vertakking uitloper tak
			String h = Character.toString((char)0x2514); // uitloper tak einde groep
			String p = Character.toString((char)0x2502); // verticaal kwadraat
			String e = "   "; // horizontaal kwadraat

			/* Lijn-opbouw met visuele lijn-elementen */
			for (int level = 2; level < maxLevel + 1; level++) { // loop over alle niveaus aan de hand van maximale lengte
				// Row 0 is skipped. For each level, rows at that level get a branch s or end h
				// marker and deeper rows get a vertical p or blank e column, so each level adds
				// one column to the prefix.
				for (int regel = 1; regel < groupInfoHier.size(); regel++) { // passeer hele zooi
					if (groupInfoHier.get(regel).getLevel() >= level) {
						if (groupInfoHier.get(regel).getLevel() == level) { // groep met lijn
							if (regel != laatsteRegel){ // betekent geen laatste regel
								boolean nogmeer = false; // boolean als er voor dit niveau nog net zo'n item komt
								// controleer ifv volgende niveau's
								for (int i = regel +1; i < groupInfoHier.size() && groupInfoHier.get(i).getLevel() >= level; i++) {
									// A later row at the same level before any shallower row means
									// a sibling follows. For levels 1,2,3,2: level 2 gives row 1
									// s, row 2 p and row 3 h; level 3 gives row 2 h, so row 2
									// reads p then h.
									if (groupInfoHier.get(i).getLevel() == level) nogmeer = true;
								}
								if (nogmeer) {
									groupInfoHier.get(regel).setBox(groupInfoHier.get(regel).getBox() + s + " "); // gemengde lijn
								}
								else {
									groupInfoHier.get(regel).setBox(groupInfoHier.get(regel).getBox() + h + " "); // hoekpijltje alleen voor laatste op niveau
								}								
							}
							else { // laatste regel op niveau, zonder S of E
								groupInfoHier.get(regel).setBox(groupInfoHier.get(regel).getBox() + h + " "); // hoekpijltje = laatste in lijst
							}
						}
						else { // geen eigen groep op niveau
							if (regel != laatsteRegel){ // betekent geen laatste regel
								boolean nogmeer = false; // boolean als er voor dit niveau nog net zo'n item komt
								// controleer ifv volgende niveau's
								for (int i = regel +1; i < groupInfoHier.size() && groupInfoHier.get(i).getLevel() >= level; i++) {
									if (groupInfoHier.get(i).getLevel() == level) nogmeer = true;
								}
								if (nogmeer) {
									groupInfoHier.get(regel).setBox(groupInfoHier.get(regel).getBox() + p); // alleen een lijn meer		
								}
								else {
									groupInfoHier.get(regel).setBox(groupInfoHier.get(regel).getBox() + e); // geen lijn, alleen spatie		
								}								
							}
							else { // laatste regel op niveau, zonder S of E
								groupInfoHier.get(regel).setBox(groupInfoHier.get(regel).getBox() + e); // geen lijn, alleen spatie
							}							
						}
					}
				}
			} // Hierarchische boom is klaar

			int ouder = MainActivity.parent; // dit is default ouder
			ArrayList<Integer> pad = new ArrayList<Integer>(); // padnaam voor selectie
			// pad holds MainActivity.parent and its ancestors so the path to the current group is
			// opened even if marked collapsed; after collapse-all it stays empty.
			if (opMinGeklikt) {} // doe niets
			else {
				DataBase info = new DataBase(getApplicationContext());
				info.open();
				while (ouder > 0) {
					pad.add(ouder);
					ouder = info.getGrandParent(ouder);
				}
				info.close();
			}
			groupInfo = new ArrayList<Groep>();
			Groep regel;
			/* bepaal welke onderliggende groepen uitgeklapt zijn en zet die in nieuwe lijst */
			int testLevel = 1000;
			// testLevel is the level of the collapsed group being skipped, or 1000 when none, and
			// deeper rows are dropped. For levels 1, 2 (collapsed), 3, 3, 2 both level-3 rows are
			// hidden and the last row ends the skip.
			for (int i = 0; i < groupInfoHier.size(); i++) {
				regel = groupInfoHier.get(i);
				int newLevel = regel.getLevel();
				if (newLevel <= testLevel) {
					boolean skip = false;
					testLevel = 1000;
					if ((regel.getGroepwaarde() & 0x20 ) == 32 ) { // groep met ingeklapte subgroeprecords
						if (pad.contains(regel.getRecordnr())) { // maar
							// Bit 0x20 is known to be set here, so subtracting 32 clears it; the
							// shared object changes for originalGroupInfo too, while no
							// updateGroup call is made here.
							groupInfoHier.get(i).setGroepwaarde(regel.getGroepwaarde() - 32); // maak uitgeklapt ivm selectie nieuwe groep
						} 	                                                                   
						else {			
							groupInfo.add(regel);
							testLevel = newLevel;
							skip = true;
						}
					}
					if (skip) {} else groupInfo.add(regel);	
				}
			}

			/* kijk voor de defaultpositie in een gevuld scherm */
			defaultPositie = -1;
			// The first row matching the selected name is checked, or -1 if none matches.
			for (int i = 0; i < groupInfo.size(); i++){
				if (groupInfo.get(i).getName().equals(groepsNaam) 
						) {
					defaultPositie = i;	break;
				}
			}

			runOnUiThread(new Runnable() { /* Speciale truc om op te roepen */
				@Override
				public void run() {
					toonLijst ();
				}});	
			return defaultPositie;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Hides the letter column and puts the sort icon on the button for switching back to
		 * alphabetical.
		 */
		protected void onPostExecute(Integer niks){
			listView.setVisibility(View.VISIBLE);
			alfabet.setVisibility(View.GONE);
			lijsten.setVisibility(View.VISIBLE);
			sortButton.setImageResource(R.drawable.ic_menu_sort);
			sortButton.setVisibility(View.VISIBLE);
			invalidateOptionsMenu();
			running = false;
		}
	}
	/**
	 * Collapse all: sets bit 0x20 on each group with subgroups that lacks it, so 5 becomes 37,
	 * writing each change through updateGroup, then rebuilds the tree.
	 */
	private class allesInklappen extends AsyncTask<Integer,Integer,Integer>{
		@Override
		protected void onPreExecute() {
			running = true;
			if (originalGroupInfo.size() > 100) { // voor kleine lijsten doen we geen show/hide
				evenWachten.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				alfabet.setVisibility(View.GONE);
				lijsten.setVisibility(View.GONE);
				sortButton.setVisibility(View.GONE);
			}
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			DataBase info = new DataBase(SelectGroup.this);
			info.open();
			for (int i = 0; i < originalGroupInfo.size();i++){ // leeg eventuele selecties
				originalGroupInfo.get(i).setBox("");
				if (originalGroupInfo.get(i).getSubGroups()) {
					if ((originalGroupInfo.get(i).getGroepwaarde() & 0x20 ) != 32) {
						int newGroepWaarde = originalGroupInfo.get(i).getGroepwaarde() | 32 ; // OR uitvoeren
						originalGroupInfo.get(i).setGroepwaarde(newGroepWaarde); 
						info.updateGroup(originalGroupInfo.get(i).getRecordnr(), newGroepWaarde);
					}
				}
			}
			info.close();
			return 0;}
		protected void onPostExecute(Integer niks){
			evenWachten.setVisibility(View.GONE);
			// Set before hier() so the rebuild does not reopen the current path.
			opMinGeklikt = true;
			hier(); // gewijzigde boomstructuur doorvoeren
		}

	}

	/**
	 * Both switches set the shared flag and the stored preference before building, so the list
	 * task and the menu read the new mode.
	 */
	private void alfa () {
		MainActivity.alfabetisch = true;
		keuzeVastleggen(true);
		alfabetisch();
	}

	private void hier () {
		MainActivity.alfabetisch = false;
		keuzeVastleggen(false);
		hierarchisch();
	}

	/**
	 * Expand all: clears bit 0x20 on each collapsed group with subgroups, so 37 becomes 5, in
	 * memory and in the database, then rebuilds the tree with the path logic active again.
	 */
	private class allesUitklappen extends AsyncTask<Integer,Integer,Integer> {

		@Override
		protected void onPreExecute() {
			running = true;
			if (originalGroupInfo.size() > 100) { // voor kleine lijsten doen we geen show/hide
				evenWachten.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				alfabet.setVisibility(View.GONE);
				lijsten.setVisibility(View.GONE);
				sortButton.setVisibility(View.GONE);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			DataBase info = new DataBase(SelectGroup.this);
			info.open();
			for (int i = 0; i < originalGroupInfo.size();i++){ // leeg eventuele selecties
				originalGroupInfo.get(i).setBox("");
				if (originalGroupInfo.get(i).getSubGroups()) {
					if ((originalGroupInfo.get(i).getGroepwaarde() & 0x20 ) == 32) {
						int newGroepWaarde = originalGroupInfo.get(i).getGroepwaarde() - 32 ; // ingeklapt-bit weghalen
						originalGroupInfo.get(i).setGroepwaarde(newGroepWaarde); 
						info.updateGroup(originalGroupInfo.get(i).getRecordnr(), newGroepWaarde);
					}
				}
			}
			info.close();
			return 0;}
		protected void onPostExecute(Integer niks){
			evenWachten.setVisibility(View.GONE);
			opMinGeklikt = false;
			hier(); // gewijzigde boomstructuur doorvoeren
		}
	}

	/**
	 * Saves the display order under groepalfabetisch; commit writes synchronously on the calling
	 * thread.
	 */
	private void keuzeVastleggen (boolean keuze) {
		SharedPreferences.Editor editor = voorkeuren.edit();
		editor.putBoolean("groepalfabetisch", keuze);
		editor.commit();
	}
}
