/*
 * Checks the main list screens end to end under Robolectric: the tabs with their titles and rows,
 * the add row in each list, opening a group and going back, and the navigation drawer. Tests
 * mostly seed the database through store, launch the main screen and move from screen to screen.
 * Each tab tap or menu choice yields a new MainActivity, taken with next, so each list is asserted
 * on the screen that shows it. Rows added through the UI are also read back from the database, and
 * one test resets the state and relaunches to show they are still there.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The main list: tabs, the add row, groups and the drawer, each from the launcher start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest {

    /**
     * Application context, used to resolve expected toast texts.
     */
    private Context context;

    @Before
    public void freshApp() throws Exception {
        resetAppState();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Tab clicks start a new screen, and next returns it; tab 0 leads from All to Today and from
     * Persons to Locations.
     */
    private static MainActivity tapTab(MainActivity main, int tab) {
        ((TabHost) main.findViewById(R.id.thMain)).getTabWidget().getChildAt(tab).performClick();
        return next(main);
    }

    @Test
    public void tabsShowTheirRowsAndCounts() {
        pastTutorial();
        store("Milk", 0, false, false, 0);
        store("Bread", 0, true, false, 0);
        // Items stored under -2 and -3 show up on the Persons and Locations lists, not on All.
        store("Anna", -2, false, true, 0);
        store("Office", -3, false, true, 0);

        MainActivity all = launch();
        assertEquals(" All (2 of 2)", title(all));
        assertEquals(Arrays.asList("Milk", "Bread"), rows(all));

        MainActivity todayList = tapTab(all, 0);
        // Only Bread, stored with the third argument true, is on Today.
        assertEquals(" Today (1)", title(todayList));
        assertEquals(Collections.singletonList("Bread"), rows(todayList));

        shadowOf(todayList).clickMenuItem(R.id.action_perloc);
        MainActivity persons = next(todayList);
        assertEquals(" Persons (1)", title(persons));
        assertEquals(Collections.singletonList("Anna"), rows(persons));

        MainActivity locations = tapTab(persons, 0);
        assertEquals(" Locations (1)", title(locations));
        assertEquals(Collections.singletonList("Office"), rows(locations));
    }

    @Test
    public void addRowStoresItemsPersonsAndLocationsAndRefusesDuplicates() throws Exception {
        // Unlike the other tests, this one launches first and skips the tutorial on the running
        // screen.
        MainActivity all = launch();
        skipTutorial();
        addItem(all, "Milk");
        addItem(all, "Bread");
        addItem(all, "Milk");
        // The second Milk is refused with a toast, and the count stays at two.
        assertEquals(context.getString(R.string.jma_0065), ShadowToast.getTextOfLatestToast());
        assertEquals(" All (2 of 2)", title(all));
        assertEquals(Arrays.asList("Milk", "Bread"), rows(all));

        shadowOf(all).clickMenuItem(R.id.action_perloc);
        MainActivity persons = next(all);
        addItem(persons, "Anna");
        addItem(persons, "Anna");
        // A duplicate person is refused with its own toast.
        assertEquals(context.getString(R.string.jma_0045), ShadowToast.getTextOfLatestToast());
        MainActivity locations = tapTab(persons, 0);
        addItem(locations, "Office");
        assertEquals(Collections.singletonList("Office"), rows(locations));

        DataBase db = db();
        // The database returns the root items in the order they were added, and persons under -2
        // and locations under -3.
        assertEquals(Arrays.asList("Milk", "Bread"), db.getItems(0));
        assertEquals(Collections.singletonList("Anna"), db.getItems(-2));
        assertEquals(Collections.singletonList("Office"), db.getItems(-3));
        db.close();

        // After a reset and a fresh launch the rows are still there, read back from what was
        // stored.
        resetAppState();
        MainActivity restarted = launch();
        assertEquals(Arrays.asList("Milk", "Bread"), rows(restarted));
        shadowOf(restarted).clickMenuItem(R.id.action_perloc);
        assertEquals(Collections.singletonList("Anna"), rows(next(restarted)));
    }

    @Test
    public void addRowRulesInTodayAndInPersons() {
        pastTutorial();
        store("Milk", 0, false, false, 0);
        int anna = store("Anna", -2, false, true, 0);
        int ben = store("Ben", -2, false, true, 0);

        MainActivity todayList = tapTab(launch(), 0);
        addItem(todayList, "Milk");
        // Milk already exists on All, so adding it from Today is refused with the same duplicate
        // toast.
        assertEquals(context.getString(R.string.jma_0065), ShadowToast.getTextOfLatestToast());
        addItem(todayList, "Call mum");
        // The Today count covers only the new Call mum; the stored Milk is not on Today.
        assertEquals(" Today (1)", title(todayList));

        shadowOf(todayList).clickMenuItem(R.id.action_perloc);
        MainActivity persons = next(todayList);
        openGroup(persons, "Anna");
        MainActivity annaList = next(persons);
        addItem(annaList, "Gift");
        assertEquals(Collections.singletonList("Gift"), rows(annaList));
        // Back from Anna's list builds the Persons screen anew, which next returns.
        annaList.onBackPressed();
        MainActivity personsAgain = next(annaList);
        openGroup(personsAgain, "Ben");
        addItem(next(personsAgain), "Gift");
        // The expected toast joins two string resources, the second in double quotes.
        assertEquals(context.getString(R.string.jma_0060) + " \"" + context.getString(R.string.jma_0040) + "\"",
                ShadowToast.getTextOfLatestToast());

        // Items added under a person are looked up under the group number kept in the
        // groepitemsperloc preference, with 0 if it is absent.
        int hidden = prefs().getInt("groepitemsperloc", 0);
        DataBase db = db();
        assertEquals(Collections.singletonList("Call mum"), db.getTodayItems());
        assertEquals(Collections.singletonList("Gift"), db.getItems(hidden));
        // Gift is linked to Anna; the refused Gift under Ben leaves him with nothing.
        assertEquals(Collections.singletonList("Gift"), db.getItemsFromPrilo(anna));
        assertEquals(Collections.emptyList(), db.getItemsFromPrilo(ben));
        db.close();
    }

    private static void openGroup(MainActivity main, String name) {
        ListView list = (ListView) main.findViewById(R.id.listview);
        // The index into rows is used directly as a child index, so the list must be scrolled to
        // its top.
        list.getChildAt(rows(main).indexOf(name)).findViewById(R.id.groep).performClick();
    }

    @Test
    public void groupOpensAndBackGoesUp() {
        pastTutorial();
        int shop = store("Shop", 0, false, true, 0);
        store("Eggs", shop, false, false, 0);

        MainActivity all = launch();
        assertEquals(Collections.singletonList("Shop"), rows(all));
        openGroup(all, "Shop");

        MainActivity group = next(all);
        assertEquals(" Shop (1)", title(group));
        assertEquals(Collections.singletonList("Eggs"), rows(group));

        group.onBackPressed();
        MainActivity back = next(group);
        // Back at All, one row is shown out of two stored items, since Eggs sits inside Shop.
        assertEquals(" All (1 of 2)", title(back));
        assertEquals(Collections.singletonList("Shop"), rows(back));
    }

    @Test
    public void drawerOpensWithItsRows() throws Exception {
        pastTutorial();
        MainActivity main = launch();
        // The drawer is opened by tapping the item count in the action bar's custom view, and
        // runFrames lets it settle open.
        main.getActionBar().getCustomView().findViewById(R.id.tvAantalItems).performClick();
        runFrames(main);

        ListView drawer = (ListView) main.findViewById(R.id.slider_list);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        String[] titles = context.getResources().getStringArray(R.array.titles);
        assertEquals(16, drawer.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tvRlM_titel)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.ivRlM_icon);
            // Rows 1, 8 and 13 are headers: their icon is gone and has no drawable, while every
            // other row shows one.
            boolean header = i == 1 || i == 8 || i == 13;
            assertEquals("row " + i, header ? View.GONE : View.VISIBLE, icon.getVisibility());
            assertEquals("row " + i, header, icon.getDrawable() == null);
        }
        screenshot(main, "drawer");
    }
}
