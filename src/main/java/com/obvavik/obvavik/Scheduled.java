/*
 * Builds a date-grouped list of scheduled items. It loads them with DataBase.getItems2, sorts them
 * with SorteerItemOpDatumEnTijd, and inserts a header row whenever the day count changes. Header
 * rows are new Items flagged as deleted; the click handler ignores them and the adapter draws them
 * centred. Theme colours are copied into MainActivity's static fields first, because
 * ScheduledArrayAdapter reads those fields when drawing rows. A tap stores the scroll state in
 * MainActivity and opens it on the tapped record.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

public class Scheduled extends Activity {
	
	private ScheduledArrayAdapter adapter;
    private CustomListView listView;
    Button header;
    TextView idGroep, idItem, idVandaag, idPersonen, idLocaties;
    SharedPreferences voorkeuren;
    private ArrayList<Item> items, temp;
    String parentNaam = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);
		themeUtils.sTheme = voorkeuren.getInt("thema", 3);
		themeUtils.onActivityCreateSetTheme(this);

		setContentView(R.layout.activity_scheduled);
		this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

		// The cast truncates the density, so 2.75 becomes 2 and the divider set later is 4 pixels
		// high.
		MainActivity.hoogte = (int) getResources().getDisplayMetrics().density;
		MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
		MainActivity.achtergrond = Color.parseColor(Constants.achtergrondkleur[themeUtils.sTheme]);
		MainActivity.pressedColor = Color.parseColor(Constants.pressed[themeUtils.sTheme]);
		MainActivity.groupColor = Color.parseColor(Constants.group[themeUtils.sTheme]);
		MainActivity.orangeColor = Color.parseColor(Constants.selected[themeUtils.sTheme]);
		
		header = (Button) findViewById(R.id.tvschTitle);

		temp = new ArrayList<Item>();
		DataBase info = new DataBase(getApplicationContext());
		info.open();
		temp = info.getItems2(0, true, false, MainActivity.today );
		info.close();

		Collections.sort(temp, new SorteerItemOpDatumEnTijd());

		items = new ArrayList<Item>();

    	// Starts at 1, so items with a day count of 1 get no header. Every other change of day
    	// count starts a header.
    	int aantalDagen = 1;
    	// Day count for tomorrow. Its header gets the jsch_0005 label plus the date in
    	// parentheses, instead of the bare date.
    	int daysMorgen = ChangeItem.aantalDagenTotNuLocal() + 1;
    	TimeZone tz = TimeZone.getDefault(); // get phone timezone
    	
		for (int i = 0; i < temp.size(); i++) {

			// Relies on the sort placing equal day counts next to each other; a day whose items
			// were split would get a header for each run.
			if (temp.get(i).getDays() != aantalDagen) {
				aantalDagen = temp.get(i).getDays();

				String titel = "";
				// noon of the given day, counted from the app's base date
				long utcMsec = (1420066800000L + 86400000L * aantalDagen + 12*60*60*1000L);
				long locMsec = utcMsec - tz.getOffset(utcMsec); // shift by the local timezone offset
				if(aantalDagen == daysMorgen) {
					// regelHoogte selects the compact layout; without it the header gains an extra
					// blank line before and after.
					if(MainActivity.regelHoogte) titel += getString(R.string.jsch_0005) + "\n";
					else titel += "\n" + getString(R.string.jsch_0005) + "\n";
					String datum = DateUtils.formatDateTime(getApplicationContext(), locMsec, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
					if(MainActivity.regelHoogte) titel += "(" + datum + ")" + "\n";
					else titel += "(" + datum + ")" + "\n\n";
				}	
				else {
					String datum = DateUtils.formatDateTime(getApplicationContext(), locMsec, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
					// Capitalises the first letter, because some locales format weekday names in
					// lower case.
					titel += datum.substring(0,1).toUpperCase() + datum.substring(1);				  
				}

				Item dagRegel = new Item();
				dagRegel.setName(titel);
				// The deleted flag marks the row as a header: item clicks on it return early, and
				// the adapter centres it on the pressed colour.
				dagRegel.setDeleted(true);
				items.add(dagRegel);
			}

			items.add(temp.get(i));
		}
		
		toonScheduledItems();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            
				if(items.get(position).getDeleted()) return;

            	MainActivity.justEdit = true;
            	MainActivity.clearPositie();
				// toonScheduledItems reads these same level entries to restore the scroll position
				// and the highlight.
				MainActivity.bovenste.set(MainActivity.niveau, listView.getFirstVisiblePosition());
				MainActivity.positie.set(MainActivity.niveau, position);
				MainActivity.lijstKleur = themeUtils.sTheme;
				
				Intent edit = new Intent(Scheduled.this, MainActivity.class);

				// parent and recordnr tell MainActivity which record to open.
				edit.putExtra("parent", items.get(position).getParent());
				edit.putExtra("recordnr", items.get(position).getRecordnr());

				startActivity(edit);
			}
		});

    	header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void toonScheduledItems() {

		// Defaults to the top of the list with no highlight when niveau has no stored entry.
		int itemBoven = 0, selecteer = 0;

		if(MainActivity.niveau > -1 && MainActivity.niveau < MainActivity.bovenste.size()) {
			itemBoven = MainActivity.bovenste.get(MainActivity.niveau);
			selecteer = MainActivity.positie.get(MainActivity.niveau);
		}

		// Position 0 is never highlighted, and stored positions past the list end are ignored.
		if(selecteer > 0 && selecteer < items.size())
			items.get(selecteer).setSelected(true);

		adapter = new ScheduledArrayAdapter( this, R.layout.text_view, items);
		
		listView = (CustomListView) findViewById(R.id.Sch_Listview);

		listView.setDivider( new ColorDrawable( MainActivity.pressedColor ));
		// Two pixels per whole density unit, using the value stored in onCreate.
		listView.setDividerHeight(MainActivity.hoogte*2);
		
		listView.setAdapter(adapter);
		// Scrolls back to the saved top row.
		listView.setSelection(itemBoven);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheduled, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }
	
	@Override
	public void onBackPressed() {

		// Goes back by starting MainActivity with fixed extras, rather than relying on the back
		// stack.
		Intent terug = new Intent(this, MainActivity.class);
		terug.putExtra("sleutel1", 0);
		terug.putExtra("sleutel2", true);
		terug.putExtra("sleutel3", false);
		terug.putExtra("sleutel4", false);

		MainActivity.metIntentGestart = true;

		MainActivity.clearPositie();
		MainActivity.lijstKleur = 0;
		
		startActivity(terug);

		// Finishes this screen so it is not left on the back stack under MainActivity.
		finish();
	}
	
    @Override 
    protected void onRestart() {
        super.onRestart();
	    // Recreating on each restart rebuilds the list from the database and applies the theme
	    // again, so changes made in MainActivity appear here.
	    recreate();
    }
}
