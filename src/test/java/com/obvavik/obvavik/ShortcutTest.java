/*
 * Plays the launcher's CREATE_SHORTCUT request against ShortCutActivity, then starts the shortcuts
 * it returns. record writes a record with a parent and a group value; kies opens the screen on one
 * category, and maak picks that category's first row and taps OK, returning the result intent. The
 * start intent inside that result goes to StartActivity, and startVia follows it into MainActivity
 * so that MainActivity's static list state can be checked.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class ShortcutTest {

    private Application app;

    @Before
    public void freshApp() throws Exception {
        AppTestSupport.resetAppState();
        app = RuntimeEnvironment.getApplication();
        pastTutorial();
    }

    private int record(String naam, int parent, int groep) {
        DataBase db = db();
        // A non-zero groep marks the record as a group, and updateGroup stores the value itself.
        int rec = (int) db.createEntry(naam, 1, 0, Color.BLACK, parent, false, groep != 0, 0, 0);
        db.updateGroup(rec, groep);
        db.close();
        return rec;
    }

    /** The launcher's CREATE_SHORTCUT screen with category button knop tapped. */
    private ShortCutActivity kies(int knop) {
        ShortCutActivity sc = Robolectric.buildActivity(ShortCutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        sc.findViewById(knop).performClick();
        // Idling fills the category list before rows are tapped.
        ShadowLooper.idleMainLooper();
        return sc;
    }

    /** Picks the first row of category knop, taps OK and returns the result given to the launcher. */
    private Intent maak(int knop) {
        ShortCutActivity sc = kies(knop);
        ListView list = sc.findViewById(R.id.config_Listview);
        // Only the first row is taken, so each category must list its intended record first.
        list.performItemClick(list.getChildAt(0), 0, 0);
        sc.findViewById(R.id.config_widget_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sc).getResultCode());
        return shadowOf(sc).getResultIntent();
    }

    @Test
    public void eachKindGivesNameIconAndStartIntent() {
        // With no records yet, the shopping category shows the xsca_0045 message.
        TextView melding = kies(R.id.config_shopping).findViewById(R.id.tvScaMelding);
        assertEquals(View.VISIBLE, melding.getVisibility());
        assertEquals(app.getString(R.string.xsca_0045), melding.getText().toString());

        // Parents -2 and -3 put Anna and Markt under persons and locations; group 17 lands under
        // shopping and group 1 under other.
        int anna = record("Anna", -2, 0);
        int markt = record("Markt", -3, 0);
        int winkel = record("Winkel", 0, 17);
        int werk = record("Werk", 0, 1);
        // Columns: the button to tap, the expected record, the ShortCutType extra and the expected
        // icon drawable.
        int[][] soorten = {
                {R.id.config_person, anna, 1, R.drawable.wperson},
                {R.id.config_location, markt, 2, R.drawable.wlocation},
                {R.id.config_shopping, winkel, 3, R.drawable.wshopping},
                {R.id.config_other, werk, 4, R.drawable.wfolder},
                {R.id.config_menuM, 0, 8, R.drawable.wmappenstructuur}};
        // The menu shortcut takes its name from the xsg_0010 string, not from a record.
        String[] namen = {"Anna", "Markt", "Winkel", "Werk", app.getString(R.string.xsg_0010)};
        for (int i = 0; i < soorten.length; i++) {
            Intent result = maak(soorten[i][0]);
            assertEquals(namen[i], result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // Icons are compared by resource name, since the shortcut stores the icon as a
            // resource reference.
            assertEquals(app.getResources().getResourceName(soorten[i][3]), icon.resourceName);
            Intent start = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
            assertTrue(start.getBooleanExtra("CheckShortCut", false));
            assertEquals(soorten[i][2], start.getIntExtra("ShortCutType", 0));
            if (soorten[i][2] != 8) { // StartActivity ignores the menu entry's record
                assertEquals(soorten[i][1], start.getIntExtra("ShortCutRecordnummer", 0));
            }
        }
    }

    @Test
    public void shortcutOpensItsListOrTheRootWhenDeleted() {
        int anna = record("Anna", -2, 0);
        int markt = record("Markt", -3, 0);
        int werk = record("Werk", 0, 1);
        record("Taak", werk, 0);

        // The persons shortcut opens the persons list at Anna, with perloc set and locaties clear.
        AppTestSupport.startVia(maak(R.id.config_person).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertTrue(MainActivity.perloc && !MainActivity.locaties && MainActivity.parent == anna);
        AppTestSupport.startVia(maak(R.id.config_location).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertTrue(MainActivity.perloc && MainActivity.locaties && MainActivity.parent == markt);
        Intent folder = maak(R.id.config_other).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        AppTestSupport.startVia(folder);
        assertEquals(werk, MainActivity.parent);
        // The menu shortcut opens MainActivity, which at once starts SelectGroup.
        MainActivity main = AppTestSupport.startVia(maak(R.id.config_menuM).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertEquals(SelectGroup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        DataBase db = db();
        db.deleteEntry(db.getSingleItem(werk));
        db.close();
        // Reusing the folder intent after werk is deleted shows the jsa_0005 toast and falls back
        // to the root, parent 0.
        AppTestSupport.startVia(folder);
        assertEquals(app.getString(R.string.jsa_0005), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.parent);
    }
}
