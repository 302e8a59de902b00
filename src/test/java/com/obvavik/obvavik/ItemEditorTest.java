/*
 * Robolectric tests for ChangeItem and the pickers it opens: SelectGroup, SelectPerLoc and
 * KiesDatum. freshApp resets the app, runs AsyncTask work inline and seeds Melk and Brood, whose
 * record ids are kept in melk and brood. A test opens the editor through edit(), which finds a row
 * by its shown text and taps it. Each finished screen is passed back to its starter with giveBack
 * before anything is asserted. Tests then check both what the list shows and what DataBase stores,
 * so the result path from editor back to list is covered end to end.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** The item editor (ChangeItem) and its pickers, each job started from a row tap in a list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemEditorTest {

    /**
     * Record ids returned by createEntry in freshApp; tests use them for direct DataBase lookups.
     */
    private int melk, brood;

    @Before
    public void freshApp() throws Exception {
        AppTestSupport.resetAppState();
        // AsyncTasks then run on the calling thread, so their work is done by the time a click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pastTutorial("deletedfieldchecked");
        DataBase db = db();
        melk = (int) db.createEntry("Melk", 0, 0, 0xff000000, 0, true, false, 0, 0);
        brood = (int) db.createEntry("Brood", 1, 1, 0xff000000, 0, false, false, 0, 0);
        db.close();
    }

    private static void tap(ListView list, int row) {
        // Taps a row view built by the adapter and passes the real item id, so rows that were
        // never laid out can still be tapped. Idling the looper afterwards runs whatever the tap
        // posted, such as starting the next screen.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        ShadowLooper.idleMainLooper();
    }

    private static int rowOf(ListView list, String text) {
        // Linear search by substring of the row's shown text; the first row that contains it wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shown(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        fail("no row " + text + " in " + shown(list));
        // Never reached, because fail throws; the return only satisfies the compiler.
        return -1;
    }

    /** A row tap in MainActivity's list opens ChangeItem (request 1, key1 = row). */
    private static ChangeItem edit(MainActivity main, String text) {
        ListView list = (ListView) main.findViewById(R.id.listview);
        tap(list, rowOf(list, text));
        return next(main, ChangeItem.class, true);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void giveBack(Activity to, Activity done) {
        // The result of a screen is only complete once it has called finish, so the hand-back
        // refuses an unfinished one.
        assertTrue(done.isFinishing());
        // receiveResult finds the request code from the intent the parent started, so
        // done.getIntent() must be the very intent the parent launched.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void ok(ChangeItem edit) {
        edit.findViewById(R.id.bCiOk).performClick();
    }

    /** All texts of the TextViews under v, one per line. */
    private static String shown(View v) {
        // Buttons and EditTexts are TextViews too, so they end here; the view's own visibility is
        // not checked, only its children's.
        if (v instanceof TextView) return ((TextView) v).getText().toString() + "\n";
        StringBuilder sb = new StringBuilder();
        // ListView is tested before ViewGroup: as a ViewGroup it would only yield its laid-out
        // children, while the adapter gives every row.
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            for (int i = 0; i < l.getAdapter().getCount(); i++) sb.append(shown(l.getAdapter().getView(i, null, l)));
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Hidden and gone children are skipped, so the text is what a user could see.
            for (int i = 0; i < g.getChildCount(); i++) {
                if (g.getChildAt(i).getVisibility() == View.VISIBLE) sb.append(shown(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static String listOf(Activity a) {
        return shown(a.findViewById(R.id.listview));
    }

    @Test
    public void renameShowsInListAndDatabase() throws Exception {
        MainActivity main = AppTestSupport.launch();
        ChangeItem edit = edit(main, "Melk");
        EditText tekst = (EditText) edit.findViewById(R.id.etCiTekst);
        assertEquals("Melk", tekst.getText().toString());
        AppTestSupport.screenshot(edit, "change-item");
        tekst.setText("Volle melk");
        ok(edit);
        giveBack(main, edit);
        // The list text is passed as the failure message, so a failure shows what the list really
        // held.
        assertTrue(listOf(main), listOf(main).contains("Volle melk"));
        DataBase db = db();
        assertEquals("Volle melk", db.getName(melk));
        db.close();
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        MainActivity main = AppTestSupport.launch();
        ChangeItem edit = edit(main, "Melk");
        ((EditText) edit.findViewById(R.id.etCiTekst)).setText("");
        ok(edit);
        giveBack(main, edit);
        // The refusal is reported by MainActivity after it receives the result, which is why the
        // toast is read after giveBack.
        assertEquals(main.getString(R.string.jma_0150), ShadowToast.getTextOfLatestToast());
        assertTrue(listOf(main).contains("Melk"));
        DataBase db = db();
        assertEquals("Melk", db.getName(melk));
        db.close();
    }

    @Test
    public void colourStrikeAndToday() throws Exception {
        MainActivity main = AppTestSupport.launch();
        ChangeItem edit = edit(main, "Brood");
        LinearLayout kleuren = (LinearLayout) edit.findViewById(R.id.llCiKleuren);
        // Each swatch carries its colour as an Integer tag; only the one equal to the red value is
        // clicked.
        for (int i = 0; i < kleuren.getChildCount(); i++) {
            if ((Integer) kleuren.getChildAt(i).getTag() == 0xffee1c24) kleuren.getChildAt(i).performClick();
        }
        edit.findViewById(R.id.cbCiDoorhalen).performClick();
        edit.findViewById(R.id.cbCiVandaag).performClick();
        ok(edit);
        giveBack(main, edit);

        ListView list = (ListView) main.findViewById(R.id.listview);
        TextView label = (TextView) list.getAdapter().getView(rowOf(list, "Brood"), null, list).findViewById(R.id.label);
        assertEquals(0xffee1c24, label.getCurrentTextColor());
        // Strike shows as the strike-through paint flag on the row label.
        assertTrue((label.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        DataBase db = db();
        assertEquals(0xffee1c24, db.getColor(brood));
        assertTrue(db.getStrike(brood));
        ArrayList<String> vandaag = new ArrayList<>();
        // Brood has to be among the items read with the last flag true, after the Today box was
        // ticked.
        for (Item it : db.getItems2(0, false, false, true)) vandaag.add(it.getName());
        db.close();
        assertTrue(vandaag.toString(), vandaag.contains("Brood"));
    }

    @Test
    public void groupShoppingListAndMoveIntoIt() throws Exception {
        MainActivity main = AppTestSupport.launch();
        ChangeItem edit = edit(main, "Melk");
        edit.findViewById(R.id.cbCiGroep).performClick();
        edit.findViewById(R.id.cbCiBoodschappen).performClick();
        ok(edit);
        giveBack(main, edit);
        DataBase db = db();
        // Both ticked boxes show up in the group value. Masking with 17 (binary 10001) keeps only
        // those two bits, so other bits do not affect the check.
        assertEquals(17, db.getGroupValue(melk) & 17);
        db.close();

        edit = edit(main, "Brood");
        edit.findViewById(R.id.bCiInGroep).performClick();
        // Melk became a group in the step above, so the group picker now lists it.
        SelectGroup kies = next(edit, SelectGroup.class, true);
        ListView groepen = (ListView) kies.findViewById(R.id.Sg_Listview);
        tap(groepen, rowOf(groepen, "Melk"));
        giveBack(edit, kies);
        assertEquals("Melk", ((Button) edit.findViewById(R.id.bCiInGroep)).getText().toString());
        ok(edit);
        giveBack(main, edit);

        // A moved item leaves the top list, and its parent becomes Melk's record id.
        assertFalse(listOf(main), listOf(main).contains("Brood"));
        db = db();
        assertEquals(melk, db.getSingleItem(brood).getParent());
        db.close();
    }

    @Test
    public void linkToPersonsAndLocations() throws Exception {
        DataBase db = db();
        // Created with parent -3, which is where the locations picker below finds it.
        db.createEntry("Winkel", 0, 0, 0xff000000, -3, false, true, 0, 0);
        db.close();
        MainActivity main = AppTestSupport.launch();
        ChangeItem edit = edit(main, "Melk");

        edit.findViewById(R.id.bCiPersonen).performClick();
        SelectPerLoc personen = next(edit, SelectPerLoc.class, true);
        personen.findViewById(R.id.fab_perloc).performClick();
        // The floating button opens a dialog for a new entry, and bpaUpdate saves the name typed
        // into it.
        Dialog nieuw = ShadowDialog.getLatestDialog();
        ((EditText) nieuw.findViewById(R.id.etpaPerloc)).setText("Anna");
        nieuw.findViewById(R.id.bpaUpdate).performClick();
        personen.findViewById(R.id.bSplOk).performClick();
        giveBack(edit, personen);
        assertEquals("Anna", ((Button) edit.findViewById(R.id.bCiPersonen)).getText().toString());

        edit.findViewById(R.id.bCiLocaties).performClick();
        SelectPerLoc locaties = next(edit, SelectPerLoc.class, true);
        ListView lijst = (ListView) locaties.findViewById(R.id.Spl_Listview);
        ((CheckBox) lijst.getAdapter().getView(rowOf(lijst, "Winkel"), null, lijst).findViewById(R.id.check)).performClick();
        locaties.findViewById(R.id.bSplOk).performClick();
        giveBack(edit, locaties);
        assertEquals("Winkel", ((Button) edit.findViewById(R.id.bCiLocaties)).getText().toString());
        ok(edit);
        giveBack(main, edit);

        db = db();
        int anna = 0;
        // Person records are read with -2; Anna's record number is needed to open her list.
        for (Item p : db.getItems2(-2, false, false, false)) if (p.getName().equals("Anna")) anna = p.getRecordnr();
        db.close();
        assertTrue(anna > 0);
        // Anna's list, opened as a tap on her folder opens it
        MainActivity.metIntentGestart = true;
        Intent lijstAnna = new Intent(main, MainActivity.class).putExtra("sleutel1", anna)
                .putExtra("sleutel3", false).putExtra("sleutel4", true);
        MainActivity annaMain = Robolectric.buildActivity(MainActivity.class, lijstAnna).setup().get();
        ShadowLooper.idleMainLooper();
        // Melk appears in Anna's list because the editor linked it to her.
        assertTrue(listOf(annaMain), listOf(annaMain).contains("Melk"));
    }

    @Test
    public void tutorialMoveStepIsDoneInEditor() throws Exception {
        prefs().edit()
                .putBoolean("uitleg", false).commit();
        DataBase db = db();
        int groep = (int) db.createEntry("Winkel", 2, 2, 0xff000000, 0, false, true, 0, 0);
        db.close();
        // steps 1-6 of the tutorial done: the list asks to move an item into the new group
        MainActivity.uitleg1 = MainActivity.uitleg2 = MainActivity.uitleg3 = true;
        MainActivity.uitleg4 = MainActivity.uitleg5 = MainActivity.uitleg6 = true;
        MainActivity main = AppTestSupport.launch();
        assertEquals(main.getString(R.string.jma_0110), MainActivity.bUitleg.getText().toString());

        ChangeItem edit = edit(main, "Brood");
        // The editor shows the same prompt as the list button, jma_0110.
        assertEquals(main.getString(R.string.jma_0110), shown(edit.findViewById(R.id.tvCiUitleg)).trim());
        edit.findViewById(R.id.bCiInGroep).performClick();
        SelectGroup kies = next(edit, SelectGroup.class, true);
        ListView groepen = (ListView) kies.findViewById(R.id.Sg_Listview);
        tap(groepen, rowOf(groepen, "Winkel"));
        giveBack(edit, kies);
        ok(edit);
        giveBack(main, edit);

        // Finishing the move in the editor completes step 7, and the button then moves on to
        // jma_0111.
        assertTrue(MainActivity.uitleg7);
        assertEquals(main.getString(R.string.jma_0111), MainActivity.bUitleg.getText().toString());
        db = db();
        assertEquals(groep, db.getSingleItem(brood).getParent());
        db.close();
    }

    /** Clicks day 'dag' (days from today) in a CalendarView, paging months as needed. */
    private static void clickDay(View calendar, int dag) {
        // Target day is 'dag' days from today. The grid is searched by year and day of year,
        // because it can hold days from the months on either side.
        Calendar doel = Calendar.getInstance();
        doel.add(Calendar.DAY_OF_MONTH, dag);
        // At most three views are tried. When the day is not in the grid, the view pages back for
        // dag <= 0 and forward otherwise. For example, dag 3 near the end of a month can need one
        // page forward.
        for (int poging = 0; poging < 3; poging++) {
            GridView grid = (GridView) calendar.findViewById(R.id.calendar_grid);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Calendar c = Calendar.getInstance();
                c.setTime((Date) grid.getAdapter().getItem(i));
                if (c.get(Calendar.YEAR) == doel.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == doel.get(Calendar.DAY_OF_YEAR)) {
                    grid.performItemClick(null, i, i);
                    return;
                }
            }
            calendar.findViewById(dag <= 0 ? R.id.calendar_prev_button : R.id.calendar_next_button).performClick();
        }
        fail("day not found");
    }

    @Test
    public void dateRepeatExtraDatesAndAlarm() throws Exception {
        MainActivity all = AppTestSupport.launch();
        // The first tab starts a fresh MainActivity, and the editor is opened from that list.
        MainActivity.thost.getTabWidget().getChildTabViewAt(0).performClick();
        MainActivity main = next(all, MainActivity.class);
        ChangeItem edit = edit(main, "Melk");
        edit.findViewById(R.id.bCiDatum).performClick();
        KiesDatum kies = next(edit, KiesDatum.class, true);
        // Day count of today; at the end it is compared with the day count saved for Melk.
        int vandaag = ChangeItem.aantalDagenTotNuLocal();

        // calendar: a past day is refused (today stays), a later day is taken
        View kalender = kies.findViewById(R.id.kd_calendar);
        // KiesDatum keeps its first correction after opening silent (dateWarning); the next one warns
        clickDay(kalender, -1);
        clickDay(kalender, -1);
        assertEquals(kies.getString(R.string.jkd_0005), ShadowToast.getTextOfLatestToast());
        clickDay(kalender, 3);
        TextView datumVeld = (TextView) kies.findViewById(R.id.tvkdDatum);
        // dagVan(3) is the day of the month three days on, which the date field is expected to
        // show.
        assertTrue(datumVeld.getText().toString().contains(Integer.toString(dagVan(3))));

        // repeat: a fixed one, then every n days, then extra dates (repeat 20)
        Button herhaling = (Button) kies.findViewById(R.id.bKdHerhaling);
        herhaling.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_kd4).performClick();
        // Picking the rb_kd4 repeat also ticks the recurring box.
        assertTrue(((CheckBox) kies.findViewById(R.id.cbKdTerugkerend)).isChecked());
        String wekelijks = herhaling.getText().toString();
        herhaling.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // bkdMore shows the extra repeat options; rb_kd18 gives a label that differs from the
        // fixed one and contains "2".
        d.findViewById(R.id.bkdMore).performClick();
        d.findViewById(R.id.rb_kd18).performClick();
        assertNotEquals(wekelijks, herhaling.getText().toString());
        assertTrue(herhaling.getText().toString(), herhaling.getText().toString().contains("2"));
        herhaling.performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bkdMore).performClick();
        // tv_kd_Add opens a calendar dialog; clicking today and bkal_klaar adds one extra date to
        // the list.
        d.findViewById(R.id.tv_kd_Add).performClick();
        Dialog kal = ShadowDialog.getLatestDialog();
        clickDay(kal.findViewById(R.id.cvkal_kalender), 0);
        kal.findViewById(R.id.bkal_klaar).performClick();
        ListView datums = (ListView) d.findViewById(R.id.kd_dates_Listview);
        assertEquals(1, datums.getAdapter().getCount());
        // A height above zero shows that the dates list was sized to show its row.
        assertTrue(datums.getLayoutParams().height > 0);
        d.findViewById(R.id.rb_kd20).performClick();
        // Repeat 20 uses the fixed label xkd_0100.
        assertEquals(kies.getString(R.string.xkd_0100), herhaling.getText().toString());

        // alarm time 08:30
        kies.findViewById(R.id.bKdAlarmTime).performClick();
        Dialog klok = ShadowDialog.getLatestDialog();
        TimePicker tp = (TimePicker) klok.findViewById(R.id.timeClock);
        tp.setHour(8);
        tp.setMinute(30);
        klok.findViewById(R.id.bat_klaar).performClick();
        kies.findViewById(R.id.bkdOk).performClick();
        giveBack(edit, kies);
        assertTrue(((Button) edit.findViewById(R.id.bCiDatum)).getText().toString().contains("08:30"));
        ok(edit);
        giveBack(main, edit);

        assertTrue(listOf(main), listOf(main).contains("08:30"));
        DataBase db = db();
        Item it = db.getSingleItem(melk);
        assertEquals(20, it.getRepeat());
        assertEquals(vandaag, it.getDays());
        // Stored time for 08:30 is (8 * 60 + 30) * 1000 + 500, which is 510 * 1000 + 500 = 510500.
        assertEquals((8 * 60 + 30) * 1000 + 500, it.getTime());
        // The one extra date added in the dialog is stored in its own table, read by
        // getPriloDates.
        assertEquals(1, db.getPriloDates(melk).size());
        db.close();
    }

    @Test
    public void aPastDayAfterALaterOneSavesTodayAndCancelAfterATurnGivesTheDateBack() throws Exception {
        MainActivity main = AppTestSupport.launch();
        ChangeItem edit = edit(main, "Brood");
        edit.findViewById(R.id.bCiDatum).performClick();
        KiesDatum kies = next(edit, KiesDatum.class, true);
        View kalender = kies.findViewById(R.id.kd_calendar);
        clickDay(kalender, 3);
        // After the past day is refused, today is shown and saved; the later day chosen before it
        // is not kept.
        clickDay(kalender, -1); // refused: today is shown, and today is what is saved
        kies.findViewById(R.id.bkdOk).performClick();
        giveBack(edit, kies);
        ok(edit);
        giveBack(main, edit);
        DataBase db = db();
        assertEquals(ChangeItem.aantalDagenTotNuLocal(), db.getSingleItem(brood).getDays());
        db.close();

        edit = edit(main, "Brood");
        edit.findViewById(R.id.bCiDatum).performClick();
        // The picker is recreated before the cancel, so the date it returns must survive the
        // recreate.
        kies = AppTestSupport.rebuilt(next(edit, KiesDatum.class, true), false);
        kies.findViewById(R.id.bkdAn).performClick();
        Intent terug = shadowOf(kies).getResultIntent();
        // On cancel, the date that came in as key92 goes back unchanged as key93; the defaults -1
        // and -2 differ, so a missing extra fails the check.
        assertEquals(kies.getIntent().getIntExtra("key92", -1), terug.getIntExtra("key93", -2));
    }

    /**
     * Day of the month 'dagen' days from today; it rolls over month ends through Calendar.add.
     */
    private static int dagVan(int dagen) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dagen);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void deleteInEditorAndBackLeavesUnchanged() throws Exception {
        MainActivity main = AppTestSupport.launch();
        ChangeItem edit = edit(main, "Melk");
        // The delete button finishes the editor at once, with no OK. The item is marked deleted in
        // the database and leaves the list.
        edit.findViewById(R.id.bCiWis).performClick();
        giveBack(main, edit);
        assertFalse(listOf(main), listOf(main).contains("Melk"));
        DataBase db = db();
        assertTrue(db.checkDeleted(melk));
        db.close();

        edit = edit(main, "Brood");
        ((EditText) edit.findViewById(R.id.etCiTekst)).setText("Kaas");
        // Back discards the edit: the text typed into the field is never saved.
        edit.onBackPressed();
        giveBack(main, edit);
        assertTrue(listOf(main).contains("Brood"));
        db = db();
        assertEquals("Brood", db.getName(brood));
        db.close();
    }

    @Test
    public void editFromSearchResultReturnsToResults() throws Exception {
        MainActivity main = AppTestSupport.launch();
        shadowOf(main).clickMenuItem(R.id.action_search);
        ActivityController<Zoeken> zc = Robolectric.buildActivity(Zoeken.class, shadowOf(main).getNextStartedActivity()).setup();
        Zoeken zoeken = zc.get();
        ((EditText) zoeken.findViewById(R.id.etZoekterm)).setText("melk");
        zoeken.findViewById(R.id.bZoek).performClick();
        ListView resultaten = (ListView) zoeken.findViewById(R.id.Sl_Listview);
        tap(resultaten, rowOf(resultaten, "Melk"));
        // A tapped search result starts an intermediate MainActivity, which in turn starts
        // ChangeItem.
        MainActivity tussen = next(zoeken, MainActivity.class);
        ChangeItem edit = next(tussen, ChangeItem.class, true);
        ((EditText) edit.findViewById(R.id.etCiTekst)).setText("Havermelk");
        ok(edit);
        giveBack(tussen, edit);
        // Once the editor's result arrives, the intermediate MainActivity finishes, so the user
        // lands back on the search results.
        assertTrue(tussen.isFinishing());
        zc.pause().stop().restart();
        // Restarting Zoeken starts a new Zoeken, and its results show the new name.
        Zoeken opnieuw = next(zoeken, Zoeken.class);
        assertTrue(shown(opnieuw.findViewById(R.id.Sl_Listview)), shown(opnieuw.findViewById(R.id.Sl_Listview)).contains("Havermelk"));
    }

    @Test
    public void editFromScheduledReturnsToScheduled() throws Exception {
        DataBase db = db();
        // Dates Melk two days ahead, so the scheduled list shows it.
        db.updateDays(melk, ChangeItem.aantalDagenTotNuLocal() + 2);
        db.close();
        MainActivity main = AppTestSupport.launch();
        shadowOf(main).clickMenuItem(R.id.action_calendar);
        ActivityController<Scheduled> sc = Robolectric.buildActivity(Scheduled.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView lijst = (ListView) sc.get().findViewById(R.id.Sch_Listview);
        tap(lijst, rowOf(lijst, "Melk"));
        MainActivity tussen = next(sc.get(), MainActivity.class, false);
        ChangeItem edit = next(tussen, ChangeItem.class, true);
        ((EditText) edit.findViewById(R.id.etCiTekst)).setText("Melk kopen");
        ok(edit);
        giveBack(tussen, edit);
        assertTrue(tussen.isFinishing());
        // Scheduled refreshes in place on restart; the same activity's list is read after the
        // looper idles.
        sc.pause().stop().restart();
        ShadowLooper.idleMainLooper();
        String getoond = shown(sc.get().findViewById(R.id.Sch_Listview));
        assertTrue(getoond, getoond.contains("Melk kopen"));
    }
}
