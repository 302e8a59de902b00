/*
 * Shows a list of Letter objects as rows. Each row is inflated once from rowlayout_alfabet, and
 * its single TextView is kept in a ViewHolder stored as the row's tag. On every bind the row gets
 * the letter's text and the shared MainActivity.tabTextColor.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlfabetArrayAdapter extends ArrayAdapter<Letter> {
	private final Activity context;
	private final ArrayList<Letter> values;
	/**
	 * Holds the holder of the row bound most recently, because getView overwrites it on every
	 * call.
	 */
	public ViewHolder holder;
	public static HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
	final int INVALID_ID = -1;

	static class ViewHolder {
	    public TextView text;
    }
	
	public AlfabetArrayAdapter(Context context, int textViewResourceId, ArrayList<Letter> list) {
			super(context, textViewResourceId, list);
			this.context = (Activity)context;
			this.values = list;
	  }
	  
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	      if (rowView == null) {
	        LayoutInflater inflater = context.getLayoutInflater();
	        rowView = inflater.inflate(R.layout.rowlayout_alfabet, parent, false);
	        holder = new ViewHolder();
		    holder.text = (TextView) rowView.findViewById(R.id.azLetter);

	        rowView.setTag(holder);
	      } else {
	        holder = (ViewHolder) rowView.getTag();
	      }

	    holder.text.setText(values.get(position).getLetter());
	    // The colour is reapplied on every bind rather than only at inflation, so recycled rows
	    // pick up the current value of the shared static colour.
	    holder.text.setTextColor(MainActivity.tabTextColor);
	    
		ViewGroup mContainer = (ViewGroup)rowView;
		// Blocking descendant focus keeps the row itself as the focus target, so the TextView
		// cannot take focus away from the list item.
		mContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	    
	    return rowView;
	}
}
