/*
 * Acts as a launch entry point: it stores device and database facts in shared preferences,
 * schedules a daily broadcast to NotificationPublisher, and restores reminders once per process on
 * a background thread. It then reads the launching intent's extras and forwards to MainActivity
 * with matching "sleutel" extras. The chosen list's colour, navigation path and start flag are
 * written into MainActivity's static fields before the start. setDeviceVariabelen runs before any
 * of this, so the preferences are written before MainActivity opens. Each branch finishes this
 * activity afterwards, so it never stays on the back stack.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StartActivity extends Activity {

	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;
	public static boolean remindersAreSet = false;
	public static int[] dividerColors = {0xAAC23B3B, 0xFFC23B3B, 0xAAC23B3B};
	/**
	 * Preferences file opened and written by setDeviceVariabelen.
	 */
	SharedPreferences voorkeuren;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme])); //Met Colored Status Bar
		setDeviceVariabelen();
		
		// Set the alarm to start at approximately 0:01 a.m. the next day
		boolean setAlarm = true;
        // Aim for 0:01 of the next day, keeping the current seconds and milliseconds. If the
        // activity opens during the first hour (hour 0), no alarm is registered on this launch.
        Calendar calendar = Calendar.getInstance();
        int uur = calendar.get(Calendar.HOUR_OF_DAY);
        if (uur < 1) {
        	setAlarm = false;
        }
        // 86400000 ms is one day, so adding it before setting the hour and minute lands on the
        // next calendar day. For example, 14:30 on day N becomes 0:01 on day N+1.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + 86400000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 1);

		// Start op 12 uur om 1 minuut en om de 24 uur dagelijks
        alarmMgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), NotificationPublisher.class);
		// With request code 0 and the same target, each launch yields a matching PendingIntent,
		// and setRepeating replaces any alarm already set for it rather than adding a second daily
		// alarm.
		alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
		if (setAlarm) { 
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
		}

        // The static flag keeps reminders from being rebuilt again for as long as the process
        // lives, even across later launches of this activity.
        if (!remindersAreSet) {
        	remindersAreSet = true;
	       	 Thread thr=new Thread(new Runnable() {
	       		 public void run() {
	       		// Terughalen herinneringen
	       		 Support.reproduceReminders(StartActivity.this);
	       		 }});
	       	 thr.start();
        }
        
        MainActivity.locked = false;
		MainActivity.hideCrossed = false;
		
        // Defaults used when the activity starts without an intent; only one branch below runs,
        // checked in the order shortcut, heute, alleNotizen, tekst, groep.
        boolean shortCut = false;
        boolean heute = false;
        boolean alleNotizen = false;
        boolean tekst = false;
        boolean groep = false;
        int type = -1;
        int recordNummer = -1;
        int rNummer = 0;
        Intent in = getIntent(); 
        if (in != null) {
            shortCut = in.getBooleanExtra("CheckShortCut", false);
            heute = in.getBooleanExtra("heute", false);
            alleNotizen = in.getBooleanExtra("alleNotizen", false);
            tekst = in.getBooleanExtra("tekst", false);
            groep = in.getBooleanExtra("groep", false);
            recordNummer = in.getIntExtra("ShortCutRecordnummer", -1);
            type = in.getIntExtra("ShortCutType", -1);
            rNummer = in.getIntExtra("recordnummer", 0);
        }
        if (shortCut) {
       	 	Intent start = new Intent(StartActivity.this, MainActivity.class);
       	 	int fallBack = 0;
       	 	if (heute) {
       	 		start.putExtra("sleutel2",true);
       	 	}
       	 	else {
       	 		start.putExtra("sleutel2",false);
       	 	}
       	 	// Maps the shortcut type to the sleutel3/sleutel4 extras and a fallback record number.
       	 	// For example, type 2 with no record gives sleutel3 true, sleutel4 true and record -3.
       	 	// A type outside 1 to 8 sets neither extra and falls back to 0.
       	 	switch (type) {
				case 1:
					start.putExtra("sleutel3",false);
					start.putExtra("sleutel4",true);
					fallBack = -2;
					break;
				case 2:
					start.putExtra("sleutel3",true);
					start.putExtra("sleutel4",true);
					fallBack = -3;
					break;
				case 3:
					start.putExtra("sleutel3",false);
					start.putExtra("sleutel4",false);
					fallBack = 0;
					break;
				case 4:
					start.putExtra("sleutel3",false);
					start.putExtra("sleutel4",false);
					fallBack = 0;
					break;
				case 5:
					start.putExtra("sleutel3",false);
					start.putExtra("sleutel4",true);
					fallBack = -2;
					break;
				case 6:
					start.putExtra("sleutel3",false);
					start.putExtra("sleutel4",true);
					fallBack = -2;
					break;
				case 7:
					start.putExtra("sleutel3",false);
					start.putExtra("sleutel4",false);
					fallBack = 0;
					break;
				case 8:
					start.putExtra("sleutel3",false);
					start.putExtra("sleutel4",false);
					// Type 8 ignores any passed record so that the fallback 0 is used, and it adds
					// a menu option code.
					recordNummer = -1;
					fallBack = 0;
					start.putExtra("menuoptiecode", 1);
					break;
			}
       	 	boolean bestaatNiet = false;
	       	// A missing record (-1) takes the fallback directly. Otherwise the database is asked
	       	// whether the record is deleted; a deleted record shows a toast and also falls back.
	       	if (recordNummer == -1) { //Voor nieuwe lijst
	       		recordNummer = fallBack;
	       	}
	       	else {
				DataBase info = new DataBase(getApplicationContext());
				info.open();
				bestaatNiet = info.checkDeleted(recordNummer);
				info.close();
				if (bestaatNiet) {
					Toast.makeText(this, getString(R.string.jsa_0005), Toast.LENGTH_SHORT).show();
					recordNummer = fallBack;
				}
	       	}
	       	MainActivity.lijstKleur = Support.getLijstKleur(StartActivity.this, recordNummer);
	       	start.putExtra("sleutel1",recordNummer);
	       	MainActivity.metIntentGestart = true;
        	// The path is rebuilt for the chosen record, including a fallback value such as -2,
        	// unless the record was deleted, in which case the stored positions are cleared so
        	// that MainActivity opens at the top.
        	if (!bestaatNiet) {
	       		bepaalPad(recordNummer);
        	}
        	else {
        		MainActivity.clearPositie(); //en ga naar de Hoofdpagina
        	}
            startActivity(start);
			finish();
        }
        else if (heute) {
       	 	Intent start = new Intent(StartActivity.this, MainActivity.class);
			MainActivity.lijstKleur = 0;
			start.putExtra("sleutel1",0);
			start.putExtra("sleutel2",true); //Indicatie Vandaag gebruiken
			start.putExtra("sleutel3",false);
			start.putExtra("sleutel4",false);
			start.putExtra("recordnummer",rNummer);
			MainActivity.metIntentGestart = true;
			MainActivity.clearPositie();
			start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(start);
			finish();
        }
        else if (alleNotizen) {
       	 	Intent start = new Intent(StartActivity.this, MainActivity.class);
			MainActivity.lijstKleur = 0;
			start.putExtra("sleutel1",0);
			start.putExtra("sleutel2",false); // geen Vandaag
			start.putExtra("sleutel3",false);
			start.putExtra("sleutel4",false);
			MainActivity.metIntentGestart = true;
			MainActivity.clearPositie();
			start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(start);
			finish();
        }
        else if (tekst) {
			MainActivity.lijstKleur = 0;
			// The tekst and groep flags can only be true when the intent was non-null, so reading
			// further extras from it here is reached only with an intent present.
			int positie = in.getIntExtra("positie", 0);
			MainActivity.widget = true;
			Intent start = new Intent(this, MainActivity.class);
			start.putExtra("positie", positie);
			start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(start);
			finish();
        }
        else if (groep) {
        	int recnr = in.getIntExtra("recnr", 0);
        	int positie = in.getIntExtra("positie", 0);
			MainActivity.lijstKleur = Support.getLijstKleur(StartActivity.this, recnr);
       	 	Intent start = new Intent(StartActivity.this, MainActivity.class);
			start.putExtra("sleutel1", recnr);
			start.putExtra("sleutel2", true); //Indicatie Vandaag gebruiken
			start.putExtra("sleutel3", false);
			start.putExtra("sleutel4", false);
			MainActivity.metIntentGestart = true;
			MainActivity.clearPositie();
			// Seeds the first navigation level with the widget's position and a top row. When the
			// position is above 2, a value two rows higher is inserted at index 0; for example,
			// position 5 inserts 3. A second level with zeros is then opened.
			MainActivity.positie.add(0, positie);
			MainActivity.bovenste.add(MainActivity.niveau, 0);
			if (positie > 2) {
				MainActivity.bovenste.add(0, positie - 2);
			}
			MainActivity.niveau++;
			MainActivity.positie.add(MainActivity.niveau, 0);
			MainActivity.bovenste.add(MainActivity.niveau, 0);
			// setFlags replaces all flags, whereas the earlier branches use addFlags.
			start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(start);
			finish();
        }
        else {
			MainActivity.lijstKleur = 0;
       	 	Intent start = new Intent(StartActivity.this, MainActivity.class);
            startActivity(start);
			finish();
        }
	}

	// Bouwt het pad van het record tot de top en zet de posities per niveau
	private void bepaalPad(int recordNr) { 
 		// Holds the record followed by its ancestors, nearest first, collected by following
 		// getParent until it is 0 or below.
 		ArrayList<Item> boom = new ArrayList<Item>();
		DataBase info = new DataBase(getApplicationContext());
		info.open();
		boom.add(info.getSingleItem(recordNr));
		int ouder = boom.get(0).getParent();
		Item temp = new Item();
		while (ouder > 0) {
			temp  = info.getSingleItem(ouder);
			boom.add(temp);
			ouder = temp.getParent();
		}
		MainActivity.clearPositie();
		ArrayList<String> namen = new ArrayList<String>();
		// Walks from the root down to the record, finding each item's index among its siblings by
		// name. That index becomes the level's position, and two rows above it (clamped at 0)
		// becomes the top row. For example, index 6 gives 4 and index 1 gives 0. A name not found
		// gives -1 and a top row of 0. Duplicate names resolve to the first match.
		for (int i = (boom.size() - 1); i > -1; i--) {
			namen = (info.getItems(boom.get(i).getParent()));
			int plaats = namen.indexOf(boom.get(i).getName()); 
			MainActivity.positie.add(MainActivity.niveau, plaats);
			int eerste = (plaats - 2);
			if (eerste < 0) {
				eerste = 0;
			}
			MainActivity.bovenste.add(MainActivity.niveau, eerste);
			MainActivity.niveau++;
			// Each step also appends a zeroed entry for the level below, so the last level added
			// is the record's own content.
			MainActivity.positie.add(MainActivity.niveau, 0);
			MainActivity.bovenste.add(MainActivity.niveau, 0);
		}
		info.close();
     }

	private void setDeviceVariabelen() {
		voorkeuren = getSharedPreferences(Constants.FILENAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = voorkeuren.edit();
		editor.putBoolean("isTablet", getResources().getBoolean(R.bool.isTablet));

		DataBase info = new DataBase(StartActivity.this);
		info.open();
		// Records whether any shopping lists exist.
		editor.putBoolean("boodschappenlijstAanwezig", info.checkForShoppingLists());
		info.close();
		//Controleren of Gebruikerslandcode 'ir' [Iran] is, en in zo'n geval het Goodwillfactor van 95 gebruiken.
		String ctry = getUserCountry(this);
		if (ctry != null) {
			if (ctry.equals("ir")) {
				editor.putInt("goodwill", 95);
			}
			else {
				editor.putInt("goodwill", 0);
			}			
		}
		else {
			editor.putInt("goodwill", 0);
		}
		// toets of pad-puntrecord 'nog' bestaat
		int td = voorkeuren.getInt("groepitemsperloc", 0);
		if (td > 0) {
			info = new DataBase(this);
			info.open();
			if (info.checkRecord(td)) {
				if (info.checkDeleted(td)) {
					info.setDeleteFieldUndo(td);
				}
			}
			else {
				editor.putInt("groepitemsperloc", 0);
			}
			info.close();
		}
		// commit writes synchronously, so the values are stored before MainActivity can read them.
		editor.commit();
	}
	
	/**
	 * Returns a lowercase two-letter country code: first from the SIM, then from the network, then
	 * from the configured locale. The network and locale sources are tried only on non-CDMA
	 * phones, so a CDMA phone without a valid SIM code gets null. Any exception also gives null.
	 */
	public static String getUserCountry(Context context) {
	    	try {
	    		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    		final String simCountry = tm.getSimCountryIso();
	    		if (simCountry != null && simCountry.length() == 2) 
	    		{
	    			return simCountry.toLowerCase(Locale.US);
	    		}
	    		else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) 
	    		{
	    			String networkCountry = tm.getNetworkCountryIso();
	    			if (networkCountry != null && networkCountry.length() == 2)
	    			{
	    				return networkCountry.toLowerCase(Locale.US);
	    			}
	    			else 
	    			{
	    				String ret = context.getResources().getConfiguration().locale.getCountry();
	    				if (ret != null && ret.length() == 2)
	    				{
	    					return ret.toLowerCase(Locale.US);
	    				}
	    			}
	    		}
	    	} 
	    	catch (Exception e) 
	    	{
	    		return null;
	    	}
	    	return null;
    }
	
	
}
