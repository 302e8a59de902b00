/*
 * Renders the date-grouped scheduled list. Each row shows the item name, an optional thumbnail and
 * an optional alarm time, in colours read from MainActivity's static theme fields. Rows are
 * recycled through a ViewHolder, and a recycled row cancels its pending PictureLoader before it is
 * rebound. Header rows, which are flagged as deleted, are centred, shaded and show no alarm. The
 * static mIdMap maps each name to a list index, backs getItemId, and is rebuilt by refresh when
 * the list changes.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class ScheduledArrayAdapter extends ArrayAdapter<Item> {
	private final Activity context;
	private final ArrayList<Item> values;
    final int INVALID_ID = -1;
	private int kleur;
	/**
	 * Static and shared by every adapter. Both the constructor and refresh clear it, so it maps
	 * only the latest list. Because later puts overwrite earlier ones, a repeated name maps to its
	 * highest index.
	 */
	public static HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
	/**
	 * Scratch fields overwritten on each getView call, not per-row state.
	 */
	private int minutesAlarm, uren, minuten;
	private ViewHolder holder;
	
	static class ViewHolder {
		public TextView aTime;
		public TextView aantal;
		public TextView bottomLine;
		public TextView text;
		public FrameLayout groepFrame;
		public ImageView icon, scPicture;
		public RelativeLayout listRow;
		public PictureLoader pictureLoader;
	}

	public ScheduledArrayAdapter(Context context, int textViewResourceId, ArrayList<Item> values) {
		super(context, textViewResourceId, values);
		this.context = (Activity) context;
		this.values = values;
        mIdMap.clear();
        for (int i = 0; i < values.size(); ++i) {
            mIdMap.put(values.get(i).getName(), i);
        }
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
		      LayoutInflater inflater = context.getLayoutInflater();
		      rowView = inflater.inflate(R.layout.rowlayout_scheduled, parent, false);
		      
		      ViewHolder viewHolder = new ViewHolder();
		      
		      viewHolder.text = (TextView) rowView.findViewById(R.id.label);
		      viewHolder.aantal = (TextView) rowView.findViewById(R.id.getal);
		      viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
		      viewHolder.bottomLine = (TextView) rowView.findViewById(R.id.spaceOnder);
		      viewHolder.groepFrame = (FrameLayout) rowView.findViewById(R.id.groep);
		      viewHolder.aTime = (TextView) rowView.findViewById(R.id.sc_alarm_time);
		      viewHolder.scPicture = (ImageView) rowView.findViewById(R.id.sc_picture);

		  	  // Compact mode sets a minimum row height and limits the name to two lines. It is
		  	  // applied only when a row is first inflated.
		  	  if(MainActivity.regelHoogte) {
		  		  viewHolder.listRow = (RelativeLayout) rowView.findViewById(R.id.rl_row_scheduled);
		  		  viewHolder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
		  		  viewHolder.text.setMaxLines(2);
		  	  }

		      rowView.setTag(viewHolder);

	    	  holder = (ViewHolder) rowView.getTag();
	    }
		else {
	    	  holder = (ViewHolder) rowView.getTag();
	    	  // Cancelling stops a load started for the row's previous item from finishing into
	    	  // this reused view, because AsyncTask skips onPostExecute after cancel. The bitmap
	    	  // is cleared so the old picture does not flash.
	    	  if (holder.pictureLoader != null)
	    		  holder.pictureLoader.cancel(true);
              holder.scPicture.setImageBitmap(null);
	    }

		String s = values.get(position).getName();
		holder.text.setText(s);

		if(values.get(position).getPicture()) {
			if(values.get(position).getThumbnail() == null) {
				// Hidden until the load finishes. PictureLoader gets the list and the position so
				// it can bind the result to this item.
				holder.scPicture.setVisibility(View.INVISIBLE);
				holder.pictureLoader = (PictureLoader) new PictureLoader(context, values , holder.scPicture, position).execute(values.get(position).getPath());
			}
			else {
				holder.scPicture.setImageBitmap(values.get(position).getThumbnail());
				holder.scPicture.setVisibility(View.VISIBLE);
			}
		}
		else holder.scPicture.setVisibility(View.GONE);

		kleur = values.get(position).getColor(); 
		holder.groepFrame.setVisibility(View.GONE);

        if(values.get(position).getSelected()) holder.bottomLine.setBackgroundColor(MainActivity.orangeColor);
        else 								   holder.bottomLine.setBackgroundColor(Color.TRANSPARENT);
        											
		if(values.get(position).getStrike()) 
			holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		else holder.text.setPaintFlags(holder.text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		
		// Bold marks items whose getAantalPerLoc count is above 1.
		if(values.get(position).getAantalPerLoc() > 1) holder.text.setTypeface(null, Typeface.BOLD);
		else holder.text.setTypeface(null, Typeface.NORMAL);
		
		// Black means no custom colour, so the theme's default text colour is used instead.
		if(kleur == Color.BLACK) holder.text.setTextColor(MainActivity.defaultTextColor);
		else holder.text.setTextColor(kleur);
		
		if(values.get(position).getDeleted()) {
			holder.text.setGravity(Gravity.CENTER);
			rowView.setBackgroundColor(MainActivity.pressedColor);
		}
		else {
			if(values.get(position).getGroup()) {
				rowView.setBackgroundColor(MainActivity.groupColor);
				holder.text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
			else {
				rowView.setBackgroundColor(MainActivity.achtergrond);
				holder.text.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
		}	

		if(!values.get(position).getDeleted()) {
			// Values below 500 mean no alarm. Otherwise minutes = (time - 500) / 1000 by integer
			// division, so 450500 gives 450 minutes, split into 7 hours and 30 minutes.
			if(values.get(position).getTime() >= 500) {

				minutesAlarm = (values.get(position).getTime() - 500)/1000;
				uren = minutesAlarm/60;
				minuten = minutesAlarm - (uren*60);
				holder.aTime.setText(getTime(uren,minuten));
				holder.aTime.setVisibility(View.VISIBLE);
				holder.aTime.setTextColor(MainActivity.defaultTextColor);
			}
			else holder.aTime.setVisibility(View.GONE);
		}
		else holder.aTime.setVisibility(View.GONE);
		
		if(MainActivity.showLinks) {
			// Stops Linkify from installing LinkMovementMethod, so taps on the text still reach
			// the list's item click handler.
			holder.text.setLinksClickable(false);
			Linkify.addLinks(holder.text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			// Matches 9 to 15 digits, optionally led by +, with at most one dash or space between
			// digits; matches become tel: links.
			Pattern pattern = Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]");
			Linkify.addLinks(holder.text, pattern, "tel:");
		}
	
		((ViewGroup)rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		//make pictures clickable
		holder.scPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new listener on each bind captures the current position, so a recycled row
				// opens the right item.
				File imageFile = new File(values.get(position).getPath());

				// Both branches highlight the tapped row through MainActivity.maakOranje; a
				// missing file shows a toast instead of opening the viewer.
				if (imageFile.exists()) {
					Support.startViewer(context, values, imageFile );
					MainActivity.maakOranje(position);
				} else {
					Toast.makeText(context, getContext().getString(R.string.jsaa_0005), Toast.LENGTH_SHORT).show();
					MainActivity.maakOranje(position);
					// Redraws the list so the new highlight shows, since no other screen is opened
					// in this branch.
					notifyDataSetChanged();
				}
			}
		});

		return rowView;
	}

    public static void refresh(ArrayList<Item> lijst) {
        mIdMap.clear();
        for (int i = 0; i < lijst.size(); ++i) {
            mIdMap.put(lijst.get(i).getName(), i);
        }
    }

    private String getTime(int hr,int min) {
	    Calendar cal = Calendar.getInstance();
	    cal.set(Calendar.HOUR_OF_DAY, hr);
	    cal.set(Calendar.MINUTE, min);
	    // Only the hour and minute are shown, so today's date in the Calendar does not matter.
	    cal.clear(Calendar.SECOND);

        Format formatter;

		if(MainActivity.is24)
			formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
		else formatter = new SimpleDateFormat("hh:mm\naa", Locale.getDefault());

        return formatter.format(cal.getTime());
    }
    
    @Override
    public long getItemId(int position) {
        long itemId;

		// Bounded by the list size, since the map is smaller when names repeat. Positions past
		// it return INVALID_ID.
		if (position >= 0 && position < getCount()) {
            String item = getItem(position).getName();
            // Looks the id up by name, so rows with the same name share the index stored for that
            // name.
            itemId =  mIdMap.get(item);
        }
		else itemId = INVALID_ID;

        return itemId;
    }

    // Stable ids are only reported below API level 20.
    @Override
    public boolean hasStableIds() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }
}
