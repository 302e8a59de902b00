/*
 * Receives text or a file shared from another app, splits it into lines, lets the user drop or
 * join lines, and stores each remaining line as a new entry in a chosen group of the database.
 * onCreate restores the last destination group and "today" choice from preferences, then fills
 * alleRegels through handleSendText or handleSendFile; for a file, this may happen only after a
 * storage-permission request answered in onRequestPermissionsResult. Every change to alleRegels is
 * followed by updateButtons and toonLijst, which redraw the buttons and the list. The join button
 * switches between one joined line and the separate lines kept in oudeRegels. toevoegenNotities
 * skips lines that already exist, writes the rest, and reports the count; setGroepVoorkeur saves
 * the destination for the next share.
 */
package com.obvavik.obvavik;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class AcceptText extends Activity {

	Button annuleer, opslaanEnTerug, opslaanNaarMap, samenvoegen, kiesMap;
	CheckBox cbToday;
	TextView regelWissen;
	ListView importList;
	/**
	 * alleRegels holds the lines shown and later saved; oudeRegels keeps the separate lines while
	 * samengevoegd is true, so a join can be undone.
	 */
	ArrayList<String> alleRegels, oudeRegels;
	/**
	 * meerdereRegels records that the input had more than one line, so updateButtons keeps the
	 * join button visible after joining leaves a single line.
	 */
	Boolean samengevoegd = false, meerdereRegels = false;
	/**
	 * Group number 0 is the general group, named by the algemeen_0020 string; any other value is a
	 * database record number.
	 */
	private int groepNummer;
	private String groepsNaam;
	SharedPreferences voorkeuren;

	// arraylists voor het opslaan van de regels
	ArrayList<String> namenInToday, bestaandeNamen, toeTeVoegen;
	ArrayList<Boolean> zetInVandaag;
	ArrayAdapter<String> ladapter;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);
		// The theme index defaults to 3 and is used to index the colour arrays in Constants.
		themeUtils.sTheme = voorkeuren.getInt("thema", 3);
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_accept_text);

		getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

		// hoogte is the pixel size of 1 dp, for example 2 on a density of 2.0; toonLijst uses it
		// as the divider height.
		final float scale = getResources().getDisplayMetrics().density;
		MainActivity.hoogte = (int) (1 * scale);
		MainActivity.alfabetisch = voorkeuren.getBoolean("groepalfabetisch", false);
		MainActivity.isTablet = getResources().getBoolean(R.bool.isTablet);
		MainActivity.defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themeUtils.sTheme]);
		MainActivity.tabTextColor = Color.parseColor(Constants.tabAppTekstkleur[themeUtils.sTheme]);

		// vind buttons en tekstvelden
		annuleer = (Button) findViewById(R.id.ATAnnuleer);
		opslaanEnTerug = (Button) findViewById(R.id.ATOpslaanTerug);
		opslaanNaarMap = (Button) findViewById(R.id.ATOpslaanNaar);
		samenvoegen = (Button) findViewById(R.id.ATSamenvoegen);
		kiesMap = (Button) findViewById(R.id.ATKiesMap);
		cbToday = (CheckBox) findViewById(R.id.ATToday);
		regelWissen = (TextView) findViewById(R.id.ATtvTekstRegel);
		importList = (ListView) findViewById(R.id.ATListView);

		// bepaal bestemming uit de voorkeuren
		if (voorkeuren.contains("sharemaprecnr")) {
			groepNummer = voorkeuren.getInt("sharemaprecnr", 0);
			cbToday.setChecked(voorkeuren.getBoolean("sharetoday", true));
		} else {
			groepNummer = 0;
			cbToday.setChecked(true);
		}

		if (groepNummer == 0) {
			groepsNaam = getString(R.string.algemeen_0020);
		} else {
			// haal gegevens van de lijst op met groepNummer
			DataBase info = new DataBase(this);
			info.open();
			groepsNaam = info.getName(groepNummer);
			boolean isGewist = info.checkDeleted(groepNummer);
			info.close();

			// als de groep niet bestaat of verwijderd is, dan groepNummer naar 0
			if ("".equals(groepsNaam) || isGewist) {
				groepNummer = 0;
				cbToday.setChecked(true);
				groepsNaam = getString(R.string.algemeen_0020);
			}
		}

		kiesMap.setText(groepsNaam);

		alleRegels = new ArrayList<String>();

		// haal de ontvangen data op
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		Uri url = intent.getData();

		// ACTION_SEND with a text MIME type reads EXTRA_TEXT, and ACTION_VIEW reads the file at
		// the data Uri; any other intent leaves alleRegels empty.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.toLowerCase().contains("text/")) {
				handleSendText(intent); // Handle text being sent
			}
		} else if (Intent.ACTION_VIEW.equals(action) && type != null) {
			if (url != null) {
				// Reading a file Uri needs READ_EXTERNAL_STORAGE. Without it, permission is
				// requested with code 3 and the file is read in onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},3);
				} else {
					handleSendFile(url);
				}
			}
		}

		if (samengevoegd) {
			samenvoegen.setText(getString(R.string.jata_0010));
		} else {
			samenvoegen.setText(getString(R.string.jata_0005));
		}

		// UI Event Listeners
		kiesMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SelectGroup is started with request code 1; the chosen group comes back in
				// onActivityResult under key13 and key14.
				Intent appInfo = new Intent(AcceptText.this, SelectGroup.class);
				appInfo.putExtra("key11", 0); // header
				appInfo.putExtra("key12", "");
				appInfo.putExtra("share", true);
				startActivityForResult(appInfo, 1);
			}
		});

		cbToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click on the checkbox saves the today choice at once, together with the
				// current group.
				setGroepVoorkeur();
			}
		});

		annuleer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		opslaanEnTerug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toevoegenNotities();

				// MainActivity is flagged for a refresh only when it is showing the target group
				// or the today view.
				if (MainActivity.parent == groepNummer || MainActivity.today) {
					MainActivity.refreshNeeded = true;
				}

				finish();
			}
		});

		opslaanNaarMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toevoegenNotities();

				// bepaalPad sets MainActivity's navigation state, so that the MainActivity started
				// below opens on groepNummer.
				bepaalPad(groepNummer);
				MainActivity.metIntentGestart = true;
				MainActivity.lijstKleur = Support.getLijstKleur(AcceptText.this, groepNummer);

				Intent newList = new Intent(AcceptText.this, MainActivity.class);
				newList.putExtra("sleutel1", groepNummer);
				newList.putExtra("sleutel2", false);
				newList.putExtra("sleutel3", false);
				newList.putExtra("sleutel4", false);
				newList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(newList);
				finish();
			}
		});

		samenvoegen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo rebuilds alleRegels from the copy in oudeRegels.
				if (samengevoegd) {
					// undo:
					samengevoegd = false;
					alleRegels = new ArrayList<String>();
					for (int i = 0; i < oudeRegels.size(); i++) {
						alleRegels.add(i, oudeRegels.get(i));
					}

					samenvoegen.setText(getString(R.string.jata_0005));
					AcceptText.this.updateButtons();
					AcceptText.this.toonLijst();
				} else {
					// Joining ["a","b","c"] gives the single line "a\nb\nc" with no trailing
					// newline, while oudeRegels keeps the three separate lines.
					samengevoegd = true;
					String notitie = "";

					// bepaal de nieuwe regel via samenvoegen van alleRegels
					oudeRegels = new ArrayList<String>();

					for (int i = 0; i < alleRegels.size(); i++) {
						oudeRegels.add(i, alleRegels.get(i));

						if (i == alleRegels.size() - 1) {
							notitie += alleRegels.get(i);
						} else {
							notitie += alleRegels.get(i) + "\n";
						}
					}

					samenvoegen.setText(getString(R.string.jata_0010));
					alleRegels = new ArrayList<String>();
					alleRegels.add(notitie);

					AcceptText.this.updateButtons();
					AcceptText.this.toonLijst();
				}
			}
		});
	}

	/**
	 * Saves the destination first, then reads the names already in the group, and those in today
	 * when the box is checked, and creates one entry for each line that is not a duplicate.
	 */
	protected void toevoegenNotities() {
		// opslaan gekozen groep en today
		setGroepVoorkeur();

		// The lists are recreated on each call, so a second save does not add to the first.
		namenInToday = new ArrayList<String>();
		bestaandeNamen = new ArrayList<String>();
		toeTeVoegen = new ArrayList<String>();
		zetInVandaag = new ArrayList<Boolean>();

		// haal lijst op van notities waar regels al bestaan
		DataBase info = new DataBase(this);
		info.open();
		bestaandeNamen = info.getItemsOfGroup(groepNummer);

		if (cbToday.isChecked()) {
			namenInToday = info.getTodayItems();
		}

		info.close();

		// A line whose text equals an existing name in the group is skipped with a toast; every
		// other line is queued with the current checkbox state.
		for (int i = 0; i < alleRegels.size(); i++) {
			if (bestaandeNamen.contains(alleRegels.get(i))) {
				Toast toast = Toast
						.makeText(
								this,
								getString(R.string.jie_0020)
										+ " \""
										+ alleRegels.get(i).replace("\n", " ")
										+ "\" " + getString(R.string.jie_0021)
										+ " \"" + groepsNaam + "\" ", Toast.LENGTH_LONG);
				toast.show();
			} else {
				toeTeVoegen.add(alleRegels.get(i));
				zetInVandaag.add(cbToday.isChecked());
			}
		}

		// A queued line already present in today is still added to the group, but with its today
		// flag cleared.
		if (cbToday.isChecked()) {
			for (int i = 0; i < zetInVandaag.size(); i++) {
				if (namenInToday.contains(toeTeVoegen.get(i))) {
					zetInVandaag.set(i, false);
					Toast toast = Toast
							.makeText(
									this,
									getString(R.string.jie_0020)
											+ " \""
											+ toeTeVoegen.get(i).replace("\n",
													" ") + "\" "
											+ getString(R.string.jie_0021)
											+ " \""
											+ getString(R.string.algemeen_0015)
											+ "\" ", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}

		int VolgordeInGroep;
		boolean bovenaan;

		// Order values are base plus index: in the general group with today checked, lines get
		// 10000, 10001 and so on (bottom); otherwise they get -10000, -9999 and so on (top). The
		// third argument to createEntry is always i - 10000.
		if (groepNummer == 0 && cbToday.isChecked()) {
			VolgordeInGroep = 10000; // toevoegen onderaan (onderste prioriteit)
			bovenaan = false;
		} else {
			VolgordeInGroep = -10000;
			bovenaan = true;
		}

		// The database is opened and closed once for each line written.
		for (int i = 0; i < toeTeVoegen.size(); i++) {
			DataBase info2 = new DataBase(this);
			info2.open();
			info2.createEntry(toeTeVoegen.get(i), (VolgordeInGroep + i),
					(i - 10000), Color.BLACK, groepNummer,
					zetInVandaag.get(i), false, 0, 0);
			info2.close();
		}

		// melding over het aantal opgeslagen regels/notities
		if (toeTeVoegen.size() == 0) {
			Toast.makeText(this, getString(R.string.jata_0040),
					Toast.LENGTH_SHORT).show();
		} else if (toeTeVoegen.size() == 1) {
			if (bovenaan) {
				Toast.makeText(
						this,
						getString(R.string.jata_0025) + " \"" + groepsNaam
								+ "\" " + getString(R.string.jata_0037), Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(
						this,
						getString(R.string.jata_0020) + " \"" + groepsNaam
								+ "\" " + getString(R.string.jata_0037), Toast.LENGTH_LONG)
						.show();
			}
		} else {
			if (bovenaan) {
				Toast.makeText(this, toeTeVoegen.size() + " "
						+ getString(R.string.jata_0035) + " \"" + groepsNaam
						+ "\" " + getString(R.string.jata_0037), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, toeTeVoegen.size() + " "
						+ getString(R.string.jata_0030) + " \"" + groepsNaam
						+ "\" " + getString(R.string.jata_0037), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The values are written synchronously with commit, so they are on disk before the method
	 * returns.
	 */
	protected void setGroepVoorkeur() {
		// groepVoorkeur opslaan, te gebruiken voor alle inkomende afleveringen.. 
		SharedPreferences.Editor editor = voorkeuren.edit();
		editor.putInt("sharemaprecnr", groepNummer);
		editor.putBoolean("sharetoday", cbToday.isChecked());
		// Commit the edits!
		editor.commit();
	}

	/**
	 * The adapter wraps the current alleRegels object itself, so it is rebuilt whenever alleRegels
	 * is replaced. Tapping a row removes that line, except when it is the last line left.
	 */
	protected void toonLijst() {
		@SuppressWarnings("deprecation")
		GradientDrawable highlightDivider = new GradientDrawable(
		GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors);
		
		ladapter = new ArrayAdapter<String>(this, R.layout.text_view_import,
				alleRegels);
		importList.setAdapter(ladapter);

		importList.setDivider(highlightDivider);
		importList.setDividerHeight(MainActivity.hoogte);

		importList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@TargetApi(16)
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {

				// The last remaining line cannot be removed.
				if (alleRegels.size() != 1) {

					final String item = (String) parent
							.getItemAtPosition(position);

					// On API 16 and up the row fades out over 500 ms before it is removed. Its
					// alpha is reset afterwards because list rows are reused.
					if (Build.VERSION.SDK_INT >= 16) {
						view.animate().setDuration(500).alpha(0)
								.withEndAction(new Runnable() {
									@Override
									public void run() {
										// remove(Object) drops the first entry equal to the tapped
										// text.
										alleRegels.remove(item);
										ladapter.notifyDataSetChanged();
										if (alleRegels.size() == 1) {
											meerdereRegels = false;
										}
										view.setAlpha(1);
										updateButtons();
									}
								});
					} else { // ouderwet:
						alleRegels.remove(item);
						ladapter.notifyDataSetChanged();
						// With one line left, clearing meerdereRegels lets updateButtons hide the
						// join button.
						if (alleRegels.size() == 1) {
							meerdereRegels = false;
						}
						updateButtons();
					}

				}
			}
		});
	}

	/**
	 * For content Uris the path is replaced by the provider's display name. A name containing
	 * ".csv" in any letter case is passed to BackupRestore; any other file is read line by line
	 * into alleRegels.
	 */
	private void handleSendFile(Uri url) {
		String path = url.getPath();
		BufferedReader bufreader = null;
		FileReader filereader = null;
		InputStream in = null;

		String scheme = url.getScheme();

		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			final ContentResolver resolver = getContentResolver();
			// The display name is used only for the .csv check; the content itself is read through
			// the resolver below.
			path = getEmailFileName(resolver, url);
		}

		if (path != null
				&& path.toLowerCase(Locale.US).contains(".csv")) {

			// csv-bestanden gaan naar de restore
			Intent i = new Intent(this, BackupRestore.class);
			i.setData(url);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(i);
			finish();

		} else {

			if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				try {
					in = getContentResolver().openInputStream(url);
					bufreader = new BufferedReader(new InputStreamReader(in));
				} catch (FileNotFoundException e) {
					Toast.makeText(this, getString(R.string.jbr_0030),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					finish();
				}
			} else {
				try {
					filereader = new FileReader(path);
					bufreader = new BufferedReader(filereader);
				} catch (FileNotFoundException e) {
					Toast.makeText(this, getString(R.string.jbr_0030),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					finish();
				}
			}

			// bufreader is still null when opening failed, which already showed a toast and called
			// finish.
			if (bufreader == null) {
				Toast.makeText(this, getString(R.string.jbr_0030),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				String line;
				alleRegels = new ArrayList<String>();

				int i = 0;
				try {
					// Lines from a file are kept as read, including blank and repeated lines,
					// unlike in handleSendText.
					while ((line = bufreader.readLine()) != null) {
						alleRegels.add(i, line);
						i++;
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					if (bufreader != null)
						bufreader.close();
					if (in != null)
						in.close();
					if (filereader != null)
						filereader.close();

				} catch (IOException e) {
					e.printStackTrace();
				}

				// An empty file shows a toast and closes the screen.
				if (alleRegels.size() == 0) {
					Toast.makeText(this, getString(R.string.jata_0015),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if (alleRegels.size() > 1) {
						meerdereRegels = true;
					}
					updateButtons();
					toonLijst();
				}
			}
		}
	}

	/**
	 * Splits on CRLF, CR or runs of LF, trims each piece, and drops empty and repeated pieces; for
	 * example, "a\r\n\r\n b \na" becomes ["a","b"].
	 */
	void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			alleRegels = new ArrayList<String>();
			String[] lines = sharedText.split("\r\n|\r|\n+");
			for (int i = 0; i < lines.length; i++) {
				String temp = lines[i].trim();
				if (!"".equals(temp) && !alleRegels.contains(temp)) {
					alleRegels.add(temp);
				}
			}
			if (alleRegels.size() > 1) {
				meerdereRegels = true;
			}
			updateButtons();
			toonLijst();
		} else {
			Toast.makeText(this, getString(R.string.jata_0015),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * With several lines, both the remove-line hint and the join button are shown; with one line
	 * the hint is hidden, and the join button stays only if the input had several lines, so a join
	 * can be undone.
	 */
	private void updateButtons() {
		if (alleRegels.size() == 1) {
			regelWissen.setVisibility(View.GONE);
			if (meerdereRegels) {
				samenvoegen.setVisibility(View.VISIBLE);
			} else {
				samenvoegen.setVisibility(View.GONE);
			}
		} else {
			regelWissen.setVisibility(View.VISIBLE);
			samenvoegen.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Request code 3 asked for READ_EXTERNAL_STORAGE to read the file handed over; once it is
	 * granted, the file is read now.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			handleSendFile(getIntent().getData());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Info) {
		super.onActivityResult(requestCode, resultCode, Info);
		switch (requestCode) {

			case 1:
				if (resultCode > -1) {
					groepNummer = Info.getExtras().getInt("key13");
					groepsNaam = Info.getExtras().getString("key14");
					kiesMap.setText(groepsNaam);
					if (groepNummer == 0) {
						cbToday.setChecked(true);
					}

					setGroepVoorkeur();
				}
				break;

		} // einde switch
	}

	/**
	 * Follows parent links from recordNr up to a parent of 0, then, from the top level down,
	 * records each item's index among its siblings in positie, and that index minus 2 (at least 0)
	 * in bovenste, which is the first visible row. For example, index 5 gives 5 and 3, and index 1
	 * gives 1 and 0.
	 */
	private void bepaalPad(int recordNr) {
		ArrayList<Item> boom = new ArrayList<Item>();
		DataBase info = new DataBase(getApplicationContext());
		info.open();
		boom.add(info.getSingleItem(recordNr));
		int ouder = boom.get(0).getParent(); // ouder van de actuele notitie

		Item temp = new Item();
		while (ouder > 0) {
			temp = info.getSingleItem(ouder);
			boom.add(temp);
			ouder = temp.getParent();
		}

		MainActivity.clearPositie();
		ArrayList<String> namen = new ArrayList<String>();
		for (int i = boom.size() - 1; i > -1; i--) {
			namen = info.getItems(boom.get(i).getParent());
			int plaats = namen.indexOf(boom.get(i).getName());
			MainActivity.positie.add(MainActivity.niveau, plaats);

			int eerste = plaats - 2;
			if (eerste < 0) {
				eerste = 0;
			}
			MainActivity.bovenste.add(MainActivity.niveau, eerste);
			MainActivity.niveau++;
			// After each level a 0 is placed at the next level, for the position inside the item
			// just added.
			MainActivity.positie.add(MainActivity.niveau, 0);
			MainActivity.bovenste.add(MainActivity.niveau, 0);
		}
		info.close();
	}

	/**
	 * Returns the provider's DISPLAY_NAME for the Uri, or "" when the query returns no cursor or
	 * the column is missing.
	 */
	private String getEmailFileName(ContentResolver resolver, Uri url) {
		String result = "";
		Cursor returnCursor = resolver.query(url, new String[]{OpenableColumns.DISPLAY_NAME},
		/*selection*/ null, /*selectionArgs*/ null, /*sortOrder*/ null);
		if (returnCursor != null) {
			/*
			 * Get the column indexes of the data in the Cursor,
			 * move to the first row in the Cursor, get the data,
			 * and display it.
			 */
			returnCursor.moveToFirst();
			int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			if (nameIndex < 0 || nameIndex >= returnCursor.getColumnCount()) {
				result = "";
			} else {
				result = returnCursor.getString(nameIndex);
			}
			returnCursor.close();
		}
		return result;
	}

}
