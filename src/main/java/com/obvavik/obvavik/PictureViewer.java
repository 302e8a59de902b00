/*
 * Full-screen activity that shows one picture at a time from the static pictures list, with a
 * one-based counter. The static picturePointer holds the current index. The swipe methods move it
 * with wrap-around and relaunch this activity with a slide animation. onCreate reads the index
 * from the intent extra on first creation, or from saved state after recreation. Pictures are
 * loaded asynchronously by BigPictureLoader, and callers must fill pictures before starting the
 * activity.
 */
package com.obvavik.obvavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class PictureViewer extends Activity{
	private static final String KEY_INITIEEL = "initieel";
	private static final String KEY_POINTER = "pointer";
	public static ArrayList<String> pictures;
	/**
	 * Static so the static swipe methods, which have no instance, can move it. It is also written
	 * to saved state.
	 */
	private static int picturePointer = 0;
	/**
	 * Static so a counter hidden by a tap stays hidden in the next relaunched instance.
	 */
	public static boolean counterIsVisible = true;
	public static boolean rotation = true;
	TextView counter;
    ZoomableImageView afbeelding;
    ProgressBar loading;
	/**
	 * Stays true until the intent's start position has been read. Saving it stops a recreated
	 * activity from falling back to the intent extra and losing its current index.
	 */
	private boolean initieel = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState != null) {
			initieel = savedInstanceState.getBoolean(KEY_INITIEEL);
			picturePointer = savedInstanceState.getInt(KEY_POINTER);
		}

		setContentView(R.layout.activity_picture_viewer);
		this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#000000"));
        this.getActionBar().hide();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        						  WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        afbeelding = (ZoomableImageView) findViewById(R.id.pv_IMAGEID);
        loading = (ProgressBar) findViewById(R.id.pv_ProgressBar);
        counter = (TextView) findViewById(R.id.pv_picture_number);

		if(initieel) {
			Intent intent = getIntent();
			picturePointer = intent.getExtras().getInt("positionDefaultPicture");
			initieel = false;
		}

        if(counterIsVisible) counter.setVisibility(View.VISIBLE);
        else 		         counter.setVisibility(View.INVISIBLE);
        
        showPicture(picturePointer);
        
        counter.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
		        // withEndAction needs API 16, so older devices hide the counter at once without a
		        // fade.
		        if(Build.VERSION.SDK_INT >= 16) {    
		            counter.animate().setDuration(600).alpha(0).withEndAction(new Runnable() {

		                @Override
		                public void run() {
		                    counter.setVisibility(View.INVISIBLE);
		                    // Restores full alpha so the counter is opaque the next time it is
		                    // made visible.
		                    counter.setAlpha(1);
		                    counterIsVisible = false;
		                }
		            });
		        } else {
                    counter.setVisibility(View.INVISIBLE);
                    counterIsVisible = false;
		        }
			}
		});
		
	}
	
	@SuppressLint("NewApi")
	public static void swipeRightToLeft( Context context ) {
		// Wraps from the last index to 0: with 5 pictures, pointer 4 becomes 0.
		if( ( picturePointer + 1 ) == PictureViewer.pictures.size() ) {
			picturePointer = 0;
		}
		else {
			picturePointer++;
		}
	    final Intent sp = new Intent( context, PictureViewer.class );
        sp.putExtra("positionDefaultPicture", picturePointer);
	    // With the viewer already in the task and standard launch mode, CLEAR_TOP finishes the
	    // running instance and starts a new one, so viewers do not pile up on the back stack.
	    sp.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	    
        if(Build.VERSION.SDK_INT >= 16) {
        	Bundle bndlanimationr = ActivityOptions.makeCustomAnimation(context , R.anim.pic_in_to_left, R.anim.pic_out_to_left).toBundle();
        	context.startActivity(sp, bndlanimationr);
        }
        
        else context.startActivity( sp );
	}
	
	@SuppressLint("NewApi")
	public static void swipeLeftToRight( Context context ) {
		// Wraps from 0 to the last index: with 5 pictures, pointer 0 becomes 4.
		if( picturePointer == 0 ) {
			picturePointer = PictureViewer.pictures.size() - 1;
		}
		else {
			picturePointer--;
		}
	    final Intent sp = new Intent( context, PictureViewer.class );
        sp.putExtra("positionDefaultPicture", picturePointer);
	    sp.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	    
        if(Build.VERSION.SDK_INT >= 16) {
        	Bundle bndlanimationr = ActivityOptions.makeCustomAnimation(context , R.anim.pic_in_to_right, R.anim.pic_out_to_right).toBundle();
        	context.startActivity(sp, bndlanimationr);
        }
        
        else context.startActivity( sp );
	}

	@SuppressLint("NewApi")
	private void showPicture( int pointer )  {
		// An out-of-range index is ignored, leaving the image and the counter unchanged.
		if( ( pointer < 0 ) || ( pointer >= PictureViewer.pictures.size() ) ) return;

		String imagePath = PictureViewer.pictures.get( pointer );
		new BigPictureLoader(this, afbeelding, loading, false ).execute(imagePath);

        // Shows the index one-based: index 2 of 5 pictures reads 3/5.
        counter.setText( String.valueOf(pointer + 1) + "/" + String.valueOf( PictureViewer.pictures.size() ) );
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState(outState);

		outState.putBoolean( KEY_INITIEEL, initieel );
		outState.putInt( KEY_POINTER, picturePointer );
	}

	@Override
	public void onBackPressed() {
		// Empties the shared list, so the next viewer session needs it filled again.
		pictures.clear();
		finish();
	}
}
