package com.obvavik.obvavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView of PictureViewer. The picture fits the view; a pinch zooms it (up to MAX_ZOOM) and a
 * drag moves it while zoomed. When it is not zoomed a horizontal swipe shows the next or the
 * previous picture through PictureViewer's static methods.
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_ZOOM = 5f;
	/**
	 * Minimal distance (px) and speed (px/s) of a horizontal fling that counts as a swipe.
	 */
	private static final int SWIPE_AFSTAND = 100;
	private static final int SWIPE_SNELHEID = 200;

	private final Matrix basisMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix beeldMatrix = new Matrix();
	private float zoom = 1f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	// Used when the view is inflated from XML.
	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float nieuw = zoom * factor;
				// The zoom stays between the fitted size and MAX_ZOOM.
				if (nieuw < 1f) {
					factor = 1f / zoom;
				} else if (nieuw > MAX_ZOOM) {
					factor = MAX_ZOOM / zoom;
				}
				zoom = zoom * factor;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				if (zoom <= 1.001f) {
					zoom = 1f;
					zoomMatrix.reset();
				}
				pasToe();
				return true;
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isZoomed()) {
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					pasToe();
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Back to the fitted picture.
				if (isZoomed()) {
					zoom = 1f;
					zoomMatrix.reset();
					pasToe();
					return true;
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (isZoomed() || e1 == null || e2 == null) return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_AFSTAND && Math.abs(velocityX) > SWIPE_SNELHEID) {
					if (PictureViewer.pictures == null || PictureViewer.pictures.size() < 2) return false;
					if (dx < 0) {
						// Van rechts naar links: volgende foto
						PictureViewer.swipeRightToLeft(getContext());
					} else {
						// Van links naar rechts: vorige foto
						PictureViewer.swipeLeftToRight(getContext());
					}
					return true;
				}
				return false;
			}
		});
	}

	public boolean isZoomed() {
		return zoom > 1f;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		herstel();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		herstel();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		herstel();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * Fits the picture in the view, centred, and drops the zoom.
	 */
	private void herstel() {
		// Called from the super constructor before the fields exist.
		if (basisMatrix == null) return;
		zoom = 1f;
		zoomMatrix.reset();
		basisMatrix.reset();
		Drawable d = getDrawable();
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF bron = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF doel = new RectF(0, 0, getWidth(), getHeight());
			basisMatrix.setRectToRect(bron, doel, Matrix.ScaleToFit.CENTER);
		}
		pasToe();
	}

	/**
	 * Keeps the zoomed picture over the view (centred on an axis where it is smaller) and shows
	 * it.
	 */
	private void pasToe() {
		beeldMatrix.set(basisMatrix);
		beeldMatrix.postConcat(zoomMatrix);

		Drawable d = getDrawable();
		if (d != null && isZoomed()) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			beeldMatrix.mapRect(rect);
			float dx = 0;
			float dy = 0;
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			zoomMatrix.postTranslate(dx, dy);
			beeldMatrix.set(basisMatrix);
			beeldMatrix.postConcat(zoomMatrix);
		}
		setImageMatrix(beeldMatrix);
	}
}
