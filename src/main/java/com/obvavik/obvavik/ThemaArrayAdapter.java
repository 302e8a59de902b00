package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the sample rows of KiesThema. The rows look like the main list, but their colours
 * and folder icon come from KiesThema's statics, because the MainActivity statics still hold the
 * old theme. The rows are only a preview, so no listeners are set on them.
 */
public class ThemaArrayAdapter extends ArrayAdapter<Item> {

	private ViewHolder holder;
	private final Activity context;
	private final ArrayList<Item> values;
	private int kleur;

	static class ViewHolder {
		public FrameLayout groepFrame, listRow;
		public TextView aantal, text, bottomLine, nummer, alarmTime;
		public ImageView icon, maPicture, perlocPicture;
		public View fill, cBox, llPlusMin;
	}

	public ThemaArrayAdapter(Context context, int textViewResourceId, ArrayList<Item> values) {
		super(context, textViewResourceId, values);
		this.context = (Activity) context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		// gebruik een bestaande layout indien mogelijk
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowlayout_stable, parent, false);

			// zoek alle views
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.label);
			viewHolder.aantal = (TextView) rowView.findViewById(R.id.getal);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
			viewHolder.bottomLine = (TextView) rowView.findViewById(R.id.spaceOnder);
			viewHolder.groepFrame = (FrameLayout) rowView.findViewById(R.id.groep);
			viewHolder.fill = rowView.findViewById(R.id.vFill);
			viewHolder.cBox = rowView.findViewById(R.id.cbCBox);
			viewHolder.llPlusMin = rowView.findViewById(R.id.llPlusMin);
			viewHolder.nummer = (TextView) rowView.findViewById(R.id.tvNummer);
			viewHolder.alarmTime = (TextView) rowView.findViewById(R.id.alarm_time);
			viewHolder.maPicture = (ImageView) rowView.findViewById(R.id.ma_picture);
			viewHolder.perlocPicture = (ImageView) rowView.findViewById(R.id.ma_perloc_picture);

			if (MainActivity.regelHoogte) {
				viewHolder.listRow = (FrameLayout) rowView.findViewById(R.id.listRow);
				viewHolder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
				viewHolder.text.setMaxLines(2);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(MainActivity.tabHoogte,
						MainActivity.minimumRegelHoogte);
				params1.setMargins(-MainActivity.rechterMarge, 0, MainActivity.rechterMarge, 0);
				viewHolder.groepFrame.setLayoutParams(params1);

				viewHolder.aantal.setTextSize(11);
			}

			// Een gewone regel zonder vinkje, nummer, plus/min, tijd of foto
			viewHolder.fill.setVisibility(View.VISIBLE);
			viewHolder.cBox.setVisibility(View.GONE);
			viewHolder.llPlusMin.setVisibility(View.GONE);
			viewHolder.nummer.setVisibility(View.GONE);
			viewHolder.alarmTime.setVisibility(View.GONE);
			viewHolder.maPicture.setVisibility(View.GONE);
			viewHolder.perlocPicture.setVisibility(View.GONE);

			rowView.setTag(viewHolder);
		}

		holder = (ViewHolder) rowView.getTag();

		// Naam van het item
		holder.text.setText(values.get(position).getName());

		// vet indien er meer dan een per locatie is
		if (values.get(position).getAantalPerLoc() > 1) {
			holder.text.setTypeface(null, Typeface.BOLD);
		} else {
			holder.text.setTypeface(null, Typeface.NORMAL);
		}

		// kleur van de tekst toekennen; zwart wordt de tekstkleur van het gekozen thema
		kleur = values.get(position).getColor();
		if (kleur == Color.BLACK) {
			holder.text.setTextColor(KiesThema.thema_DefaultTextColor);
		} else {
			holder.text.setTextColor(kleur);
		}

		// controleren of item doorstreept moet worden
		if (values.get(position).getStrike()) {
			holder.text.setPaintFlags(holder.text.getPaintFlags() |
					Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.text.setPaintFlags(holder.text.getPaintFlags() &
					(~Paint.STRIKE_THRU_TEXT_FLAG));
		}

		//  controleer of het item een groep is
		if (values.get(position).getGroup()) {
			holder.groepFrame.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(KiesThema.thema_folder_symbool);
			holder.aantal.setText(Integer.toString(values.get(position).getAantal()));
			holder.aantal.setTextColor(KiesThema.thema_DefaultTextColor);
		} else {
			holder.groepFrame.setVisibility(View.GONE);
		}

		// als het item is geselecteerd, laat een oranje balk zien onderaan
		if (values.get(position).getSelected()) {
			holder.bottomLine.setBackgroundColor(KiesThema.thema_orangeColor);
		} else {
			holder.bottomLine.setBackgroundColor(Color.TRANSPARENT);
		}

		// ga omlaag in de boom
		((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return rowView;
	}
}
