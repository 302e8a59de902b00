/*
 * Builds the checkable rows of the main item list from Model objects. Each row gets the item's
 * colour, strike-through, an optional thumbnail loaded in the background, clickable links and
 * group protection. Name and checkbox state come from the list given to the constructor, while
 * picture, colour, strike and group flag are read by position from DynamicListView.mItemList2, so
 * both lists must stay aligned index for index. Rows are recycled: a reused row first has its
 * running picture load cancelled and its image cleared.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.util.Linkify;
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
import java.util.regex.Pattern;

public class InteractiveArrayAdapter extends ArrayAdapter<Model> {

	private final Activity context;
	private ArrayList<Model> list = new ArrayList<Model>();
	private int kleur;
	
	static class ViewHolder {
		protected TextView text;
		protected CheckBox checkbox;
		protected RelativeLayout listRow;
		public ImageView iaPicture;
		public PictureLoader pictureLoader;
	}

	public InteractiveArrayAdapter(Activity context, ArrayList<Model> items) {
		super(context, R.layout.rowlayout_interactive, items);
		this.context = context;
		this.list = items;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;

		if (convertView == null) {

			// Verkrijg een nieuwe layout
			LayoutInflater inflator = context.getLayoutInflater();

			// Vul de layout met widgets
			view = inflator.inflate(R.layout.rowlayout_interactive, null);

			holder = new ViewHolder();
			// A final copy lets the listener read this row's checkbox tag. The tag is reassigned
			// to the current Model each time the row is reused, so a check change updates
			// whichever model the row shows at that moment.
			final ViewHolder rowHolder = holder;

			// Stel variabelen in
			holder.text = (TextView) view.findViewById(R.id.label);
			holder.checkbox = (CheckBox) view.findViewById(R.id.check);
			holder.iaPicture = (ImageView) view.findViewById(R.id.ia_picture);

			holder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {

							Model element = (Model) rowHolder.checkbox.getTag();

							element.setSelected(buttonView.isChecked());
						}
					});
			// This runs only when a row is first inflated; recycled rows keep the larger height
			// and the two-line limit they were given then.
			if (MainActivity.regelHoogte) {
				// Vergroot de lijstrijen
				holder.listRow = (RelativeLayout) view.findViewById(R.id.rl_row_interactive);
				holder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
				holder.text.setMaxLines(2);

			}
			view.setTag(holder);

			// The tag must be set before setChecked further down, because setChecked fires the
			// listener, which writes into the tagged model.
			holder.checkbox.setTag(list.get(position));
		}

		else {
			view = convertView;
			((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
			holder = (ViewHolder) view.getTag();

			// Without this cancel, a load still running for the previous item could put that
			// item's picture into this reused row.
			if (holder.pictureLoader != null) {
				holder.pictureLoader.cancel(true);
			}

			holder.iaPicture.setImageBitmap(null);
		}
		
		// Laat een eventuele foto zien
		if (DynamicListView.mItemList2.get(position).getPicture()) {
			// With no cached thumbnail, the image keeps its space but stays invisible while a
			// PictureLoader is started with the list, the image view, the position and the picture
			// path.
			if (DynamicListView.mItemList2.get(position).getThumbnail() == null) {
				holder.iaPicture.setVisibility(View.INVISIBLE);
				holder.pictureLoader = (PictureLoader) new PictureLoader(
						context, DynamicListView.mItemList2, holder.iaPicture, position)
						.execute(DynamicListView.mItemList2.get(position).getPath());
			} else {
				holder.iaPicture.setImageBitmap(DynamicListView.mItemList2.get(position)
						.getThumbnail());
				holder.iaPicture.setVisibility(View.VISIBLE);
			}
		} else {
			holder.iaPicture.setVisibility(View.GONE);
		}
		
		// Stel kleur in
		kleur = DynamicListView.mItemList2.get(position).getColor();
		// Black is the default item colour, so it is drawn in the theme's text colour; any other
		// stored colour is shown as is.
		if (kleur == Color.BLACK) {
			holder.text.setTextColor(MainActivity.defaultTextColor);
		} else {
			holder.text.setTextColor(kleur);
		}

		// Streep door of niet
		if (DynamicListView.mItemList2.get(position).getStrike()) {
			// Only the strike-through bit is set or masked out, so the other paint flags of a
			// reused TextView are kept.
			holder.text.setPaintFlags(holder.text.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			holder.text.setPaintFlags(holder.text.getPaintFlags()
					& (~Paint.STRIKE_THRU_TEXT_FLAG));
		}

		// Naam van het item
		holder.text.setText(list.get(position).getName());

		// Vink de regel aan of uit
		holder.checkbox.setChecked(list.get(position).isSelected());

		// Maak links van websites, e-mailadressen en telefoonnummers
		if (MainActivity.showLinks) {
			holder.text.setLinksClickable(false);
			// After web and e-mail links, a second pass links phone-like runs with the tel:
			// scheme. The pattern allows an optional plus, then 9 to 15 digits, each optionally
			// followed by a hyphen or space. For example, "0612345678" has 10 digits: 9 repeated
			// groups plus the final digit.
			Linkify.addLinks(holder.text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

			// Eigen patroon voor telefoonnummers
			Linkify.addLinks(
					holder.text,
					Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]"),
					"tel:");
		}

		// Groepen worden geactiveerd weergegeven
		if (DynamicListView.mItemList2.get(position).getGroup()) {
			// Group rows are drawn activated; with group protection on, their checkbox is hidden
			// but keeps its space, and it cannot be clicked.
			view.setActivated(true);
			// Groepen worden beschermd tegen aanvinken
			if (MainActivity.beschermGroepen) {
				holder.checkbox.setClickable(false);
				holder.checkbox.setVisibility(View.INVISIBLE);
			}
		} else {
			view.setActivated(false);

			// Items kunnen aangevinkt/ uitgevinkt worden
			if (MainActivity.beschermGroepen) {
				holder.checkbox.setClickable(true);
				holder.checkbox.setVisibility(View.VISIBLE);

			}
		}
		return view;
	}
}
