/*
 * Declares an app-specific subclass of the support library FileProvider that adds no behaviour of
 * its own.
 */
package com.obvavik.obvavik;

import android.support.v4.content.FileProvider;

public class ObvavikFileProvider extends FileProvider {
}
