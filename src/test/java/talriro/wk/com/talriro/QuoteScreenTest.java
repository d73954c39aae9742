/*
 * Tests the quote module's own MainActivity under Robolectric against the in-process server: the
 * header quote and stepping through the code list, the star button editing the saved list in
 * "hq.dat", the intraday chart with its tap-cycled panel, and the K-line chart. Drawing is checked
 * through StandIn.draw, whose canvas records drawn text and counts shapes and arcs, and touches go
 * through StandIn.touch. Expected values come from the server's instrument data. The activity
 * opens on "900003", so started() waits for that code before a test acts.
 */
package talriro.wk.com.talriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.backgroundOf;
import static standin.StandIn.draw;
import static standin.StandIn.touch;
import static standin.StandIn.waitFor;
import static standin.StandIn.waitPolling;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.futures.ConstUtil;
import com.android.futures.R;
import com.android.futures.view.KChartsView;
import com.android.futures.view.MaimaipanView;
import com.android.futures.view.TimesView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteScreenTest {

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@After
	public void finishTasks() {
		StandIn.finishTasks();
	}

	@Test
	public void hostShowsTheFirstCodeOfItsListAndStepsThroughIt() {
		final StandInServer server = StandIn.server();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final StandInServer.Instrument gold = server.quotes.instruments.get("900003");
		// The header is filled once the first quote arrives, so the wait is on the instrument's
		// name.
		waitFor("the header quote", () -> text(activity, R.id.title_zqmc).equals(gold.name));
		assertEquals("900003", text(activity, R.id.title_code));
		assertEquals(String.format("%.2f", gold.today().close()), text(activity, R.id.now_price));
		assertEquals(String.format("%.2f", gold.changePercent()) + "%", text(activity, R.id.zhangdiefu));
		// The previous close is shown at two decimals.
		assertEquals(String.format("%.2f", gold.today().prevClose), text(activity, R.id.ysd_close_data));

		// Request count for that host before stepping, so the later check proves the step made new
		// requests to it.
		int hits = server.hits("203.0.113.10:9999");
		// The right button steps to the next code, "900006".
		activity.findViewById(R.id.rightbtn).performClick();
		final StandInServer.Instrument platinum = server.quotes.instruments.get("900006");
		// waitPolling moves the clock half a second per round so the polling timer fetches the new
		// code.
		waitPolling("the next code's quote", () -> text(activity, R.id.title_code).equals("900006"));
		assertEquals(platinum.name, text(activity, R.id.title_zqmc));
		assertTrue("the fixed server of the host is asked", server.hits("203.0.113.10:9999") > hits);

		activity.findViewById(R.id.leftbtn).performClick();
		waitPolling("the first code again", () -> text(activity, R.id.title_code).equals("900003"));

		// The back key finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	static MainActivity started(StandInServer server) {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Returns only once the header shows the first code, so later steps act on "900003".
		waitFor("the header quote", () -> text(activity, R.id.title_code).equals("900003"));
		return activity;
	}

	@Test
	public void starAddsAndRemovesTheCodeInTheSelfSelectedList() {
		// Only "600000" is saved, so "900003" starts unsaved.
		ConstUtil.setsharedkey(RuntimeEnvironment.getApplication(), "hq.dat", "listcode", "600000");
		MainActivity activity = started(StandIn.server());
		Button star = (Button) activity.findViewById(R.id.selfstockbtn);
		// self_x is the background while the current code is not saved.
		assertEquals(R.drawable.self_x, backgroundOf(star));

		star.performClick();
		// Adding appends the code after a comma and switches the background to self_.
		assertEquals("600000,900003", ConstUtil.getsharedkey(activity, "hq.dat", "listcode"));
		assertEquals("添加自选股成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.self_, backgroundOf(star));

		activity.findViewById(R.id.rightbtn).performClick();
		// The star follows the current code, so stepping to "900006" shows it unsaved again.
		assertEquals("the next code is not saved", R.drawable.self_x, backgroundOf(star));
		star.performClick();
		assertEquals("600000,900003,900006", ConstUtil.getsharedkey(activity, "hq.dat", "listcode"));
		activity.findViewById(R.id.leftbtn).performClick();
		// Back on "900003", which is now saved, the star shows self_.
		assertEquals(R.drawable.self_, backgroundOf(star));

		star.performClick();
		// Removing "900003" keeps the other codes in their order.
		assertEquals("600000,900006", ConstUtil.getsharedkey(activity, "hq.dat", "listcode"));
		assertEquals("删除自选股成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.self_x, backgroundOf(star));
	}

	@Test
	public void intradayTabDrawsTheMinutesAndTheOrderBookPanelCyclesOnTap() {
		StandInServer server = StandIn.server();
		final MainActivity activity = started(server);
		StandInServer.Instrument gold = server.quotes.instruments.get("900003");
		StandInServer.Day today = gold.today();
		final TimesView times = (TimesView) activity.findViewById(R.id.my_fenshi_view);
		// The chart is drawn once its text includes the previous close.
		waitFor("the minutes drawn", () -> draw(times).texts.contains(String.format("%.2f", today.prevClose)));

		int last = today.price.length - 1;
		// A touch just inside the right edge selects the last minute slot.
		touch(times, MotionEvent.ACTION_DOWN, times.getWidth() - 0.1f, 10);
		int lastMinute = gold.market.minutes.get(last);
		// Minutes since midnight as hours and minutes, for example 900 gives "15:00".
		String minute = String.format("%02d:%02d", lastMinute / 60, lastMinute % 60);
		List<String> drawn = draw(times).texts;
		// The crosshair's label is the last text drawn.
		String crosshair = drawn.get(drawn.size() - 1);
		assertTrue(crosshair, crosshair.startsWith(minute + " " + String.format("%.2f", today.close()) + " "));
		touch(times, MotionEvent.ACTION_UP, times.getWidth() - 1, 10);

		final MaimaipanView panel = (MaimaipanView) activity.findViewById(R.id.maimaipan);
		// The panel is ready once it draws the snapshot field at index 30.
		String sell1 = StandInServer.Quotes.snapshot(gold).get(30);
		waitFor("the order book", () -> draw(panel).texts.contains(sell1));
		assertTrue(draw(panel).texts.contains("卖1"));

		// Each tap moves the panel to its next view; three taps lead back to the first.
		touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals("明细", panel.getmTabTitle());
		String lastTrade = String.format("%.2f", today.close());
		// The detail view draws the last trade price and no longer the order-book label.
		waitPolling("the trade detail", () -> draw(panel).texts.contains(lastTrade) && !draw(panel).texts.contains("卖1"));

		touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals("成交", panel.getmTabTitle());
		// The pie is complete once 8 arcs are drawn.
		waitPolling("the money-flow pie", () -> draw(panel).arcs == 8);
		assertTrue(draw(panel).texts.contains("成交统计"));
		touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals("五档", panel.getmTabTitle());
	}

	@Test
	public void kLineTabDrawsTheBarsAndATouchedBarFillsTheHeader() {
		StandInServer server = StandIn.server();
		final MainActivity activity = started(server);
		((android.support.v4.app.FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The K-line fragment's tag is its layout id written as a string.
		final String tag = String.valueOf(R.layout.tab_kcharts);
		waitFor("the K-line fragment", () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		final KChartsView chart = (KChartsView) fragment.getView().findViewById(R.id.my_charts_view);
		List<StandInServer.Day> days = server.quotes.instruments.get("900003").days;
		// Assumes the server holds at least two days for this code.
		final StandInServer.Day yesterday = days.get(days.size() - 2);
		// More than 100 lines and rectangles is taken as the bars being drawn.
		waitFor("the bars", () -> draw(chart).shapes > 100);

		// A touch 13 px left of the right edge lands on the bar before the last, so the header
		// shows yesterday's values.
		touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() - 1 - 12, 10);
		View header = fragment.getView();
		assertEquals(String.valueOf(yesterday.open()), ((TextView) header.findViewById(R.id.open_data)).getText().toString());
		assertEquals(String.valueOf(yesterday.high()), ((TextView) header.findViewById(R.id.high_data)).getText().toString());
		assertEquals(String.valueOf(yesterday.low()), ((TextView) header.findViewById(R.id.low_data)).getText().toString());
		// Volume is divided by 100 before formatting with ConstUtil.trans.
		assertEquals(ConstUtil.trans(yesterday.totalVolume() / 100.0), ((TextView) header.findViewById(R.id.total_count_data)).getText().toString());
		// Amount is rounded to two decimals before ConstUtil.trans formats it.
		assertEquals(ConstUtil.trans(Double.parseDouble(String.format("%.2f", yesterday.totalAmount()))),
				((TextView) header.findViewById(R.id.total_money_data)).getText().toString());
		touch(chart, MotionEvent.ACTION_UP, chart.getWidth() - 13, 10);
	}
}
