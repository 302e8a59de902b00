/*
 * Shows archived Item records as rows, each with a name, a text colour, an optional thumbnail and
 * revert and delete buttons. A thumbnail is either already cached on the Item or loaded in the
 * background by a PictureLoader, and a recycled row cancels the load it started before. Revert
 * first checks in DataBase that the item's parent group still exists and that no item of the same
 * name is already in that group or in today's list. Only then does it clear the delete flag and
 * drop the row. Delete removes the record for good and then the row, and the shared wacht flag
 * lets only one delete run at a time.
 */
package com.obvavik.obvavik;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ArchiefDagArrayAdapter extends ArrayAdapter<Item> {
	private final Activity context;
	private final ArrayList<Item> values;
	private ViewHolder holder;
	/**
	 * Scratch value for the colour of the item being bound.
	 */
	private int kleur;
	/**
	 * The toast from the last successful revert, cancelled before the next one is shown so that
	 * quick successive reverts do not queue messages.
	 */
	private Toast mToast = null;
	/**
	 * True while a delete is in progress, including the whole fade. Delete taps on every row of
	 * this adapter are ignored until it is reset.
	 */
	private boolean wacht = false;
	
	static class ViewHolder {
	    public ImageView delete;
	    public TextView text;
	    public ImageView revert;
	    public ImageView adPicture;
	    public RelativeLayout listRow;
	    public PictureLoader pictureLoader;
	}
	
	public ArchiefDagArrayAdapter(Context context, int textViewResourceId, ArrayList<Item> list) {
			super(context, textViewResourceId, list);
			this.context = (Activity)context;
			this.values = list;
	  }
	  
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	      if (rowView == null) {
	        LayoutInflater inflater = context.getLayoutInflater();
	        rowView = inflater.inflate(R.layout.rowlayout_archief, parent, false);
	        holder = new ViewHolder();
		      holder.delete = (ImageView) rowView.findViewById(R.id.cDelete);
		      holder.text = (TextView) rowView.findViewById(R.id.cTitle);
		      holder.revert = (ImageView) rowView.findViewById(R.id.cRevert);
		      holder.adPicture = (ImageView) rowView.findViewById(R.id.ad_picture);
		      // The minimum height and the two-line limit are set only when a row is inflated, and
		      // recycled rows keep them.
		      if (MainActivity.regelHoogte) {
		    	  holder.listRow = (RelativeLayout)rowView.findViewById(R.id.rl_row_archief_dag);
		    	  holder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
		          holder.text.setMaxLines(2);
		    	  }
	        rowView.setTag(holder);
	        holder = (ViewHolder) rowView.getTag();
	      } else {
		      holder = (ViewHolder) rowView.getTag();
	    	  // A reused row first cancels the picture load started for its previous item and
	    	  // clears the old bitmap before it is bound to a new position.
	    	  if (holder.pictureLoader != null) {
	    		  holder.pictureLoader.cancel(true);
	    	  }
	          holder.adPicture.setImageBitmap(null);
	      }
	    
	    String s = values.get(position).getName();
	    holder.text.setText(s);
	    
	    if (values.get(position).getPicture()) {
		    if (values.get(position).getThumbnail() == null) {
		    	// INVISIBLE keeps the thumbnail's space in the layout while the loader fills this
		    	// ImageView from the item's path, whereas items without a picture use GONE and
		    	// take no space.
		    	holder.adPicture.setVisibility(View.INVISIBLE);
		    	holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.adPicture, position).execute(values.get(position).getPath());
		    } else {
			    holder.adPicture.setImageBitmap(values.get(position).getThumbnail());
			    holder.adPicture.setVisibility(View.VISIBLE);
		    }
	    } else {
			holder.adPicture.setVisibility(View.GONE);
	    }
	    kleur = values.get(position).getColor();
	    // Color.BLACK counts as "no colour set", so such items fall back to
	    // MainActivity.defaultTextColor.
	    if (kleur == Color.BLACK) {
	    	holder.text.setTextColor(MainActivity.defaultTextColor);
	    } else {
	    	holder.text.setTextColor(kleur);
	    }
	    // Deleted items show both buttons on a background that depends on whether they are groups.
	    // All other items get pressedColor, centred text and no buttons.
	    if (values.get(position).getDeleted()) {
				    if (values.get(position).getGroup()) {
			    rowView.setBackgroundColor(MainActivity.groupColor);
				    } else {
		    	rowView.setBackgroundColor(MainActivity.achtergrond);
				    }
		    holder.revert.setVisibility(View.VISIBLE);
		    holder.delete.setVisibility(View.VISIBLE);
		    holder.text.setGravity(Gravity.LEFT);
		    // This call replaces the gravity set on the line before, so the text ends up only
		    // vertically centred.
		    holder.text.setGravity(Gravity.CENTER_VERTICAL);
	    } else {
	    	rowView.setBackgroundColor(MainActivity.pressedColor);
	    	holder.revert.setVisibility(View.GONE);
	    	holder.delete.setVisibility(View.GONE);
	    	holder.text.setGravity(Gravity.CENTER);
	    }
	    // The activated state is set in both branches so that a recycled row never keeps the
	    // previous item's state.
	    if (values.get(position).getGroup()) {
	    	rowView.setActivated(true);
	    } else {
	    	rowView.setActivated(false);
	    }

	    ViewGroup mContainer = (ViewGroup)rowView;
	    mContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

	    // The listeners are created anew on each bind and capture that bind's position, so each
	    // one acts on the item currently shown in the row.
	    holder.revert.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	    		 int ouder = values.get(position).getParent();
	    		 DataBase info = new DataBase(context);
					info.open();
					// Parent ids 0, -3 and -2 stand for fixed groups with names from resources.
					// Only a positive id is looked up as a group record, and if that group is gone
					// the restore is refused with a message that names the group, or with a
					// general message when the name is empty.
					if (ouder > 0 && info.checkParent(ouder) == false) {
						String naamGroep = info.getName(ouder);
						if (naamGroep.equals("")) {
							Toast.makeText(context, context.getString(R.string.jsc_0100), Toast.LENGTH_LONG).show();
						} else {
						    Toast.makeText(context, context.getString(R.string.jsc_0070) +" \"" +naamGroep.replace("\n", " ") +"\" " +context.getString(R.string.jsc_0080), Toast.LENGTH_LONG).show();
						}
						info.close();
						return;
					}
				ArrayList<String> lijst = info.getItemsOfGroup(values.get(position).getParent());
				// Restoring is refused when the target group already holds an item of the same
				// name, with a message chosen by the kind of parent.
				if (lijst.contains(values.get(position).getName())) {
					if (ouder == 0) {
		    		 	Toast.makeText(context, context.getString(R.string.jma_0065), Toast.LENGTH_LONG).show();
		    		 	info.close();
					} else if (ouder == -3) {
		    		 	Toast.makeText(context, context.getString(R.string.jma_0050), Toast.LENGTH_LONG).show();
		    		 	info.close();
					} else if (ouder == -2) {
		    		 	Toast.makeText(context, context.getString(R.string.jma_0045), Toast.LENGTH_LONG).show();
		    		 	info.close();
					} else {
						String naamGroep = info.getName(ouder);
			    		Toast.makeText(context, context.getString(R.string.jma_0070)+" \"" +naamGroep +"\"", Toast.LENGTH_LONG).show();
			    		info.close();
					}
					return;
	    		 }
				// Items flagged as today are also refused when today's list already contains the
				// same name.
				if (values.get(position).getToday()) {
					ArrayList<String> lijst2 = info.getTodayItems();
					if (lijst2.contains(values.get(position).getName())) {
						Toast.makeText(context, context.getString(R.string.jma_0075), Toast.LENGTH_LONG).show();
		    		 	info.close();
						return;
					}
				}
				// The database is updated before the row is removed, and info stays open until the
				// end because a positive parent's name is still read for the toast.
				info.setDeleteFieldUndo(values.get(position).getRecordnr());
				values.remove(position);
	        	notifyDataSetChanged();
	        	String naamGroep;
	        	if (ouder == 0) {
	        		naamGroep = context.getString(R.string.algemeen_0020);
	        	} else if (ouder == -3) {
	        		naamGroep = context.getString(R.string.algemeen_0025);
	        	} else if (ouder == -2) {
	        		naamGroep = context.getString(R.string.algemeen_0030);
	        	} else {
					naamGroep = info.getName(ouder);
	        	}
	         	if (mToast != null) {
	         		mToast.cancel();
	         	}
	    		mToast = Toast.makeText(context, context.getString(R.string.jsc_0090) +" \"" +naamGroep +"\" " +context.getString(R.string.jsc_0092), Toast.LENGTH_LONG);
	    		mToast.show();
	    		info.close();
	         }
	    }); 

	    holder.delete.setOnClickListener(new View.OnClickListener() {
	        @TargetApi(16) @Override
	        public void onClick(View v) {
	        	// A tap made while another delete is still running does nothing at all, not even a
	        	// message.
	        	if (wacht == false) {
	        		wacht = true;
	            	// A restore during the fade can shift the row, so the item itself is removed then.
	            	final Item gewist = values.get(position);
                    DataBase info = new DataBase(context);
                    info.open();
                    info.deleteEntryReal(values.get(position).getRecordnr());
 					info.close();
 					// The record is deleted at once. From API 16 the row fades over 600 ms and
 					// leaves the list only in withEndAction (getParentForAccessibility is API 16
 					// too). Alpha is reset because the view is recycled for another item.
 					if (Build.VERSION.SDK_INT >= 16) {
	            		final View regel = (View) v.getParentForAccessibility();
	            		regel.animate().setDuration(600).alpha(0).withEndAction(
		    	    			new Runnable() {
		    	    				@Override
		    	    				public void run() {
		    	            			values.remove(gewist);
		            	               	notifyDataSetChanged();
		            	               	regel.setAlpha(1);
		            	               	wacht = false;
		    	    			}
		    				});
 					} else {
 						// Below API 16 the row is removed at once by index, so the flag can be
 						// reset at once.
 						values.remove(position);
        	           	notifyDataSetChanged();
        	           	wacht = false;
 					}
             		}
	        }
	    }); 

	    holder.adPicture.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 // Tapping the picture opens the viewer only when the file exists, and otherwise
	        	 // shows a short message. Both cases call MainActivity.maakOranje(position), and
	        	 // the missing-file case also refreshes the list.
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
	}
