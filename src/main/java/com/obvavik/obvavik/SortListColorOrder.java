/*
 * Lets the user arrange the twelve text colours in a drag list and stores each colour's position
 * in shared preferences under the colour's name; SortList reads these positions as sort ranks.
 * readColors defines the colours with their default order, maakArrayKleuren builds the default
 * list, and onCreate then moves each colour to its stored position. While the screen is open,
 * MainActivity.showCBox and rankingList are switched off and achtergrondKleur is switched on. The
 * original values are kept in keepCBox and keepRanking, and both buttons restore them.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class SortListColorOrder extends Activity implements View.OnClickListener {
	private StableArrayAdapter adapterx;
	private DynamicListView listView;
	/**
	 * Static so dragging survives recreation; it is cleared when the screen closes.
	 */
	private static ArrayList<Item> kleuren;
	Button opslaan, annuleer;
	private static final String KEY_CBOX = "cbox";
	private static final String KEY_RANKING = "ranking";
	private SharedPreferences voorkeuren;
	/**
	 * Saved in the bundle because the MainActivity flags are already false by the time the
	 * activity is recreated.
	 */
	private Boolean keepCBox = false;
	private Boolean keepRanking = false;

	public static ArrayList<TekstKleur> tKleuren;
	/**
	 * Becomes false when restored from a bundle, so the list keeps the user's current arrangement.
	 */
	Boolean eersteKeer = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			keepCBox = savedInstanceState.getBoolean(KEY_CBOX);
			keepRanking = savedInstanceState.getBoolean(KEY_RANKING);
			eersteKeer = false;

		}
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_sort_list_color_order);
		getWindow()
				.getDecorView()
				.setBackgroundColor(
						Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		// knoppen instellen
		opslaan = (Button) findViewById(R.id.bSlcoOk);
		annuleer = (Button) findViewById(R.id.bSlcoAn);

		MainActivity.achtergrondKleur = true;
		voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);

		// After a process restart the static lists are gone and are built again.
		if (eersteKeer || kleuren == null) {
			// Captured before lines below switch the flags off.
			keepCBox = MainActivity.showCBox;
			keepRanking = MainActivity.rankingList;
			readColors(); // lees de standaardkleurvolgorde in
			maakArrayKleuren();
			// kleuren starts in default order with twelve entries; each colour then overwrites the
			// slot at its stored position, or at its default order if nothing is stored. For
			// example, rood stored at 0 lands at index 0.
			for (int i = 0; i < 12; i++) {
				Item newItem = new Item();
				newItem.setName(tKleuren.get(i).getName());
				newItem.setColor(tKleuren.get(i).getColor());
				kleuren.set(voorkeuren.getInt(tKleuren.get(i).getName(), tKleuren.get(i).getOrder()), 
						newItem);
			}
			MainActivity.showCBox = false;
			MainActivity.rankingList = false;
		}
		toonLijst();

		// annuleringsknop verwerken
		annuleer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kleuren.clear();
				MainActivity.achtergrondKleur = false;
				MainActivity.showCBox = keepCBox;
				MainActivity.rankingList = keepRanking;
				finish();

			}
		});
		// opslaanknop verwerken
		opslaan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = voorkeuren.edit();
				for (int i = 0; i < kleuren.size(); i++) {
					// Stores each colour's index under its name; these are the same keys
					// getKleurVolgorde in SortList reads.
					editor.putInt(kleuren.get(i).getName(), i);
				}
				// commit writes synchronously, so SortList.onRestart reads the new ranks.
				editor.commit();
				kleuren.clear();
				MainActivity.achtergrondKleur = false;
				MainActivity.showCBox = keepCBox;
				MainActivity.rankingList = keepRanking;
				finish();

			}
		});
	}

	/*************************************************************************/
	public static void readColors() {

		// The order field equals each colour's index and serves as its default rank.
		tKleuren = new ArrayList<TekstKleur>();
		tKleuren.add(new TekstKleur("blauw", 0xff0099cc, 0, "#0099cc"));
		tKleuren.add(new TekstKleur("rood", 0xffee1c24, 1, "#ee1c24"));
		tKleuren.add(new TekstKleur("oranje", 0xffff8b02, 2, "#ff8b02"));
		tKleuren.add(new TekstKleur("groen", 0xff00a651, 3, "#00a651"));
		tKleuren.add(new TekstKleur("bruin", 0xff8c4013, 4, "#8c4013"));
		tKleuren.add(new TekstKleur("donkerblauw", 0xff044bfe, 5, "#044bfe"));
		tKleuren.add(new TekstKleur("lichtgroen", 0xff00ff00, 6, "#00ff00"));
		tKleuren.add(new TekstKleur("magenta", 0xffff00ff, 7, "#ff00ff"));
		tKleuren.add(new TekstKleur("cyaan", 0xff00ffff, 8, "#00ffff"));
		tKleuren.add(new TekstKleur("geel", 0xfffff600, 9, "#fff600"));
		tKleuren.add(new TekstKleur("normaal", 0xff000000, 10, "#000000"));
		tKleuren.add(new TekstKleur("grijs", 0xffa1a1a1, 11, "#a1a1a1"));

	}
	/********************************************************************************************/

	private void toonLijst() {

		adapterx = new StableArrayAdapter(this, R.layout.text_view, kleuren);
		listView = (DynamicListView) findViewById(R.id.Slco_Listview);
		// The drag list receives the same list object that the adapter shows.
		listView.setItemList2(kleuren);
		listView.setAdapter(adapterx);
	}

	/*******************************************************************************/

	@Override
	public void onClick(View view) {

	}

	/*
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sort_list_color_order, menu);
		return true;
	}

	/*
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_slcostandaard: {
			// Resets to the default order on screen only; nothing is stored until Opslaan.
			maakArrayKleuren();
			toonLijst();
			break;
		}
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**************************************************************************/

	private void maakArrayKleuren() {

		kleuren = new ArrayList<Item>();
		// Set standaard volgorde
		for (int i = 0; i < 12; i++) {
			Item newItem = new Item();
			newItem.setName(tKleuren.get(i).getName());
			newItem.setColor(tKleuren.get(i).getColor());
			kleuren.add(newItem);
		}
	}

	/**************************************************************************/
	// Ga terug zonder de kleurvolgorde op te slaan.
	@Override
	public void onBackPressed() {

		// Back discards the arrangement through the cancel handler.
		annuleer.performClick();
		finish();

	}

	// Bewaar indien nodig de relevante instance variabelen.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the original flag values across recreation.
		outState.putBoolean(KEY_CBOX, keepCBox);
		outState.putBoolean(KEY_RANKING, keepRanking);

	}
}
