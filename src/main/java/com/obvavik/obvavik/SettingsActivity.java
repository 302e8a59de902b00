/*
 * Shows the app's preferences, lets the user change them and, on save, stores them in the shared
 * preferences file and copies them into MainActivity's static settings. The form is filled from
 * MainActivity's statics and from stored preferences. Radio group listeners collect the swipe,
 * start-screen and row-height choices in fields, while the checkboxes are read only when saving.
 * The device's notification sounds are listed on each creation and can be previewed, stepped
 * through and chosen by index. Cancel, back and the home item only close the screen, so nothing is
 * written unless save is pressed.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class SettingsActivity extends Activity {

	RadioButton rbs1, rbs2, rbs3, rbAlarmStandaard, rbAlarmAangepast,
			rbrhNormaal, rbrhMinimaal;
	RadioButton rbToday, rbAllNotes, rbPersons, rbLocations;
	RadioGroup gSwipe, gAlarmSound, regelHoogte, startIn;
	CheckBox autoLink, cbToday, cbAllNotes, cbPersons, cbLocations,
			cbRemovePictures;
	SharedPreferences voorkeuren;
	/**
	 * Working copies of the swipe and start-screen choices, seeded from MainActivity and changed
	 * by the group listeners; they reach MainActivity only on save.
	 */
	private int tempSwipeLeftOptionNummer, tempStartInSetting;
	Button opslaan, annuleer, vorige, volgende, alarmNummer;
	Ringtone ring;
	/**
	 * Sound URIs in the ringtone manager's cursor order; alarmAangepastNummer is a zero-based
	 * index into this list and is shown to the user one higher.
	 */
	ArrayList<String> alarmSoundList;
	private int alarmAangepastNummer;
	/**
	 * True on a fresh start and false after recreation; it decides whether the alarm index and row
	 * height come from stored preferences or from the saved instance state.
	 */
	Boolean eersteKeer = true;
	private boolean rowMinHeight = false;
	private static final String KEY_ALARMNUMMER = "alarmnummer";
	private static final String KEY_REGELHOOGTE = "regelhoogte";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)

		{
			alarmAangepastNummer = savedInstanceState.getInt(KEY_ALARMNUMMER);
			rowMinHeight = savedInstanceState.getBoolean(KEY_REGELHOOGTE);
			eersteKeer = false;

		}
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_settings);
		getWindow().getDecorView().setBackgroundColor(
				Color.parseColor(Constants.backColor[themeUtils.sTheme]));
		opslaan = (Button) findViewById(R.id.bsetOk);
		annuleer = (Button) findViewById(R.id.bsetAn);
		vorige = (Button) findViewById(R.id.bAvorige);
		volgende = (Button) findViewById(R.id.bAvolgende);
		alarmNummer = (Button) findViewById(R.id.bAlarmNumber);

		rbs1 = (RadioButton) findViewById(R.id.rbsets1);
		rbs2 = (RadioButton) findViewById(R.id.rbsets2);
		rbs3 = (RadioButton) findViewById(R.id.rbsets3);
		gSwipe = (RadioGroup) findViewById(R.id.rbsets_groep);
		rbAlarmStandaard = (RadioButton) findViewById(R.id.rbAlarmStandaard);
		rbAlarmAangepast = (RadioButton) findViewById(R.id.rbAlarmAangepast);
		gAlarmSound = (RadioGroup) findViewById(R.id.rbAlarm_groep);

		rbrhNormaal = (RadioButton) findViewById(R.id.rbrhNormaal);
		rbrhMinimaal = (RadioButton) findViewById(R.id.rbrhMinimaal);
		regelHoogte = (RadioGroup) findViewById(R.id.regelHoogte);

		rbToday = (RadioButton) findViewById(R.id.rbStartToday);
		rbAllNotes = (RadioButton) findViewById(R.id.rbStartAllNotes);
		rbPersons = (RadioButton) findViewById(R.id.rbStartPersons);
		rbLocations = (RadioButton) findViewById(R.id.rbStartLocations);
		startIn = (RadioGroup) findViewById(R.id.rbStart_groep);

		autoLink = (CheckBox) findViewById(R.id.cbAutoLink);
		cbToday = (CheckBox) findViewById(R.id.cbCheckMarkToday);
		cbAllNotes = (CheckBox) findViewById(R.id.cbCheckMarkAllNotes);
		cbPersons = (CheckBox) findViewById(R.id.cbCheckMarkPersons);
		cbLocations = (CheckBox) findViewById(R.id.cbCheckMarkLocations);
		cbRemovePictures = (CheckBox) findViewById(R.id.cbRemovePicture);

		voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);
		// These setChecked calls run before any listener is attached, so the working copies are
		// seeded separately further down.
		switch (MainActivity.startInSetting) {
		case 1:
			rbToday.setChecked(true);
			break;
		case 2:
			rbAllNotes.setChecked(true);
			break;
		case 3:
			rbPersons.setChecked(true);
			break;
		case 4:
			rbLocations.setChecked(true);
			break;
		}

		switch (MainActivity.swipeLeft) {
		case 1:
			rbs1.setChecked(true);
			break;
		case 2:
			rbs2.setChecked(true);
			break;
		case 3:
			rbs3.setChecked(true);
			break;
		}

		// cBoxSetting is a bit mask: 1 for today, 2 for all notes, 4 for persons and 8 for
		// locations; a value of 5 ticks today and persons only.
		if ((MainActivity.cBoxSetting & 0x0001) == 1) {
			cbToday.setChecked(true);
		} else {
			cbToday.setChecked(false);
		}
		if ((MainActivity.cBoxSetting & 0x0002) == 2) {
			cbAllNotes.setChecked(true);
		} else {
			cbAllNotes.setChecked(false);
		}
		if ((MainActivity.cBoxSetting & 0x0004) == 4) {
			cbPersons.setChecked(true);
		} else {
			cbPersons.setChecked(false);
		}
		if ((MainActivity.cBoxSetting & 0x0008) == 8) {
			cbLocations.setChecked(true);
		} else {
			cbLocations.setChecked(false);
		}

		RingtoneManager manager = new RingtoneManager(SettingsActivity.this);

		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = manager.getCursor();
		alarmSoundList = new ArrayList<String>();
		// Column 0 holds the row id and column 2 the collection URI, so joining them with a slash
		// gives one playable URI per sound, such as the base URI followed by /17 for row 17.
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String uri = cursor.getString(2);
			alarmSoundList.add(uri + "/" + id);
		}
		// On a fresh start the stored sound index (0 when none is stored), the standard-or-custom
		// choice and the row height are read from preferences.
		if (eersteKeer) {
			voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);
			alarmAangepastNummer = voorkeuren.getInt("alarmsoundnumber", 0);
			boolean standardAlarmSound = voorkeuren.getBoolean(
					"standardalarmsound", true);
			if (standardAlarmSound) {
				if (!rbAlarmStandaard.isChecked()) {
					rbAlarmStandaard.setChecked(true);

				}
			} else {
				if (!rbAlarmAangepast.isChecked()) {
					rbAlarmAangepast.setChecked(true);
				}
			}
			rowMinHeight = voorkeuren.getBoolean("rowminheight", false);
		}
		// Shown one-based, so index 0 appears as 1.
		alarmNummer.setText(String.valueOf(alarmAangepastNummer + 1));
		autoLink.setChecked(MainActivity.showLinks);	
		cbRemovePictures.setChecked(MainActivity.autoRemovePictures);
		
		// Seeded here because the earlier setChecked calls ran before the listeners existed.
		tempSwipeLeftOptionNummer = MainActivity.swipeLeft;
		tempStartInSetting = MainActivity.startInSetting;
		if (rowMinHeight){
			rbrhMinimaal.setChecked(true);
		} else {
			rbrhNormaal.setChecked(true);
		}
		

		gSwipe.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbsets1:
					tempSwipeLeftOptionNummer = 1;
					break;
				case R.id.rbsets2:
					tempSwipeLeftOptionNummer = 2;
					break;
				case R.id.rbsets3:
					tempSwipeLeftOptionNummer = 3;
					break;

				}

			}
		});
		// Tapping the standard option plays the device's default notification sound as a preview.
		rbAlarmStandaard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rbAlarmStandaard.isChecked()) {

					// Only one preview plays at a time: the previous ringtone is stopped before a
					// new one is fetched.
					if (ring != null) {

						ring.stop();
					}
					Uri notification = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					ring = RingtoneManager.getRingtone(
							SettingsActivity.this, notification);
					ring.play();
				}

			}
		});
		rbAlarmAangepast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no notification sounds on the device, or fewer than the stored number,
				// there is nothing to preview.
				if ((rbAlarmAangepast.isChecked())
						&& (alarmAangepastNummer < alarmSoundList.size())) {
					if (ring != null) {
						ring.stop();
					}
					Uri notification = Uri.parse(alarmSoundList
							.get(alarmAangepastNummer));
					ring = RingtoneManager.getRingtone(
							SettingsActivity.this, notification);
					ring.play();
				}

			}
		});
		startIn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbStartToday:
					tempStartInSetting = 1;
					break;
				case R.id.rbStartAllNotes:
					tempStartInSetting = 2;
					break;
				case R.id.rbStartPersons:
					tempStartInSetting = 3;
					break;
				case R.id.rbStartLocations:
					tempStartInSetting = 4;
					break;

				}

			}
		});
		
		rbrhNormaal = (RadioButton) findViewById(R.id.rbrhNormaal);
		rbrhMinimaal = (RadioButton) findViewById(R.id.rbrhMinimaal);
		regelHoogte = (RadioGroup) findViewById(R.id.regelHoogte);
		// The row-height choice is kept in rowMinHeight, which onSaveInstanceState also keeps
		// across recreation.
		regelHoogte.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbrhNormaal:
					rowMinHeight = false;
					break;
				case R.id.rbrhMinimaal:
					rowMinHeight = true;
					break;
				}

			}
		});



		// Stepping also selects the custom option and plays the newly chosen sound; with an empty
		// sound list the button does nothing.
		vorige.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!(alarmSoundList.size() == 0)) {
					rbAlarmAangepast.setChecked(true);

					// Wraps around. With 5 sounds, stepping back from index 0 goes to 4, as does a
					// stored number past the sounds on this device.
					if (alarmAangepastNummer == 0 || alarmAangepastNummer >= alarmSoundList.size()) {
						alarmAangepastNummer = (alarmSoundList.size()) - 1;
					} else {
						alarmAangepastNummer -= 1;
					}
					alarmNummer.setText(String.valueOf(alarmAangepastNummer + 1));
					if (ring != null) {
						ring.stop();
					}

					Uri notification = Uri.parse(alarmSoundList
							.get(alarmAangepastNummer));
					ring = RingtoneManager.getRingtone(
							SettingsActivity.this, notification);
					ring.play();
				}

			}
		});
		volgende.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!(alarmSoundList.size() == 0)) {
					rbAlarmAangepast.setChecked(true);
					// Wraps around. With 5 sounds, stepping forward from index 4 (or a stored number
					// past the sounds on this device) goes to 0.
					if (alarmAangepastNummer >= (alarmSoundList.size()) - 1) {
						alarmAangepastNummer = 0;
					} else {
						alarmAangepastNummer += 1;
					}
					alarmNummer.setText(String.valueOf(alarmAangepastNummer + 1));
					if (ring != null) {
						ring.stop();
					}

					Uri notification = Uri.parse(alarmSoundList
							.get(alarmAangepastNummer));
					ring = RingtoneManager.getRingtone(
							SettingsActivity.this, notification);
					ring.play();

				}

			}
		});
		// The number button checks the custom option and previews the current index through that
		// option's click listener.
		alarmNummer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rbAlarmAangepast.performClick();

			}
		});

		// Closes without writing anything, so all edits made in the form are dropped.
		annuleer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		opslaan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the bit mask from the four checkboxes, the reverse of the reading in
				// onCreate; all four ticked gives 15.
				int setCb = 0;

				if (cbToday.isChecked()) {
					setCb += 1;
				}

				if (cbAllNotes.isChecked()) {
					setCb += 2;
				}
				if (cbPersons.isChecked()) {
					setCb += 4;
				}
				if (cbLocations.isChecked()) {
					setCb += 8;
				}

				// All settings go into one editor and are committed before MainActivity's statics
				// are updated.
				SharedPreferences.Editor editor = voorkeuren.edit();
				editor.putInt("swipeleftoptie", tempSwipeLeftOptionNummer);
				editor.putBoolean("autolink", autoLink.isChecked());
				editor.putBoolean("autoRemovePictures", cbRemovePictures.isChecked());
				editor.putInt("cBoxSetting", setCb);
				editor.putInt("startInSetting", tempStartInSetting);
				editor.putInt("alarmsoundnumber", alarmAangepastNummer);
				editor.putBoolean("standardalarmsound",
						rbAlarmStandaard.isChecked());
				// only store a sound when the chosen number exists on this device
				if (alarmAangepastNummer < alarmSoundList.size()) {
					editor.putString("alarmsoundstring",
							alarmSoundList.get(alarmAangepastNummer));
				}
				editor.putBoolean("rowminheight", rowMinHeight);
				// commit writes synchronously, so the values are stored before the screen closes.
				editor.commit();
				MainActivity.swipeLeft = tempSwipeLeftOptionNummer;
				MainActivity.showLinks = autoLink.isChecked();
				MainActivity.autoRemovePictures = cbRemovePictures.isChecked();
				MainActivity.cBoxSetting = setCb;
				MainActivity.startInSetting = tempStartInSetting;
				MainActivity.regelHoogte = rowMinHeight;
				// Pixel sizes for compact rows are 36 and 5 density-independent units, for example
				// 72 and 10 pixels at density 2.0; with normal rows both values stay as they were.
				if (rowMinHeight) {
					double schermDichtheid = getResources()
							.getDisplayMetrics().density;
					MainActivity.minimumRegelHoogte = (int) (36 * schermDichtheid);
					MainActivity.rechterMarge = (int) (5 * schermDichtheid);
				}
				
				finish();

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = true;

		// Handle item selection
		switch (item.getItemId()) {

		// Resets the form to the defaults without saving; the group listeners update the working
		// copies, and the user must still press save to apply them.
		case R.id.action_standaard_settings:
			rbAllNotes.setChecked(true);
			rbs3.setChecked(true);
			cbToday.setChecked(true);
			cbAllNotes.setChecked(false);
			cbPersons.setChecked(false);
			cbLocations.setChecked(false);
			autoLink.setChecked(true);
			cbRemovePictures.setChecked(true);
			rbAlarmStandaard.setChecked(true);
			rbrhNormaal.setChecked(true);
		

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
	 * Keeps the custom sound index and the row height across recreation; onCreate reads them back
	 * and then skips the stored preferences.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ALARMNUMMER, alarmAangepastNummer);
		outState.putBoolean(KEY_REGELHOOGTE, rowMinHeight);

	}

	/**
	 * Back acts as cancel and closes without saving.
	 */
	@Override
	public void onBackPressed() {

		annuleer.performClick();
		finish();
	}

}
