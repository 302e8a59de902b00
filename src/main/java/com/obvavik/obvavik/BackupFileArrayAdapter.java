/*
 * Shows backup-file entries as single-text rows, with the name drawn struck through and coloured
 * per item, a background chosen by deleted, group or plain state, and optional link detection. A
 * static name-to-index map, rebuilt by the constructor and by refresh(), supplies the ids returned
 * by getItemId. Items that share a name map to the last index among them, so they share one id.
 * Ids are reported stable only below API level 20.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class BackupFileArrayAdapter extends ArrayAdapter<Item> {
    private final Activity context;
    private final ArrayList<Item> values;
    private ViewHolder holder;
    private int kleur;
    static class ViewHolder {
        public TextView text;
        public TextView bottomLine;
        public TextView aantal;
        public FrameLayout groepFrame;
        public ImageView icon;
    }

    public BackupFileArrayAdapter(Context context, int id, ArrayList<Item> values) {
        super(context, id, values);
        this.context = (Activity) context;
        this.values = values;

        // clear ID
        mIdMap.clear();
        // When names repeat, later entries overwrite earlier ones; for example [A, B, A] gives A→2
        // and B→1.
        for (int i = 0; i < values.size(); i++) {
            mIdMap.put(values.get(i).getName(), i);
        }
    }

    /**
     * Static and shared by every instance, so constructing another adapter or calling refresh
     * replaces the ids for all of them.
     */
    public static HashMap<String, Integer> mIdMap = new HashMap<>();
    final int INVALID_ID = -1;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowlayout_backup_file, parent, false);

            // configure viewHolder
            ViewHolder viewHolder=new ViewHolder();
            viewHolder.text=(TextView)rowView.findViewById(R.id.label);
            rowView.setTag(viewHolder);
        }
        // New and recycled rows alike are read back from the tag here.
        holder=(ViewHolder)rowView.getTag();
        String label = values.get(position).getName();
        holder.text.setText(label);
        kleur=values.get(position).getColor();
        if (values.get(position).getStrike()){
            holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.text.setPaintFlags(holder.text.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
        // Black counts as no custom colour and falls back to the default text colour.
        if(kleur==Color.BLACK) {
            holder.text.setTextColor(MainActivity.defaultTextColor);
        } else {
            holder.text.setTextColor(kleur);
        }
        // Deleted takes precedence over group: a deleted row gets the rood entry for the current
        // theme.
        if (values.get(position).getDeleted()){
            rowView.setBackgroundColor(Color.parseColor(Constants.rood[themeUtils.sTheme]));
            holder.text.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
        } else if (values.get(position).getGroup()){
            rowView.setBackgroundColor(MainActivity.groupColor);
            holder.text.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
        } else {
            rowView.setBackgroundColor(MainActivity.pressedColor);
            holder.text.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
        }
        if (MainActivity.showLinks){
            // Links are marked but not clickable through the text. The phone pattern matches an
            // optional plus and 9 to 15 digits, each digit optionally followed by one dash or
            // whitespace character.
            holder.text.setLinksClickable(false);
            Linkify.addLinks(holder.text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(holder.text, Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]"), "tel:");
        }

        ((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return rowView;
    }

    /**
     * Call this with the adapter's list after that list changes; otherwise getItemId keeps
     * returning the indexes of the old contents.
     */
    public static void refresh(ArrayList<Item> lijst){
        // clear ID Map
        mIdMap.clear();
        for (int i = 0; i < lijst.size(); i++) {
            mIdMap.put(lijst.get(i).getName(), i);
        }
    }

    @Override
    public long getItemId(int position) {
        // The bound is the list size: with repeated names the map is smaller. Positions outside
        // it get -1.
        if (position < 0 || position >= getCount()) {
            return INVALID_ID;
        }
        // The id is the index stored for this name, so items with repeated names share one id.
        String item = getItem(position).getName();
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        if (Build.VERSION.SDK_INT < 20)
            return true;
        else
            return false;
    }
}
