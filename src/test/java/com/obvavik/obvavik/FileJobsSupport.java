package com.obvavik.obvavik;

import static com.obvavik.obvavik.AppTestSupport.drawer;
import static com.obvavik.obvavik.AppTestSupport.idle;
import static com.obvavik.obvavik.AppTestSupport.pastTutorial;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** Shared steps of the backup, import/export and share tests: storage as a user's device has it. */
final class FileJobsSupport {

    private FileJobsSupport() {
    }

    /** Fresh app state, tutorial answered, deleted field checked, storage mounted and granted, an empty ObvaVik folder. */
    static void prepare() throws Exception {
        AppTestSupport.resetAppState();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A user past the tutorial question; the first start's one-time reset of the deleted field is done.
        pastTutorial("deletedfieldchecked");
        // AsyncTasks run their background part at once; their results arrive when the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The launcher rebuilds reminders on a thread of its own once per process; taken as done,
        // so alarms counted by a test come only from the job under test.
        StartActivity.remindersAreSet = true;
        File dir = folder();
        dir.delete(); // a file that a test left where the folder belongs (an empty folder is made again)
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
        drawer(main, row);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Clicks the given button of the dialog shown last. */
    static AlertDialog answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle();
        return dialog;
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
