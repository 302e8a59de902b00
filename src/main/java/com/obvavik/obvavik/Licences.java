/*
 * Activity that applies the current theme and background colour, then shows a single line of text
 * whose license name is a tappable link.
 */
package com.obvavik.obvavik;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class Licences extends Activity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeUtils.onActivityCreateSetTheme(this);
	    setContentView(R.layout.activity_licences);
		View view = this.getWindow().getDecorView();
		view.setBackgroundColor(Color.parseColor(Constants.backColor[themeUtils.sTheme]));

	    TextView licentie = (TextView) findViewById(R.id.link);
	    String text = "View license: <a href='http://www.apache.org/licenses/LICENSE-2.0'>Apache License 2.0</a>";
	    // Html.fromHtml turns the anchor into a URL span, and LinkMovementMethod is what makes
	    // that span respond to taps; without it the text would only look like a link.
	    licentie.setText(Html.fromHtml(text));
	    licentie.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
