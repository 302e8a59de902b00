/*
 * Decodes one picture on a background thread with Support.loadBitmap and, back on the UI thread,
 * stores it as the thumbnail of the Model at the given list position and shows it in an ImageView.
 * The view is held weakly, so if it has been collected by then, nothing is drawn or cached. A null
 * bitmap leaves the thumbnail unset and shows a placeholder, but only while the position lies
 * within MainActivity.listView's visible range.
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

class PictureLoaderPerloc extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;
    private final int positionPicture;
    private final Context context;
    private final ArrayList<Model> list;


    public PictureLoaderPerloc( Context ctx, ArrayList<Model> lijst, ImageView imageView, int pos) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        positionPicture = pos;
        context = ctx;
        list = lijst;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first path argument is read, so execute must be given at least one.
        return Support.loadBitmap(context, params[0]);
    }


    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            // A cancelled task is treated like a failed load, so the placeholder branch decides
            // what appears.
            bitmap = null;
        }

        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                if (bitmap != null) {
                    list.get(positionPicture).setThumbnail(bitmap);
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                }
                else {
                    if( (positionPicture <= MainActivity.listView.getLastVisiblePosition()) &&
                        (positionPicture >= MainActivity.listView.getFirstVisiblePosition()) ) {
                        Drawable placeholder = ContextCompat.getDrawable(context, R.drawable.placeholder);
                        imageView.setImageDrawable(placeholder);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
