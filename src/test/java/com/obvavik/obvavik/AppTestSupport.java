package com.obvavik.obvavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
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
        Intent next = shadowOf(from).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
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
