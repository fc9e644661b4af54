/*
 * Draws 27 index letters evenly down its height and maps touches to them. While a finger is down,
 * a new letter updates choose, tells the listener, shows the letter in the optional overlay
 * TextView and shades the bar. Lifting or cancelling clears all of that.
 */
package com.talnelin.ytb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talnelin.ytb.R;

/**
 * Vertical A-Z and # index bar. Touching a letter reports it to the listener and shows it in the
 * overlay TextView until the finger lifts.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * Index into LETTERS of the highlighted letter, or -1 when none is touched.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slice of the height and is centered in it.
		float h = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? getResources().getColor(R.color.yt_yellow) : Color.parseColor("#666666"));
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, with a height of 540 and y at 100, 100 / 540 × 27 = 5.0, which gives "F".
		// Touches below the bar give 27 or more, and the range check below ignores them.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			if (textView != null)
				textView.setVisibility(View.INVISIBLE);
		} else {
			setBackgroundColor(Color.parseColor("#33000000"));
			// The listener fires only when the letter changes, so sliding within one slice reports
			// once.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (listener != null)
					listener.onTouchingLetterChanged(LETTERS[c]);
				if (textView != null) {
					textView.setText(LETTERS[c]);
					textView.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Claiming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
