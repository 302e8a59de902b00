/*
 * Options screen for the list whose group record is MainActivity.parent. It has three kinds of
 * action: lock, which sets MainActivity.locked; uncheck items; and pick a list colour. Each action
 * ends the same way. It builds an Intent to MainActivity carrying parent, today, locaties and
 * perloc under sleutel1 to sleutel4, sets FLAG_ACTIVITY_CLEAR_TOP, starts it and finishes.
 * Unchecking runs as an AsyncTask that clears strike flags either for every item record of the
 * group or only for the items in DynamicListView.mItemList2. State is shared through
 * MainActivity's static fields and the preferences file Constants.FILENAME.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.Constants.backColor;
import static com.obvavik.obvavik.DynamicListView.mItemList2;
import static com.obvavik.obvavik.MainActivity.lijstKleur;
import static com.obvavik.obvavik.MainActivity.locaties;
import static com.obvavik.obvavik.MainActivity.locked;
import static com.obvavik.obvavik.MainActivity.metIntentGestart;
import static com.obvavik.obvavik.MainActivity.parent;
import static com.obvavik.obvavik.MainActivity.parentIsPerloc;
import static com.obvavik.obvavik.MainActivity.parentName;
import static com.obvavik.obvavik.MainActivity.perloc;
import static com.obvavik.obvavik.MainActivity.today;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListOptions extends Activity implements View.OnClickListener {
	private static final String KEY_INITIEEL = "initieel";
	SharedPreferences voorkeuren;
	Button bRemoveVinkjes,annuleer,klaar,bVergrendel;
	TextView kopregel,nietMogelijk;
	ProgressBar eenMoment; 
	CheckBox vinkjesIncludeFolders, themaIncludeFolders;
	ScrollView sView;
	/**
	 * Holds the groups last read by themaOpslaan in its include-folders branch; being public
	 * static, it outlives this screen.
	 */
	public static ArrayList<Groep> groupInfo;
	HorizontalScrollView themaBalk;
	/**
	 * Theme index from the "thema" preference, 3 when unset; it picks the normaal button's
	 * background and is what that button applies again.
	 */
	private int appTheme;

	ImageButton normaal, wit, geel, lblauw, roze, zand, zwart, dblauw;
	private boolean initieel = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if (savedInstanceState != null) {
			initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
		}
		voorkeuren = getSharedPreferences(Constants.FILENAME,MODE_PRIVATE);
		appTheme = voorkeuren.getInt("thema",3);		
		// Called before setContentView so whatever theme it sets is in place when the layout
		// inflates; the window colour is then taken from backColor at themeUtils.sTheme.
		themeUtils.onActivityCreateSetTheme(this);		
		setContentView(R.layout.activity_list_options);
		getWindow().getDecorView().setBackgroundColor(Color.parseColor(backColor[themeUtils.sTheme])); 
		annuleer = (Button)findViewById(R.id.bloAn);
		kopregel = (TextView)findViewById(R.id.tvloTitle);
		bVergrendel = (Button)findViewById(R.id.bVergrendel);
		bRemoveVinkjes = (Button)findViewById(R.id.bloRemoveVinkjes);
		vinkjesIncludeFolders = (CheckBox)findViewById(R.id.cbloIncludeFolders);
		eenMoment = (ProgressBar)findViewById(R.id.pbloEenMoment);
		sView = (ScrollView)findViewById(R.id.svloScroll);
		nietMogelijk = (TextView)findViewById(R.id.tvloNietMogelijkTekst);
		themaBalk = (HorizontalScrollView)findViewById(R.id.hsvloWijzigBackgroundColor);
		themaIncludeFolders = (CheckBox)findViewById(R.id.cbloBGCIncludeFolders);		
		// Both checkboxes start from their saved state, ticked when unset; each is saved back only
		// when its own action runs.
		vinkjesIncludeFolders.setChecked(voorkeuren.getBoolean("vinkjesIncludeFolders",true));
		themaIncludeFolders.setChecked(voorkeuren.getBoolean("themaIncludeFolders",true));
		normaal = (ImageButton)findViewById(R.id.bloStandaard);
		normaal.setBackgroundResource(Constants.THEME[appTheme]);
		wit = (ImageButton)findViewById(R.id.bloWit);
		geel = (ImageButton)findViewById(R.id.bloGeel);
		lblauw = (ImageButton)findViewById(R.id.bloLichtblauw);
		roze = (ImageButton)findViewById(R.id.bloRoze);
		zand = (ImageButton)findViewById(R.id.bloZand);
		zwart = (ImageButton)findViewById(R.id.bloZwart);
		dblauw = (ImageButton)findViewById(R.id.bloDonkerblauw);
		kopregel.setText(parentName);
		// Three layouts. A parent below 1 hides every option and shows the not-possible text. A
		// perloc parent gets the colour bar but neither include-folders checkbox. Any other parent
		// gets everything. Hiding also changes behaviour, because themaOpslaan and the uncheck
		// task both require the checkbox to be visible.
		if (parent < 1)  {
			vinkjesIncludeFolders.setVisibility(View.GONE);
			themaBalk.setVisibility(View.GONE);
			themaIncludeFolders.setVisibility(View.GONE);
			nietMogelijk.setVisibility(View.VISIBLE);					
		} else if (parentIsPerloc) {
			vinkjesIncludeFolders.setVisibility(View.GONE);
			themaBalk.setVisibility(View.VISIBLE);
			themaIncludeFolders.setVisibility(View.GONE);
			nietMogelijk.setVisibility(View.GONE);					
		} else {
			vinkjesIncludeFolders.setVisibility(View.VISIBLE);
			themaBalk.setVisibility(View.VISIBLE);
			themaIncludeFolders.setVisibility(View.VISIBLE);
			nietMogelijk.setVisibility(View.GONE);
		}

		if (initieel) {
			initieel = false;		
		} 

		bVergrendel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lock differs from cancel only in setting the shared locked flag before
				// returning.
				locked = true;
				// lijstKleur is refreshed for parent through Support.getLijstKleur before
				// MainActivity is reopened.
				lijstKleur = Support.getLijstKleur(ListOptions.this, parent);
				Intent newList = new Intent(ListOptions.this, MainActivity.class);
				// The four extras carry MainActivity's own static parent, today, locaties and
				// perloc back to it, so the same list is reopened.
				newList.putExtra("sleutel1", parent);
				newList.putExtra("sleutel2", today);
				newList.putExtra("sleutel3", locaties);
				newList.putExtra("sleutel4",perloc);
				metIntentGestart = true;
				// CLEAR_TOP brings an existing MainActivity in this task to the front and drops
				// activities above it instead of stacking another copy.
				newList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newList);
				ListOptions.this.finish();
			}
		});

		bRemoveVinkjes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = voorkeuren.edit();
				// commit writes synchronously, so the choice is stored before the task starts; the
				// task itself reads the live checkbox, not the preference.
				editor.putBoolean("vinkjesIncludeFolders", vinkjesIncludeFolders.isChecked());		
				editor.commit();
				// A fresh task is made on each click, since an AsyncTask instance can execute only
				// once.
				new allesUitvinken().execute();
			}
		});

		// This is the shared return path; themaOpslaan and onBackPressed reach it through
		// performClick.
		annuleer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lijstKleur = Support.getLijstKleur(ListOptions.this, parent);
				Intent newList = new Intent(ListOptions.this, MainActivity.class);
				newList.putExtra("sleutel1", parent);
				newList.putExtra("sleutel2", today);
				newList.putExtra("sleutel3", locaties);
				newList.putExtra("sleutel4",perloc);
				metIntentGestart = true;
				newList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newList);
				ListOptions.this.finish();
			}
		});

		normaal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// normaal applies the saved theme index again. The other buttons pass fixed
				// indices: zwart 1, geel 2, wit 3, lblauw 4, roze 5, dblauw 6 and zand 7. Each
				// index is used both as the theme and as the stored list colour.
				themeUtils.changeToTheme(ListOptions.this, appTheme);
				themaOpslaan(appTheme);			
			}

		});

		wit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				themeUtils.changeToTheme(ListOptions.this, 3);
				themaOpslaan(3);	
			}

		});
		geel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				themeUtils.changeToTheme(ListOptions.this, 2);
				themaOpslaan(2);			
			}

		});
		lblauw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				themeUtils.changeToTheme(ListOptions.this, 4);
				themaOpslaan(4);		
			}

		});
		roze.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				themeUtils.changeToTheme(ListOptions.this, 5);
				themaOpslaan(5);		

			}

		});
		zand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				themeUtils.changeToTheme(ListOptions.this, 7);
				themaOpslaan(7);

			}

		});
		zwart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				themeUtils.changeToTheme(ListOptions.this, 1);
				themaOpslaan(1);		
			}

		});
		dblauw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				themeUtils.changeToTheme(ListOptions.this, 6);
				themaOpslaan(6);		
			}

		});
	}

	/**
	 * Stores the list colour in the group value. The low six bits (&63) are kept and the colour
	 * goes above them. Example: value 200 with colour 4 gives 200&63 = 8, then 8 + 4*64 = 264.
	 * With the checkbox shown and ticked, every group from getGroupInfo2(parent, -1) is rewritten;
	 * otherwise only `parent` is.
	 */
	protected void themaOpslaan(int newColor) {
		int groepWaarde;
		// The visibility test matters because the checkbox can be ticked from preferences while
		// hidden, as for a perloc parent; then only parent is recoloured.
		if (themaIncludeFolders.isChecked() && themaIncludeFolders.getVisibility() == View.VISIBLE) {
			DataBase info = new DataBase(this);
			info.open();
			groupInfo = info.getGroupInfo2(parent, -1);
			for (int i = 0; i < groupInfo.size(); i++) {
				groepWaarde = groupInfo.get(i).getGroepwaarde()&63;
				groepWaarde += newColor*64;
				info.updateGroup(groupInfo.get(i).getRecordnr(),groepWaarde);
			}		
			info.close();
			lijstKleur = newColor;
		} else {
			DataBase info = new DataBase(this);
			info.open();
			// Same bit handling for a single group: a value of 71 with newColor 2 gives 71&63 = 7,
			// plus 128, so 135 is stored.
			groepWaarde = info.getGroupValue(parent)&63;
			groepWaarde += newColor*64;
			info.updateGroup(parent,groepWaarde);
			lijstKleur = newColor;
			info.close();
		}
		SharedPreferences.Editor editor = voorkeuren.edit();
		editor.putBoolean("themaIncludeFolders", themaIncludeFolders.isChecked());		
		editor.commit();
		// performClick runs the cancel handler, which recomputes lijstKleur from the database and
		// reopens MainActivity.
		annuleer.performClick();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_INITIEEL, initieel);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_options, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home item goes through the back handling, so it returns the same way
			// as cancel.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back reuses the cancel path, so MainActivity is restarted with the list extras rather
		// than just uncovered.
		annuleer.performClick();
		finish();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Clears strike flags off the UI thread. onPreExecute swaps the scroll view for the progress
	 * bar, doInBackground writes to the database, and onPostExecute reopens MainActivity as cancel
	 * does. The Integer result is always 0 and is not used.
	 */
	private class allesUitvinken extends AsyncTask<Integer, Integer, Integer> {

		protected void onPreExecute() {
			eenMoment.setVisibility(View.VISIBLE);			
			sView.setVisibility(View.GONE);			
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// All item records of parent are unstruck only when the checkbox is both ticked and
			// visible; otherwise only the records in DynamicListView.mItemList2 are.
			if (vinkjesIncludeFolders.isChecked() && vinkjesIncludeFolders.getVisibility() == View.VISIBLE) {
				DataBase info = new DataBase(ListOptions.this);
				info.open();
				ArrayList<Integer> recordNummers = new ArrayList<Integer>();
				recordNummers = info.getGroupItemRecords(parent);
				for (int i=0; i < recordNummers.size(); i++) {
					info.updateStrike(recordNummers.get(i), false);
				}
				info.close();						
			} else { //alleen wat zichtbaar is uitvinken
				DataBase info = new DataBase(ListOptions.this);
				info.open();
				for (int i=0; i < mItemList2.size(); i++) {
					info.updateStrike(mItemList2.get(i).getRecordnr(), false);
				}
				info.close();
			}			
			return 0;
		}  

		protected void onPostExecute(Integer niks) {
			eenMoment.setVisibility(View.GONE);			
			lijstKleur = Support.getLijstKleur(ListOptions.this, parent);

			Intent newList = new Intent(ListOptions.this,MainActivity.class);
			newList.putExtra("sleutel1", parent);
			newList.putExtra("sleutel2", today);
			newList.putExtra("sleutel3", locaties);
			newList.putExtra("sleutel4", perloc);
			metIntentGestart = true;
			newList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newList);
			ListOptions.this.finish();	
		}
	}
}
