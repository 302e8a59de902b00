/*
 * Robolectric tests cover the help screen from drawer row 14, the licences reached from the
 * shortcut screen, and the folder tree from drawer row 7. They also cover the two ways out of the
 * app: the exit row and pressing back twice. freshApp resets state, marks two one-time checks as
 * done and opens the DataBase held in db. Each test closes it: at once when it needs no rows, or
 * after its last read. Work finished off the main thread is waited for with
 * SortAndOptionsTest.settle or with a polling sleep loop.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpTreeExitTest {

    /**
     * Shared by a test and its volgorde reads; opened in freshApp and closed by every test.
     */
    private DataBase db;

    @Before
    public void freshApp() throws Exception {
        AppTestSupport.resetAppState();
        pastTutorial("deletedfieldchecked", "zomertjdbugchecked");
        db = db();
    }

    /**
     * Builds each row anew through getView and counts those whose text view is visible; an open
     * section shows its text.
     */
    private static int openSections(ListView list) {
        int open = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.tvRlH_tekst).getVisibility() == View.VISIBLE) {
                open++;
            }
        }
        return open;
    }

    @Test
    public void helpSectionsOpenAndCloseAndAboutOpens() {
        db.close();
        HelpActivity help = (HelpActivity) SortAndOptionsTest.drawerRow(AppTestSupport.launch(), 14);
        ListView list = (ListView) help.findViewById(R.id.H_Listview);
        int sections = list.getAdapter().getCount();
        // One section per entry of the title array.
        assertEquals(help.getResources().getStringArray(R.array.title).length, sections);
        assertEquals(0, openSections(list));
        // Tapping the same row twice opens it and then closes it again.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, openSections(list));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(0, openSections(list));
        // The menu opens every section at once and then closes them all.
        shadowOf(help).clickMenuItem(R.id.action_open);
        assertEquals(sections, openSections(list));
        shadowOf(help).clickMenuItem(R.id.action_dicht);
        assertEquals(0, openSections(list));

        shadowOf(help).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(help).getNextStartedActivity();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tvAbout_titel)).getText().length() > 0);
    }

    @Test
    public void licencesFromTheShortcutScreenShowTheLink() {
        db.close();
        // The shortcut screen is started as the system starts it, with ACTION_CREATE_SHORTCUT.
        ShortCutActivity shortcuts = Robolectric.buildActivity(ShortCutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        shadowOf(shortcuts).clickMenuItem(R.id.action_licence);
        Licences licences = Robolectric.buildActivity(Licences.class, shadowOf(shortcuts).getNextStartedActivity())
                .setup().get();
        CharSequence text = ((TextView) licences.findViewById(R.id.link)).getText();
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        // The link text carries a URLSpan, so the first span's URL is what a tap would open.
        assertEquals("http://www.apache.org/licenses/LICENSE-2.0", links[0].getURL());
    }

    private static List<String> groups(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is a Groep, so the rows can be compared by name.
            out.add(((Groep) list.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    @Test
    public void folderTreeFoldsUnfoldsSortsAndOpensAFolder() {
        db.createEntry("Work", 1, 0, 0xff000000, 0, false, true, 0, 0);
        long home = db.createEntry("home", 2, 0, 0xff000000, 0, false, true, 0, 0);
        long bills = db.createEntry("Bills", 1, 0, 0xff000000, (int) home, false, true, 0, 0);
        // milk is not a folder, so it never appears in the tree; the three folders are Work, home
        // and Bills.
        db.createEntry("milk", 2, 0, 0xff000000, (int) home, false, false, 0, 0);

        SelectGroup tree = (SelectGroup) SortAndOptionsTest.drawerRow(AppTestSupport.launch(), 7);
        SortAndOptionsTest.settle(() -> tree.findViewById(R.id.fab_group).getVisibility() == View.VISIBLE);
        ListView list = (ListView) tree.findViewById(R.id.Sg_Listview);
        // The first row is the fixed top-level entry, followed by the folders in tree order, with
        // Bills under home. The title counts the 3 folders.
        assertEquals(List.of(tree.getString(R.string.algemeen_0020), "Work", "home", "Bills"), groups(list));
        assertEquals(tree.getString(R.string.jsg_0005) + ": 3", tree.getActionBar().getTitle().toString());
        View homeRow = list.getAdapter().getView(2, null, list);
        assertTrue(((TextView) homeRow.findViewById(R.id.tvRlSg_boxsings)).getText().length() > 0);

        // fold "home" with its button, then unfold it
        homeRow.findViewById(R.id.bMapPlus).performClick();
        // Folding home hides Bills and stores bit 32 in home's group value; unfolding clears the
        // bit and shows 4 rows again.
        assertEquals(List.of(tree.getString(R.string.algemeen_0020), "Work", "home"), groups(list));
        assertEquals(32, db.getGroupValue(home) & 32);
        list.getAdapter().getView(2, null, list).findViewById(R.id.bMapPlus).performClick();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(0, db.getGroupValue(home) & 32);

        // fold all, unfold all
        shadowOf(tree).clickMenuItem(R.id.action_sgmin);
        // Fold-all and unfold-all apply in the background, so the test waits until the row count
        // changes.
        SortAndOptionsTest.settle(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of(tree.getString(R.string.algemeen_0020), "Work", "home"), groups(list));
        assertEquals(32, db.getGroupValue(home) & 32);
        shadowOf(tree).clickMenuItem(R.id.action_sgplus);
        SortAndOptionsTest.settle(() -> list.getAdapter().getCount() == 4);
        assertEquals(4, list.getAdapter().getCount());

        // alphabetical view with its letter column
        ListView letters = (ListView) tree.findViewById(R.id.Sg_Listview_alfabet);
        tree.findViewById(R.id.fab_group).performClick();
        SortAndOptionsTest.settle(() -> letters.getVisibility() == View.VISIBLE);
        // The alphabetical view ignores case (Bills, home, Work) and shows a letter column whose
        // row 1 holds "B".
        assertEquals(List.of(tree.getString(R.string.algemeen_0020), "Bills", "home", "Work"), groups(list));
        assertEquals(View.VISIBLE, letters.getVisibility());
        assertEquals("B", ((TextView) letters.getAdapter().getView(1, null, letters).findViewById(R.id.azLetter))
                .getText().toString());

        // long-press on "Bills" opens its list
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
        Intent open = shadowOf(tree).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals((int) bills, MainActivity.parent);
        TextView title = (TextView) main.getActionBar().getCustomView().findViewById(R.id.tvAantalItems);
        // The list title in the custom action bar names the opened folder.
        assertTrue(title.getText().toString(), title.getText().toString().contains("Bills"));
        db.close();
    }

    private int volgorde(long rec) {
        return db.getVolgorde(rec);
    }

    @Test
    public void exitSavesTheListAndClosesTheTask() throws Exception {
        // order 0 marks the list as changed, so leaving must store 1, 2
        long a = db.createEntry("a", 0, 0, 0xff000000, 0, false, false, 0, 0);
        long b = db.createEntry("b", 0, 0, 0xff000000, 0, false, false, 0, 0);
        MainActivity main = AppTestSupport.launch();
        ListView drawer = (ListView) main.findViewById(R.id.slider_list);
        // Drawer row 15 is the exit entry.
        drawer.performItemClick(drawer.getAdapter().getView(15, null, drawer), 15, 15);
        assertTrue(main.isFinishing());
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // The exit screen is started with FLAG_ACTIVITY_CLEAR_TASK and finishes itself during
        // create, which ends the task.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
        // Saving the order finishes later, so this polls up to 50 times at 100 ms, about five
        // seconds, until b's order reads 2.
        for (int i = 0; i < 50 && volgorde(b) != 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, volgorde(a));
        assertEquals(2, volgorde(b));
        db.close();
    }

    @Test
    public void backTwiceAtTheStartListExits() throws Exception {
        db.close();
        MainActivity main = AppTestSupport.launch();
        main.onBackPressed();
        // The first back press only shows a toast and keeps the list open.
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.jma_0202), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300); // a moment later, as a user presses again
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The second press finishes the list and starts the exit screen.
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
