/*
 * Launches MainActivity as the launcher would, then prints its class name, title and rows through
 * AppTestSupport. If the latest dialog is still showing, its visible texts are printed as well.
 * The screen is then drawn to target/launch.png, which NATIVE graphics mode makes possible.
 */
package com.obvavik.obvavik;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts the app as the launcher does, prints what the first screen shows and draws
 * it into target/launch.png. Run it with: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity main = AppTestSupport.launch();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Title: " + AppTestSupport.title(main));
        System.out.println("Rows: " + AppTestSupport.rows(main));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so only a showing one is
        // printed.
        if (dialog != null && dialog.isShowing()) {
            StringBuilder texts = new StringBuilder();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("Dialog:" + texts);
        }
        AppTestSupport.screenshot(main, "launch");
        System.out.println("Picture: target/launch.png");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Depth first: each visible TextView adds its text in brackets. Visibility is checked on
        // the TextView alone, and the children of a hidden group are still visited.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
