/*
 * Shows the group tree of SelectGroup as a list whose rows can be folded and unfolded. values
 * holds only the visible rows, while SelectGroup.originalGroupInfo holds every group in tree order
 * with a level per row, and bit 0x0020 of a group's value marks it as folded. getView colours,
 * strikes and labels each row and gives it a plus or minus icon; the icon's listener inserts or
 * removes child rows in values, flips the bit in originalGroupInfo and in the database, then
 * re-checks the selected group by name in SelectGroup.listView.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GroupArrayAdapter extends ArrayAdapter<Groep>{
    /**
     * Holder of the row most recently bound; the icon listener captures position rather than
     * reading it.
     */
    private ViewHolder holder;
    private final ArrayList<Groep> values;
    private final Activity context;
    private int kleur;
    final int INVALID_ID = -1;
    
    
      static class ViewHolder {
        public TextView textGroup;
        public TextView textBox;
        public ImageView bMapPlus;
      }
      
      public GroupArrayAdapter(Context context, ArrayList<Groep> value) {
        super(context, R.layout.rowlayout_select_group, value);
        this.context = (Activity)context;
        this.values = value;
      }
      
      @SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
    	  View rowView = convertView;
          if (rowView == null) {
              rowView = context.getLayoutInflater().inflate(R.layout.rowlayout_select_group, null);

              ViewHolder viewHolder = new ViewHolder();
              viewHolder.textBox = (TextView) rowView.findViewById(R.id.tvRlSg_boxsings);
              viewHolder.textGroup = (TextView) rowView.findViewById(R.id.tvRlSg_groupname);
              viewHolder.bMapPlus = (ImageView) rowView.findViewById(R.id.bMapPlus);
             
              rowView.setTag(viewHolder);
          }
    	  
    	  holder = (ViewHolder) rowView.getTag();

          holder.textGroup.setText(values.get(position).getName());

          holder.textBox.setText(values.get(position).getBox());
          holder.textBox.setTextColor(MainActivity.defaultTextColor);

          kleur = values.get(position).getColor();

          // Opaque black is treated as no colour of its own and drawn in the default text colour.
          if (kleur == 0xFF000000) {
              holder.textGroup.setTextColor(MainActivity.defaultTextColor);
          }
          else {
              holder.textGroup.setTextColor(kleur);
          }

          if (values.get(position).getStrike()) { 
              holder.textGroup.setPaintFlags(holder.textGroup.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
          }
          else {
              // A recycled row may still carry the strike flag, so it is cleared explicitly when
              // the group is not struck.
              holder.textGroup.setPaintFlags(holder.textGroup.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
          }

          // The icon is hidden in alphabetical mode or when the group has no subgroups; otherwise
          // plus means folded and minus means open.
          if (MainActivity.alfabetisch || !values.get(position).getSubGroups()) {
              holder.bMapPlus.setVisibility(View.GONE);
          }
    	  else {  // alleen tonen als er daadwerkelijk sub groepen opgenomen zijn
    		  holder.bMapPlus.setVisibility(View.VISIBLE);

              if ((values.get(position).getGroepwaarde() & 0x0020) == 0x0020) {
                 holder.bMapPlus.setImageResource(R.drawable.sg_plus);
              }
              else {
    		      holder.bMapPlus.setImageResource(R.drawable.sg_min);
              }
    	  }

          final ViewGroup viewg = (ViewGroup) rowView;
          viewg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);


          holder.bMapPlus.setOnClickListener(new View.OnClickListener() {
    		  @Override
    		  public void onClick(View v) {
                  // The old checked row is unchecked first because inserting or removing rows
                  // shifts the positions.
                  if ( SelectGroup.defaultPositie > -1)
                    SelectGroup.listView.setItemChecked(SelectGroup.defaultPositie, false); // oude igngedrukte transparant maken

    			  // Maps the visible position to the group's index in the full list.
    			  int pos = getOriginalPos(position);

                  // Unfolding walks the groups after the clicked one while their level is deeper,
                  // e.g. A(0, folded), B(1), C(1, folded), D(2), E(1), F(0) inserts B, C and E
                  // after A and skips D because C stays folded.
                  if ((SelectGroup.originalGroupInfo.get(pos).getGroepwaarde() & 0x0020) == 0x0020) { // opengevouwen moet weergegeven worden
                      int huidigLevel = SelectGroup.originalGroupInfo.get(pos).getLevel();

                      // alle kinderen tonen
                      int j = 1;
                      // j counts rows inserted after the clicked row in values; i walks forward
                      // through originalGroupInfo.
                      int i = 1;
                      // Walking past the end of originalGroupInfo throws
                      // IndexOutOfBoundsException, which ends the loop when the subtree runs to
                      // the last group.
                      try {
                          while (SelectGroup.originalGroupInfo.get(pos + i).getLevel() > huidigLevel) {
                              // A folded child is inserted but its own descendants are skipped, so
                              // it can be unfolded later with its plus sign.
                              if ((SelectGroup.originalGroupInfo.get(pos + i).getGroepwaarde() & 0x0020) == 0x0020) { // ook opengevouwen hoeven niet getoond te worden , plus sign is gereed voor weergave als deze groep opengevouwen wordt.
                                  values.add(position + j, SelectGroup.originalGroupInfo.get(pos + i));
                                  // skip next children
                                  int checkLevel = SelectGroup.originalGroupInfo.get(pos + i).getLevel();
                                  j++;
                                  i++;
                                  // skip further sublevels.
                                  while (SelectGroup.originalGroupInfo.get(pos + i).getLevel() > checkLevel) {
                                      i++;
                                  }
                              } else {
                                  values.add(position + j, SelectGroup.originalGroupInfo.get(pos + i));
                                  // door naar volgende
                                  j++;
                                  i++;
                              }
                          }
                      } catch (IndexOutOfBoundsException e) {
                          // stoppen, einde originalGroupInfo
                          e.printStackTrace();
                      }
                      // This branch runs only when the bit is set, so subtracting 0x0020 clears
                      // it, e.g. 33 becomes 1.
                      int newGroepWaarde = SelectGroup.originalGroupInfo.get(pos).getGroepwaarde() - 0x0020; // opengevouwen, vcode 32
                      SelectGroup.originalGroupInfo.get(pos).setGroepwaarde(newGroepWaarde);
                      GroupArrayAdapter.this.notifyDataSetChanged();

                      DataBase info = new DataBase(context);
                      info.open();
                      info.updateGroup(SelectGroup.originalGroupInfo.get(pos).getRecordnr(), newGroepWaarde);
                      info.close();
                  } else {
                      // Folding sets the bit, e.g. 1 becomes 33, and saves it before the rows are
                      // removed.
                      int newGroepWaarde = SelectGroup.originalGroupInfo.get(pos).getGroepwaarde() | 0x0020;
                      SelectGroup.originalGroupInfo.get(pos).setGroepwaarde(newGroepWaarde);

                      DataBase info = new DataBase(context);
                      info.open();
                      info.updateGroup(SelectGroup.originalGroupInfo.get(pos).getRecordnr(), newGroepWaarde);
                      info.close();
  					int huidigLevel = values.get(position).getLevel();

  					// removeen tot wat hogere waarde
						    try {
  							// Removes the following visible rows while they are deeper than the
  							// clicked group; the end of values ends the loop through the caught
  							// exception.
  							while (values.get(position + 1).getLevel() > huidigLevel) {
  								values.remove(position + 1);
  								}
  						    } catch (IndexOutOfBoundsException e) {
  							    // stoppen, einde list
  							    e.printStackTrace();
  						    }
                          notifyDataSetChanged();
                    }

				    // niet meer geselecteerd
                    SelectGroup.defaultPositie = -1;

				    // Positions have shifted, so the selected group is found again by name; the
				    // first match wins, setting i to the size ends the loop, and no match leaves
				    // -1.
				    for (int i = 0; i < values.size(); i++) {
  					    if (values.get(i).getName().equals(SelectGroup.groepsNaam)) {
  						    SelectGroup.defaultPositie = i;
  						    i = values.size();
  					    }
                    }
				    if (SelectGroup.defaultPositie > -1)
                      SelectGroup.listView.setItemChecked(SelectGroup.defaultPositie, true);
    		    }

                  // Finds the clicked group in originalGroupInfo by record number, returning the
                  // first match or -1 when none matches.
                  private int getOriginalPos(int position) {
                  int rNummer = values.get(position).getRecordnr();
                  int pos = -1;
                  for (int i=0;i<SelectGroup.originalGroupInfo.size();i++) {
                      if (SelectGroup.originalGroupInfo.get(i).getRecordnr() == rNummer)  {
                          pos = i;
                          break;
                      }
                  }
                  return pos;
              }

    		  });
    	  return rowView;
      } // View
} // ArrayAdapter
