/*
 * Moves list items between the app's database and plain files in an ObvaVik folder on external
 * storage. On the export tab, a format button proposes a dated file name. Confirming the name
 * validates it and writes the current list, either as text lines at once or as an HTML tree built
 * on a background LoadHtml task; the show, open, share and mail buttons then act on that file. On
 * the import tab, maakSpinner lists the .txt files, onItemSelected reads the chosen file into
 * importItems, and the add or clear-and-add buttons turn the remaining lines into database entries
 * before MainActivity is started again. Much of the state lives in static fields of MainActivity,
 * DynamicListView and StableArrayAdapter, while export progress survives recreation through the
 * bundle keys.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two tabs. Import (index 0) reads .txt files from the ObvaVik folder into the current list.
 * Export (index 1) writes the current list there as .txt or .html and offers show, open, share and
 * mail.
 */
public class ImportExport extends Activity implements View.OnClickListener, TabHost.OnTabChangeListener,
		AdapterView.OnItemSelectedListener {
	TabHost th;
	Button txt, html, openFile, shareFile, emailFile, confirm, toonFile, addItems, clearAddItems;
	TextView tvPathImport, tvFileName, tvWisRegel;
	ScrollView svKnoppen;
	ListView importList;
	EditText saveFile;
	WebView wvBestand;
	ArrayAdapter<String> ladapter;
	TextView tvVraag, tvBestand, tvEmpty;
	CheckBox cbInclude, cbSubLists;
	Spinner spinner;
	ProgressBar pSpinner;
	/**
	 * Filled only by deleteHtmlFiles; maakSpinner works with a local array of the same name.
	 */
	private File[] listOfFiles;
	/**
	 * Lowercased, sorted names of the .txt files; onItemSelected indexes it with the spinner
	 * position, so it must be rebuilt together with the spinner adapter.
	 */
	String[] txtFiles; // de namen van de txtFiles
	/**
	 * Lines of the selected import file, with the separator turned back into newlines. A tapped
	 * row is removed, so the add buttons import only what is left. It is null until onItemSelected
	 * has loaded a file.
	 */
	ArrayList<String> importItems; // de items van de geselecteerde txtFile
	/**
	 * Rows of the HTML tree: row 0 is the list header, and every later row carries a level and the
	 * connector string built up in getHtml.
	 */
	ArrayList<Groep> alleRegels;
	/**
	 * Names already in the per-location group, fetched before importing so that duplicates there
	 * are reported instead of added.
	 */
	ArrayList<String> perlocItems;
	/**
	 * Maps a colour int to its HTML colour text; filled once in onCreate and looked up for every
	 * HTML line.
	 */
	HashMap<Integer, String> kTabel;
	BufferedReader br;
	/**
	 * Set by checkState from the external storage state; an export proceeds only when both are
	 * true.
	 */
	boolean canR = false;
	boolean canW = false;
	/**
	 * Name of the per-location group, used only in duplicate messages.
	 */
	private String naam;
	/**
	 * The ObvaVik folder; every import and export file name is resolved against it.
	 */
	private File path = null;
	/**
	 * Target of the current export, set when a name is confirmed. It is rebuilt from fileName
	 * after recreation because it is not saved in the bundle.
	 */
	private File filePathName = null;
	// The file chosen in the import spinner; filePathName stays the export's file.
	private File importFile = null;
	SharedPreferences voorkeuren;
	ScrollView svHtml, svTxt;
	ArrayList<Groep> groupInfo;
	/**
	 * Connector prefix of the row being written in getHtml, and the prefix for its wrapped
	 * continuation lines.
	 */
	private String box = "", boxNext = "";
	/**
	 * True only for the very first creation. It is saved as false, so a restored instance skips
	 * the folder cleanup and the mail extra.
	 */
	private boolean initieel = true;
	/**
	 * Starts on the export tab.
	 */
	private int currentTab = 1;
	private String state = "";
	private String lijst ="";
	/**
	 * fileType is ".txt", ".html" or empty when no format is chosen; an empty value after restore
	 * means nothing of the export is rebuilt. fileName holds the full name with extension, and
	 * subject holds the mail subject.
	 */
	private String fileType = "", fileName = "", subject = "", inhoudTxt ="";
	/**
	 * opgeslagen marks that the named file was written with the current settings, and getoond that
	 * it is on screen. Any change of name or option clears opgeslagen and hides the buttons that
	 * act on the file.
	 */
	private boolean opgeslagen = false, getoond = false, mail = false;

	// -------------------------------------------------------------------------
	// bijhouden activity bij verdwijnen en schermdraaien
	// -------------------------------------------------------------------------
	private static final String KEY_CURRENT_TAB = "current-tab";
	/**
	 * Keys for the eight values written in onSaveInstanceState and read back at the top of
	 * onCreate; each key must be read with the same type it was put with.
	 */
	private static final String KEY_INITIEEL = "initieel";
	private static final String KEY_FILETYPE = "filetype";
	private static final String KEY_OPGESLAGEN = "opgeslagen";
	private static final String KEY_FILENAME = "filename";
	private static final String KEY_SUBJECT = "subject";
	private static final String KEY_INHOUDTXT = "inhoudTxt";
	private static final String KEY_GETOOND = "getoond";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The restored values come first so that the branch further down can rebuild the export
		// tab from them.
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB);
			initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
			fileType = savedInstanceState.getString(KEY_FILETYPE);
			opgeslagen = savedInstanceState.getBoolean(KEY_OPGESLAGEN);
			fileName = savedInstanceState.getString(KEY_FILENAME);
			subject = savedInstanceState.getString(KEY_SUBJECT);
			getoond = savedInstanceState.getBoolean(KEY_GETOOND);
			inhoudTxt = savedInstanceState.getString(KEY_INHOUDTXT);
		}
		
		// Thema instellen
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_import_export);
		// The background colour is picked from Constants.backColor by the active theme index.
		getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);				
				
		// Tabhoogte en scheidingslijn op tabs bepalen in pixels
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// These are static fields on MainActivity, so other screens see the values computed here.
		// With density 2.0 the tab is 96 px high, hoogte is 2 px and dikte is 4 px.
		MainActivity.tabHoogte = (int) (48 * metrics.density); // 48dp in px			
		MainActivity.hoogte = (int) (1 * metrics.density);
		MainActivity.dikte = MainActivity.hoogte*2; 
		
		// Tab activities toevoegen
		th = (TabHost) findViewById(R.id.thImpExp);
		// A TabHost found by id needs setup() before addTab, otherwise the tab content cannot be
		// attached.
		th.setup();
		TabHost.TabSpec specs = th.newTabSpec("tag1");
		specs.setContent(R.id.tImport);
		specs.setIndicator(getString(R.string.jie_0001));
		th.addTab(specs);
		specs = th.newTabSpec("tag2");
		specs.setContent(R.id.tExport);
		specs.setIndicator(getString(R.string.jie_0002));
		th.addTab(specs);
		th.getTabWidget().setDividerDrawable(null);
		
		txt = (Button) findViewById(R.id.bieTxt);
		html = (Button) findViewById(R.id.bieHtml);
		confirm = (Button) findViewById(R.id.bEnterFileName);
		toonFile = (Button) findViewById(R.id.bToonFile);
		openFile = (Button) findViewById(R.id.bOpenFile);
		shareFile = (Button) findViewById(R.id.bShareFile);
		emailFile = (Button) findViewById(R.id.bEmailFile);
		txt.setOnClickListener(this);
		html.setOnClickListener(this);
		confirm.setOnClickListener(this);
		toonFile.setOnClickListener(this);
		openFile.setOnClickListener(this);
		shareFile.setOnClickListener(this);
		emailFile.setOnClickListener(this);
		importList = (ListView) findViewById(R.id.lvImport);
		saveFile = (EditText) findViewById(R.id.etFileName);
		tvPathImport = (TextView) findViewById(R.id.tvImportPath);
		tvFileName = (TextView) findViewById(R.id.tvieFileName);		
		tvBestand = (TextView) findViewById(R.id.tvFile);
		wvBestand = (WebView) findViewById(R.id.wvFile);
		clearAddItems = (Button) findViewById(R.id.bClearAllAddItems);
		addItems = (Button) findViewById(R.id.bAddItems);
		clearAddItems.setOnClickListener(this);
		addItems.setOnClickListener(this);
		tvWisRegel = (TextView) findViewById(R.id.tvTekstRegel8);
		cbInclude = (CheckBox) findViewById(R.id.cboxInclude);
		// The checkboxes mirror static flags of MainActivity, which their click handlers below
		// toggle and persist.
		cbInclude.setChecked(MainActivity.includeCrossed);
		cbSubLists = (CheckBox) findViewById(R.id.cboxIncludeSLists);
		cbSubLists.setChecked(MainActivity.includeSubLists);
		svHtml = (ScrollView) findViewById(R.id.svHtmlFile);
		svTxt = (ScrollView) findViewById(R.id.svTxtFile);
		svKnoppen = (ScrollView) findViewById(R.id.svKnoppen);
		spinner = (Spinner) findViewById(R.id.sFiles);
		pSpinner = (ProgressBar) findViewById(R.id.ieProgressBar1);
		tvEmpty = (TextView) findViewById(R.id.iEmpty_view);
		
		// Both tab indicators get the height computed above; their title TextViews are found
		// through android.R.id.title.
		th.getTabWidget().getChildAt(0).getLayoutParams().height = MainActivity.tabHoogte;
		th.getTabWidget().getChildAt(1).getLayoutParams().height = MainActivity.tabHoogte;
		TextView tvTab0 = (TextView) th.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		tvTab0.setTextColor(MainActivity.tabTextColor);
		TextView tvTab1 = (TextView) th.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
		tvTab1.setTextColor(MainActivity.tabTextColor);

		kTabel = new HashMap<Integer, String>();
		SortListColorOrder.readColors();
		// Only the first twelve entries of SortListColorOrder.tKleuren enter the table, read right
		// after readColors has loaded them.
		for (int i = 0; i < 12; i++) {
			kTabel.put(SortListColorOrder.tKleuren.get(i).getColor(),
					SortListColorOrder.tKleuren.get(i).getHtml());
		}
		
		// Naam van de lijst (voor dialog)
		if (MainActivity.today && MainActivity.parent == 0) {
			// Parent 0 is the top-level list, split by the today flag; -2 and -3 get fixed names;
			// a positive parent is a database record whose name is read. Any other value, such as
			// -1, leaves lijst empty.
			lijst = getString(R.string.algemeen_0015);
		}		
		if (!MainActivity.today && MainActivity.parent == 0) {
			lijst = getString(R.string.algemeen_0020);
		}
		if (MainActivity.parent == -2) {
			lijst = getString(R.string.algemeen_0030);
		}
		if (MainActivity.parent == -3) {
			lijst = getString(R.string.algemeen_0025);
		}				
		if (MainActivity.parent > 0) {
			DataBase info = new DataBase(this);
			info.open();			
			lijst = info.getName(MainActivity.parent);
			info.close();
		}	
		
		// The button texts quote the list name so the user sees which list the import targets.
		clearAddItems.setText(getString(R.string.jie_0005)+" \""+lijst+"\" "+getString(R.string.jie_0006));
		addItems.setText(getString(R.string.jie_0010)+" \""+lijst+"\"");
					
		// Map en bestand om de file uit te exporteren en te importeren
		path = new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
		// A failed mkdir only shows a toast; the screen still opens, and maakSpinner then finds no
		// files.
		if (!path.exists()) {
			if (!path.mkdir()) {
				Toast.makeText(this, getString(R.string.jbr_0005), Toast.LENGTH_LONG).show();
			}
		}

		// On first creation, old HTML exports are removed, the export tab is selected and the
		// optional mail extra is read.
		if (initieel) { // Eerste start activity
			// HTML files are regenerated for every export, so leftovers from earlier runs are
			// deleted; .txt files are left alone.
			deleteHtmlFiles();
			currentTab = 1;
			th.setCurrentTab(currentTab);
			th.getTabWidget().getChildAt(0).setBackgroundResource(MainActivity.tab_uit);
			th.getTabWidget().getChildAt(1).setBackgroundResource(MainActivity.tab_uit);			
			// Both indicators are reset to the off background before the current one gets the on
			// background; the same three steps recur in the tab listener.
			th.getTabWidget().getChildAt(currentTab).setBackgroundResource(MainActivity.tab_aan); 
			initieel = false;
			
			// Leest een eventuele extra mee te geven intent
            Intent mIntent = this.getIntent();
            if (mIntent != null) { 
            	mail = mIntent.getBooleanExtra("mail", false);
            } 
            // Alle andere situaties
		} else {
			// After recreation, the export tab is rebuilt only if a format had been chosen;
			// fileName comes back from the bundle.
			th.setCurrentTab(currentTab);
			th.getTabWidget().getChildAt(0).setBackgroundResource(MainActivity.tab_uit);
			th.getTabWidget().getChildAt(1).setBackgroundResource(MainActivity.tab_uit);
			th.getTabWidget().getChildAt(currentTab).setBackgroundResource(MainActivity.tab_aan); 
			if (currentTab == 1 && !fileType.equals("")) { // Tab Export			
				tvFileName.setVisibility(View.VISIBLE);
				saveFile.setVisibility(View.VISIBLE);
				confirm.setVisibility(View.VISIBLE);
				cbInclude.setVisibility(View.VISIBLE);
				cbSubLists.setVisibility(View.VISIBLE);
				saveFile.setText(fileName);
				if (opgeslagen) { // na opslaan bestand			
					toonFile.setVisibility(View.VISIBLE);
					// Open and share are offered only for text exports.
					if (fileType.equals(".txt")) {
						openFile.setVisibility(View.VISIBLE);
						shareFile.setVisibility(View.VISIBLE);
					}					
					emailFile.setVisibility(View.VISIBLE);
					
					// filePathName is not in the bundle, so it is derived again from the folder
					// and the restored name.
					filePathName = new File(path, fileName);
					// File opnieuw tonen
					if (getoond) {
						// A text file is shown again from the saved inhoudTxt without touching the
						// disk, while an HTML file is reloaded from its file URL.
						if (fileType.equals(".txt")) {
							tvBestand.setText(inhoudTxt);
							svTxt.setVisibility(View.VISIBLE);
							tvBestand.setVisibility(View.VISIBLE);
							openFile.setVisibility(View.VISIBLE);
							shareFile.setVisibility(View.VISIBLE);
						} else {
							wvBestand.loadUrl("file:" + path.getAbsolutePath() + "/" + fileName);				
							svHtml.setVisibility(View.VISIBLE);
							wvBestand.setVisibility(View.VISIBLE);
							openFile.setVisibility(View.GONE);
							shareFile.setVisibility(View.GONE);
						}
					}
				}
			}
        }
		// Bij binnenkomst met de extra "mail" direct html kiezen
		if (mail) {
			// performClick runs the html case of onClick at once, so the export tab opens with
			// HTML chosen and a proposed name; confirming the name still takes the user's tap.
			mail = false;
			html.performClick();
		}

		// Tab status opslaan		
		th.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			// This anonymous listener is the one the TabHost calls; it replaces the class's own
			// empty onTabChanged.
			public void onTabChanged(String tabId) {
				currentTab = th.getCurrentTab();
				th.getTabWidget().getChildAt(0).setBackgroundResource(MainActivity.tab_uit);
				th.getTabWidget().getChildAt(1).setBackgroundResource(MainActivity.tab_uit);
				th.getTabWidget().getChildAt(currentTab).setBackgroundResource(MainActivity.tab_aan); 
				// Tab Export
				if (currentTab == 1) { 
					// Switching to export starts over: only the format buttons remain, and the
					// export fields are cleared so that a later save of the instance state does
					// not restore a stale file.
					txt.setVisibility(View.VISIBLE);
					html.setVisibility(View.VISIBLE);
					tvFileName.setVisibility(View.INVISIBLE);
					saveFile.setVisibility(View.INVISIBLE);
					cbInclude.setVisibility(View.INVISIBLE);
					cbSubLists.setVisibility(View.INVISIBLE);
					confirm.setVisibility(View.INVISIBLE);
					toonFile.setVisibility(View.GONE);
					openFile.setVisibility(View.GONE);
					shareFile.setVisibility(View.GONE);
					emailFile.setVisibility(View.GONE);					
					svTxt.setVisibility(View.GONE);
					svHtml.setVisibility(View.GONE);
									
					fileType = "";
					fileName = "";
					subject = "";
					opgeslagen = false;
					getoond = false;
					inhoudTxt = "";					
					// Tab Import
				} else { 
					// Switching to import rescans the folder, so a text file exported moments ago
					// shows up in the spinner.
					maakSpinner();
				}
			}
		});
		tvPathImport.setText(getString(R.string.jie_0015)
				+ " " + path.getAbsolutePath());
		 
		// The initial fill runs whichever tab is open. A non-empty adapter gives the spinner a
		// first selection, which calls onItemSelected and loads that file.
		maakSpinner();
		
		cbInclude.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle flips the static flag, keeps the checkbox in step and commits the
				// preference. The file already written no longer matches the choice, so the
				// buttons acting on it stay hidden until it is saved again.
				MainActivity.includeCrossed = !MainActivity.includeCrossed;
				cbInclude.setChecked(MainActivity.includeCrossed);
				// Voorkeur opslaan					
				SharedPreferences.Editor editor = voorkeuren.edit();
				editor.putBoolean("includeCrossed", MainActivity.includeCrossed);				
				editor.commit();
				// Voorkeur opslaan einde
				toonFile.setVisibility(View.GONE);
				openFile.setVisibility(View.GONE);
				shareFile.setVisibility(View.GONE);
				emailFile.setVisibility(View.GONE);				
				svTxt.setVisibility(View.GONE);
				svHtml.setVisibility(View.GONE);
				opgeslagen = false;
			}
		});
				
		cbSubLists.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the crossed-items option, stored under the includeSubLists
				// preference.
				MainActivity.includeSubLists = !MainActivity.includeSubLists;
				cbSubLists.setChecked(MainActivity.includeSubLists);
				// Voorkeur opslaan					
				SharedPreferences.Editor editor = voorkeuren.edit();
				editor.putBoolean("includeSubLists", MainActivity.includeSubLists);				
				editor.commit();
				// Voorkeur opslaan einde
				toonFile.setVisibility(View.GONE);
				openFile.setVisibility(View.GONE);
				shareFile.setVisibility(View.GONE);
				emailFile.setVisibility(View.GONE);
				svTxt.setVisibility(View.GONE);
				svHtml.setVisibility(View.GONE);
				opgeslagen = false;
			}
		});
		
		saveFile.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting the finger on the name field counts as editing the name, so the saved
				// state is dropped. Returning false lets the EditText still place the cursor and
				// open the keyboard.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					toonFile.setVisibility(View.GONE);
					openFile.setVisibility(View.GONE);
					shareFile.setVisibility(View.GONE);
					emailFile.setVisibility(View.GONE);
					svTxt.setVisibility(View.GONE);
					svHtml.setVisibility(View.GONE);
					opgeslagen = false;
				}				
				// Laat hier false terug om natuurlijke klik-actie door te laten
				return false;				
			}
		});
		
	}

	/**
	 * Rebuilds the import spinner from the .txt files in the folder, and switches the import
	 * controls between the list and the empty-folder view.
	 */
	private void maakSpinner() {
		// Bestanden in directory van het huidige pad
		File[] listOfFiles = path.listFiles(new FilenameFilter() {
			// The test ignores case, so "Lijst.TXT" is listed as well; the names are then stored
			// lowercased.
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".txt");
			}
		});
				
		// Alleen bestanden interesseren
		ArrayList<String> buffer = new ArrayList<String>();
		// Only regular .txt files are listed. An empty folder hides the import controls and shows
		// the empty view instead. listFiles returns null when the folder is missing or unreadable.
		for (int i = 0; listOfFiles != null && i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
				String file = listOfFiles[i].getName().toLowerCase();
				buffer.add(file);
			}
		}
		
		// With files present, only the append button, the list and the hint show; the
		// clear-and-import button stays hidden in both branches.
		if (buffer.size()==0) {
			clearAddItems.setVisibility(View.INVISIBLE);
			addItems.setVisibility(View.INVISIBLE);
			importList.setVisibility(View.INVISIBLE);
			tvWisRegel.setVisibility(View.INVISIBLE);
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			clearAddItems.setVisibility(View.GONE);
			addItems.setVisibility(View.VISIBLE);
			importList.setVisibility(View.VISIBLE);
			tvWisRegel.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
		}
		
		// Sorteer bestandenenlijst alfabetisch
		Collections.sort(buffer, new SorteerStringArrayOpNaam());
		
		// Omzetten naar String[]
		txtFiles = new String[buffer.size()];
		for (int i = 0; i < buffer.size(); i++) {
			txtFiles[i] = buffer.get(i);
		}
		
		// The spinner uses its own dropdown layout; the listener is set again each time the
		// spinner is rebuilt.
		ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, txtFiles);
        sAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(sAdapter);	
        spinner.setOnItemSelectedListener(this); // zie onitemselected	
	}  

	/**
	 * Dispatches every button registered with this activity: the two format buttons, the name
	 * confirmation and the four file actions on the export tab, and the two import buttons.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bieTxt:  // TXT
			// Straks de juiste bestandsnaam tonen (inclusief extensie)
			fileType = ".txt";
			// setFileName proposes a name with the extension and shows the name row.
			setFileName(fileType);					
			toonFile.setVisibility(View.GONE);
			openFile.setVisibility(View.GONE);
			shareFile.setVisibility(View.GONE);
			emailFile.setVisibility(View.GONE);
			svHtml.setVisibility(View.GONE);
			opgeslagen = false;
			getoond = false;
			inhoudTxt = "";
			// The text export writes only the flat current list and never reads includeSubLists,
			// so the checkbox that setFileName just showed is hidden again.
			cbSubLists.setVisibility(View.GONE);
			break;
		case R.id.bieHtml:  // HTML
			// Straks de juiste bestandsnaam tonen (inclusief extensie)
			fileType = ".html";
			setFileName(fileType);
			toonFile.setVisibility(View.GONE);
			openFile.setVisibility(View.GONE);
			shareFile.setVisibility(View.GONE);
			emailFile.setVisibility(View.GONE);
			svTxt.setVisibility(View.GONE);
			svHtml.setVisibility(View.GONE);
			opgeslagen = false;
			getoond = false;
			inhoudTxt = "";
			cbSubLists.setVisibility(View.VISIBLE);
			break;
		case R.id.bEnterFileName:  // Voer bestandsnaam in
			toonFile.setVisibility(View.GONE);
			openFile.setVisibility(View.GONE);
			shareFile.setVisibility(View.GONE);
			emailFile.setVisibility(View.GONE);
			svTxt.setVisibility(View.GONE);
			svHtml.setVisibility(View.GONE);
			getoond = false;
			opgeslagen = false;
			inhoudTxt = "";
			// The typed name is taken as is. A name without a dot gets the chosen extension, and a
			// name with a dot must already end in it. With ".html" chosen, "lijst" becomes
			// "lijst.html", while "lijst.txt" or "a.b" is refused with a toast.
			String temp = saveFile.getText().toString();
			if (!temp.equals(fileName)) {
				fileName = temp;
			}
			// An empty name does nothing, and the file buttons stay hidden.
			if (!fileName.equals("")) {
				if (!fileName.contains(".")) {
					fileName = fileName + fileType;
				} else {
					if (!fileName.toLowerCase().endsWith(fileType)) {
						Toast.makeText(this, getString(R.string.jie_0065)+" "+fileType+" "+
						getString(R.string.jie_0066), Toast.LENGTH_SHORT).show();
						return;
					}					
				}
				// Checked against reserved device names and forbidden characters, so "con.txt" or
				// "a?b.txt" is refused.
				if (!isValidName(fileName)) {   // zie static methode beneden
					Toast.makeText(this, getString(R.string.jbr_0050), Toast.LENGTH_SHORT).show();
					return;
				}
				// Toetsenbord verbergen
				InputMethodManager imm = (InputMethodManager)
		        getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden and the completed name is written back, so the user sees
				// any extension that was added.
				imm.hideSoftInputFromWindow(saveFile.getWindowToken(), 0);
				saveFile.setText(fileName);
				filePathName = new File(path, fileName);
				// Export needs mounted, writable external storage; read-only or missing storage
				// only gives a toast.
				checkState();
				if (!canW || !canR) {
					Toast.makeText(this, getString(R.string.jie_0075), Toast.LENGTH_LONG).show();
				} else {
					// The folder is created again in case it was removed since onCreate; mkdir
					// simply returns false when it exists.
					path.mkdir();
					// Htmlfiles cleanen
					if (filePathName.exists() && fileType.equals(".html")) {
						// An existing HTML file is deleted without asking, so HTML always goes
						// straight to export; an existing text file survives to the overwrite
						// question below.
						filePathName.delete();
					}
					// Txt files blijven afhankelijk van gebruiker
					if (!filePathName.exists()) {
						export();
					} else {
						// Yes calls export, which replaces the file contents; No leaves the file
						// as it is and keeps the action buttons hidden.
						AlertDialog.Builder build1 = new AlertDialog.Builder(this);
						build1.setTitle(fileName);
						build1.setMessage(getString(R.string.jbr_0060));
						build1.setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								export();
							}
						});
						build1.setNegativeButton(getString(R.string.algemeen_0010), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog alert1 = build1.create();
						alert1.show();
					}
				}

			}
			break;
		case R.id.bToonFile: // Toon bestand
			// Showing sets getoond so that rotation redisplays the file. Text content is kept in
			// inhoudTxt for the same reason, while HTML is reloaded from disk.
			getoond = true;
			if (fileType.equals(".txt")) {
				inhoudTxt = "";
				try {
					// readFile catches its own read errors and then returns null, which leaves the
					// text view empty.
					inhoudTxt = readFile(filePathName);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				tvBestand.setText(inhoudTxt);				
				svTxt.setVisibility(View.VISIBLE);
				tvBestand.setVisibility(View.VISIBLE);														
			} else {
				wvBestand.loadUrl("file:" + path.getAbsolutePath() + "/" + fileName);				
				svHtml.setVisibility(View.VISIBLE);
				wvBestand.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.bOpenFile:
			// A VIEW intent on a browser-specific scheme that wraps the file path is tried first.
			// Only when no activity handles it does the fallback below offer a chooser of text
			// viewers; chrome records whether the first attempt started.
			boolean chrome = false;
	        try
	        {
	            Uri uri = Uri.parse("googlechrome://navigate?url=file://" + filePathName );
	            Intent i = new Intent(Intent.ACTION_VIEW, uri);
	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(i);
	            chrome = true;
	        }
	        catch (ActivityNotFoundException e) {}
			if (!chrome) {
				// Openen met de standaard tekstviewer
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(filePathName), "text/*");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(Intent.createChooser(intent, getString(R.string.jie_0085)));
				} catch (ActivityNotFoundException e1) {
					Toast.makeText(this, getString(R.string.jie_0090), Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.bShareFile: // Share txt zonder html tags
			// The saved file is read back and sent as plain text, so receivers get the content
			// rather than a file.
			inhoudTxt = "";
			try {
				inhoudTxt = readFile(filePathName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, inhoudTxt);
			sendIntent.setType("text/plain");
			try {
				startActivity(Intent.createChooser(sendIntent, getString(R.string.jie_0085)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, getString(R.string.jie_0090), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bEmailFile: // Versturen als email
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("message/rfc822");			
			email.putExtra(Intent.EXTRA_SUBJECT, subject);						
			Uri uri = Uri.parse("file://" + filePathName);
			email.putExtra(Intent.EXTRA_STREAM, uri);			
			try {
				startActivity(Intent.createChooser(email, getString(R.string.jbr_0065)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, getString(R.string.jbr_0070), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.bClearAllAddItems:
			// Clear-and-import asks first; for a per-location list the message uses a different
			// closing string.
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(getString(R.string.jie_0040));
			build.setMessage(getString(R.string.jie_0045)+" \""+lijst+"\" "+getString(R.string.jie_0046));
			if (MainActivity.parentIsPerloc) {
				build.setMessage(getString(R.string.jie_0045)+
						" \""+lijst+"\" "+getString(R.string.jie_0047));
			}
			build.setPositiveButton(getString(R.string.algemeen_0005), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DataBase infoClear = new DataBase(ImportExport.this);
					infoClear.open();

					// Every item of the current list is deleted from the database and the total is
					// lowered per item. Clearing mIdMap and mItemList2 afterwards makes the
					// duplicate checks below see an empty list.
					for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
						infoClear.deleteEntry(DynamicListView.mItemList2.get(i));
						MainActivity.totaal--;
					}
					infoClear.close();
					StableArrayAdapter.mIdMap.clear();
					DynamicListView.mItemList2 = new ArrayList<Item>();
					
					// Maak een perloc groep als het noodzakelijk is
					if (MainActivity.perloc && MainActivity.parentIsPerloc && MainActivity.groepItemsPerLoc == 0) {
						// A per-location group record is created on demand when none exists yet,
						// which is when the stored id is 0.
						makePerlocGroep();
					}
					// Haal de perloc items op, indien van toepassing
					if (MainActivity.parentIsPerloc) {
						// The group's items and name feed the duplicate check and its message.
						perlocItems = new ArrayList<String>();
						DataBase info = new DataBase(ImportExport.this);
						info.open();	
						perlocItems = info.getItems(MainActivity.groepItemsPerLoc);	
						naam = info.getName(MainActivity.groepItemsPerLoc);
						info.close();
					}

					// j is the insert position and starts at 0 because the list was just emptied;
					// k counts the added lines for the message.
					int j = 0;
					int k = 0;
					DataBase info = new DataBase(ImportExport.this);
					info.open();
					// Empty lines and names already added are skipped silently; a name already in
					// the per-location group gets a toast. importItems must have been loaded by
					// onItemSelected.
					for (int i = 0; i < importItems.size(); i++) {
						String item = importItems.get(i);
						// Geen lege items
						if (item.equals("")) {
						} else if (StableArrayAdapter.mIdMap.containsKey(item)) {
							// Bestaat al
						} else if (MainActivity.parentIsPerloc && (perlocItems.contains(item))) {
								// Bestaat al
								Toast.makeText(ImportExport.this, getString(R.string.jie_0020)+
										" \""+item.replace("\n", " ")+"\" "
										+getString(R.string.jie_0021)+
										" \""+naam.replace("\n", " ")+"\" ", Toast.LENGTH_SHORT).show();
					    } else { 
							// Item uitzonderingen zijn opgevangen
							Item newItem = new Item();
							newItem.setName(item);
							// The item goes to the current list, or to the per-location group when
							// the list is per-location. On the top-level list it takes the today
							// flag, and any negative parent makes it a group.
							newItem.setParent(MainActivity.parent);
							
							// Perloc
							if (MainActivity.parentIsPerloc) {
								newItem.setParent(MainActivity.groepItemsPerLoc);
							}
							
							if (MainActivity.parent == 0) {
								newItem.setToday(MainActivity.today);
							}
							if (MainActivity.parent < 0) {
								newItem.setGroup(true);
							}							
							// The database row is created first. Its returned id becomes the
							// item's record number and, for per-location lists, links the item to
							// the list and its locations.
							long rnummer = info.createEntry(item, 10000, 0,Color.BLACK, newItem.getParent(), false, newItem.getGroup(), newItem.getRepeat(), newItem.getTime());
							newItem.setRecordnr((int) rnummer);
							
							// Perloc
							if (MainActivity.parentIsPerloc) {
								info.createEntryPrilo((int) rnummer, MainActivity.parent, MainActivity.locaties, 0);
							}
							
							// Recording the name in mIdMap with its position means that a line
							// repeated later in the same file is skipped.
							DynamicListView.mItemList2.add(j, newItem);
							MainActivity.totaal ++;
							StableArrayAdapter.mIdMap.put(item, j);
							j++;
							k++;
					    }
					}
					info.close();
					
					String tekst="";
					// The message takes one of three forms: one added, k added with the count, or
					// none added.
					if (k==1) {
						tekst = getString(R.string.jie_0050)+
						" \""+lijst+"\" "+getString(R.string.jie_0051);
					}
					if (k>1) {
						tekst = getString(R.string.jie_0050)+
						" \""+lijst+"\" "+getString(R.string.jie_0055)+
						" "+k+" "+getString(R.string.jie_0056);
					}
					if (k==0) {
						tekst = getString(R.string.jie_0050)+
						" \""+lijst.replace("\n", " ")+"\" "+getString(R.string.jie_0060);
					}
					Toast.makeText(ImportExport.this, tekst, Toast.LENGTH_LONG).show();
					// changed is raised here and cleared again by saveVoorTerugkeer once the list
					// is written back; finish then closes this screen behind the restarted
					// MainActivity.
					MainActivity.changed = true;
					saveVoorTerugkeer();					

					finish();
				}
			});
			build.setNegativeButton(getString(R.string.algemeen_0010), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					}
			});
			AlertDialog alert = build.create();
			alert.show();

			break;
		case R.id.bAddItems:
			// Maak een perloc groep als het noodzakelijk is
			if (MainActivity.perloc && MainActivity.parentIsPerloc && MainActivity.groepItemsPerLoc == 0) {
				// Same per-location preparation as in the clear case.
				makePerlocGroep();
			}
			// Haal de perloc items op, indien van toepassing						
			if (MainActivity.parentIsPerloc) {
				perlocItems = new ArrayList<String>();
				DataBase info = new DataBase(ImportExport.this);
				info.open();				
				perlocItems = info.getItems(MainActivity.groepItemsPerLoc);				
				naam = info.getName(MainActivity.groepItemsPerLoc);
				info.close();
			}
			
			// Appending starts at the current size, so new items go to the end and their mIdMap
			// positions continue the existing ones. With 3 items and the lines "melk", "", "melk",
			// "brood" (none present yet), the first "melk" lands at 3, the empty line is skipped,
			// the second "melk" is reported as a duplicate and "brood" lands at 4, so k is 2.
			int j = DynamicListView.mItemList2.size();
			int k = 0;
			
			DataBase info = new DataBase(ImportExport.this);
			info.open();
			// Vandaag-items ophalen (alleen bij de vandaag-lijst)
			if (MainActivity.today && MainActivity.parent ==0) {
				// For the today list, the names returned by getItemsAI(0) are checked in the loop
				// too, and a match is reported with the algemeen_0020 list name.
				MainActivity.mainItems = info.getItemsAI(0);
			}
						
			for (int i = 0; i < importItems.size(); i++) {
				String item = importItems.get(i);
				// Geen lege items					
				if (item.equals("")) {
				// Bestaat al						
				} else if (StableArrayAdapter.mIdMap.containsKey(item)) {						
					// Unlike the clear case, a name already in the current list is reported.
					Toast.makeText(ImportExport.this, getString(R.string.jie_0020)
									+" \""+item.replace("\n", " ")+"\" "
									+getString(R.string.jie_0021)
									+" \""+lijst.replace("\n", " ")+"\" ", Toast.LENGTH_SHORT).show();
				} else if (MainActivity.today && MainActivity.parent ==0 && 
						   MainActivity.mainItems.contains(item)) {
					Toast.makeText(ImportExport.this, getString(R.string.jie_0020)+
												" \""+item.replace("\n", " ")+"\" "
												+getString(R.string.jie_0021)+
												" \""+getString(R.string.algemeen_0020)+"\" ", 
											 					   Toast.LENGTH_SHORT).show();												
				} else if (MainActivity.parentIsPerloc && (perlocItems.contains(item))) {
					// Bestaat al
					Toast.makeText(ImportExport.this, getString(R.string.jie_0020)+
										" \""+item.replace("\n", " ")+"\" "
										+getString(R.string.jie_0021)+
										" \""+naam.replace("\n", " ")+"\" ", Toast.LENGTH_SHORT).show();
				// Item uitzonderingen zijn opgevangen
			    } else { 
					Item newItem = new Item();
					newItem.setName(item);
					newItem.setParent(MainActivity.parent);
					
					// Perloc
					if (MainActivity.parentIsPerloc) {
						newItem.setParent(MainActivity.groepItemsPerLoc);
					}
					
					if (MainActivity.parent == 0) {
						newItem.setToday(MainActivity.today);
					}
					// Here only parents below -1 mark the new item as a group, and the item's own
					// today flag is passed to createEntry.
					if (MainActivity.parent < -1) {
						newItem.setGroup(true);
					}									
					long rnummer = info.createEntry(item, 10000, 0,Color.BLACK, newItem.getParent(), newItem.getToday(), newItem.getGroup(), newItem.getRepeat(), newItem.getTime());
					newItem.setRecordnr((int) rnummer);
					
					// Perloc
					if (MainActivity.parentIsPerloc) {
						info.createEntryPrilo((int) rnummer, MainActivity.parent, MainActivity.locaties, 0);
					}
					
					DynamicListView.mItemList2.add(j, newItem);
					MainActivity.totaal ++;
					StableArrayAdapter.mIdMap.put(item, j);
					j++;
					k++;
				}
			}
			info.close();
				
			String tekst="";
			// Three message forms by count, after which the list is written back and MainActivity
			// is restarted.
			if (k==1) {
				tekst = getString(R.string.jie_0025);
			}
			if (k>1) {
				tekst = k+" "+getString(R.string.jie_0030);
			}
			if (k==0) {
				tekst = getString(R.string.jie_0035);
			}
			Toast.makeText(this, tekst, Toast.LENGTH_LONG).show();
			MainActivity.changed = true;
			saveVoorTerugkeer();					
					
			finish();
			
			break;
			
		}

	}

	/**
	 * Writes the whole mItemList2 back through DataBase.update, refreshes the list colour and
	 * starts MainActivity with the list selection in the extras sleutel1 to sleutel4. Both callers
	 * finish this activity right after.
	 */
	private void saveVoorTerugkeer() {
		DataBase db1 = new DataBase(getApplicationContext());
		db1.open();
		db1.update(DynamicListView.mItemList2, MainActivity.parentIsPerloc, MainActivity.today, MainActivity.parent);
		db1.close();
		MainActivity.changed = false;					
		MainActivity.lijstKleur = Support.getLijstKleur(getApplicationContext(), MainActivity.parent);		 						

		Intent terug = new Intent(getApplicationContext(), MainActivity.class);
		terug.putExtra("sleutel1", MainActivity.parent);
		terug.putExtra("sleutel2", MainActivity.today);
		terug.putExtra("sleutel3", MainActivity.locaties);	
		terug.putExtra("sleutel4", MainActivity.perloc);
		MainActivity.metIntentGestart = true;
		startActivity(terug);					
	}

	private void makePerlocGroep() {
		DataBase info = new DataBase(this);
		info.open();		
		// The group is a top-level group record named by jma_0040. Its id goes into the static
		// field and is committed under groepitemsperloc, so later runs reuse it instead of
		// creating another.
		MainActivity.groepItemsPerLoc = (int) info.createEntry(
				getString(R.string.jma_0040),
				10000, 0, Color.BLACK, 0, false, true, 0, 0);
		info.close();
		SharedPreferences.Editor editor = voorkeuren.edit();
		editor.putInt("groepitemsperloc", MainActivity.groepItemsPerLoc);				
		editor.commit();	
	}	

	private void setFileName(String extensie) {
		toonFile.setVisibility(View.GONE);
		openFile.setVisibility(View.GONE);
		shareFile.setVisibility(View.GONE);
		emailFile.setVisibility(View.GONE);
		svTxt.setVisibility(View.GONE);
		svHtml.setVisibility(View.GONE);
		
		tvFileName.setVisibility(View.VISIBLE);
		saveFile.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
		cbInclude.setVisibility(View.VISIBLE);
		cbSubLists.setVisibility(View.VISIBLE);
		// The mail subject uses the device's date format and the file name a fixed year-month-day
		// pattern, so the list "Werk" gives a name shaped like "Werk yyyy-MM-dd.txt".
		subject = MainActivity.parentName
					+ " " + "(" + getLocalDate() + ")";
		fileName = MainActivity.parentName + " " + getDatum() + extensie; 				
		saveFile.setText(fileName);
	}

	private void deleteHtmlFiles() {
		// Bestanden in directory van het huidige pad
		listOfFiles = path.listFiles(new FilenameFilter() {
			// Deletes every regular file whose name ends in .html in any case; subdirectories are
			// left alone.
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".html");
			}
		});

		// Loop door de bestanden (files); listFiles returns null when the folder is missing or unreadable
		for (int i = 0; listOfFiles != null && i < listOfFiles.length; i++) {
			// Alleen bestanden interesseren
			if (listOfFiles[i].isFile()) {
				String file = listOfFiles[i].getName().toLowerCase();
				// Bestand verwijderen
				File fileToDelete = new File(path, file);
				fileToDelete.delete();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getDatum() {
		Calendar c = Calendar.getInstance();
		// The fixed pattern keeps file names independent of locale and makes dated names sort by
		// date; SuppressLint silences the locale warning for that pattern.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(c.getTime());
	}
	
	private String getLocalDate() {
        // Uses the device's short date format, for text meant to be read by people.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        return dateFormat.format(Calendar.getInstance().getTime());
	}

	private String readFile(File filePathName) throws IOException {
		String content = null;
		try {
			// The buffer is sized once from the file length and filled by a single read. Any
			// IOException is caught here, so the method returns null rather than throwing.
			FileReader reader = new FileReader(filePathName);
			char[] chars = new char[(int) filePathName.length()];
			// The length counts bytes, so a file with multi-byte characters fills fewer chars.
			content = new String(chars, 0, reader.read(chars));
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	private void export() {
		// The text export runs on the UI thread, while HTML goes through LoadHtml.
		if (fileType.equals(".txt")) {
			try {
				// Textfile exporteren
				FileWriter writer = new FileWriter(filePathName);
				if (MainActivity.includeCrossed) {
					for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
						String line = DynamicListView.mItemList2.get(i).getName().replace("\r", "").replace("\n", "\u001F ");
						// Quantity erbij indien groter dan 1
						if (DynamicListView.mItemList2.get(i).getQuantity() > 1) {
							line = line + " (" + DynamicListView.mItemList2.get(i).getQuantity() +"x)";
						}
						if (MainActivity.rankingList) {							
							line = (i+1)+". "+line;
						}
						writer.write(line);
						writer.write("\n");
					}
				} else {
					// Without crossed items, i still counts the skipped ones, so rank numbers keep
					// the original positions, for example 1 and 3 when item 2 is crossed. On
					// import, any rank prefix and quantity suffix stay part of the name.
					for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
						if (!DynamicListView.mItemList2.get(i).getStrike()){
							String line = DynamicListView.mItemList2.get(i).getName().replace("\r", "").replace("\n", "\u001F ");
							// Quantity erbij indien groter dan 1
							if (DynamicListView.mItemList2.get(i).getQuantity() > 1) {
								line = line + " (" + DynamicListView.mItemList2.get(i).getQuantity() +"x)";
							}
							if (MainActivity.rankingList) {							
								line = (i+1)+". "+line;
							}
							writer.write(line);
							writer.write("\n");
						}
					}
				} 

				writer.close();
				toonFile.setVisibility(View.VISIBLE);
				openFile.setVisibility(View.VISIBLE);
				shareFile.setVisibility(View.VISIBLE);
				emailFile.setVisibility(View.VISIBLE);
				// opgeslagen is set only after a complete write; on failure a toast appears and
				// the buttons stay hidden.
				opgeslagen = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.jbr_0095),
						Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.jbr_0095),
						Toast.LENGTH_SHORT).show();
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.jbr_0095),
						Toast.LENGTH_SHORT).show();
			}
		} else { // HTML
			new LoadHtml().execute(filePathName);
		}
	}

	// Task betreffende loaden html file voor webview html file
	private class LoadHtml extends AsyncTask<File, Integer, Boolean> {

		private ArrayList<String> oHtml;

		@Override
		protected void onPreExecute() {
			// Bij start toon progressspinner
			pSpinner.setVisibility(View.VISIBLE);
			// Scroll to bottom indien nodig
			try {
				// post defers the scroll until layout has run, so the progress bar that was just
				// made visible can be scrolled into view.
				svKnoppen.post(new Runnable() {
					public void run() {
						svKnoppen.scrollTo(0, svKnoppen.getBottom());
					}
				});
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Boolean doInBackground(File... params) {
			// Opvragen van html informatie
			oHtml = getHtml();

			try {
				// Htmlfile exporteren
				FileWriter writer = new FileWriter(params[0]);
				for (int i = 0; i < oHtml.size(); i++) {
					writer.write(oHtml.get(i));
					writer.write("\r\n");
				}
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
			if (gelukt) { // Geslaagd
				// An HTML export offers show and mail only; open and share stay for text.
				toonFile.setVisibility(View.VISIBLE);
				openFile.setVisibility(View.GONE);
				shareFile.setVisibility(View.GONE);
				emailFile.setVisibility(View.VISIBLE);
				opgeslagen = true;
			} else {
				Toast.makeText(ImportExport.this,
						getString(R.string.jie_0080),
						Toast.LENGTH_LONG).show();
			}
		}

		private ArrayList<String> getHtml() {
			// Collects the rows in one of three ways, then fills in each row's connector string
			// and turns the rows into HTML lines.
			alleRegels = new ArrayList<Groep>();
			// For a negative parent, a header row with a fixed name comes first. Then each top
			// item (crossed ones only when included) has its per-location tree fetched and pushed
			// one level down under that header.
			if (MainActivity.parent < 0) {
				// Als parent < 0, heeft iedere regel een parent en moet
				// volledige
				// structuur worden opgevraagd, behalve voor virtuele lijsten
				ArrayList<Integer> parent = new ArrayList<Integer>();
				ArrayList<Item> gParents = new ArrayList<Item>();
				Groep eersteItem = new Groep();
				// Benaming virtuele lijst
				if (MainActivity.parent == -2) {
					eersteItem.setName(getString(R.string.algemeen_0030));
				} else {
					eersteItem.setName(getString(R.string.algemeen_0025));
				}
				eersteItem.setRecordnr(0);
				eersteItem.setLevel(1);
				eersteItem.setBox("");
				eersteItem.setColor(Color.BLACK);
				alleRegels.add(eersteItem);

				DataBase db1 = new DataBase(getApplicationContext());
				db1.open();

				gParents = db1.getItems2(MainActivity.parent, false, false, MainActivity.today);
				
				db1.close();

				for (int i = 0; i < gParents.size(); i++) {
					if (MainActivity.includeCrossed || !gParents.get(i).getStrike()) {
						// ophalenPerlocRegels starts its rows at level 1, so adding one places
						// them below the header.
						ArrayList<Groep> alleRegelss = ophalenPerlocRegels(gParents.get(i).getRecordnr());
						// Level van de subparents aanpassen
						for (int j = 0; j < alleRegelss.size(); j++) {
							int k = alleRegelss.get(j).getLevel();
							alleRegelss.get(j).setLevel(k + 1);
						}

						for (int j = 0; j < alleRegelss.size(); j++) {
							alleRegels.add(alleRegelss.get(j));
						}
					}
				}

			} else if (MainActivity.parentIsPerloc) {	
				alleRegels = ophalenPerlocRegels(MainActivity.parent);

			} else {
				DataBase db1 = new DataBase(getApplicationContext());
				db1.open();
				// De regelstructuur van de activiteit ophalen
				alleRegels = db1.getItemInfo(MainActivity.parent);
				db1.close();
			}

			// Het hoogste level nagaan
			int Maxlevel = 1;
			for (int i = 0; i < alleRegels.size(); i++) {
				if (alleRegels.get(i).getLevel() > Maxlevel) {
					Maxlevel = alleRegels.get(i).getLevel();
				}
			}

			// De boxen opvullen
			String boxBranch = "&#9500";
			String boxEnd = "&#9492";
			String boxPipe = "&#9474";
			String boxSpace = "&nbsp";
			// Each pass for one level adds one connector to every row at that depth or deeper,
			// skipping header row 0. A row at the pass level gets boxBranch when a later row of
			// the same level follows before a shallower row, otherwise boxEnd; a deeper row gets
			// boxPipe or boxSpace by the same look-ahead. Rows header(1), A(2), A1(3), B(2) give A
			// branch, A1 pipe then end, and B end.
			int laatsteRegel = alleRegels.size() - 1;
			for (int level = 2; level < (Maxlevel + 1); level++) {
				for (int regel = 1; regel < alleRegels.size(); regel++) { // De eerste regel moet niet getekend worden

					if (alleRegels.get(regel).getLevel() >= level) {
						if (alleRegels.get(regel).getLevel() == level) {
							if (regel != laatsteRegel) {
								// Kijken 1) Is het item het laatste items met dit level => EndBoom
								// 2) Is het item niet het laatste item met dit level => BranchBoom
								boolean nogmeer = false;
								// The look-ahead stops at the first shallower row, because a
								// same-level row after it belongs to another branch.
								for (int i = regel + 1; i < alleRegels.size(); i++) {
									if (alleRegels.get(i).getLevel() >= level) {
										if (alleRegels.get(i).getLevel() == level) {
											nogmeer = true;
										}
									} else {
										break;
									}
								}
								if (nogmeer) { // Er is nog een item met
												// hetzelfde level gevonden
									alleRegels.get(regel).setBox(alleRegels.get(regel).getBox() + boxBranch);
								} else { // Er is geen item met hetzelfde level
											// gevonden
									alleRegels.get(regel).setBox(alleRegels.get(regel).getBox() + boxEnd);
								}
							} else {
								// The last row has nothing after it, so it always gets an end or a
								// space.
								alleRegels.get(regel).setBox(alleRegels.get(regel).getBox() + boxEnd);
							}
						} else {
							if (regel != laatsteRegel) { // Kijken 1) LastLeeg
															// 2) Opnieuw kijken
								boolean nogmeer = false;
								for (int i = regel + 1; i < alleRegels.size(); i++) {
									if (alleRegels.get(i).getLevel() >= level) {
										if (alleRegels.get(i).getLevel() == level) {
											nogmeer = true;
										}
									} else {
										break;
									}
								}
								if (nogmeer) { // Er is nog een item met
												// hetzelfde level gevonden
									alleRegels.get(regel).setBox(alleRegels.get(regel).getBox() + boxPipe);
								} else { // Er is geen item met hetzelfde level
											// gevonden
									alleRegels.get(regel).setBox(alleRegels.get(regel).getBox() + boxSpace);
								}
							} else {
								alleRegels.get(regel).setBox(alleRegels.get(regel).getBox() + boxSpace);
							}
						}
					}
				}
			}

			// Opgeven van de html structuren
			String openTag = "<NOBR><FONT style=\"font-size:1.2em;line-height:0.75;font-family:'Courier New', Courier, monospace\"\">";
			String colorOpen = "</FONT><FONT COLOR=\"";
			String colorClose = "\" style=\"font-size:0.85em;line-height:1.35;FONT-FAMILY:Arial,Helvetica,sans-serif\">";
			String closeLine = "</FONT></NOBR><BR>";
			String cKopregel = "\" style=\"font-size:1.0em;line-height:1.6;FONT-FAMILY:Arial,Helvetica,sans-serif\">";

			ArrayList<String> lijst = new ArrayList<String>();
			String startWith = "<meta charset=\"UTF-8\">";
			String endWith = "";
			// The header line carries the charset meta tag, the colour of row 0 and the escaped
			// list name with the local date.
			lijst.add(startWith + "<NOBR><FONT COLOR=\""
					+ kTabel.get(alleRegels.get(0).getColor()) + cKopregel
					+ TextUtils.htmlEncode(MainActivity.parentName + " (" + getLocalDate() + ")") + closeLine);

			// De boomstructuur toevoegen aan de regels
			int limiet = 80; // Maximale regellengte
			box = ""; // box: lijnenstructuur
			boxNext = ""; // boxNext: lijnenstructuur vervolgregels
			for (int i = 1; i < alleRegels.size(); i++) {
				String tekst = alleRegels.get(i).getName().replace("\n", " ");
				box = alleRegels.get(i).getBox();
				boolean strike = alleRegels.get(i).getStrike();

				// Text of 81 or more characters is wrapped over several lines.
				if (tekst.length() >= (limiet + 1)) {
					// Opknippen regel
					// Berekenen lijnenstructuur voor de vervolgregel(s)
					int k = box.length();
					// boxNext drops the row's own six-character connector, which is always a
					// branch or an end. It adds a pipe under a branch or a space under an end, so
					// continuation lines line up under the text.
					boxNext = box.substring(0, k - 6);
					if (box.contains(boxBranch)) {
						boxNext = boxNext + boxPipe;
					} else {
						boxNext = boxNext + boxSpace;
					}

					int j = 0;
					while (tekst.length() > limiet) { // Indien de nog over te
														// nemen tekst groter is
														// dan het maximale
														// cijfer
						String tekst1 = tekst.substring(0, (limiet - 1)); // Knip
																			// samengestelde
																			// string
																			// door
						int teller = tekst1.lastIndexOf(" ");
						String tekst2;
						if (teller == -1) {
							tekst1 = tekst.substring(0, (limiet - 1));
							tekst2 = tekst.substring((limiet - 1));
						} else {
							tekst1 = tekst.substring(0, teller);
							tekst2 = tekst.substring(teller + 1);
						}

						// Each chunk is escaped before the strike tags are added, so the tags stay
						// markup.
						tekst1 = TextUtils.htmlEncode(tekst1);
						if (strike) {
							tekst1 = "<s>" + tekst1 + "</s>";
						}
						// De eerste regel, daarna de vervolgregels
						if (j == 0) {
							// Only the first chunk carries the row's connector; later chunks use
							// boxNext.
							lijst.add(openTag + box + colorOpen
									+ kTabel.get(alleRegels.get(i).getColor())
									+ colorClose + " " + tekst1 + closeLine);
						} else {
							lijst.add(openTag + boxNext + colorOpen
									+ kTabel.get(alleRegels.get(i).getColor())
									+ colorClose + " " + tekst1 + closeLine);
						}
						tekst = tekst2;
						j++;
					}

					tekst = TextUtils.htmlEncode(tekst);
					if (strike) {
						tekst = "<s>" + tekst + "</s>";
					}
					// De laatste vervolgregel
					lijst.add(openTag + boxNext + colorOpen
							+ kTabel.get(alleRegels.get(i).getColor())
							+ colorClose + " " + tekst + closeLine);
				} else {
					tekst = TextUtils.htmlEncode(tekst);
					if (strike) {
						tekst = "<s>" + tekst + "</s>";
					}
					lijst.add(openTag + box + colorOpen
							+ kTabel.get(alleRegels.get(i).getColor())
							+ colorClose + " " + tekst + closeLine);
				}
			}
			// endWith adds a final empty line to the output.
			lijst.add(endWith);
			return lijst;
		}

		/**
		 * Builds the rows for one per-location parent. The header comes from the parent record.
		 * Then, for each linked item (crossed ones only when included), its own structure from
		 * getItemInfo is added one level deeper, and the first row of that subtree takes the
		 * linked item's name and colour.
		 */
		private ArrayList<Groep> ophalenPerlocRegels(int parent) {
			ArrayList<Groep> regels = new ArrayList<Groep>();
			ArrayList<Groep> alleSubregels = new ArrayList<Groep>();

			DataBase db1 = new DataBase(getApplicationContext());
			db1.open();

			// Eerste regel
			Item item = db1.getSingleItem(parent);
			Groep eersteItem = new Groep();
			eersteItem.setName(item.getName());
			eersteItem.setRecordnr(0);
			eersteItem.setLevel(1);
			eersteItem.setBox("");
			eersteItem.setColor(item.getColor());
			regels.add(eersteItem);

			ArrayList<Item> items = db1.getItems2FromPrilo(parent);

			for (int i = 0; i < items.size(); i++) {
				if (MainActivity.includeCrossed || !items.get(i).getStrike()) {			
					alleSubregels = db1.getItemInfo(items.get(i).getRecordnr());
					for (int j = 0; j < alleSubregels.size(); j++) {
						int k = alleSubregels.get(j).getLevel();
						alleSubregels.get(j).setLevel(k + 1);
					}
					alleSubregels.get(0).setName(items.get(i).getName());
					alleSubregels.get(0).setColor(items.get(i).getColor());

					for (int j = 0; j < alleSubregels.size(); j++) {
						regels.add(alleSubregels.get(j));
					}				
				}
			}

			db1.close();
			return regels;
		}
	}

	// Import
	public static void importFile(String[] args) throws IOException { }

	public ArrayList<String> openFile() throws IOException {
		FileReader fr = new FileReader(importFile);
		BufferedReader textReader = new BufferedReader(fr);

		int numberOfLines = readLines();
		ArrayList<String> alleRegels = new ArrayList<String>();

		for (int i = 0; i < numberOfLines; i++) {
			alleRegels.add(textReader.readLine().replace("\u001F ", "\n"));
		}
		textReader.close();

		return alleRegels;
	}

	/**
	 * Counts lines with a second reader on importFile; openFile relies on the file not changing
	 * between the two passes.
	 */
	int readLines() throws IOException {
		FileReader fr = new FileReader(importFile);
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
	 * "lijst.txt" passes; "NUL.txt" and "nul" fail as reserved names in any case, "a:b.txt" fails
	 * on the colon, and "lijst." fails on its last character.
	 */
	public static boolean isValidName(String text) {
		Pattern pattern;
		Matcher matcher;
		final String FILENAME_PATTERN = ( "# Match a valid Windows filename (unspecified file system).          \n"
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
 										+ "$                                # Anchor to end of string.            ");
 
		// COMMENTS mode ignores the whitespace and # comments inside the pattern, which is why the
		// space to forbid at the end is escaped. CASE_INSENSITIVE with UNICODE_CASE catches "con"
		// as well as "CON".
		pattern = Pattern.compile(FILENAME_PATTERN,
				Pattern.COMMENTS | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		matcher = pattern.matcher(text);
		boolean isMatch = matcher.matches();
		return isMatch;
	}

	/**
	 * The TabHost calls the listener set in onCreate, not this method.
	 */
	@Override
	public void onTabChanged(String tabId) { }

	// Spinner
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Tekstkleur van het geselecteerde spinner-item instellen
		try {
			((TextView) parent.getChildAt(0))
			.setTextColor(MainActivity.defaultTextColor);
		} catch (NullPointerException e) {		
			e.printStackTrace();
		}
		
		// The chosen name is resolved against the folder and read; an IOException is only logged,
		// leaving importItems as it was.
		importFile = new File(path, txtFiles[spinner.getSelectedItemPosition()]);
		try {
			importItems = openFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A new adapter per selection shows the lines; this local ladapter is the one the tap
		// handler refreshes.
		final ArrayAdapter<String> ladapter = new ArrayAdapter<String>(ImportExport.this,
				R.layout.text_view_import, importItems);
        
		importList.setAdapter(ladapter);
        GradientDrawable gradient = new GradientDrawable( 
        		  GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors);
		// The divider is a gradient from StartActivity.dividerColors, hoogte pixels thick.
		importList.setDivider(gradient);
		importList.setDividerHeight(MainActivity.hoogte);
		
		importList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     @Override
		     @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		     public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		    	 // Tapping a line removes it from importItems, after a 500 ms fade on API 16 and
		    	 // later. Alpha is restored because list rows are reused. remove(Object) drops the
		    	 // first equal line, so with two identical lines, tapping either one removes one
		    	 // of them.
		    	 final String item = (String) parent.getItemAtPosition(position);
		    	 if(android.os.Build.VERSION.SDK_INT >= 16){
		    	    view.animate().setDuration(500).alpha(0).withEndAction(new Runnable() {
		    	       @Override
		    	       public void run() {
		    	             importItems.remove(item);
		    	             ladapter.notifyDataSetChanged();
		    	             view.setAlpha(1);
		    	        }
		    	      });
		    	   }else{
		    		  importItems.remove(item);
		    	      ladapter.notifyDataSetChanged();
		    	   }
		        
		     }
		});        
		
	}

	public void onNothingSelected(AdapterView<?> parent) {	}

	// Status van de externe opslag nagaan
	private void checkState() {
		// Mounted gives read and write, mounted read-only gives read only, and any other state
		// gives neither.
		state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			canW = true;
			canR = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
			canW = false;
			canR = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			canW = false;
			canR = false;
		}
	}

	// Bewaren activity (o.a. bij verdwijnen en schermdraaien)
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the export's progress is saved; path and filePathName are derived again in
		// onCreate.
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_INITIEEL, initieel);
		outState.putInt(KEY_CURRENT_TAB, currentTab);
		outState.putString(KEY_FILETYPE, fileType);
		outState.putBoolean(KEY_OPGESLAGEN, opgeslagen);
		outState.putString(KEY_FILENAME, fileName);
		outState.putString(KEY_SUBJECT, subject);
		outState.putBoolean(KEY_GETOOND, getoond);
		outState.putString(KEY_INHOUDTXT, inhoudTxt);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.import_export, menu);				
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
			// The home button behaves like back.
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_iewistxtfiles:
				// WisFiles gets the extension so that it works on .txt files; onActivityResult
				// then recreates this screen.
				Intent i1 = new Intent(this, WisFiles.class);
				i1.putExtra("extensie", ".txt");				
				startActivityForResult(i1, 1);
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}					
		return result;	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Recreating, whatever the result, rebuilds the spinner from the folder. recreate saves
	    // and restores the instance state, so the tab and the export progress come back.
	    super.onActivityResult(requestCode, resultCode, data);
	    // Alles verversen (mocht er wel of geen bestand verwijderd zijn)
	    recreate();	
	}
	
	@Override
	public void onBackPressed() {
		// Back returns to MainActivity with the same four extras as saveVoorTerugkeer but writes
		// nothing to the database, so lines that were not imported are discarded.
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
