/*
 * Draws the chart views directly at a 480 by 400 layout with no activity, recording each draw
 * through StandIn.draw and sending touches through StandIn.touch. Presses records the press time
 * and the release count that the views report through OnMyViewpageListener. The tests pin axis
 * labels, shape counts, the readout for the touched point and taps on the lower chart's tab row.
 */
package com.android.futures.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.draw;
import static standin.StandIn.touch;

import android.view.MotionEvent;
import android.view.View;

import com.android.futures.entity.Chengjiao;
import com.android.futures.entity.CommonBean;
import com.android.futures.entity.OHLCEntity;
import com.android.futures.entity.StockInfo;
import com.android.futures.entity.TimesEntity;
import com.android.futures.listener.OnMyViewpageListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn.RecordingCanvas;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartViewsTest {

	/**
	 * Stores the time of the latest reported press and counts the releases.
	 */
	static class Presses implements OnMyViewpageListener {
		long down;
		int ups;

		public void down(long time) {
			down = time;
		}

		public void up() {
			ups++;
		}
	}

	@Test
	public void timesViewDrawsTheSeriesAndShowsTheTouchedMinute() {
		TimesView view = new TimesView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 480, 400);
		// A maximum of 4 with 3 points leaves room on the axis for one more minute.
		view.setDataMaxCount(4);
		Presses presses = new Presses();
		view.setOnMyViewpageListener(presses);
		ArrayList<TimesEntity> list = new ArrayList<TimesEntity>();
		String[] times = { "09:30", "09:31", "09:32" };
		double[] prices = { 10.10, 10.20, 9.90 };
		for (int i = 0; i < 3; i++) {
			TimesEntity e = new TimesEntity();
			e.setTime(times[i]);
			e.setWeightedIndex(prices[i]);
			e.setVolume(100 + i * 50);
			list.add(e);
		}
		// Previous close 10.0: the farthest price is 10.20 (0.20 away; 9.90 is only 0.10), so the
		// axis runs from 9.80 to 10.20.
		view.setTimesList(list, 10.0);

		RecordingCanvas idle = draw(view);
		assertTrue(idle.texts.contains("10.00"));
		assertTrue("the range is symmetric around the previous close", idle.texts.contains("10.20") && idle.texts.contains("9.80"));
		// At least 2 shapes for the frame and grid plus 3 for the points.
		assertTrue(idle.shapes >= 2 + 3);

		long before = System.currentTimeMillis();
		// x = 130 picks the second minute. 10.20 against a close of 10.0 is +2.00%, and its volume
		// is 100 + 1 * 50 = 150.
		touch(view, MotionEvent.ACTION_DOWN, 130, 100);
		assertTrue(presses.down >= before);
		assertTrue(draw(view).texts.contains("09:31 10.20 2.00% 150"));
		touch(view, MotionEvent.ACTION_UP, 130, 100);
		assertEquals(1, presses.ups);
		// After release the drawing must return to the idle labels.
		assertEquals(idle.texts, draw(view).texts);
	}

	static OHLCEntity bar(String date, double open, double high, double low, double close, double vol) {
		OHLCEntity e = new OHLCEntity();
		e.setDate(date);
		e.setOpen(open);
		e.setHigh(high);
		e.setLow(low);
		e.setClose(close);
		e.setVol(vol);
		e.setMoney(vol * close);
		return e;
	}

	@Test
	public void kChartsViewDrawsBarsSwitchesTheLowerChartAndReportsTheTouchedBar() {
		KChartsView view = new KChartsView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 480, 400);
		final List<OHLCEntity> reported = new ArrayList<OHLCEntity>();
		view.setOnKxData(new KChartsView.OnKxData() {
			public void onData(OHLCEntity e) {
				reported.add(e);
			}
		});
		Presses presses = new Presses();
		view.setOnMyViewpageListener(presses);
		ArrayList<OHLCEntity> bars = new ArrayList<OHLCEntity>();
		// Bars are listed newest first.
		bars.add(bar("20261216", 10.0, 10.5, 9.8, 10.4, 5000));
		bars.add(bar("20261215", 10.2, 10.3, 9.7, 9.9, 3000));
		view.setOHLCData(bars);
		view.setLowerChartTabTitles(new String[] { "成交量", "MACD", "KDJ" });

		RecordingCanvas volume = draw(view);
		assertTrue(volume.texts.contains("MACD"));
		assertTrue("candles, MA lines and volume bars", volume.shapes >= 2 + 4 + 2 + 2);

		// x = 476 at the right edge picks the newest bar. Moving 16 + 2 px to the left reports the
		// older one and draws its open, high, low and close.
		touch(view, MotionEvent.ACTION_DOWN, 476, 100);
		assertEquals("the right-most bar is the newest", "20261216", reported.get(0).getDate());
		touch(view, MotionEvent.ACTION_MOVE, 476 - 16 - 2, 100);
		assertEquals("20261215", reported.get(1).getDate());
		assertTrue(draw(view).texts.contains("20261215 10.2 10.3 9.7 9.9"));
		touch(view, MotionEvent.ACTION_UP, 476 - 18, 100);
		assertEquals(1, presses.ups);
		assertTrue(presses.down > 0);

		// The tab row starts at 60% of the 400 px height. x just past 479 / 3 falls in the second
		// of three tabs, MACD.
		float tabY = 400 * 0.6f + 5;
		touch(view, MotionEvent.ACTION_DOWN, 479 / 3 * 1 + 10, tabY);
		touch(view, MotionEvent.ACTION_UP, 479 / 3 * 1 + 10, tabY);
		assertEquals("a tap on the tab row reports no bar", 2, reported.size());
		RecordingCanvas macd = draw(view);
		// Switching tabs must change either the shapes or the texts drawn.
		assertTrue(macd.shapes != volume.shapes || !macd.texts.equals(volume.texts));
	}

	@Test
	public void tradeDetailDrawsATradeWithAnEmptyVolume() {
		MaimaipanView view = new MaimaipanView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 480, 400);
		CommonBean trade = new CommonBean();
		trade.setTime("1765850400");
		trade.setXianjia("10.20");
		// An empty volume must not stop the detail tab from drawing the price.
		trade.setVol("");
		List<CommonBean> trades = new ArrayList<CommonBean>();
		trades.add(trade);
		view.setMaimaiPan(new StockInfo(), trades, new Chengjiao(), 10.0, new String[] { "五档", "明细", "成交" });
		view.setmTabTitle("明细");
		assertTrue(draw(view).texts.contains("10.20"));
	}
}
