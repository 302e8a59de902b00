package com.obvavik.obvavik;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the rows of the navigation drawer. MainActivity passes the application context, so
 * the inflater comes from LayoutInflater.from and the colours are set from MainActivity's theme
 * statics. Rows that are no menu option are shown as headers and cannot be clicked.
 */
public class MenuArrayAdapter extends ArrayAdapter<RowItem> {

	private final Context context;
	private final List<RowItem> values;
	private ViewHolder holder;

	static class ViewHolder {
		public ImageView icon;
		public TextView titel;
	}

	public MenuArrayAdapter(Context context, List<RowItem> values) {
		super(context, R.layout.rowlayout_menu, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.rowlayout_menu, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.ivRlM_icon);
			viewHolder.titel = (TextView) rowView.findViewById(R.id.tvRlM_titel);
			rowView.setTag(viewHolder);
		}

		holder = (ViewHolder) rowView.getTag();

		// Titel en icoon
		holder.titel.setText(values.get(position).getTitle());
		// getResourceId gives -1 for an entry without a drawable
		if (values.get(position).getIcon() > 0) {
			holder.icon.setImageResource(values.get(position).getIcon());
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setImageDrawable(null);
			holder.icon.setVisibility(View.GONE);
		}

		// Stel kleuren in afhankelijk van thema. Both branches set background and typeface
		// because a recycled view keeps the previous row's settings.
		holder.titel.setTextColor(MainActivity.defaultTextColor);
		if (values.get(position).isMenuOptie()) {
			rowView.setBackgroundColor(MainActivity.achtergrond);
			holder.titel.setTypeface(null, Typeface.NORMAL);
		} else {
			rowView.setBackgroundColor(MainActivity.pressedColor);
			holder.titel.setTypeface(null, Typeface.BOLD);
		}

		return rowView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	// Headers have no action in MainActivity.updateDisplay_2, so they are not clickable.
	@Override
	public boolean isEnabled(int position) {
		return values.get(position).isMenuOptie();
	}

}
