/*
 * Handles a broadcast for a reminder: it looks up the name of the record given in the
 * "recordnummer" extra, plays a sound, and posts a notification whose tap opens
 * NotificationReceiver for that record. onReceive reads the sound preferences on the calling
 * thread; the database lookup, sound and notification run on a new thread. MainActivity.tijdalarm
 * is set to true only when the extra holds a non-zero record number.
 */
package com.obvavik.obvavik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class AlarmPublisher extends BroadcastReceiver {

    /**
     * A record number of 0 means no record, so the notification text stays empty.
     */
    private int recordnummer = 0;
    public String alarmTekst = "";

    boolean standardAlrmSound;
    String alrmSoundString;
    SharedPreferences voorkeuren;

    /**
     * ring.stop() only affects a ringtone started earlier by this same receiver instance.
     */
    private Ringtone ring;

    @Override
    public void onReceive(final Context context, Intent intent) {

        recordnummer = intent.getIntExtra("recordnummer", 0);
        voorkeuren = context.getSharedPreferences(Constants.FILENAME, Context.MODE_PRIVATE);
        standardAlrmSound = voorkeuren.getBoolean("standardalarmsound", true);
        alrmSoundString = voorkeuren.getString("alarmsoundstring", "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                MainActivity.tijdalarm = false;
                alarmTekst = "";
                if (recordnummer != 0) {
                    DataBase info = new DataBase(context);
                    info.open();
                    alarmTekst = info.getName(recordnummer);
                    info.close();

                    MainActivity.tijdalarm = true;
                }

                // A custom sound is played only when the standard sound is turned off and a sound
                // URI has been saved; otherwise the default notification sound plays.
                if (standardAlrmSound == false && !alrmSoundString.equals("")) {
                    if (ring != null) {ring.stop();}
                    Uri alarmSound = Uri.parse(alrmSoundString);
                    ring = RingtoneManager.getRingtone(context, alarmSound);
                    ring.play();
                } else {
                    if (ring != null) {ring.stop();}
                    Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ring = RingtoneManager.getRingtone(context, notification);
                    ring.play();
                }

                NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

                Intent mIntent = new Intent(context, NotificationReceiver.class);
                mIntent.putExtra("recnummer", recordnummer);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Using the record number as the request code, with FLAG_UPDATE_CURRENT, keeps one
                // PendingIntent per record and replaces its extras when that record fires again.
                PendingIntent pIntent = PendingIntent.getActivity(context, recordnummer, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

                Bitmap largeIcon;
                if (MainActivity.siFrat) {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.obvavik_free_launcher);
                } else {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.obvavik_launcher);
                }

                // API 16 and up build the notification with NotificationCompat; older versions use
                // Notification.Builder and getNotification.
                if (Build.VERSION.SDK_INT >= 16) {
                    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context);

                    mBuilder.setSmallIcon(R.drawable.obvavik_launcher);
                    mBuilder.setLargeIcon(largeIcon);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setContentIntent(pIntent);
                    mBuilder.setContentTitle(context.getString(R.string.jnp_0003));
                    mBuilder.setContentText(alarmTekst);
                    // The notification id is always 0, so each new alarm replaces the notification
                    // shown before.
                    notificationManager.notify(0, mBuilder.build());
                } else {
                    String kopregel = context.getString(R.string.jnp_0003);
                    String subregel = alarmTekst;

                    Notification n = new Notification.Builder(context)
                    .setContentTitle(kopregel).setContentText(subregel)
                    .setSmallIcon(R.drawable.obvavik_launcher).setLargeIcon(largeIcon)
                    .setContentIntent(pIntent).setAutoCancel(true).getNotification();

                    notificationManager.notify(0, n);
                }
            }
        }).start();

    }

}
