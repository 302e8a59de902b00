package com.obvavik.obvavik;

import android.app.Activity;
import android.content.Intent;

public class themeUtils {
	
	public static final int DEFAULT = 0; 
	public static final int BLACK = 1;
	public static final int YELLOW = 2;
	public static final int WHITE = 3;
	public static final int BLUE = 4;
	public static final int PINK = 5;
	public static final int DARKBLUE = 6;
	public static final int SAND = 7;
	 
	/**
	 * Indexes the Constants colour arrays used in Zoeken, so it must stay a valid index. Zoeken
	 * reloads it from the "thema" preference in onCreate.
	 */
	public static int sTheme;
	 
	/**
	 * Set the theme of the activity, according to the configuration.
	 */
	public static void onActivityCreateSetTheme(Activity activity)
	{
		switch (sTheme)
		{
		// default sits above YELLOW and falls through, so unknown values get the yellow theme.
		// DEFAULT itself maps to white.
		default:
		case YELLOW:
			activity.setTheme(R.style.ThemeLight_Yellow);
			break;
		case BLACK:
			activity.setTheme(R.style.ThemeDark_Black);
			break;
		case WHITE:
			activity.setTheme(R.style.ThemeLight_White);
			break;
		case BLUE:
			activity.setTheme(R.style.ThemeLight_Blue);
			break;
		case PINK:
			activity.setTheme(R.style.ThemeLight_Pink);
			break;
		case DARKBLUE:
			activity.setTheme(R.style.ThemeDark_Darkblue);
			break;
		case SAND:
			activity.setTheme(R.style.ThemeLight_Sand);
			break;
		case DEFAULT:
			activity.setTheme(R.style.ThemeLight_White);
			break;
		}
		
	}
	 
	/**
	 * Set the theme of the Activity, and restart it by creating a new Activity of the same type.
	 */
	public static void changeToTheme(Activity activity, int theme)
	{
		// Only the static field changes, and it is not saved to preferences here. The restarted
		// activity reads it when it applies its theme.
		sTheme = theme;
		activity.finish();
	 
		activity.startActivity(new Intent(activity, activity.getClass()));
	}
}
