package com.obvavik.obvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Shared steps of the tests: a fresh app state, the launcher start, a screen as a PNG. */
public final class AppTestSupport {

    private static Map<Field, Object> initialStatics;

    private AppTestSupport() {
    }

    /**
     * The app keeps its state in static fields, which live on from one test to the next in the
     * same sandbox. The first call records them all; each later call puts them back.
     */
    public static void resetAppState() throws Exception {
        if (initialStatics == null) {
            initialStatics = new HashMap<>();
            File dir = new File("target/classes/com/obvavik/obvavik");
            for (String name : dir.list()) {
                if (!name.endsWith(".class") || name.startsWith("R$") || name.startsWith("R.")) {
                    continue;
                }
                Class<?> c = Class.forName("com.obvavik.obvavik." + name.substring(0, name.length() - 6));
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        initialStatics.put(f, f.get(null));
                    }
                }
            }
        } else {
            for (Map.Entry<Field, Object> e : initialStatics.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
        }
        // The broadcast manager is a singleton too: activities of earlier tests stay registered with it.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Starts the app as the launcher does and returns the activity StartActivity opens. */
    public static MainActivity launch() {
        return startVia(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Sends the intent to StartActivity and builds the MainActivity it starts. */
    public static MainActivity startVia(Intent intent) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).create().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Builds the MainActivity the given MainActivity started (a tab, a group, Back, ...). */
    public static MainActivity next(Activity from) {
        return next(from, MainActivity.class);
    }

    /** Builds the activity that FROM started last, after checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return next(from, cls, false);
    }

    /** As next(from, cls), for an activity FROM started for a result when FOR_RESULT. */
    public static <T extends Activity> T next(Activity from, Class<T> cls, boolean forResult) {
        Intent next = forResult ? shadowOf(from).getNextStartedActivityForResult().intent
                : shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return a;
    }

    /**
     * The activity as Android builds it again from its saved state and intent: after a turn of
     * the screen, or, with NEW_PROCESS, after its process was killed in the background, when the
     * app's static fields start anew.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rebuilt(T activity, boolean newProcess) throws Exception {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        if (newProcess) {
            resetAppState();
        }
        T again = (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
        idle();
        return again;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The app's preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.FILENAME, 0);
    }

    /**
     * A user past the tutorial question ("uitleg"); DONE names the first start's one-time passes
     * that have run already ("deletedfieldchecked", "zomertjdbugchecked").
     */
    public static void pastTutorial(String... done) {
        SharedPreferences.Editor edit = prefs().edit().putBoolean("uitleg", true);
        for (String key : done) {
            edit.putBoolean(key, true);
        }
        edit.commit();
    }

    /** The app's database, opened. */
    public static DataBase db() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    /** Adds an item (deleted as the app does when asked) and returns its record number. */
    public static int item(String name, int parent, boolean groep, boolean gewist) {
        DataBase db = db();
        int nr = (int) db.createEntry(name, 1, 0, 0xff000000, parent, false, groep, 0, 0);
        if (gewist) db.deleteEntry(db.getSingleItem(nr));
        db.close();
        return nr;
    }

    /** Adds an item at the end of the order (10000), black, and returns its record number. */
    public static int store(String name, int parent, boolean today, boolean group, int repeat) {
        DataBase db = db();
        int nr = (int) db.createEntry(name, 10000, 0, Color.BLACK, parent, today, group, repeat, 0);
        db.close();
        return nr;
    }

    /** Taps drawer row ROW of the main screen. */
    public static void drawer(Activity main, int row) {
        ListView drawer = (ListView) main.findViewById(R.id.slider_list);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
    }

    /** Opens a list in the main screen as the app's own navigation does. */
    public static MainActivity openList(int parent, boolean today, boolean locaties, boolean perloc) {
        MainActivity.metIntentGestart = true;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("sleutel1", parent).putExtra("sleutel2", today)
                .putExtra("sleutel3", locaties).putExtra("sleutel4", perloc);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        idle();
        return main;
    }

    public static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** The name of the item in row POS of the list's adapter. */
    public static String name(ListView list, int pos) {
        return ((Item) list.getAdapter().getItem(pos)).getName();
    }

    /** The view of row POS as the list shows it. */
    public static View row(ListView list, int pos) {
        idle();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** Answers "no" to the first-run tutorial question, as a user does. */
    public static void skipTutorial() {
        ShadowDialog.getLatestDialog().findViewById(R.id.bvu_uitleg_nee).performClick();
    }

    /** The list's title in the action bar, e.g. " All (2 of 2)". */
    public static String title(MainActivity main) {
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.tvAantalItems)).getText().toString();
    }

    /** The texts of the list rows on screen. */
    public static List<String> rows(MainActivity main) {
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        return rows;
    }

    /** Types TEXT into the add row and taps its add button. */
    public static void addItem(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.etItem3)).setText(text);
        main.findViewById(R.id.bUpdate3).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs half a second of frames. Robolectric draws no frames by itself, and a view that moves
     * while it is drawn (the sliding drawer) only moves when drawn.
     */
    public static void runFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(bitmap));
        }
    }

    /** Draws the activity's window into target/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
