/*
 * Covers the search screen and the scheduled-items screen, both opened from MainActivity's drawer.
 * freshApp seeds a group "Boodschappen" that holds "Halfvolle melk", plus two root items, so each
 * search term matches known rows. search launches the main list, opens Zoeken from drawer row 5,
 * types the term and taps the search button. The helpers list, row, name and next come from
 * AppTestSupport.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Search (drawer row 5) and the scheduled items (drawer row 6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchScheduledTest {

    private int groep;

    @Before
    public void freshApp() throws Exception {
        AppTestSupport.resetAppState();
        pastTutorial("deletedfieldchecked");
        // The group's record number is kept, so the next item is created inside it and the
        // long-press test can compare parent with it.
        groep = item("Boodschappen", 0, true, false);
        item("Halfvolle melk", groep, false, false);
        item("Melkboer bellen", 0, false, false);
        item("Brood", 0, false, false);
    }

    private Zoeken search(String term) {
        MainActivity main = AppTestSupport.launch();
        drawer(main, 5);
        // next returns the Zoeken that main started.
        Zoeken zoeken = next(main, Zoeken.class);
        ((EditText) zoeken.findViewById(R.id.etZoekterm)).setText(term);
        zoeken.findViewById(R.id.bZoek).performClick();
        return zoeken;
    }

    @Test
    public void searchShowsResultsWithTheTermInBold() throws Exception {
        Zoeken zoeken = search("melk");
        ListView list = list(zoeken, R.id.Sl_Listview);
        // "melk" matches "Halfvolle melk" and "Melkboer bellen" and no other seeded name, so there
        // are two rows.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            TextView label = (TextView) row(list, i).findViewById(R.id.label);
            Spanned text = (Spanned) label.getText();
            StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
            assertEquals(1, bold.length);
            // The text is lower-cased before comparing because the bold run keeps the name's own
            // case, as in "Melk" of "Melkboer bellen".
            assertEquals("melk", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0]))
                    .toString().toLowerCase());
        }
    }

    @Test
    public void aGroupInTheResultsOpens() throws Exception {
        Zoeken zoeken = search("boodsch");
        ListView list = list(zoeken, R.id.Sl_Listview);
        // The tap goes to the row's groep view, not to the row itself, and opens the group in a
        // new Zoeken.
        row(list, 0).findViewById(R.id.groep).performClick();
        zoeken = next(zoeken, Zoeken.class);
        list = list(zoeken, R.id.Sl_Listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Halfvolle melk", name(list, 0));
        // The header names the opened group.
        assertEquals("Boodschappen", ((TextView) zoeken.findViewById(R.id.tvZoekGroep)).getText().toString());
    }

    @Test
    public void searchFromTheMenuAfterAnItemOfAnOpenedGroupAnswersTaps() throws Exception {
        Zoeken zoeken = search("boodsch");
        row(list(zoeken, R.id.Sl_Listview), 0).findViewById(R.id.groep).performClick();
        zoeken = next(zoeken, Zoeken.class);
        ListView list = list(zoeken, R.id.Sl_Listview);
        // Tapping a result inside the opened group leaves for MainActivity; the search started
        // from there must still answer taps.
        list.performItemClick(row(list, 0), 0, 0);
        MainActivity main = next(zoeken, MainActivity.class);

        shadowOf(main).clickMenuItem(R.id.action_search);
        zoeken = next(main, Zoeken.class);
        ((EditText) zoeken.findViewById(R.id.etZoekterm)).setText("brood");
        zoeken.findViewById(R.id.bZoek).performClick();
        list = list(zoeken, R.id.Sl_Listview);
        // performItemClick returns true only when a click listener is set, so this checks the new
        // result list still has one.
        assertTrue(list.performItemClick(row(list, 0), 0, 0));
        assertEquals(MainActivity.class.getName(), shadowOf(zoeken).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOpensTheListThatHoldsTheResult() throws Exception {
        Zoeken zoeken = search("halfvol");
        ListView list = list(zoeken, R.id.Sl_Listview);
        // The long-press listener is called directly, with the laid-out row as its view.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        MainActivity main = next(zoeken, MainActivity.class);
        // The list that opens has the result's group as parent, and its title shows the group's
        // name.
        assertEquals(groep, MainActivity.parent);
        TextView title = (TextView) main.getActionBar().getCustomView().findViewById(R.id.tvAantalItems);
        assertTrue(title.getText().toString(), title.getText().toString().contains("Boodschappen"));
    }

    @Test
    public void emptyTermReturnsToAll() throws Exception {
        Zoeken zoeken = search("");
        // An empty term lists nothing.
        assertEquals(0, list(zoeken, R.id.Sl_Listview).getAdapter().getCount());
        zoeken.findViewById(R.id.bTerug).performClick();
        Intent back = shadowOf(zoeken).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Back returns to MainActivity with sleutel1 0 and sleutel2 false, and closes the search
        // screen.
        assertEquals(0, back.getIntExtra("sleutel1", -1));
        assertFalse(back.getBooleanExtra("sleutel2", true));
        assertTrue(zoeken.isFinishing());
    }

    @Test
    public void scheduledShowsFutureItemsUnderTheirDays() throws Exception {
        int vandaag = ChangeItem.aantalDagenTotNuLocal();
        DataBase db = db();
        // 600500 is minute 600 in the time encoding, shown as 10:00 in the last assertion.
        int morgen = (int) db.createEntry("Tandarts", 1, 0, 0xff000000, 0, true, false, 0, 600500);
        db.updateDays(morgen, vandaag + 1);
        int later = (int) db.createEntry("Verjaardag", 2, 0, 0xff000000, 0, true, false, 0, 0);
        db.updateDays(later, vandaag + 3);
        // "Nu" is never given a day number, so it is not among the four rows.
        db.createEntry("Nu", 3, 0, 0xff000000, 0, true, false, 0, 0);
        db.close();
        MainActivity main = AppTestSupport.launch();
        drawer(main, 6);
        Scheduled scheduled = next(main, Scheduled.class);
        ListView list = list(scheduled, R.id.Sch_Listview);
        // Four rows: a day header and Tandarts for the day after today, then a header and
        // Verjaardag for three days ahead.
        assertEquals(4, list.getAdapter().getCount());
        // Only the first header holds that string, which tells the two headers apart.
        assertTrue(name(list, 0).contains(scheduled.getString(R.string.jsch_0005)));
        assertEquals("Tandarts", name(list, 1));
        assertFalse(name(list, 2).contains(scheduled.getString(R.string.jsch_0005)));
        assertEquals("Verjaardag", name(list, 3));
        assertTrue(((TextView) row(list, 1).findViewById(R.id.sc_alarm_time)).getText().toString().contains("10:00"));
    }
}
