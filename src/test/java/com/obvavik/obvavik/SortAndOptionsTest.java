/*
 * Tests the list-sorting screen, the colour-order screen and the list options screen, each reached
 * from a drawer row of the main list. Each test writes records through the DataBase helper,
 * launches the app, opens a screen with drawerRow, acts on its menu items or buttons, and then
 * builds the activity named by the next started intent to check what it shows. Robolectric does
 * not start activities by itself, so every screen change is followed by hand. settle keeps the
 * main looper running while background work finishes, and names turns any ListView into its list
 * of shown names.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SortAndOptionsTest {

    /**
     * Opened in freshApp. Most tests fill it and close it before launching a screen;
     * listOptionsThemeUncheckAndLock keeps it open so it can read group values and strike flags
     * back after each screen.
     */
    private DataBase db;

    @Before
    public void freshApp() throws Exception {
        AppTestSupport.resetAppState();
        pastTutorial("deletedfieldchecked", "zomertjdbugchecked");
        db = db();
    }

    /** Starts the activity the drawer row opens. */
    static Activity drawerRow(Activity main, int row) {
        // Clicks the drawer row and then takes the intent it started from the shadow. setup() runs
        // create, start and resume, so the returned screen has its views ready.
        drawer(main, row);
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Loads the class named in the intent's component; a name that cannot be loaded fails
            // the test with an AssertionError rather than a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (at most 10 s) until background work has done what done tells, running what it posts. */
    static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // && binds tighter than ||, so the loop always makes at least 4 passes, even when done is
        // already true; after that it stops as soon as done holds or the 10 s deadline passes.
        // Running past the deadline does not fail the test. Each 50 ms sleep gives background
        // threads time to run.
        for (int i = 0; i < 4 || !done.getAsBoolean() && System.currentTimeMillis() < end; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Four more passes run whatever the finished work posted to the main looper, such as a
        // finish() or a list refresh.
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Goes over every adapter position, not only the rows laid out on screen, using
        // AppTestSupport.name for each row's text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(name(list, i));
        }
        return out;
    }

    private List<String> sortBy(SortList sort, int menuId) {
        // clickMenuItem sends the item to the activity's options-item handler. The list is then
        // looked up again and read afresh.
        shadowOf(sort).clickMenuItem(menuId);
        return names((ListView) sort.findViewById(R.id.Sl_Listview));
    }

    @Test
    public void sortListOrdersByEachMenuItemAndOkSavesIt() {
        // record order Cherry, apple, Banana, Date; stored order apple, Banana, Cherry, Date
        db.createEntry("Cherry", 3, 0, 0xff0099cc, 0, false, false, 0, 0);
        // apple is the only struck record and is first in the struck-first order.
        long apple = db.createEntry("apple", 1, 0, 0xff000000, 0, false, false, 0, 0);
        // Banana is the only record with the seventh argument (the group flag) set, so it leads
        // the groups-first order.
        db.createEntry("Banana", 2, 0, 0xffee1c24, 0, false, true, 0, 0);
        long date = db.createEntry("Date\u001e/nowhere/date.jpg", 4, 0, 0xffa1a1a1, 0, false, false, 0, 0);
        db.updateGroup((int) date, -1);
        db.updateStrike((int) apple, true);
        db.close();

        SortList sort = (SortList) drawerRow(AppTestSupport.launch(), 9);
        ListView list = (ListView) sort.findViewById(R.id.Sl_Listview);
        // The screen opens in stored order, which here is alphabetical regardless of case (apple
        // before Banana). It is not record order.
        assertEquals(List.of("apple", "Banana", "Cherry", "Date"), names(list));
        assertEquals(List.of("Cherry", "Banana", "apple", "Date"), sortBy(sort, R.id.action_slopkleur));
        assertEquals(List.of("apple", "Banana", "Cherry", "Date"), sortBy(sort, R.id.action_slalfabetisch));
        // Oldest-first gives back creation order: Cherry, apple, Banana, Date.
        assertEquals(List.of("Cherry", "apple", "Banana", "Date"), sortBy(sort, R.id.action_sloudsteeerst));
        assertEquals(List.of("Banana", "Cherry", "apple", "Date"), sortBy(sort, R.id.action_slgroepeneeerst));
        assertEquals(List.of("apple", "Banana", "Cherry", "Date"), sortBy(sort, R.id.action_sldoorgehaaldeerst));
        assertEquals(List.of("Date", "apple", "Banana", "Cherry"), sortBy(sort, R.id.action_slafbeeldingeneerst));
        // Reversing works on the order currently shown: Date, apple, Banana, Cherry becomes
        // Cherry, Banana, apple, Date.
        assertEquals(List.of("Cherry", "Banana", "apple", "Date"), sortBy(sort, R.id.action_slomkeren));
        // The restore item takes the list back to its stored order, whatever sort was applied
        // before.
        sortBy(sort, R.id.action_slherstel);
        assertEquals(List.of("apple", "Banana", "Cherry", "Date"), names(list));
        // Sorting by colour again leaves a non-stored order, so the check after OK shows that OK
        // saves what is shown.
        assertEquals(List.of("Cherry", "Banana", "apple", "Date"), sortBy(sort, R.id.action_slopkleur));

        sort.findViewById(R.id.bSlOk).performClick();
        // OK shows the jma_0115 toast, starts MainActivity and finishes the sort screen. The
        // rebuilt main list must show the colour order just chosen.
        assertEquals(sort.getString(R.string.jma_0115), ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(sort).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(List.of("Cherry", "Banana", "apple", "Date"), names((ListView) main.findViewById(R.id.listview)));
        assertTrue(sort.isFinishing());
    }

    @Test
    public void sortListCancelLeavesTheOrder() {
        db.createEntry("b", 1, 0, 0xff000000, 0, false, false, 0, 0);
        // Records are created as b then a, so the stored order and the alphabetical order differ.
        db.createEntry("a", 2, 0, 0xff000000, 0, false, false, 0, 0);
        db.close();
        SortList sort = (SortList) drawerRow(AppTestSupport.launch(), 9);
        assertEquals(List.of("a", "b"), sortBy(sort, R.id.action_slalfabetisch));
        // Cancel also returns to MainActivity, but the main list keeps b, a and drops the
        // alphabetical sort shown on screen.
        sort.findViewById(R.id.bSlAn).performClick();
        Intent back = shadowOf(sort).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(List.of("b", "a"), names((ListView) main.findViewById(R.id.listview)));
    }

    @Test
    public void sortScreensAreBuiltAgainAfterTheirProcessWasKilled() throws Exception {
        db.createEntry("b", 1, 0, 0xff000000, 0, false, false, 0, 0);
        db.createEntry("a", 2, 0, 0xff000000, 0, false, false, 0, 0);
        db.close();
        // After rebuilt, the sort screen must still list b, a, and the colour screen must still
        // show its 12 rows.
        SortList sort = rebuilt((SortList) drawerRow(AppTestSupport.launch(), 9), true);
        assertEquals(List.of("b", "a"), names((ListView) sort.findViewById(R.id.Sl_Listview)));
        shadowOf(sort).clickMenuItem(R.id.action_slkleurvolgorde);
        Intent next = shadowOf(sort).getNextStartedActivity();
        SortListColorOrder colours = Robolectric.buildActivity(SortListColorOrder.class, next).setup().get();
        colours = rebuilt(colours, true);
        assertEquals(12, ((ListView) colours.findViewById(R.id.Slco_Listview)).getAdapter().getCount());
    }

    @Test
    public void colourOrderShowsTheTwelveColoursAndStandardOrderRestoresIt() {
        // The stored values match list positions: rood with 0 ends up at position 0 and blauw with
        // 1 at position 1.
        prefs().edit().putInt("blauw", 1).putInt("rood", 0).commit();
        db.close();
        SortList sort = (SortList) drawerRow(AppTestSupport.launch(), 9);
        shadowOf(sort).clickMenuItem(R.id.action_slkleurvolgorde);
        Intent next = shadowOf(sort).getNextStartedActivity();
        SortListColorOrder colours = Robolectric.buildActivity(SortListColorOrder.class, next).setup().get();
        ListView list = (ListView) colours.findViewById(R.id.Slco_Listview);
        List<String> standard = new ArrayList<>();
        for (TekstKleur k : SortListColorOrder.tKleuren) {
            standard.add(k.getName());
        }
        // tKleuren holds exactly 12 colours; this is the count the colour screen is also expected
        // to show.
        assertEquals(12, standard.size());
        List<String> stored = new ArrayList<>(standard);
        // The expected list is the standard order with its first two names overwritten by rood and
        // blauw. That holds only while the other ten names keep their standard places.
        stored.set(0, "rood");
        stored.set(1, "blauw");
        assertEquals(stored, names(list));
        // Adapter items are Item objects; the first row carries the colour value 0xffee1c24, the
        // same value Banana used above.
        assertEquals(0xffee1c24, ((Item) list.getAdapter().getItem(0)).getColor());

        // The standard-order item rebuilds the list contents, so the ListView is looked up again
        // before it is read.
        shadowOf(colours).clickMenuItem(R.id.action_slcostandaard);
        list = (ListView) colours.findViewById(R.id.Slco_Listview);
        assertEquals(standard, names(list));
        colours.findViewById(R.id.bSlcoOk).performClick();
        // After the standard order and OK, blauw is stored as position 0, its index in tKleuren.
        assertEquals(0, prefs().getInt("blauw", -1));
        assertTrue(colours.isFinishing());
    }

    /** Opens group record rec as a list shortcut would. */
    private MainActivity openGroup(long rec) {
        // The extras are the ones the list shortcut intent carries; ShortCutRecordnummer must be
        // an int, which is why the long record id is cast.
        return AppTestSupport.startVia(new Intent().putExtra("CheckShortCut", true).putExtra("ShortCutType", 3)
                .putExtra("ShortCutRecordnummer", (int) rec));
    }

    @Test
    public void listOptionsThemeUncheckAndLock() {
        // Tree: Shop holds Sub and milk, and Sub holds egg. Both groups pass true as the group
        // flag, and milk and egg are struck below.
        long group = db.createEntry("Shop", 1, 0, 0xff000000, 0, false, true, 0, 0);
        long sub = db.createEntry("Sub", 1, 0, 0xff000000, (int) group, false, true, 0, 0);
        long milk = db.createEntry("milk", 2, 0, 0xff000000, (int) group, false, false, 0, 0);
        long egg = db.createEntry("egg", 1, 0, 0xff000000, (int) sub, false, false, 0, 0);
        db.updateStrike((int) milk, true);
        db.updateStrike((int) egg, true);

        // theme pink for the group and its subgroup
        ListOptions options = (ListOptions) drawerRow(openGroup(group), 12);
        assertEquals(View.VISIBLE, options.findViewById(R.id.hsvloWijzigBackgroundColor).getVisibility());
        options.findViewById(R.id.bloRoze).performClick();
        // 1 + 5 * 64 = 321 is written to both the group and the subgroup, and the same 5 shows up
        // as MainActivity.lijstKleur and as the backColor index of the subgroup's window.
        assertEquals(1 + 5 * 64, db.getGroupValue(group));
        assertEquals(1 + 5 * 64, db.getGroupValue(sub));
        assertEquals(5, MainActivity.lijstKleur);
        MainActivity subList = openGroup(sub);
        assertEquals(Color.parseColor(Constants.backColor[5]),
                ((ColorDrawable) subList.getWindow().getDecorView().getBackground()).getColor());

        // unticked, only the group itself turns yellow
        options = (ListOptions) drawerRow(openGroup(group), 12);
        // Clicking the box clears it, so the next colour applies only to the group itself.
        options.findViewById(R.id.cbloBGCIncludeFolders).performClick();
        options.findViewById(R.id.bloGeel).performClick();
        // 1 + 2 * 64 = 129 for the group, while the subgroup keeps 321 from the pink step.
        assertEquals(1 + 2 * 64, db.getGroupValue(group));
        assertEquals(1 + 5 * 64, db.getGroupValue(sub));

        // uncheck all, subgroups too
        ListOptions unchecking = (ListOptions) drawerRow(openGroup(group), 12);
        unchecking.findViewById(R.id.bloRemoveVinkjes).performClick();
        // Removing the ticks runs in the background and finishes the options screen at the end, so
        // the strike flags are read only after settle sees isFinishing.
        settle(() -> unchecking.isFinishing());
        assertFalse(db.getStrike(milk));
        // egg sits in the subgroup, so its cleared flag shows that the untick also reaches nested
        // groups.
        assertFalse(db.getStrike(egg));

        // lock: the add row hides, the lock button unlocks
        options = (ListOptions) drawerRow(openGroup(group), 12);
        options.findViewById(R.id.bVergrendel).performClick();
        Intent back = shadowOf(options).getNextStartedActivity();
        // The lock button restarts MainActivity; NieuweRegel3 is GONE in the locked list.
        MainActivity locked = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(View.GONE, locked.findViewById(R.id.NieuweRegel3).getVisibility());
        locked.findViewById(R.id.bMALock).performClick();
        // bMALock starts another MainActivity, built from its intent, in which NieuweRegel3 is
        // VISIBLE again.
        MainActivity open = Robolectric.buildActivity(MainActivity.class, shadowOf(locked).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, open.findViewById(R.id.NieuweRegel3).getVisibility());
        db.close();
    }
}
