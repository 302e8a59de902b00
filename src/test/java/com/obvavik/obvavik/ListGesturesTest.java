/*
 * Drives touch gestures on the app's list screens under Robolectric, then checks the rows, titles,
 * toasts, popups and database. Each test first resets the app state and marks the tutorial as
 * passed, stores items straight into the database and launches the main screen. It then feeds
 * synthetic MotionEvent sequences through swipe or drag and lets the main looper run. Swipes are
 * checked against the swipe-left preference and the undo popup. Drags are checked against an order
 * that must outlive the screen, and in the colour ranking against the sort screen's colour sort.
 * follow hands one activity over to the next the way Android does.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Swipe, undo and drag on the main list, and the drag in the colour ranking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListGesturesTest {

    /**
     * Application context, used only to resolve the string resources that toasts are compared
     * with.
     */
    private Context context;

    @Before
    public void freshApp() throws Exception {
        // The reset comes before anything else, so static lists, popups and preferences from an
        // earlier test cannot leak into this one.
        resetAppState();
        context = RuntimeEnvironment.getApplication();
        pastTutorial("deletedfieldchecked");
    }

    /** The swipe-left choice as SettingsActivity stores it: 1 strike out, 2 move up, 3 today. */
    private void swipeLeftSetting(int option) {
        // commit writes synchronously, so the value is stored before the next launch reads it.
        prefs().edit().putInt("swipeleftoptie", option).commit();
    }

    private static float centreY(ListView list, int pos) {
        View row = row(list, pos);
        // getTop is relative to the list, so this is the row's vertical centre in the list's own
        // coordinates; for example, a top of 120 and a height of 80 give 160.
        return row.getTop() + row.getHeight() / 2f;
    }

    /** A finger across row POS of the main list, to the right or to the left. */
    private static void swipe(int pos, boolean right) {
        // The list is the static one on MainActivity, so the swipe always acts on whichever main
        // screen was built last.
        ListView list = MainActivity.listView;
        float y = centreY(list, pos);
        float w = list.getWidth();
        // A right swipe runs from 20% to 90% of the width and a left swipe from 80% to 10%; on a
        // 480-pixel list a left swipe goes from 384 to 48.
        float from = right ? w * 0.2f : w * 0.8f;
        float to = right ? w * 0.9f : w * 0.1f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves 10 ms apart split the distance evenly; the first step of that left swipe
            // lands at 384 + (48 - 384) / 5 = 316.8.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        // The finger lifts 60 ms after going down, so the whole gesture is quick and purely
        // horizontal; idle then runs whatever the list posted.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    /** A long press on row FROM, then the finger to row TO and up. */
    private static void drag(DynamicListView list, int from, int to) {
        // x stays fixed at a third of the width, so the drag is purely vertical.
        float x = list.getWidth() / 3f;
        float y0 = centreY(list, from);
        float y1 = centreY(list, to);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // The finger is held still for the tap timeout plus the long-press timeout plus 50 ms of
        // looper time, so the long press fires and the list enters drag mode before any move
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
        assertTrue(list.isDragging());
        // The moves are stamped from t + 600 onward so they come after the hold, and each of the
        // four quarter steps is followed by idle so the list handles every hovered row in turn.
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 + 10 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y1, 0));
        idle();
    }

    /** Leaves the screen for the one it started, as Android does: the old one is paused and stopped. */
    private static ActivityController<MainActivity> follow(ActivityController<?> from) {
        // The started intent has to be read before the old screen is paused, and the target is
        // always built as a MainActivity.
        Intent next = shadowOf(from.get()).getNextStartedActivity();
        from.pause().stop();
        ActivityController<MainActivity> to = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return to;
    }

    private static void undo() {
        // Fails at once if no undo popup is up; the popup and its button are reached through
        // static fields of DynamicListView.
        assertTrue(DynamicListView.undoPopup.isShowing());
        DynamicListView.undoKnop.performClick();
        idle();
    }

    @Test
    public void swipeRightDeletesToTheArchiveAndUndoBringsItBack() throws Exception {
        store("Milk", 0, false, false, 0);
        int bread = store("Bread", 0, false, false, 0);
        store("Eggs", 0, false, false, 0);
        MainActivity main = launch();

        swipe(1, true);
        assertEquals(Arrays.asList("Milk", "Eggs"), rows(main));
        assertEquals(" All (2 of 2)", title(main));
        DataBase db = db();
        // The archive is queried with tomorrow as its upper bound, and Bread, the only deletion,
        // must be its first entry.
        int tomorrow = ChangeItem.aantalDagenTotNuLocal() + 1; // the archive's day of a deletion
        assertEquals("Bread", db.getItemsDeleted(true, 0, tomorrow, 0).get(0).getName());
        db.close();
        // The screenshot is taken while the undo popup is still showing.
        screenshot(main, "swipe-undo");

        undo();
        assertEquals(Arrays.asList("Milk", "Bread", "Eggs"), rows(main));
        assertEquals(" All (3 of 3)", title(main));
        db = db();
        // Undo must both clear the deleted flag and empty the archive, not just put the row back
        // on screen.
        assertFalse(db.checkDeleted(bread));
        assertTrue(db.getItemsDeleted(true, 0, tomorrow, 0).isEmpty());
        db.close();
    }

    @Test
    public void swipeLeftStrikesOutOrMarksForTodayAsSet() throws Exception {
        int milk = store("Milk", 0, false, false, 0);
        int tea = store("Tea", 0, false, false, 0);
        int bread = store("Bread", 0, true, false, 0); // a struck today item, due in five days
        int today = ChangeItem.aantalDagenTotNuLocal();
        DataBase db = db();
        // A strike and a date five days out make Bread the case where marking for today also has
        // to clear the strike and pull the date in.
        db.updateStrike(bread, true);
        db.updateDays(bread, today + 5);
        db.close();

        swipeLeftSetting(3);
        MainActivity main = launch();
        for (int pos = 0; pos < 3; pos++) {
            // Rows are not removed by this choice, so each of the three positions still holds its
            // item and every swipe must show the same toast.
            swipe(pos, false);
            assertEquals(context.getString(R.string.xkd_0018), ShadowToast.getTextOfLatestToast());
        }
        db = db();
        for (int nr : new int[] {milk, tea, bread}) {
            assertEquals(today, db.getSingleItem(nr).getDays());
            assertFalse(db.getStrike(nr));
        }
        db.close();
        assertEquals(Arrays.asList("Milk", "Tea", "Bread"), rows(main));
        ((TabHost) main.findViewById(R.id.thMain)).getTabWidget().getChildAt(0).performClick();
        List<String> todayRows = rows(next(main));
        // The Today tab's order is not asserted, so its rows are sorted before comparing.
        Collections.sort(todayRows);
        assertEquals(Arrays.asList("Bread", "Milk", "Tea"), todayRows);

        resetAppState();
        // The second part starts again from a reset with choice 1, striking out.
        swipeLeftSetting(1);
        launch();
        swipe(0, false);
        db = db();
        assertTrue(db.getStrike(milk));
        db.close();
        // Striking out is expected to create no undo popup, so the static field stays null.
        assertNull(DynamicListView.undoPopup);
    }

    @Test
    public void swipeLeftMovesUpOutOfAGroupButNotFromTheRoot() throws Exception {
        swipeLeftSetting(2);
        int shop = store("Shop", 0, false, true, 0);
        store("Milk", 0, false, false, 0);
        // Milk exists both at the root and inside Shop, next to Eggs.
        int eggs = store("Eggs", shop, false, false, 0);
        store("Milk", shop, false, false, 0);
        // The start screen is only created, not resumed, and follow takes the intent it started,
        // so the group is later opened by tapping its group button, as a user would.
        ActivityController<MainActivity> all = follow(Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create());
        MainActivity.listView.getChildAt(0).findViewById(R.id.groep).performClick();
        ActivityController<MainActivity> groupScreen = follow(all);
        MainActivity group = groupScreen.get();

        swipe(1, false);
        // Moving the group's Milk up is refused with a toast, and the group keeps both rows.
        assertEquals(context.getString(R.string.jdl_0025), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Eggs", "Milk"), rows(group));

        swipe(0, false);
        assertEquals(Collections.singletonList("Milk"), rows(group));
        DataBase db = db();
        // Moving Eggs up takes it out of the group: its grandparent becomes 0, and undo below
        // restores it to Shop.
        assertEquals(0, db.getGrandParent(eggs));
        db.close();
        undo();
        assertEquals(Arrays.asList("Eggs", "Milk"), rows(group));
        db = db();
        assertEquals(shop, db.getGrandParent(eggs));
        db.close();

        // Eggs is moved up again and this time kept, so after going back it shows at the root
        // after Shop and Milk.
        swipe(0, false);
        group.onBackPressed();
        MainActivity root = follow(groupScreen).get();
        assertEquals(Arrays.asList("Shop", "Milk", "Eggs"), rows(root));
        swipe(1, false);
        // At the root, moving up is refused with a different toast and the order stays as it was.
        assertEquals(context.getString(R.string.jci_0045), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Shop", "Milk", "Eggs"), rows(root));
    }

    @Test
    public void swipedRepeatingTodayItemMovesToItsNextDateAndUndoRestoresIt() throws Exception {
        // With this setting, the launch below opens on the Today list, as the row assertion that
        // follows confirms.
        prefs().edit().putInt("startInSetting", 1).commit();
        int daily = store("Water plants", 0, true, false, 1);
        // The date is set two days back; the item still shows on the Today list.
        int before = ChangeItem.aantalDagenTotNuLocal() - 2;
        DataBase db = db();
        db.updateDays(daily, before);
        db.close();
        MainActivity today = launch();
        assertEquals(Collections.singletonList("Water plants"), rows(today));

        swipe(0, true);
        assertEquals(Collections.emptyList(), rows(today));
        assertTrue(MainActivity.movedPopup.isShowing());
        assertTrue(today.movedText.getText().toString().startsWith(context.getString(R.string.xkd_0017)));
        db = db();
        // The next date counts from today, not from the stored day: with today 100 and a stored
        // 98, the item moves to 101, not 99.
        assertEquals(ChangeItem.aantalDagenTotNuLocal() + 1, db.getSingleItem(daily).getDays());
        assertFalse(db.checkDeleted(daily));
        db.close();

        undo();
        assertEquals(Collections.singletonList("Water plants"), rows(today));
        // Undo also hides the moved popup and writes the old day number back.
        assertFalse(MainActivity.movedPopup.isShowing());
        db = db();
        assertEquals(before, db.getSingleItem(daily).getDays());
        db.close();
    }

    @Test
    public void draggedOrderStandsAfterLeavingAndReopening() throws Exception {
        store("Milk", 0, false, false, 0);
        store("Bread", 0, false, false, 0);
        store("Eggs", 0, false, false, 0);
        MainActivity all = launch();

        // Row 2 is dragged onto row 0, so Eggs goes first and the others shift down one place.
        drag(MainActivity.listView, 2, 0);
        assertEquals(Arrays.asList("Eggs", "Milk", "Bread"), rows(all));
        assertTrue(MainActivity.changed);

        TabHost tabs = (TabHost) all.findViewById(R.id.thMain);
        // Going to Today and back to All builds fresh screens through next, so the order checked
        // at the end has to come from what was written.
        tabs.getTabWidget().getChildAt(0).performClick();
        MainActivity today = next(all);
        Thread.sleep(2000); // the list is written in the background
        ((TabHost) today.findViewById(R.id.thMain)).getTabWidget().getChildAt(1).performClick();
        assertEquals(Arrays.asList("Eggs", "Milk", "Bread"), rows(next(today)));
    }

    @Test
    public void colourDragDecidesSortListsColourSort() throws Exception {
        DataBase db = db();
        // Two coloured items are stored with Sky first, so that storing order alone would not put
        // Rose first.
        db.createEntry("Sky", 10000, 0, 0xff0099cc, 0, false, false, 0, 0);
        db.createEntry("Rose", 10000, 0, 0xffee1c24, 0, false, false, 0, 0);
        db.close();
        MainActivity main = launch();
        ListView drawer = (ListView) main.findViewById(R.id.slider_list);
        // Drawer row 9 is clicked through its own view, and the activity it starts is built as
        // SortList.
        drawer.performItemClick(drawer.getAdapter().getView(9, null, drawer), 9, 9);
        Intent toSort = shadowOf(main).getNextStartedActivity();
        ActivityController<SortList> sortList = Robolectric.buildActivity(SortList.class, toSort).setup();

        shadowOf(sortList.get()).clickMenuItem(R.id.action_slkleurvolgorde);
        Intent toColours = shadowOf(sortList.get()).getNextStartedActivity();
        // The sort screen is paused and stopped before the colour order screen is built, as
        // Android does when one screen starts another.
        sortList.pause().stop();
        SortListColorOrder colours = Robolectric.buildActivity(SortListColorOrder.class, toColours).setup().get();
        drag((DynamicListView) colours.findViewById(R.id.Slco_Listview), 1, 0);
        colours.findViewById(R.id.bSlcoOk).performClick();
        // OK must finish the colour screen, and SortList is then restarted and resumed as on
        // returning to it.
        assertTrue(colours.isFinishing());

        sortList.restart().start().resume();
        shadowOf(sortList.get()).clickMenuItem(R.id.action_slopkleur);
        idle();
        ListView list = (ListView) sortList.get().findViewById(R.id.Sl_Listview);
        // After sorting by colour, Rose comes before Sky although Sky was stored first, so the
        // ranking set by the drag is what decides the order.
        assertEquals("Rose", ((Item) list.getAdapter().getItem(0)).getName());
        assertEquals("Sky", ((Item) list.getAdapter().getItem(1)).getName());
    }
}
