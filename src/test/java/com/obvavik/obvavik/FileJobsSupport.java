package com.obvavik.obvavik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** Shared steps of the backup, import/export and share tests: storage as a user's device has it. */
final class FileJobsSupport {

    private FileJobsSupport() {
    }

    /** Fresh app state, tutorial answered, storage mounted and granted, an empty ObvaVik folder. */
    static void prepare() throws Exception {
        AppTestSupport.resetAppState();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putBoolean("uitleg", true).commit();
        // AsyncTasks run their background part at once; their results arrive when the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The launcher rebuilds reminders on a thread of its own once per process; taken as done,
        // so alarms counted by a test come only from the job under test.
        StartActivity.remindersAreSet = true;
        File dir = folder();
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    /** The folder the app reads and writes its files in. */
    static File folder() {
        return new File(Constants.EXTERNAL_STORAGE_DIRECTORY, "ObvaVik");
    }

    /** Taps row ROW of the main screen's drawer and returns the intent it starts. */
    static Intent drawerRow(MainActivity main, int row) {
        ListView drawer = (ListView) main.findViewById(R.id.slider_list);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Clicks the given button of the dialog shown last. */
    static AlertDialog answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
