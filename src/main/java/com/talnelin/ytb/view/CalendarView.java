/*
 * Draws the current month as a grid, with Sunday in the first column. The first cell-height row
 * holds the year and month, the second holds the week days, and each further row is one week.
 * setData keeps only this month's signed-in days in signed and redraws. onMeasure and onDraw both
 * derive the layout from the month's first day and its length, taken from the clock each time.
 */
package com.talnelin.ytb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talnelin.ytb.R;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * This month's calendar: a title, the week days and a grid of days, the signed-in days filled.
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Day-of-month numbers, 1 to 31, of this month's signed-in days.
	 */
	private final Set<Integer> signed = new HashSet<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float cellHeight;
	private final int yellow;
	private final int black;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The title and week-day rows each take one 36dp cell, as does every week row.
		cellHeight = 36 * getResources().getDisplayMetrics().density;
		yellow = getResources().getColor(R.color.yt_yellow);
		black = getResources().getColor(R.color.font_black);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * list: the signed-in days of Signin/getSignDatas, keyed by date "yyyy-MM-dd"; the days of
	 * this month are marked.
	 */
	public void setData(JSONObject list) {
		signed.clear();
		Calendar now = Calendar.getInstance();
		// The prefix is the four-digit year and two-digit month followed by "-", with Locale.US
		// keeping the digits ASCII, so only keys of this month match.
		String month = String.format(Locale.US, "%04d-%02d-", now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1);
		Iterator<String> keys = list.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Keys of other months are skipped. A day suffix "07" becomes 7, but a key with text
			// after the day throws NumberFormatException.
			if (key.startsWith(month))
				signed.add(Integer.valueOf(key.substring(month.length())));
		}
		// Only the drawing changes; the height depends on the month alone, so no new layout is
		// requested.
		invalidate();
	}

	private Calendar firstOfMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	private int weeks() {
		Calendar c = firstOfMonth();
		int cells = c.get(Calendar.DAY_OF_WEEK) - 1 + c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// For example, a month starting on a Saturday (DAY_OF_WEEK 7) with 31 days needs 6 + 31 =
		// 37 cells, and (37 + 6) / 7 = 6 rows. A 28-day month starting on a Sunday needs 28 cells,
		// which gives 4 rows.
		return (cells + 6) / 7;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width takes the parent's size whatever the spec's mode. Height adds two rows for the
		// title and the week days.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				(int) (cellHeight * (2 + weeks())));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Calendar c = firstOfMonth();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		float w = getWidth() / 7f;
		// Shifting the baseline by half of ascent plus descent puts each string's center on the
		// given y.
		float textOffset = -(paint.ascent() + paint.descent()) / 2;
		paint.setColor(black);
		canvas.drawText(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月",
				getWidth() / 2f, cellHeight / 2 + textOffset, paint);
		for (int i = 0; i < 7; i++)
			canvas.drawText(WEEK[i], w * i + w / 2, cellHeight * 1.5f + textOffset, paint);
		// Sunday gives 0 blank cells, matching WEEK, which starts with 日.
		int offset = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			int cell = offset + day - 1;
			float x = w * (cell % 7) + w / 2;
			// Row cell / 7 is counted after the two header rows, and y is the middle of that row.
			float y = cellHeight * (2 + cell / 7) + cellHeight / 2;
			// A signed day gets a yellow disc with a white number; an unsigned today gets a yellow
			// number only.
			if (signed.contains(day)) {
				paint.setColor(yellow);
				canvas.drawCircle(x, y, Math.min(w, cellHeight) * 0.4f, paint);
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(day == today ? yellow : black);
			}
			canvas.drawText(String.valueOf(day), x, y + textOffset, paint);
		}
	}
}
