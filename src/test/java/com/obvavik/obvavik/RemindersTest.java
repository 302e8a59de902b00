/*
 * Drives reminders through the app's real screens and receivers under Robolectric, and checks the
 * shadow AlarmManager and NotificationManager instead of waiting for real time to pass. setUp
 * resets the app state and shifts the default time zone so the local clock reads about noon, which
 * makes 10:00 a past time and 13:30 a time later today. maakItem writes items straight to the
 * database, bewerk and kiesDatum play the editor and the date screen, and alarmVan finds an alarm
 * by receiver class and request code. Steps that depend on receiver threads poll for up to 60
 * seconds.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Per-item alarms, the alarm notification, the daily run and alarms in a new process. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Item times are minutes since midnight times 1000 plus 500: 13*60+30 = 810 minutes gives
     * 810500, which the first test expects as a 13:30 alarm, and 9*60 = 540 gives the 09:00 alarm
     * further down.
     */
    private static final int HALF_TWEE = (13 * 60 + 30) * 1000 + 500;   // 13:30
    private TimeZone oudeZone;
    private Application app;
    /**
     * Today's day number in the app's own count, read after the zone change so it agrees with the
     * dates the app computes.
     */
    private int vandaag;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAppState();
        // A zone in which it is about noon now, so "later today" and "yesterday" hold at any hour.
        oudeZone = TimeZone.getDefault();
        // UTC milliseconds since midnight, because currentTimeMillis counts from the epoch in UTC.
        long msVanDag = System.currentTimeMillis() % 86400000L;
        // The offset is noon minus that, truncated to whole minutes: at 03:00 UTC it is 43200000 -
        // 10800000 = +9 h and at 18:00 UTC it is -6 h, so local time lands within a minute of
        // 12:00 and the offset stays within plus or minus 12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) ((12 * 3600000L - msVanDag) / 60000 * 60000), "Middag"));
        app = RuntimeEnvironment.getApplication();
        pastTutorial();
        vandaag = ChangeItem.aantalDagenTotNuLocal();
    }

    @After
    public void tearDown() {
        // Puts the old zone back so the shifted default does not carry into other tests in the
        // same JVM.
        TimeZone.setDefault(oudeZone);
    }

    @Test
    public void editorTimeTodaySetsAlarmAndStrikeDeleteOrNoTimeRemoveIt() {
        // This is the only item, so it is row 0, the row that bewerk opens.
        int rec = maakItem("Tandarts", false, 0, 0, 0);
        MainActivity main = AppTestSupport.launch();

        bewerk(main, editor -> kiesDatum(editor, vandaag, HALF_TWEE));
        // Item alarms use the record number as their request code, so alarmVan finds this item's
        // alarm by rec.
        ScheduledAlarm alarm = alarmVan(AlarmPublisher.class, rec);
        assertNotNull(alarm);
        assertEquals(tijdstip(0, 13, 30), alarm.triggerAtTime);
        // The receiver also gets the record number as an extra in the saved intent.
        assertEquals(rec, shadowOf(alarm.operation).getSavedIntent().getIntExtra("recordnummer", 0));

        // Ticking the strike box and saving cancels the alarm, and unticking it sets the alarm
        // again.
        bewerk(main, editor -> editor.findViewById(R.id.cbCiDoorhalen).performClick());
        assertNull("struck", alarmVan(AlarmPublisher.class, rec));
        bewerk(main, editor -> editor.findViewById(R.id.cbCiDoorhalen).performClick());
        assertNotNull("unstruck", alarmVan(AlarmPublisher.class, rec));

        // A time of 0 means no time, so the alarm goes even though the date is still today.
        bewerk(main, editor -> kiesDatum(editor, vandaag, 0));
        assertNull("time cleared", alarmVan(AlarmPublisher.class, rec));

        bewerk(main, editor -> kiesDatum(editor, vandaag, HALF_TWEE));
        assertNotNull(alarmVan(AlarmPublisher.class, rec));
        bewerk(main, editor -> editor.findViewById(R.id.bCiWis).performClick());
        assertNull("deleted", alarmVan(AlarmPublisher.class, rec));
    }

    @Test
    public void firedAlarmNotifiesAndTapOpensTodayWithItemSelected() throws Exception {
        // An untimed item for today sits next to the timed one, so the later tap must still pick
        // out the timed item.
        maakItem("Boodschappen", true, 0, vandaag, 0);
        int rec = maakItem("Tandarts", true, 0, vandaag, HALF_TWEE);
        DataBase db = db();
        // setReminder schedules the alarm directly, without going through the editor.
        Support.setReminder(app, db.getSingleItem(rec), vandaag);
        db.close();
        // The device's notification sound, which the receiver plays.
        ShadowMediaPlayer.setMediaInfoProvider(bron -> new ShadowMediaPlayer.MediaInfo(500, 0));

        // fireAlarm sends the stored PendingIntent at once, without moving the clock.
        shadowOf(alarmManager()).fireAlarm(alarmVan(AlarmPublisher.class, rec));
        ShadowLooper.idleMainLooper();
        Notification melding = wachtOpMelding();
        assertEquals("Tandarts", shadowOf(melding).getContentText().toString());

        // The content intent is what a tap sends; it opens NotificationReceiver, which in turn
        // starts MainActivity.
        Intent tik = shadowOf(melding.contentIntent).getSavedIntent();
        NotificationReceiver ontvanger = Robolectric.buildActivity(NotificationReceiver.class, tik).create().get();
        // startVia runs that started intent as MainActivity; the today list must open with the
        // alarmed item selected.
        AppTestSupport.startVia(shadowOf(ontvanger).getNextStartedActivity());
        assertTrue(MainActivity.today);
        Item gekozen = DynamicListView.mItemList2.get(MainActivity.mItemSelected);
        assertEquals(rec, gekozen.getRecordnr());
        assertTrue(gekozen.getSelected());
    }

    @Test
    public void dailyRunPurgesOldDeletedMovesRepeatsAndNotifies() throws Exception {
        // Only oud is given an old day number after deletion; the run must purge it and keep
        // recent.
        int oud = maakItem("Oud", false, 0, 0, 0);
        int recent = maakItem("Recent", false, 0, 0, 0);
        // A daily repeat (herhaling 1) dated yesterday and struck, so the run should move it to
        // today and clear the strike.
        int herhaal = maakItem("Vitamines", true, 1, vandaag - 1, 0);
        DataBase db = db();
        db.deleteEntry(db.getSingleItem(oud));
        db.updateDays(oud, vandaag - 100);
        db.deleteEntry(db.getSingleItem(recent));
        db.updateStrike(herhaal, true);
        db.close();

        // A launcher start of StartActivity schedules the daily NotificationPublisher alarm under
        // request code 0.
        Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
        ScheduledAlarm dagelijks = alarmVan(NotificationPublisher.class, 0);
        assertNotNull(dagelijks);
        assertEquals(AlarmManager.INTERVAL_DAY, dagelijks.interval);
        // The trigger is rounded down to the minute so any seconds part is ignored; the expected
        // time is tomorrow at 00:01 local time.
        assertEquals(tijdstip(1, 0, 1), dagelijks.triggerAtTime / 60000 * 60000);

        shadowOf(alarmManager()).fireAlarm(dagelijks);
        ShadowLooper.idleMainLooper();
        Notification melding = wachtOpMelding();
        assertEquals("Vitamines", shadowOf(melding).getContentText().toString());

        // db.open reopens the handle that was closed above.
        db.open();
        assertFalse("purged", db.checkRecord(oud));
        assertTrue("kept", db.checkRecord(recent));
        Item verschoven = db.getSingleItem(herhaal);
        db.close();
        assertEquals(vandaag, verschoven.getDays());
        assertFalse(verschoven.getStrike());
    }

    @Test
    public void newProcessSetsAlarmsOfFutureTimesAgain() throws Exception {
        // Four cases for the restart: later today, tomorrow at 09:00, earlier today at 10:00
        // (already past at noon), and struck.
        int later = maakItem("Later", true, 0, vandaag, HALF_TWEE);
        int morgen = maakItem("Morgen", true, 0, vandaag + 1, (9 * 60) * 1000 + 500);
        int voorbij = maakItem("Voorbij", true, 0, vandaag, (10 * 60) * 1000 + 500);
        int doorgehaald = maakItem("Doorgehaald", true, 0, vandaag, HALF_TWEE);
        DataBase db = db();
        db.updateStrike(doorgehaald, true);
        db.close();

        AppTestSupport.launch();
        // Waits until the tomorrow alarm exists, for at most 1200 × 50 ms = 60 s; the assertions
        // below assume the other alarms are set by then.
        for (int i = 0; i < 1200 && alarmVan(AlarmPublisher.class, morgen) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(tijdstip(0, 13, 30), alarmVan(AlarmPublisher.class, later).triggerAtTime);
        assertEquals(tijdstip(1, 9, 0), alarmVan(AlarmPublisher.class, morgen).triggerAtTime);
        assertNull("past", alarmVan(AlarmPublisher.class, voorbij));
        assertNull("struck", alarmVan(AlarmPublisher.class, doorgehaald));
    }

    // ---------------------------------------------------------------------------------------

    private int maakItem(String naam, boolean inAgenda, int herhaling, int dagen, int tijd) {
        DataBase db = db();
        // createEntry returns the new row id as a long, and the day number is set in a second
        // step; dagen 0 and tijd 0 give an item with no day and no time.
        int rec = (int) db.createEntry(naam, 0, 0, 0, 0, inAgenda, false, herhaling, tijd);
        db.updateDays(rec, dagen);
        db.close();
        return rec;
    }

    /** Taps the item's row, lets the editor do its part, and hands the editor's result back. */
    private static void bewerk(MainActivity main, java.util.function.Consumer<ChangeItem> stap) {
        ListView lijst = main.findViewById(R.id.listview);
        // Position 0 is clicked, so the item to edit must be the first row of the list.
        lijst.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        ChangeItem editor = Robolectric.buildActivity(ChangeItem.class, open).setup().get();
        stap.accept(editor);
        // A step that has already finished the editor must not also tap OK.
        if (!editor.isFinishing()) {
            editor.findViewById(R.id.bCiOk).performClick();
        }
        // Hands the editor's result code and intent back to main as Android would, then idles so
        // main handles the result before the caller asserts.
        shadowOf(main).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The date screen's result as KiesDatum gives it on save (result code: today's day number). */
    private void kiesDatum(ChangeItem editor, int dagen, int tijd) {
        editor.findViewById(R.id.bCiDatum).performClick();
        Intent kies = shadowOf(editor).getNextStartedActivity();
        // Confirms that the date button starts KiesDatum before its answer is faked.
        assertEquals(KiesDatum.class.getName(), kies.getComponent().getClassName());
        // The extras carry the day number, a second value of 0, and the time in the encoding
        // described at HALF_TWEE.
        Intent uit = new Intent().putExtra("key93", dagen).putExtra("key94", 0).putExtra("keytimeinmmin", tijd);
        shadowOf(editor).receiveResult(kies, vandaag, uit);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private ScheduledAlarm alarmVan(Class<?> ontvanger, int requestCode) {
        // Returns the first alarm that matches, or null if none does.
        List<ScheduledAlarm> alarmen = shadowOf(alarmManager()).getScheduledAlarms();
        for (ScheduledAlarm a : alarmen) {
            ShadowPendingIntent pi = shadowOf(a.operation);
            // Both the receiver class and the request code must match, so the daily alarm (request
            // code 0) is never mistaken for an item alarm.
            if (pi.getSavedIntent().getComponent().getClassName().equals(ontvanger.getName())
                    && pi.getRequestCode() == requestCode) {
                return a;
            }
        }
        return null;
    }

    /** Local time today + dagen at uur:minuut. */
    private static long tijdstip(int dagen, int uur, int minuut) {
        // Uses the default zone set in setUp, so tijdstip(0, 13, 30) is 13:30 on the shifted
        // clock, about 90 minutes ahead.
        Calendar c = Calendar.getInstance();
        // The day is added before the fields are set, so a month end rolls over into the next
        // month.
        c.add(Calendar.DAY_OF_MONTH, dagen);
        c.set(Calendar.HOUR_OF_DAY, uur);
        c.set(Calendar.MINUTE, minuut);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The receivers post from their own thread; the first notification built here takes long. */
    private Notification wachtOpMelding() throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 1200 times at 50 ms, 60 s in all, and idles the main looper each round so
        // that work posted from the receiver thread runs.
        for (int i = 0; i < 1200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        List<Notification> meldingen = shadowOf(nm).getAllNotifications();
        // Exactly one notification must exist, so a second notification also fails the test.
        assertEquals(1, meldingen.size());
        return meldingen.get(0);
    }
}
