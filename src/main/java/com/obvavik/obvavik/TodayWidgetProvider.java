/*
 * On each widget update, reads the stored theme and, for every widget id, builds a RemoteViews
 * from that theme's layout whose list is filled by TodayWidgetService through TodayListProvider.
 * Row taps go through one pending-intent template to TodayWidgetHandleRowClicks, merged with
 * per-row extras keyed by the three constants below. Two header views open StartActivity with
 * either "heute" or "alleNotizen" set.
 */
package com.obvavik.obvavik;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

public class TodayWidgetProvider extends AppWidgetProvider {

	/**
	 * Extra keys shared by the row fill-in intents and the click handler; both sides must use
	 * these same strings.
	 */
	public static String UPDATE_CODE = "Update-code";
	public static String RECNR = "Recordnumber";
	public static String POSITIE =  "Positie";

	SharedPreferences voorkeuren;
	/**
	 * Static and overwritten on each onUpdate before any layout is chosen.
	 */
	public static int themanummer;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		voorkeuren = context.getSharedPreferences(Constants.FILENAME, Context.MODE_PRIVATE);
		themanummer = voorkeuren.getInt("thema", 3);
		for (int i = 0; i < N; i++) {
			RemoteViews remoteViews = updateWidgetListView(context, appWidgetIds[i]);
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
		Intent svcIntent = new Intent(context, TodayWidgetService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Using the intent's own URI, which contains the widget id extra, as its data makes
		// intents for different widgets compare unequal. The system then keeps a separate factory
		// for each widget instead of reusing one.
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		
		// White is the starting layout; themes 1 to 7 replace it, and any other number keeps it.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_white);	
	
		switch (themanummer) {
		case 1: 	// black
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_black);
			break;
		case 2: 	// yellow
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_yellow);
			break;
		case 3: 	// white 
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_white);
			break;
		case 4:		// blue 
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_blue);
			break;
		case 5:		// Pink
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_pink);
			break;
		case 6:		// darkblue
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_darkblue);
			break;
		case 7: 	// sand
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.todaywidget_layout_sand);
			break;
		default:	// keep the white layout
		}  
			
		// Set up the RemoteViews object to use a RemoteViews adapter. 
		// This adapter connects to a RemoteViewsService through the specified intent.
		remoteViews.setRemoteAdapter(R.id.listViewWidget, svcIntent);

		// Clicks on list rows are handled by TodayWidgetHandleRowClicks.
		Intent clickIntent = new Intent(context, TodayWidgetHandleRowClicks.class);

		// One template for the whole list; each row's fill-in intent adds its extras when that row
		// is tapped.
		PendingIntent clickPI = PendingIntent
				.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setPendingIntentTemplate(R.id.listViewWidget, clickPI);

		Intent vandaag = new Intent(context, StartActivity.class);
		vandaag.putExtra("heute", true);
		vandaag.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request codes 1 and 2 keep the two header pending intents apart, since both target
		// StartActivity and differ only in extras.
		PendingIntent pendingVandaag = PendingIntent.getActivity(context, 1, vandaag, 0);
		remoteViews.setOnClickPendingIntent(R.id.twtoday, pendingVandaag);

		Intent alleNotities = new Intent(context, StartActivity.class);
		alleNotities.putExtra("alleNotizen", true);
		alleNotities.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingAll = PendingIntent.getActivity(context, 2, alleNotities, 0);
		remoteViews.setOnClickPendingIntent(R.id.twallitems, pendingAll);

		// The empty view is displayed when the collection has no items. 
		// It should be in the same layout used to instantiate the RemoteViews
		// object above.
		remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);

		return remoteViews;
	}


	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

}
