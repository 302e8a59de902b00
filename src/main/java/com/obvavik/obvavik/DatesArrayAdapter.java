/*
 * Binds a list of Dates entries to rows that show a formatted day and an alarm time, and lets the
 * user change or delete each entry in place. getView fills a recycled row through a ViewHolder and
 * attaches three click listeners: the day text opens a calendar dialog, the alarm text opens a
 * time-picker dialog, and the delete icon removes the entry. Each edit writes the entry back
 * through DataBase, re-sorts the shared values list and calls notifyDataSetChanged, so rows are
 * rebound at their new positions. Days are kept as a day count that is turned into a midday
 * instant in the default time zone for display and for the calendar.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DatesArrayAdapter extends ArrayAdapter<Dates> {
    /**
     * Holder of the row most recently bound in getView; the listeners do not use it, they capture
     * position instead.
     */
    private ViewHolder holder;
    /**
     * The same list handed to the superclass; the listeners change and sort it directly and then
     * call notifyDataSetChanged.
     */
    private final ArrayList<Dates> values;
    private final Activity context;
    /**
     * hour24 and minutes carry the picker value from opening the time dialog to its done button,
     * so they are shared by every row.
     */
    private int hour24;
    private int minutes;
    /**
     * minuten, uren and minutesAlarm are scratch values for showing the alarm time of the row
     * being bound.
     */
    private int minuten;
    private int minutesAlarm;
    private int uren;
	/**
	 * Set while a delete is running so that taps on any row's delete icon are ignored until that
	 * row has been removed.
	 */
	private boolean wacht = false;
	/**
	 * Day count chosen in the open calendar dialog: seeded from the entry, changed by each day tap
	 * and saved only by the done button.
	 */
	private int dagenNieuw = 0;
    final int INVALID_ID = -1;


      static class ViewHolder {
        public TextView alarmTijd;
        public ImageView delete;
        public TextView text;
      }
      
      public DatesArrayAdapter(Context context, int textViewResourceId, ArrayList<Dates> values) {
        super(context, textViewResourceId, values);
        this.context = (Activity)context;
        this.values = values;
      }

      @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	  View rowView = convertView;
    	  if (rowView == null) {
    		  LayoutInflater inflater = context.getLayoutInflater();
    		  rowView = inflater.inflate(R.layout.rowlayout_dates, parent, false);

    		  ViewHolder viewHolder = new ViewHolder();
    		  viewHolder.text = (TextView) rowView.findViewById(R.id.dates_label);
    		  viewHolder.delete = (ImageView) rowView.findViewById(R.id.dates_delete);
    		  viewHolder.alarmTijd = (TextView) rowView.findViewById(R.id.dates_alarm_time);
    		  rowView.setTag(viewHolder);
    	  }

    	  holder = (ViewHolder) rowView.getTag();

    	  int date = values.get(position).getDays();
  	  	  holder.text.setText(getDateDescription(date));
    	  // Alarm values of 500 and up hold a time: (value - 500) / 1000 gives minutes after
    	  // midnight, e.g. 450500 gives 450, which is 7 hours and 30 minutes, passed to getTime.
    	  if (values.get(position).getAlarmTime() >= 500) {
    		  minutesAlarm = (values.get(position).getAlarmTime() - 500)/1000;
    		  uren = minutesAlarm/60;
    		  minuten = minutesAlarm - (uren*60);
    		  holder.alarmTijd.setText(getTime(uren, minuten));
    		  holder.alarmTijd.setTextSize(14);
    	  }
    	  else {
    		  // Lower values mean no alarm; the two strings are shown in a smaller size, split
    		  // over two lines when together with their space they exceed ten characters.
    		  holder.alarmTijd.setTextSize(11);
    		  if ((context.getString(R.string.xkd_0130)+" "+context.getString(R.string.xkd_0135)).length() > 10) {
    			  holder.alarmTijd.setText(context.getString(R.string.xkd_0130)+"\n"+context.getString(R.string.xkd_0135));
    		  }
    		  else {
    			  holder.alarmTijd.setText(context.getString(R.string.xkd_0130)+" "+context.getString(R.string.xkd_0135));
    		  }
    	  }
    	  
    	  ViewGroup viewg = (ViewGroup) rowView;
    	  // Keeps the row's child views from taking focus away from the row itself.
    	  viewg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    	  holder.text.setOnClickListener(new View.OnClickListener() {
    		  @SuppressLint("NewApi")
			  @Override
    		  public void onClick(View v) {
    			  KiesDatum.resetOnregelmatig();

    			  final View kalender = View.inflate(context, R.layout.kalender, null);
  				  final CalendarView kal = (CalendarView) kalender.findViewById(R.id.cvkal_kalender);  				  
  				  final Button klaar = (Button) kalender.findViewById(R.id.bkal_klaar);
    			  
    			  dagenNieuw = values.get(position).getDays();

    			  // Omzetten naar tijdstip voor kalender    				  
    			  TimeZone tz = TimeZone.getDefault();
    	          // The day count becomes an instant: base milliseconds plus 86400000 ms per day
    	          // plus twelve hours, shifted by the default zone's offset, so the calendar opens
    	          // on that day.
    	          long utcMsec = 1420066800000L + 86400000L * dagenNieuw + 43200000L; 
    	          long locMsec = utcMsec - tz.getOffset(utcMsec);
  				  kal.updateCalendar(locMsec);
  					
  				  final Dialog dialogkal = new Dialog(context);
  				  dialogkal.requestWindowFeature(Window.FEATURE_NO_TITLE);
  				  dialogkal.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  				  dialogkal.setContentView(kalender);
  				  dialogkal.show();
  				  
  					// Done saves the chosen day into the entry, stores it with its unchanged alarm
  					// time, then re-sorts and refreshes, so the row may move to another position.
  					klaar.setOnClickListener(new View.OnClickListener() {
  						public void onClick(View v) {
  								dialogkal.dismiss();
  								values.get(position).setDays(dagenNieuw);
  								
  					        	DataBase info = new DataBase(context);
  					        	info.open();
  					        	info.updatePriloDate(values.get(position).getRecordnr(), values.get(position).getDays(),values.get(position).getAlarmTime());
  					        	info.close();
  		        				
  					        	Collections.sort(values,new SorteerDatesOpTijd());
  								DatesArrayAdapter.this.notifyDataSetChanged();
  						}
  					});
  					
  					kal.setEventHandler(new CalendarView.EventHandler() {
  						@Override
  						public void onDayClick(Date date) {
  							// Turns the tapped date into a day count: the base is built at 00:00
  							// and the chosen day at 12:00 local time, so integer division by a day
  							// drops the extra half day, e.g. ten days and twelve hours after the
  							// base gives 10.
  							Calendar cal = Calendar.getInstance();
  							cal.setTime(date);
  					        int year = cal.get(Calendar.YEAR);
  							int month = cal.get(Calendar.MONTH);
  							int day = cal.get(Calendar.DAY_OF_MONTH);
  							
  							Calendar toen = Calendar.getInstance();
  							toen.set(2015, 1-1, 1, 0, 0, 0);
  							long locToenMsec = toen.getTimeInMillis();

  							Calendar straks = Calendar.getInstance();
  							straks.set(year, month, day, 12, 0, 0);
  							long locStraksMsec = straks.getTimeInMillis();
    		    			  
  							dagenNieuw = (int) ((locStraksMsec - locToenMsec)/1000/60/60/24);
    		    			  
  							// A day before today is refused with a toast and clamped to today's
  							// count from ChangeItem.aantalDagenTotNuLocal(), e.g. a tap three days
  							// back gives verschilDagen -3.
  							int verschilDagen = dagenNieuw - ChangeItem.aantalDagenTotNuLocal();
  							if (verschilDagen < 0) {
      		    				  Toast.makeText(context, context.getString(R.string.jkd_0005), Toast.LENGTH_SHORT).show();    
  								dagenNieuw = ChangeItem.aantalDagenTotNuLocal();

  								// Omzetten naar tijdstip voor kalender    				  
  								TimeZone tz = TimeZone.getDefault();
  								// Both branches move the calendar to the resulting day, so a
  								// refused tap jumps the view back to today.
  								long utcMsec = 1420066800000L + 86400000L * dagenNieuw + 43200000L; 
  								long locMsec = utcMsec - tz.getOffset(utcMsec);
  								kal.updateCalendar(locMsec);
  							}
  							else {
  								// Omzetten naar tijdstip voor kalender    				  
  								TimeZone tz = TimeZone.getDefault();
  								long utcMsec = 1420066800000L + 86400000L * dagenNieuw + 43200000L; 
  								long locMsec = utcMsec - tz.getOffset(utcMsec);
  								kal.updateCalendar(locMsec);
  							}
  						}
  					});
    		  }
    	  });

    	  holder.alarmTijd.setOnClickListener(new View.OnClickListener() {
    		  @SuppressLint("NewApi")
			  @Override
    		  public void onClick(View v) {
    			  KiesDatum.resetOnregelmatig();

    			  final View tijdKlok = View.inflate(context, R.layout.alarmtijd, null);
  				  final TextView klokKopregel = (TextView) tijdKlok.findViewById(R.id.tvat_kopregel);
  				  klokKopregel.setText(context.getString(R.string.xkd_0120)); 				  
  				  final TimePicker klok = (TimePicker) tijdKlok.findViewById(R.id.timeClock);
  				  klok.setIs24HourView(MainActivity.is24);
  				  klok.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
  				  final Button klokIsGezet = (Button) tijdKlok.findViewById(R.id.bat_klaar);
  				  
  				  // Seeds the picker from the stored alarm; any unset value from 0 to 499 gives
  				  // (value - 500) / 1000 = 0 because Java division truncates toward zero, so the
  				  // picker opens at 00:00.
  				  int minutesAlarm = (values.get(position).getAlarmTime() - 500)/1000;
  				  hour24 = minutesAlarm/60;
  				  minutes = minutesAlarm - (hour24*60);
  				  
  				  // setHour and setMinute exist only from API 23; older releases use the
  				  // current-hour and current-minute setters.
  				  if(android.os.Build.VERSION.SDK_INT >= 23){
  					klok.setHour(hour24);
  					klok.setMinute(minutes);
		  		  } else{
  					klok.setCurrentHour(hour24);
  					klok.setCurrentMinute(minutes);
		  		  }
		  		  
				  final Dialog dialog = new Dialog(context);
  				  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  				  dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  				  dialog.setContentView(tijdKlok);
  				  dialog.show();
  				  
  					klokIsGezet.setOnClickListener(new View.OnClickListener() {
  						@SuppressLint("NewApi")
						public void onClick(View v) {
  							dialog.dismiss();
  							
  					        if(android.os.Build.VERSION.SDK_INT >= 23){
  					        	hour24 = klok.getHour();
  					        	minutes = klok.getMinute();
    		 		  		}
  					        else{
  					        	hour24 = klok.getCurrentHour();
  					        	minutes = klok.getCurrentMinute();
    				   		}
  					        // Encodes the choice as minutes after midnight times 1000 plus 500,
  					        // e.g. 07:30 gives 450500, which is at least 500 and so reads back as
  					        // a set alarm in getView.
  					        values.get(position).setAlarmTime((hour24*60+minutes)*1000 + 500);
  					        
    		    			DataBase info = new DataBase(context);
  		        			info.open();
  		        			info.updatePriloDate(values.get(position).getRecordnr(), values.get(position).getDays(),values.get(position).getAlarmTime());
  		        			info.close();

  		        			Collections.sort(values,new SorteerDatesOpTijd());
  		        			DatesArrayAdapter.this.notifyDataSetChanged();
  						}
  					});
    		  }
    	  });

    	  holder.delete.setOnClickListener(new View.OnClickListener() {
    		  @TargetApi(16)
			  @Override
    		  public void onClick(View v) {
    			  KiesDatum.resetOnregelmatig();
    			  
    			  // The first tap sets the flag; later taps fall through until the removal below
    			  // clears it.
    			  if (!wacht) {
    				  wacht = true;

    				    // The record is deleted from the database at once; the list entry itself
    				    // goes only after the fade ends.
    				    DataBase info = new DataBase(context);
    	        		info.open();
    	        		info.deleteEntryPrilo(values.get(position).getRecordnr());
    	        		info.close();
    	        		
    	          		// withEndAction and getParentForAccessibility need API 16. Older versions remove the row without
    	          		// animation.
    	          		if(android.os.Build.VERSION.SDK_INT >= 16) {
							// The row holding the icon fades out over 600 ms; at the end the entry
							// at the captured position is dropped, the list height is recomputed
							// and the alpha restored, because the same view is reused for another
							// entry, and taps are accepted again.
							final View regel = (View) v.getParentForAccessibility();
							regel.animate()
			  						.setDuration(600)
			  						.alpha(0)
			  						.withEndAction(new Runnable() {
			  							@Override
			  							public void run() {
			  								values.remove(position);
			  								DatesArrayAdapter.this.notifyDataSetChanged();
			  								
				    		            	Support.setListViewHeightBasedOnChildren(context, KiesDatum.datesListView);
				    		            	regel.setAlpha(1);
				    		            	
		    			  					wacht = false;
			  							}
			  						});
	    		      	}
	    		        else {
	    		        	// Without the animation the entry is removed, the list resized and the
	    		        	// flag cleared straight away.
	    		        	values.remove(position);
							DatesArrayAdapter.this.notifyDataSetChanged();
	    		            Support.setListViewHeightBasedOnChildren(context, KiesDatum.datesListView);
		  					wacht = false;
	    		        } 
    			  }
    		  }
    	  });
    	  return rowView;
      } // View

      /**
       * Formats an hour and minute on today's date with HH:mm or hh:mm aa as MainActivity.is24
       * chooses, e.g. 14 and 5 give 14:05 or 02:05 followed by the locale's afternoon marker.
       */
      private String getTime(int hour, int minute) {
    	  Calendar calendar = Calendar.getInstance();
  		  calendar.set(Calendar.HOUR_OF_DAY, hour);
  		  calendar.set(Calendar.MINUTE, minute);
  		  calendar.clear(Calendar.SECOND);
		  Format formatter;
		  
  		  if (MainActivity.is24) {
    		  formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
  		  }
  		  else {
    		  formatter = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
  		  }
  		  
  		  return formatter.format(calendar.getTime());
      }
      
      /**
       * Turns a stored day count into a locale date with weekday and year, abbreviated, using the
       * same midday instant as the calendar code, then upper-cases the first character so the text
       * starts with a capital even where the locale writes weekday names in lower case.
       */
      protected String getDateDescription(int dagenStraks2) { // dag uit database       
          // Omzetten naar tijdstip voor huidige locale   
          TimeZone tz = TimeZone.getDefault();
          long pUtcMsec = 1420066800000L + 86400000L * dagenStraks2 + 43200000L; 
          long pLocMsec = pUtcMsec - tz.getOffset(pUtcMsec);
          String pLocTime = DateUtils.formatDateTime(context, pLocMsec, DateUtils.FORMAT_SHOW_DATE |
                  DateUtils.FORMAT_SHOW_WEEKDAY |
                  DateUtils.FORMAT_SHOW_YEAR |
                  DateUtils.FORMAT_ABBREV_ALL);
          String datum = pLocTime.substring(0,1).toUpperCase()+pLocTime.substring(1);
          
    	   return datum;
      }

      @Override
      public boolean hasStableIds() {
      	// Stable ids are reported only below API 20; from API 20 on the list is told ids are not
      	// stable.
      	return android.os.Build.VERSION.SDK_INT < 20 ? true : false;
      }

    } // ArrayAdapter
