/*
 * Builds the rows of a list of items, where each row shows the item's name, colour,
 * strike-through, an optional thumbnail, a count for groups, and revert and delete buttons for
 * items flagged as deleted. getView inflates a row or reuses a recycled one through a ViewHolder
 * stored as the row's tag, fills it from the shared values list, and attaches click listeners. The
 * listeners open a group in Archief, restore a deleted item after database checks, delete it for
 * good with a fade-out, or open the picture viewer. Revert and delete also change static state on
 * Archief (parentItem's count and groepItems), which must stay in step with values.
 */
package com.obvavik.obvavik;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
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

/**
 * ArrayAdapter whose rows come from values; every listener reads the item at the position captured
 * when the row was bound.
 */
public class ArchiefGroepArrayAdapter extends ArrayAdapter<Item>{
    /**
     * Kept as an Activity because getView needs getLayoutInflater and the group click calls
     * finish; the constructor cast throws if the Context passed in is not an Activity.
     */
    private final Activity context;
    /**
     * The same list handed to the superclass, so removals from it change what the adapter shows
     * once notifyDataSetChanged runs.
     */
    private final ArrayList<Item> values;
    private Intent newList;
    /**
     * Last restore toast, kept so the next restore can cancel it instead of queueing behind it.
     */
    private Toast mToast = null;
    /**
     * Set while a permanent delete is in progress and cleared when it finishes; it is one flag for
     * the whole adapter, so a delete on any row blocks deletes on all rows until then.
     */
    private boolean wacht = false;
    /**
     * Caches a row's child views so findViewById runs only when a row is inflated; pictureLoader
     * remembers the thumbnail task started for the row so it can be cancelled on reuse.
     */
    static class ViewHolder {
        public FrameLayout groepFrame;
        public TextView text;
        public TextView groep;
        public ImageView icon;
        public ImageView delete;
        public ImageView revert;
        public TextView spaceL;
        public TextView spaceR;
        public ImageView agPicture;
        public LinearLayout listRow;
        public PictureLoader pictureLoader;
    }
    public static HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
    final int INVALID_ID = -1;
    private int kleur;
    /**
     * Reassigned on every getView call, so it only refers to the row bound most recently.
     */
    public ViewHolder holder;

    public ArchiefGroepArrayAdapter(Context context, int textViewResourceId, ArrayList<Item> values) {

        super(context, textViewResourceId, values);

        this.context = (Activity) context;

        this.values = values;

    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A non-null convertView is a recycled row that still carries the ViewHolder and the state
        // of the item it showed before.
        View rowView = convertView;

        if (rowView == null) {

            // 1. Create inflater

            LayoutInflater inflater = context.getLayoutInflater();

            // 2. Get rowView from inflater

            rowView = inflater.inflate(R.layout.rowlayout_archief_groep, parent, false);

            // 3. Create ViewHolder
            final ViewHolder viewHolder = new ViewHolder();

            // Looked up once per inflated row; recycled rows get these views from the tag instead.
            viewHolder.spaceL = (TextView) rowView.findViewById(R.id.cgSpaceL);
            viewHolder.delete = (ImageView) rowView.findViewById(R.id.cgDelete);
            viewHolder.text = (TextView) rowView.findViewById(R.id.cgLabel);
            viewHolder.groep = (TextView) rowView.findViewById(R.id.cgGetal);
            viewHolder.revert = (ImageView) rowView.findViewById(R.id.cgRevert);
            viewHolder.spaceR = (TextView) rowView.findViewById(R.id.cgSpaceR);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.cgIcon);
            viewHolder.groepFrame = (FrameLayout) rowView.findViewById(R.id.cgGroep);
            viewHolder.agPicture = (ImageView) rowView.findViewById(R.id.ag_picture);

            // With regelHoogte set, the row gets a minimum height and two text lines, and the
            // group frame is sized tabHoogte by minimumRegelHoogte. Its negative right margin of
            // rechterMarge pulls it past the row's right edge. This runs only when a row is
            // inflated, so recycled rows keep these sizes.
            if (MainActivity.regelHoogte) {
                viewHolder.listRow = (LinearLayout) rowView.findViewById(R.id.ll_row_arhief_group);
                viewHolder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);

                viewHolder.text.setMaxLines(2);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MainActivity.tabHoogte,MainActivity.minimumRegelHoogte);
                layoutParams.setMargins(0, 0, -MainActivity.rechterMarge, 0);
                viewHolder.groepFrame.setLayoutParams(layoutParams);
                viewHolder.groep.setTextSize(11);
            }
            // 4. Store ViewHolder "pattern" as tag

            rowView.setTag(viewHolder);

            holder = (ViewHolder) rowView.getTag();

        } else {

            holder = (ViewHolder) rowView.getTag();

            // The loader still running for the row's previous item is cancelled so it cannot work
            // on a row that now shows another item.
            if (holder.pictureLoader != null) {
                holder.pictureLoader.cancel(true);   // om af te breken pictureLoader uitvoering
            }

            // Clears the previous item's thumbnail before this item decides whether to show one.
            holder.agPicture.setImageBitmap(null);  // om thumbnail te wissen ijv meerdere resources
        }

        // 5. Fill rowView
        // 6. Retrieve text to display

        String label = values.get(position).getName();

        // 7. Set text in TextView

        holder.text.setText(label);
        
        // kijk of er sprake is van een picture
        if (values.get(position).getPicture()) {
            // No cached thumbnail yet, so the image stays invisible while a PictureLoader is
            // started with the item's path; the task is stored in the holder so a later reuse can
            // cancel it.
            if(values.get(position).getThumbnail() == null ) {
                holder.agPicture.setVisibility(View.INVISIBLE);     // om eventuele vorige/wisselende picture te verbergen
                PictureLoader pictureLoader = (PictureLoader) new PictureLoader(this.context,this.values,holder.agPicture,position).execute(values.get(position).getPath());
                holder.pictureLoader = pictureLoader;
            } else {
                // A cached thumbnail is shown directly without starting a loader.
                holder.agPicture.setImageBitmap(values.get(position).getThumbnail());
                holder.agPicture.setVisibility(View.VISIBLE);
            }
        } else {
            // GONE rather than INVISIBLE, so items without a picture take no space for it.
            holder.agPicture.setVisibility(View.GONE);
        }

        // geef naam een kleur
        kleur = values.get(position).getColor();
        // Color.BLACK is treated as "no colour set" and replaced by the default text colour, so an
        // item whose colour is exactly black never shows in black.
        if (kleur == Color.BLACK) {
            holder.text.setTextColor (MainActivity.defaultTextColor);
        } else {
            holder.text.setTextColor (kleur);
        }

        // als er sprake is van een groep dan indicator
        if (values.get(position).getGroup()) {
            // Group rows show the folder icon and getAantal as text; for example, a group with 7
            // items shows "7".
            holder.groepFrame.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(MainActivity.folder_symbool);
            holder.groep.setText(Integer.toString(values.get(position).getAantal()));
            holder.groep.setTextColor(MainActivity.defaultTextColor);
        } else {
            holder.groepFrame.setVisibility(View.GONE);
        }

        // 8. Set strike through if applicable

        if (values.get(position).getStrike()) {
            // OR sets and AND-NOT clears only the strike-through bit and keeps the other paint
            // flags. Both branches are needed because a recycled row keeps the flags of its
            // previous item.
            holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.text.setPaintFlags(holder.text.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // 9. verberg of tonen revert en delete knoppen

        if (values.get(position).getDeleted()) {
            // Deleted items show revert and delete and hide the spacers; other items get the
            // reverse, which again resets any recycled row.
            holder.revert.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            holder.spaceL.setVisibility(View.GONE);
            holder.spaceR.setVisibility(View.GONE);
        } else {
            holder.revert.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.spaceL.setVisibility(View.VISIBLE);
            holder.spaceR.setVisibility(View.VISIBLE);
        }

        // 10. Zet de actie alleen door op de ImageView in de GroepFrameLayout

        ((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // 11. Open de groep bij klik
        holder.groepFrame.setOnClickListener(new View.OnClickListener() {

            // Only group items react; Archief.vanuitAdapterGestart is set before the start, and
            // this screen finishes so it does not stay on the back stack.
            @Override

            public void onClick(View v) {
                if (values.get(position).getGroup()) {

                    // start archief met deze groep
                    newList = new Intent(context, Archief.class);
                    // The group's record number travels under the key "sleutel1".
                    newList.putExtra("sleutel1", values.get(position).getRecordnr());
                    Archief.vanuitAdapterGestart = true;
                    context.startActivity(newList);

                    // sluit archiefGroep
                    context.finish();
                }
            }

        });

        holder.revert.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Parent codes are handled as follows: above 0 is a group record, while 0, -3 and
                // -2 each have their own messages and names below.
                int ouder = values.get(position).getParent();

                // A connection is opened per click, and every path below closes it, including the
                // early return for a today duplicate.
                DataBase info4 = new DataBase(context);
                info4.open();

                // eerst controle of de oudergroep nog bestaat
                if (ouder > 0 && !info4.checkParent(ouder)) {

                    // An empty name from getName means the parent record itself is gone, which
                    // gets a different message from a parent that exists but fails checkParent.
                    String naamGroep = info4.getName(ouder);
                    if (naamGroep.equals("")) {
                        Toast.makeText(context, context.getString(R.string.jsc_0100), Toast.LENGTH_LONG).show();  // groep item is verwijderd
                    } else {
                        Toast.makeText(context, context.getString(R.string.jsc_0070) + " \"" + naamGroep + "\" " + context.getString(R.string.jsc_0080), Toast.LENGTH_LONG).show();
                    }
                    info4.close();

                } else {

                // dan controle of de groep al een item met dezelfde naam bevat
                ArrayList<String> lijst = info4.getItemsOfGroup(values.get(position).getParent());

                // The restore is refused when the parent already holds an item with this name; the
                // message depends on the parent code, and for a real group it includes the group's
                // name.
                if (lijst.contains(values.get(position).getName())) {
                    if (ouder == 0) {
                        Toast.makeText(context, context.getString(R.string.jma_0065), Toast.LENGTH_LONG).show();
                        info4.close();
                    } else if (ouder == -3) {
                        Toast.makeText(context, context.getString(R.string.jma_0050), Toast.LENGTH_LONG).show();
                        info4.close();
                    } else if (ouder == -2) {
                        Toast.makeText(context, context.getString(R.string.jma_0045), Toast.LENGTH_LONG).show();
                        info4.close();
                    } else {
                        String naamGroep = info4.getName(ouder);
                        Toast.makeText(context, context.getString(R.string.jma_0070) + " \"" + naamGroep + "\"", Toast.LENGTH_LONG).show();
                        info4.close();
                    }
                } else {


                    // Items flagged for today are also checked against the today list; a duplicate
                    // there ends the click before anything changes.
                    if (values.get(position).getToday()) {

                        // controle of vandaag al een item met dezelfde naam bevat
                        ArrayList<String> lijstToday = info4.getTodayItems();
                        if (lijstToday.contains(values.get(position).getName())) {
                            Toast.makeText(context, context.getString(R.string.jma_0075), Toast.LENGTH_LONG).show();
                            info4.close();
                            return;
                        }

                    }

                    // The deletion is undone in the database first, then in memory. A group stays
                    // in the list with deleted cleared, so its buttons disappear on redraw. Any
                    // other item leaves both this list and Archief.groepItems, and
                    // Archief.parentItem's count drops by one when the parent is a group record.
                    info4.setDeleteFieldUndo(values.get(position).getRecordnr());

                    if (values.get(position).getGroup()) {
                        values.get(position).setDeleted(false);
                    } else {
                        int pap = values.get(position).getParent();
                        if (pap > 0) {
                            int aantal = Archief.parentItem.getAantal();
                            Archief.parentItem.setAantal(aantal - 1);
                        }
                        Archief.groepItems.remove(values.get(position));
                        values.remove(position);
                    }

                    notifyDataSetChanged();

                    // Toast met naam groep
                    String naamGroep;

                    // Picks the name shown in the confirmation: a fixed string for codes 0, -3 and
                    // -2, otherwise the group's name from the database.
                    if (ouder == 0) {
                        naamGroep = context.getString(R.string.algemeen_0020);
                    } else if (ouder == -3) {
                        naamGroep = context.getString(R.string.algemeen_0025);
                    } else if (ouder == -2) {
                        naamGroep = context.getString(R.string.algemeen_0030);
                    } else {
                        naamGroep = info4.getName(ouder);
                    }

                    // Cancelling the previous toast makes quick successive restores replace the
                    // message rather than stack up.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                        mToast = Toast.makeText(context, context.getString(R.string.jsc_0090) + " \"" + naamGroep + "\" "+ context.getString(R.string.jsc_0092), Toast.LENGTH_LONG);
                    mToast.show();
                    info4.close();
                }
            }
            }

        });

        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            @TargetApi(16)
            public void onClick(final View v) {

                // voorkom dubbele deletes bij snelle deletes
                if (!wacht) {
                    // Set before any work, so a second tap during the 600 ms fade is ignored.
                    wacht = true;

                    // A restore during the fade can shift the row, so the item itself is removed then.
                    final Item gewist = values.get(position);

                    // The record is removed from the database for good before the row starts
                    // fading.
                    DataBase info4 = new DataBase(context);
                    info4.open();
                    info4.deleteEntryReal(values.get(position).getRecordnr());

                    info4.close();

                    // Deleting an item inside a group record lowers Archief.parentItem's count by
                    // one; groepItems drops the item at once, while values keeps it until the fade
                    // ends.
                    int pap = values.get(position).getParent();
                    if (pap > 0) {
                        int aantal = Archief.parentItem.getAantal();
                        Archief.parentItem.setAantal(aantal - 1);
                    }

                    Archief.groepItems.remove(values.get(position));

                    // run fade-out animation and make it disappear
                    if (Build.VERSION.SDK_INT >= 16) {
                        // haal listview regel op (API 16, as withEndAction)
                        final View regel = (View) v.getParentForAccessibility();
                        // getParentForAccessibility is used to reach the row view, which fades to
                        // alpha 0 over 600 ms. At the end, the item is removed by object rather
                        // than index and the list is redrawn. Alpha is reset to 1 because the view
                        // will be reused for another item, and wacht is cleared so deletes work
                        // again. withEndAction needs API 16, hence the runtime check.
                        regel.animate()
                            .setDuration(600)
                            .alpha(0)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // and then you can remove the view from your adapter
                                    values.remove(gewist);

                                    // call notifyDataSetChanged()
                                    notifyDataSetChanged();

                                    // remove any applied transformations
                                    regel.setAlpha(1f);

                                    wacht = false;
                                }
                            });
                    } else {
                        // Before API 16 there is no animation: the item is removed by index
                        // straight away and the guard is released.
                        values.remove(position);
                        notifyDataSetChanged();
                        wacht = false;
                    }
                }
            }
        });

        holder.agPicture.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // If the file at the item's path exists, the viewer opens with the whole list;
                // otherwise a short message is shown and the list is redrawn. maakOranje(position)
                // is called in both cases.
                File imageFile = new File(values.get(position).getPath());
                if(imageFile.exists()) {
                    Support.startViewer(context, values, imageFile);
                    MainActivity.maakOranje(position);
                } else {
                    Toast.makeText(context, getContext().getString(R.string.jsaa_0005), Toast.LENGTH_SHORT).show();
                    MainActivity.maakOranje(position);
                    notifyDataSetChanged();
                }
            }

        });
        // The same view is returned whether it was inflated or recycled.
        return rowView;
    }
}
