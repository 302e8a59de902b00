/*
 * Receives a tap on a widget row through the fill-in intent built by TodayListProvider, acts on it
 * in onCreate according to the update code, and finishes at once. Code 1 opens StartActivity for
 * the row's text, 2 toggles the item's done flag, 3 opens its group and 4 opens the photo viewer.
 * Codes 1 to 3 only act while MainActivity.active is set and otherwise show a toast.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class TodayWidgetHandleRowClicks extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras read as 0; update code 0 falls to default and the activity only finishes.
		int updateCode = this.getIntent().getIntExtra(TodayWidgetProvider.UPDATE_CODE, 0);
		int recnr = this.getIntent().getIntExtra(TodayWidgetProvider.RECNR, 0);
		int positie = this.getIntent().getIntExtra(TodayWidgetProvider.POSITIE, 0);

		switch (updateCode) {

		case 1: 
			if (MainActivity.active) {
				Intent edit = new Intent(TodayWidgetHandleRowClicks.this, StartActivity.class);
				edit.putExtra("positie", positie);
				edit.putExtra("tekst", true);
				// Starts StartActivity in a fresh task at the tapped position.
				edit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(edit);
			} else {
				Toast.makeText(TodayWidgetHandleRowClicks.this, getString(R.string.jtwhrc_0005), Toast.LENGTH_SHORT).show();
			}
			break;

		case 2: 
			if (MainActivity.active) {
				DataBase info = new DataBase(TodayWidgetHandleRowClicks.this);
				info.open();
				Item item = info.getSingleItem(recnr);
				// The flag is flipped in the database first, then in the loaded item used for the
				// reminder, then in the widget list and the main list.
				boolean strike = item.getStrike();
				info.updateStrike(recnr, !strike);
				item.setStrike(!strike);
				// If no widget list exists yet in this process, it is loaded from the database so
				// positie can be checked against it.
				if (TodayListProvider.taken == null) {
					TodayListProvider.taken = new ArrayList<Item>();
					TodayListProvider.taken = info.getItems2(0, false, false,  true);
				}
				info.close();
				if (positie < TodayListProvider.taken.size()) {
					TodayListProvider.taken.get(positie).setStrike(!strike);
				}

				//refresh the widget
				MainActivity.vinkje = true;
				// vinkje is set before the notify so onDataSetChanged keeps the patched list
				// instead of reloading.
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(TodayWidgetHandleRowClicks.this);
				int[] appWidgetIds     = appWidgetManager.getAppWidgetIds(new ComponentName(TodayWidgetHandleRowClicks.this, TodayWidgetProvider.class));
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
				//end refresh widget

				if (MainActivity.today && MainActivity.parent==0) {
					// The main list is patched only when MainActivity.today is set and parent is
					// 0, and only for a position within its size.
					if (positie < DynamicListView.mItemList2.size()) {
						DynamicListView.mItemList2.get(positie).setStrike(!strike);
					}
				} 
				// The reminder is updated with the item's new strike state and the current day
				// number.
				Support.setReminder(this, item, ChangeItem.aantalDagenTotNuLocal());
								
				// Returns the user to the home screen once the toggle is done.
				Intent startMain = new Intent (Intent.ACTION_MAIN);
				startMain.addCategory (Intent.CATEGORY_HOME);
				startMain.setFlags    (Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity (startMain);
			} else {
				Toast.makeText(TodayWidgetHandleRowClicks.this, getString(R.string.jtwhrc_0005), Toast.LENGTH_SHORT).show();
			}
			break;

		case 3:
			if (MainActivity.active) {
				Intent groep = new Intent(TodayWidgetHandleRowClicks.this, StartActivity.class);
				groep.putExtra("recnr", recnr);
				groep.putExtra("groep", true);
				groep.putExtra("positie", positie);
				groep.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

				startActivity(groep);
			} else {
				Toast.makeText(TodayWidgetHandleRowClicks.this, getString(R.string.jtwhrc_0005), Toast.LENGTH_SHORT).show();
			}
			break;

		case 4:
			// Runs whether or not MainActivity.active is set: opens the viewer with today's full
			// list and the item's photo file, or shows a toast if the file is gone.
			DataBase info2 = new DataBase(TodayWidgetHandleRowClicks.this);
			info2.open();
			Item item1 = info2.getSingleItem(recnr);
			ArrayList<Item> taken2 = info2.getItems2(0, false,  false, true);
			info2.close();		
			File photofile = new File(item1.getPath());
			if (photofile.exists()) {
				Support.startViewer(TodayWidgetHandleRowClicks.this, taken2, photofile);
			} else {
				Toast.makeText(TodayWidgetHandleRowClicks.this, getString(R.string.jsaa_0005), Toast.LENGTH_SHORT).show();
			}
			break;

		default:	// not used
		}
		// Reached after every case, so this activity never stays open.
		finish();
	}
}
