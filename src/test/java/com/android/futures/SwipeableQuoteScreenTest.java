/*
 * Drives HqlibActivity, the swipeable quote screen, under Robolectric. The title buttons step
 * through the code list passed in the intent, and the star is kept in step with the saved list. A
 * long press on the intraday chart locks paging, and the layout changes when the intent names a
 * market host and a timestype. Every test takes quotes from StandIn.serverWithQuoteList and ends
 * with StandIn.finishTasks.
 */
package com.android.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.advance;
import static standin.StandIn.backgroundOf;
import static standin.StandIn.draw;
import static standin.StandIn.touch;
import static standin.StandIn.waitFor;
import static standin.StandIn.waitPolling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.futures.view.MaimaipanView;
import com.android.futures.view.MyHqViewpage;
import com.android.futures.view.TimesView;
import com.wk.xianhuobao.activity.HqQueryActivity;
import com.wk.xianhuobao.activity.HqlibActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SwipeableQuoteScreenTest {

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static HqlibActivity start(Intent intent) {
		return Robolectric.buildActivity(HqlibActivity.class, intent).setup().get();
	}

	@After
	public void finishTasks() {
		StandIn.finishTasks();
	}

	@Test
	public void stepsThroughTheListTakesTheTitleFromTheQuoteAndLocksPagingOnLongPress() {
		final StandInServer server = StandIn.serverWithQuoteList();
		// Only 600483 is saved, so the star must change as steps land on saved and unsaved codes.
		ConstUtil.setsharedkey(RuntimeEnvironment.getApplication(), "hq.dat", "listcode", "600483");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HqlibActivity.class)
				.putExtra("code", "600516").putExtra("listcode", "600000,600516,600483").putExtra("zqmc", "?");
		final HqlibActivity activity = start(intent);
		waitFor("the title from broadcast_hq_title", () -> text(activity, R.id.title_zqmc).equals(server.quotes.instruments.get("600516").name));
		assertEquals("600516", text(activity, R.id.title_code));

		View star = activity.findViewById(R.id.selfstockbtn);
		// Right steps from 600516 to 600483 (saved, so self_), and left goes back to 600516
		// (unsaved, so self_x). The star changes at click time, while the title waits for the
		// quote to load.
		activity.findViewById(R.id.title_right_btn).performClick();
		assertEquals("the next code is saved", R.drawable.self_, backgroundOf(star));
		waitPolling("the next code", () -> text(activity, R.id.title_code).equals("600483"));
		activity.findViewById(R.id.title_left_btn).performClick();
		assertEquals(R.drawable.self_x, backgroundOf(star));
		waitPolling("the previous code", () -> text(activity, R.id.title_code).equals("600516"));
		final MyHqViewpage pager = (MyHqViewpage) activity.findViewById(R.id.hangqing_viewpage);
		// On each of the first two pages, a quick right-then-left pair must leave no loading
		// dialog showing.
		for (int page = 0; page < 2; page++) {
			pager.setCurrentItem(page);
			activity.findViewById(R.id.title_right_btn).performClick();
			activity.findViewById(R.id.title_left_btn).performClick();
			waitPolling("the loading dialogs of two quick steps closed", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		}
		pager.setCurrentItem(0);

		TimesView times = (TimesView) activity.findViewById(R.id.my_fenshi_view);
		// Holding a press for 1100 ms counts as a long press and clears getHuadongflag; releasing
		// it sets the flag again.
		touch(times, MotionEvent.ACTION_DOWN, 50, 50);
		advance(1100);
		waitFor("paging locked after a long press", () -> !pager.getHuadongflag());
		touch(times, MotionEvent.ACTION_UP, 50, 50);
		assertTrue(pager.getHuadongflag());

		// The star on an unsaved code broadcasts broadcast_hq_self with data "1" and the code.
		activity.findViewById(R.id.selfstockbtn).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent self = sent.get(sent.size() - 1);
		assertEquals(activity.getString(R.string.broadcast_hq_self), self.getAction());
		assertEquals("1", self.getStringExtra("data"));
		assertEquals("600516", self.getStringExtra("code"));

		// Search opens HqQueryActivity and finishes this screen.
		activity.findViewById(R.id.title_find_btn).performClick();
		assertEquals(HqQueryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anExchangeQuoteAsksTheExchangeServerWithItsLayoutAxisAndZone() {
		final StandInServer server = StandIn.serverWithQuoteList();
		StandInServer.Instrument silver = server.quotes.instruments.get("XAG1");
		int hits = server.hits(silver.market.host);
		// Host, x axis, minute count and zone come from the market's own data; timestype 1 selects
		// the extended layout.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HqlibActivity.class).putExtra("code", "XAG1")
				.putExtra("ip", silver.market.host).putExtra("xaxis", silver.market.xaxis).putExtra("maxcount", silver.market.minutes.size())
				.putExtra("timestype", 1).putExtra("timezone", 9);
		HqlibActivity activity = start(intent);
		// The extended layout hides the find button and has no order-book panel.
		assertEquals(View.GONE, activity.findViewById(R.id.findbtn).getVisibility());
		assertNull("the extended layout has no order-book panel", activity.findViewById(R.id.maimaipan));
		final TimesView times = (TimesView) activity.findViewById(R.id.my_fenshi_view);
		waitFor("the minutes", () -> draw(times).texts.contains(String.format("%.2f", silver.today().prevClose)));
		assertTrue(draw(times).texts.contains("08:00"));
		assertTrue(server.hits(silver.market.host) > hits);

		// Touching the last pixel column shows the last minute. Its readout must start at 14:59
		// although the exchange time is 15:59, as the intent's zone asks.
		touch(times, MotionEvent.ACTION_DOWN, times.getWidth() - 0.1f, 10);
		List<String> drawn = draw(times).texts;
		assertTrue("exchange time 15:59 is shown an hour earlier", drawn.get(drawn.size() - 1).startsWith("14:59 "));

		activity.findViewById(R.id.title_find_btn).performClick();
		// The search button starts nothing in this layout.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void spotLayoutShowsTheOrderBookAndTradeDetailTabs() {
		StandInServer server = StandIn.serverWithQuoteList();
		StandInServer.Instrument gold = server.quotes.instruments.get("AUTD");
		// timestype 2 selects the spot layout, which shows the order book.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HqlibActivity.class).putExtra("code", "AUTD")
				.putExtra("ip", gold.market.host).putExtra("timestype", 2);
		HqlibActivity activity = start(intent);
		final MaimaipanView panel = (MaimaipanView) activity.findViewById(R.id.maimaipan);
		waitFor("the order book", () -> draw(panel).texts.contains("买1"));
		assertFalse(draw(panel).texts.contains("成交"));
		// With two tabs, two taps wrap back to the first tab title.
		touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
		touch(panel, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals("two tabs, so a second tap wraps", "五档", panel.getmTabTitle());
	}
}
