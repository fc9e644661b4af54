/*
 * Lets the user pinch-zoom and drag an ImageView's picture by taking over its image matrix. The
 * matrix shown is a fit matrix, which places the drawable in the padded content area, followed by
 * a user matrix that drags and pinches add to. Every change ends in checkAndApply, which shifts
 * the user matrix until the picture is centred or edge to edge and then hands the product to the
 * view. A private detector turns touch events into drag deltas from the finger centroid and into
 * scale steps from ScaleGestureDetector. update() drops the user matrix and refits, and it runs
 * again whenever a layout changes the view's size.
 */
package com.talnelin.ytb.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.talnelin.ytb.view.photoview.gestures.GestureDetector;
import com.talnelin.ytb.view.photoview.gestures.OnGestureListener;
import com.talnelin.ytb.view.photoview.log.Logger;

/**
 * Pinch zoom (1x to 3x) and drag on an ImageView through its image Matrix. The image is fitted
 * to the view and kept centred or edge to edge; update() refits it after a new drawable.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener,
		OnGestureListener {
	private static final String TAG = "PhotoViewAttacher";
	/**
	 * Upper bound on the user matrix's scale; onScale keeps the lower bound at 1, so the picture
	 * never gets smaller than its fitted size.
	 */
	private static final float MAX_SCALE = 3f;
	/**
	 * Forwards each level of the Logger interface to android.util.Log with the same arguments and
	 * returns its result.
	 */
	private static final Logger LOG = new Logger() {
		public int v(String tag, String msg) { return Log.v(tag, msg); }
		public int v(String tag, String msg, Throwable tr) { return Log.v(tag, msg, tr); }
		public int d(String tag, String msg) { return Log.d(tag, msg); }
		public int d(String tag, String msg, Throwable tr) { return Log.d(tag, msg, tr); }
		public int i(String tag, String msg) { return Log.i(tag, msg); }
		public int i(String tag, String msg, Throwable tr) { return Log.i(tag, msg, tr); }
		public int w(String tag, String msg) { return Log.w(tag, msg); }
		public int w(String tag, String msg, Throwable tr) { return Log.w(tag, msg, tr); }
		public int e(String tag, String msg) { return Log.e(tag, msg); }
		public int e(String tag, String msg, Throwable tr) { return Log.e(tag, msg, tr); }
	};

	private final ImageView imageView;
	private final GestureDetector detector;
	/**
	 * Fit of the drawable into the content area, rebuilt only by update().
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Zoom and pan added by gestures, applied after baseMatrix; it holds only uniform scales and
	 * translations.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch product baseMatrix then suppMatrix; it is the matrix handed to the view.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	/**
	 * Scratch array for Matrix.getValues, reused so getScale does not allocate on every pinch
	 * step.
	 */
	private final float[] values = new float[9];

	/**
	 * The view must use the MATRIX scale type, or setImageMatrix has no visible effect. At
	 * construction the view is usually not laid out yet, so update() leaves an identity fit until
	 * onLayoutChange sees a real size.
	 */
	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		detector = new ScaleDragDetector(imageView.getContext());
		detector.setOnGestureListener(this);
		update();
	}

	/** Fits the current drawable into the view and drops any zoom. */
	public void update() {
		Drawable d = imageView.getDrawable();
		int w = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int h = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		// Both matrices are reset first. If the drawable or the size is not usable, the fit stays
		// identity and any earlier zoom is still dropped.
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		checkAndApply();
	}

	/**
	 * Reads only the x scale. This is the whole zoom because suppMatrix only ever gets uniform
	 * postScale and postTranslate calls.
	 */
	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Keeps the image centred where it is smaller than the view, else without gaps at its edges. */
	private void checkAndApply() {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			// The picture's bounds are measured with the full current transform, so the correction
			// below is computed from what would be drawn.
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			// Sizes exclude padding because ImageView draws the matrix inside the padded content
			// area.
			int w = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			int h = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			suppMatrix.postTranslate(shift(rect.left, rect.right, w), shift(rect.top, rect.bottom, h));
		}
		// The product is rebuilt after the correction; without this the view would get the
		// uncorrected matrix.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * Returns the offset along one axis. Example: a picture 200 wide at left 10 in a 300 view is
	 * centred by (300-200)/2-10 = 40. A picture 600 wide at left -400, right 200, is pulled right
	 * by 300-200 = 100 so its right edge meets the view's.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a picture the touch is not consumed, so the view's other touch handling still
		// gets it.
		if (imageView.getDrawable() == null)
			return false;
		// Asks the parent chain not to take over the gesture, so a scrolling parent does not steal
		// drags or pinches.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return detector.onTouchEvent(ev);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		// Only a change of size refits. A move that keeps the size keeps the current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
			update();
	}

	@Override
	public void onDrag(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		checkAndApply();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// No fling: the image stops where the finger leaves it.
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// Clamps the step so the resulting scale stays within 1 to MAX_SCALE. Example: at scale
		// 2.5 a factor of 1.5 becomes min(3/2.5, 1.5) = 1.2, giving exactly 3; at scale 1 a factor
		// of 0.8 becomes max(1, 0.8) = 1.
		float f = Math.max(1f / scale, Math.min(MAX_SCALE / scale, scaleFactor));
		LOG.d(TAG, "onScale: " + scale + " x " + f);
		// Scaling about the fingers' focus keeps the point under them still; checkAndApply then
		// re-centres or closes gaps at the edges.
		suppMatrix.postScale(f, f, focusX, focusY);
		checkAndApply();
	}

	/**
	 * Drags follow the centre of the fingers on the view; pinches go through
	 * android.view.ScaleGestureDetector.
	 */
	private static class ScaleDragDetector implements GestureDetector,
			ScaleGestureDetector.OnScaleGestureListener {
		private final ScaleGestureDetector scaleDetector;
		private OnGestureListener listener;
		/**
		 * Centroid from the previous event, the base for the next drag delta.
		 */
		private float lastX;
		private float lastY;

		ScaleDragDetector(Context context) {
			scaleDetector = new ScaleGestureDetector(context, this);
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			this.listener = listener;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees every event first, so a pinch and a drag of its centroid can
			// act on the same move.
			scaleDetector.onTouchEvent(ev);
			int action = ev.getActionMasked();
			// On ACTION_POINTER_UP the lifting finger is still in the event. Leaving it out makes
			// the centroid already equal that of the fingers that stay.
			int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
			float x = 0, y = 0;
			int n = 0;
			for (int i = 0; i < ev.getPointerCount(); i++) {
				if (i != skip) {
					x += ev.getX(i);
					y += ev.getY(i);
					n++;
				}
			}
			// Guards the division below when no pointer is counted.
			if (n == 0)
				return true;
			x /= n;
			y /= n;
			// Only moves produce drags. Down and pointer up or down events just reset the base, so
			// adding or lifting a finger does not make the picture jump.
			if (action == MotionEvent.ACTION_MOVE)
				listener.onDrag(x - lastX, y - lastY);
			lastX = x;
			lastY = y;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector d) {
			// Returning true makes ScaleGestureDetector measure the next factor from this event,
			// so each factor is a step that postScale can compound.
			listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector d) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector d) {
		}
	}
}
