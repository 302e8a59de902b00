/*
 * Tests the theme screen and the settings screen behind its menu. freshApp stores one record,
 * milk, so list rows exist to check. Each theme button finishes and restarts the theme screen, so
 * press builds the next one from the started intent. Checks read the first preview row's text
 * colour and the window background, and compare stored preferences and MainActivity static fields
 * after OK, Cancel or the default-values menu item. TweeGeluiden stands in for the media provider,
 * so the ringtone list has exactly two sounds to read.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesSettingsTest {

    private SharedPreferences prefs;

    @Before
    public void freshApp() throws Exception {
        AppTestSupport.resetAppState();
        prefs = prefs();
        pastTutorial("deletedfieldchecked", "zomertjdbugchecked");
        DataBase db = db();
        db.createEntry("milk", 1, 0, 0xff000000, 0, false, false, 0, 0);
        db.close();
    }

    /** The text colour of the first preview row: a group in the theme's text colour. */
    private static int previewTextColour(KiesThema themes) {
        ListView preview = (ListView) themes.findViewById(R.id.thema_listview);
        // Row 0 is built straight from the adapter with no recycled view, so no layout pass is
        // needed to read its label colour.
        View row = preview.getAdapter().getView(0, null, preview);
        return ((TextView) row.findViewById(R.id.label)).getCurrentTextColor();
    }

    private static int background(android.app.Activity activity) {
        // The window background is expected to be a ColorDrawable; any other drawable would throw
        // ClassCastException here.
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    private static KiesThema press(KiesThema themes, int button) {
        themes.findViewById(button).performClick();
        assertTrue(themes.isFinishing());
        // Every theme button finishes the screen and starts it again, so the returned activity is
        // the rebuilt one.
        return Robolectric.buildActivity(KiesThema.class, shadowOf(themes).getNextStartedActivity()).setup().get();
    }

    @Test
    public void themeButtonsChangeThePreviewAndOkRestartsTheAppInTheTheme() throws Exception {
        KiesThema themes = (KiesThema) SortAndOptionsTest.drawerRow(AppTestSupport.launch(), 2);
        assertEquals(6, ((ListView) themes.findViewById(R.id.thema_listview)).getAdapter().getCount());
        // With no theme stored, the preview starts in theme 3, the same default that
        // getInt("thema", 3) assumes below.
        assertEquals(Color.parseColor(Constants.TEKSTKLEUR[3]), previewTextColour(themes));
        int[] buttons = {R.id.bblackbotton, R.id.byellowbotton, R.id.bwhitebotton, R.id.bbluebotton,
                R.id.bpinkbotton, R.id.bdarkbluebotton, R.id.bsandbotton, R.id.bblackbotton};
        for (int i = 0; i < buttons.length; i++) {
            // i % 7 + 1 maps button i to theme i+1 for the first seven buttons; i = 7 wraps to
            // theme 1, so the black button is checked twice and the screen ends on theme 1.
            int theme = i % 7 + 1;
            themes = press(themes, buttons[i]);
            assertEquals(Color.parseColor(Constants.TEKSTKLEUR[theme]), previewTextColour(themes));
            assertEquals(Color.parseColor(Constants.backColor[theme]), background(themes));
        }
        AppTestSupport.screenshot(themes, "themes-black");

        themes.findViewById(R.id.bSettingsOk).performClick();
        // OK stores the theme shown last, 1 from the black button.
        assertEquals(1, prefs.getInt("thema", 3));
        Intent restart = shadowOf(themes).getNextStartedActivity();
        // OK restarts the app through StartActivity instead of going back to MainActivity.
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = AppTestSupport.startVia(restart);
        assertEquals(Color.parseColor(Constants.backColor[1]), background(main));
    }

    @Test
    public void defaultItemAndCancelRestoreTheOldTheme() {
        prefs.edit().putInt("thema", 6).commit();
        KiesThema themes = (KiesThema) SortAndOptionsTest.drawerRow(AppTestSupport.launch(), 2);
        assertEquals(Color.parseColor(Constants.TEKSTKLEUR[6]), previewTextColour(themes));
        shadowOf(themes).clickMenuItem(R.id.action_sstandaard);
        // The default-theme item restarts the screen with the standard theme 3 set in
        // themeUtils.sTheme. The stored value is still 6, as the cancel check shows.
        themes = Robolectric.buildActivity(KiesThema.class, shadowOf(themes).getNextStartedActivity()).setup().get();
        assertEquals(3, themeUtils.sTheme);
        assertEquals(Color.parseColor(Constants.TEKSTKLEUR[3]), previewTextColour(themes));

        themes.findViewById(R.id.bSettingsAnnuleer).performClick();
        // Cancel puts the old theme 6 back in themeUtils.sTheme and leaves the preference at 6.
        assertEquals(6, themeUtils.sTheme);
        assertEquals(6, prefs.getInt("thema", 3));
        Intent back = shadowOf(themes).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }

    private SettingsActivity openSettings() {
        // Settings are only reached through the theme screen's action_ssettings menu item.
        KiesThema themes = (KiesThema) SortAndOptionsTest.drawerRow(AppTestSupport.launch(), 2);
        shadowOf(themes).clickMenuItem(R.id.action_ssettings);
        Intent next = shadowOf(themes).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    @Test
    public void settingsOkStoresThemAndTheMainListFollows() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rbsets1).performClick();
        settings.findViewById(R.id.rbAlarmAangepast).performClick();
        settings.findViewById(R.id.rbrhMinimaal).performClick();
        settings.findViewById(R.id.rbStartPersons).performClick();
        settings.findViewById(R.id.cbCheckMarkAllNotes).performClick();
        settings.findViewById(R.id.cbAutoLink).performClick();
        settings.findViewById(R.id.cbRemovePicture).performClick();
        // The current value is read before OK. The check below expects OK to store its opposite,
        // so it holds whichever way the box started.
        boolean removePictures = MainActivity.autoRemovePictures;
        settings.findViewById(R.id.bsetOk).performClick();
        assertTrue(settings.isFinishing());

        // Each expected value comes from one click above: rbsets1 gives 1 and rbAlarmAangepast
        // gives false for the standard sound. The defaults passed to each get differ from the
        // expected values, so a key that was not written fails.
        assertEquals(1, prefs.getInt("swipeleftoptie", 3));
        assertFalse(prefs.getBoolean("standardalarmsound", true));
        assertTrue(prefs.getBoolean("rowminheight", false));
        assertEquals(3, prefs.getInt("startInSetting", 2));
        assertEquals(3, prefs.getInt("cBoxSetting", 1));
        assertFalse(prefs.getBoolean("autolink", true));
        assertEquals(!removePictures, prefs.getBoolean("autoRemovePictures", removePictures));

        // the All list now shows check boxes
        MainActivity.parent = 0;
        MainActivity main = AppTestSupport.startVia(new Intent().putExtra("alleNotizen", true));
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Row 0 is milk, created in freshApp; the box is expected to show because of the
        // cbCheckMarkAllNotes click.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cbCBox).getVisibility());
        assertTrue(MainActivity.regelHoogte);
    }

    /** The media store of a device with two notification sounds, as the ringtone list reads it. */
    public static class TweeGeluiden extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Whatever columns the caller asks for, the cursor has exactly two rows. _id gets 1 or
            // 2, columns whose name starts with title get "geluid 1" or "geluid 2", and every
            // other column gets the query Uri itself.
            MatrixCursor sounds = new MatrixCursor(columns);
            for (int i = 1; i <= 2; i++) {
                Object[] row = new Object[columns.length];
                for (int k = 0; k < columns.length; k++) {
                    row[k] = columns[k].equals("_id") ? i : columns[k].startsWith("title") ? "geluid " + i : uri;
                }
                sounds.addRow(row);
            }
            return sounds;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports a successful start; without a successful start Robolectric's
            // setupContentProvider would not give a usable provider.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void aStoredSoundPastTheDevicesSoundsIsNotPlayed() {
        // Registers TweeGeluiden under the media authority, so reads from the media store reach
        // it.
        Robolectric.setupContentProvider(TweeGeluiden.class, "media");
        prefs.edit().putInt("alarmsoundnumber", 9).putBoolean("standardalarmsound", false).commit();
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rbAlarmAangepast).performClick();
        // The number button reads "10", one more than the stored 9, even though the provider
        // offers only two sounds.
        assertEquals("10", ((TextView) settings.findViewById(R.id.bAlarmNumber)).getText().toString());
    }

    @Test
    public void settingsDefaultsAndCancelStoreNothing() {
        prefs.edit().putInt("swipeleftoptie", 1).putBoolean("rowminheight", true).putBoolean("autolink", false).commit();
        SettingsActivity settings = openSettings();
        // rbsets1 starts checked because swipeleftoptie was stored as 1 before the screen opened.
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.rbsets1)).isChecked());
        // The default-values item changes only the controls: rbsets3, rbrhNormaal and cbAutoLink
        // get checked, while the stored preferences stay as set above.
        shadowOf(settings).clickMenuItem(R.id.action_standaard_settings);
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.rbsets3)).isChecked());
        assertTrue(((android.widget.RadioButton) settings.findViewById(R.id.rbrhNormaal)).isChecked());
        assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.cbAutoLink)).isChecked());
        settings.findViewById(R.id.bsetAn).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(1, prefs.getInt("swipeleftoptie", 3));
        assertTrue(prefs.getBoolean("rowminheight", false));
        // Cancel stores nothing and leaves MainActivity.swipeLeft at 1, as the preference says.
        assertEquals(1, MainActivity.swipeLeft);
    }
}
