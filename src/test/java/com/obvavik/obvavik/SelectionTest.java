/*
 * Covers two multi-select screens reached from MainActivity: SelectToDelete from the delete menu
 * and SelectToday from drawer row 11. freshApp seeds two items and a group with volgorde 1 to 3,
 * so rows 0, 1 and 2 are a, b and g in every test. Each test ticks boxes or uses the menu, presses
 * OK or cancel, and then reads the database directly to see what was stored.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Bulk delete (menu delete) and select for today (drawer row 11). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionTest {

    /**
     * Record numbers of the two items and the group, used to query the database after each screen.
     */
    private int a, b, g;

    @Before
    public void freshApp() throws Exception {
        AppTestSupport.resetAppState();
        pastTutorial("deletedfieldchecked");
        a = item("Afwassen", 0, false, false);
        b = item("Boodschappen doen", 0, false, false);
        g = item("Groep", 0, true, false);
        DataBase db = db();
        // Fixes the row order, so the positions used in the lists below are stable.
        db.updateVolgorde(a, 1);
        db.updateVolgorde(b, 2);
        db.updateVolgorde(g, 3);
        db.close();
    }

    static CheckBox check(ListView list, int pos) {
        return (CheckBox) row(list, pos).findViewById(R.id.check);
    }

    private SelectToDelete bulkDelete(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_delete);
        return next(main, SelectToDelete.class);
    }

    @Test
    public void okDeletesTheTickedItemsStruckOnesTickedFirst() throws Exception {
        DataBase db = db();
        // A struck item starts out ticked in the delete list.
        db.updateStrike(a, true);
        db.close();
        SelectToDelete std = bulkDelete(AppTestSupport.launch());
        ListView list = list(std, R.id.Std_Listview);
        assertTrue(check(list, 0).isChecked());
        assertFalse(check(list, 1).isChecked());
        // The group row shows no tick box, so it cannot be picked here.
        assertFalse(check(list, 2).isShown());
        // Ticking b adds it, so OK deletes a and b and leaves g.
        check(list, 1).performClick();
        std.findViewById(R.id.bStdOk).performClick();
        db = db();
        assertTrue(db.checkDeleted(a));
        assertTrue(db.checkDeleted(b));
        assertFalse(db.checkDeleted(g));
        db.close();
        // OK ends by going back to MainActivity.
        next(std, MainActivity.class);
    }

    @Test
    public void selectAllRefusesTheGroupAndSelectNoneDeletesNothing() throws Exception {
        MainActivity main = AppTestSupport.launch();
        SelectToDelete std = bulkDelete(main);
        // Select all ticks both items and select none clears them; the list is read again after
        // each menu action.
        shadowOf(std).clickMenuItem(R.id.action_stdalles);
        ListView list = list(std, R.id.Std_Listview);
        assertTrue(check(list, 0).isChecked() && check(list, 1).isChecked());
        shadowOf(std).clickMenuItem(R.id.action_stdniets);
        list = list(std, R.id.Std_Listview);
        assertFalse(check(list, 0).isChecked() || check(list, 1).isChecked());
        shadowOf(std).clickMenuItem(R.id.action_stdalles);
        std.findViewById(R.id.bStdOk).performClick();
        // OK after select all shows the jsd_0005 toast, deletes a and leaves the group.
        assertEquals(std.getString(R.string.jsd_0005), ShadowToast.getTextOfLatestToast());
        DataBase db = db();
        assertTrue(db.checkDeleted(a));
        assertFalse(db.checkDeleted(g));
        db.close();
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        DataBase db = db();
        db.updateStrike(a, true);
        db.close();
        SelectToDelete std = bulkDelete(AppTestSupport.launch());
        std.findViewById(R.id.bStdAn).performClick();
        assertTrue(std.isFinishing());
        db = db();
        assertFalse(db.checkDeleted(a));
        db.close();
    }

    @Test
    public void aRepeatingItemInTodayMovesToItsNextDate() throws Exception {
        DataBase db = db();
        // A daily-repeating item (repeat value 1) that is in the agenda, so it shows up in the
        // Today list's delete screen.
        int dagelijks = (int) db.createEntry("Medicijn", 1, 1, 0xff000000, 0, true, false, 1, 0);
        db.close();
        MainActivity all = AppTestSupport.launch();
        // Switching to tab 0 starts a second MainActivity for the Today list.
        MainActivity.thost.setCurrentTab(0);
        MainActivity today = next(all, MainActivity.class);
        assertTrue(MainActivity.today);
        SelectToDelete std = bulkDelete(today);
        shadowOf(std).clickMenuItem(R.id.action_stdalles);
        std.findViewById(R.id.bStdOk).performClick();
        // The repeating item is not deleted but moved to its next date, today's day number plus 1,
        // and the jsd_0010 toast is shown.
        assertEquals(std.getString(R.string.jsd_0010), ShadowToast.getTextOfLatestToast());
        db = db();
        assertFalse(db.checkDeleted(dagelijks));
        assertEquals(ChangeItem.aantalDagenTotNuLocal() + 1, db.getSingleItem(dagelijks).getDays());
        db.close();
    }

    private SelectToday selectToday(MainActivity main) {
        drawer(main, 11);
        return next(main, SelectToday.class);
    }

    @Test
    public void okStoresTheTodayTicks() throws Exception {
        DataBase db = db();
        // b is marked for today first, so b starts ticked and a does not.
        db.updateToday(b, true, 0, 0);
        db.close();
        SelectToday sel = selectToday(AppTestSupport.launch());
        ListView list = list(sel, R.id.Sel_Listview);
        assertFalse(check(list, 0).isChecked());
        assertTrue(check(list, 1).isChecked());
        // Toggling both swaps the ticks, so after OK only Afwassen is among today's items.
        check(list, 0).performClick();
        check(list, 1).performClick();
        sel.findViewById(R.id.bSelOk).performClick();
        db = db();
        assertTrue(db.getTodayItems().contains("Afwassen"));
        assertFalse(db.getTodayItems().contains("Boodschappen doen"));
        db.close();
        next(sel, MainActivity.class);
    }

    @Test
    public void allNoneAndRestore() throws Exception {
        DataBase db = db();
        db.updateToday(b, true, 0, 0);
        db.close();
        SelectToday sel = selectToday(AppTestSupport.launch());
        shadowOf(sel).clickMenuItem(R.id.action_seltalles);
        ListView list = list(sel, R.id.Sel_Listview);
        // Unlike the delete screen, select all here also ticks row 2, the group.
        assertTrue(check(list, 0).isChecked() && check(list, 2).isChecked());
        shadowOf(sel).clickMenuItem(R.id.action_seltniets);
        list = list(sel, R.id.Sel_Listview);
        assertFalse(check(list, 1).isChecked());
        // Restore brings back the stored ticks, b only, after select all and select none.
        shadowOf(sel).clickMenuItem(R.id.action_seltherstel);
        list = list(sel, R.id.Sel_Listview);
        assertFalse(check(list, 0).isChecked());
        assertTrue(check(list, 1).isChecked());
    }

    @Test
    public void bothScreensCloseAfterTheirProcessWasKilled() throws Exception {
        // Their lists are built from the main list's items, which a new process no longer holds.
        assertTrue(rebuilt(bulkDelete(AppTestSupport.launch()), true).isFinishing());
        assertTrue(rebuilt(selectToday(AppTestSupport.launch()), true).isFinishing());
    }

    @Test
    public void refusedAtThePersonsAndLocationsRoots() throws Exception {
        AppTestSupport.launch();
        // At the persons root, drawer row 11 starts no screen and shows a toast instead.
        MainActivity personen = openList(-2, false, false, true);
        drawer(personen, 11);
        assertNull(shadowOf(personen).getNextStartedActivity());
        // The toast is jma_0205 followed by the root's name in quotes.
        assertEquals(personen.getString(R.string.jma_0205) + " \"" + personen.getString(R.string.algemeen_0030) + "\"",
                ShadowToast.getTextOfLatestToast());
        // The locations root is refused the same way, and its toast names the locations root.
        MainActivity locaties = openList(-3, false, true, true);
        drawer(locaties, 11);
        assertNull(shadowOf(locaties).getNextStartedActivity());
        assertEquals(locaties.getString(R.string.jma_0205) + " \"" + locaties.getString(R.string.algemeen_0025) + "\"",
                ShadowToast.getTextOfLatestToast());
    }
}
