package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Help screen with a row per help section: tapping a row expands or collapses its text. Which rows
 * are expanded is stored in the HulpItem objects and survives rotation through saved instance
 * state.
 */
public class HelpActivity extends Activity {

	private boolean gedraaid = false;

	SharedPreferences voorkeuren;

	String[] hulpTitels;
	String[] hulpTeksten;
	WebView wvHandleiding;

	TextView handleiding;

	private ArrayList<HulpItem> helpRegels;
	private CustomListView listView;
	private HelpArrayAdapter hadapter;

	private boolean[] array;
	private static final String KEY_ZICHTBAAR = "zichtbaar";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Haal onthouden waarden op
		if (savedInstanceState != null) {
			// One flag per help row, in row order, as written by onSaveInstanceState.
			array = savedInstanceState.getBooleanArray(KEY_ZICHTBAAR);

			gedraaid = true;
		} else {
			gedraaid = false;
		}

		// Lees de voorkeuren in
		voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);

		// Lees thema in
		themeUtils.sTheme = voorkeuren.getInt("thema", 3);

		// The theme is applied before setContentView so that the layout is inflated with it.
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_help); // laat schermvullend layout
												// zien

		//Vul achtergrond
		getWindow().getDecorView().setBackgroundColor(
				Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		
		// Lees pixelhoogte in i.v.d. huidige density
		MainActivity.hoogte = (int) getResources().getDisplayMetrics().density;

		// Stel kleuren i.v.d. theme
		MainActivity.defaultTextColor = Color
				.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
		MainActivity.achtergrond = Color
				.parseColor(Constants.achtergrondkleur[themeUtils.sTheme]);
		MainActivity.pressedColor = Color
				.parseColor(Constants.pressed[themeUtils.sTheme]);

		// Lees de titels in
		hulpTitels = getResources().getStringArray(R.array.title);
		// Texts are paired with titles by index, so this array needs at least as many entries as
		// the titles array, or the loop below throws.
		hulpTeksten = getResources().getStringArray(R.array.text);

		TextView handleiding = (TextView) findViewById(R.id.HManual);
		handleiding.setTextColor(MainActivity.defaultTextColor);

		// Creeer array list voor regels
		helpRegels = new ArrayList<HulpItem>();

		// Vul array met onderdelen
		for (int i = 0; i < hulpTitels.length; i++) {
			HulpItem newLine = new HulpItem();
			newLine.setTitel(hulpTitels[i]);
			newLine.setTekst(hulpTeksten[i]);
			helpRegels.add(newLine);
		}

		// Stel zichtbaar in na een draai van het scherm
		if (gedraaid) {
			// The restored array must have at least as many entries as there are titles. It only
			// matches when the title resource is unchanged since the state was saved.
			for (int i = 0; i < hulpTitels.length; i++) {
				helpRegels.get(i).setZichtbaar(array[i]);
			}
		}

		// Maak de lijst met titels en teksten
		toonLijst();
	}

	private void toonLijst() {

		// Array adapter voor de riegels
		hadapter = new HelpArrayAdapter(this, helpRegels);

		listView = (CustomListView) findViewById(R.id.H_Listview);
		listView.setDivider(new ColorDrawable(MainActivity.pressedColor));
		// hoogte is the display density truncated to an int. For example, density 3.0 gives a
		// divider of 6 px, and 1.5 gives 2 px.
		listView.setDividerHeight(MainActivity.hoogte * 2);

		listView.setAdapter(hadapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				// Deactiveer de aangeklikte rij
				listView.setItemChecked(position, false);

				// The check was cleared above so single-choice mode leaves no row highlighted.
				// Expanded state lives only in HulpItem, and notifyDataSetChanged makes getView
				// redraw it.
				if (helpRegels.get(position).getZichtbaar()) {
					helpRegels.get(position).setZichtbaar(false);
				} else {
					helpRegels.get(position).setZichtbaar(true);
				}
				hadapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The array is rebuilt on every save so it always holds the current toggles and the
		// current row count.
		array = new boolean[helpRegels.size()];

		for (int i = 0; i < helpRegels.size(); i++) {
			array[i] = helpRegels.get(i).getZichtbaar();
		}
		outState.putBooleanArray(KEY_ZICHTBAAR, array);

	}

	@Override
	public void onBackPressed() {
		MainActivity.lijstKleur = Support.getLijstKleur(
				getApplicationContext(), MainActivity.parent);

		// Start MainActivity met de juiste Parent en Today
		Intent terug = new Intent(getApplicationContext(), MainActivity.class);
		// MainActivity is started afresh with the current static values instead of returning
		// through the back stack. metIntentGestart is set before startActivity so MainActivity can
		// see it.
		terug.putExtra("sleutel1", MainActivity.parent);
		terug.putExtra("sleutel2", MainActivity.today);
		terug.putExtra("sleutel3", MainActivity.locaties);
		terug.putExtra("sleutel4", MainActivity.perloc);
		// Geef aan dat de MainActivity gestart wordt via de Helpactivity
		MainActivity.metIntentGestart = true;
		// Start de MainActivity met de gegeven beginwaarden
		startActivity(terug);
		// The help screen is removed from the stack so back from MainActivity does not return
		// here.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Haal het geselecteerde item op
		int id = item.getItemId();

		// Kies about van het actiemenu
		if (id == R.id.action_about) {
			// Ga naar de about scherm
			Intent aboutIntent = new Intent(HelpActivity.this,
					AboutActivity.class);
			startActivity(aboutIntent);

			return true;
		}

		// Openen keuze
		if (id == R.id.action_open) {
			// Expands every section. The one below collapses every section; both only change the
			// items and then redraw.
			for (int i = 0; i < helpRegels.size(); i++) {
				helpRegels.get(i).setZichtbaar(true);
			}
			// Vernieuw lijst
			hadapter.notifyDataSetChanged();
			return true;
		}
		// Alles dichtklappen
		if (id == R.id.action_dicht) {
			for (int i = 0; i < helpRegels.size(); i++) {
				helpRegels.get(i).setZichtbaar(false);
			}
			// Vernieuw lijst
			hadapter.notifyDataSetChanged();
			return true;
		}

		// Back home
		if (id == android.R.id.home) {
			// The home button behaves exactly like back.
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
