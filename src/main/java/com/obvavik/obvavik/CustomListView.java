package com.obvavik.obvavik;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView used in the layouts of the secondary screens. The callers only use the standard
 * ListView API, so it adds no behaviour of its own.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	// Used when the view is inflated from XML.
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
