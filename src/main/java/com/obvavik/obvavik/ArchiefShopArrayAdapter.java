/*
 * Adapts a list of archived items to rows with a picture, a label, quantity controls and restore
 * or delete icons. A parallel quantity list holds one count per item, starting at 1: the plus icon
 * raises a row's count, tapping the label lowers it, and the count is shown after the name.
 * Restoring a deleted item first checks the database for a parent group that cannot take it and
 * for the same name already in that group or in today's list, then undeletes the record and stores
 * the chosen quantity. Deleting removes the record from the database and fades the row before
 * dropping it from the lists. Both paths keep Archief.groepItems and the parent's count in
 * Archief.parentItem in step.
 */
package com.obvavik.obvavik;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import java.util.Collections;
import java.util.HashMap;

public class ArchiefShopArrayAdapter extends ArrayAdapter<Item> {
    private final Activity context;
    private final ArrayList<Item> values;
    /**
     * Holds one count per entry of values at the same index; every removal from values must remove
     * the same index here, or the counts shift onto the wrong rows.
     */
    private ArrayList<Integer> quantity;
    /**
     * Caches a row's child views so recycled rows skip findViewById; pictureLoader keeps the
     * running thumbnail task so it can be cancelled when the row is reused.
     */
    static class ViewHolder {
        public TextView groep;
        public TextView text;
        public ImageView delete;
        public TextView spaceL;
        public ImageView revert;
        public ImageView agPicture;
        public TextView spaceR;
        public ImageView icon;
        public FrameLayout groepFrame;
        public ImageView bPlus;
        public PictureLoader pictureLoader;
        public LinearLayout listRow;
    }
    public ViewHolder holder;
    private int kleur;
    /**
     * Keeps the last restore confirmation so that a new one cancels it instead of queuing behind
     * it.
     */
    private Toast mToast = null;
    /**
     * True while a delete is in progress, including the 600 ms fade; further delete taps are
     * ignored until the end action clears it.
     */
    private boolean wacht = false;

    public ArchiefShopArrayAdapter(Context context, int id, ArrayList<Item> values) {
        super(context, id, values);
        this.context = (Activity) context;
        this.values = values;
        // Every item starts with a quantity of 1, and the list is sized from values as they are at
        // construction.
        this.quantity=new ArrayList<>(Collections.nCopies(values.size(), 1));
    }

    public static HashMap<String, Integer> mIdMap = new HashMap<>();
    final int INVALID_ID=-1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowlayout_archief_groep, parent, false);

            // configure viewHolder
            ViewHolder viewHolder=new ViewHolder();
            viewHolder.spaceL=(TextView)rowView.findViewById(R.id.cgSpaceL);
            viewHolder.delete=(ImageView)rowView.findViewById(R.id.cgDelete);
            viewHolder.text=(TextView)rowView.findViewById(R.id.cgLabel);
            viewHolder.groep=(TextView)rowView.findViewById(R.id.cgGetal);
            viewHolder.revert=(ImageView)rowView.findViewById(R.id.cgRevert);
            viewHolder.agPicture=(ImageView)rowView.findViewById(R.id.ag_picture);
            viewHolder.spaceR=(TextView)rowView.findViewById(R.id.cgSpaceR);
            viewHolder.icon=(ImageView)rowView.findViewById(R.id.cgIcon);
            viewHolder.groepFrame=(FrameLayout)rowView.findViewById(R.id.cgGroep);
            viewHolder.bPlus=(ImageView)rowView.findViewById(R.id.bArchiefPlus);
            // With the taller-row setting, the row gets the minimum height, the label may wrap to
            // two lines, and the group frame takes the tab width and row height with a right
            // margin.
            if (MainActivity.regelHoogte){
                viewHolder.listRow=(LinearLayout)rowView.findViewById(R.id.ll_row_arhief_group);
                viewHolder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
                viewHolder.text.setMaxLines(2);
                LinearLayout.LayoutParams lpPlus=new LinearLayout.LayoutParams(MainActivity.tabHoogte, MainActivity.minimumRegelHoogte);
                lpPlus.setMargins(0, 0, MainActivity.rechterMarge, 0);
                viewHolder.groepFrame.setLayoutParams(lpPlus);
                viewHolder.groep.setTextSize(11);
            }
            if (MainActivity.shopList){
                // Themes 1 and 6 get the up_dark drawable for the plus icon, all others the up
                // drawable; the icon is only changed in shop-list mode.
                if ((themeUtils.sTheme ==1 || themeUtils.sTheme ==6)){
                    viewHolder.bPlus.setImageResource(R.drawable.up_dark);
                } else {
                    viewHolder.bPlus.setImageResource(R.drawable.up);
                }
            }

            rowView.setTag(viewHolder);

            holder=(ViewHolder)rowView.getTag();
        } else {
            //recycle existing viewHolder
            holder=(ViewHolder)rowView.getTag();
            // A reused row may still be loading a thumbnail for its previous item; cancelling the
            // task and clearing the image keeps that earlier picture off the new item.
            if (holder.pictureLoader!=null) holder.pictureLoader.cancel(true);
            holder.agPicture.setImageBitmap(null);
        }
        holder.bPlus.setVisibility(View.VISIBLE);
        holder.groepFrame.setVisibility(View.GONE);
        String label = values.get(position).getName();
        // Example: an item named Milk with quantity 3 is labelled "Milk (3x)"; with quantity 1 the
        // name is shown alone.
        if (quantity.get(position)>1){
            label=label+" ("+quantity.get(position)+"x)";
        }
        holder.text.setText(label);
        if (values.get(position).getPicture()){
            // Without a cached thumbnail, the image stays invisible but keeps its space while
            // PictureLoader reads the file at getPath(); the task is stored in the holder so it
            // can be cancelled on reuse.
            if (values.get(position).getThumbnail()==null) {
                holder.agPicture.setVisibility(View.INVISIBLE);
                holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.agPicture, position).execute(values.get(position).getPath());
            } else {
                holder.agPicture.setImageBitmap(values.get(position).getThumbnail());
                holder.agPicture.setVisibility(View.VISIBLE);
            }
        } else {
            holder.agPicture.setVisibility(View.GONE);
        }
        kleur=values.get(position).getColor();
        // Black counts as no custom colour and falls back to the default text colour.
        if (kleur==Color.BLACK){
            holder.text.setTextColor(MainActivity.defaultTextColor);
        } else {
            holder.text.setTextColor(kleur);
        }
        // Both branches are needed because a recycled row keeps the previous item's paint flags.
        if (values.get(position).getStrike()){
            holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.text.setPaintFlags(holder.text.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
        // Deleted items show the revert and delete icons in place of the two spacers; other items
        // show only the spacers.
        if (values.get(position).getDeleted()){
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
        ((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The listeners capture the position at bind time; notifyDataSetChanged rebinds the rows,
        // so the captured index follows each change.
        holder.bPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = quantity.get(position);
                quantity.set(position, temp + 1);
                notifyDataSetChanged();
            }
        });
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = quantity.get(position);
                // The count never drops below 1; a tap at 1 does nothing.
                if (temp>1) {
                    quantity.set(position, temp - 1);
                    notifyDataSetChanged();
                }
            }
        });
        holder.revert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parents 0, -3 and -2 are fixed lists, and a positive parent is a group record;
                // if checkParent returns false for a positive parent, the restore stops with a
                // message naming the group, or a generic message if the name is empty.
                int ouder = values.get(position).getParent();
                DataBase info=new DataBase(context);
                info.open();
                if ((ouder>0) && (!info.checkParent(ouder))){
                    String naamGroep=info.getName(ouder);
                    if (naamGroep.equals("")){
                        Toast.makeText(context, context.getString(R.string.jsc_0100), Toast.LENGTH_LONG).show();
                    } else {
                        String bericht=context.getString(R.string.jsc_0070)+" "+"\""+naamGroep.replace("\n"," ")+"\" "+context.getString(R.string.jsc_0080);
                        Toast.makeText(context, bericht, Toast.LENGTH_LONG).show();
                    }
                    info.close();
                } else {
                    // An item with the same name already in the target group blocks the restore;
                    // the message depends on the parent: 0, -3, -2 or a named group.
                    ArrayList<String>lijst=info.getItemsOfGroup(values.get(position).getParent());
                    if (lijst.contains(values.get(position).getName())){
                        if (ouder ==0) {
                            Toast.makeText(context, context.getString(R.string.jma_0065), Toast.LENGTH_LONG).show();
                            info.close();
                            return;
                        }
                        else if (ouder ==-3) {
                            Toast.makeText(context, context.getString(R.string.jma_0050), Toast.LENGTH_LONG).show();
                            info.close();
                            return;
                        } else if (ouder ==-2) {
                            Toast.makeText(context, context.getString(R.string.jma_0045), Toast.LENGTH_LONG).show();
                            info.close();
                            return;
                        } else {
                            String naamGroep=info.getName(ouder);
                            String bericht=context.getString(R.string.jma_0070)+" "+"\""+naamGroep+"\"";
                            Toast.makeText(context, bericht, Toast.LENGTH_LONG).show();
                            info.close();
                            return;
                        }
                    }
                    // Items marked for today are also refused when an item of that name is already
                    // in today's list.
                    if (values.get(position).getToday()){
                        ArrayList<String>lijstToday=info.getTodayItems();
                        if (lijstToday.contains(values.get(position).getName())){
                            // Item staat in todaylist
                            Toast.makeText(context, context.getString(R.string.jma_0075), Toast.LENGTH_LONG).show();
                            info.close();
                            return;
                        }
                    }
                    // The record is undeleted and its quantity and strike state are written before
                    // the lists change, while position still points at this item.
                    info.setDeleteFieldUndo(values.get(position).getRecordnr());
                    info.updateQuantity(values.get(position).getRecordnr(), quantity.get(position), values.get(position).getStrike());
                    // Groups stay in the list with the deleted flag cleared; other items leave
                    // Archief.groepItems, values and quantity, and a positive parent's count drops
                    // by one.
                    if (values.get(position).getGroup()){
                        values.get(position).setDeleted(false);
                    } else {
                        int pap = values.get(position).getParent();
                        if (pap > 0) {
                            int aantal = Archief.parentItem.getAantal();
                            Archief.parentItem.setAantal(aantal - 1);
                        }
                        Archief.groepItems.remove(values.get(position));
                        values.remove(position);
                        quantity.remove(position);
                    }
                    notifyDataSetChanged();
                    String naamGroep;
                    // The group name for the message comes from ouder, read before the item was
                    // removed, not from values.
                    if (ouder ==0) naamGroep= context.getString(R.string.algemeen_0020);
                    else if (ouder ==-3) naamGroep= context.getString(R.string.algemeen_0025);
                    else if (ouder ==-2) naamGroep= context.getString(R.string.algemeen_0030);
                    else {
                        naamGroep = info.getName(ouder);
                    }
                    if (mToast != null) mToast.cancel();
                    String bericht = context.getString(R.string.jsc_0090)+" "+"\""+naamGroep.replace("\n"," ")+"\" "+context.getString(R.string.jsc_0092);
                    mToast=Toast.makeText(context, bericht, Toast.LENGTH_SHORT);
                    mToast.show();
                    info.close();
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                if (!wacht){
                    wacht=true;
                    // A restore during the fade can shift the row, so the item itself is removed then.
                    final Item gewist = values.get(position);
                    DataBase info=new DataBase(context);
                    info.open();
                    // The record is deleted from the database at once, before the fade; the lists
                    // change only when the fade ends, or straight away on older versions.
                    info.deleteEntryReal(values.get(position).getRecordnr());
                    info.close();
                    int pap = values.get(position).getParent();
                    if (pap>0) {
                        int aantal = Archief.parentItem.getAantal();
                        Archief.parentItem.setAantal(aantal-1);
                    }
                    Archief.groepItems.remove(values.get(position));
                    // withEndAction and getParentForAccessibility need API 16. Older versions
                    // remove the item straight away.
                    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN) {
                        // The row is reached through the clicked icon's accessibility parent and
                        // faded to transparent over 600 ms.
                        final View regel=(View)v.getParentForAccessibility();
                        regel.animate().setDuration(600).alpha(0).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                int plek = values.indexOf(gewist);
                                values.remove(plek);
                                quantity.remove(plek);
                                notifyDataSetChanged();
                                // The recycled view's alpha is reset to 1 so the next item bound
                                // to it is visible, and clearing wacht allows the next delete.
                                regel.setAlpha(1);
                                wacht=false;
                            }
                        });
                    } else {
                        values.remove(position);
                        quantity.remove(position);
                        notifyDataSetChanged();
                        wacht=false;
                    }
                }
            }
        });
        holder.agPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture opens the viewer when the file exists; otherwise a message
                // is shown and the list is redrawn. Both cases call
                // MainActivity.maakOranje(position).
                File imageFile=new File(values.get(position).getPath());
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
