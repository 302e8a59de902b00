/*
 * Opened from the daily notification. If changed is set and mItemList2 exists, it first writes the
 * list with MainActivity's current parent, today and perloc, then clears changed. It then opens
 * StartActivity with "heute" true and the "recnummer" extra, which is 0 when missing.
 */
package com.obvavik.obvavik;

import static com.obvavik.obvavik.DynamicListView.mItemList2;
import static com.obvavik.obvavik.MainActivity.changed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NotificationReceiver extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!changed || mItemList2 == null) {
		} else {
			DataBase db1 = new DataBase(this);
			db1.open();
			db1.update(mItemList2,MainActivity.parentIsPerloc, MainActivity.today,MainActivity.parent);
			db1.close();
			changed = false;
		}
		int recordnummer = 0;
		Intent latestIntent = getIntent();
		Bundle extras = latestIntent.getExtras();		
		if (extras != null && extras.containsKey("recnummer")) {
			recordnummer = extras.getInt("recnummer", 0);
		}
		Intent newList = new Intent(this, StartActivity.class); 
		// CLEAR_TASK with NEW_TASK starts StartActivity in a fresh task, discarding what was left
		// in the old one.
		newList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
		newList.putExtra("heute", true);
		newList.putExtra("recordnummer", recordnummer);
		startActivity(newList);
		finish();
	}
}
