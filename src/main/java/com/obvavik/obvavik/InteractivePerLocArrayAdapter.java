/*
 * Builds the rows of the per-location list in the same way as the main adapter, but reads every
 * value from the list given to the constructor and has no links or group handling. Each row shows
 * the name, a checkbox bound to the Model's selection, the item colour, strike-through and, when
 * the Model has a picture path, a thumbnail that is either cached or loaded by
 * PictureLoaderPerloc. A reused row first has its running load cancelled and its image cleared.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class InteractivePerLocArrayAdapter extends ArrayAdapter<Model> {

	private final Activity context;
	private ArrayList<Model> list = new ArrayList<Model>();
	private int kleur;
	/**
	 * Shared by all rows and replaced on every getView call; it only refers to the row currently
	 * being filled.
	 */
	private ViewHolder holder;


	static class ViewHolder {
		protected TextView text;
		protected CheckBox checkbox;
		protected RelativeLayout listRow;
		protected ImageView perlocPicture;
		protected PictureLoaderPerloc pictureLoaderPerloc;

	}

	public InteractivePerLocArrayAdapter(Activity context, ArrayList<Model> items) {
		super(context, R.layout.rowlayout_interactive, items);
		this.context = context;
		this.list = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		if (convertView == null) {
			// Verkrijg een nieuwe layout
			LayoutInflater inflator = context.getLayoutInflater();

			// Vul de layout met widgets
			view = inflator.inflate(R.layout.rowlayout_interactive, null);

			holder = new ViewHolder();
			final ViewHolder rowHolder = holder;

			// Stel variabelen in
			holder.text = (TextView) view.findViewById(R.id.label);
			holder.checkbox = (CheckBox) view.findViewById(R.id.check);
			holder.perlocPicture = (ImageView) view.findViewById(R.id.ia_perlocPicture);

			holder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {

							// The tag is read at click time, so the change goes to the Model the
							// row currently shows, even after recycling.
							Model element = (Model) rowHolder.checkbox.getTag();

							element.setSelected(buttonView.isChecked());
						}
					});
			if (MainActivity.regelHoogte) {
				// Vergroot de lijstrijen
				holder.listRow = (RelativeLayout) view.findViewById(R.id.rl_row_interactive);
				holder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
				holder.text.setMaxLines(2);
			}
			view.setTag(holder);

			// This is set before setChecked below, which fires the listener and writes into the
			// tagged Model.
			holder.checkbox.setTag(list.get(position));
		} else {
			view = convertView;
			((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
			holder = (ViewHolder) view.getTag();

			if (holder.pictureLoaderPerloc != null) {
				// Stops a load still running for the item this row showed before, so its picture
				// cannot land in the reused row.
				holder.pictureLoaderPerloc.cancel(true);
			}

			holder.perlocPicture.setImageBitmap(null);

		}

		// Stel kleur in
		kleur = list.get(position).getColor();
		// Black is the stored default and is drawn in the theme text colour instead.
		if (kleur == Color.BLACK) {
			holder.text.setTextColor(MainActivity.defaultTextColor);

		} else {
			holder.text.setTextColor(kleur);
		}

		// Streep door of niet
		if (list.get(position).getStrike()) {
			holder.text.setPaintFlags(holder.text.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.text.setPaintFlags(holder.text.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
		}

		// Ga na of een foto moet verschijnen
		if (!"".equals(list.get(position).getPicturePath())) {

			// An empty picture path hides the image and its space. A path without a cached
			// thumbnail leaves the image invisible but still taking space while
			// PictureLoaderPerloc reads that path for this position.
			if (list.get(position).getThumbnail() == null) {
				holder.perlocPicture.setVisibility(View.INVISIBLE);
				holder.pictureLoaderPerloc = (PictureLoaderPerloc) new PictureLoaderPerloc(
						context, list, holder.perlocPicture, position)
						.execute(list.get(position).getPicturePath());
			} else {
				holder.perlocPicture.setImageBitmap(list.get(position).getThumbnail());
				holder.perlocPicture.setVisibility(View.VISIBLE);

			}

		} else {
			holder.perlocPicture.setVisibility(View.GONE);
		}

		// Naam van het item
		holder.text.setText(list.get(position).getName());

		// Vink de regel aan of uit
		holder.checkbox.setChecked(list.get(position).isSelected());

		return view;
	}
}
