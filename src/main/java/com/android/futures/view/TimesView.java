/*
 * Draws an intraday price line whose vertical range is centred on the previous close zuoshou, with
 * optional volume columns beneath and a crosshair on touch. setTimesList stores the minutes and
 * redraws; onTouchEvent only records touchX and invalidates, and onDraw rebuilds the picture from
 * that state. Minute i sits at x = i * step, where step spreads dataMaxCount slots, or more if the
 * list is longer, over the width.
 */
package com.android.futures.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.futures.ConstUtil;
import com.android.futures.R;
import com.android.futures.entity.TimesEntity;
import com.android.futures.listener.OnMyViewpageListener;

import java.util.ArrayList;

/**
 * Intraday chart: the price line of each minute against the previous close, the volume columns
 * below it, the x-axis titles, and a crosshair with the values of the touched minute.
 */
public class TimesView extends View {

	private ArrayList<TimesEntity> timesList = new ArrayList<TimesEntity>();
	/**
	 * Previous close: the middle line of the price box and the base of the change percent and of
	 * the first column's colour.
	 */
	private double zuoshou;
	private String[] xzhoutitle = { "09:30", "11:30/13:00", "15:00" };
	private int dataMaxCount = 240;
	// 0: the touched values are written along the top; 1: beside the crosshair
	private int mousetype = 0;
	/**
	 * When false no volume box is drawn and the price box reaches down to the x-axis titles.
	 */
	private boolean ifviewzhu = true;
	private OnMyViewpageListener onMyViewpageListener;
	private float touchX = -1;

	public TimesView(Context context) {
		super(context);
	}

	public TimesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMousetype(int mousetype) {
		this.mousetype = mousetype;
	}

	public void setIfviewzhu(boolean ifviewzhu) {
		this.ifviewzhu = ifviewzhu;
	}

	public void setXzhoutitle(String[] xzhoutitle) {
		this.xzhoutitle = xzhoutitle;
	}

	public void setDataMaxCount(int dataMaxCount) {
		this.dataMaxCount = dataMaxCount;
	}

	public void setOnMyViewpageListener(OnMyViewpageListener listener) {
		this.onMyViewpageListener = listener;
	}

	public void setTimesList(ArrayList<TimesEntity> timesList, double zuoshou) {
		this.timesList = timesList == null ? new ArrayList<TimesEntity>() : timesList;
		this.zuoshou = zuoshou;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (onMyViewpageListener != null) {
				onMyViewpageListener.down(System.currentTimeMillis());
			}
		// ACTION_DOWN falls through so the press itself places the crosshair.
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchX = -1;
			if (onMyViewpageListener != null) {
				onMyViewpageListener.up();
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float textSize = ConstUtil.getFontSize(getContext(), 10);
		int colorRed = getResources().getColor(R.color.color_red);
		int colorGreen = getResources().getColor(R.color.color_green);
		int colorNormal = getResources().getColor(R.color.color_normal);

		float top = textSize * 1.5f;
		float chartBottom = ifviewzhu ? height * 0.7f : height - textSize * 1.5f;
		float volTop = chartBottom + textSize * 1.5f;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.DEFAULT_AXIS_COLOR));
		canvas.drawRect(0, top, width - 1, chartBottom, paint);
		if (ifviewzhu) {
			canvas.drawRect(0, volTop, width - 1, height - 1, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colorNormal);
		for (int i = 0; i < xzhoutitle.length; i++) {
			float x = xzhoutitle.length > 1 ? i * width / (float) (xzhoutitle.length - 1) : 0;
			// The first title is left-aligned, the last right-aligned, middle ones shifted by a
			// share of their width: 3 titles on 600 px start the middle one at 300 minus half its
			// width.
			x -= paint.measureText(xzhoutitle[i]) * i / Math.max(1, xzhoutitle.length - 1);
			canvas.drawText(xzhoutitle[i], x, chartBottom + textSize * 1.2f, paint);
		}
		if (timesList.isEmpty()) {
			return;
		}

		double range = 0;
		// Starting at 1 keeps the column division safe when every volume is zero.
		int maxVolume = 1;
		for (TimesEntity e : timesList) {
			range = Math.max(range, Math.abs(e.getWeightedIndex() - zuoshou));
			maxVolume = Math.max(maxVolume, e.getVolume());
		}
		// Range is the largest distance of any price from zuoshou, used both ways so zuoshou stays
		// centred: zuoshou 100 with prices 98 to 103 gives range 3 and an axis of 97 to 103. If
		// every price equals zuoshou, 1% of it, or 1 when zuoshou <= 0, keeps the scale finite.
		if (range == 0) {
			range = zuoshou > 0 ? zuoshou * 0.01 : 1;
		}
		double high = zuoshou + range;
		// 480 px over 240 slots gives 2 px per minute; a longer list shrinks the step so every
		// minute fits.
		float step = width / (float) Math.max(dataMaxCount, timesList.size());
		float priceHeight = chartBottom - top;

		paint.setColor(getResources().getColor(R.color.color_shuxian));
		float midY = top + priceHeight / 2;
		canvas.drawLine(0, midY, width, midY, paint);
		paint.setColor(colorRed);
		canvas.drawText(String.format("%.2f", high), 2, top + textSize, paint);
		paint.setColor(colorNormal);
		canvas.drawText(String.format("%.2f", zuoshou), 2, midY - 2, paint);
		paint.setColor(colorGreen);
		canvas.drawText(String.format("%.2f", zuoshou - range), 2, chartBottom - 2, paint);

		paint.setColor(getResources().getColor(R.color.DEFAULT_AXIS_COLOR));
		paint.setStrokeWidth(2);
		for (int i = 1; i < timesList.size(); i++) {
			canvas.drawLine((i - 1) * step, priceY(timesList.get(i - 1), high, range, top, priceHeight),
					i * step, priceY(timesList.get(i), high, range, top, priceHeight), paint);
		}
		if (ifviewzhu) {
			float volHeight = height - 1 - volTop;
			for (int i = 0; i < timesList.size(); i++) {
				// The first minute's column is compared with zuoshou, later ones with the minute
				// before.
				double previous = i == 0 ? zuoshou : timesList.get(i - 1).getWeightedIndex();
				paint.setColor(timesList.get(i).getWeightedIndex() >= previous ? colorRed : colorGreen);
				float barTop = height - 1 - volHeight * timesList.get(i).getVolume() / maxVolume;
				canvas.drawLine(i * step, height - 1, i * step, barTop, paint);
			}
		}

		if (touchX >= 0) {
			// A touch past the last minute selects the last one.
			int index = Math.min((int) (touchX / step), timesList.size() - 1);
			TimesEntity e = timesList.get(index);
			float x = index * step;
			float y = priceY(e, high, range, top, priceHeight);
			paint.setStrokeWidth(1);
			paint.setColor(colorNormal);
			canvas.drawLine(x, top, x, ifviewzhu ? height : chartBottom, paint);
			canvas.drawLine(0, y, width, y, paint);
			// The change percent is shown as 0 when zuoshou is 0 rather than dividing by it.
			String text = e.getTime() + " " + String.format("%.2f", e.getWeightedIndex()) + " "
					+ String.format("%.2f%%", zuoshou == 0 ? 0 : (e.getWeightedIndex() - zuoshou) * 100 / zuoshou)
					+ " " + e.getVolume();
			if (mousetype == 0) {
				canvas.drawText(text, 2, textSize, paint);
			} else {
				// Text that would run past the right edge is drawn to the left of the vertical
				// hair.
				float textX = x + paint.measureText(text) > width ? x - paint.measureText(text) : x;
				canvas.drawText(text, textX, y - 4, paint);
			}
		}
	}

	private float priceY(TimesEntity e, double high, double range, float top, float priceHeight) {
		// With range 3 and high 103, a price of 100 lands 3/6 of the way down, on the middle line.
		return (float) (top + (high - e.getWeightedIndex()) / (range * 2) * priceHeight);
	}
}
