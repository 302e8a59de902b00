/*
 * Gives each bound widget list a new TodayListProvider built with the application context.
 */
package com.obvavik.obvavik;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TodayWidgetService extends RemoteViewsService {
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new TodayListProvider(getApplicationContext(), intent);
	}
}
