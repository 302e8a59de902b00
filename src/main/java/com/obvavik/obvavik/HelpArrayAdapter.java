/*
 * Turns a list of HulpItem entries into expandable help rows. Each row shows a title, and shows
 * the text under it only while the item's visible flag is set. Rows are inflated once and then
 * reused through a ViewHolder kept in the view's tag. Colours come from the static theme fields on
 * MainActivity, so those must be filled before the list is drawn.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpArrayAdapter extends ArrayAdapter<HulpItem> {

	private final Activity context;
	private final ArrayList<HulpItem> values;
	/**
	 * Holds the holder of the row being filled; it is overwritten on every getView call, so it
	 * keeps no state for any one row.
	 */
	private ViewHolder holder;
	final int INVALID_ID = -1;

	static class ViewHolder {
		public TextView titel;
		public TextView tekst;

	}

	/**
	 * The context must be an Activity, because its layout inflater is used in getView; any other
	 * Context fails the cast with a ClassCastException.
	 */
	public HelpArrayAdapter(Context context, ArrayList<HulpItem> values) {
		super(context, R.layout.rowlayout_help, values);
		this.context = (Activity) context;
		this.values = values;

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Only a new row needs inflating and its child views looked up; a recycled row already
		// carries its holder in its tag.
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.rowlayout_help, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titel = (TextView) rowView.findViewById(R.id.tvRlH_titel);
			viewHolder.tekst = (TextView) rowView.findViewById(R.id.tvRlH_tekst);
			rowView.setTag(viewHolder);
		}

		holder = (ViewHolder) rowView.getTag();

		// set item content in view
		holder.titel.setText(values.get(position).getTitel());
		holder.tekst.setText(values.get(position).getTekst());

		// Stel kleuren in afhankelijk van thema
		holder.titel.setTextColor(MainActivity.defaultTextColor);
		// Visibility, background and typeface are set in both branches because a recycled row may
		// still show the expanded or collapsed look of another item.
		if (values.get(position).getZichtbaar()) {
			holder.tekst.setVisibility(View.VISIBLE);
			holder.tekst.setTextColor(MainActivity.defaultTextColor);
			rowView.setBackgroundColor(MainActivity.pressedColor);
			holder.titel.setTypeface(null, Typeface.BOLD);

		} else {
			holder.tekst
					.setVisibility(View.GONE);
			rowView.setBackgroundColor(MainActivity.achtergrond);
			holder.titel.setTypeface(null, Typeface.NORMAL);
		}

		((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return rowView;
	}

}
