/*
 * Builds list rows for search results and group contents. Each row shows an Item's name (which may
 * hold HTML bold tags), picture, color, strike-through, group and selection flags. Rows are
 * recycled through a ViewHolder stored as the row's tag, so every visual property is set on both
 * branches to keep a previous item's state from leaking into a reused row. Tapping a group's frame
 * pushes a new level onto the navigation lists kept as statics in MainActivity and reopens Zoeken
 * for that group; tapping a picture opens a viewer. Item ids come from the static name-to-index
 * map filled in the constructor.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ZoekArrayAdapter extends ArrayAdapter<Item> {
	
	/**
	 * Holder of the row currently being bound. It is overwritten on every getView call, so it is
	 * only meaningful within that call.
	 */
	private ViewHolder holder;
	private final Activity context;	
	/**
	 * Static and shared by every adapter instance; each construction clears and refills it, so ids
	 * reflect the most recently created adapter.
	 */
	public static HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
	
    private final ArrayList<Item> values;
    private Intent newList;
    private int kleur;
    final int  INVALID_ID = -1;
	
    static class ViewHolder {
    	public PictureLoader pictureLoader;
    	public FrameLayout groepFrame, listRow;
    	public TextView aantal, text, bottomLine;
    	public ImageView icon, maPicture;
	  }
	    
	public ZoekArrayAdapter(Context context, int textViewResourceId,ArrayList<Item> values) {
		super(context, textViewResourceId, values);
		this.context = (Activity) context;
		this.values = values;
		
		// hashmap van naam naar positie, gebruikt voor de item id's
		mIdMap.clear();
    	// A later duplicate name overwrites an earlier one: names A, B, A give A→2 and B→1.
    	for (int i=0; i < values.size(); ++i) {
  	      mIdMap.put(values.get(i).getName(), i);
  	    }		
	}
	
	@SuppressLint("NewApi")
	@Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
    	
		View rowView = convertView;
       
	    // gebruik een bestaande layout indien mogelijk
	    if (rowView == null) {
	      LayoutInflater inflater = context.getLayoutInflater();
	      rowView = inflater.inflate(R.layout.rowlayout_stable, parent, false);

	      // zoek alle views
	      ViewHolder viewHolder = new ViewHolder();
	      viewHolder.text = (TextView) rowView.findViewById(R.id.label);
	      viewHolder.text.setMaxLines(10);
	      viewHolder.aantal = (TextView) rowView.findViewById(R.id.getal);
	      viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
	      viewHolder.bottomLine = (TextView) rowView.findViewById(R.id.spaceOnder);
	      viewHolder.groepFrame = (FrameLayout) rowView.findViewById(R.id.groep); 
	      viewHolder.maPicture = (ImageView) rowView.findViewById(R.id.ma_picture);
	      
	      // Compact-row settings are applied only when a row is first inflated; recycled rows keep
	      // the layout they were created with.
	      if (MainActivity.regelHoogte) {
	    	  viewHolder.listRow = (FrameLayout) rowView.findViewById(R.id.listRow);
	    	  
	    	  viewHolder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
	    	  viewHolder.text.setMaxLines(2);

	    		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(MainActivity.tabHoogte, 
	    				MainActivity.minimumRegelHoogte);
   				params1.setMargins(0, 0, MainActivity.rechterMarge, 0);
   				viewHolder.groepFrame.setLayoutParams(params1);	
   				
   				viewHolder.aantal.setTextSize(11);	    	  
	     }
	      
	      rowView.setTag(viewHolder);
	      holder = (ViewHolder) rowView.getTag();	      
	    } else {   //  bestaande items hergebruiken
	    	holder = (ViewHolder) rowView.getTag();
	    	// A reused row may still have a background load running for its previous item;
	    	// cancelling it and clearing the bitmap keeps the old picture out of this row.
	    	if (holder.pictureLoader != null) {
	    		holder.pictureLoader.cancel(true);
	    	}
	    	holder.maPicture.setImageBitmap(null);	    	
	    }

	    String s = values.get(position).getName();
  
	    // sluit geen <BR> tags uit
		if (Build.VERSION.SDK_INT >= 24) {
			holder.text.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
		} else {
			holder.text.setText(Html.fromHtml(s));
		}

	    // controleer of je wel een foto moet laden
	    if (values.get(position).getPicture()) {
	    	// Without a thumbnail the image is loaded in the background from the item's path, and
	    	// the view stays INVISIBLE so the row keeps its space meanwhile. Items whose file is
	    	// gone already got a placeholder thumbnail in Zoeken, so they take the other branch.
	    	if (values.get(position).getThumbnail() == null) {
	    		holder.maPicture.setVisibility(View.INVISIBLE);  // blanco laten zien
	    	
	    		// bestand op de achtergrond laden
	    	
	    		holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.maPicture, position).execute(values.get(position).getPath());
	    		
	    	} else {  // thumbnail laden
	    	
	    		holder.maPicture.setImageBitmap(values.get(position).getThumbnail());
	    		holder.maPicture.setVisibility(View.VISIBLE);	        
	    	}      
		} else {
			holder.maPicture.setVisibility(View.GONE);   // geen foto
		}
	    
	    // kleur voor een item ?
	    kleur = values.get(position).getColor();
	    if (MainActivity.achtergrondKleur) {
	    	if (kleur == Color.BLACK) {
	    		rowView.setBackgroundColor(MainActivity.defaultTextColor);
	    	} else { 
	    		rowView.setBackgroundColor(values.get(position).getColor());
	    	}	
	    }
	    
	    // vet indien er meer dan een per locatie is
	    if (values.get(position).getAantalPerLoc() > 1) {
	    	holder.text.setTypeface(null, Typeface.BOLD);
	    } else {
	    	holder.text.setTypeface(null, Typeface.NORMAL);
	    }
	    	    
	    // kleur van de tekst toekennen
	    if (kleur == Color.BLACK) {
	    	holder.text.setTextColor(MainActivity.defaultTextColor);
	    } else {
	    	holder.text.setTextColor(kleur);
	    }

	    // controleren of item doorstreept moet worden
	    if (values.get(position).getStrike()) {
	    	// OR-ing the flag in and masking it with its complement toggle only the strike-through
	    	// bit, leaving the other paint flags intact on a recycled view.
	    	holder.text.setPaintFlags(holder.text.getPaintFlags() |
	        					Paint.STRIKE_THRU_TEXT_FLAG);
	    } else {
	    	holder.text.setPaintFlags(holder.text.getPaintFlags() &
	        					(~Paint.STRIKE_THRU_TEXT_FLAG));
	    }
	    
	    //  controleer of het item een groep is
	    if (values.get(position).getGroup()) {
	       	holder.groepFrame.setVisibility(View.VISIBLE);
	       	holder.icon.setImageResource(MainActivity.folder_symbool);
	       	holder.aantal.setText(Integer.toString(values.get(position).getAantal()));
	       	holder.aantal.setTextColor(MainActivity.defaultTextColor);
	     } else {
	       	holder.groepFrame.setVisibility(View.GONE);
	     }

	     // als het item is geselecteerd, laat een oranje balk zien onderaan
	     if (values.get(position).getSelected()) {
	       	holder.bottomLine.setBackgroundColor(MainActivity.orangeColor);
	    } else {
	       	holder.bottomLine.setBackgroundColor(0x00000000); //transparant
	    }
	     
	    // maak links te openen
	    if (MainActivity.showLinks) {
	    	holder.text.setLinksClickable(false);
	    	Linkify.addLinks(holder.text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
	    	Linkify.addLinks(holder.text, Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]"), "tel:");
  	    }
	    
	    // ga omlaag in de boom
	    ((ViewGroup)rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	    // Saves the current list's top row and this position at the current level, then moves one
	    // level down with zero placeholders for the new level, so going back can restore the
	    // scroll position. forward is set so the next screen does not highlight a stored
	    // selection.
	    holder.groepFrame.setOnClickListener(new View.OnClickListener() {
	    	@Override
	        public void onClick(View v) {
	    		// ga naar een lager niveau
	    		if (values.get(position).getGroup()) {

	    			// When niveau falls outside the bovenste list, the stored positions are
	    			// cleared before they are written below.
	    			if ((MainActivity.niveau > -1) && 
	    					(MainActivity.niveau < MainActivity.bovenste.size())) {}
	    				else   // dit mag eigenlijk niet voorkomen
	    				MainActivity.clearPositie();

	    			newList = new Intent(context, Zoeken.class);
	    			newList.putExtra("sleutel1",values.get(position).getRecordnr()); 

	    			Zoeken.vanuitZoekAdapterGestart = true;
	    			MainActivity.bovenste.set(MainActivity.niveau, Zoeken.listView.getFirstVisiblePosition());
	    			MainActivity.positie.set(MainActivity.niveau, position);

	    			// voeg twee waarden in de ArrayLists toe
	    			MainActivity.niveau += 1;
	    			MainActivity.positie.add(MainActivity.niveau, 0); 
	    			MainActivity.bovenste.add(MainActivity.niveau, 0); 

	    			MainActivity.forward = true;
	    			context.startActivity(newList);
	    			context.finish();	    			
	    			
	    		}
	    	}
	    });
	    
	    // als er op de foto wordt gedrukt
	    holder.maPicture.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Both branches call MainActivity.maakOranje for this position; only the
	    		// missing-file branch shows a toast and redraws the list.
	    		File imageFile = new File(values.get(position).getPath());
	    		if (imageFile.exists()) {
	    			Support.startViewer(context, values, imageFile);
	    			MainActivity.maakOranje(position);
	    		} else {
	    			Toast.makeText(context, getContext().getString(R.string.jsaa_0005), Toast.LENGTH_SHORT).show();      
	    			MainActivity.maakOranje(position);
	    			notifyDataSetChanged();
	    		}
	    	}
	    });
	    
	    return rowView;
	  }
	
	@Override
    public long getItemId(int position) {
		long retVal = INVALID_ID;
	  
	    // Bounded by the list size, since duplicate names shrink the map; duplicates share one id.
	    if (position >= 0 && position < getCount()) {
	      String item = getItem(position).getName();
	      retVal = mIdMap.get(item);
	    }

	    return retVal;
    }
	
    @Override
    public boolean hasStableIds() {
    	// Ids are reported as stable only on API levels below KITKAT_WATCH (20).
    	return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }
}
