/*
 * Lets the user pick a date, an optional alarm time and a repeat rule for one item, and returns
 * them to the calling activity through the launching intent. Dates are whole day counts. They
 * become milliseconds through the formula base + 86400000 * days + 43200000 minus the time-zone
 * offset, and turn back into counts by measuring from 1 January 2015 to local noon of a clicked
 * day. The repeat rule lives in herhalingsOptie plus hAantal, hPeriode and hWeekDays. It arrives
 * packed into one integer extra, is edited in a dialog of radio buttons, and is packed again on
 * save. toonDatum must run for a date before any repeat text is built, because the text builders
 * read the day fields it fills. Extra dates for option 20 are written to the database as soon as
 * they are added in the dialog.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Several members are static, so the static resetOnregelmatig can reach them; their values also
 * carry over into later instances of this activity.
 */
public class KiesDatum extends Activity {
	CalendarView kalender;
	Button opslaan;
	Button annuleer;
	Button setAlarm;
	Button klokIsGezet;
	Button more;

	RadioButton rb1;
	RadioButton rb4;
	RadioButton rb7;
	RadioButton rb8;
	RadioButton rb9;
	RadioButton rb10;
	RadioButton rb11;
	RadioButton rb15;
	RadioButton rb16;
	RadioButton rb17;
	RadioButton rb18;
	RadioButton rb19;
	RadioButton periode;

	RadioGroup groep;

	NumberPicker pickerElke;
	NumberPicker pickerAantal;
	NumberPicker pickerPeriode;

	TimePicker klok;

	TextView datumVeld;
	TextView klokKopregel;
	TextView sLine1;
	TextView sLine2;
	TextView sLine3;
	TextView toevoegen;

	private DatesArrayAdapter dAdapter;

	View herhalingsOpties;
	View tijdKlok;

	LinearLayout xdwmy;

	public static CustomListView datesListView;

	/**
	 * Day counts from the shared base: dagenStraks is the chosen date and dagenNu is today. A
	 * dagenStraks of 0 means no date yet, and onCreate replaces it with today.
	 */
	private int dagenStraks = 0;
	private int dagenNu = 0;
	/**
	 * Repeat option in effect: 0 for none, 1 to 17 for the fixed choices, 18 for every hAantal
	 * units of period hPeriode (0 to 3), 19 for the weekdays in hWeekDays, and 20 for the list of
	 * extra dates.
	 */
	private static int herhalingsOptie = 0;
	//bit per Calendar-dagnummer (index 1 = zondag ... 7 = zaterdag)
	private int[] BIT = {0, 1, 64, 32, 16, 8, 4, 2};
	/**
	 * Packed form of the repeat rule used in the intent extras. Values below 100 are
	 * herhalingsOptie itself, 100 to 298 encode option 18, and 300 to 427 encode option 19;
	 * onCreate unpacks it and the save button packs it.
	 */
	private int repeatOptie = 0;

	private String[] korteDagNamen;
	private String[] langeDagNamen;
	private String[] dagNamen;
	private String dagNaam = "";
	private String datumNaam = "";
	private int dagNr = 1;
	private int weekInMaand = 0;
	private String maandNaam = "";
	private String periodeTekst ="";

	Boolean alarm = false;
	int hour24 = 0;
	int minute = 0;
	/**
	 * Alarm time stored as (hour * 60 + minute) * 1000 + 500. Any value below 500 means no alarm,
	 * so midnight (500) stays distinct from no alarm (0).
	 */
	int alarmTimeInMmin = 0;
	/**
	 * While false, the next past-date correction in the calendar handler shows no toast and sets
	 * this back to true.
	 */
	boolean dateWarning = true;

	Intent iin;

	/**
	 * Defaults for option 18: a count of 2 in period 0; the count picker also starts at 2.
	 */
	int hAantal = 2;
	int hPeriode = 0;
	/**
	 * Set when rb18 is already the chosen option as the dialog opens, or right after it is
	 * committed. While it is set, the groep listener treats one event for rb18 as editing: it
	 * clears the flag and leaves the dialog open.
	 */
	boolean cb18IsChecked = false;
	CheckBox cBoxAlarm;
	static CheckBox cBox;
	HorizontalScrollView hsvDays;
	ScrollView svHerhaling;

	/**
	 * Bit mask of chosen weekdays, one BIT entry per Calendar day number. For example, Monday and
	 * Wednesday give 64 + 16 = 80.
	 */
	int hWeekDays = 0; 
	/**
	 * Same role as cb18IsChecked, for rb19.
	 */
	boolean cb19IsChecked = false;

	CheckBox cb1e;
	CheckBox cb2e;
	CheckBox cb3e;
	CheckBox cb4e;
	CheckBox cb5e;
	CheckBox cb6e;
	CheckBox cb7e;

	TimeZone tz = TimeZone.getDefault();
	/**
	 * daysNew holds the date picked in the add-date calendar. defaultDag is where that calendar
	 * opens; it starts at the main date and moves to each date that is added.
	 */
	private int daysNew = 0;
	private int defaultDag = 0;

	/**
	 * Extra dates shown under option 20, loaded by the More button and kept sorted with
	 * SorteerDatesOpTijd.
	 */
	private ArrayList<Dates> datums;

	private int itemNummer = 0;

	/**
	 * Calendar day numbers (1 = Sunday to 7 = Saturday) in display order, starting at the locale's
	 * first day of the week. Index i belongs to checkbox cb(i+1)e.
	 */
	ArrayList<Integer> dagnummers;
	/**
	 * Suffix arrays, indexed by dagNr - 1 and weekInMaand - 1 respectively.
	 */
	String[] ordinal;
	String[] ordinal4;

	static Boolean terugkerend = false;
	/**
	 * Alarm time offered when the alarm box is ticked, and put back when no alarm is set.
	 */
	public static int defaultHour24 = 9;
	public static int defaultMinute = 0;

	/**
	 * Stays true unless a saved state is found; only then are the intent extras read.
	 */
	Boolean eersteKeer = true;
	DateFormat df;
	/**
	 * Same role as cb18IsChecked, for rb20.
	 */
	boolean cb20IsChecked = false;

	public static RadioButton rb20;

	static Button herhaling;

	/**
	 * Keys for the state kept across rotation and process death. hour24 and minute are not saved,
	 * because setAlarmTextButton rebuilds them from alarmTimeInMmin.
	 */
	private static final String KEY_GEKOZENDAG = "degekozendag";
	private static final String KEY_CBOX = "terugkerend";
	private static final String KEY_HERHAALOPTIE = "herhaalkeuze";
	private static final String KEY_HERHAALTEKST ="periodetekst";
	private static final String KEY_ALARMTIME = "alarmtime"; 
	private static final String KEY_CBOX_ALARM = "alarmtijd";
	private static final String KEY_HAANTAL = "haantal";
	private static final String KEY_HPERIODE = "hperiode";
	private static final String KEY_HWEEKDAYS = "hweekdays";
	private static final String KEY_ITEMNUMMER = "itemnummer";

	/**
	 * Restores or reads the state, builds the weekday order, shows the date and repeat text, then
	 * wires the listeners. The restore happens first because eersteKeer decides whether the intent
	 * extras may overwrite it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {//bundle bestaat! (rotatie en proces kill)
			terugkerend = savedInstanceState.getBoolean(KEY_CBOX);
			herhalingsOptie = savedInstanceState.getInt(KEY_HERHAALOPTIE);
			periodeTekst = savedInstanceState.getString(KEY_HERHAALTEKST);
			dagenStraks = savedInstanceState.getInt(KEY_GEKOZENDAG);
			itemNummer = savedInstanceState.getInt(KEY_ITEMNUMMER);

			alarm = savedInstanceState.getBoolean(KEY_CBOX_ALARM); 
			alarmTimeInMmin = savedInstanceState.getInt(KEY_ALARMTIME); 

			hAantal = savedInstanceState.getInt(KEY_HAANTAL);
			hPeriode = savedInstanceState.getInt(KEY_HPERIODE);
			hWeekDays = savedInstanceState.getInt(KEY_HWEEKDAYS);

			// Cancel hands this intent back, as on the first creation.
			iin = getIntent();
			// Skips the intent block below, so the restored values are not replaced by the extras
			// from the first launch.
			eersteKeer = false;
		} 

		// The theme has to be applied before setContentView for the inflated layout to use it.
		themeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_kies_datum);

		getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

		//resources voor herhaling scherm
		ordinal = getResources().getStringArray(R.array.ordinal);
		ordinal4 = getResources().getStringArray(R.array.ordinal4);

		// Has to follow setContentView, since it looks up kd_calendar in the layout.
		initializeCalendar();

		opslaan = (Button) findViewById(R.id.bkdOk);
		annuleer = (Button) findViewById(R.id.bkdAn);
		datumVeld = (TextView) findViewById(R.id.tvkdDatum);
		cBox = (CheckBox)findViewById(R.id.cbKdTerugkerend);
		cBox.setText(getString(R.string.xkd_0010)+ ":");
		herhaling = (Button) findViewById(R.id.bKdHerhaling);
		cBoxAlarm = (CheckBox)findViewById(R.id.cbKdAlarmAt);
		cBoxAlarm.setText(getString(R.string.xkd_0120)+ ":");
		setAlarm = (Button) findViewById(R.id.bKdAlarmTime);

		// Both name arrays are indexed by Calendar day number (1 to 7), matching the numbers in
		// dagnummers; index 0 is not used.
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
		korteDagNamen = dfs.getShortWeekdays();
		langeDagNamen = dfs.getWeekdays();
		Calendar cal = Calendar.getInstance();
		// Builds the seven day numbers from the locale's first day, wrapping from 7 to 1. With
		// Monday (2) first, the list is 2, 3, 4, 5, 6, 7, 1.
		int dagnummer = cal.getFirstDayOfWeek();
		dagnummers = new ArrayList<Integer>();
		dagnummers.add(dagnummer);
		for (int i = 1; i < 7; i++) {
			if (dagnummer == 7) {
				dagnummer = 1;
			} else {
				dagnummer++;
			}
			dagnummers.add(dagnummer);
		}

		if (eersteKeer) {//intent is pas actief als de bundle niet bestaat

			// Extras read here: key92 is the item's day count (0 for none), key77 the packed
			// repeat option, key512 the alarm time, and itemnummer the item id.
			iin = getIntent();
			Bundle b = iin.getExtras();
			dagenStraks = b.getInt("key92");

			repeatOptie = b.getInt("key77");
			alarmTimeInMmin = b.getInt("key512");
			itemNummer = b.getInt("itemnummer");
			// Prepares the cancel result now: RESULT_OK with key93 set to the unchanged starting
			// day, which is what finishing without saving hands back.
			iin.putExtra("key93",dagenStraks);
			setResult(RESULT_OK, iin);

			// Unpacks repeatOptie. For example, 201 falls in 200 to 258, giving option 18 with
			// hAantal 201 - 198 = 3 and hPeriode 1; 380 gives option 19 with hWeekDays 80. Values
			// below 100 or above 427 are the option number itself, and the extra fields go back to
			// their defaults.
			if ((repeatOptie >= 100) && (repeatOptie <= 427)) {
				if ((repeatOptie > 99) && (repeatOptie < 199)) {
					herhalingsOptie = 18;//spec repeat option
					hAantal = repeatOptie - 98;
					hPeriode = 0;
				} else if ((repeatOptie > 199) && (repeatOptie < 259))	{
					herhalingsOptie = 18;
					hAantal = repeatOptie - 198;
					hPeriode = 1;
				} else if ((repeatOptie > 259) && (repeatOptie < 289)) {
					herhalingsOptie = 18;
					hAantal = repeatOptie - 258;
					hPeriode = 2;
				} else if ((repeatOptie > 289) && (repeatOptie < 299)) {
					herhalingsOptie = 18;
					hAantal = repeatOptie - 288;
					hPeriode = 3;
				} else if ((repeatOptie > 299) && (repeatOptie < 428)) {//gekozen weekdagen
					herhalingsOptie = 19;
					hWeekDays = repeatOptie - 300;
				}
			} else {
				herhalingsOptie = repeatOptie;
				hAantal = 2;//default
				hPeriode = 0;//default
				hWeekDays = 0; //default
			}
		}
		//toon de datum
		dagenNu = ChangeItem.aantalDagenTotNuLocal();

		// A stored 0 means the item has no date yet, so today is used.
		if  (dagenStraks == 0) {
			dagenStraks = dagenNu;
		}
		// toonDatum fills dagNaam, dagNr, weekInMaand, datumNaam and maandNaam, which the repeat
		// texts below read.
		toonDatum(dagenStraks);	

		// Day count to milliseconds: 86400000 per day plus 43200000 (12 hours) lands at midday.
		// Subtracting the zone offset gives the instant the calendar shows. The same formula is
		// used throughout this class.
		long utcMsec = 1420066800000L + 86400000L * dagenStraks + 43200000L;
		long locMsec = utcMsec - tz.getOffset(utcMsec);
		dateWarning = false;//want toast moet alleen voor gebruiker verschijnen 
		kalender.updateCalendar(locMsec);

		// bepaal herhalingstekst
		if (herhalingsOptie == 0) {//onregelmatig
			terugkerend = false;
			cBox.setChecked(terugkerend);
			periodeTekst = getString(R.string.xkd_0012);
			herhaling.setText(periodeTekst);
		} else {
			terugkerend = true;
			cBox.setChecked(terugkerend);

			if (herhalingsOptie == 18) {
				periodeTekst = bepaalPeriodeTekstRB18(hAantal, hPeriode);
				herhaling.setText(periodeTekst);

			} else if  (herhalingsOptie == 19) {
				periodeTekst = bepaalPeriodeTekstRB19(hWeekDays);
				herhaling.setText(periodeTekst);

			} else if  (herhalingsOptie == 20) {
				periodeTekst = getString(R.string.xkd_0100);
				herhaling.setText(periodeTekst);

			} else {
				periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
				herhaling.setText(periodeTekst);
			}
		}

		// Turns the received or restored alarmTimeInMmin into hour24, minute, the box state and
		// the button text.
		setAlarmTextButton();

		// Ticking the box sets the default time; for example, 9:00 gives (9 * 60 + 0) * 1000 + 500
		// = 540500. Unticking stores 0.
		cBoxAlarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cBoxAlarm.isChecked()) {
					alarm = true;
					hour24 = defaultHour24;
					minute = defaultMinute;
					setAlarm.setText(getTime(hour24, minute));
					alarmTimeInMmin = (hour24 * 60 + minute) * 1000 + 500;
				} else {
					alarm = false;
					setAlarm.setText(getString(R.string.xkd_0125));
					alarmTimeInMmin = 0;
				}
			}
		});

		// Opens a time picker preset to hour24 and minute. Confirming stores the picked time and
		// ticks the alarm box.
		setAlarm.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				tijdKlok = View.inflate(KiesDatum.this, R.layout.alarmtijd, null);
				klokKopregel = (TextView) tijdKlok.findViewById(R.id.tvat_kopregel);
				klokKopregel.setText(getString(R.string.xkd_0120));
				klok = (TimePicker) tijdKlok.findViewById(R.id.timeClock);
				klok.setIs24HourView(MainActivity.is24);
				klok.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);				klokIsGezet = (Button) tijdKlok.findViewById(R.id.bat_klaar);

				// setHour and getHour exist from API 23; older devices use the current-hour calls
				// instead.
				if(Build.VERSION.SDK_INT >= 23 ){
					klok.setHour(hour24);
					klok.setMinute(minute);
				}else {
					klok.setCurrentHour(hour24);
					klok.setCurrentMinute(minute);
				}

				final Dialog dialog = new Dialog(KiesDatum.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

				dialog.setContentView(tijdKlok);
				dialog.show();

				klokIsGezet.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(Build.VERSION.SDK_INT >= 23 ){
							hour24 = klok.getHour();
							minute = klok.getMinute();
						}else {
							hour24 = klok.getCurrentHour();
							minute = klok.getCurrentMinute();
						}
						setAlarm.setText(getTime(hour24, minute));
						alarmTimeInMmin = (hour24 * 60 + minute) * 1000 + 500;
						alarm = true;
						cBoxAlarm.setChecked(alarm);
					}
				});
			}
		});	

		// Ticking the repeat box proposes option 4 at once; unticking sets option 0 with the
		// no-repeat text.
		cBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cBox.isChecked()) {
					terugkerend = true;
					herhalingsOptie = 4;// eerste voorstel
					periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
					herhaling.setText(periodeTekst);
				} else {
					terugkerend = false;
					periodeTekst = getString(R.string.xkd_0012);
					herhaling.setText(periodeTekst);
					herhalingsOptie = 0;
				}
			}
		});

		// Inflates the repeat dialog anew on every click, so the rb and checkbox fields always
		// point at the latest dialog's views. It opens on the short list of options, and More
		// switches to the long one.
		herhaling.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				herhalingsOpties = View.inflate(KiesDatum.this, R.layout.herhaling, null);

				rb1 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd1);
				rb4 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd4);
				rb7 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd7);
				rb8 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd8);
				rb9 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd9);
				rb10 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd10);
				rb11 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd11);
				rb15 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd15);
				rb16 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd16);
				rb17 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd17);
				rb18 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd18);
				rb19 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd19);
				rb20 = (RadioButton) herhalingsOpties.findViewById(R.id.rb_kd20);

				groep = (RadioGroup) herhalingsOpties.findViewById(R.id.rb_kd_groep);

				datesListView = (CustomListView) herhalingsOpties.findViewById(R.id.kd_dates_Listview);
				cb1e = (CheckBox) herhalingsOpties.findViewById(R.id.cb1e);
				cb2e = (CheckBox) herhalingsOpties.findViewById(R.id.cb2e);
				cb3e = (CheckBox) herhalingsOpties.findViewById(R.id.cb3e);
				cb4e = (CheckBox) herhalingsOpties.findViewById(R.id.cb4e);
				cb5e = (CheckBox) herhalingsOpties.findViewById(R.id.cb5e);
				cb6e = (CheckBox) herhalingsOpties.findViewById(R.id.cb6e);
				cb7e = (CheckBox) herhalingsOpties.findViewById(R.id.cb7e);

				more = (Button) herhalingsOpties.findViewById(R.id.bkdMore);
				svHerhaling = (ScrollView) herhalingsOpties.findViewById(R.id.svid_herhaling);
				hsvDays = (HorizontalScrollView) herhalingsOpties.findViewById(R.id.hsv_kd_days);
				xdwmy = (LinearLayout) herhalingsOpties.findViewById(R.id.LL_kd_xdwmy);
				sLine1 = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_shortline1);
				sLine2 = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_shortline2);
				sLine3 = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_shortline3);
				toevoegen = (TextView) herhalingsOpties.findViewById(R.id.tv_kd_Add);

				// The advanced options start hidden; More shows them and hides the short list.
				rb18.setVisibility(View.GONE); // rb's invisible maken
				xdwmy.setVisibility(View.GONE); //label met number and date picker invisible maken
				sLine3.setVisibility(View.GONE); //regel tussen rb18 en rb20
				rb20.setVisibility(View.GONE);
				datesListView.setVisibility(View.GONE);
				toevoegen.setVisibility(View.GONE);

				// The add-date calendar first opens on the main date.
				defaultDag = dagenStraks;
				daysNew = defaultDag;

				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Loads the item's extra dates that have not yet passed; this is the only
						// place datums is assigned.
						datums = Support.nietVerlopenPriloDates(KiesDatum.this, itemNummer);

						dAdapter = new DatesArrayAdapter(KiesDatum.this, R.layout.text_view,
								datums);

						datesListView.setAdapter(dAdapter);
						Support.setListViewHeightBasedOnChildren(KiesDatum.this, datesListView);

						rb1.setVisibility(View.GONE);
						rb4.setVisibility(View.GONE);
						rb9.setVisibility(View.GONE);
						rb11.setVisibility(View.GONE);
						rb7.setVisibility(View.GONE);
						rb8.setVisibility(View.GONE);
						rb10.setVisibility(View.GONE);
						rb15.setVisibility(View.GONE);
						rb16.setVisibility(View.GONE);
						rb17.setVisibility(View.GONE);
						sLine1.setVisibility(View.GONE);
						rb19.setVisibility(View.GONE);
						hsvDays.setVisibility(View.GONE);
						sLine2.setVisibility(View.GONE);
						more.setVisibility(View.GONE);
						rb18.setVisibility(View.VISIBLE);
						xdwmy.setVisibility(View.VISIBLE);
						sLine3.setVisibility(View.VISIBLE);
						rb20.setVisibility(View.VISIBLE);
						datesListView.setVisibility(View.VISIBLE);
						toevoegen.setVisibility(View.VISIBLE);

						// Scrolls to the top so the newly shown options are in view.
						svHerhaling.fullScroll(ScrollView.FOCUS_UP);
					}
				});
				// Labels follow the locale's week order, so cb1e is the locale's first weekday.
				cb1e.setText(korteDagNamen[dagnummers.get(0)]);//bepaal afkortingen van daggen en zet labels
				cb2e.setText(korteDagNamen[dagnummers.get(1)]);
				cb3e.setText(korteDagNamen[dagnummers.get(2)]);
				cb4e.setText(korteDagNamen[dagnummers.get(3)]);
				cb5e.setText(korteDagNamen[dagnummers.get(4)]);
				cb6e.setText(korteDagNamen[dagnummers.get(5)]);
				cb7e.setText(korteDagNamen[dagnummers.get(6)]);

				// Ticks each box whose bit is set in hWeekDays. For example, with hWeekDays 80 and
				// a Monday-first week, cb1e (Monday, 64) and cb3e (Wednesday, 16) are ticked.
				cb1e.setChecked((hWeekDays & BIT[dagnummers.get(0)]) == BIT[dagnummers.get(0)]);
				cb2e.setChecked((hWeekDays & BIT[dagnummers.get(1)]) == BIT[dagnummers.get(1)]);
				cb3e.setChecked((hWeekDays & BIT[dagnummers.get(2)]) == BIT[dagnummers.get(2)]);
				cb4e.setChecked((hWeekDays & BIT[dagnummers.get(3)]) == BIT[dagnummers.get(3)]);
				cb5e.setChecked((hWeekDays & BIT[dagnummers.get(4)]) == BIT[dagnummers.get(4)]);
				cb6e.setChecked((hWeekDays & BIT[dagnummers.get(5)]) == BIT[dagnummers.get(5)]);
				cb7e.setChecked((hWeekDays & BIT[dagnummers.get(6)]) == BIT[dagnummers.get(6)]);

				// Each day box rebuilds the rb19 label from the current boxes.
				// bepaalNieuweHerhalingOptieRB19 also unticks rb19, so the new set only takes
				// effect when rb19 is tapped again.
				cb1e.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
					}
				});

				cb2e.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
					}
				});

				cb3e.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
					}
				});

				cb4e.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
					}
				});

				cb5e.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
					}
				});

				cb6e.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
					}
				});

				cb7e.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rb19.setText(bepaalPeriodeTekstRB19(bepaalNieuweHerhalingOptieRB19()));
					}
				});

				// A one-value picker that only shows a fixed label beside the count and period
				// pickers.
				pickerElke = (NumberPicker) herhalingsOpties.findViewById(R.id.np_kd_elke);
				pickerElke.setMinValue(0);
				pickerElke.setMaxValue(0);
				pickerElke.setDisplayedValues(new String[]{getString(R.string.xkd_0050)});

				// The count runs from 2 to the maximum that Constants.MAXAANTAL gives for the
				// current period.
				pickerAantal = (NumberPicker) herhalingsOpties.findViewById(R.id.np_kd_aantal);
				pickerAantal.setMinValue(2);
				pickerAantal.setMaxValue(Constants.MAXAANTAL[hPeriode]);
				pickerAantal.setValue(hAantal);
				// A new count rewrites rb18's text and unticks it, so tapping rb18 commits the
				// change.
				pickerAantal.setOnValueChangedListener(new OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						hAantal = newVal;

						rb18.setText(bepaalPeriodeTekstRB18(hAantal, hPeriode));
						rb18.setChecked(false);

					}
				});

				pickerPeriode = (NumberPicker)herhalingsOpties.findViewById(R.id.np_kd_periode);
				pickerPeriode.setMinValue(0);
				pickerPeriode.setMaxValue(3);
				pickerPeriode.setDisplayedValues(new String[]{getString(R.string.jkd_0050), getString(R.string.jkd_0055),getString(R.string.jkd_0060),getString(R.string.jkd_0065)});
				pickerPeriode.setValue(hPeriode);
				// Monthly repeats (period 2) from a day after the 28th are refused by the groep
				// listener, and rb18 is drawn orange in that case.
				if ((hPeriode == 2) && (dagNr > 28)) {							
					rb18.setTextColor(Color.parseColor("#f7941d"));
				} else {
					rb18.setTextColor(MainActivity.defaultTextColor);//default textcolor system gevoelig
				}
				// A new period resets the count's maximum and lowers hAantal to it when the old
				// count is larger, so rb18 never shows a count beyond the allowed range.
				pickerPeriode.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						hPeriode = newVal;

						int newMax = Constants.MAXAANTAL[hPeriode];

						pickerAantal.setMaxValue(newMax);
						if (hAantal > newMax) {
							hAantal = newMax;
						}

						rb18.setText(bepaalPeriodeTekstRB18(hAantal, hPeriode));
						rb18.setChecked(false);

						if ((newVal == 2) && (dagNr > 28)) {										
							rb18.setTextColor(Color.parseColor("#f7941d"));
						} else {
							rb18.setTextColor(MainActivity.defaultTextColor);//default textcolor system gevoelig
						}
					}
				});

				toevoegen.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						//kalender in dialog venster om een extra datum toe te voegen
						resetOnregelmatig();

						// Adds one extra date. resetOnregelmatig has just made the item
						// non-recurring, and the calendar dialog opens at defaultDag.
						View kalender = View.inflate(KiesDatum.this, R.layout.kalender, null);
						CalendarView kal = (CalendarView) kalender.findViewById(R.id.cvkal_kalender);
						Button klaar = (Button) kalender.findViewById(R.id.bkal_klaar);

						long utcMsec = 1420066800000L + 86400000L * defaultDag + 43200000L;
						long locMsec = utcMsec - tz.getOffset(utcMsec);
						kal.updateCalendar(locMsec);

						final Dialog dialogkal = new Dialog(KiesDatum.this);
						dialogkal.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogkal.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						dialogkal.setContentView(kalender);
						dialogkal.show();

						klaar.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								dialogkal.dismiss();												
								//als de datum al is gekozen wordt er niets toegevoegd

								for (int i = 0; i < datums.size(); i++) {
									// Only day counts are compared, so a second entry on the same
									// day is refused whatever its time.
									if (daysNew == datums.get(i).getDays()) {
										Toast.makeText(KiesDatum.this, getString(R.string.xkd_0117), Toast.LENGTH_SHORT).show();
										return;																
									}								
								}

								//nieuwe datum opslaan in db
								DataBase info = new DataBase(KiesDatum.this);
								// The new row goes into the database immediately, before the main
								// screen is saved or cancelled.
								info.open();
								int recordnr = (int)info.createEntryPriloDate(itemNummer, daysNew, alarmTimeInMmin);
								info.close();

								//nieuwe datum toevoegen aan ListView
								Dates newDate = new Dates();
								newDate.setDays(daysNew);
								newDate.setRecordnr(recordnr);// het id van deze nieuwe datum
								newDate.setAlarmTime(alarmTimeInMmin);

								datums.add(newDate);					
								// Keeps the list in SorteerDatesOpTijd order, so index 0 is the
								// entry that rb20 adopts.
								Collections.sort(datums, new SorteerDatesOpTijd());
								dAdapter.notifyDataSetChanged();
								Support.setListViewHeightBasedOnChildren(KiesDatum.this, datesListView);

								// onthoud de nieuwe keuze 
								defaultDag = daysNew;
							}								
						});

						// A click maps the date to a day count the same way initializeCalendar
						// does, and past dates snap back to today. daysNew is only stored by the
						// Klaar button.
						kal.setEventHandler(new CalendarView.EventHandler() {
							@Override
							public void onDayClick(Date date) {
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);
								int year = cal.get(Calendar.YEAR);
								int month = cal.get(Calendar.MONTH);
								int day = cal.get(Calendar.DAY_OF_MONTH);

								Calendar toen = Calendar.getInstance();
								toen.set(2015, 0, 1, 0, 0, 0);
								long locToenMsec = toen.getTimeInMillis();
								Calendar straks = Calendar.getInstance();
								straks.set(year, month, day, 12, 0, 0);
								long locStraksMsec = straks.getTimeInMillis();

								int dagenNew = (int)((locStraksMsec - locToenMsec)/1000/60/60/24);

								int verschilDagen = dagenNew - ChangeItem.aantalDagenTotNuLocal();
								long utcMsec;
								long locMsec;

								if (verschilDagen < 0) {//datum kan niet vroeger zijn dan vandaag!
									daysNew = ChangeItem.aantalDagenTotNuLocal();
									utcMsec = 1420066800000L + 86400000L * daysNew + 43200000L;
									locMsec = utcMsec - tz.getOffset(utcMsec);
									kal.updateCalendar(locMsec);

								} else {
									daysNew = dagenNew;
									utcMsec = 1420066800000L + 86400000L * daysNew + 43200000L;
									locMsec = utcMsec - tz.getOffset(utcMsec);
									kal.updateCalendar(locMsec);
								}
							}
						});
					}
				});

				// Holds the repeat options; the groep listener dismisses it once a choice is
				// accepted.
				final Dialog dialog = new Dialog(KiesDatum.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

				dialog.setContentView(herhalingsOpties);

				// bepaal welke opties zichtbaar zijn
				long utcMsec = 1420066800000L + 86400000L * dagenStraks + 43200000L;
				// Decides which options fit the chosen day. After the 28th, rb7, rb11 and rb16 are
				// hidden; rb11 is also hidden on the 1st. rb8 and rb17 show only in the last 7
				// days; for example, day 25 of a 31-day month qualifies because 25 > 24.
				long locMsec = utcMsec - tz.getOffset(utcMsec);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(locMsec);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int monthMaxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

				if (day > 28) {
					rb7.setVisibility(View.GONE);
					rb11.setVisibility(View.GONE);
					rb16.setVisibility(View.GONE);
				}
				else {
					rb7.setVisibility(View.VISIBLE);
					//check if its day 1 of the month
					if (day == 1) {
						rb11.setVisibility(View.GONE);
					} else {
						rb11.setVisibility(View.VISIBLE);
					}
					rb16.setVisibility(View.VISIBLE);
				}
				if (day > (monthMaxDays - 7)) {// laatste week van de maand
					rb8.setVisibility(View.VISIBLE);
					rb17.setVisibility(View.VISIBLE);
				}
				else {
					rb8.setVisibility(View.GONE);
					rb17.setVisibility(View.GONE);
				}

				// Button and option numbers differ: rb8 is option 15, rb9 is 16, rb10 is 8, rb11
				// is 9, rb15 is 13, rb16 is 14 and rb17 is 17. The others match their number.
				rb1.setText(bepaalPeriodeTekst(1));
				rb4.setText(bepaalPeriodeTekst(4));
				rb7.setText(bepaalPeriodeTekst(7));
				rb8.setText(bepaalPeriodeTekst(15));
				rb9.setText(bepaalPeriodeTekst(16));
				rb10.setText(bepaalPeriodeTekst(8));
				rb11.setText(bepaalPeriodeTekst(9));
				rb15.setText(bepaalPeriodeTekst(13));
				rb16.setText(bepaalPeriodeTekst(14));
				rb17.setText(bepaalPeriodeTekst(17));
				rb18.setText(bepaalPeriodeTekstRB18(hAantal, hPeriode));
				rb19.setText(bepaalPeriodeTekstRB19(hWeekDays));
				rb20.setText(getString(R.string.xkd_0095));				
				// All three flags are cleared, and the switch below sets only the one for the
				// option already chosen.
				cb18IsChecked = false;
				cb19IsChecked = false;
				cb20IsChecked = false;


				// Preselects the current option. The groep listener is attached only afterwards,
				// so these calls do not close the dialog.
				switch (herhalingsOptie) {
				case 1:		rb1.setChecked(true);
				break;

				case 4:		rb4.setChecked(true); 
				break;

				case 7:		rb7.setChecked(true); 
				break;

				case 8:		rb10.setChecked(true); 
				break;

				case 9:		rb11.setChecked(true);
				break;

				case 13:	rb15.setChecked(true);	
				break;

				case 14:	rb16.setChecked(true);	
				break;				
				case 15:	rb8.setChecked(true);
				break;

				case 16:	rb9.setChecked(true);
				break;

				case 17:	rb17.setChecked(true);
				break;

				case 18: 	rb18.setChecked(true);
				cb18IsChecked = true;
				break;

				case 19:	rb19.setChecked(true);
				cb19IsChecked = true;
				break;				

				case 20: 	rb20.setChecked(true);
				cb20IsChecked = true;
				break;
				}

				dialog.show();

				groep.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// rb18, rb19 and rb20 stay open for editing. While an option's flag is
						// set, an event for it only clears the flag. A fresh selection is refused
						// while it would be invalid, and the dialog stays open.
						if (checkedId == R.id.rb_kd18)	{//decodeer rb18 status

							if  (cb18IsChecked) {//verwijder bewerken mogelijkheid van rb18
								cb18IsChecked = false;										
								return;

							} else {//test of deze status wordt geselecteerd
								// dagNr comes from the last toonDatum call, so this checks the
								// main date.
								if ((hPeriode == 2) && (dagNr > 28)) {//bewerken mogelijk?									

									// The toast names the day of the month that a monthly repeat
									// cannot follow.
									Toast.makeText(getApplicationContext(), getString(R.string.jkd_0070)+ " " + dagNr + " " + getString(R.string.jkd_0075),
											Toast.LENGTH_SHORT).show();	
									rb18.setChecked(false);
									return;//zodat je in de rb18 kunt blijven!
								}
							}
						}
						if (checkedId == R.id.rb_kd19)	{//decodeer rb19 status
							if  (cb19IsChecked) {//eerder geselecteerd, verwijder bewerken mogelijkheid van rb19 en niks doen
								cb19IsChecked = false;
								return;							
							} else { //nieuwe gebruik keuze
								// An empty weekday set (0) is not accepted.
								if (bepaalNieuweHerhalingOptieRB19() == 0) { //niks geselecteerd
									return;//dialog blijft zichtbaar
								}
							}
						}								
						//tijd en datum van de eerste extra datum worden overgenomen
						if (checkedId == R.id.rb_kd20)	{//decodeer rb20 status									

							if (cb20IsChecked) {//verwijder bewerken mogelijkheid van rb20
								cb20IsChecked = false;
								return;
							} else {
								if (datums.size() == 0) {// lijst met extra datums is leeg
									return;//en bewerkmogelijkheid blijft open
								} else {
									// Adopts the first extra date and its alarm time as the main
									// date, then refreshes the date text, alarm button and
									// calendar to match.
									alarmTimeInMmin = datums.get(0).getAlarmTime();
									dagenStraks = datums.get(0).getDays();
									toonDatum(dagenStraks);	
									setAlarmTextButton();
									long utcMsecStraks = 1420066800000L + 86400000L * dagenStraks + 43200000L;
									long locMsecStraks = utcMsecStraks - tz.getOffset(utcMsecStraks);
									kalender.updateCalendar(locMsecStraks);
								}
							}
						}
						// Every accepted choice makes the item recurring and closes the dialog
						// before the option is stored.
						terugkerend = true;
						cBox.setChecked(terugkerend);
						dialog.dismiss();

						switch (checkedId) {
						case R.id.rb_kd1: 	herhalingsOptie = 1;
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);
						break;

						case R.id.rb_kd18: 	herhalingsOptie = 18;
						periodeTekst = bepaalPeriodeTekstRB18(hAantal, hPeriode);
						herhaling.setText(periodeTekst);								
						cb18IsChecked = true;
						break;

						case R.id.rb_kd20: 	herhalingsOptie = 20;// bepaal periode op basis van (reeds gekozen extra) list
						herhaling.setText(getString(R.string.xkd_0100));
						cb20IsChecked = true;
						break;

						case R.id.rb_kd4: 	herhalingsOptie = 4;
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);
						break;

						case R.id.rb_kd19: 	herhalingsOptie = 19;
						// hWeekDays is read from the boxes only when rb19 is committed.
						hWeekDays = bepaalNieuweHerhalingOptieRB19();
						periodeTekst = bepaalPeriodeTekstRB19(hWeekDays);
						herhaling.setText(periodeTekst);
						cb19IsChecked = true;
						break;

						case R.id.rb_kd9: 	herhalingsOptie = 16;
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);
						break;

						case R.id.rb_kd11: 	herhalingsOptie = 9;
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);
						break;

						case R.id.rb_kd7: 	herhalingsOptie = 7;
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);									
						break;

						case R.id.rb_kd8: 	herhalingsOptie = 15;
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);
						break;

						case R.id.rb_kd10: 	herhalingsOptie = 8;
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);
						break;

						case R.id.rb_kd15:	herhalingsOptie = 13;
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);
						break;

						case R.id.rb_kd16: 	herhalingsOptie = 14;
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);
						break;

						case R.id.rb_kd17: 	herhalingsOptie = 17;
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);
						break;
						}
					}
				});
			}

		});

		// Returns the intent prepared in onCreate (key93 holds the starting day) with RESULT_OK.
		annuleer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, iin);
				datesListView = null;
				finish();
			}
		});

		// Packs the repeat rule back into repeatOptie. For example, option 18 with hAantal 3 and
		// hPeriode 1 gives 3 + 198 = 201, and option 19 with hWeekDays 80 gives 380. Option 20 and
		// all options below 18 pass through unchanged.
		opslaan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (herhalingsOptie >= 18 && herhalingsOptie != 20) {
					if (herhalingsOptie == 18)	{//aantal, elke, periode

						if (hPeriode == 0) {
							repeatOptie = hAantal + 98;
						} else if (hPeriode == 1) {
							repeatOptie = hAantal + 198;
						} else if (hPeriode == 2) {
							repeatOptie = hAantal + 258;
						} else if (hPeriode == 3) {
							repeatOptie = hAantal + 288;
						}
					} else if (herhalingsOptie == 19) {
						repeatOptie = hWeekDays + 300; //gekozen weekdagen
					}
				} else {
					repeatOptie = herhalingsOptie;
				}

				Intent iin = getIntent();
				iin.putExtra("key93",dagenStraks);
				iin.putExtra("key94", repeatOptie);
				iin.putExtra("keytimeinmmin", alarmTimeInMmin);
				// The result code is dagenNu rather than RESULT_OK. The extras carry the chosen
				// day, the packed option and the alarm time.
				setResult(dagenNu, iin);
				// Drops the static list reference so it no longer points at a view of this
				// finished activity.
				datesListView = null;
				finish();
			}
		});
	}

	//update alarmtekst op de button van de alarmtijd
	private void setAlarmTextButton() {
		// Values below 500 mean no alarm, so the default time is put back. Otherwise, for example,
		// 540500 / 1000 = 540 minutes gives hour 9 and minute 0.
		if (alarmTimeInMmin < 500) {
			alarm = false;
			hour24 = defaultHour24;
			minute = defaultMinute;
			setAlarm.setText(getString(R.string.xkd_0125));
			cBoxAlarm.setChecked(alarm);
		} else {
			alarm = true;
			int minutes = alarmTimeInMmin / 1000;
			hour24 = minutes/60;
			minute = minutes - (hour24*60);
			setAlarm.setText(getTime(hour24, minute));
			cBoxAlarm.setChecked(alarm);
		}
	}

	/**
	 * Text for the fixed options, built from the day fields set by toonDatum. Options 7 and 14
	 * index ordinal4 by weekInMaand - 1, and option 9 indexes ordinal by dagNr - 1. Unlisted
	 * numbers, 0 included, give an empty string.
	 */
	private String bepaalPeriodeTekst(int rOptie) {
		String periodeTxt;
		switch (rOptie) {
		case 1: 	periodeTxt = getString(R.string.xkd_0020);
		break;
		case 3: 	periodeTxt = getString(R.string.xkd_0025);
		break;
		case 4: 	periodeTxt = getString(R.string.xkd_0030)+ " "+dagNaam;
		break;
		case 8: 	periodeTxt = getString(R.string.xkd_0055);
		break;
		case 16: 	periodeTxt = getString(R.string.xkd_0085);
		break;
		case 9: 	periodeTxt = getString(R.string.xkd_0045)+" " + dagNr + ordinal[dagNr-1];
		break;
		case 7: 	periodeTxt = getString(R.string.xkd_0050)+" " + ordinal4[weekInMaand-1]+" "+ dagNaam + " " + getString(R.string.xkd_0052);
		break;
		case 15: 	periodeTxt = getString(R.string.xkd_0090)+" " + dagNaam + " " + getString(R.string.xkd_0052);
		break;
		case 13: 	periodeTxt = getString(R.string.xkd_0075)+" " + datumNaam;
		break;
		case 14: 	periodeTxt = getString(R.string.xkd_0080)+" " + ordinal4[weekInMaand-1]+" " + dagNaam + " "  +getString(R.string.xkd_0082)+ " " + maandNaam;
		break;
		case 17: 	periodeTxt = getString(R.string.xkd_0081)+" " + dagNaam + " " + getString(R.string.xkd_0082)+ " " + maandNaam;
		break;
		default: 	periodeTxt = ""; //optie 0 is geen herhaling										
		break;
		}

		return periodeTxt;
	}

	/**
	 * Text for option 18: the count and period label, plus an anchor from the date for periods 1
	 * to 3 (weekday, day of month with its suffix, or day and month). A period outside 0 to 3
	 * gives an empty string.
	 */
	private String bepaalPeriodeTekstRB18(int aantal, int periode) {
		String periodeTxt;
		switch (periode) {
		case 0: 	periodeTxt = getString(R.string.xkd_0050)+" " + aantal+ " "+
		getString(R.string.jkd_0050);;
		break;
		case 1: 	periodeTxt = getString(R.string.xkd_0050)+" " + aantal+ " "+
		getString(R.string.jkd_0055)+" "+ getString(R.string.xkd_0042)+
		" " + dagNaam;
		break;
		case 2: 	periodeTxt = getString(R.string.xkd_0050)+" " + aantal + " "+
		getString(R.string.jkd_0060)+" "+ getString(R.string.xkd_0072)+
		" " + dagNr + ordinal[dagNr-1];
		break;
		case 3: 	periodeTxt = getString(R.string.xkd_0050)+" " + aantal+ " "+
		getString(R.string.jkd_0065)+" "+ getString(R.string.xkd_0042)+
		" " + datumNaam;
		break;
		default: 	periodeTxt = "";
		break;
		}

		return periodeTxt;
	}

	/**
	 * Sums the BIT values of the ticked boxes. Each day has its own bit, so the sum equals a
	 * bitwise OR. Unticks rb19 as a side effect.
	 */
	private int bepaalNieuweHerhalingOptieRB19(){
		int xWeekDays;
		rb19.setChecked(false);
		xWeekDays = 0;

		if (cb1e.isChecked()) { //zet de gekozen dagen als bits in een integer									
			xWeekDays += BIT[dagnummers.get(0)];
		} 
		if (cb2e.isChecked()) {												
			xWeekDays += BIT[dagnummers.get(1)];
		} 
		if (cb3e.isChecked()) {												
			xWeekDays += BIT[dagnummers.get(2)];
		}
		if (cb4e.isChecked()) {												
			xWeekDays += BIT[dagnummers.get(3)];
		}
		if (cb5e.isChecked()) {												
			xWeekDays += BIT[dagnummers.get(4)];
		} 
		if (cb6e.isChecked()) {												
			xWeekDays += BIT[dagnummers.get(5)];
		} 
		if (cb7e.isChecked()) {												
			xWeekDays += BIT[dagnummers.get(6)];
		}
		return xWeekDays;

	}

	/**
	 * Lists the set days in locale week order. One or two days get long names and three or more
	 * get short ones. Commas separate all but the last two days, which are joined by the jkd_0080
	 * word. With Monday, Wednesday and Friday set, the tail reads " Mon, Wed <word> Fri". An empty
	 * mask gives the xkd_0030 text followed by a colon.
	 */
	private String bepaalPeriodeTekstRB19(int hDays) {
		String periodeTxt;
		String en;

		int teller = 0;
		boolean dag1 = false;
		boolean dag2 = false;
		boolean dag3 = false;
		boolean dag4 = false;
		boolean dag5 = false;
		boolean dag6 = false;
		boolean dag7 = false;

		if ((hDays&BIT[dagnummers.get(0)]) == BIT[dagnummers.get(0)]) {dag1 = true; teller++;}
		if ((hDays&BIT[dagnummers.get(1)]) == BIT[dagnummers.get(1)]) {dag2 = true; teller++;}
		if ((hDays&BIT[dagnummers.get(2)]) == BIT[dagnummers.get(2)]) {dag3 = true; teller++;}
		if ((hDays&BIT[dagnummers.get(3)]) == BIT[dagnummers.get(3)]) {dag4 = true; teller++;}
		if ((hDays&BIT[dagnummers.get(4)]) == BIT[dagnummers.get(4)]) {dag5 = true; teller++;}
		if ((hDays&BIT[dagnummers.get(5)]) == BIT[dagnummers.get(5)]) {dag6 = true; teller++;}
		if ((hDays&BIT[dagnummers.get(6)]) == BIT[dagnummers.get(6)]) {dag7 = true; teller++;}								

		if (teller == 0) {
			periodeTxt = getString(R.string.xkd_0030)+":";
		} else {
			periodeTxt = getString(R.string.xkd_0050);
			en = getString(R.string.jkd_0080);

			if (teller > 2) {//korte dagnamen
				dagNamen = korteDagNamen;
			} else {//lange dagnamen
				dagNamen = langeDagNamen;
			}

			int count = 0;

			if (dag1) {						
				periodeTxt = periodeTxt  + " " + dagNamen[dagnummers.get(0)];
				count++;
				if (count > 0) {
					if (count < (teller -1)) {
						periodeTxt = periodeTxt + ",";
					}
					else if (count < teller) {
						periodeTxt = periodeTxt + " " + en;
					}
				}

			}
			if (dag2) {						
				periodeTxt = periodeTxt + " " + dagNamen[dagnummers.get(1)] ;
				count++;
				if (count > 0) {
					if (count < (teller -1)) {
						periodeTxt = periodeTxt + ",";
					}
					else if (count < teller) {
						periodeTxt = periodeTxt + " " + en;
					}
				}
			}
			if (dag3) {						
				periodeTxt = periodeTxt + " " + dagNamen[dagnummers.get(2)] ;
				count++;
				if (count > 0) {
					if (count < (teller -1)) {
						periodeTxt = periodeTxt + ",";
					}
					else if (count < teller) {
						periodeTxt = periodeTxt + " " + en;
					}
				}

			}
			if (dag4) {						
				periodeTxt = periodeTxt + " " + dagNamen[dagnummers.get(3)] ;
				count++;
				if (count > 0) {
					if (count < (teller -1)) {
						periodeTxt = periodeTxt + ",";
					}
					else if (count < teller) {
						periodeTxt = periodeTxt + " " + en;
					}
				}

			}
			if (dag5) {						
				periodeTxt = periodeTxt + " " + dagNamen[dagnummers.get(4)];
				count++;
				if (count > 0) {
					if (count < (teller -1)) {
						periodeTxt = periodeTxt + ",";
					}
					else if (count < teller) {
						periodeTxt = periodeTxt + " " + en;
					}
				}

			}
			if (dag6) {						
				periodeTxt = periodeTxt + " " + dagNamen[dagnummers.get(5)];
				count++;
				if (count > 0) {
					if (count < (teller -1)) {
						periodeTxt = periodeTxt + ",";
					}
					else if (count < teller) {
						periodeTxt = periodeTxt + " " + en;
					}
				}

			}
			if (dag7) {						
				periodeTxt = periodeTxt + " " + dagNamen[dagnummers.get(6)] ;
				count++;
				if (count > 0) {
					if (count < (teller -1)) {
						periodeTxt = periodeTxt + ",";
					}
					else if (count < teller) {
						periodeTxt = periodeTxt + " " + en;
					}
				}
			}
		}
		return periodeTxt;
	}

	/**
	 * Turns a day count into the heading text and into the fields that the repeat texts read.
	 */
	private void toonDatum(int dagen) {
		long utcMsec;
		long locMsec;

		utcMsec = 1420066800000L + 86400000L * dagen + 43200000L;
		locMsec = utcMsec - tz.getOffset(utcMsec);

		Calendar calendar;
		SimpleDateFormat month_date;

		dagNaam = DateUtils.formatDateTime(KiesDatum.this, locMsec, DateUtils.FORMAT_SHOW_WEEKDAY);
		// Only the heading gets a capital first letter; dagNaam stays as formatted for use inside
		// sentences.
		String upperString = dagNaam.substring(0,1).toUpperCase(Locale.getDefault()) + dagNaam.substring(1);
		datumNaam = DateUtils.formatDateTime(KiesDatum.this, locMsec, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(locMsec);
		dagNr = calendar.get(Calendar.DAY_OF_MONTH);
		// Weeks are counted in blocks of 7 days from the 1st: day 15 gives (15 - 1) / 7 + 1 = 3,
		// and days 29 to 31 give 5.
		weekInMaand = (dagNr - 1) / 7 + 1;//nodig om dag in maand te bepalen
		month_date = new SimpleDateFormat("MMMM", Locale.getDefault());	
		maandNaam = month_date.format(calendar.getTime());

		String datum = upperString + "\n" + DateUtils.formatDateTime(KiesDatum.this, locMsec, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		datumVeld.setText(datum);
	}

	/**
	 * Wires the main calendar. Each tap becomes the new chosen day, and repeat options that do not
	 * fit that day are changed or dropped.
	 */
	public void initializeCalendar() {		
		kalender = (CalendarView) findViewById(R.id.kd_calendar);

		kalender.setEventHandler(new CalendarView.EventHandler() {
			@Override
			public void onDayClick(Date date) {	
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);

				Calendar toen = Calendar.getInstance();
				toen.set(2015, 0, 1, 0, 0, 0);//epoch
				long locToenMsec = toen.getTimeInMillis();
				Calendar straks = Calendar.getInstance();
				straks.set(year, month, day, 12, 0, 0);//in het midden van de dag
				long locStraksMsec = straks.getTimeInMillis();

				// Measuring to local noon keeps the truncating division on the right day even when
				// a daylight-saving shift makes the span an hour shorter or longer. For example, 2
				// January gives 36 hours, so 1 day.
				int dagenNew = (int)((locStraksMsec - locToenMsec)/1000/60/60/24);

				int verschilDagen = dagenNew - dagenNu;

				long utcMsec;
				long locMsec;

				// A past date snaps back to today; the toast is skipped once while dateWarning is
				// false.
				if (verschilDagen < 0) {
					dagenNew = ChangeItem.aantalDagenTotNuLocal();
					dagenStraks = dagenNew;
					utcMsec = 1420066800000L + 86400000L * dagenNew + 43200000L;
					locMsec = utcMsec - tz.getOffset(utcMsec);
					kalender.updateCalendar(locMsec);

					toonDatum(dagenNew);

					if (dateWarning) {
						Toast.makeText(getApplicationContext(), getString(R.string.jkd_0005), Toast.LENGTH_SHORT).show();
					} else {
						dateWarning = true;
					}												
				} else {//geldige datum gekozen	

					// Picking another main date drops option 20, which takes its main date from
					// the extra list.
					if (herhalingsOptie == 20) {
						herhalingsOptie = 0;
					}

					dagenStraks = dagenNew;

					utcMsec = 1420066800000L + 86400000L * dagenStraks + 43200000L;
					locMsec = utcMsec - tz.getOffset(utcMsec);
					kalender.updateCalendar(locMsec);

					toonDatum(dagenStraks);												
				}

				if (cBox.isChecked()) {//pas opties aan die voor deze dag niet bestaan
					utcMsec = 1420066800000L + 86400000L * dagenStraks + 43200000L;
					locMsec = utcMsec - tz.getOffset(utcMsec);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(locMsec);
					int dag = calendar.get(Calendar.DAY_OF_MONTH);

					// After the 28th, option 14 becomes 17 and option 7 becomes 15, since those
					// days always fall in the last week. Option 9 and monthly option 18 are
					// dropped, with a toast naming the day.
					if (((herhalingsOptie == 7) || (herhalingsOptie == 9) ||
							(herhalingsOptie == 14) || ((herhalingsOptie == 18) && (hPeriode == 2)))  && (dag > 28))
					{																		
						if (herhalingsOptie == 14) {
							herhalingsOptie = 17;//is nu elke datum laatste week in de maand
						} else if (herhalingsOptie == 7) {
							herhalingsOptie = 15;//is nu elke laatste in de maand
						} else if (herhalingsOptie == 18) {
							Toast.makeText(getApplicationContext(), getString(R.string.jkd_0070)+ " " + dagNr + " " + getString(R.string.jkd_0075),
									Toast.LENGTH_SHORT).show();	
							herhalingsOptie = 0;

						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.jkd_0070)+ " " + dagNr + " " + getString(R.string.jkd_0075),
									Toast.LENGTH_SHORT).show();
							herhalingsOptie = 0;
						}						
					}
					// Last-week options 15 and 17 on a day outside the final 7 days go back to 7
					// and 14. For example, day 20 of a 30-day month is not above 23, so 17 becomes
					// 14.
					if ((herhalingsOptie == 17) || (herhalingsOptie == 15)) {															
						int monthMaxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						if (dag > (monthMaxDays - 7)) {// laatste week van de maand												
						} else {
							if (herhalingsOptie == 17) {
								herhalingsOptie = 14;
							} else if (herhalingsOptie == 15) {
								herhalingsOptie = 7;
							}
						}
					}

				}

				// Same text selection as in onCreate, run again because the option may have
				// changed above.
				if (herhalingsOptie == 0) {//onregelmatig
					terugkerend = false;
					cBox.setChecked(terugkerend);
					periodeTekst = getString(R.string.xkd_0012);
					herhaling.setText(periodeTekst);

				} else {
					terugkerend = true;
					cBox.setChecked(terugkerend);

					if (herhalingsOptie == 18) {
						periodeTekst = bepaalPeriodeTekstRB18(hAantal, hPeriode);
						herhaling.setText(periodeTekst);

					} else if  (herhalingsOptie == 19) {
						periodeTekst = bepaalPeriodeTekstRB19(hWeekDays);
						herhaling.setText(periodeTekst);

					} else if  (herhalingsOptie == 20) {
						periodeTekst = getString(R.string.xkd_0100);
						herhaling.setText(periodeTekst);

					} else {
						periodeTekst = bepaalPeriodeTekst(herhalingsOptie);
						herhaling.setText(periodeTekst);
					}
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kies_datum, menu);
		return true;
	}

	/**
	 * The action bar's home arrow goes through onBackPressed, and so acts as cancel.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:// klik op het pijltje van de actionbar
			onBackPressed();
			result = true;
			break;				
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}


	/**
	 * Saves what onCreate restores. The static fields are saved too, since they do not survive
	 * process death.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(KEY_CBOX, terugkerend);
		outState.putInt(KEY_HERHAALOPTIE, herhalingsOptie);
		outState.putString(KEY_HERHAALTEKST, periodeTekst);
		outState.putInt(KEY_GEKOZENDAG, dagenStraks);

		outState.putBoolean(KEY_CBOX_ALARM, alarm);
		outState.putInt(KEY_ALARMTIME, alarmTimeInMmin);

		outState.putInt(KEY_HAANTAL, hAantal);
		outState.putInt(KEY_HPERIODE, hPeriode);
		outState.putInt(KEY_HWEEKDAYS, hWeekDays);
		outState.putInt(KEY_ITEMNUMMER, itemNummer);

	}

	/**
	 * Formats with the 24-hour or 12-hour pattern chosen by MainActivity.is24; the calendar's date
	 * part is today's and is not shown.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTime(int hr,int min) {
		Calendar calendar = Calendar.getInstance(); 
		calendar.set(Calendar.HOUR_OF_DAY, hr); 
		calendar.set(Calendar.MINUTE, min); 
		calendar.clear(Calendar.SECOND); 
		Format formatter;
		if (MainActivity.is24) {
			formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
		} else {
			formatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		}

		return formatter.format(calendar.getTime());
	}


	/**
	 * performClick runs the cancel listener, which already sets the result and finishes.
	 */
	@Override
	public void onBackPressed(){//back button works same as cancel
		annuleer.performClick();
		finish();
	}

	/**
	 * Static so it can act on the static views and option. It unticks rb20 and makes the item
	 * non-recurring with the no-repeat text. onCreate and the repeat dialog must have set those
	 * views before it runs.
	 */
	public static void resetOnregelmatig() {
		rb20.setChecked(false);
		herhalingsOptie = 0;
		terugkerend = false;
		cBox.setChecked(false);
		herhaling.setText(R.string.xkd_0012);
	}
}
