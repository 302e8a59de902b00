/*
 * Lets the user tick rows of the list now shown and then removes them: plain items are deleted
 * from the database along with their reminder, while recurring items in the today view with no
 * parent are moved to their next date instead. Each checkbox row is a Model in the static lijst,
 * built by name from DynamicListView.mItemList2 in the same order, so index i names the same item
 * in both lists. Every removal goes through wisItem, which keeps that list, the adapter id map and
 * MainActivity's counters in step. After the delete button runs, MainActivity is restarted with
 * its current filter extras, and initieel, kept in the saved bundle, tells onCreate whether to
 * build lijst afresh or reuse it.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class SelectToDelete extends Activity implements View.OnClickListener {

	
	Button wissen, annuleer;
	/**
	 * Static so the ticks outlive recreation of the activity; it must match
	 * DynamicListView.mItemList2 in length and order, because the delete handler reads both lists
	 * with one index.
	 */
	private static ArrayList<Model> lijst;
	private InteractiveArrayAdapter adapterm;
	private CustomListView listView;
    /**
     * Row index from the "sleutel50" extra; the list scrolls to it on the first build only.
     */
    private int gaNaarPositie;
    Intent alarmIntent;
    AlarmManager alarmManager;
    PendingIntent alarmPendingIntent;

    private static final String KEY_INITIEEL = "initieel";
    /**
     * True until lijst has been built once. It is saved in the bundle, so a recreated activity
     * reuses the existing ticks instead of resetting them.
     */
    private boolean initieel = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if(savedInstanceState!=null) {
            initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
        }
        // After a process restart lijst and the list it was built from are gone: back to the list.
        if (!initieel && lijst == null) {
            finish();
            return;
        }

        // The theme is applied before setContentView so the layout inflates with it.
        themeUtils.onActivityCreateSetTheme(this);

		setContentView(R.layout.activity_select_to_delete);
		
		this.getWindow().getDecorView().setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

		// Display density truncated to an int (2.75 becomes 2) and used below as the divider
		// height in pixels.
		MainActivity.hoogte = (int) this.getResources().getDisplayMetrics().density;

		wissen = (Button) findViewById(R.id.bStdOk);
		annuleer = (Button) findViewById(R.id.bStdAn);
		listView = (CustomListView) findViewById(R.id.Std_Listview);
        // Rows are separated by a gradient built from StartActivity.dividerColors.
        listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, StartActivity.dividerColors));
        listView.setDividerHeight(MainActivity.hoogte);

		if (initieel) {
			
			Intent intent = getIntent();
			gaNaarPositie = intent.getExtras().getInt("sleutel50");
			// Initial ticks: inside a parent whose group value has bit 0x10 set, struck items are
			// pre-ticked, or every row if nothing is struck; elsewhere only struck non-group items
			// are pre-ticked.
			if(MainActivity.parent > 0 ) {
				DataBase database = new DataBase(getApplicationContext());
				database.open();
				int groepWaarde = database.getGroupValue(MainActivity.parent);
				database.close();
				if((groepWaarde & 0x10) == 0x10) {
					if(checkStrike())
						lijst = getStrike();
					else
						lijst = getTrue();
				} else {
					lijst = getStrike();
				}
			} else
				lijst = getStrike();
			
			adapterm = new InteractiveArrayAdapter(this, lijst);
			listView.setAdapter(adapterm);
			listView.setSelection(gaNaarPositie);
			initieel = false;
		} else {
			// On recreation, the existing lijst and its ticks are wrapped in a new adapter.
			adapterm = new InteractiveArrayAdapter(this, lijst);
			listView.setAdapter(adapterm);
		}

		annuleer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Emptying the shared static list here means no ticks are still held after the
				// screen closes.
				lijst.clear();
				finish();
			}
		});

		wissen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// This one connection serves plain deletions; date moves open their own in
				// verschuifDatum.
				DataBase database = new DataBase(getApplicationContext());
				database.open();
				int terugkerend = 0;
				// Walks backwards because wisItem removes index i from mItemList2, so the lower
				// indices still to visit keep pointing at the same items as in lijst.
				for (int i = lijst.size()-1; i > -1; i--) {
					if (lijst.get(i).isSelected()) {
                        // Groups are not deleted here: each ticked group shows a toast and stays.
                        if (DynamicListView.mItemList2.get(i).getGroup()){
                            Toast.makeText(SelectToDelete.this, getString(R.string.jsd_0005), Toast.LENGTH_LONG ).show();
                            continue;
                        } else
						if(MainActivity.today && MainActivity.parent == 0 && DynamicListView.mItemList2.get(i).getRepeat() > 0) {
							// Counts moved items for the closing toast; case 20 takes the count
							// back when it finds no later date.
							terugkerend++;
                            Calendar calendar = Calendar.getInstance();
							// nuDagen is today's day number and datum is the item's. Each case
							// advances datum until it is later than today and fits the repeat
							// rule.
							int nuDagen = ChangeItem.aantalDagenTotNuLocal();
							int datum = DynamicListView.mItemList2.get(i).getDays();
                            TimeZone tz = TimeZone.getDefault();
							// Each tLong below turns a day number into noon of that day: a fixed
							// base, plus datum days of 86400000 ms, plus 43200000 ms, minus the
							// default zone's offset. Noon keeps a one-hour offset shift inside the
							// same date, so the Calendar fields read that day.
							switch(DynamicListView.mItemList2.get(i).getRepeat()) {
								case 1: //daily
									// Example: datum 100 with nuDagen 103 gives 104.
									while (datum <= nuDagen)
										datum += 1;
									verschuifDatum(datum, i);
									break;
								case 3: //business days
                                    int weekDag = 0;
									// Calendar.SUNDAY is 1 and SATURDAY is 7, so the loop moves a
									// day at a time until it is past today and on a weekday.
									// weekDag starts at 0, so a datum already later than today
									// takes no step.
									while (datum <= nuDagen || (weekDag == 1 || weekDag == 7)) {
                                        datum += 1;
                                        Long tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                        Long utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
                                        weekDag = calendar.get(Calendar.DAY_OF_WEEK);
                                    }
                                    verschuifDatum(datum, i);
									break;
								case 4: //weekly
									while (datum <= nuDagen)
										datum += 7;
									verschuifDatum(datum, i);
									break;
								case 7: //monthly, same weekday in the same week of the month
                                    long tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                    long utcMillis = tLong - tz.getOffset(tLong);
                                    calendar.setTimeInMillis(utcMillis);
									// Week-of-month index from the day of the month, e.g. day 15
									// gives 14/7+1 = 3. A 21-day jump plus 7-day steps keep the
									// weekday and stop at the first later date with the same
									// index, at least 28 days ahead.
									int dagMaand = (calendar.get(Calendar.DAY_OF_MONTH)-1)/7+1;
                                    int weekVanMaand = 0;
                                    datum = datum + 21;
                                    while (datum <= nuDagen || weekVanMaand != dagMaand) {
                                        datum += 7;
                                        tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                        utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
                                        weekVanMaand = (calendar.get(Calendar.DAY_OF_MONTH)-1)/7+1;
                                    }
									verschuifDatum(datum, i);
									break;
		                        case 8: //last day of the month
                                    weekDag = 0;
									// Reads the day after datum: the loop stops when that day is
									// the 1st, so datum lands on the last day of a month. weekDag
									// starts at 0, so at least one step is taken.
									while (datum <= nuDagen || weekDag != 1) {
                                        datum += 1;
                                        tLong = 1420066800000L + 86400000L * (datum + 1) + 43200000L;
                                        utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
                                        weekDag = calendar.get(Calendar.DAY_OF_MONTH);
                                    }
									verschuifDatum(datum, i);
									break;
		                        case 9: //monthly on the same day of the month
                                    tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                    utcMillis = tLong - tz.getOffset(tLong);
                                    calendar.setTimeInMillis(utcMillis);
									// Steps one day at a time until the day of the month equals
									// the original's; tempDag starts at 0, so at least one step is
									// taken. A 31st therefore recurs only in months that have 31
									// days.
									int dagVanMaand = calendar.get(Calendar.DAY_OF_MONTH);
                                    int tempDag = 0;
									while (datum <= nuDagen || dagVanMaand != tempDag) {
                                        datum += 1;
                                        tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                        utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
                                        tempDag = calendar.get(Calendar.DAY_OF_MONTH);
                                    }
									verschuifDatum(datum, i);
									break;
								case 13:
                                    tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                    utcMillis = tLong - tz.getOffset(tLong);
                                    calendar.setTimeInMillis(utcMillis);
									dagVanMaand = calendar.get(Calendar.DAY_OF_MONTH);
                                    tempDag = 0;
									// Skips 337 days plus as many whole 366-day blocks as fit
									// before today, then steps to the next day with the original
									// day of month. Example: datum 100 and nuDagen 500 give one
									// block, so datum becomes 803 before stepping.
									int veelvoud = (nuDagen - datum)/366;
									datum = datum + 337 + veelvoud * 366;
									while (datum <= nuDagen || dagVanMaand != tempDag) {
                                        datum += 1;
                                        tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                        utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
                                        tempDag = calendar.get(Calendar.DAY_OF_MONTH);
                                    }
									verschuifDatum(datum, i);
									break;
		                        case 14: //EVERY YEAR ON THE SAME WEEKDAY
                                    tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                    utcMillis = tLong - tz.getOffset(tLong);
                                    calendar.setTimeInMillis(utcMillis);
									// Keeps the weekday by stepping 7 days after a first jump of
									// 336 days (48 weeks). It stops when the date is past today,
									// in the same week index of the month and in the same month as
									// the original.
									dagVanMaand = calendar.get(Calendar.DAY_OF_MONTH);
									int oudeMaand = calendar.get(Calendar.MONTH);
									int weekVanDeMaand = (dagVanMaand - 1) / 7 + 1;
                                    weekVanMaand = 0;
                                    int maand = 0;
									datum = datum + (8 * 42);
		                        	while (datum <= nuDagen || weekVanMaand != weekVanDeMaand || maand != oudeMaand) {
                                        datum += 7;
                                        tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                        utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
                                        weekVanMaand = (calendar.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
                                        maand = calendar.get(Calendar.MONTH);
                                    }
		                			verschuifDatum(datum, i);
		                        	break;
		                 	    case 15: //same weekday in the last week of the month
                                    // Steps whole weeks, at least once, until the date is past
                                    // today and in the last seven days of its month. In a 30-day
                                    // month that means day 24 or later, since dag must exceed
                                    // max-7 = 23.
                                    datum += 7;
                                    tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                    utcMillis = tLong - tz.getOffset(tLong);
                                    calendar.setTimeInMillis(utcMillis);
                                    int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                    int dag = calendar.get(Calendar.DAY_OF_MONTH);
		                        	while(datum <= nuDagen || dag <= (max-7)) {
		                            	datum += 7;
                                        tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                        utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
                                        max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                        dag = calendar.get(Calendar.DAY_OF_MONTH);
	                            	}
		                            verschuifDatum(datum, i);
	                            	break;
		                 	    case 16: //first day of the month
		                 	    	weekVanMaand = 0;
									// Steps to the first 1st of a month after today; here
									// weekVanMaand holds the day of the month.
									while (datum <= nuDagen || weekVanMaand != 1) {
                                        datum += 1;
                                        tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                        utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
                                        weekVanMaand = calendar.get(Calendar.DAY_OF_MONTH);
                                    }
									verschuifDatum(datum, i);
		                        	break;
		                 	    case 17: //yearly, same weekday in the last week of the month
		                 	    	// Jumps 350 days (50 weeks), then steps whole weeks until past
		                 	    	// today and in the month's last seven days, as in case 15.
		                 	    	datum = datum + 350;
                                    tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                    utcMillis = tLong - tz.getOffset(tLong);
                                    calendar.setTimeInMillis(utcMillis);
                                    dag = calendar.get(Calendar.DAY_OF_MONTH);
                                    max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		                 	    	while(datum <= nuDagen || dag <= (max-7)) {
		                            	datum += 7;
                                        tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                        utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
                                        dag = calendar.get(Calendar.DAY_OF_MONTH);
                                        max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		                     	    }
			                        verschuifDatum(datum, i);
		                        	break;
		                 	    case 20: //For Every Alarm
                                    ArrayList<Dates> tempDagen1 = new ArrayList<>();
                                    // Takes the first entry from Support.nietVerlopenPriloDates
                                    // whose day is later than the item's current day, and keeps
                                    // that day and its alarm time.
                                    tempDagen1 = Support.nietVerlopenPriloDates(SelectToDelete.this, DynamicListView.mItemList2.get(i).getRecordnr());
                                    boolean bevestigd = true;
                                    int tempDagen1Dagen = -1;
                                    int tempDagen1Tijd = -1;
                                    for(int m = 0; m < tempDagen1.size(); m++) {
                                        if (tempDagen1.get(m).getDays() > datum) {
                                            tempDagen1Dagen = tempDagen1.get(m).getDays();
                                            tempDagen1Tijd = tempDagen1.get(m).getAlarmTime();
                                            break;
                                        }
                                    }
                                    // With no later date, the item is neither moved nor removed,
                                    // and the counter is taken back so it adds nothing to the
                                    // closing toast.
                                    if(tempDagen1Dagen == -1) {
                                        Toast.makeText(SelectToDelete.this, getString(R.string.xkd_0118), Toast.LENGTH_LONG).show();
                                        bevestigd = false;
                                        terugkerend--;
                                    } else {
		                            	// The new alarm time is stored in memory and through
		                            	// updateToday with code 20 before the day move.
		                            	DynamicListView.mItemList2.get(i).setTime(tempDagen1Tijd);
		                            	DataBase upd = new DataBase(SelectToDelete.this);
		                            	upd.open();
		                            	upd.updateToday(DynamicListView.mItemList2.get(i).getRecordnr(), true, 20, tempDagen1Tijd);
		                            	upd.close();
                                        datum = tempDagen1Dagen;
                                    }
		                            if(bevestigd)
		                            verschuifDatum(datum, i);
		                        	break;
		                        default: 
		                        	if(DynamicListView.mItemList2.get(i).getRepeat() > 99 && DynamicListView.mItemList2.get(i).getRepeat() < 199) {//n days
		                        		// Codes 100 to 198 mean every repeat-98 days, which is 2
		                        		// to 100; e.g. 103 steps 5 days at a time.
		                        		int aantalDagen = DynamicListView.mItemList2.get(i).getRepeat() - 98;
		                         		while (datum <= nuDagen) {
                                            datum += aantalDagen;
		                         		}
		                         		verschuifDatum(datum, i);
		                        	} else if(DynamicListView.mItemList2.get(i).getRepeat() > 199 && DynamicListView.mItemList2.get(i).getRepeat() < 259) { //n weeks
		                        		// Codes 200 to 258 mean every repeat-198 weeks, which is 2
		                        		// to 60.
		                        		veelvoud = DynamicListView.mItemList2.get(i).getRepeat() - 198;
		                        		while (datum <= nuDagen) {
			                	        	datum += (veelvoud * 7);
			                        	}
			                			verschuifDatum(datum, i);			                	
		                        	} else if (DynamicListView.mItemList2.get(i).getRepeat() > 259 && DynamicListView.mItemList2.get(i).getRepeat() < 289) { //n months
		                        		veelvoud = DynamicListView.mItemList2.get(i).getRepeat() - 258;
		                        		// Codes 260 to 288 mean every n = repeat-258 months, with
		                        		// a block of n*30 + n/2 days (n = 3 gives 91). Whole
		                        		// blocks before today are skipped, the jump lands 5 days
		                        		// short of one more block, and days are then stepped to
		                        		// the original day of month.
		                        		int dagenVeelvoud = veelvoud * 30 + veelvoud / 2;
                                        tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                        utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
		                    			dagVanMaand = calendar.get(Calendar.DAY_OF_MONTH);
		                    			tempDag = 0;
		                    			veelvoud = (nuDagen - datum)/dagenVeelvoud; 
		                    			datum = datum + dagenVeelvoud - 5 +veelvoud * dagenVeelvoud;
		                    			while (datum <= nuDagen || dagVanMaand != tempDag) {
                                            datum += 1;
                                            tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                            utcMillis = tLong - tz.getOffset(tLong);
                                            calendar.setTimeInMillis(utcMillis);
                                            tempDag = calendar.get(Calendar.DAY_OF_MONTH);
                                        }
		                    			verschuifDatum(datum, i);
		                         	} else if (DynamicListView.mItemList2.get(i).getRepeat() > 289 && DynamicListView.mItemList2.get(i).getRepeat() < 299) { //n years
		                         		veelvoud = DynamicListView.mItemList2.get(i).getRepeat() - 288;
		                        		// Codes 290 to 298 mean every n = repeat-288 years, with
		                        		// blocks of n*365 + n/4 days (n = 4 gives 1461). The jump
		                        		// lands 28 days short, and days are then stepped to the
		                        		// original day of month.
		                        		int dagenVeelvoud = veelvoud * 365 + veelvoud / 4;
                                        tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                        utcMillis = tLong - tz.getOffset(tLong);
                                        calendar.setTimeInMillis(utcMillis);
		                    			dagVanMaand = calendar.get(Calendar.DAY_OF_MONTH);
		                    			tempDag = 0;
		                    			veelvoud = (nuDagen - datum)/dagenVeelvoud; 
		                    			datum = datum + dagenVeelvoud - 28 +veelvoud * dagenVeelvoud;
		                    			while (datum <= nuDagen || dagVanMaand != tempDag) {
                                            datum += 1;
                                            tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                            utcMillis = tLong - tz.getOffset(tLong);
                                            calendar.setTimeInMillis(utcMillis);
                                            tempDag = calendar.get(Calendar.DAY_OF_MONTH);
                                        }
		                    			verschuifDatum(datum, i);
		                         	} else if(DynamicListView.mItemList2.get(i).getRepeat() > 299 && DynamicListView.mItemList2.get(i).getRepeat() < 428) { //same days of week
			                        	// Codes 300 to 427 carry a seven-bit weekday mask, from 64
			                        	// for Monday down to 1 for Sunday. Days whose bit is clear
			                        	// go into weekDagenArray and are skipped; e.g. 368 =
			                        	// 300+64+4 lands only on Mondays and Fridays.
			                        	int weekDagen = DynamicListView.mItemList2.get(i).getRepeat() - 300;
			                         	ArrayList<Integer> weekDagenArray = new ArrayList<>();
			                         	if((weekDagen & 64) != 64){  //Monday
			                         		weekDagenArray.add(Calendar.MONDAY);
			                         	}
			                         	if((weekDagen & 32) != 32){ //Tuesday
			                         		weekDagenArray.add(Calendar.TUESDAY);
			                         	}
			                         	if((weekDagen & 16) != 16) { //Wednesday
			                         		weekDagenArray.add(Calendar.WEDNESDAY);
			                         	}
			                         	if((weekDagen & 8) != 8) { //Thursday
			                         		weekDagenArray.add(Calendar.THURSDAY);
			                         	}
			                         	if((weekDagen & 4) != 4) { //Friday
			                         		weekDagenArray.add(Calendar.FRIDAY);
			                         	}
			                         	if((weekDagen & 2) != 2) { //Saturday
			                         		weekDagenArray.add(Calendar.SATURDAY);
			                         	}
			                         	if((weekDagen & 1) != 1) { //Sunday
			                         		weekDagenArray.add(Calendar.SUNDAY);
			                         	}
		                         		weekDag = 0;
			                         	// weekDag starts at 0, so a datum already later than today
			                         	// is kept as it is.
			                         	while(datum <= nuDagen || weekDagenArray.contains(weekDag)) {
                                            datum += 1;
                                            tLong = 1420066800000L + 86400000L * datum + 43200000L;
                                            utcMillis = tLong - tz.getOffset(tLong);
                                            calendar.setTimeInMillis(utcMillis);
			                             	weekDag = calendar.get(Calendar.DAY_OF_WEEK);
			                    		}
			                         	verschuifDatum(datum, i);
		                         	}
	                         		break;
	                        	}
						}
						else {
							// Ticked items that are not moved are deleted with their reminder and
							// dropped from the list.
							database.deleteEntry(DynamicListView.mItemList2.get(i));
							Support.removeReminder(SelectToDelete.this, DynamicListView.mItemList2.get(i).getRecordnr());
							wisItem(i);
						}
					}
				}
				database.close();
				// One toast covers all moved items rather than one per item.
				if(terugkerend > 0)
					Toast.makeText(SelectToDelete.this, getString(R.string.jsd_0010), Toast.LENGTH_LONG).show();

				// If anything was removed, MainActivity's order button is clicked with
				// MainActivity.topFlag raised only for the duration of that click.
				if(MainActivity.changed) {
					MainActivity.topFlag = true;
					MainActivity.bOrder.performClick();
					MainActivity.topFlag = false;
				}

				lijst.clear();
                // The list colour is refreshed for the current parent before MainActivity is
                // restarted with the parent, today flag and location extras.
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
		});
	}
	
	/**
	 * Removes index i from mItemList2, along with its name in StableArrayAdapter.mIdMap and, in
	 * the today view, in MainActivity.mainItems. It then marks MainActivity.changed and lowers
	 * totaal; the side maps are keyed by item name.
	 */
	private void wisItem(int i) {
		StableArrayAdapter.mIdMap.remove(DynamicListView.mItemList2.get(i).getName());
		if(MainActivity.today)
			MainActivity.mainItems.remove(DynamicListView.mItemList2.get(i).getName());
		DynamicListView.mItemList2.remove(i);
		MainActivity.changed = true;
		MainActivity.totaal--;
	}

	/**
	 * Every row ticked, with one new Model per item in mItemList2 order.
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
	 * Every row unticked, in the same order as mItemList2.
	 */
	private ArrayList<Model> getFalse() {
		ArrayList<Model> alles = new ArrayList<Model>();
		for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
			alles.add(get(DynamicListView.mItemList2.get(i).getName()));
			alles.get(i).setSelected(false);
		}
		return alles;
	}
	
	/**
	 * Ticks struck items only; groups stay unticked even when struck, because the delete handler
	 * refuses them anyway.
	 */
	private ArrayList<Model> getStrike() {
		ArrayList<Model> alles = new ArrayList<Model>();
		for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
			alles.add(get(DynamicListView.mItemList2.get(i).getName()));
			if(DynamicListView.mItemList2.get(i).getStrike() && !DynamicListView.mItemList2.get(i).getGroup())
				alles.get(i).setSelected(true);
		}
		return alles;
	}
	
	/**
	 * True if any item, group or not, is struck; onCreate uses it to choose between ticking struck
	 * rows and ticking all rows.
	 */
	private boolean checkStrike() {
		boolean streep = false;
		for (int i = 0; i < DynamicListView.mItemList2.size(); i++) {
			if(DynamicListView.mItemList2.get(i).getStrike()) {
				streep = true;
				break;
			}
		}
		return streep;
	}
	 
	/**
	 * Rows are identified by item name only; the selection flag is set by the callers.
	 */
	private Model get(String text) {
		return new Model(text);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_INITIEEL, initieel); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_to_delete, menu);
		return true;
	}
	 
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	onBackPressed();
	            break;
			case R.id.action_stdalles:
				lijst = getTrue();
				adapterm = new InteractiveArrayAdapter(this, lijst);
				listView.setAdapter(adapterm);
				break;
			case R.id.action_stdniets:
				lijst = getFalse();
				adapterm = new InteractiveArrayAdapter(this, lijst);
				listView.setAdapter(adapterm);
				break;
	        default:
	            retVal = super.onOptionsItemSelected(item);
	            break;
        }
        return retVal;
    }

	@Override
	public void onClick(View view) {
 
	} 
	
	
    @Override
    public void onBackPressed() {
       annuleer.performClick();
       finish();
    }

    /**
     * Moves item i to day datum in memory and in the database, resets its today order to 0 and
     * clears its strike. It then reschedules the reminder from today's day number and drops the
     * item through wisItem, so a moved item leaves the current view.
     */
    private void verschuifDatum(int datum, int i) {
        DynamicListView.mItemList2.get(i).setDays(datum);
        DataBase upd = new DataBase(SelectToDelete.this);
        upd.open();
        upd.updateDays(DynamicListView.mItemList2.get(i).getRecordnr(), datum);
        upd.updateVolgordeToday(DynamicListView.mItemList2.get(i).getRecordnr(), 0);
        upd.updateStrike(DynamicListView.mItemList2.get(i).getRecordnr(), false);
        upd.close();

        //reset reminder
        Support.setReminder(SelectToDelete.this, DynamicListView.mItemList2.get(i), ChangeItem.aantalDagenTotNuLocal());

        wisItem(i);
    }


}
