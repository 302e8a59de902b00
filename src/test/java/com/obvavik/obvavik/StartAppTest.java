/*
 * Launches the app the way a home-screen launcher does and checks the first screens. StartActivity
 * must finish at once and hand over to MainActivity, which shows an empty All list and a dialog
 * with two answer buttons; a screenshot of that state is saved.
 */
package com.obvavik.obvavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Before
    public void freshApp() throws Exception {
        // Only resetAppState is called, without the pastTutorial step the other test classes take,
        // so the tutorial question is expected to appear.
        AppTestSupport.resetAppState();
    }

    @Test
    public void launcherOpensStartInListAndAsksForTutorial() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only create() is run, because StartActivity is expected to finish inside onCreate.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).create().get();
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the posts queued during setup, which include the dialog being shown.
        ShadowLooper.idleMainLooper();
        // The title has a leading space and counts 0 of 0 because no records exist.
        assertEquals(" All (0 of 0)", AppTestSupport.title(main));
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertNotNull(question.findViewById(R.id.bvu_uitleg_ja));
        assertNotNull(question.findViewById(R.id.bvu_uitleg_nee));
        AppTestSupport.screenshot(main, "start-screen");
    }
}
