/*
 * Lets the user tick which items of the current list belong to today and then writes the changes
 * back. On first creation it builds one Model per entry of DynamicListView.mItemList2 and copies
 * each item's today flag into the tick. The options menu can replace that list with all ticked,
 * none ticked or the stored state. Confirming walks both lists by the same index and updates only
 * the items whose flag changed, in memory, in the database and in their reminder. Both buttons
 * then restart MainActivity with the parent, today, locations and per-location extras.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectToday extends Activity implements View.OnClickListener {
	InteractiveArrayAdapter adapterm;

	Button klaar;
	Button annuleer;
	TextView kopregel;
	private CustomListView lv;
	/**
	 * Static so the ticks survive recreation of the activity within the same process; entry i of
	 * each list built here matches entry i of DynamicListView.mItemList2.
	 */
	private static ArrayList<Model> lijst;
	/**
	 * True only until the list has been built once; it is saved in the instance state so a
	 * recreated activity reuses lijst instead of rebuilding it and losing the user's ticks.
	 */
	private boolean initieel = true;
	private static final String KEY_INITIEEL = "initieel";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {

			initieel = savedInstanceState.getBoolean(KEY_INITIEEL);

		}
		// After a process restart lijst and the list it was built from are gone: back to the list.
		if (!initieel && lijst == null) {
			finish();
			return;
		}
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_select_today);
		getWindow().getDecorView().setBackgroundColor(
				Color.parseColor(Constants.backColor[themeUtils.sTheme]));

		// The screen density, truncated to an int and stored in MainActivity, becomes the divider
		// height in pixels; for example, a density of 2.75 gives 2.
		MainActivity.hoogte = (int) this.getResources().getDisplayMetrics().density;

		klaar = (Button) findViewById(R.id.bSelOk);
		annuleer = (Button) findViewById(R.id.bSelAn);
		kopregel = (TextView) findViewById(R.id.tvselTitle);
		kopregel.setText(MainActivity.parentName);
		lv = (CustomListView) findViewById(R.id.Sel_Listview);
		lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				StartActivity.dividerColors));
		lv.setDividerHeight(MainActivity.hoogte);
		if (initieel) {
			lijst = new ArrayList<Model>();
			lijst = getModel();
			initieel = false;
		}

		adapterm = new InteractiveArrayAdapter(this, lijst);
		lv.setAdapter(adapterm);

		annuleer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel leaves the database untouched, recomputes the list colour for the parent
				// and reopens MainActivity with the same four extras as the confirm button.
				MainActivity.lijstKleur = Support.getLijstKleur(
						getApplicationContext(), MainActivity.parent);
				Intent terug = new Intent(getApplicationContext(),
						MainActivity.class);
				terug.putExtra("sleutel1", MainActivity.parent);
				terug.putExtra("sleutel2", MainActivity.today);
				terug.putExtra("sleutel3", MainActivity.locaties);
				terug.putExtra("sleutel4", MainActivity.perloc);
				MainActivity.metIntentGestart = true;
				startActivity(terug);
				// Emptied on leaving; the next fresh start rebuilds it through getModel.
				lijst.clear();
				finish();
			}
		});
		klaar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DataBase db1 = new DataBase(getApplicationContext());
				db1.open();
				// Computed once so that every reminder changed in this pass uses the same day
				// count.
				int dagenNu = ChangeItem.aantalDagenTotNuLocal();
				// Relies on lijst and mItemList2 having the same order and length; only entries
				// whose tick differs from the stored today flag are written, so confirming without
				// changes touches no record.
				for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
					if (DynamicListView.mItemList2.get(i).getToday() != lijst
							.get(i).isSelected()) {
						DynamicListView.mItemList2.get(i).setToday(
								lijst.get(i).isSelected());

						db1.updateToday(
								DynamicListView.mItemList2.get(i).getRecordnr(),
								lijst.get(i).isSelected(),
								DynamicListView.mItemList2.get(i).getRepeat(),
								DynamicListView.mItemList2.get(i).getTime());
						// Taking an item off today also resets its stored day count to 0.
						if (!lijst.get(i).isSelected()) {
							db1.updateDays(DynamicListView.mItemList2.get(i)
									.getRecordnr(), 0);
						}
						// The reminder is rescheduled after the item's today flag has been updated
						// above, so it sees the new value.
						Support.setReminder(SelectToday.this,
								DynamicListView.mItemList2.get(i), dagenNu);

					}
				}
				db1.close();
				lijst.clear();
				MainActivity.lijstKleur = Support.getLijstKleur(
						getApplicationContext(), MainActivity.parent);

				Intent terug = new Intent(getApplicationContext(),
						MainActivity.class);
				terug.putExtra("sleutel1", MainActivity.parent);
				terug.putExtra("sleutel2", MainActivity.today);
				terug.putExtra("sleutel3", MainActivity.locaties);
				terug.putExtra("sleutel4", MainActivity.perloc);
				MainActivity.metIntentGestart = true;
				startActivity(terug);
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Builds the list shown on first entry and by the restore menu item: one Model per item,
	 * ticked when the item is currently marked for today.
	 */
	private ArrayList<Model> getModel() {
		ArrayList<Model> alles = new ArrayList<Model>();

		for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
			alles.add(get(DynamicListView.mItemList2.get(i).getName()));
			alles.get(i).setSelected(DynamicListView.mItemList2.get(i).getToday());
		}

		return alles;
	}

	/**
	 * Same shape as getModel but with every entry ticked, for the select-all menu item.
	 */
	private ArrayList<Model> getTrue() {
		ArrayList<Model> alles = new ArrayList<Model>();
		for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
			alles.add(get(DynamicListView.mItemList2.get(i).getName()));
			alles.get(i).setSelected(true);
		}

		return alles;
	}

	/**
	 * Same shape as getModel but with no entry ticked, for the select-none menu item.
	 */
	private ArrayList<Model> getFalse() {
		ArrayList<Model> alles = new ArrayList<Model>();
		for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
			alles.add(get(DynamicListView.mItemList2.get(i).getName()));
			alles.get(i).setSelected(false);
		}
		return alles;
	}

	private Model get(String s) {
		return new Model(s);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_INITIEEL, initieel);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.selecttoday, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ok = true;
		// Each list choice replaces lijst and installs a fresh adapter, so the confirm button
		// reads the same list that is on screen.
		switch (item.getItemId()) {
		case R.id.action_seltalles:
			lijst = getTrue();
			adapterm = new InteractiveArrayAdapter(this, lijst);
			lv.setAdapter(adapterm);
			break;
		case R.id.action_seltniets:
			lijst = getFalse();
			adapterm = new InteractiveArrayAdapter(this, lijst);
			lv.setAdapter(adapterm);
			break;
		case R.id.action_seltherstel:
			lijst = getModel();
			adapterm = new InteractiveArrayAdapter(this, lijst);
			lv.setAdapter(adapterm);
			break;
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			ok = super.onOptionsItemSelected(item);

		}
		return ok;
	}

	/**
	 * Back and the home item act as cancel: the changes are dropped and MainActivity is reopened.
	 */
	@Override
	public void onBackPressed() {

		annuleer.performClick();
		finish();
	}

}
