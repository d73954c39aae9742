/*
 * Draws a K-line chart from a list whose index 0 is the newest bar, placing bar i at centerX(i) so
 * bars run from the right edge leftwards, as many as visibleCount allows. onDraw scales the
 * visible bars' high/low range into the upper box, draws candles and MA5/MA10, and then draws
 * MACD, KDJ or volume below, chosen by the selected tab's title. onTouchEvent sets lowerTabIndex
 * or touchX and invalidates; onDraw and touchedIndex then read touchX, so the crosshair follows
 * the finger until it is lifted.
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
import com.android.futures.entity.OHLCEntity;
import com.android.futures.entity.VOLEntity;
import com.android.futures.entity.ZhibiaoUtil;
import com.android.futures.listener.OnMyViewpageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * K-line chart. Bar 0 is the newest and is drawn at the right edge. The upper chart shows the
 * candlesticks with MA5 and MA10, a row of tabs switches the lower chart between volume, MACD and
 * KDJ, and a touch shows a crosshair on a bar and reports that bar to OnKxData.
 */
public class KChartsView extends View {

	public interface OnKxData {
		void onData(OHLCEntity ohlcEntity);
	}

	/**
	 * Newest bar first; setOHLCData turns null into an empty list, so size() is always safe.
	 */
	private ArrayList<OHLCEntity> ohlcData = new ArrayList<OHLCEntity>();
	private String[] lowerChartTabTitles = new String[0];
	private int lowerTabIndex = 0;
	private OnKxData onKxData;
	private OnMyViewpageListener onMyViewpageListener;
	/**
	 * X of the current touch in pixels, or -1 while no finger is down; -1 hides the crosshair.
	 */
	private float touchX = -1;

	public KChartsView(Context context) {
		super(context);
	}

	public KChartsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KChartsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKxData(OnKxData onKxData) {
		this.onKxData = onKxData;
	}

	public void setOnMyViewpageListener(OnMyViewpageListener listener) {
		this.onMyViewpageListener = listener;
	}

	public void setOHLCData(ArrayList<OHLCEntity> ohlcData) {
		this.ohlcData = ohlcData == null ? new ArrayList<OHLCEntity>() : ohlcData;
	}

	public void setLowerChartTabTitles(String[] lowerChartTabTitles) {
		this.lowerChartTabTitles = lowerChartTabTitles;
	}

	/**
	 * Each bar takes a fixed 8dp slot; the hit test and all drawing divide the width by this.
	 */
	private float candleWidth() {
		return ConstUtil.dip2px(getContext(), 8);
	}

	/**
	 * The upper chart ends at 60% of the height; the tab row fills the next two text heights and
	 * the lower chart starts below it.
	 */
	private float tabTop() {
		return getHeight() * 0.6f;
	}

	private float tabBottom() {
		return tabTop() + ConstUtil.getFontSize(getContext(), 10) * 2;
	}

	private int visibleCount() {
		return Math.min(ohlcData.size(), (int) (getWidth() / candleWidth()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (onMyViewpageListener != null) {
				onMyViewpageListener.down(System.currentTimeMillis());
			}
			// A press inside the tab row only switches the tab; the break keeps it from moving the
			// crosshair.
			if (event.getY() >= tabTop() && event.getY() <= tabBottom() && lowerChartTabTitles.length > 0) {
				// Splits the width into equal tabs: with 3 titles, width 900 and x 650, 650*3/900
				// = 2.16 gives tab 2; the min keeps x equal to the width inside the last tab.
				lowerTabIndex = Math.min((int) (event.getX() * lowerChartTabTitles.length / getWidth()),
						lowerChartTabTitles.length - 1);
				break;
			}
		// A press outside the tab row falls through to here, so the first touch already places the
		// crosshair and reports its bar.
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			int index = touchedIndex();
			if (index >= 0 && onKxData != null) {
				onKxData.onData(ohlcData.get(index));
			}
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

	private int touchedIndex() {
		if (touchX < 0 || visibleCount() == 0) {
			return -1;
		}
		// Counts slots from the right edge: width 800, 20 px slots and touchX 790 give
		// (800-790)/20 = 0, the newest bar. The clamp keeps touches left of the oldest visible bar
		// on that bar.
		return Math.max(0, Math.min((int) ((getWidth() - touchX) / candleWidth()), visibleCount() - 1));
	}

	private float centerX(int index) {
		// Width 800 and 20 px slots put bar 0 at 790 and bar 1 at 770.
		return getWidth() - (index + 0.5f) * candleWidth();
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
		float upperTop = textSize * 1.5f;
		float upperBottom = tabTop();
		float lowerTop = tabBottom();
		float lowerBottom = height - 1;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.DEFAULT_AXIS_COLOR));
		canvas.drawRect(0, upperTop, width - 1, upperBottom, paint);
		canvas.drawRect(0, lowerTop, width - 1, lowerBottom, paint);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < lowerChartTabTitles.length; i++) {
			float tabWidth = width / (float) lowerChartTabTitles.length;
			paint.setColor(i == lowerTabIndex ? colorRed : colorNormal);
			canvas.drawText(lowerChartTabTitles[i], tabWidth * i + tabWidth / 2 - paint.measureText(lowerChartTabTitles[i]) / 2,
					lowerTop - textSize / 2, paint);
		}

		int count = visibleCount();
		if (count == 0) {
			return;
		}
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			max = Math.max(max, ohlcData.get(i).getHigh());
			min = Math.min(min, ohlcData.get(i).getLow());
		}
		// A flat range, such as one bar with high equal to low, is widened by 1 each way so the
		// scale never divides by zero.
		if (max == min) {
			max += 1;
			min -= 1;
		}
		// A price p maps to upperTop + (max - p) * scale, putting max at the box top and min at
		// its bottom.
		float scale = (float) ((upperBottom - upperTop) / (max - min));
		for (int i = 0; i < count; i++) {
			OHLCEntity e = ohlcData.get(i);
			paint.setColor(e.getClose() >= e.getOpen() ? colorRed : colorGreen);
			float x = centerX(i);
			canvas.drawLine(x, upperTop + (float) (max - e.getHigh()) * scale, x, upperTop + (float) (max - e.getLow()) * scale, paint);
			float bodyTop = upperTop + (float) (max - Math.max(e.getOpen(), e.getClose())) * scale;
			float bodyBottom = upperTop + (float) (max - Math.min(e.getOpen(), e.getClose())) * scale;
			// The max keeps a body with open equal to close one pixel tall.
			canvas.drawRect(x - candleWidth() / 2 + 1, bodyTop, x + candleWidth() / 2 - 1, Math.max(bodyBottom, bodyTop + 1), paint);
		}
		paint.setColor(colorNormal);
		drawLine(canvas, paint, movingAverage(5), max, scale, upperTop, count);
		paint.setColor(getResources().getColor(R.color.color_shuxian));
		drawLine(canvas, paint, movingAverage(10), max, scale, upperTop, count);

		// An index past the titles, as when none are set, gives an empty title and so the volume
		// chart; any title other than MACD or KDJ also shows volume.
		String lowerTitle = lowerChartTabTitles.length > lowerTabIndex ? lowerChartTabTitles[lowerTabIndex] : "";
		if (lowerTitle.equals("MACD")) {
			drawLower(canvas, paint, macd(), lowerTop, lowerBottom, count, true);
		} else if (lowerTitle.equals("KDJ")) {
			drawLower(canvas, paint, kdj(), lowerTop, lowerBottom, count, false);
		} else {
			VOLEntity volEntity = new VOLEntity(ohlcData);
			// Starting at 1 keeps the division safe when every visible volume is zero.
			double maxVol = 1;
			for (int i = 0; i < count; i++) {
				maxVol = Math.max(maxVol, volEntity.getVOLS().get(i));
			}
			for (int i = 0; i < count; i++) {
				paint.setColor(volEntity.getVOLColors().get(i) == 1 ? colorRed : colorGreen);
				float x = centerX(i);
				canvas.drawRect(x - candleWidth() / 2 + 1, lowerBottom - (float) (volEntity.getVOLS().get(i) / maxVol * (lowerBottom - lowerTop)),
						x + candleWidth() / 2 - 1, lowerBottom, paint);
			}
		}

		int index = touchedIndex();
		if (index >= 0) {
			OHLCEntity e = ohlcData.get(index);
			paint.setColor(colorNormal);
			float x = centerX(index);
			float y = upperTop + (float) (max - e.getClose()) * scale;
			canvas.drawLine(x, upperTop, x, lowerBottom, paint);
			canvas.drawLine(0, y, width, y, paint);
			canvas.drawText(e.getDate() + " " + e.getOpen() + " " + e.getHigh() + " " + e.getLow() + " " + e.getClose(), 2, textSize, paint);
		}
	}

	private double[] movingAverage(int days) {
		double[] ma = new double[ohlcData.size()];
		for (int i = 0; i < ma.length; i++) {
			// Bar i's average is taken from the sublist from bar i to the oldest bar, so it sees
			// only that bar and older ones.
			ma[i] = new ZhibiaoUtil(ohlcData.subList(i, ma.length)).MA(ZhibiaoUtil.OPT_CLOSE, days);
		}
		return ma;
	}

	private void drawLine(Canvas canvas, Paint paint, double[] values, double max, float scale, float top, int count) {
		for (int i = 1; i < count; i++) {
			canvas.drawLine(centerX(i - 1), top + (float) (max - values[i - 1]) * scale, centerX(i), top + (float) (max - values[i]) * scale, paint);
		}
	}

	/** DIF, DEA and the MACD bars, computed from the oldest bar on. */
	private List<double[]> macd() {
		int size = ohlcData.size();
		double[] dif = new double[size];
		double[] dea = new double[size];
		double[] bar = new double[size];
		double ema12 = 0, ema26 = 0;
		// Runs from the oldest bar to the newest because each EMA carries forward from the older
		// bar; the oldest close seeds both EMAs and DEA.
		for (int i = size - 1; i >= 0; i--) {
			double close = ohlcData.get(i).getClose();
			// Factors 2/13 and 2/27. Example: oldest close 10, next close 13: ema12 = 136/13 ≈
			// 10.462, ema26 = 276/27 ≈ 10.222, dif ≈ 0.239, dea ≈ 0.048, bar ≈ 0.383.
			ema12 = i == size - 1 ? close : ema12 * 11 / 13 + close * 2 / 13;
			ema26 = i == size - 1 ? close : ema26 * 25 / 27 + close * 2 / 27;
			dif[i] = ema12 - ema26;
			dea[i] = i == size - 1 ? dif[i] : dea[i + 1] * 8 / 10 + dif[i] * 2 / 10;
			bar[i] = 2 * (dif[i] - dea[i]);
		}
		List<double[]> lines = new ArrayList<double[]>();
		// drawLower draws the first array as columns and the next two as lines, so this order
		// matters.
		lines.add(bar);
		lines.add(dif);
		lines.add(dea);
		return lines;
	}

	/** K, D and J over nine bars, computed from the oldest bar on. */
	private List<double[]> kdj() {
		int size = ohlcData.size();
		double[] k = new double[size];
		double[] d = new double[size];
		double[] j = new double[size];
		for (int i = size - 1; i >= 0; i--) {
			double high = -Double.MAX_VALUE;
			double low = Double.MAX_VALUE;
			// The window is bar i and up to eight older bars; near the oldest end it holds fewer.
			for (int n = i; n < Math.min(size, i + 9); n++) {
				high = Math.max(high, ohlcData.get(n).getHigh());
				low = Math.min(low, ohlcData.get(n).getLow());
			}
			// A flat window counts as 50. Example: high 12, low 8, close 11 give RSV 75; from the
			// seeds of 50, K = 58.33, D = 52.78, J = 69.44.
			double rsv = high == low ? 50 : (ohlcData.get(i).getClose() - low) / (high - low) * 100;
			double previousK = i == size - 1 ? 50 : k[i + 1];
			double previousD = i == size - 1 ? 50 : d[i + 1];
			k[i] = previousK * 2 / 3 + rsv / 3;
			d[i] = previousD * 2 / 3 + k[i] / 3;
			j[i] = 3 * k[i] - 2 * d[i];
		}
		List<double[]> lines = new ArrayList<double[]>();
		lines.add(k);
		lines.add(d);
		lines.add(j);
		return lines;
	}

	/**
	 * Draws the lower chart's lines; with bars, the first array is drawn as red and green columns
	 * around zero.
	 */
	private void drawLower(Canvas canvas, Paint paint, List<double[]> lines, float top, float bottom, int count, boolean bars) {
		// With columns the range starts at zero, so the zero line always lies inside the box.
		double max = bars ? 0 : -Double.MAX_VALUE;
		double min = bars ? 0 : Double.MAX_VALUE;
		for (double[] line : lines) {
			for (int i = 0; i < count; i++) {
				max = Math.max(max, line[i]);
				min = Math.min(min, line[i]);
			}
		}
		// Only max is widened, so an all-zero MACD puts its zero line at the box bottom.
		if (max == min) {
			max += 1;
		}
		float scale = (float) ((bottom - top) / (max - min));
		int[] colors = { getResources().getColor(R.color.color_normal), getResources().getColor(R.color.color_shuxian),
				getResources().getColor(R.color.DEFAULT_AXIS_COLOR) };
		for (int n = 0; n < lines.size(); n++) {
			double[] line = lines.get(n);
			if (bars && n == 0) {
				// Each column runs from the zero line to its value, red for values of zero or
				// more.
				float zero = top + (float) max * scale;
				for (int i = 0; i < count; i++) {
					paint.setColor(getResources().getColor(line[i] >= 0 ? R.color.color_red : R.color.color_green));
					canvas.drawLine(centerX(i), zero, centerX(i), top + (float) (max - line[i]) * scale, paint);
				}
			} else {
				paint.setColor(colors[n]);
				drawLine(canvas, paint, line, max, scale, top, count);
			}
		}
	}
}
