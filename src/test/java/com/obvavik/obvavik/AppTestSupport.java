package com.obvavik.obvavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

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
