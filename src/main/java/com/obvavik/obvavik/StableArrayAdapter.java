/*
 * Turns each Item in the list into a row of a list view, reusing inflated rows through a
 * ViewHolder kept in the row's tag. getView fills in the name, quantity, strike state, colors, a
 * thumbnail and a date or time label, then attaches click handlers. Nearly every choice depends on
 * static fields of MainActivity, so those must be set before the list is drawn. Thumbnails come
 * from the Item's cached bitmap, from a PictureLoader task, or, when the file is missing, from a
 * FindFileReplacePath task stored back into MainActivity. The static mIdMap maps names to
 * positions for getItemId and is rebuilt by the constructor and by refresh.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class StableArrayAdapter extends ArrayAdapter<Item> {

	/**
	 * Held as an Activity because the handlers need getLayoutInflater, finish and startActivity;
	 * the constructor casts, so passing a plain Context throws ClassCastException.
	 */
	private final Activity context;
	/**
	 * The same list handed to the superclass, so quantity changes made through it are what the
	 * next getView and notifyDataSetChanged display.
	 */
	private final ArrayList<Item> values;
	final int INVALID_ID = -1;
	/**
	 * Points at the holder of the row currently being bound; every getView call overwrites it
	 * before reading it.
	 */
	private ViewHolder holder;
	/**
	 * Scratch values for one getView pass; they carry nothing from one row to the next.
	 */
	private int kleur, minuten, uren, minutesAlarm, minutesNow;
	/**
	 * Static, so every adapter instance shares one map from item name to index; with repeated
	 * names the later index wins, e.g. names a, b, a give a to 2 and b to 1.
	 */
	public static HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
	private Intent newList;

	public StableArrayAdapter(Context context, int textViewResourceId,
			ArrayList<Item> values) {
		super(context, textViewResourceId, values);
		this.context = (Activity) context;
		this.values = values;
		// Cleared first so names from a previously shown list do not keep stale indexes.
		mIdMap.clear();
		for (int i = 0; i < values.size(); ++i) {
			mIdMap.put(values.get(i).getName(), i);
		}
	}

	/**
	 * Caches the findViewById results of one inflated row so a recycled row skips the lookups.
	 */
	static class ViewHolder {
		public TextView text;
		public TextView aantal;
		public ImageView icon;
		public TextView bottomLine;
		public FrameLayout groepFrame;
		public View fill;
		public CheckBox cBox;
		public LinearLayout llPlusMin;
		public ImageView bPlus;
		public ImageView bMin;
		public TextView nummer;
		public TextView alarmTime;
		public ImageView maPicture;
		public ImageView perlocPicture;
		public PictureLoader pictureLoader;
		public FrameLayout listRow;
		public ProgressBar progressPerloc;
		public ProgressBar progress;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowlayout_stable, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.label);
			viewHolder.aantal = (TextView) rowView.findViewById(R.id.getal);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
			viewHolder.bottomLine = (TextView) rowView.findViewById(R.id.spaceOnder);
			viewHolder.groepFrame = (FrameLayout) rowView.findViewById(R.id.groep);
			viewHolder.fill = rowView.findViewById(R.id.vFill);
			viewHolder.cBox = (CheckBox) rowView.findViewById(R.id.cbCBox);
			viewHolder.llPlusMin = (LinearLayout) rowView.findViewById(R.id.llPlusMin);
			viewHolder.bPlus = (ImageView) rowView.findViewById(R.id.bPlus);
			viewHolder.bMin = (ImageView) rowView.findViewById(R.id.bMin);
			viewHolder.nummer = (TextView) rowView.findViewById(R.id.tvNummer);
			viewHolder.alarmTime = (TextView) rowView.findViewById(R.id.alarm_time);
			viewHolder.maPicture = (ImageView) rowView.findViewById(R.id.ma_picture);
			viewHolder.perlocPicture = (ImageView) rowView.findViewById(R.id.ma_perloc_picture);
			viewHolder.progress = (ProgressBar) rowView.findViewById(R.id.ma_ProgressBar1);
			viewHolder.progressPerloc = (ProgressBar) rowView.findViewById(R.id.ma_ProgressBarPerloc);
			
			// Applied only when a row is first inflated, so recycled rows keep the height, margins
			// and text size they were built with.
			if(MainActivity.regelHoogte){
				viewHolder.listRow = (FrameLayout) rowView.findViewById(R.id.listRow);
				viewHolder.listRow.setMinimumHeight(MainActivity.minimumRegelHoogte);
				viewHolder.text.setMaxLines(2);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MainActivity.tabHoogte, 
						MainActivity.minimumRegelHoogte);
				layoutParams.setMargins(-MainActivity.rechterMarge, 0, MainActivity.rechterMarge, 0);
				viewHolder.groepFrame.setLayoutParams(layoutParams);
				viewHolder.aantal.setTextSize(11);
			}
			rowView.setTag(viewHolder);
			
			// Checkbox and number visibility are also fixed at inflate time; a recycled row keeps
			// the settings it was created under.
			if(MainActivity.showCBox){
				viewHolder.cBox.setVisibility(View.VISIBLE);
				if(!MainActivity.shopList){
					if(MainActivity.locked){
						viewHolder.cBox.setEnabled(false);
					} else viewHolder.cBox.setEnabled(true);
				}
			} else viewHolder.cBox.setVisibility(View.GONE);
			if(MainActivity.rankingList) viewHolder.nummer.setVisibility(View.VISIBLE);
			else viewHolder.nummer.setVisibility(View.GONE);
			if(!MainActivity.showCBox && !MainActivity.rankingList) viewHolder.fill.setVisibility(View.VISIBLE);
			else viewHolder.fill.setVisibility(View.GONE);

			if(MainActivity.shopList){
				// Only sTheme values 1 and 6 get the _dark arrow images.
				if(themeUtils.sTheme != 1 && themeUtils.sTheme != 6){
					viewHolder.bPlus.setImageResource(R.drawable.up);
					viewHolder.bMin.setImageResource(R.drawable.down);
				} else {
					viewHolder.bPlus.setImageResource(R.drawable.up_dark);
					viewHolder.bMin.setImageResource(R.drawable.down_dark);
				}
			}
			holder = (ViewHolder) rowView.getTag();

		}else{
			holder = (ViewHolder) rowView.getTag();
			// A recycled row may still have a load running for its previous item; cancelling it
			// and blanking both images and progress bars stops the old picture from appearing on
			// the new item.
			if (holder.pictureLoader != null) holder.pictureLoader.cancel(true);
			holder.maPicture.setImageBitmap(null);
			holder.progress.setVisibility(View.GONE);
			holder.perlocPicture.setImageBitmap(null);
			holder.progressPerloc.setVisibility(View.GONE);
		}
		
		String s = values.get(position).getName();
		if(MainActivity.shopList){
			int temp = values.get(position).getQuantity();
			// Quantity is shown only above 1, so quantity 3 gives "Bread (3x)" and quantity 1
			// gives "Bread".
			if (temp > 1) s += " (" + values.get(position).getQuantity() + "x)";
		}

		holder.text.setText(s);
		
		// A negative parent uses the perloc picture slot and hides the other; otherwise the ma
		// picture slot is used. Both branches follow the same rules.
		if(values.get(position).getParent() < 0) {
			holder.maPicture.setVisibility(View.GONE);
			if(values.get(position).getPicture()) {
				// Without a cached thumbnail: a missing file shows the search icon, or a progress
				// bar while a FindFileReplacePath task is running; an existing file is loaded in
				// the background.
				if(values.get(position).getThumbnail() == null){
					File checkFile = new File(values.get(position).getPath());
					if(!checkFile.exists()){
						if(MainActivity.mFindFileReplacePath == null){
							holder.perlocPicture.setImageResource(R.drawable.ic_menu_search);
							holder.perlocPicture.setVisibility(View.VISIBLE);
							holder.progressPerloc.setVisibility(View.GONE);
						} else {
							if(MainActivity.mFindFileReplacePath.getStatus() == AsyncTask.Status.RUNNING){
								holder.perlocPicture.setVisibility(View.GONE);
								holder.progressPerloc.setVisibility(View.VISIBLE);
							} else {
								holder.perlocPicture.setImageResource(R.drawable.ic_menu_search);
								holder.perlocPicture.setVisibility(View.VISIBLE);
								holder.progressPerloc.setVisibility(View.GONE);
							}
						}
					} else {
						// INVISIBLE keeps the image's space in the layout while PictureLoader
						// fills it.
						holder.perlocPicture.setVisibility(View.INVISIBLE);
						holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.perlocPicture, position).execute(values.get(position).getPath());
						holder.progressPerloc.setVisibility(View.GONE);
					} 
				}else {
					holder.perlocPicture.setImageBitmap(values.get(position).getThumbnail());
					holder.perlocPicture.setVisibility(View.VISIBLE);
					holder.progressPerloc.setVisibility(View.GONE);
				}
			} else {
				holder.perlocPicture.setVisibility(View.GONE);
				holder.progressPerloc.setVisibility(View.GONE);
			}
		} else {
			holder.perlocPicture.setVisibility(View.GONE);
			if(values.get(position).getPicture()) {
				if(values.get(position).getThumbnail() == null){
					File checkFile = new File(values.get(position).getPath());
					if(!checkFile.exists()){
						if(MainActivity.mFindFileReplacePath == null){
							holder.maPicture.setImageResource(R.drawable.ic_menu_search);
							holder.maPicture.setVisibility(View.VISIBLE);
							holder.progress.setVisibility(View.GONE);
						} else {
							if(MainActivity.mFindFileReplacePath.getStatus() == AsyncTask.Status.RUNNING){
								holder.maPicture.setVisibility(View.GONE);
								holder.progress.setVisibility(View.VISIBLE);
							} else {
								holder.maPicture.setImageResource(R.drawable.ic_menu_search);
								holder.maPicture.setVisibility(View.VISIBLE);
								holder.progress.setVisibility(View.GONE);
							}
						}
					} else {
						// Same as the perloc branch: space is kept while the background load runs.
						holder.maPicture.setVisibility(View.INVISIBLE);
						holder.pictureLoader = (PictureLoader) new PictureLoader(context, values, holder.maPicture, position).execute(values.get(position).getPath());
						holder.progress.setVisibility(View.GONE);
					} 
				} else {
					holder.maPicture.setImageBitmap(values.get(position).getThumbnail());
					holder.maPicture.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
				}
			} else {
				holder.maPicture.setVisibility(View.GONE);
				holder.progress.setVisibility(View.GONE);
			}
		}

		kleur = values.get(position).getColor();

		// Ranking numbers are 1-based, so position 0 shows "1.".
		if (MainActivity.rankingList) holder.nummer.setText((position + 1) + ".");
		
		// Set in both branches because recycled rows would otherwise keep the previous item's
		// style.
		if(values.get(position).getAantalPerLoc() > 1) holder.text.setTypeface(null,  Typeface.BOLD);
		else holder.text.setTypeface(null,  Typeface.NORMAL);
		
		if (values.get(position).getStrike()) {
			// Bitwise OR and AND-NOT change only the strike flag and leave the other paint flags
			// as they were.
			holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.cBox.setChecked(true);
		} else {
			holder.text.setPaintFlags(holder.text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			holder.cBox.setChecked(false);
		}	

		// Color.BLACK is replaced by the theme's default text color.
		if (kleur == Color.BLACK) holder.text.setTextColor(MainActivity.defaultTextColor);
		else holder.text.setTextColor(kleur);

		// Group rows hide the plus/minus arrows and show the folder icon with the getAantal count.
		if (values.get(position).getGroup()) {
			holder.llPlusMin.setVisibility(View.GONE);
			holder.groepFrame.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(MainActivity.folder_symbool);
			holder.aantal.setText(Integer.toString(values.get(position).getAantal()));
			holder.aantal.setTextColor(MainActivity.defaultTextColor);
		} else holder.groepFrame.setVisibility(View.GONE);

		if(MainActivity.shopList){
			// Arrows show only in a shop list that is unlocked and only for non-group items.
			if(MainActivity.locked || values.get(position).getGroup()) holder.llPlusMin.setVisibility(View.GONE);
			else holder.llPlusMin.setVisibility(View.VISIBLE);
		} else holder.llPlusMin.setVisibility(View.GONE);
		
		// The label appears only with the today flag on, parent 0 and an unstruck item; every
		// other path hides it.
		if (MainActivity.today) {
			if(MainActivity.parent == 0){
				if(!values.get(position).getStrike()) {
					if (values.get(position).getDays() == MainActivity.todayNumber) {
						if(values.get(position).getTime() >= 500){
							// A time of 500 or more holds minutes after midnight. For example,
							// 450500 gives (450500 - 500) / 1000 = 450 minutes, which is 7 hours
							// 30 minutes.
							minutesAlarm = (values.get(position).getTime() - 500) / 1000;
							final Calendar calendar = Calendar.getInstance();
							// Minutes since midnight right now. Date.getHours and getMinutes are
							// deprecated, which is why the method suppresses deprecation warnings.
							minutesNow = (calendar.getTime().getHours() * 60) + calendar.getTime().getMinutes();
							uren = minutesAlarm/60;
							minuten = minutesAlarm - (uren*60);
							holder.alarmTime.setText(getTime(uren, minuten));
							holder.alarmTime.setVisibility(View.VISIBLE);
							// An alarm earlier than now turns red. For example, an alarm at 450
							// with now at 480 is red, and at exactly 480 it keeps the default
							// color.
							if (minutesAlarm >= minutesNow) holder.alarmTime.setTextColor(MainActivity.defaultTextColor);
							else holder.alarmTime.setTextColor(Color.RED);
						} else {
							// A time below 500 shows two fixed strings on two lines instead of a
							// clock time.
							holder.alarmTime.setText(context.getString(R.string.xkd_0130) + "\n" + context.getString(R.string.xkd_0135));
							holder.alarmTime.setVisibility(View.VISIBLE);
							holder.alarmTime.setTextColor(MainActivity.defaultTextColor);
						}
					} else {
						if (values.get(position).getDays() == 0) holder.alarmTime.setVisibility(View.GONE);
						else {
							TimeZone tz = TimeZone.getDefault();
							// "Middagluwtje" zorgt voor "aanvoelen" van vroeg/laat:
							long utcMsec = 1420066800000L + (86400000L*values.get(position).getDays()) + 43200000;  //43200000 is een halve dag
							long locMsec = utcMsec - tz.getOffset(utcMsec);

							// Day numbers more than six before today get the date with the year on
							// a second line. Any other non-zero day, including later ones, gets
							// the weekday above the date. Both are red.
							if (values.get(position).getDays() < MainActivity.todayNumber - 6) {
								SimpleDateFormat dFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
								String jaar = dFormat.format(locMsec);
								String datum = DateUtils.formatDateTime(context, locMsec, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH) + "\n" + jaar;
								// Capitalises the first character, and the later replace strips
								// the periods some locales put in abbreviated month names.
								datum = datum.substring(0, 1).toUpperCase() + datum.substring(1);

								holder.alarmTime.setText(datum.replace(".", ""));
								holder.alarmTime.setVisibility(View.VISIBLE);
								holder.alarmTime.setTextColor(Color.RED);
							} else {
								SimpleDateFormat dFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
								String dagNaam = dFormat.format(locMsec);
								dagNaam = dagNaam.substring(0, 1).toUpperCase() + dagNaam.substring(1);
								String datum = dagNaam + "\n" + DateUtils.formatDateTime(context, locMsec, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
								holder.alarmTime.setText(datum.replace(".", ""));
								holder.alarmTime.setVisibility(View.VISIBLE);
								holder.alarmTime.setTextColor(Color.RED);
							}
						}
					}
				} else holder.alarmTime.setVisibility(View.GONE);
			} else holder.alarmTime.setVisibility(View.GONE);     
		} else holder.alarmTime.setVisibility(View.GONE); 

		// Background color mode shows the item color as a background. Black is swapped for the
		// default text color. It also hides the arrows and fill, overriding the visibility set
		// above.
		if (MainActivity.achtergrondKleur) {
			holder.llPlusMin.setVisibility(View.GONE);
			holder.fill.setVisibility(View.GONE);
			if (kleur == Color.BLACK ) {
				holder.text.setBackgroundColor(MainActivity.defaultTextColor);
				holder.bottomLine.setBackgroundColor(MainActivity.defaultTextColor);
			} else {
				holder.text.setBackgroundColor(values.get(position).getColor());
				holder.bottomLine.setBackgroundColor(values.get(position).getColor());
			}
		} else { 
			// Outside background color mode, the bottom line marks the selected item in orange and
			// is cleared for every other row.
			if (values.get(position).getSelected()) holder.bottomLine.setBackgroundColor(MainActivity.orangeColor);
			else holder.bottomLine.setBackgroundColor(Color.TRANSPARENT);
		}

		if (MainActivity.showLinks) {
			// Alleen internet en mail links moeten actief worden gemaakt.
			// Telefoonnummers moeten alleen een juiste formaat hebben.
			holder.text.setLinksClickable(false);
			Linkify.addLinks(holder.text,  Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			// Matches an optional +, then 9 to 15 digits with at most one dash or whitespace
			// between neighbours; 8 to 14 repeated groups plus a final digit give that count.
			Pattern testPattern = Pattern.compile("[+]?([0-9][-\\s]?){8,14}[0-9]");
			Linkify.addLinks(holder.text, testPattern, "tel:");
		}

		((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		// Handlers are recreated on every bind so they capture this call's position, not the one a
		// recycled row had before.
		holder.groepFrame.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (values.get(position).getGroup()) {
					// With uitleg off, navigation needs uitleg7. Before uitleg8 is set, opening an
					// empty group resets uitleg7, changes the button text and aborts; otherwise
					// uitleg8 is set and navigation continues.
					if (!MainActivity.uitleg) {
						if (!MainActivity.uitleg7) return;
						if (MainActivity.uitleg7 && !MainActivity.uitleg8) {
							DataBase info5 = new DataBase(context);
							info5.open();
							int aantal = info5.getCountGroup(values.get(position).getRecordnr());
							info5.close();
							if (aantal == 0) {
								MainActivity.uitleg7 = false;
								MainActivity.bUitleg.setText(context.getString(R.string.jma_0110));
								return;
							}
						}
						MainActivity.uitleg8 = true;
					}

					// A locked list lets a group open only in shop-list mode, and only if bit 16
					// of its stored group value is set.
					if(MainActivity.locked) {
						if (!MainActivity.shopList) return;
						DataBase info5 = new DataBase(context);
						info5.open();
						int groepWaarde = info5.getGroupValue(values.get(position).getRecordnr());
						info5.close();
						if ((groepWaarde & 16) != 16) return;
					}
					
					// The empty branch leaves the position stacks alone when niveau indexes
					// bovenste; otherwise clearPositie is called.
					if((MainActivity.niveau > -1) && (MainActivity.niveau < MainActivity.bovenste.size())){
						
					} else MainActivity.clearPositie();
					
					MainActivity.lijstKleur = Support.getLijstKleur(context, values.get(position).getRecordnr());

					newList = new Intent(context, MainActivity.class);
					newList.putExtra("sleutel1", values.get(position).getRecordnr());
					newList.putExtra("sleutel2", MainActivity.today);
					newList.putExtra("sleutel3", MainActivity.locaties);
					newList.putExtra("sleutel4", MainActivity.perloc);
					MainActivity.metIntentGestart = true;
					// The scroll and click positions are saved at the current level before niveau
					// is incremented, then a new level with zeros is pushed; reversing the order
					// would overwrite the wrong level.
					MainActivity.bovenste.set(MainActivity.niveau, MainActivity.listView.getFirstVisiblePosition());
					MainActivity.positie.set(MainActivity.niveau, position);
					if(MainActivity.parentIsPerloc){
						MainActivity.perlocComingFrom = MainActivity.parent;
						MainActivity.perlocGroupGoingTo = values.get(position).getRecordnr();
					}
					
					MainActivity.niveau++;
					MainActivity.positie.add(MainActivity.niveau, 0);
					MainActivity.bovenste.add(MainActivity.niveau, 0);
					
					// Undo is discarded and forward is set before MainActivity restarts with the
					// group's record number as sleutel1, and this activity finishes.
					DynamicListView.discardUndo();
					MainActivity.forward = true;
					context.startActivity(newList);
					context.finish();
				}
			}
		});

		holder.cBox.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Resets eMoveSituatie to -1, then broadcasts the position instead of changing the
				// item here.
				DynamicListView.eMoveSituatie = -1;
				sendMessage(position);
			}			
		});

		holder.bPlus.setOnClickListener(new OnClickListener(){
			// The in-memory quantity is updated and redrawn first, then written to the database
			// together with the current strike state.
			@Override
			public void onClick(View v) {
				int temp = values.get(position).getQuantity();
				values.get(position).setQuantity(temp + 1);
				notifyDataSetChanged();
				DataBase info = new DataBase(context);
				info.open();
				info.updateQuantity(values.get(position).getRecordnr(), temp + 1, values.get(position).getStrike());
				info.close();
			}
		});

		holder.bMin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int temp = values.get(position).getQuantity();
				// Quantity never drops below 1; at 1 a minus click does nothing.
				if (temp > 1) {
					values.get(position).setQuantity(temp - 1);
					notifyDataSetChanged();
					DataBase info = new DataBase(context);
					info.open();
					info.updateQuantity(values.get(position).getRecordnr(), temp - 1, values.get(position).getStrike());
					info.close();
				}
			}
		});

		holder.maPicture.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// An existing file opens in the viewer and the row is marked with maakOranje.
				File imageFile = new File(values.get(position).getPath());
				if(imageFile.exists()){
					Support.startViewer(context, values, imageFile);
					MainActivity.maakOranje(position);										
				} else {
					// A missing file swaps the image for the progress bar in the clicked row and
					// starts a file search. The task is stored in MainActivity so that getView
					// keeps showing progress for missing files while it runs.
					View regel = (View) v.getParent();
					ImageView picture = (ImageView) regel.findViewById(R.id.ma_picture);
					ProgressBar progress = (ProgressBar) regel.findViewById(R.id.ma_ProgressBar1);
					picture.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);

					MainActivity.mFindFileReplacePath = (FindFileReplacePath) new FindFileReplacePath(context).execute(values.get(position).getPath()); 
					notifyDataSetChanged();
				}
			}	
		});

		holder.perlocPicture.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				File imageFile = new File(values.get(position).getPath());
				if(imageFile.exists()){
					Support.startViewer(context, values, imageFile);
					MainActivity.maakOranje(position);										
				} else {
					View regel = (View) v.getParent();
					ImageView picture = (ImageView) regel.findViewById(R.id.ma_perloc_picture);
					ProgressBar progress = (ProgressBar) regel.findViewById(R.id.ma_ProgressBarPerloc);
					picture.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);

					MainActivity.mFindFileReplacePath = (FindFileReplacePath) new FindFileReplacePath(context).execute(values.get(position).getPath()); 
					notifyDataSetChanged();
				}
			}	
		});
		return rowView;
	}
	
	/**
	 * Rebuilds the shared name map from the given list; it must follow any change to the list's
	 * order or contents, or getItemId returns stale indexes.
	 */
	public static void refresh(ArrayList<Item> lijst) {
		mIdMap.clear();
		for (int i = 0; i < lijst.size(); ++i) {
			mIdMap.put(lijst.get(i).getName(), i);
		}
    }

	@Override
	public boolean hasStableIds() {
		// Stable ids are reported only below SDK 20.
		if(Build.VERSION.SDK_INT < 20) return true;
		else return false;
	}

	@Override
	public long getItemId(int position) {
		try {
			// The range check uses the list size: with repeated names the map is smaller. A name
			// missing from the map makes the unboxing throw, which is caught and returns INVALID_ID.
			if (position < 0 || position >= getCount()) return INVALID_ID;
			String item = getItem(position).getName();
			return mIdMap.get(item);
		} catch (final NullPointerException e) {
			e.printStackTrace();
			return INVALID_ID;
		}
	}

	/**
	 * Uses today's calendar with the hour and minute replaced and formats it 24-hour or 12-hour.
	 * For example, 13 and 5 give "13:05", or "01:05" with the locale's AM/PM marker on a second
	 * line.
	 */
	private String getTime(int uur, int minuut) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, uur);
		calendar.set(Calendar.MINUTE, minuut);
		calendar.clear(Calendar.SECOND);
		SimpleDateFormat sdf;
		
		if(MainActivity.is24) sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		else sdf = new SimpleDateFormat("hh:mm\naa", Locale.getDefault()); // '\n' zorgt voor second line.

		return sdf.format(calendar.getTime());
	}

	/**
	 * Sends a local "remove item" broadcast carrying the checkbox row's position and newParent 0;
	 * the adapter itself does not change the list.
	 */
	private void sendMessage(int position) {
		Intent intent = new Intent("remove item");
		intent.putExtra("position", position);
		intent.putExtra("newParent", 0);
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
		return;
	}
}
