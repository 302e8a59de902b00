package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Closes the app. exitApplication starts this activity in a cleared task, so every other activity
 * of the task is finished, and the activity then removes the task itself. It shows nothing.
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finishAndRemoveTask also removes the task from the recent apps (API 21+)
		if (Build.VERSION.SDK_INT >= 21) {
			finishAndRemoveTask();
		} else {
			finish();
		}
	}

	public static void exitApplication(Context context) {
		Intent exitIntent = new Intent(context, ExitActivity.class);
		// CLEAR_TASK removes every activity of the task and needs NEW_TASK
		exitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(exitIntent);
	}
}
