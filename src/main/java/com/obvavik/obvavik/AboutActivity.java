package com.obvavik.obvavik;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * About screen, opened from the help menu. It shows the app name and a short description on the
 * theme's background; Back returns to the help screen.
 */
public class AboutActivity extends Activity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the layout inflates under the chosen theme.
		themeUtils.onActivityCreateSetTheme(this);
	    setContentView(R.layout.activity_about);
		View view = this.getWindow().getDecorView();
		view.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));
	}
}
