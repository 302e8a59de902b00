/*
 * Shows the archived (deleted) items of the current parent in a list and lets the user restore
 * them or go back to the main list. onCreate copies MainActivity.parent into aParent, loads that
 * parent into Archief.parentItem, and fetches its deleted records with getItems, which keeps the
 * raw result in Archief.groepItems before bepaalGroepsRecords filters and sorts it for the
 * adapter. The Done button, and the back key through onBackPressed, rebuilds MainActivity's
 * navigation path when needed and restarts MainActivity with the parent and view flags as extras.
 * restoreAll undeletes records and restarts this activity to reload the list, and onPause and
 * onRestart reload it when the day count changes.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class ArchiefShop extends Activity implements View.OnClickListener {

	/**
	 * Static, so it keeps its value across instances; onCreate sets it true, and the Done handler
	 * rebuilds the navigation path only while it is true.
	 */
	private static boolean groepenAan = false;
	public static boolean vanuitAdapterGestart = false;

	private int begin = 0;
	private int eind = 0;
	private boolean shoppingList = true;

	Button groepen;
	Button dagen;
	Button header;

	View iDetails;
	TextView idItem;
	TextView idGroep;
	TextView idLocaties;
	TextView idPersonen;
	TextView idVandaag;
	TextView idGewist;
	RadioGroup groep;
	RadioButton rb1;
	RadioButton rb2;
	View groepOpties;
	SharedPreferences voorkeuren;
	String parentNaam;

	View lijn1;
	View lijn2;
	Button done;


	/**
	 * Day count saved in onPause; onRestart compares the current count against it.
	 */
	private int checkDagen;

	private ImageView groepTypeIcon;

	private ArrayList<Item> items;

	private ArchiefShopArrayAdapter adapterg;

	private CustomListView listView;

	TextView groepsnaam;
	TextView lijn;
	TextView ondersteRegel;

	/**
	 * Static id of the parent whose archive is shown; set from MainActivity.parent in onCreate and
	 * reset to 0 when leaving through Done.
	 */
	private static int aParent = 0;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		themeUtils.onActivityCreateSetTheme(this);

		setContentView(R.layout.activity_archief);

		getWindow().getDecorView()
				.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Truncated screen density, shared through MainActivity; toonItemsGroep doubles it for the
		// divider height, so a density of 2.75 gives 2 and a 4 pixel divider.
		MainActivity.hoogte = (int) metrics.density;




		// Button ID's
		groepen = findViewById(R.id.bScGroep);
		dagen = findViewById(R.id.bScDag);


		done = findViewById(R.id.bScDone);


		header = findViewById(R.id.tvscTitle);

		groepsnaam = findViewById(R.id.tvscGroep);
		groepTypeIcon = findViewById(R.id.ivscPrullebak);
        groepsnaam.setBackgroundColor(MainActivity.pressedColor);
        groepsnaam.setTextColor(MainActivity.defaultTextColor);
		lijn = findViewById(R.id.tvscLine);
		lijn.setBackground(new ColorDrawable(MainActivity.pressedColor));
		ondersteRegel = findViewById(R.id.scTekstRegel);
		ondersteRegel.setText(getString(R.string.jsc_0110));

		lijn1 = findViewById(R.id.ScvLijn1);
		lijn1.setVisibility(View.VISIBLE);

		lijn2 = findViewById(R.id.ScvLijn2);
		lijn2.setVisibility(View.VISIBLE);

		//Ook het parentItem moet weer aangemaakt worden in de nieuwe pagina
		Archief.parentItem = new Item();

		// Opzetten layout
		shoppingList = true;
		invalidateOptionsMenu();

		groepenAan = true;

		groepen.setVisibility(View.GONE);
		dagen.setVisibility(View.GONE);

		lijn1.setVisibility(View.GONE);
		lijn2.setVisibility(View.GONE);

		aParent = MainActivity.parent;

		// Ophalen groepgegevens
		DataBase info4 = new DataBase(this);
		info4.open();
		Archief.parentItem = info4.getSingleItem(aParent);
		info4.close();


		items = getItems(0,getDays());
		groepsnaam.setVisibility(View.VISIBLE);

		groepTypeIcon.setVisibility(View.VISIBLE);
		lijn.setVisibility(View.VISIBLE);
		groepTypeIcon.setImageResource(R.drawable.ic_menu_shopping_cart);
		groepTypeIcon.setVisibility(View.VISIBLE);

		ondersteRegel.setText(getString(R.string.xha_0010));
		groepsnaam.setText(Archief.parentItem.getName());
		// A parent colour of exactly black falls back to the theme's default text colour; any
		// other colour is used as the name colour.
		if (Archief.parentItem.getColor() == Color.BLACK){
			groepsnaam.setTextColor(MainActivity.defaultTextColor);
		} else {
			groepsnaam.setTextColor(Archief.parentItem.getColor());
		}

		toonItemsGroep(items);

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groepenAan) {
					if (shoppingList) {
						if (MainActivity.parent != aParent) {
							MainActivity.today = false;
							MainActivity.perloc = false;
							MainActivity.locaties = false;
							MainActivity.parent = aParent;
							ArrayList<Item> boom = new ArrayList<Item>();
							Item i = Archief.parentItem;
							boom.add(i);
							// Walks up from the parent through getParent until an id of 0 or less,
							// so boom holds the path from this parent up to the top level, nearest
							// first.
							int ouder = Archief.parentItem.getParent();
							i = new Item();
							DataBase info = new DataBase(getApplicationContext());
							info.open();
							while (ouder > 0) {
								i = info.getSingleItem(ouder);
								boom.add(i);
								ouder = i.getParent();
							}
							MainActivity.clearPositie();
							ArrayList<String> namen = new ArrayList<String>();
							// Runs from the top-level ancestor down to this parent, recording the
							// item's index among its siblings as that level's position.
							for (int k = boom.size() - 1; k > -1; k--) {
								namen = info.getItems(boom.get(k).getParent());
								int plaats = namen.indexOf(boom.get(k).getName());
								MainActivity.positie.add(MainActivity.niveau, plaats);
								// The first visible row is set two rows above the item, clamped at
								// 0: index 5 gives 3, index 1 gives 0.
								int eerste = plaats - 2;
								if (eerste < 0)
									eerste = 0;
								MainActivity.bovenste.add(MainActivity.niveau, eerste);
								MainActivity.niveau++;
								// Adds a 0 position and top row for the level below the item just
								// added.
								MainActivity.positie.add(MainActivity.niveau, 0);
								MainActivity.bovenste.add(MainActivity.niveau, 0);
							}
							info.close();
						}
					}
				}

				// Clears the static flags before leaving, because their values outlive this
				// activity.
				vanuitAdapterGestart = false;

				aParent = 0;

				MainActivity.lijstKleur = Support.getLijstKleur(ArchiefShop.this, MainActivity.parent);

				Intent i1 = new Intent(ArchiefShop.this, MainActivity.class);
				i1.putExtra("sleutel1", MainActivity.parent);
				i1.putExtra("sleutel2", MainActivity.today);
				i1.putExtra("sleutel3", MainActivity.locaties);
				i1.putExtra("sleutel4", MainActivity.perloc);
				// Marks that MainActivity is started by this intent, which carries the parent id
				// and the today, locations and per-location flags.
				MainActivity.metIntentGestart = true;
				startActivity(i1);
				finish();
			}
		});

	}


	private ArrayList<Item> getItems(int van, int tm ) {

		ArrayList<Item> temp = new ArrayList<Item>();
		DataBase info = new DataBase(getApplicationContext());
		info.open();
		// The raw result is stored in Archief.groepItems before filtering, so the shared list
		// still includes group records.
		temp = info.getItemsDeleted(false,van, tm,aParent);
		info.close();
		Archief.groepItems = new ArrayList<Item>();
		Archief.groepItems = temp;
		groepsnaam.setText(Archief.parentItem.getName());

		return bepaalGroepsRecords(Archief.groepItems, aParent);
	}

	/**
	 * Drops every record that is a group, then sorts the rest with SorteerShoppingItems; an
	 * exception from the sort is printed and the list is returned anyway.
	 */
	private ArrayList<Item> bepaalGroepsRecords(ArrayList<Item> temp, int aParent) {
		ArrayList<Item> temps = new ArrayList<Item>();


		for (int j = 0; j < temp.size(); j++) {
			// Geen groepen hier
			if (!temp.get(j).getGroup()) {

				temps.add(temp.get(j));
			}
		}

		try {
			Collections.sort(temps, new SorteerShoppingItems());

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return temps;
	}

	private int getDays() {
		int aantalDagen;

		// One more than the local day count from ChangeItem, used as the upper bound of the day
		// range passed to getItems.
		aantalDagen = ChangeItem.aantalDagenTotNuLocal() + 1;
		return aantalDagen;
	}


	private void toonItemsGroep(ArrayList<Item> items2) {



		header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0130));

		adapterg = new ArchiefShopArrayAdapter(this, R.layout.text_view, items2);

		listView = findViewById(R.id.Sc_Listview);
		listView.setDivider(new ColorDrawable(MainActivity.pressedColor));
		listView.setDividerHeight(MainActivity.hoogte * 2);
		listView.setAdapter(adapterg);

	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item0 = menu.findItem(R.id.action_a_vandaag);
		MenuItem item1 = menu.findItem(R.id.action_a_gisteren);
		MenuItem item2 = menu.findItem(R.id.action_a_dezeweek);
		MenuItem item3 = menu.findItem(R.id.action_a_vorigeweek);
		MenuItem item4 = menu.findItem(R.id.action_a_dezemaand);
		MenuItem item5 = menu.findItem(R.id.action_a_vorigemaand);
		MenuItem item6 = menu.findItem(R.id.action_a_alledagen);
		MenuItem itemRAll = menu.findItem(R.id.action_a_restore_all);

		// shoppingList is set true in onCreate and never set false in this code, so the day-range
		// entries stay hidden and only restore-all is shown.
		if (shoppingList) {
			item0.setVisible(false);
			item1.setVisible(false);
			item2.setVisible(false);
			item3.setVisible(false);
			item4.setVisible(false);
			item5.setVisible(false);
			item6.setVisible(false);
			itemRAll.setVisible(true);

		} else {
			item0.setVisible(true);
			item1.setVisible(true);
			item2.setVisible(true);
			item3.setVisible(true);
			item4.setVisible(true);
			item5.setVisible(true);
			item6.setVisible(true);
			itemRAll.setVisible(false);
		}
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.archief, menu);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean select = true;

		switch (item.getItemId()) {

			case android.R.id.home:
				this.onBackPressed();
				break;

			case R.id.action_a_restore_all:
				restoreAll();
				break;

			default:
				select = super.onOptionsItemSelected(item);

	}

		return select;
}

	private void restoreAll() {
		ArrayList<String> lijstToday = new ArrayList<String>();
		ArrayList<String> itemText = new ArrayList<String>();
		DataBase info4 = new DataBase(this);
		info4.open();

		// Names already active in this group and on the today list; an archived item is restored
		// only when its name is not yet present.
		itemText = info4.getItemsOfGroup(aParent);
		lijstToday = info4.getTodayItems();

		for (int i = 0; i < items.size(); i++){
			if (!itemText.contains(items.get(i).getName())) {
				// Today items are checked against the today list and other items against the group
				// list, and each restored name is added to its list, so of two archived records
				// named "Milk" only the first is undeleted.
				if (items.get(i).getToday()) {
					if (!lijstToday.contains(items.get(i).getName())) {
						lijstToday.add(items.get(i).getName());
						info4.setDeleteFieldUndo(items.get(i).getRecordnr());
					}
				} else {
					itemText.add(items.get(i).getName());
					info4.setDeleteFieldUndo(items.get(i).getRecordnr());
				}
			}
		}
		info4.close();

		Archief.vanuitAdapterGestart = false;

		// Restarts this activity so onCreate reads the archive again without the restored records.
		Intent i100 = new Intent(this, ArchiefShop.class);
		startActivity(i100);
		finish();

	}

	/**
	 * Reloads the full day range from 0 to getDays and rebuilds the adapter.
	 */
	private void toonAlleDagen() {

		header.setText(getString(R.string.jsc_0115) + " " + getString(R.string.action_0130));

		eind = getDays();
		begin = 0;
		items = getItems(begin, eind);
		toonItemsGroep(items);
	}
	
	
	/**
	 * Called after {@link #onStop} when the current activity is being re-displayed to the user (the user has navigated back to it).  it will be followed by {@link #onStart}and then
	 * {@link #onResume}.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// controleren of de dag al veranderd is
		int dagen = getDays();
		// onPause always runs before onRestart, so checkDagen holds the count from when the
		// activity was left, and the list is reloaded only if the day has changed since then.
		if (dagen != checkDagen) {
			toonAlleDagen();
		}
	}

	/**
	 * save het aantal dagen om te kijken of de dag veranderd is
	 */
	@Override
	protected void onPause() {
		super.onPause();
		checkDagen = getDays();

	}


	@Override
	public void onClick(View arg0) {
		
	}


	@Override
	public void onBackPressed() {
		// Back takes the same path as Done, so the navigation state and extras are set up the same
		// way.
		done.performClick();
	}


}
