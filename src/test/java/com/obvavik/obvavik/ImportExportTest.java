/*
 * Robolectric tests for the import and export screen, driven through its buttons, its tabs and the
 * intents it starts. setUp first calls prepare(), then seeds the All list through DataBase, then
 * stores includeCrossed as false. Each test opens ImportExport with openImportExport(), which
 * follows the drawer from a launched MainActivity. Exports go through export(), which returns the
 * written File under folder(). Share, mail and open are checked on the intents that next() reads
 * back, and chosen() first unwraps the chooser for share and mail.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.FileJobsSupport.*;
import static com.obvavik.obvavik.AppTestSupport.db;
import static com.obvavik.obvavik.AppTestSupport.prefs;
import static com.obvavik.obvavik.AppTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * Opaque ARGB red; the HTML export is expected to write it as "#ee1c24", without the alpha
     * byte.
     */
    private static final int ROOD = 0xffee1c24;

    @Before
    public void setUp() throws Exception {
        prepare();
        // The All list: a red item, a struck one, and a folder with an item of its own.
        DataBase db = db();
        db.createEntry("Melk", 1, 0, ROOD, 0, false, false, 0, 0);
        int brood = (int) db.createEntry("Brood", 2, 0, Color.BLACK, 0, false, false, 0, 0);
        db.updateStrike(brood, true);
        // The id returned here becomes the fifth argument of Kaas below, which is how Kaas ends up
        // inside Boodschappen rather than in the top list.
        int map = (int) db.createEntry("Boodschappen", 3, 0, Color.BLACK, 0, false, true, 0, 0);
        db.createEntry("Kaas", 1, 0, Color.BLACK, map, false, false, 0, 0);
        db.close();
        // With includeCrossed stored as false, the struck Brood stays out of both exports; commit
        // writes it at once, before any screen reads the preference.
        prefs().edit().putBoolean("includeCrossed", false).commit();
    }

    /**
     * Opens the screen the way a user does: launch MainActivity, tap drawer row 10, and check that
     * the started intent names ImportExport. The activity is then built from that same intent, so
     * any extras set by MainActivity reach it.
     */
    private ImportExport openImportExport() {
        MainActivity main = AppTestSupport.launch();
        Intent started = drawerRow(main, 10);
        assertEquals(ImportExport.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ImportExport.class, started).setup().get();
    }

    /**
     * Picks the export type, then confirms. The file name is read from etFileName before
     * confirming, because it is the name the export writes under folder(). idle() lets the posted
     * write finish before the caller reads the file.
     */
    private File export(ImportExport ie, int typeButton) {
        ie.findViewById(typeButton).performClick();
        String name = ((EditText) ie.findViewById(R.id.etFileName)).getText().toString();
        ie.findViewById(R.id.bEnterFileName).performClick();
        idle();
        return new File(folder(), name);
    }

    /**
     * Same yyyy-MM-dd pattern as the date suffix of the proposed export names, so the expected
     * name can be built.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Share and mail are wrapped in an ACTION_CHOOSER; the real intent is its EXTRA_INTENT, which
     * is what the assertions inspect.
     */
    private Intent chosen(ImportExport ie, int button) {
        ie.findViewById(button).performClick();
        Intent chooser = next(ie);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void currentListIsExportedAsTextThenShownSharedMailedAndOpened() throws Exception {
        ImportExport ie = openImportExport();
        File txt = export(ie, R.id.bieTxt);

        assertEquals("All items " + today() + ".txt", txt.getName());
        String inhoud = new String(Files.readAllBytes(txt.toPath()));
        // Only top-level, unstruck items: Kaas sits inside the folder and Brood is struck, which
        // leaves "Melk" and "Boodschappen", each ending in a newline.
        assertEquals("Melk\nBoodschappen\n", inhoud); // struck "Brood" left out
        ie.findViewById(R.id.bToonFile).performClick();
        assertEquals(inhoud, ((TextView) ie.findViewById(R.id.tvFile)).getText().toString());

        Intent share = chosen(ie, R.id.bShareFile);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(inhoud, share.getStringExtra(Intent.EXTRA_TEXT));

        Intent mail = chosen(ie, R.id.bEmailFile);
        assertEquals("message/rfc822", mail.getType());
        // Mail sends the file itself as a stream, not its text, so only the Uri path is compared.
        assertEquals(txt.getPath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        ie.findViewById(R.id.bOpenFile).performClick();
        Intent open = next(ie);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Open builds a browser URL on the file path rather than a content Uri.
        assertEquals("googlechrome://navigate?url=file://" + txt.getPath(), open.getData().toString());
        assertNull(next(ie)); // opened in the browser, no chooser on top of it

        // the screen turns with another text file in the folder: show and mail keep to the export
        Files.write(new File(folder(), "aaa.txt").toPath(), Arrays.asList("Thee"));
        // After the recreate, aaa.txt sorts before the export; the checks below prove that show
        // and mail still use the exported file, not the first text file in the folder.
        ie = AppTestSupport.rebuilt(ie, false);
        ie.findViewById(R.id.bToonFile).performClick();
        assertEquals(inhoud, ((TextView) ie.findViewById(R.id.tvFile)).getText().toString());
        mail = chosen(ie, R.id.bEmailFile);
        assertEquals(txt.getPath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void aFolderThatCannotBeListedLeavesTheImportTabEmpty() throws Exception {
        folder().delete();
        folder().createNewFile(); // a file where the folder belongs: it can be neither made nor listed
        ImportExport ie = openImportExport();
        // With folder() blocked by a plain file, the import list has nothing to show, so its empty
        // view is visible.
        assertEquals(View.VISIBLE, ie.findViewById(R.id.iEmpty_view).getVisibility());
    }

    @Test
    public void currentListIsExportedAsHtmlWithSubListsAndColours() throws Exception {
        ImportExport ie = openImportExport();
        File html = export(ie, R.id.bieHtml);

        assertEquals("All items " + today() + ".html", html.getName());
        String inhoud = new String(Files.readAllBytes(html.toPath()));
        // The item colour is written as a FONT colour attribute right before the item text.
        assertTrue(inhoud, inhoud.contains("#ee1c24\" style=\"font-size:0.85em;line-height:1.35;FONT-FAMILY:Arial,Helvetica,sans-serif\"> Melk"));
        // Kaas is preceded by a branch character inside its own FONT tag, which marks it as a
        // sub-item of the folder.
        assertTrue(inhoud, inhoud.contains("&nbsp&#9492</FONT><FONT COLOR=\"#000000\" style=\"font-size:0.85em;line-height:1.35;FONT-FAMILY:Arial,Helvetica,sans-serif\"> Kaas"));
        assertFalse(inhoud.contains("Brood"));
        // Share sends plain text, so its button is hidden for an HTML export.
        assertEquals(View.GONE, ie.findViewById(R.id.bShareFile).getVisibility());
        ie.findViewById(R.id.bToonFile).performClick();
        // HTML is shown by loading the file: URL into the WebView, not by setting its text.
        assertEquals("file:" + html.getPath(), shadowOf((WebView) ie.findViewById(R.id.wvFile)).getLastLoadedUrl());
    }

    @Test
    public void textFileLinesAreImportedExceptTappedAndDuplicateOnes() throws Exception {
        // Five lines, one of them empty; Kaas and Melk already exist in the database.
        Files.write(new File(folder(), "winkel.txt").toPath(), Arrays.asList("Eieren", "Kaas", "Melk", "", "Boter"));
        ImportExport ie = openImportExport();
        ((TabHost) ie.findViewById(R.id.thImpExp)).setCurrentTab(0);
        idle();
        ListView regels = (ListView) ie.findViewById(R.id.lvImport);
        // All five lines are listed, the empty one included, before any filtering.
        assertEquals(5, regels.getAdapter().getCount());

        // Row 1 is "Kaas"; a tap removes it from the list.
        regels.performItemClick(regels.getChildAt(1), 1, 1); // "Kaas" fades out and is left out
        // Runs the delayed removal, so the row is gone before the count is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4, regels.getAdapter().getCount());
        ie.findViewById(R.id.bAddItems).performClick();

        // Two of the four remaining lines are added, Eieren and Boter. Melk matches an existing
        // item and the empty line adds nothing.
        assertEquals("2 " + ie.getString(R.string.jie_0030), ShadowToast.getTextOfLatestToast());
        DataBase db = db();
        // New items go after the existing top-level ones. Kaas only appears inside the folder, so
        // it is not in list 0.
        assertEquals(Arrays.asList("Melk", "Brood", "Boodschappen", "Eieren", "Boter"), db.getItems(0));
        db.close();
        // After the import, the screen starts MainActivity; building it from that intent shows the
        // five top-level rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(ie)).setup().get();
        assertEquals(5, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void tickedTextFilesAreDeleted() throws Exception {
        new File(folder(), "a.txt").createNewFile();
        ImportExport ie = openImportExport();
        // The menu item opens WisFiles with the ".txt" extension, so it offers only text files.
        shadowOf(ie).clickMenuItem(R.id.action_iewistxtfiles);
        Intent wisIntent = next(ie);
        assertEquals(".txt", wisIntent.getStringExtra("extensie"));
        WisFiles wis = Robolectric.buildActivity(WisFiles.class, wisIntent).setup().get();
        ListView list = (ListView) wis.findViewById(R.id.Wf_Listview);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.check)).performClick();
        wis.findViewById(R.id.bWfOk).performClick();
        assertFalse(new File(folder(), "a.txt").exists());
    }
}
