/*
 * Supplies the rows of a home-screen collection widget. onDataSetChanged reloads today's items
 * from DataBase into the static list taken, unless MainActivity.vinkje is set. getViewAt then
 * turns each item into a RemoteViews row, and getCount bounds the positions the system asks for.
 * The theme text colour and checkbox drawables are read from SharedPreferences in onCreate and
 * read again in onDataSetChanged whenever the stored "thema" value changes. Each row carries four
 * fill-in intents whose update codes 1 to 4 tell TodayWidgetHandleRowClicks which part of the row
 * was tapped.
 */
package com.obvavik.obvavik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TodayListProvider  implements RemoteViewsService.RemoteViewsFactory {
	
	/**
	 * Static and public so TodayWidgetHandleRowClicks can patch an item's strike flag here by
	 * position, so a checkbox tap shows without a database reload; its order must therefore match
	 * the rows shown.
	 */
	public static ArrayList<Item> taken;
	
	private Context context = null;
	private int defaultTextColor;
	private int kleur;
	private int folderSymbol;
	private int themanummer;
	private int newThemanummer;
	private int checkOff;
	private int checkOn;
	/**
	 * Alarm time and current time, both as minutes since midnight; they are fields but only used
	 * inside one getViewAt call.
	 */
	private int minutesAlarm;
	private int minutesNow;
	private int uren;
	private int minuten;
	SharedPreferences voorkeuren;
	
	/**
	 * The intent is not kept; all state comes from the context and the shared preferences.
	 */
	public TodayListProvider(Context context, Intent intent) {	
		this.context = context;
	}	

	@Override
	public void onCreate() {
		// Starts empty so getCount returns 0 until onDataSetChanged has filled the list.
		taken = new ArrayList<Item>();
		
		voorkeuren = context.getSharedPreferences(Constants.FILENAME, Context.MODE_PRIVATE);
		// Theme 3 is used when none is stored; the number indexes the Constants tables read in
		// setThema.
		themanummer = voorkeuren.getInt("thema", 3);	
		setThema(themanummer);
	}	

	private void setThema(int themanr) {
		defaultTextColor = Color.parseColor(Constants.TEKSTKLEUR[themanr]);
		folderSymbol = Constants.FOLDERSYMBOL[themanr];
		// Themes 1 and 6 use the dark checkbox drawables, every other theme the light ones.
		if (themanr == 1 || themanr == 6) {	
			checkOff = R.drawable.btn_check_off_holo_dark;
			checkOn = R.drawable.btn_check_on_holo_dark;
		} else {
			checkOff = R.drawable.btn_check_off_holo_light;
			checkOn = R.drawable.btn_check_on_holo_light;
		}
	}

	
	private void populateListItem() {
		DataBase info = new DataBase(context);
		info.open();
		// Replaces the whole list; thumbnails are then loaded only for items with a picture, so
		// getThumbnail stays null for the others.
		taken = info.getItems2(0, false, false, true);					
		info.close();
		// Refreshed on each reload so getViewAt compares item days against the current day number.
		MainActivity.todayNumber = ChangeItem.aantalDagenTotNuLocal();
		for (int i = 0; i <taken.size(); i++) {
			if (taken.get(i).getPicture()) {
				taken.get(i).setThumbnail(Support.loadBitmap(context, taken.get(i).getPath()));
			}
		}
	}

	@Override
	public int getCount() {
		return taken.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.rowlayout_today_widget);
		// A position past the end yields a bare row with no text, visibility changes or click
		// intents.
		if (position < getCount()) {

			row.setTextViewText(R.id.textofnote, taken.get(position).getName());
			kleur = taken.get(position).getColor();
			// Black counts as no chosen colour and is replaced by the theme text colour.
			if (kleur == Color.BLACK) {
				row.setTextColor(R.id.textofnote, defaultTextColor);
			} else {
				row.setTextColor(R.id.textofnote, kleur);
			}

			if (taken.get(position).getStrike()) {	
				row.setImageViewResource(R.id.checkboxImageView, checkOn);
				// Items whose getAantalPerLoc is above 1 are drawn bold; struck items also get
				// strike-through.
				if (taken.get(position).getAantalPerLoc() > 1) {
					row.setInt(R.id.textofnote, "setPaintFlags", Paint.FAKE_BOLD_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				} else {
					row.setInt(R.id.textofnote, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				}
			} else {
				row.setImageViewResource(R.id.checkboxImageView, checkOff);
				if (taken.get(position).getAantalPerLoc() > 1) {
					row.setInt(R.id.textofnote, "setPaintFlags", Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				} else {
					row.setInt(R.id.textofnote, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
				}
			}

			// Unstruck items only: today's items show their alarm time or a two-line label, items
			// with day 0 show nothing, and any other day shows a red date.
			if (!taken.get(position).getStrike()) {
				if (taken.get(position).getDays() == MainActivity.todayNumber) {
					// Times below 500 mean no alarm is set. Example: getTime 630500 gives
					// (630500-500)/1000 = 630 minutes, so uren 10 and minuten 30.
					if (taken.get(position).getTime() >= 500) {
						minutesAlarm = (taken.get(position).getTime()-500)/1000;
						Calendar calendar = Calendar.getInstance();
						minutesNow = 0;
						minutesNow += calendar.getTime().getHours()*60;
						minutesNow += calendar.getTime().getMinutes();		
						uren = minutesAlarm/60;
						minuten = minutesAlarm-uren*60;
						row.setTextViewText(R.id.widget_alarm_time, getTime(uren, minuten));
						row.setViewVisibility(R.id.widget_alarm_time, View.VISIBLE);	
						// An alarm still ahead of or equal to now keeps the theme colour; a passed
						// one turns red.
						if (minutesAlarm>=minutesNow) {
							row.setTextColor(R.id.widget_alarm_time, defaultTextColor);
						} else {
							row.setTextColor(R.id.widget_alarm_time, Color.RED);
						}
					} else {			
						row.setTextViewText(R.id.widget_alarm_time, context.getString(R.string.xkd_0130)+"\n"+context.getString(R.string.xkd_0135));
						row.setViewVisibility(R.id.widget_alarm_time, View.VISIBLE);
						row.setTextColor(R.id.widget_alarm_time, defaultTextColor);
					}			
				} else { 	
					if (taken.get(position).getDays() == 0)	{
						row.setViewVisibility(R.id.widget_alarm_time, View.GONE);
					} else {			
						TimeZone tz = TimeZone.getDefault(); 
						// The day count becomes milliseconds as a fixed base plus days times
						// 86,400,000 (one day) plus 43,200,000 (half a day); the default zone's
						// offset at that instant is then subtracted.
						long utcMsec = 1420066800000L + (taken.get(position).getDays()*86400000L)+ 43200000L;
						long locMsec = utcMsec-tz.getOffset(utcMsec);
						// With todayNumber 100, day 93 is more than six days back and shows day
						// and month with the year on a second line. Days 94 to 99, and later days,
						// show the weekday name above day and month.
						if (taken.get(position).getDays() < MainActivity.todayNumber-6) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy",Locale.getDefault());							
							String jaar = sdf.format(locMsec);
							String datum = DateUtils.formatDateTime(context,locMsec,DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH)+"\n"+jaar;
							// The first letter is upper-cased, and dots are removed from the label
							// before it is shown.
							datum = datum.substring(0,1).toUpperCase()+datum.substring(1);
							row.setTextViewText(R.id.widget_alarm_time, datum.replace(".", ""));
							row.setViewVisibility(R.id.widget_alarm_time, View.VISIBLE);
							row.setTextColor(R.id.widget_alarm_time, Color.RED);
						} else { 	
							SimpleDateFormat sdf = new SimpleDateFormat("EEE",Locale.getDefault());				
							String dagNaam = sdf.format(locMsec);
							dagNaam=dagNaam.substring(0,1).toUpperCase()+dagNaam.substring(1);
							String datum = dagNaam +"\n"+DateUtils.formatDateTime(context,locMsec,DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
							row.setTextViewText(R.id.widget_alarm_time, datum.replace(".", ""));
							row.setViewVisibility(R.id.widget_alarm_time, View.VISIBLE);
							row.setTextColor(R.id.widget_alarm_time, Color.RED);
						}
					}
				}
			} else {
				row.setViewVisibility(R.id.widget_alarm_time, View.GONE);					
			}

			if (taken.get(position).getPicture()) {
				// A picture item whose bitmap did not load shows a placeholder image instead.
				if (taken.get(position).getThumbnail() == null) {
					row.setViewVisibility(R.id.widget_picture, View.VISIBLE);	
					row.setImageViewResource(R.id.widget_picture, R.drawable.placeholder);
				} else {
					row.setImageViewBitmap(R.id.widget_picture, taken.get(position).getThumbnail());
					row.setViewVisibility(R.id.widget_picture, View.VISIBLE);	
				}
			} else {
				row.setViewVisibility(R.id.widget_picture, View.GONE);	
			}

			// Group items show the folder symbol with the count from getAantal in the theme
			// colour.
			if (taken.get(position).getGroup()) { 
				row.setViewVisibility(R.id.twgroep, View.VISIBLE);
				row.setImageViewResource(R.id.twicon, folderSymbol);				
				row.setTextViewText(R.id.twgetal,Integer.toString(taken.get(position).getAantal()));
				row.setTextColor(R.id.twgetal, defaultTextColor);		
			} else {
				row.setViewVisibility(R.id.twgroep, View.GONE);
			}

			// specifying click intents
			Intent i1 = new Intent();
			// The system merges these extras into the list's pending-intent template set by
			// TodayWidgetProvider; the code, record number and position are all
			// TodayWidgetHandleRowClicks reads.
			Bundle extras1 = new Bundle();			
			extras1.putInt(TodayWidgetProvider.UPDATE_CODE, 1);
			extras1.putInt(TodayWidgetProvider.RECNR, taken.get(position).getRecordnr());
			extras1.putInt(TodayWidgetProvider.POSITIE, position);
			i1.putExtras(extras1);
			row.setOnClickFillInIntent(R.id.textofnote, i1); 

			Intent i2 = new Intent();
			Bundle extras2 = new Bundle();			
			extras2.putInt(TodayWidgetProvider.UPDATE_CODE, 2);
			extras2.putInt(TodayWidgetProvider.RECNR, taken.get(position).getRecordnr());
			extras2.putInt(TodayWidgetProvider.POSITIE, position);
			i2.putExtras(extras2);
			row.setOnClickFillInIntent(R.id.checkboxImageView, i2); 

			Intent i3 = new Intent();
			Bundle extras3 = new Bundle();			
			extras3.putInt(TodayWidgetProvider.UPDATE_CODE, 3);
			extras3.putInt(TodayWidgetProvider.RECNR, taken.get(position).getRecordnr());
			extras3.putInt(TodayWidgetProvider.POSITIE, position);
			i3.putExtras(extras3);
			row.setOnClickFillInIntent(R.id.twgroep, i3); 

			Intent i4 = new Intent();
			Bundle extras4 = new Bundle();			
			extras4.putInt(TodayWidgetProvider.UPDATE_CODE, 4);
			extras4.putInt(TodayWidgetProvider.RECNR, taken.get(position).getRecordnr());
			extras4.putInt(TodayWidgetProvider.POSITIE, position);
			i4.putExtras(extras4);
			row.setOnClickFillInIntent(R.id.widget_picture, i4);
		}
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the system show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses the same layout.
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, which shift when the list changes.
		return false;
	}

	@Override
	public void onDataSetChanged() {
		// The theme is re-read on each data change so a theme switch takes effect without
		// recreating the factory.
		newThemanummer = voorkeuren.getInt("thema", 3);	
		if (themanummer != newThemanummer) {
			themanummer = newThemanummer;
			setThema(themanummer);
		}
		// vinkje is set after a checkbox tap whose result is already patched into taken, so that
		// one reload is skipped and the flag cleared; the next change reloads normally.
		if (!MainActivity.vinkje) {
			populateListItem();
		} else {
			MainActivity.vinkje = false;
		}
	}

	@Override
	public void onDestroy() {
	}
	
	/**
	 * Builds a Calendar for today at the given hour and minute and formats it as "HH:mm" or, when
	 * MainActivity.is24 is false, as "hh:mm" with the AM/PM marker on a second line. For example,
	 * 13 and 5 give "13:05" or "01:05" above the PM marker.
	 */
	private String getTime(final int hour, final int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.clear(Calendar.SECOND);

		SimpleDateFormat formatter;
		if (MainActivity.is24) {
			formatter = new SimpleDateFormat("HH:mm",Locale.getDefault());
		} else {
			formatter = new SimpleDateFormat("hh:mm\naa",Locale.getDefault());
		}
		return formatter.format(calendar.getTime());
	}

}
