/*
 * Runs daily maintenance on a new thread when the broadcast arrives, keeping database work off the
 * main thread. It purges items from getItemsDeleted up to 92 days back, may remove deleted
 * pictures, and drops old prilo dates. It then rolls repeating items of yesterday forward,
 * renumbers the scheduled today items and posts one notification for those with a time below 500.
 * Finally it signals the today widget and sets the static todayNumber and refreshNeeded for
 * MainActivity.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.ChangeItem.aantalDagenTotNuLocal;
import static com.obvavik.obvavik.MainActivity.autoRemovePictures;
import static com.obvavik.obvavik.MainActivity.refreshNeeded;
import static com.obvavik.obvavik.MainActivity.siFrat;
import static com.obvavik.obvavik.MainActivity.today;
import static com.obvavik.obvavik.MainActivity.todayNumber;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationPublisher extends BroadcastReceiver {
	SharedPreferences voorkeuren;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				DataBase info = new DataBase(context);
				info.open();
				ArrayList <Item> toDelete = new ArrayList<Item>();
				// The cutoff is the local day number minus 92: on day 20000 it is 19908.
				toDelete = info.getItemsDeleted(true, 0, aantalDagenTotNuLocal()-92,0);
				for (int i=0; i< toDelete.size(); i++) {
					// Bit 16 of the parent group's value protects an item. A group value of 80
					// gives 80&16 = 16, so the item is kept; 72 gives 8, so the item is deleted
					// for good.
					if ((info.getGroupValue(toDelete.get(i).getParent())&16) != 16) {
						info.deleteEntryReal(toDelete.get(i).getRecordnr());
					}
				}			
				voorkeuren = context.getSharedPreferences(Constants.FILENAME,Context.MODE_PRIVATE);
				// Also overwrites MainActivity's static autoRemovePictures; pictures are removed
				// unless the preference is stored as false.
				autoRemovePictures = voorkeuren.getBoolean("autoRemovePictures", true);
				if (autoRemovePictures) {
					info.RemoveDeletedPictures();
				}
				info.deleteOldPriloDates(aantalDagenTotNuLocal());	
				//Automatische repeat voor vandaag
				ArrayList<Item> lijstToday = info.getItems2(0, false, false, true);
				int dagenNu = aantalDagenTotNuLocal();
				int gisteren = dagenNu-1;
				for (int i = 0; i < lijstToday.size(); i++) {
					// Example: on day 20000, an item dated 19999 that is struck and has repeat 1
					// moves to 20000, is unstruck and gets its reminder set for day 20000. Other
					// items are left alone.
					if ((lijstToday.get(i).getDays() == gisteren) && lijstToday.get(i).getStrike() && lijstToday.get(i).getRepeat() == 1) {
						info.updateDays(lijstToday.get(i).getRecordnr(), gisteren+1);
						info.updateStrike(lijstToday.get(i).getRecordnr(), false);
						Support.setReminder(context, info.getSingleItem(lijstToday.get(i).getRecordnr()), dagenNu);
						// For a group item, every record from getGroupItemRecords is also unstruck
						// and given a reminder, but their day values are not changed.
						if (lijstToday.get(i).getGroup()) {
							ArrayList<Integer> recordNummers = new ArrayList<Integer>();
							recordNummers = info.getGroupItemRecords(lijstToday.get(i).getRecordnr());
							for (int j=0; j < recordNummers.size(); j++) {
								info.updateStrike(recordNummers.get(j), false);
								Support.setReminder(context, info.getSingleItem(recordNummers.get(j)), dagenNu);
							}
						}
					}
				}

				//Iedere Today-item een hogere volgorde en vinkjes weghalen
				ArrayList <Item> ingepland = new ArrayList<Item>();
				ingepland = info.getItems2(0, true, true, today);
				// This order sets both the volgorde values and the order of names in the inbox
				// notification.
				Collections.sort(ingepland,new SorteerItemOpTijd());				
				for (int i = 0; i < ingepland.size();i++) {
					// Values run from minus the size up to -1: with three items they get -3, -2
					// and -1, all negative, in sorted order.
					info.updateVolgordeToday(ingepland.get(i).getRecordnr(), ((ingepland.size()-i)*-1));
				}		
				ArrayList <Item> todayList = new ArrayList <Item>();
				todayList = info.getItems2(0, false, false, true);			
				info.update(todayList,false,true,0);
				info.close();

				//melding
				ArrayList<Item> temp = new ArrayList<Item>();
				for (int i=0; i < ingepland.size(); i++) {
					if (ingepland.get(i).getTime() <500) {
						temp.add(ingepland.get(i));
					}
				}
				if (temp.size() > 0) {
					// The fixed id 0 makes each run replace the previous notification rather than
					// add one.
					int notificationId = 0;
					NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent mIntent = new Intent(context, NotificationReceiver.class);
					// Tapping the notification opens NotificationReceiver.
					PendingIntent pIntent  = PendingIntent.getActivity(context, 0,mIntent,0);
					Bitmap largeIcon;
					if (siFrat) { 
						largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.obvavik_free_launcher);
					} else {
						largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.obvavik_launcher);
					}
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
						mBuilder.setSmallIcon(R.drawable.obvavik_launcher);				
						mBuilder.setLargeIcon(largeIcon);
						mBuilder.setAutoCancel(true);
						mBuilder.setContentIntent(pIntent);
						// temp holds at least one item here, so this branch covers two or more: a
						// count title and one inbox line per item name.
						if (temp.size()!=1) {
							mBuilder.setContentTitle(""+ temp.size()+" "+context.getString(R.string.jnp_0010));
							mBuilder.setContentText(context.getString(R.string.jnp_0015));
							NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
							inboxStyle.setBigContentTitle(""+ temp.size()+" "+context.getString(R.string.jnp_0010));
							for (int i=0; i < temp.size(); i++) {
								inboxStyle.addLine(temp.get(i).getName());
							}
							mBuilder.setStyle(inboxStyle);
							mBuilder.setPriority(Notification.PRIORITY_MAX);
						} else {
							mBuilder.setContentTitle(context.getString(R.string.jnp_0005));
							mBuilder.setContentText(temp.get(0).getName());	
						}
						notificationManager.notify(notificationId, mBuilder.build());
					} else {
						String kopregel, subregel;
						if (temp.size()==1) {
							kopregel = context.getString(R.string.jnp_0005);
							subregel =temp.get(0).getName(); 
						} else {
							kopregel = temp.size()+" "+context.getString(R.string.jnp_0010);
							subregel = context.getString(R.string.jnp_0020);
						}
						Notification n  = new Notification.Builder(context)
						.setContentTitle(kopregel)
						.setContentText(subregel)
						.setSmallIcon(R.drawable.obvavik_launcher)
						.setLargeIcon(largeIcon)
						.setContentIntent(pIntent)
						.setAutoCancel(true).getNotification();
						notificationManager.notify(notificationId, n);
					}
				}		

				// Lijst Verversen
				todayNumber = aantalDagenTotNuLocal(); 
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				if (appWidgetManager !=null) {
					ComponentName name = new ComponentName(context,TodayWidgetProvider.class);
					int [] appWidgetIds = appWidgetManager.getAppWidgetIds(name);

					if (appWidgetIds.length>0) {
						appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listViewWidget);
					}
				}
				refreshNeeded = true;

			}});thread.start();
	}	
}
