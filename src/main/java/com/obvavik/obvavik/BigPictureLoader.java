/*
 * The path in params[0] takes three steps. onPreExecute shows the spinner on the UI thread.
 * doInBackground reads the file's size, picks a sample size and decodes, retrying once smaller on
 * lack of memory. onPostExecute hides the spinner and gives the bitmap to the view if both still
 * exist. A null result at any step leaves the view's current image as it is.
 */
package com.obvavik.obvavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Loads a picture for PictureViewer off the UI thread, sampled to about the screen size and
 * turned upright. The views are held weakly, as in PictureLoader, so a viewer that is gone can be
 * collected.
 */
class BigPictureLoader extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<ZoomableImageView> imageViewReference;
	private final WeakReference<ProgressBar> progressReference;
	/**
	 * Held strongly and only used to read the display size in doInBackground.
	 */
	private final Context context;

	/**
	 * The last argument is not used; PictureViewer passes false.
	 */
	public BigPictureLoader(Context ctx, ZoomableImageView imageView, ProgressBar progress, boolean vlag) {
		imageViewReference = new WeakReference<ZoomableImageView>(imageView);
		progressReference = new WeakReference<ProgressBar>(progress);
		context = ctx;
	}

	@Override
	protected void onPreExecute() {
		ProgressBar progress = progressReference.get();
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String path = params[0];
		// A null path or a missing file returns null, so only the spinner changes.
		if (path == null || !new File(path).exists()) return null;

		DisplayMetrics scherm = context.getResources().getDisplayMetrics();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills outWidth and outHeight without allocating pixels; a size of zero
		// or less means the file could not be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) return null;

		options.inSampleSize = Support.berekenSampleSize(options.outWidth, options.outHeight,
				scherm.widthPixels, scherm.heightPixels);
		// Must be reset, or the next decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) return null;
			return Support.rotate(bitmap, path);
		} catch (OutOfMemoryError e) {
			// One step smaller
			options.inSampleSize = options.inSampleSize * 2;
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				if (bitmap == null) return null;
				return Support.rotate(bitmap, path);
			} catch (OutOfMemoryError e2) {
				return null;
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}

		ProgressBar progress = progressReference.get();
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

		// Null once the viewer has been collected; the bitmap is then dropped.
		ZoomableImageView imageView = imageViewReference.get();
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
