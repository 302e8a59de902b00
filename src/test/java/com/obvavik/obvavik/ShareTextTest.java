/*
 * Hands text and files to AcceptText the way other apps do, through ACTION_SEND and ACTION_VIEW
 * intents, and checks where the lines end up. setUp prepares the file-job environment and creates
 * the folder "Boodschappen", whose record number map is the target. chooseFolder runs SelectGroup
 * for real and passes its result back, so the folder choice follows the same path as a user's. A
 * CSV file is sent on to BackupRestore, which the last test drives as far as its preview.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.FileJobsSupport.*;
import static com.obvavik.obvavik.AppTestSupport.db;
import static com.obvavik.obvavik.AppTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareTextTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private int map;

    @Before
    public void setUp() throws Exception {
        prepare();
        DataBase db = db();
        // The seventh argument marks the record as a group, which is how SelectGroup can offer it
        // as a folder.
        map = (int) db.createEntry("Boodschappen", 1, 0, Color.BLACK, 0, false, true, 0, 0);
        db.close();
    }

    /** Shares the text as another app does: the system picks this app's AcceptText. */
    private AcceptText share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Resolving through the package manager also checks the manifest's intent filter, not only
        // that the activity can start.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(send, 0);
        // AcceptText must be the first match for plain text.
        assertEquals(AcceptText.class.getName(), targets.get(0).activityInfo.name);
        return Robolectric.buildActivity(AcceptText.class, send).setup().get();
    }

    private static List<String> lines(AcceptText at) {
        ListView list = (ListView) at.findViewById(R.id.ATListView);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are the shown lines as strings.
            r.add((String) list.getAdapter().getItem(i));
        }
        return r;
    }

    /** Picks the folder through SelectGroup as the user does and hands the answer back. */
    private void chooseFolder(AcceptText at, String name) {
        at.findViewById(R.id.ATKiesMap).performClick();
        // next gives the intent that AcceptText started for SelectGroup.
        Intent kies = next(at);
        SelectGroup sg = Robolectric.buildActivity(SelectGroup.class, kies).setup().get();
        // Idling lets SelectGroup load its groups before the list is read.
        idle();
        ListView groups = (ListView) sg.findViewById(R.id.Sg_Listview);
        int row = 0;
        // Scans the rows until one has the name, so the name must be in the list.
        while (!((Groep) groups.getAdapter().getItem(row)).getName().equals(name)) {
            row++;
        }
        groups.performItemClick(groups.getAdapter().getView(row, null, groups), row, row);
        ShadowActivity s = shadowOf(sg);
        // Picking a group finishes SelectGroup, and its result is then delivered to AcceptText.
        assertTrue(sg.isFinishing());
        shadowOf(at).receiveResult(kies, s.getResultCode(), s.getResultIntent());
    }

    @Test
    public void sharedLinesGoIntoChosenFolderAndTodayExceptTappedOne() throws Exception {
        // The input has a blank line, padding, a CRLF and a repeated line; lines are trimmed,
        // blank ones dropped and the second "Eieren" removed, which leaves three lines.
        AcceptText at = share("Eieren\n\n  Kaas \r\nMelk\nEieren");
        assertEquals(Arrays.asList("Eieren", "Kaas", "Melk"), lines(at));
        ListView list = (ListView) at.findViewById(R.id.ATListView);
        // Tapping row 1 removes "Kaas", and idling for one second lets the removal run.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("Eieren", "Melk"), lines(at));

        chooseFolder(at, "Boodschappen");
        assertEquals("Boodschappen", ((TextView) at.findViewById(R.id.ATKiesMap)).getText().toString());
        // After a folder is chosen the Today box is ticked, so saving also puts the lines in
        // today's items.
        assertTrue(((CheckBox) at.findViewById(R.id.ATToday)).isChecked());
        at.findViewById(R.id.ATOpslaanTerug).performClick();

        assertTrue(at.isFinishing());
        // The toast starts with the number of saved lines, 2.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("2 "));
        DataBase db = db();
        assertEquals(Arrays.asList("Eieren", "Melk"), db.getItemsOfGroup(map));
        assertTrue(db.getTodayItems().containsAll(Arrays.asList("Eieren", "Melk")));
        db.close();
    }

    @Test
    public void mergedLinesAreSavedAsOneNoteAndTheFolderOpened() throws Exception {
        AcceptText at = share("Eieren\nKaas");
        chooseFolder(at, "Boodschappen");
        // Merging joins all the lines with "\n" into a single entry.
        at.findViewById(R.id.ATSamenvoegen).performClick();
        assertEquals(Arrays.asList("Eieren\nKaas"), lines(at));
        // Save-to-folder starts MainActivity with the folder's record number as sleutel1.
        at.findViewById(R.id.ATOpslaanNaar).performClick();

        Intent open = next(at);
        assertEquals(map, open.getIntExtra("sleutel1", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ListView folder = (ListView) main.findViewById(R.id.listview);
        assertEquals(1, folder.getAdapter().getCount());
        assertEquals("Eieren\nKaas", ((Item) folder.getAdapter().getItem(0)).getName());
    }

    @Test
    public void textFileOpenedBeforeReadingWasAllowedIsReadOnceItIs() throws Exception {
        File txt = new File(folder(), "lijst.txt");
        Files.write(txt.toPath(), Arrays.asList("Eieren", "Kaas"));
        // With read access denied, AcceptText asks for the permission instead of reading the file.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain");
        AcceptText at = Robolectric.buildActivity(AcceptText.class, view).setup().get();
        ShadowActivity.PermissionsRequest vraag = shadowOf(at).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, vraag.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // After the grant, the permission callback reads the file, and the lines are the ones
        // written.
        at.onRequestPermissionsResult(vraag.requestCode, vraag.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("Eieren", "Kaas"), lines(at));
    }

    @Test
    public void csvOpenedFromOutsideGoesToRestore() throws Exception {
        File csv = new File(folder(), "backup.csv");
        DataBase db = db();
        // getBackupData takes a separator and a list of 12 colour values, here 0 to 11.
        ArrayList<Integer> kleuren = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            kleuren.add(i);
        }
        // Writes a real backup of the current database, which holds only the folder, so the
        // preview's first row is that folder.
        Files.write(csv.toPath(), db.getBackupData("~~", kleuren).getBytes());
        db.close();

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(csv), "text/comma-separated-values");
        assertEquals(AcceptText.class.getName(),
                app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);
        AcceptText at = Robolectric.buildActivity(AcceptText.class, view).setup().get();
        // For a CSV file, AcceptText starts BackupRestore instead of listing lines.
        Intent restore = next(at);
        assertEquals(BackupRestore.class.getName(), restore.getComponent().getClassName());

        BackupRestore br = Robolectric.buildActivity(BackupRestore.class, restore).setup().get();
        // The sFilesR view is hidden when the file comes with the intent.
        assertEquals(View.GONE, br.findViewById(R.id.sFilesR).getVisibility());
        br.findViewById(R.id.bToonInhoudR).performClick();
        idle();
        ListView preview = (ListView) br.findViewById(R.id.Backup_File_Listview);
        assertEquals("Boodschappen", ((Item) preview.getAdapter().getItem(0)).getName());
    }
}
