package com.obvavik.obvavik;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test host only: Robolectric's own TabHost shadow keeps tab specs in a list and never puts the
 * indicators into the TabWidget, which the app's screens style one by one. These empty shadows
 * take its place, so the framework's real TabHost and TabSpec code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(className = "android.widget.TabHost$TabSpec")
    public static class RealTabSpec {
    }
}
