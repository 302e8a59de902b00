/*
 * Robolectric tests for the backup and restore screen, opened from drawer row 3. The tests write a
 * CSV backup into the app's folder, mail it, wipe all data, preview and restore it, refuse bad
 * names and bad files, and delete backup files through WisFiles. setUp first runs
 * FileJobsSupport.prepare, then seeds a fixed set of rows. It keeps the record numbers of Melk and
 * Jan in fields so tests can look for them in the file lines and in the restored links. Results
 * are read back from toasts, from files in folder(), from the row count in aantal(), and from the
 * AlarmPublisher alarms counted by reminders(). Confirmations go through answer(YES).
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.FileJobsSupport.*;
import static com.obvavik.obvavik.AppTestSupport.db;
import static com.obvavik.obvavik.AppTestSupport.prefs;
import static com.obvavik.obvavik.AppTestSupport.idle;
import static com.obvavik.obvavik.AppTestSupport.name;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupRestoreTest {

    /**
     * The application context, used only to reach the AlarmManager whose scheduled alarms
     * reminders() inspects.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Record numbers set in setUp; the backup's link line and the restored link are checked
     * against them.
     */
    private int melk, jan;

    @Before
    public void setUp() throws Exception {
        prepare();
        // A user's data: an item linked to a person, a folder with an item, a dated reminder, a
        // deleted item, and one setting (folders sorted alphabetically).
        DataBase db = db();
        melk = (int) db.createEntry("Melk", 1, 0, Color.BLACK, 0, false, false, 0, 0);
        int map = (int) db.createEntry("Boodschappen", 2, 0, Color.BLACK, 0, false, true, 0, 0);
        db.createEntry("Brood", 1, 0, Color.BLACK, map, false, false, 0, 0);
        // Jan is stored under parent -2. The restore test counts it, with the deleted item, among
        // the rows outside the lists.
        jan = (int) db.createEntry("Jan", 1, 0, Color.BLACK, -2, false, true, 0, 0);
        // Links Melk to Jan. This link is written to the Prilo table of the backup and read back
        // after the restore through getItemsFromPrilo(jan).
        db.createEntryPrilo(melk, jan, false, 0);
        int tandarts = (int) db.createEntry("Tandarts", 3, 0, Color.BLACK, 0, true, false, 0, 600500);
        // Ten days ahead of today, so the reminder is still in the future and restoring it
        // schedules exactly one alarm.
        db.updateDays(tandarts, ChangeItem.aantalDagenTotNuLocal() + 10);
        Item weg = new Item();
        weg.setRecordnr((int) db.createEntry("Oud", 4, 0, Color.BLACK, 0, false, false, 0, 0));
        // Oud is archived; the restore preview shows it with the red background.
        db.deleteEntry(weg);
        db.close();
        prefs().edit().putBoolean("groepalfabetisch", true).commit();
    }

    /**
     * Checks that the drawer intent targets BackupRestore, then builds the screen from that same
     * intent so its extras come along.
     */
    private BackupRestore openBackupRestore() {
        MainActivity main = AppTestSupport.launch();
        Intent started = drawerRow(main, 3);
        assertEquals(BackupRestore.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BackupRestore.class, started).setup().get();
    }

    private void saveAs(BackupRestore br, String name) {
        // With null the name already in the field, the default, is used unchanged.
        if (name != null) {
            ((EditText) br.findViewById(R.id.etFileNameB)).setText(name);
        }
        br.findViewById(R.id.bEnterFileNameB).performClick();
        // Saving runs in an AsyncTask whose result is delivered only when the looper idles, so the
        // toast and file are checked after this.
        idle();
    }

    private String defaultName() {
        // Worked out when called, so it matches the field only if the screen was opened on the
        // same day.
        return "backup " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".csv";
    }

    private int aantal() {
        DataBase db = db();
        int n = db.getAantal();
        db.close();
        return n;
    }

    /**
     * Counts only alarms whose PendingIntent targets AlarmPublisher, reading the component of the
     * intent saved in each alarm.
     */
    private long reminders() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        return alarms.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                        .equals(AlarmPublisher.class.getName()))
                .count();
    }

    @Test
    public void backupUnderDefaultNameHoldsSettingsItemsAndLinks() throws Exception {
        BackupRestore br = openBackupRestore();
        // The field starts out filled with the default name.
        assertEquals(defaultName(), ((EditText) br.findViewById(R.id.etFileNameB)).getText().toString());
        saveAs(br, null);

        assertEquals(br.getString(R.string.jbr_0102), ShadowToast.getTextOfLatestToast());
        List<String> lines = Files.readAllLines(new File(folder(), defaultName()).toPath());
        // The first line of the backup is the fixed value the restore reads first; the fourth
        // holds the sorting setting.
        assertEquals("13", lines.get(0));
        assertEquals("true", lines.get(3)); // groepalfabetisch
        // Item lines begin with the record number and name, separated by "~~".
        assertTrue(lines.stream().anyMatch(l -> l.startsWith(melk + "~~Melk~~")));
        assertTrue(lines.stream().anyMatch(l -> l.contains("~~Brood~~")));
        int prilo = lines.indexOf("Prilo-tabel-Prilo");
        // Two lines after the Prilo marker comes the link row: its own number, two zeros, Melk's
        // and Jan's numbers, and a closing separator.
        assertTrue(lines.get(prilo + 2).matches("\\d+~~0~~0~~" + melk + "~~" + jan + "~~"));
        // The mail button is shown once a backup has been written.
        assertEquals(View.VISIBLE, br.findViewById(R.id.bEmailFileB).getVisibility());
        AppTestSupport.screenshot(br, "backup-screen");
    }

    @Test
    public void typedNamesAreCompletedRefusedOrOverwrittenAfterAsking() throws Exception {
        BackupRestore br = openBackupRestore();
        // A name without an extension gets ".csv" appended.
        saveAs(br, "mijn lijst");
        assertTrue(new File(folder(), "mijn lijst.csv").exists());

        // A wrong extension and a name with ':' are each refused with their own toast, and no file
        // is written.
        saveAs(br, "lijst.txt");
        assertEquals(br.getString(R.string.jbr_0045), ShadowToast.getTextOfLatestToast());
        saveAs(br, "a:b.csv");
        assertEquals(br.getString(R.string.jbr_0050), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder(), "lijst.txt").exists());

        new File(folder(), "mijn lijst.csv").delete();
        new File(folder(), "mijn lijst.csv").createNewFile();
        saveAs(br, "mijn lijst.csv");
        // Saving over an existing file first asks; nothing is written until the answer comes.
        assertEquals(0, new File(folder(), "mijn lijst.csv").length()); // nothing written before the answer
        answer(YES);
        assertTrue(new File(folder(), "mijn lijst.csv").length() > 0);
    }

    @Test
    public void backupIsMailedAndThenAllDataWiped() throws Exception {
        BackupRestore br = openBackupRestore();
        saveAs(br, null);
        // the screen turns with another backup file in the folder: the new backup is still the one mailed
        new File(folder(), "a.csv").createNewFile();
        // The mail button must still send the backup just written, not another CSV that turned up
        // in the folder.
        br = AppTestSupport.rebuilt(br, false);

        br.findViewById(R.id.bEmailFileB).performClick();
        Intent chooser = next(br);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri bijlage = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a file URI pointing straight at the backup in the app folder.
        assertEquals("file", bijlage.getScheme());
        assertEquals(new File(folder(), defaultName()).getPath(), bijlage.getPath());

        br.findViewById(R.id.bWissenB).performClick();
        answer(YES);
        // Wiping after YES leaves no rows and no reminder alarms; the next started intent reopens
        // an empty main list.
        assertEquals(0, aantal());
        assertEquals(0, reminders());
        Intent back = next(br);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals(0, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
    }

    private static int rij(ListView list, String naam) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name(list, i).equals(naam)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void restoreListsPreviewsAndBringsBackItemsLinksSettingsAndReminders() throws Exception {
        BackupRestore br = openBackupRestore();
        saveAs(br, null);
        br.findViewById(R.id.bWissenB).performClick();
        answer(YES);
        // Flipped after the backup, so the restore has to bring back true from the file.
        prefs().edit().putBoolean("groepalfabetisch", false).commit();
        // The screen is reopened from the emptied main list, the way a user would come back after
        // the wipe.
        MainActivity leeg = Robolectric.buildActivity(MainActivity.class, next(br)).setup().get();
        br = Robolectric.buildActivity(BackupRestore.class, drawerRow(leeg, 3)).setup().get();

        ((TabHost) br.findViewById(R.id.thBckRes)).setCurrentTab(1);
        idle();
        Spinner files = (Spinner) br.findViewById(R.id.sFilesR);
        // Tab 1 is the restore tab, and its spinner picks the backup just written.
        assertEquals(defaultName(), files.getSelectedItem());
        br.findViewById(R.id.bToonInhoudR).performClick();
        idle();
        ListView preview = (ListView) br.findViewById(R.id.Backup_File_Listview);
        // Six rows, one per row seeded in setUp: Melk, Boodschappen, Brood, Jan, Tandarts and the
        // archived Oud.
        assertEquals(6, preview.getAdapter().getCount());
        View oud = preview.getAdapter().getView(rij(preview, "Oud"), null, preview);
        View map = preview.getAdapter().getView(rij(preview, "Boodschappen"), null, preview);
        // Colours come from the current theme's entries: archived rows red, folders in the group
        // colour.
        assertEquals(Color.parseColor(Constants.rood[themeUtils.sTheme]), ((ColorDrawable) oud.getBackground()).getColor());
        assertEquals(Color.parseColor(Constants.group[themeUtils.sTheme]), ((ColorDrawable) map.getBackground()).getColor());

        br.findViewById(R.id.bRestoreR).performClick();
        answer(YES);
        assertEquals(br.getString(R.string.jbr_0100), ShadowToast.getTextOfLatestToast());
        // Six rows restored, minus the person and the archived item, gives 4.
        assertEquals(4, aantal()); // the rows outside the lists (a person, a deleted item) not counted
        DataBase db = db();
        assertEquals("Melk", db.getItemsFromPrilo(jan).get(0));
        db.close();
        assertTrue(prefs().getBoolean("groepalfabetisch", false));
        assertEquals(1, reminders());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(br)).setup().get();
        ListView all = (ListView) main.findViewById(R.id.listview);
        assertTrue(rij(all, "Melk") >= 0 && rij(all, "Boodschappen") >= 0 && rij(all, "Tandarts") >= 0);
    }

    @Test
    public void anEmptyOrUnreadableBackupFileIsRefusedWithAMessage() throws Exception {
        // After prepare this empty file is the only one in the folder, so the spinner preselects
        // it.
        new File(folder(), "leeg.csv").createNewFile();
        BackupRestore br = openBackupRestore();
        ((TabHost) br.findViewById(R.id.thBckRes)).setCurrentTab(1);
        idle();
        br.findViewById(R.id.bToonInhoudR).performClick();
        assertEquals(br.getString(R.string.jbr_0035), ShadowToast.getTextOfLatestToast());

        // a backup file handed over from outside that is gone by the time it is read
        Intent weg = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder(), "weg.csv")));
        br = Robolectric.buildActivity(BackupRestore.class, weg).setup().get();
        br.findViewById(R.id.bToonInhoudR).performClick();
        assertEquals(br.getString(R.string.jbr_0030), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFolderThatCannotBeListedLeavesTheRestoreTabEmpty() throws Exception {
        // Replacing the folder with a plain file makes listing fail, and the restore tab then
        // shows its empty view.
        folder().delete();
        folder().createNewFile(); // a file where the folder belongs: it can be neither made nor listed
        BackupRestore br = openBackupRestore();
        assertEquals(View.VISIBLE, br.findViewById(R.id.rEmpty_view).getVisibility());
    }

    @Test
    public void tickedBackupFilesAreDeletedOnOkAndKeptOnCancel() throws Exception {
        new File(folder(), "a.csv").createNewFile();
        new File(folder(), "b.csv").createNewFile();
        BackupRestore br = openBackupRestore();

        // the delete screen comes back with its files after its process was killed
        WisFiles wis = AppTestSupport.rebuilt(deleteScreen(br), true);
        ListView list = (ListView) wis.findViewById(R.id.Wf_Listview);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.check)).performClick();
        wis.findViewById(R.id.bWfOk).performClick();
        assertTrue(wis.isFinishing());
        assertFalse(new File(folder(), "a.csv").exists());
        assertTrue(new File(folder(), "b.csv").exists());

        wis = deleteScreen(br);
        list = (ListView) wis.findViewById(R.id.Wf_Listview);
        // Only b.csv is left to list. Cancel keeps it even though it is ticked.
        assertEquals(1, list.getAdapter().getCount());
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.check)).performClick();
        wis.findViewById(R.id.bWfAn).performClick();
        assertTrue(new File(folder(), "b.csv").exists());
    }

    private WisFiles deleteScreen(BackupRestore br) {
        // The menu item starts WisFiles limited to ".csv" files through the "extensie" extra. The
        // test builds it from that same intent.
        shadowOf(br).clickMenuItem(R.id.action_brwisfiles);
        Intent wis = next(br);
        assertEquals(".csv", wis.getStringExtra("extensie"));
        return Robolectric.buildActivity(WisFiles.class, wis).setup().get();
    }
}
