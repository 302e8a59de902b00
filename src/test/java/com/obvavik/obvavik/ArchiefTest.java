/*
 * Robolectric tests drive two screens: the archive, opened from drawer row 4, and the shopping
 * list's history, opened from that list's archive button. Each test seeds rows with the support
 * helpers, launches MainActivity, and walks to the screen. It then checks adapter rows, toasts,
 * dialogs and the stored data, reading the data through a fresh DataBase that it closes again. The
 * shop-history tests must call shopList before opening the list, because that is what marks the
 * folder as a shopping list.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** Archive (drawer row 4) and the shopping list's history (its archive button). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiefTest {

    @Before
    public void freshApp() throws Exception {
        // Runs before every test, so each test starts from the state resetAppState leaves and not
        // from rows an earlier test wrote.
        AppTestSupport.resetAppState();
        // A user past the tutorial question and the first start's one-time reset of the deleted field.
        pastTutorial("deletedfieldchecked");
    }

    /**
     * Goes through the main screen's drawer as a user would, and returns the Archief instance that
     * the row-4 tap started.
     */
    private Archief openArchive() {
        MainActivity main = AppTestSupport.launch();
        drawer(main, 4);
        return next(main, Archief.class);
    }

    @Test
    public void perDayShowsTodaysDeletedItemsUnderTheirDate() throws Exception {
        // Only the row created with its last argument true is expected in the archive: Kaas,
        // created with false, adds no row.
        item("Melk", 0, false, true);
        item("Kaas", 0, false, false);
        Archief archief = openArchive();
        ListView list = list(archief, R.id.Sc_Listview);
        // Two rows are one date header and Melk. Row 0 is an Item whose deleted flag is false,
        // which is how the header is told apart from the archived items below it.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(((Item) list.getAdapter().getItem(0)).getDeleted());
        assertEquals("Melk", name(list, 1));
        AppTestSupport.screenshot(archief, "archief-dag");
    }

    @Test
    public void periodFilterShowsOnlyItsDays() throws Exception {
        item("Vandaag weg", 0, false, true);
        int oud = item("Gisteren weg", 0, false, true);
        DataBase db = db();
        // Moves the second item to the day count that the "gisteren" filter later shows, while the
        // first keeps the day item() gave it.
        db.updateDays(oud, ChangeItem.aantalDagenTotNuLocal());
        db.close();
        Archief archief = openArchive();
        ListView list = list(archief, R.id.Sc_Listview);
        assertEquals("Vandaag weg", name(list, 1));
        shadowOf(archief).clickMenuItem(R.id.action_a_gisteren);
        list = list(archief, R.id.Sc_Listview);
        // Under the yesterday filter there is again one header plus one item.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gisteren weg", name(list, 1));
        shadowOf(archief).clickMenuItem(R.id.action_a_alledagen);
        // Across all days: two date headers and two items make 4 rows. The title then ends with
        // the all-days label.
        assertEquals(4, list(archief, R.id.Sc_Listview).getAdapter().getCount());
        assertTrue(((TextView) archief.findViewById(R.id.tvscTitle)).getText().toString()
                .endsWith(archief.getString(R.string.action_0130)));
    }

    @Test
    public void tapOnDeletedItemShowsItsDetails() throws Exception {
        int groep = item("Werk", 0, true, false);
        item("Bellen", groep, false, true);
        Archief archief = openArchive();
        ListView list = list(archief, R.id.Sc_Listview);
        // Position 1 is the item; position 0 is its date header, which the tap must skip.
        list.performItemClick(row(list, 1), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bellen", ((TextView) dialog.findViewById(R.id.tvid_item)).getText().toString());
        assertEquals("Werk", ((TextView) dialog.findViewById(R.id.tvid_groep)).getText().toString());
        // An item removed today shows the "today" text in the detail dialog rather than a date.
        assertEquals(archief.getString(R.string.algemeen_0010),
                ((TextView) dialog.findViewById(R.id.tvid_today)).getText().toString());
    }

    @Test
    public void restoreOneItemButNotOverASameNamedOne() throws Exception {
        // Two records named Melk, one archived and one still live, so restoring the archived one
        // would give a duplicate.
        int dubbel = item("Melk", 0, false, true);
        item("Melk", 0, false, false);
        int brood = item("Brood", 0, false, true);
        Archief archief = openArchive();
        ListView list = list(archief, R.id.Sc_Listview);
        assertEquals("Melk", name(list, 1));
        // Restoring over a live item of the same name is refused with a toast, and the row stays
        // in the list.
        row(list, 1).findViewById(R.id.cRevert).performClick();
        assertEquals(archief.getString(R.string.jma_0065), ShadowToast.getTextOfLatestToast());
        // Brood is still at row 2, which shows the refused restore removed no row above it.
        assertEquals("Brood", name(list, 2));
        row(list, 2).findViewById(R.id.cRevert).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(archief.getString(R.string.jsc_0090)));
        DataBase db = db();
        // The refused Melk keeps its deleted flag, while Brood is live again.
        assertTrue(db.checkDeleted(dubbel));
        assertFalse(db.checkDeleted(brood));
        db.close();
        // Two rows remain: the date header and the refused Melk.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void deleteOneItemForGood() throws Exception {
        int melk = item("Melk", 0, false, true);
        Archief archief = openArchive();
        ListView list = list(archief, R.id.Sc_Listview);
        row(list, 1).findViewById(R.id.cDelete).performClick();
        // Lets work posted up to a second ahead run before the record is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        DataBase db = db();
        // checkRecord false means the row is gone from the table, not just flagged as deleted.
        assertFalse(db.checkRecord(melk));
        db.close();
        // One row is left: the date header with nothing under it.
        assertEquals(0, list.getAdapter().getCount() - 1);
    }

    @Test
    public void perGroupOpensAGroupAndChangesItsType() throws Exception {
        int groep = item("Werk", 0, true, false);
        item("Bellen", groep, false, true);
        Archief archief = openArchive();
        // Switching to the per-group view starts a new Archief, so the test moves on to the
        // instance that was started.
        archief.findViewById(R.id.bScGroep).performClick();
        archief = next(archief, Archief.class);
        ListView list = list(archief, R.id.Sc_Listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Werk", name(list, 0));
        // cgGetal counts the group's archived items; Werk has one, Bellen.
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.cgGetal)).getText().toString());
        // Tapping the group opens yet another Archief that lists only that group's archived items,
        // with the group name in its header.
        row(list, 0).findViewById(R.id.cgGroep).performClick();
        archief = next(archief, Archief.class);
        list = list(archief, R.id.Sc_Listview);
        assertEquals("Bellen", name(list, 0));
        assertEquals("Werk", ((TextView) archief.findViewById(R.id.tvscGroep)).getText().toString());
        archief.findViewById(R.id.tvscGroepRegel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_a2)).performClick();
        DataBase db = db();
        // The mask checks only bit 0x10, the same bit shopList sets to make a folder a shopping
        // list, whatever else the value holds.
        assertEquals(0x10, db.getGroupValue(groep) & 0x10);
        db.close();
        // Choosing an option also closes the dialog.
        assertFalse(dialog.isShowing());
        archief.findViewById(R.id.tvscGroepRegel).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_a1)).performClick();
        db = db();
        // The whole value is compared here, so option a1 must clear 0x10 and leave exactly 1.
        assertEquals(1, db.getGroupValue(groep));
        db.close();
    }

    @Test
    public void doneReturnsToTheList() throws Exception {
        Archief archief = openArchive();
        archief.findViewById(R.id.bScDone).performClick();
        next(archief, MainActivity.class);
        // Done returns to the top-level list: parent 0. The archive finishes rather than staying
        // on the back stack.
        assertEquals(0, MainActivity.parent);
        assertTrue(archief.isFinishing());
    }

    /**
     * The archive button sits among the floating buttons, so the test asserts they are shown
     * before clicking it.
     */
    private ArchiefShop openShopHistory(int lijst) {
        MainActivity main = openList(lijst, false, false, false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_buttons).getVisibility());
        main.findViewById(R.id.fab_archive).performClick();
        return next(main, ArchiefShop.class);
    }

    /**
     * Creates the folder "Winkel" with group value 1 | 0x10 = 17 and sets the preference saying a
     * shopping list exists. The history button and screen depend on both.
     */
    private int shopList() {
        int lijst = item("Winkel", 0, true, false);
        DataBase db = db();
        db.updateGroup(lijst, 1 | 0x10);
        db.close();
        prefs().edit()
                .putBoolean("boodschappenlijstAanwezig", true).commit();
        return lijst;
    }

    @Test
    public void shoppingHistoryPutsOneBackWithItsQuantity() throws Exception {
        int lijst = shopList();
        int brood = item("Brood", lijst, false, true);
        item("Kaas", lijst, false, true);
        ArchiefShop shop = openShopHistory(lijst);
        ListView list = list(shop, R.id.Sc_Listview);
        // Both archived items of the list appear, with no date header: Brood at 0 and Kaas at 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Brood", name(list, 0));
        // Each plus adds one to the quantity: starting from one, two taps give the "Brood (3x)"
        // checked below.
        row(list, 0).findViewById(R.id.bArchiefPlus).performClick();
        row(list, 0).findViewById(R.id.bArchiefPlus).performClick();
        // The label update is posted to the main looper, so it is drained before the row is read
        // again.
        ShadowLooper.idleMainLooper();
        TextView label = (TextView) row(list, 0).findViewById(R.id.cgLabel);
        assertEquals("Brood (3x)", label.getText().toString());
        // Tapping the label takes one off: 3 becomes 2.
        label.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Brood (2x)", ((TextView) row(list, 0).findViewById(R.id.cgLabel)).getText().toString());
        row(list, 0).findViewById(R.id.cgRevert).performClick();
        DataBase db = db();
        assertFalse(db.checkDeleted(brood));
        // The restored item keeps the quantity chosen in the history row, and the row leaves the
        // list (2 rows to 1).
        assertEquals(2, db.getQuantity(brood));
        db.close();
        assertEquals(1, list.getAdapter().getCount());
        AppTestSupport.screenshot(shop, "archief-shop");
    }

    @Test
    public void shoppingHistoryPutsAllBack() throws Exception {
        int lijst = shopList();
        int brood = item("Brood", lijst, false, true);
        int kaas = item("Kaas", lijst, false, true);
        ArchiefShop shop = openShopHistory(lijst);
        // Restore-all brings every archived item of this list back. The screen restarts, so the
        // next instance is the one checked for an empty list.
        shadowOf(shop).clickMenuItem(R.id.action_a_restore_all);
        DataBase db = db();
        assertFalse(db.checkDeleted(brood));
        assertFalse(db.checkDeleted(kaas));
        db.close();
        shop = next(shop, ArchiefShop.class);
        assertEquals(0, list(shop, R.id.Sc_Listview).getAdapter().getCount());
        shop.findViewById(R.id.bScDone).performClick();
        next(shop, MainActivity.class);
        // Done from the history returns into the shopping list itself: parent is the folder's
        // record number, not 0.
        assertEquals(lijst, MainActivity.parent);
    }
}
