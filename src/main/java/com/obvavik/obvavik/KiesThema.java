/*
 * Activity that lets the user pick a colour theme while showing a preview of the app under it:
 * mock tabs, a disabled edit row and a short hard-coded list. Colours and drawables for the
 * preview come from Constants arrays indexed by themeUtils.sTheme. Each colour button passes a
 * theme index to themeUtils.changeToTheme. Confirming saves that index to shared preferences and
 * refreshes any home-screen widgets. Cancel, back and the home arrow put oldTheme back and restart
 * MainActivity. State is shared through static fields on MainActivity, themeUtils and this class.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

public class KiesThema extends Activity {
	private TabHost themaThost;
	private ImageButton thema_bOrder, thema_bUpdate;
	private EditText thema_sqlName;
	/**
	 * Drawable resource ids for the selected and unselected tab backgrounds; they stay 0 until
	 * onCreate reads them from the theme tables, so setTabs has to run after that.
	 */
	private int thema_tab_aan = 0;
	private int thema_tab_uit = 0;
	/**
	 * Written in onCreate from the current theme; being static, these values outlive this activity
	 * and each new instance overwrites them.
	 */
	public static int thema_folder_symbool = 0;
	public static int thema_DefaultTextColor = 0;
	private int thema_tabTextColor = 0;
	public static int thema_orangeColor = 0;
	private CustomListView listView;
	private ThemaArrayAdapter adapter;
	private ArrayList<Item> items;
	/**
	 * Theme index restored on cancel; this class only reads it, so whatever it holds when cancel
	 * runs is the theme that comes back.
	 */
	public static int oldTheme = 3;
	private Button bKlaar, bAnnuleer, bZwart, bGeel, bWit, bBlauw, bRoze, bDonkerblauw, bZand;
	private View thPreview;
	SharedPreferences voorkeuren;
	private AppWidgetManager appWidgetManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView so that whatever it applies is in effect when the layout is
		// inflated.
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_kies_thema);
		View view = this.getWindow().getDecorView();
		view.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		this.voorkeuren = getSharedPreferences(Constants.FILENAME,
				Context.MODE_PRIVATE);

		// Bepaal breedte divider tussen groep en apps
		double d = this.getResources().getDisplayMetrics().density;
		// 48 dp converted to pixels; with a density of 2.0 the tabs get 96 px.
		MainActivity.tabHoogte = (int) (48 * d);
		// Truncated density, used as the divider height: 1.5 gives 1, 2.0 gives 2 and 0.75 gives
		// 0; dikte is twice this value.
		MainActivity.hoogte = (int) (d);
		MainActivity.dikte = MainActivity.hoogte * 2;
		MainActivity.isTablet = this.getResources().getBoolean(
				R.bool.isTablet);

		bKlaar = (Button) this.findViewById(R.id.bSettingsOk);
		bAnnuleer = (Button) this.findViewById(R.id.bSettingsAnnuleer);
		bZwart = (Button) findViewById(R.id.bblackbotton);
		bGeel = (Button) findViewById(R.id.byellowbotton);
		bWit = (Button) findViewById(R.id.bwhitebotton);
		bBlauw = (Button) findViewById(R.id.bbluebotton);
		bRoze = (Button) findViewById(R.id.bpinkbotton);
		bDonkerblauw = (Button) findViewById(R.id.bdarkbluebotton);
		bZand = (Button) findViewById(R.id.bsandbotton);
		thPreview = findViewById(R.id.thPreview);
		// Tabs bepalen
		themaThost = (TabHost) this.findViewById(R.id.thThema);
		// setup() is required before addTab on a TabHost taken from a layout rather than hosted by
		// a TabActivity.
		themaThost.setup();

		// t Vandaag
		TabHost.TabSpec spec = themaThost.newTabSpec("tag3");
		spec.setContent(R.id.thema_tToday);
		spec.setIndicator(getString(R.string.algemeen_0015));
		themaThost.addTab(spec);

		// t Alles
		spec = themaThost.newTabSpec("tag4");
		spec.setContent(R.id.thema_tAll);
		spec.setIndicator(getString(R.string.algemeen_0020));
		themaThost.addTab(spec);

		// t Locaties
		spec = themaThost.newTabSpec("tag5");
		spec.setContent(R.id.thema_tLocations);
		spec.setIndicator(getString(R.string.algemeen_0025));
		themaThost.addTab(spec);

		// t Personen
		spec = themaThost.newTabSpec("tag6");
		spec.setContent(R.id.thema_tPersons);
		spec.setIndicator(getString(R.string.algemeen_0030));
		themaThost.addTab(spec);

		themaThost.getTabWidget().setDividerDrawable(null);
		// Starts on the second tab; setTabs later gives that tab the selected background.
		themaThost.setCurrentTab(1);

		// Every theme value below is looked up with the same index, themeUtils.sTheme, so each of
		// these Constants arrays needs an entry for every theme index.
		thema_folder_symbool = Constants.FOLDERSYMBOL[themeUtils.sTheme];
		this.thema_tab_aan = Constants.TABON[themeUtils.sTheme];
		this.thema_tab_uit = Constants.TABOFF[themeUtils.sTheme];
		this.thema_DefaultTextColor = Color
				.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
		this.thema_tabTextColor = Color
				.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);
		this.thema_orangeColor = Color
				.parseColor(Constants.selected[themeUtils.sTheme]);
		// Runs only after the tab backgrounds and tab text colour are set above, because it
		// applies them to the tab views.
		this.setTabs();

		// item3
		this.thema_bOrder = (ImageButton) this.findViewById(R.id.thema_border);
		// A fixed copy of an edit row for the preview: the field is disabled and only shows its
		// hint.
		this.thema_bOrder.setImageResource(R.drawable.middle);
		this.thema_sqlName = (EditText) findViewById(R.id.thema_etItem3);
		this.thema_sqlName.setHint(R.string.jma_0025);
		this.thema_sqlName.setEnabled(false);
		this.thema_bUpdate = (ImageButton) findViewById(R.id.thema_bUpdate3);
		this.thema_bUpdate.setImageResource(R.drawable.camera);


		// List
		items = new ArrayList<Item>();

		// 1
		Item rij = new Item();
		// Six hard-coded rows that vary the group flag, colour, selection, counts and
		// strike-through, so the preview list shows each of these states under the chosen theme.
		rij.setName(getString(R.string.jkt_0005));
		rij.setGroup(true);
		rij.setColor(0xff000000);
		rij.setSelected(false);
		rij.setAantal(15);
		items.add(rij);

		// 2
		rij = new Item();
		rij.setName(getString(R.string.jkt_0010));
		rij.setGroup(true);
		rij.setColor(0xFFEE1C24);
		rij.setSelected(false);
		rij.setAantal(3);
		items.add(rij);

		// 3
		rij = new Item();
		rij.setName(getString(R.string.jkt_0015));
		rij.setGroup(false);
		rij.setColor(0xff000000);
		rij.setSelected(true);
		rij.setAantal(0);
		items.add(rij);

		// 4
		rij = new Item();
		rij.setName(getString(R.string.jkt_0020));
		rij.setGroup(false);
		rij.setColor(0xFF0099CC);
		rij.setSelected(false);
		rij.setAantal(0);
		items.add(rij);

		// 5
		rij = new Item();
		rij.setName(getString(R.string.jkt_0025));
		rij.setGroup(false);
		rij.setColor(0xff000000);
		rij.setSelected(false);
		rij.setAantal(0);
		rij.setAantalPerLoc(2);
		items.add(rij);

		// 6
		rij = new Item();
		rij.setName(getString(R.string.jkt_0030));
		rij.setGroup(false);
		rij.setColor(0xFF00A651);
		rij.setSelected(false);
		rij.setAantal(0);
		rij.setStrike(true);
		items.add(rij);

		// Builds the adapter here; onResume calls showList again, so on first start it runs twice
		// and the second adapter replaces the first.
		this.showList();

		this.bKlaar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Saves the current theme index under the key thema; commit writes synchronously,
				// so the value is stored before StartActivity starts.
				SharedPreferences.Editor editor = KiesThema.this.voorkeuren.edit();
				editor.putInt("thema", themeUtils.sTheme);
				editor.commit();
				Intent intent = new Intent(KiesThema.this, StartActivity.class);
				KiesThema.this.startActivity(intent);
				// update the widget
				Context context = KiesThema.this.getApplicationContext();
				appWidgetManager = AppWidgetManager.getInstance(context);
				if (appWidgetManager != null) {
					// The ids of every placed TodayWidgetProvider are fetched. Only when at least
					// one exists is onUpdate called directly on a fresh provider instance, and the
					// list view in those widgets told that its data changed.
					ComponentName thisWidget = new ComponentName(context, TodayWidgetProvider.class);
					// Get all ids
					int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
					// Als er een widget is
					if (allWidgetIds.length > 0) {
						TodayWidgetProvider myWidget = new TodayWidgetProvider();
						myWidget.onUpdate(KiesThema.this, appWidgetManager, allWidgetIds);
			            appWidgetManager.notifyAppWidgetViewDataChanged(allWidgetIds, R.id.listViewWidget);
					}
				}
				// Finishes after starting StartActivity and updating the widgets, leaving the new
				// activity on top.
				KiesThema.this.finish();

			}
		});
		this.bAnnuleer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing is written to the preferences here, so the saved theme stays as it was;
				// only the in-memory index is put back.
				themeUtils.sTheme = oldTheme; // Ga terug
				MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				// Passes MainActivity's static state back as extras; the flag set next marks that
				// MainActivity was started through this intent.
				intent.putExtra("sleutel1", MainActivity.parent);
				intent.putExtra("sleutel2", MainActivity.today);
				intent.putExtra("sleutel3", MainActivity.locaties);
				intent.putExtra("sleutel4", MainActivity.perloc);
				MainActivity.metIntentGestart = true;
				KiesThema.this.startActivity(intent);
				KiesThema.this.finish();
			}
		});
		this.bZwart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each colour button passes its own theme index, 1 to 7, to themeUtils; the menu's
				// standard action uses 3, the same as the white button.
				themeUtils.changeToTheme(KiesThema.this, 1);
			}
		});
		this.bGeel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeUtils.changeToTheme(KiesThema.this, 2);
			}
		});
		this.bWit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeUtils.changeToTheme(KiesThema.this, 3);
			}
		});
		this.bBlauw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeUtils.changeToTheme(KiesThema.this, 4);
			}
		});
		this.bRoze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeUtils.changeToTheme(KiesThema.this, 5);
			}
		});
		this.bDonkerblauw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeUtils.changeToTheme(KiesThema.this, 6);
			}
		});
		this.bZand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeUtils.changeToTheme(KiesThema.this, 7);
			}
		});
	}


	private void showList() {

		// A new adapter over the same items list on each call; the rows themselves are not changed
		// after onCreate.
		adapter = new ThemaArrayAdapter(this, R.layout.text_view, items);

		listView = (CustomListView) findViewById(R.id.thema_listview);
		// The divider is a horizontal gradient built from StartActivity.dividerColors,
		// MainActivity.hoogte pixels tall.
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors);
		listView.setDivider(grad);
		listView.setDividerHeight(MainActivity.hoogte);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Schaalfactor
		float schaal;
		// Preview scale follows the truncated density: hoogte 1 (density 1.0 up to below 2.0)
		// gives 0.92, and any other value, including 0 or 2, gives 0.85.
		if(MainActivity.hoogte == 1) {
			schaal = 0.92F;
		} else {
			schaal = 0.85F;
		}
		this.thPreview.setScaleX(schaal);
		this.thPreview.setScaleY(schaal);
	}


	/**
	 * Styles the tab indicators for the current orientation. On a phone in portrait only the first
	 * two tabs stay, and the other two are set to GONE so they take no space. In landscape or on a
	 * tablet all four show. Every shown tab first gets the unselected background and a fixed
	 * height, then the current tab is switched to the selected background at the end.
	 */
	private void setTabs() {
		// 1: Portrait op telefoon: alleen de eerste twee tabs
		if ((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				&& (!MainActivity.isTablet)) {

			// t Vandaag
			this.themaThost.getTabWidget().getChildAt(0).setBackgroundResource(this.thema_tab_uit);
			this.themaThost.getTabWidget().getChildAt(0).getLayoutParams().height = MainActivity.tabHoogte;

			// t Alles
			this.themaThost.getTabWidget().getChildAt(1).setBackgroundResource(this.thema_tab_uit);
			this.themaThost.getTabWidget().getChildAt(1).getLayoutParams().height = MainActivity.tabHoogte;

			// Verberg t Locaties en t Personen
			this.themaThost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
			this.themaThost.getTabWidget().getChildAt(3).setVisibility(View.GONE);

			// Wijzig tekstkleur
			TextView tv = (TextView) this.themaThost.getTabWidget().getChildAt(0)
					.findViewById(android.R.id.title);
			tv.setTextColor(this.thema_tabTextColor);
			tv.setGravity(Gravity.CENTER);
			tv.setText(getString(R.string.algemeen_0015));

			tv = (TextView) this.themaThost.getTabWidget().getChildAt(1)
					.findViewById(android.R.id.title);
			tv.setTextColor(this.thema_tabTextColor);
			tv.setGravity(Gravity.CENTER);
			tv.setText(R.string.algemeen_0020);

		} else {
			// 2. Landscape or tablet, tabs
			// t Locaties
			this.themaThost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
			// t Personen
			this.themaThost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);

			// t Vandaag
			this.themaThost.getTabWidget().getChildAt(0).setBackgroundResource(this.thema_tab_uit);
			this.themaThost.getTabWidget().getChildAt(0).getLayoutParams().height = MainActivity.tabHoogte;

			// t Alles
			this.themaThost.getTabWidget().getChildAt(1).setBackgroundResource(this.thema_tab_uit);
			this.themaThost.getTabWidget().getChildAt(1).getLayoutParams().height = MainActivity.tabHoogte;

			// t Locaties
			this.themaThost.getTabWidget().getChildAt(2).setBackgroundResource(this.thema_tab_uit);
			this.themaThost.getTabWidget().getChildAt(2).getLayoutParams().height = MainActivity.tabHoogte;

			// t Personen
			this.themaThost.getTabWidget().getChildAt(3).setBackgroundResource(this.thema_tab_uit);
			this.themaThost.getTabWidget().getChildAt(3).getLayoutParams().height = MainActivity.tabHoogte;

			// Wijzig tekstkleur
			TextView tv = (TextView) this.themaThost.getTabWidget().getChildAt(0)
					.findViewById(android.R.id.title);
			tv.setTextColor(this.thema_tabTextColor);
			tv.setText(R.string.algemeen_0015);
			tv.setGravity(Gravity.CENTER);

			tv = (TextView) this.themaThost.getTabWidget().getChildAt(1)
					.findViewById(android.R.id.title);
			tv.setTextColor(this.thema_tabTextColor);
			tv.setText(R.string.algemeen_0020);
			tv.setGravity(Gravity.CENTER);

			tv = (TextView) this.themaThost.getTabWidget().getChildAt(2)
					.findViewById(android.R.id.title);
			tv.setText(R.string.algemeen_0030);
			tv.setTextColor(this.thema_tabTextColor);
			tv.setGravity(Gravity.CENTER);
			tv.setText(R.string.algemeen_0025);

			// The fourth tab's text is not set here, so it keeps the indicator text given in its
			// TabSpec.
			tv = (TextView) this.themaThost.getTabWidget().getChildAt(3)
					.findViewById(android.R.id.title);
			tv.setTextColor(this.thema_tabTextColor);
			tv.setGravity(Gravity.CENTER);
		}

		// Tab aan
		this.themaThost.getTabWidget().getChildAt(this.themaThost.getCurrentTab())
				.setBackgroundResource(this.thema_tab_aan);
	}


	@Override
	public void onBackPressed() {
		// Back acts as cancel: it runs the cancel button's handler, which restores oldTheme and
		// returns to MainActivity.
		this.bAnnuleer.performClick();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kies_thema, menu);
		return true;
	}


	@Override
	protected void onResume() {
	    super.onResume();
	    // Rebuilds the list and reapplies the preview scale each time the activity returns to the
	    // foreground.
	    this.showList();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow takes the same cancel path as the back key.
			this.onBackPressed();
			break;

		case R.id.action_sstandaard:
			// OPgave bij actionbar
			themeUtils.changeToTheme(KiesThema.this, 3);
			break;

		case R.id.action_ssettings:
			// OPgave bij actionbar
			final Intent i10 = new Intent(this, SettingsActivity.class);
			this.startActivity(i10);
			break;
		default:
			// Unhandled items go to the superclass; handled ones break out of the switch and
			// return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
