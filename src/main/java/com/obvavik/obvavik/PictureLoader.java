/*
 * Loads one item picture off the UI thread. doInBackground passes the path in params[0] to
 * Support.loadBitmap. onPostExecute, on the UI thread, stores the bitmap as the thumbnail of list
 * item pos and shows it. The ImageView is held weakly, so a pending load does not keep a discarded
 * view alive.
 */
package com.obvavik.obvavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class PictureLoader extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<ImageView> imageViewReference;
	private final int positionPicture;
	private final Context context;
	private final ArrayList <Item> list;

	public PictureLoader(Context ctx, ArrayList <Item> lijst, ImageView imageView, int pos) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		positionPicture = pos;
		context = ctx;
		list = lijst;
	}    

	@Override
	protected Bitmap doInBackground(String... params) {
		return Support.loadBitmap(context, params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			// A cancelled load is handled as if no bitmap was found.
			bitmap = null;
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				if (bitmap != null) {
					list.get(positionPicture).setThumbnail(bitmap);
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				} else {
					//placeholder plaatsen als er geen bitmap is en de positie zichtbaar is
					if (!(positionPicture > MainActivity.listView.getLastVisiblePosition() 
							|| positionPicture < MainActivity.listView.getFirstVisiblePosition())){
					Drawable placeholder = ContextCompat.getDrawable(context, R.drawable.placeholder);
					imageView.setImageDrawable(placeholder);
					imageView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
