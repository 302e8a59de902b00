/*
 * An activity with two tabs: the first writes the database contents and settings to a .csv file in
 * a folder on external storage, and the second reads such a file back, either picked from that
 * folder or handed in through the launching intent's data URI. A backup runs from the confirm
 * button through the name checks and an overwrite prompt into backup(), which loads the colour
 * order from preferences and starts PerformBackup. The preview and the restore both start with
 * checkFouteBackupFile(), which loads all lines into importItems and moves the first line into
 * iVersion. After that, the restore dialog splits the lines into a settings section and a table
 * section, and RestoreDatabase wipes and refills the database. The tab, the file name and the
 * saved flag survive recreation through onSaveInstanceState.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class BackupRestore extends Activity implements View.OnClickListener, TabHost.OnTabChangeListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Folder under the external storage directory, set in onCreate; it is used for the spinner
	 * listing, for backup targets and for spinner-chosen restore files.
	 */
	private File path = null;
	/**
	 * Mail subject and base of the default file name: a label, a space and getDatum(); fileName is
	 * this plus ".csv".
	 */
	private String subject = "";
	private String fileName = "";
	/**
	 * Target of the most recent backup, read by the show-contents and e-mail buttons; rebuilt from
	 * fileName after recreation when a backup was already saved.
	 */
	File filePathName = null;
	// The file chosen in the restore spinner; filePathName stays the backup's file.
	private File restoreFile = null;
	/**
	 * Last external storage state read by checkState(), which also sets canR and canW from it.
	 */
	private String state = "";
	boolean canR = false;
	boolean canW = false;
	/**
	 * Format version from the first line of the restore file; each greater-than test in the
	 * restore and preview code reads or skips one more settings line for newer files.
	 */
	private int iVersion = 0;
	/**
	 * Field separator passed to the backup writer; on restore it is overwritten by the first line
	 * after the version, so each file carries its own separator.
	 */
	private String scheidingsteken = "~~";
	private static final String KEY_CURRENT_TAB = "current-tab";
	private static final String KEY_INITIEEL = "initieel";
	private static final String KEY_OPGESLAGEN = "opgeslagen";
	private static final String KEY_FILENAME = "filename";
	private static final String KEY_SUBJECT = "subject";
	private boolean initieel = true;
	/**
	 * Index of the selected tab: 0 is backup, 1 is restore.
	 */
	private int currentTab = 1;
	/**
	 * True once a backup has been written and its name not touched since; after recreation it
	 * decides whether the e-mail, wipe and done buttons show again.
	 */
	private boolean opgeslagen = false;
	/**
	 * Highest file version this code can read; checkFouteBackupFile refuses any file with a
	 * greater number.
	 */
	private int huidigeBackupVersie = 13;
	/**
	 * importItems holds every line after the version line; importItems1 gets the part before the
	 * marker line and importItems2 the marker line through the end.
	 */
	ArrayList<String> importItems, importItems1, importItems2;
	SharedPreferences voorkeuren;
	/**
	 * Twelve colour positions, one per colour preference key, in the fixed order used by backup()
	 * and by the restore dialog.
	 */
	private ArrayList<Integer> kleurVolgorde;
	private ProgressBar pSpinner, pSpinner2, rSpinner;
	/**
	 * Lowercased, sorted .csv names shown in the spinner; the selected spinner position indexes
	 * straight into this array.
	 */
	private String[] txtFiles;
	Spinner spinnerR;
	/**
	 * Items parsed for the restore preview, filled in the background and handed to
	 * BackupFileArrayAdapter on the UI thread.
	 */
	private ArrayList<Item> lijst;
	TextView tvGeduldB, tvLegendaR, tvEmptyR, tvPathR;
	EditText saveFileB;
	Button bToonFileB, bEmailB, bWissenB, bKlaarB, bConfirmB, bToonInhoudR, bRestoreR;
	TextView tvFileB;
	private BackupFileArrayAdapter bAdapter;
	private CustomListView listView;
	private Boolean vinkjesIncludeFolders;
	private Boolean themaIncludeFolders;
	/**
	 * Data URI of the launching intent; when it is non-null the activity works on that one file
	 * instead of the folder.
	 */
	private Uri url = null;
	private String restoreFilename = "";
	/**
	 * True when launched with a file: the restore tab opens first, the spinner is hidden, reads go
	 * through openFileAtCsv, and Back only finishes.
	 */
	private Boolean atCsv = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Values written by onSaveInstanceState; initieel comes back false after the first
		// creation, so the else branch below keeps the saved tab and name instead of generating
		// new ones.
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB);
			initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
			opgeslagen = savedInstanceState.getBoolean(KEY_OPGESLAGEN);
			fileName = savedInstanceState.getString(KEY_FILENAME);
			subject = savedInstanceState.getString(KEY_SUBJECT);
		}
		// The theme index must be set before setContentView so the layout is inflated with it; 3
		// is the theme used when none is stored.
		voorkeuren = getSharedPreferences(Constants.FILENAME, Context.MODE_PRIVATE);
		themeUtils.sTheme = voorkeuren.getInt("thema", 3);
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_backup_restore);
		
		getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		
		// Maten op basis van de schermdichtheid bepalen
		double dHoogte = getResources().getDisplayMetrics().density;
		// Static sizes shared with MainActivity, in pixels: a density of 2.0 gives a 96 px tab
		// height, a 2 px divider height and a 4 px thickness.
		MainActivity.tabHoogte = (int) (48.0 * dHoogte);
		MainActivity.hoogte = (int) (1.0 * dHoogte);
		MainActivity.dikte = MainActivity.hoogte * 2;
		MainActivity.tab_aan = Constants.TABON[themeUtils.sTheme];
		MainActivity.tab_uit = Constants.TABOFF[themeUtils.sTheme];
		MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
		MainActivity.achtergrond = Color.parseColor(Constants.achtergrondkleur[themeUtils.sTheme]);
		MainActivity.tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);
		MainActivity.pressedColor = Color.parseColor(Constants.pressed[themeUtils.sTheme]);
		MainActivity.groupColor = Color.parseColor(Constants.group[themeUtils.sTheme]);
		// Bepaal of backup binnenkomt
		Intent intent = getIntent();
		url = intent.getData();
		// A content URI's path is not a readable file name, so for that scheme the display name is
		// asked from the resolver; any other scheme shows the plain path.
		if (url != null) {
			restoreFilename = url.getPath();
			String scheme = url.getScheme();
			if ("content".equals(scheme)) {
				restoreFilename = getEmailFileName(getContentResolver(), url);
			}
			atCsv = true;
		}
		// Tabs are added in the order backup, restore, so child indices 0 and 1 match the values
		// of currentTab.
		final TabHost th = (TabHost) findViewById(R.id.thBckRes);
		th.setup();
		TabHost.TabSpec specs = th.newTabSpec("tag1");
		specs.setContent(R.id.tBackup);
		specs.setIndicator(getString(R.string.jbr_0001));
		th.addTab(specs);
		specs = th.newTabSpec("tag2");
		specs.setContent(R.id.tRestore);
		specs.setIndicator(getString(R.string.jbr_0002));
		th.addTab(specs);
		th.getTabWidget().setDividerDrawable(null);
		th.getTabWidget().getChildAt(0).getLayoutParams().height = MainActivity.tabHoogte;
		th.getTabWidget().getChildAt(1).getLayoutParams().height = MainActivity.tabHoogte;
		TextView tvTab0 = (TextView) th.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title);
		tvTab0.setTextColor(MainActivity.tabTextColor);
		TextView tvTab1 = (TextView) th.getTabWidget().getChildAt(1)
				.findViewById(android.R.id.title);
		tvTab1.setTextColor(MainActivity.tabTextColor);

		pSpinner = (ProgressBar) findViewById(R.id.brProgressBar1);
		pSpinner2 = (ProgressBar) findViewById(R.id.brProgressBar2);
		rSpinner = (ProgressBar) findViewById(R.id.rProgressBar1);
		bConfirmB = (Button) findViewById(R.id.bEnterFileNameB);
		bConfirmB.setOnClickListener(this);
		bToonFileB = (Button) findViewById(R.id.bToonFileB);
		bToonFileB.setOnClickListener(this);
		bEmailB = (Button) findViewById(R.id.bEmailFileB);
		bEmailB.setOnClickListener(this);
		tvFileB = (TextView) findViewById(R.id.tvFileB);
		bWissenB = (Button) findViewById(R.id.bWissenB);
		bWissenB.setOnClickListener(this);
		bKlaarB = (Button) findViewById(R.id.bKlaarB); 
		bKlaarB.setOnClickListener(this);
		tvPathR = (TextView) findViewById(R.id.tvPathR);
		spinnerR = (Spinner) findViewById(R.id.sFilesR);
		saveFileB = (EditText) findViewById(R.id.etFileNameB);
		bToonInhoudR = (Button) findViewById(R.id.bToonInhoudR);
		bToonInhoudR.setOnClickListener(this);
		bRestoreR = (Button) findViewById(R.id.bRestoreR); 
		bRestoreR.setOnClickListener(this);
		tvGeduldB = (TextView) findViewById(R.id.tvGeduldB);
		tvEmptyR = (TextView) findViewById(R.id.rEmpty_view);
		listView = (CustomListView) findViewById(R.id.Backup_File_Listview);
		tvLegendaR = (TextView) findViewById(R.id.tvLegendaR);

		// Bepaal (en maak evt) de directory voor de backupbestanden
		path = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
		// A failed mkdir only shows a message; maakSpinner copes with the null result that
		// listFiles then gives.
		if (!path.exists()) {
			if (!path.mkdir()) {
				// Fout bij aanmaken map
				Toast.makeText(this, getString(R.string.jbr_0005),
						Toast.LENGTH_LONG).show();
			}
		}
		// First creation: the restore tab is shown only when a file came in, and a fresh dated
		// file name is put in the name field.
		if (initieel) {
			if (atCsv){
				currentTab = 1;
			} else {
				currentTab = 0;
			}
			th.setCurrentTab(currentTab);
			th.getTabWidget().getChildAt(0).setBackgroundResource(MainActivity.tab_uit);
			th.getTabWidget().getChildAt(1).setBackgroundResource(MainActivity.tab_uit);
			th.getTabWidget().getChildAt(currentTab).setBackgroundResource(MainActivity.tab_aan);
			// Genereer bestandsnaam
			subject = getString(R.string.jbr_0010) + " " + getDatum();
			fileName = subject + ".csv";
			saveFileB.setText(fileName);
			initieel = false;
		} else {
			th.setCurrentTab(currentTab);
			th.getTabWidget().getChildAt(0).setBackgroundResource(MainActivity.tab_uit);
			th.getTabWidget().getChildAt(1).setBackgroundResource(MainActivity.tab_uit);
			th.getTabWidget().getChildAt(currentTab).setBackgroundResource(MainActivity.tab_aan);
			// After recreation with a finished backup, the result buttons are shown again;
			// filePathName is rebuilt because a File is not kept in the bundle.
			if (currentTab == 0 && opgeslagen) {
				bToonFileB.setVisibility(View.GONE);
				bEmailB.setVisibility(View.VISIBLE);
				bWissenB.setVisibility(View.VISIBLE);
				bKlaarB.setVisibility(View.VISIBLE);
				filePathName = new File(path, fileName);
			}
		}
		// Replaces the interface listener; every switch to the backup tab drops the previous
		// result and any typed name, and every switch to the restore tab lists the folder again.
		th.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				currentTab = th.getCurrentTab();
				th.getTabWidget().getChildAt(0).setBackgroundResource(MainActivity.tab_uit);
				th.getTabWidget().getChildAt(1).setBackgroundResource(MainActivity.tab_uit);
				th.getTabWidget().getChildAt(currentTab).setBackgroundResource(MainActivity.tab_aan);
				if (currentTab == 0) {
					bToonFileB.setVisibility(View.GONE);
					bEmailB.setVisibility(View.INVISIBLE);
					tvFileB.setVisibility(View.INVISIBLE);
					bWissenB.setVisibility(View.INVISIBLE);
					bKlaarB.setVisibility(View.INVISIBLE);
					opgeslagen = false;
					subject = getString(R.string.jbr_0010) + " " + getDatum();
					fileName = subject + ".csv";
					saveFileB.setText(fileName);
				} else {
					maakSpinner();
				}
			}
		});
		// In file mode the label shows the incoming file name and the spinner is hidden; otherwise
		// it shows the folder and lists its files.
		if (atCsv){
			tvPathR.setText(getString(R.string.jbr_0115) + ": " + restoreFilename);
			spinnerR.setVisibility(View.GONE);
		} else {
			tvPathR.setText(getString(R.string.jbr_0015) + ": " + path.getAbsolutePath());
			maakSpinner();
		}
		// Touching the name field hides the result buttons and clears opgeslagen, so they never
		// act on a file whose name is being edited; returning false lets the EditText still handle
		// the touch itself.
		saveFileB.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					bToonFileB.setVisibility(View.GONE);
					bEmailB.setVisibility(View.INVISIBLE);
					tvFileB.setVisibility(View.INVISIBLE);
					bWissenB.setVisibility(View.INVISIBLE);
					bKlaarB.setVisibility(View.INVISIBLE);
					opgeslagen = false;
				}
				return false;
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void maakSpinner(){
		// Teken spinner met backup-bestanden
		FilenameFilter txtFilefilter = new FilenameFilter() {
			@Override
		    public boolean accept(File dir, String name) {
		        if(name.toLowerCase().endsWith(".csv") ){
		            return true;
		        } else {
		            return false;
		        }
		    }
		};
		File listOfFiles[] = null;
		// Filter bestanden met .csv-extensie
		listOfFiles = path.listFiles(txtFilefilter);
		ArrayList<String> buffer = new ArrayList<String>();
		// listFiles returns null when the folder is missing or unreadable
		for (int i = 0; listOfFiles != null && i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
				// Names are stored lowercased, and onItemSelected builds restoreFile from this
				// lowercased name.
				String file = listOfFiles[i].getName().toLowerCase();
				buffer.add(file);
			}
		}
		if (buffer.size() == 0) {
			bRestoreR.setVisibility(View.INVISIBLE);
			bToonInhoudR.setVisibility(View.INVISIBLE);
			tvEmptyR.setVisibility(View.VISIBLE);
		} else {
			bRestoreR.setVisibility(View.VISIBLE);
			bToonInhoudR.setVisibility(View.VISIBLE);
			tvEmptyR.setVisibility(View.GONE);
		}
		// Sorting happens before the array copy so that spinner positions and txtFiles indices
		// agree.
		SorteerStringArrayOpNaam RefKeyComparator = new SorteerStringArrayOpNaam();
		Collections.sort(buffer, RefKeyComparator);
		txtFiles  = new String[buffer.size()];
		for (int i=0;i<buffer.size();i++){
			txtFiles[i] = buffer.get(i);
		}
		ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, txtFiles); 
		sAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinnerR.setAdapter(sAdapter);
		spinnerR.setOnItemSelectedListener(this);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bToonInhoudR:
			showContent();
			break;
		// Restore asks for confirmation first; the file is read again on confirm because the
		// preview and earlier checks remove lines from importItems as they parse.
		case R.id.bRestoreR:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.jbr_0020));
			b.setMessage(getString(R.string.jbr_0025));
			b.setPositiveButton(getString(R.string.algemeen_0005),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							// Controle op corruptie / verkeerd bestand
							if (checkFouteBackupFile()) {
								return;
							}
							// Reset instelling groepitems
							SharedPreferences.Editor prefsEditor = voorkeuren
									.edit();
							// Stored as 0 before the restore; files of version 3 and up write
							// their own value again below.
							prefsEditor.putInt("groepitemsperloc", 0);
							prefsEditor.commit();
							importItems1 = new ArrayList<String>();
							importItems2 = new ArrayList<String>();
							// Version 1 layout: a separator line, one more line that is skipped,
							// then item rows only; no settings are read and importItems2 stays
							// empty.
							if (iVersion == 1) {
								importItems1 = importItems;
								scheidingsteken = importItems1.get(0);
								importItems1.remove(0);
								String simpleDatabase = importItems1.get(0);
								importItems1.remove(0);
								new RestoreDatabase().execute();
							} else {
								if (iVersion > 1) {
									// Splits at the marker line: if it sits at index 30,
									// importItems2 receives indices 30 to the end, marker
									// included, and importItems1 receives indices 0 to 29.
									for (int i = 0; i < importItems.size(); i++) {
										if (importItems.get(i).equals(
												"Prilo-tabel-Prilo")) {
											for (int j = i; j < importItems
													.size(); j++) {
												importItems2.add(importItems
														.get(j));
											}
											for (int j = 0; j < i; j++) {
												importItems1.add(importItems
														.get(j));
											}
										}
									}
								}
								// Settings are read strictly in file order: separator, theme,
								// alphabetical flag, twelve colour positions, then fields added
								// per version. A version 5 file, for example, also reads the group
								// setting (above 2) and the extra flag (above 4) but not
								// swipeLeft; versions 4 and 10 read the same fields as 3 and 9.
								if (iVersion > 1) {
									scheidingsteken = importItems1.get(0);
									importItems1.remove(0);
									// The explanation flag is set to true on every restore; it is
									// not read from the file.
									MainActivity.uitleg = true;
									themeUtils.sTheme = Integer.parseInt(importItems1.get(0));
									importItems1.remove(0);
									MainActivity.alfabetisch = Boolean.parseBoolean(importItems1.get(0));
									importItems1.remove(0);
									kleurVolgorde = new ArrayList<Integer>();
									for (int i = 0; i < 12; i++) {
										kleurVolgorde.add(i, Integer.parseInt(importItems1.get(0)));
										importItems1.remove(0);
									}
									if (iVersion > 2) {
										MainActivity.groepItemsPerLoc = Integer.parseInt(importItems1.get(0));
										importItems1.remove(0);
									}
									if (iVersion > 4){
										MainActivity.extra = Boolean.parseBoolean(importItems1.get(0));
										importItems1.remove(0);
									}
									if (iVersion > 5){
										MainActivity.swipeLeft = Integer.parseInt(importItems1
												.get(0));
										importItems1.remove(0);
									}
									if (iVersion > 6){
										MainActivity.showLinks = Boolean.parseBoolean(importItems1.get(0));
										importItems1.remove(0);
									}
									if (iVersion > 7){
										MainActivity.cBoxSetting = Integer.parseInt(importItems1.get(0));
										importItems1.remove(0);
										MainActivity.startInSetting = Integer.parseInt(importItems1.get(0));
										importItems1.remove(0);
									}
									if (iVersion > 8){
										MainActivity.includeCrossed = Boolean.parseBoolean(importItems1.get(0));
										importItems1.remove(0);
									}
									if (iVersion > 10){
										MainActivity.regelHoogte = Boolean.parseBoolean(importItems1.get(0));
										importItems1.remove(0);
									}
									if (iVersion > 11){
										vinkjesIncludeFolders = Boolean.parseBoolean(importItems1.get(0));
										importItems1.remove(0);
										themaIncludeFolders = Boolean.parseBoolean(importItems1.get(0));
										importItems1.remove(0);
									}
									if (iVersion > 12){
										MainActivity.autoRemovePictures = Boolean.parseBoolean(importItems1.get(0));
										importItems1.remove(0);
									}
									// Preferences are written with the same version tests as the
									// reads, so keys that an older file lacks keep their current
									// values, except groepitemsperloc, which was set to 0 above.
									SharedPreferences.Editor prefsEditor2 = voorkeuren
											.edit();
									prefsEditor2.putInt("thema", themeUtils.sTheme);
									prefsEditor2.putBoolean("groepalfabetisch",
											MainActivity.alfabetisch);
									prefsEditor2.putBoolean("uitleg", MainActivity.uitleg);
									prefsEditor2.putInt("blauw",
											kleurVolgorde.get(0));
									prefsEditor2.putInt("rood",
											kleurVolgorde.get(1));
									prefsEditor2.putInt("oranje",
											kleurVolgorde.get(2));
									prefsEditor2.putInt("groen",
											kleurVolgorde.get(3));
									prefsEditor2.putInt("bruin",
											kleurVolgorde.get(4));
									prefsEditor2.putInt("donkerblauw",
											kleurVolgorde.get(5));
									prefsEditor2.putInt("lichtgroen",
											kleurVolgorde.get(6));
									prefsEditor2.putInt("magenta",
											kleurVolgorde.get(7));
									prefsEditor2.putInt("cyaan",
											kleurVolgorde.get(8));
									prefsEditor2.putInt("geel",
											kleurVolgorde.get(9));
									prefsEditor2.putInt("normaal",
											kleurVolgorde.get(10));
									prefsEditor2.putInt("grijs",
											kleurVolgorde.get(11));
									if (iVersion > 2) {
										prefsEditor2.putInt("groepitemsperloc",
												MainActivity.groepItemsPerLoc);
									}
									if (iVersion > 4) {
										prefsEditor2.putBoolean("extra", MainActivity.extra);
									}
									if (iVersion > 5) {
										prefsEditor2.putInt("swipeleftoptie", MainActivity.swipeLeft);
									}
									if (iVersion > 6) {
										prefsEditor2.putBoolean("autolink", MainActivity.showLinks);
									}
									if (iVersion > 7) {
										prefsEditor2.putInt("cBoxSetting", MainActivity.cBoxSetting);
										prefsEditor2.putInt("startInSetting", MainActivity.startInSetting);
									}
									if (iVersion > 8) {
										prefsEditor2.putBoolean("includeCrossed", MainActivity.includeCrossed);
									}
									if (iVersion > 10) {
										prefsEditor2.putBoolean("rowminheight", MainActivity.regelHoogte);
									}
									if (iVersion > 11){
										prefsEditor2.putBoolean("vinkjesIncludeFolders", vinkjesIncludeFolders);
										prefsEditor2.putBoolean("themaIncludeFolders", themaIncludeFolders);
									}
									if (iVersion > 12){
										prefsEditor2.putBoolean("autoRemovePictures", MainActivity.autoRemovePictures);
									}
									prefsEditor2.commit();
									// The next line of importItems1 and the first two lines of
									// importItems2, the marker line and the one after it, are
									// removed before RestoreDatabase reads the rest.
									String simpleDatabase = importItems1
											.get(0);
									importItems1.remove(0);
									String buttonDatabase = importItems2
											.get(0);
									importItems2.remove(0);
									String itemsDatabase = importItems2
											.get(0);
									importItems2.remove(0);
									new RestoreDatabase().execute();
								}
							}
						}
					});
			b.setNegativeButton(getString(R.string.algemeen_0010),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = b.create();
			alert.show();
			break;
		// Saving hides the old result buttons first, so they only come back after PerformBackup
		// succeeds.
		case R.id.bEnterFileNameB:
			bToonFileB.setVisibility(View.GONE);
			bEmailB.setVisibility(View.INVISIBLE);
			tvFileB.setVisibility(View.INVISIBLE);
			bWissenB.setVisibility(View.INVISIBLE);
			bKlaarB.setVisibility(View.INVISIBLE);
			opgeslagen = false;
			String temp = saveFileB.getText().toString();
			if (!temp.equals(fileName)) {
				fileName = temp;
			}
			// Maak bestand aan indien  die niet bestaat
			if (!fileName.equals("")) {
				// controle extensie, indien niet aanwezig toevoegen
				if (!fileName.contains(".")) {
					fileName += ".csv";
				} else {
					// Extensie aanwezig; moet test op valide naam zijn
					if (!fileName.toLowerCase().endsWith(".csv")) {
						Toast.makeText(this, getString(R.string.jbr_0045),
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
				if (!isValidName(fileName)) {
					Toast.makeText(this, getString(R.string.jbr_0050),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				// Geen bestandsnaam ingevoerd
				break;
			}
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(saveFileB.getWindowToken(), 0);
			// The field shows the final name, with any extension that was added.
			saveFileB.setText(fileName);
			// Controleer op aanwezigheid geheugenkaart
			filePathName = new File(path, fileName);
			// Writing needs both flags, which checkState only sets when the state is
			// MEDIA_MOUNTED.
			checkState();
			if (!(canW && canR)) {
				// probleem met geheugenkaart
				Toast.makeText(this, getString(R.string.jbr_0055),
						Toast.LENGTH_LONG).show();
				break;
			}
			// Made again here in case the folder was missing when onCreate ran.
			path.mkdir();
			// Controleer op bestaan bestand
			if (filePathName.exists()) {
				AlertDialog.Builder b1 = new AlertDialog.Builder(this);
				b1.setTitle(fileName);
				b1.setMessage(getString(R.string.jbr_0060));
				b1.setPositiveButton(getString(R.string.algemeen_0005),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								backup();
							}
						});
				b1.setNegativeButton(getString(R.string.algemeen_0010),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
				final AlertDialog alert1 = b1.create();
				alert1.show();
				break;
			} else {
				backup();
			}
			break;
		// Button Toon inhoud
		case R.id.bToonFileB:
			// Reads the just-written file on a background task and shows its text below the
			// buttons.
			new PerformToon().execute(filePathName);
			break;
		// Button Email
		case R.id.bEmailFileB:
			Intent i = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			Uri uri = Uri.parse("file://" + filePathName);
			i.putExtra(Intent.EXTRA_STREAM, uri);
			try {
				startActivity(Intent.createChooser(i, getString(R.string.jbr_0065)));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, getString(R.string.jbr_0070),
						Toast.LENGTH_LONG).show();
			}
			break;
		// Button Wissen
		case R.id.bWissenB:
			// Wiping removes all reminders and the whole database, sets the group setting to 0,
			// then restarts MainActivity at the top level with the same extras a restore uses.
			AlertDialog.Builder b2 = new AlertDialog.Builder(this);
			b2.setTitle(getString(R.string.jbr_0075));
			b2.setMessage(getString(R.string.jbr_0080));
			b2.setPositiveButton(getString(R.string.algemeen_0005),
					new DialogInterface.OnClickListener() {
						@SuppressLint("InlinedApi")
						public void onClick(final DialogInterface dialog,
								final int id) {
							Support.removeAllReminders(BackupRestore.this);
							wisDatabase();
							Toast.makeText(BackupRestore.this,
									getString(R.string.jbr_0085),
									Toast.LENGTH_SHORT).show();
							// Reset instelling groepitems
							SharedPreferences.Editor prefsEditor = voorkeuren.edit();
							prefsEditor.putInt("groepitemsperloc", 0);
							prefsEditor.commit();
							// Terug naar het hoofdscherm
							Intent newList = new Intent(BackupRestore.this, MainActivity.class);
							newList.putExtra("sleutel1", 0);
							newList.putExtra("sleutel2", false);
							newList.putExtra("sleutel3", false);
							newList.putExtra("sleutel4", false);
							MainActivity.metIntentGestart = true;
							MainActivity.clearPositie();
							MainActivity.lijstKleur = 0;
							startActivity(newList);
							finish();
						}
					});
			b2.setNegativeButton(getString(R.string.algemeen_0010),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert2 = b2.create();
			alert2.show();
			break;
		// Button Klaar
		case R.id.bKlaarB:
			// Done goes up to the parent activity and closes this one.
			NavUtils.navigateUpFromSameTask(this);
			finish();
			break;

		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Gives the shown spinner text the theme colour; the child can be absent during layout, so
		// a NullPointerException is caught and only logged.
		try {
			((TextView) parent.getChildAt(0)).setTextColor(MainActivity.defaultTextColor);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		// A new selection hides any open preview, because that preview belongs to the previously
		// chosen file.
		restoreFile = new File(path, txtFiles[spinnerR.getSelectedItemPosition()]);
		listView.setVisibility(View.GONE);
		tvLegendaR.setVisibility(View.GONE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Reads restoreFile in two passes: readLines counts the lines on its own reader, and the loop
	 * then reads exactly that many lines; line ends are not kept.
	 */
	public ArrayList<String> openFile() throws IOException {
		FileReader fr;
		fr = new FileReader(restoreFile);
		BufferedReader textReader = new BufferedReader(fr);
		int numberOfLines = readLines();
		ArrayList<String> alleRegels = new ArrayList<String>();

		for (int i = 0; i < numberOfLines; i++) {
			alleRegels.add(textReader.readLine());
		}
		textReader.close();
		return alleRegels;
	}

	/**
	 * Reads the whole incoming file: content URIs are opened through the ContentResolver and other
	 * schemes as a local path. If opening fails, it shows a message, finishes the activity and
	 * throws, so checkFouteBackupFile stops.
	 */
	public ArrayList<String> openFileAtCsv() throws IOException {
		FileReader fr = null;
		BufferedReader textReader = null;
		InputStream inputStream = null;
		String filePathName= url.getPath();
		String scheme = url.getScheme();
		if ("content".equals(scheme)) {
			try {
				inputStream = getContentResolver().openInputStream(url);
				textReader = new BufferedReader(new InputStreamReader(
						inputStream));
			} catch (FileNotFoundException e) {
				Toast.makeText(this, getString(R.string.jbr_0030), Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
				finish();
			}
		} else {
			try {
				fr = new FileReader(filePathName);
				textReader = new BufferedReader(fr);
			} catch (FileNotFoundException e) {
				Toast.makeText(this, getString(R.string.jbr_0030), Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
				finish();
			}
		}
		if (textReader == null) {
			Toast.makeText(this, getString(R.string.jbr_0030), Toast.LENGTH_SHORT)
					.show();
					finish();
			// finish() does not end this method; the caller stops on this exception.
			throw new FileNotFoundException(filePathName);
		}

		ArrayList<String> alleRegels = new ArrayList<String>();
		String line;
		int i = 0;
		try {
			// An IOException partway through is only logged, and the lines read up to that point
			// are returned.
			while ((line = textReader.readLine()) != null) {
				alleRegels.add(i, line);
				i++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (textReader != null) {
				textReader.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fr != null) {
				fr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return alleRegels;
	}

	/**
	 * Counts lines by reading restoreFile to its end; openFile uses the count to size its second
	 * pass.
	 */
	int readLines() throws IOException {
		FileReader fr = new FileReader(restoreFile);
		BufferedReader br = new BufferedReader(fr);
		String aLine;
		int numberOfLines = 0;

		while ((aLine = br.readLine()) != null) {
			numberOfLines++;
		}
		br.close();
		return numberOfLines;
	}

	/**
	 * Writes the backup on a background thread; kleurVolgorde must already be filled by backup(),
	 * because getBackupData receives it together with the separator.
	 */
	private class PerformBackup extends AsyncTask<File, Integer, Boolean> {
		private String aItems;

		@Override
		protected void onPreExecute() {
			pSpinner.setVisibility(View.VISIBLE);
		}

		@SuppressLint("InlinedApi")
		@Override
		protected Boolean doInBackground(File... args) {
			// The database is opened and closed within the background call, and the text is built
			// before the file is opened, so a write failure leaves the database untouched.
			DataBase info = new DataBase(getApplicationContext());
			// Open de database
			info.open();
			// Haal de backupgegevens op
			aItems = info.getBackupData(scheidingsteken, kleurVolgorde);
			info.close();

			try {
				FileWriter writer = new FileWriter(args[0]);
				writer.write(aItems);
				writer.close();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean gelukt) {
			pSpinner.setVisibility(View.GONE);
			if (gelukt) {
				opgeslagen = true;
				bToonFileB.setVisibility(View.GONE);
				bEmailB.setVisibility(View.VISIBLE);
				bWissenB.setVisibility(View.VISIBLE);
				bKlaarB.setVisibility(View.VISIBLE);
				Toast.makeText(BackupRestore.this, getString(R.string.jbr_0102), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(BackupRestore.this, getString(R.string.jbr_0095), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows a file's raw text: the loading label shows while reading, then the text view replaces
	 * it; a read error shows an empty text.
	 */
	private class PerformToon extends AsyncTask<File, Integer, String> {
		@Override
		protected void onPreExecute() {
			tvFileB.setVisibility(View.GONE);
			tvGeduldB.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(File... filePathName) {
			String inhoud = "";
			try {
				inhoud = readFile(filePathName[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return inhoud;
		}

		@Override
		protected void onPostExecute(String inhoud) {
			tvGeduldB.setVisibility(View.GONE);
			tvFileB.setText(inhoud);
			tvFileB.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the preview list without changing anything: it skips the same settings lines that a
	 * restore would read and parses only the item rows before the marker.
	 */
	private class PerformToonInhoudR extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			listView.setVisibility(View.GONE);
			tvLegendaR.setVisibility(View.GONE);
			rSpinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... args) {
			// For version 1, importItems1 is the same list object as importItems, so removing
			// lines here also shortens importItems.
			importItems1 = new ArrayList<String>();
			if (iVersion == 1) {
				importItems1 = importItems;
				scheidingsteken = importItems1.get(0);
				importItems1.remove(0);
				String simpleDatabase = importItems1.get(0);
				importItems1.remove(0);
			}
			// Copies lines up to the marker line and stops there, so table rows after the marker
			// never reach the preview.
			if (iVersion > 1) {
				for (int i = 0; i < importItems.size(); i++) {
					if (importItems.get(i).equals("Prilo-tabel-Prilo")) {
						break;
					} else {
						importItems1.add(importItems.get(i));
					}
				}
			}
			// Removes the separator line and then, without reading them, the same settings lines
			// the restore reads. Version 2 drops 15 lines after the separator: theme, flag, twelve
			// colours and one more; version 13 drops 26.
			if (iVersion > 1) {
				scheidingsteken = importItems1.get(0);
				importItems1.remove(0);
				importItems1.remove(0);
				importItems1.remove(0);
				for (int i = 0; i < 12; i++) {
					importItems1.remove(0);
				}
				if (iVersion > 2){
					importItems1.remove(0);
				}
				if (iVersion > 4){
					importItems1.remove(0);
				}
				if (iVersion > 5){
					importItems1.remove(0);
				}
				if (iVersion > 6){
					importItems1.remove(0);
				}
				if (iVersion > 7){
					importItems1.remove(0);
					importItems1.remove(0);
				}
				if (iVersion > 8){
					importItems1.remove(0);
				}
				if (iVersion > 10){
					importItems1.remove(0);
				}
				if (iVersion > 11){
					importItems1.remove(0);
					importItems1.remove(0);
				}
				if (iVersion > 12){
					importItems1.remove(0);
				}
				importItems1.remove(0);
			}
			lijst = new ArrayList<Item>();
			int aantalFouten = 0;
			// Walks from the last row to the first, so lijst holds the items in reverse file
			// order.
			for (int i = importItems1.size() - 1; i > -1; i--) {
				// String.split treats the separator as a regular expression.
				String[] item = importItems1.get(i).split(
						scheidingsteken);
				Item newItem = new Item();
				try {
					// Field 5 is the group value: 1 or more marks a group, -1 a picture, and 0 or
					// other negative values a plain item.
					int grInt = Integer.parseInt(item[5]);
					if (grInt != 0){
						if (grInt >= 1) {
							newItem.setGroup(true);
						} else {
							if (grInt == -1){
								newItem.setPicture(true);
							}
						}
					}
					// Each U+001F character in the name becomes a space; picture names are cut at
					// the first Constants.PATH_SEPARATOR.
					String tmpName = item[1].replace("\u001f", " ");
					if (newItem.getPicture()){
						int iPos = tmpName.indexOf(Constants.PATH_SEPARATOR);
						if (iPos != -1){
							newItem.setName(tmpName.substring(0,iPos));
						} else {
							newItem.setName(tmpName);
						}
					} else {
						newItem.setName(tmpName);
					}
					newItem.setColor(Integer.parseInt(item[6]));
					// Files older than version 4 have no field 8; from version 4 on, a positive
					// value marks the item deleted, a negative one struck through and 0 neither.
					if (iVersion < 4){
						newItem.setDeleted(false);
						newItem.setStrike(false);
					} else {
						int deleted = Integer.parseInt(item[8]);
						if (deleted > 0){
							newItem.setDeleted(true);
						} else {
							newItem.setDeleted(false);
							if (deleted < 0){
								newItem.setStrike(true);
							} else {
								newItem.setStrike(false);
							}
						}
					}
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					aantalFouten++; // tel aantal ongeldige regels
					continue; // sla deze regel over
				} catch (ArrayIndexOutOfBoundsException aoobe) {
					aoobe.printStackTrace();
					aantalFouten++;
					continue;
				}
				lijst.add(newItem);
			}
			return aantalFouten;
		}

		@Override
		protected void onPostExecute(Integer result) {
			showContentToonLijst();
			rSpinner.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			tvLegendaR.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.backup_restore, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent i1;
		switch (item.getItemId()) {
		// Opens the .csv file deletion screen; any result recreates this activity so the spinner
		// lists the remaining files.
		case R.id.action_brwisfiles:
			i1 = new Intent(this, WisFiles.class);
			i1.putExtra("extensie", ".csv");
			startActivityForResult(i1, 1);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, final Intent Info) {
		super.onActivityResult(requestCode, resultCode, Info);
		// Recreation keeps the tab and name through onSaveInstanceState.
		recreate();
	}

	@Override
	public void onBackPressed() {
		// In file mode the activity was started from outside, so it just closes; otherwise
		// MainActivity is started again with its current static navigation state as extras.
		if (atCsv){
			finish();
		} else {
			// Roep hoofdscherm
			MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);
			Intent terug = new Intent(getApplicationContext(), MainActivity.class); 
			terug.putExtra("sleutel1", MainActivity.parent);
			terug.putExtra("sleutel2", MainActivity.today);
			terug.putExtra("sleutel3", MainActivity.locaties);
			terug.putExtra("sleutel4", MainActivity.perloc);
			MainActivity.metIntentGestart = true;
			startActivity(terug);
			finish();
		}
	}

	/**
	 * Checks and reloads the selected file before each preview, so each preview starts from a full
	 * line list.
	 */
	private void showContent() {
		// Controle op corruptie / verkeerd bestand
		if (checkFouteBackupFile()) {
			return;
		}
		new PerformToonInhoudR().execute();
	}

	/**
	 * Binds the parsed preview items and uses the background colour and thin height for the
	 * dividers.
	 */
	private void showContentToonLijst() {
		bAdapter = new BackupFileArrayAdapter(this, R.layout.text_view, lijst);
		listView.setAdapter(bAdapter);
		listView.setDivider(new ColorDrawable(MainActivity.achtergrond));
		listView.setDividerHeight(MainActivity.hoogte);
		listView.setVisibility(View.VISIBLE);
		tvLegendaR.setVisibility(View.VISIBLE);
	}

	private String readFile(File file) throws IOException {
		String s = "";
		try {
			// A single read into a buffer sized by the file length; an IOException is logged and
			// an empty string is returned.
			FileReader reader = new FileReader(file);
			char[] chars = new char[(int) file.length()];
			// The length counts bytes, so a file with multi-byte characters fills fewer chars.
			s = new String(chars, 0, reader.read(chars));
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Empties the database and the in-memory item lists shared with StableArrayAdapter,
	 * DynamicListView and MainActivity, then sets MainActivity.changed; it is called from the UI
	 * thread on wipe and from the background task on restore.
	 */
	private void wisDatabase() {
		// Open the database
		DataBase info = new DataBase(BackupRestore.this);
		info.open();
		info.removeAll();
		info.close();
		StableArrayAdapter.mIdMap.clear();
		DynamicListView.mItemList2 = new ArrayList<>();
		MainActivity.mainItems.clear();
		MainActivity.changed = true;
	}

	/**
	 * Loads the twelve colour positions with the defaults 0 to 11, so unset preferences give the
	 * plain order, then starts the write to filePathName.
	 */
	private void backup() {
		kleurVolgorde = new ArrayList<Integer>();
		kleurVolgorde.add(0, voorkeuren.getInt("blauw", 0));
		kleurVolgorde.add(1, voorkeuren.getInt("rood", 1));
		kleurVolgorde.add(2, voorkeuren.getInt("oranje", 2));
		kleurVolgorde.add(3, voorkeuren.getInt("groen", 3));
		kleurVolgorde.add(4, voorkeuren.getInt("bruin", 4));
		kleurVolgorde.add(5, voorkeuren.getInt("donkerblauw", 5));
		kleurVolgorde.add(6, voorkeuren.getInt("lichtgroen", 6));
		kleurVolgorde.add(7, voorkeuren.getInt("magenta", 7));
		kleurVolgorde.add(8, voorkeuren.getInt("cyaan", 8));
		kleurVolgorde.add(9, voorkeuren.getInt("geel", 9));
		kleurVolgorde.add(10, voorkeuren.getInt("normaal", 10));
		kleurVolgorde.add(11, voorkeuren.getInt("grijs", 11));
		new PerformBackup().execute(filePathName);
	}

	/**
	 * Replaces the whole database with the contents of the file: importItems1, importItems2,
	 * scheidingsteken and iVersion must already be set by the restore dialog before execute.
	 */
	private class RestoreDatabase extends AsyncTask<File, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			listView.setVisibility(View.GONE);
			tvLegendaR.setVisibility(View.GONE);
			// Both restore buttons are hidden while the task runs, so a second restore cannot
			// start over it.
			bToonInhoudR.setVisibility(View.INVISIBLE);
			bRestoreR.setVisibility(View.INVISIBLE);
			rSpinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(File... args) {
			// Reminders are cancelled before the wipe and rebuilt after the restore, so they match
			// only the restored items.
			Support.removeAllReminders(BackupRestore.this);
			wisDatabase();
			// Open de database
			DataBase info2 = new DataBase(BackupRestore.this);
			info2.open();
			// restoreItems returns the number of rows it could not restore; that count chooses the
			// message shown afterwards.
			int aantalFouten = info2.restoreItems(importItems1, importItems2, scheidingsteken, iVersion);
			info2.close();
			Support.reproduceReminders(BackupRestore.this);
			return aantalFouten;
		}

		@SuppressLint("InlinedApi") @Override
		protected void onPostExecute(Integer fouten) {
			rSpinner.setVisibility(View.GONE);
			// 0 errors shows the success message, 1 a single-error message, and more shows the
			// count, for example "3 " and the plural text.
			if (fouten == 0) {
				Toast.makeText(BackupRestore.this,getString(R.string.jbr_0100),	Toast.LENGTH_LONG).show();
			}
			if (fouten == 1) {
				Toast.makeText(BackupRestore.this, getString(R.string.jbr_0105), Toast.LENGTH_LONG).show();
			}
			if (fouten > 1) {
				Toast.makeText(BackupRestore.this, fouten + " " + getString(R.string.jbr_0110), Toast.LENGTH_LONG).show();
			}
			// Informeer de widget
			Context context = getApplicationContext(); 
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The home screen widget is updated only if at least one instance exists, by calling
			// its onUpdate and then refreshing its list view data.
			if (appWidgetManager != null) {
				ComponentName componentName = new ComponentName(context,TodayWidgetProvider.class);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
				if (appWidgetIds.length > 0) {
					// Aanroepen onUpdate methode
					new TodayWidgetProvider().onUpdate(BackupRestore.this,appWidgetManager,appWidgetIds);
					appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,R.id.listViewWidget);
				}
			}
			// Terug naar het hoofdscherm
			Intent newList = new Intent(BackupRestore.this, MainActivity.class);
			newList.putExtra("sleutel1", 0);
			newList.putExtra("sleutel2", false);
			newList.putExtra("sleutel3", false);
			newList.putExtra("sleutel4", false);
			newList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MainActivity.parentIsPerloc = false;
			MainActivity.metIntentGestart = true;
			MainActivity.clearPositie();
			MainActivity.lijstKleur = 0;
			startActivity(newList);
			finish();
		}
	}

	/**
	 * Maps the storage state to two flags: mounted allows reading and writing, mounted read-only
	 * allows only reading, and any other state allows neither.
	 */
	private void checkState() {
		// Controle op geheugenkaart en beschrijf- enof leesbaarheid
		state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			canW = true;
			canR = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			canW = false;
			canR = true;
		} else {
			canW = false;
			canR = false;
		}
	}

	public static boolean isValidName(String text) {
		// Compiled with COMMENTS, so whitespace and text after # inside the pattern are ignored;
		// that is why the space in the last character class is escaped. With the flags set,
		// "backup.csv" matches, while "nul.csv", "a?b.csv" and "a:b.csv" do not.
		Pattern pattern = Pattern
				.compile("# Match a valid Windows filename (unspecified file system).          \n"
						+ "^                                # Anchor to start of string.        \n"
						+ "(?!                              # Assert filename is not: CON, PRN, \n"
						+ "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n"
						+ "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n"
						+ "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n"
						+ "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n"
						+ "  (?:\\.[^.]*)?                  # followed by optional extension    \n"
						+ "  $                              # and end of string                 \n"
						+ ")                                # End negative lookahead assertion. \n"
						+ "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n"
						+ "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n"
						+ "$                                # Anchor to end of string.            ",
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.COMMENTS);
		Matcher matcher = pattern.matcher(text);
		boolean isMatch = matcher.matches();
		return isMatch;
	}

	public static void importFile(String[] args) throws IOException {

	}

    /**
     * Gets the display name of a content URI from the resolver's first row; if that column is
     * missing it returns an empty string.
     */
    private String getEmailFileName(ContentResolver resolver, Uri uri) {
        String fileName;
        Cursor cursor = resolver.query(uri, new String[] {
                OpenableColumns.DISPLAY_NAME }, null, null, null);
        cursor.moveToFirst();
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if (nameIndex >= 0) {
        	fileName = cursor.getString(nameIndex);
        } else {
        	fileName = "";
        }
        cursor.close();
        return fileName;
    }

	@SuppressLint("SimpleDateFormat")
	private String getDatum() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(c.getTime());
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_INITIEEL, initieel);
		outState.putInt(KEY_CURRENT_TAB, currentTab);
		outState.putBoolean(KEY_OPGESLAGEN, opgeslagen);
		outState.putString(KEY_FILENAME, fileName);
		outState.putString(KEY_SUBJECT, subject);
	}

	/**
	 * Returns true when the chosen file cannot be used, after showing a message: a read failure,
	 * an empty file, a first line that is not a number, or a version above huidigeBackupVersie. On
	 * false, importItems holds the lines after the version line.
	 */
	private boolean checkFouteBackupFile() {
		boolean fout = false;
		try {
			if (atCsv) {
				importItems = openFileAtCsv();
			} else {
				importItems = openFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(BackupRestore.this,getString(R.string.jbr_0030), Toast.LENGTH_LONG).show();
			fout = true;
			return fout;
		}
		// Controle op corruptie-en verkeerd bestand
		// Versienummer backupbestand extraheren
		// An empty file has no version line, so it is a wrong file too.
		if (importItems.size() == 0) {
			Toast.makeText(BackupRestore.this,getString(R.string.jbr_0035), Toast.LENGTH_LONG).show();
			fout = true;
			return fout;
		}
		// The version line is removed here, so later parsing starts at the separator line: a first
		// line of "13" is accepted, while "14" or "abc" is refused.
		String sVersion = importItems.get(0);
		importItems.remove(0);
		try {
			iVersion = Integer.parseInt(sVersion);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			Toast.makeText(BackupRestore.this,getString(R.string.jbr_0035), Toast.LENGTH_LONG).show();
			fout = true;
			return fout;
		}
		if (iVersion > huidigeBackupVersie) {
			Toast.makeText(BackupRestore.this,getString(R.string.jbr_0040), Toast.LENGTH_LONG).show();
			fout = true;
			return fout;
		}
		return fout;
	}
}
