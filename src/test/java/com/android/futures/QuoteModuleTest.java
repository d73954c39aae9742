/*
 * Drives the quote module under Robolectric against the server from StandIn. The quote server list
 * is fetched into shared preferences, and a failing server hands over to the next one. The splash
 * screen opens the quote screen, and the star button edits the saved code list. Chart pages reload
 * on broadcasts and keep one receiver each after their view is rebuilt. Several ConstUtil helpers
 * are pinned to exact outputs. Shared preferences are the state that the code under test and the
 * assertions both read, and the @After hook calls StandIn.finishTasks after every test.
 */
package com.android.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.advance;
import static standin.StandIn.draw;
import static standin.StandIn.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.futures.entity.PieEntity;
import com.android.futures.util.MyDialogLoading;
import com.android.futures.util.MyHttpUtil;
import com.android.futures.util.ReceiveBroadCast;
import com.android.futures.view.MaimaipanView;
import com.android.futures.view.PanelPieChartView;
import com.android.futures.view.TimesView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuoteModuleTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The chosen server is read with the same resource string as both file name and key. Later
	 * tests read and write it directly as file "hq", key "hq", so both must name the same entry.
	 */
	static String current() {
		return ConstUtil.getsharedkey(app(), app().getString(R.string.sharedfile_hq), app().getString(R.string.sharedfile_hq));
	}

	/**
	 * Seeds the server list that HqUtil.QiehuanIp picks from, so the fail-over test needs no
	 * network fetch.
	 */
	static void storeList(String json) {
		ConstUtil.setsharedkey(app(), app().getString(R.string.sharedfile_hq), app().getString(R.string.sharedfile_hqlist), json);
	}

	@After
	public void finishTasks() {
		StandIn.finishTasks();
	}

	@Test
	public void serverListIsDownloadedStoredAndAFailedServerGivesWayToTheNext() {
		StandInServer server = StandIn.server();
		// getHqlist completes asynchronously, so the wait ends only once a first server has been
		// stored.
		new HqUtil().getHqlist(app());
		waitFor("the first server chosen", () -> current() != null);
		// The stored list must be the server's reply exactly as sent.
		assertEquals(server.quotes.serverList(), ConstUtil.getsharedkey(app(), "hq", "hqlist"));
		assertEquals("hq1.example:8888", current());

		// With hq1 offline, getHexin fails there, switches to hq2 and retries. A single call still
		// returns the quote and leaves hq2 as the current server.
		server.setOffline("hq1.example:8888", true);
		try {
			String reply = MyHttpUtil.getHexin(app(), String.format(app().getString(R.string.hexin_shishi), "600000"));
			assertTrue(reply.contains("<v>600000</v>"));
			assertEquals("hq2.example:8888", current());
			assertTrue(server.hits("hq1.example:8888") > 0);

			// Hit counts are taken after hq2 goes offline, so the two asserts below measure only
			// the next call.
			server.setOffline("hq2.example:8888", true);
			int first = server.hits("hq1.example:8888");
			int second = server.hits("hq2.example:8888");
			// With both servers down, one call returns null. Each hit count rises by exactly one,
			// so the fail-over ends after a single pass over the list instead of cycling.
			assertNull("every server down: no reply", MyHttpUtil.getHexin(app(), String.format(app().getString(R.string.hexin_shishi), "600000")));
			assertEquals("each server is asked once", first + 1, server.hits("hq1.example:8888"));
			assertEquals(second + 1, server.hits("hq2.example:8888"));
		} finally {
			// Restored in finally so that a failed assertion still leaves both servers online.
			server.setOffline("hq1.example:8888", false);
			server.setOffline("hq2.example:8888", false);
		}
	}

	@Test
	public void failOverMovesToTheNextServerAndWrapsOrStartsOver() {
		// Three servers a, b and c. The QiehuanIp calls below step: nothing chosen gives a, a
		// gives b, b gives c, and c wraps back to a, which also stores A as the name.
		storeList("[{\"ip\":\"a:1\",\"servername\":\"A\"},{\"ip\":\"b:2\",\"servername\":\"B\"},{\"ip\":\"c:3\",\"servername\":\"C\"}]");
		HqUtil.QiehuanIp(app());
		assertEquals("nothing chosen yet: the first", "a:1", current());
		HqUtil.QiehuanIp(app());
		assertEquals("b:2", current());
		HqUtil.QiehuanIp(app());
		HqUtil.QiehuanIp(app());
		assertEquals("after the last comes the first", "a:1", current());
		assertEquals("A", ConstUtil.getsharedkey(app(), "hq", "hqname"));
		// A current entry that is absent from the list makes the next switch restart at the first
		// entry.
		ConstUtil.setsharedkey(app(), "hq", "hq", "gone:9");
		HqUtil.QiehuanIp(app());
		assertEquals("a server no longer listed gives the first", "a:1", current());
		// QiehuanIpShouci returns true and leaves an already stored choice unchanged.
		assertTrue("a server already chosen is kept", HqUtil.QiehuanIpShouci(app()));
		assertEquals("a:1", current());
	}

	@Test
	public void splashOpensTheQuoteScreenOfTheDefaultCode() {
		StandIn.serverWithQuoteList();
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The splash starts the next screen after a delay. Each poll advances the clock 100 ms
		// until a started activity shows up, so the test does not depend on the exact delay.
		waitFor("the delay to be scheduled", () -> {
			advance(100);
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The test puts no code in this intent, so the 600000 that must reach the title comes from
		// the app's own default.
		assertEquals(MyFragmentActivity.class.getName(), next.getComponent().getClassName());
		final MyFragmentActivity quote = Robolectric.buildActivity(MyFragmentActivity.class, next).setup().get();
		waitFor("the quote of 600000", () -> ((TextView) quote.findViewById(R.id.title_code)).getText().toString().equals("600000"));
	}

	@Test
	public void starRemovesEveryCopyOfTheCodeAndDropsEmptyEntries() {
		StandIn.serverWithQuoteList();
		// The saved list holds 600000 twice and an empty entry between two commas. The first click
		// removes every 600000 and the empty entry, leaving 600516,600483; the second click
		// appends 600000 at the end.
		ConstUtil.setsharedkey(app(), "hq.dat", "listcode", "600516,,600000,600483,600000");
		Intent intent = new Intent(app(), MyFragmentActivity.class).putExtra("code", "600000");
		MyFragmentActivity activity = Robolectric.buildActivity(MyFragmentActivity.class, intent).setup().get();
		activity.findViewById(R.id.selfstockbtn).performClick();
		assertEquals("600516,600483", ConstUtil.getsharedkey(app(), "hq.dat", "listcode"));
		activity.findViewById(R.id.selfstockbtn).performClick();
		assertEquals("600516,600483,600000", ConstUtil.getsharedkey(app(), "hq.dat", "listcode"));
	}

	@Test
	public void alternativeIntradayPageDrawsAndReloadsOnBroadcastFenshi() {
		final StandInServer server = StandIn.serverWithQuoteList();
		((com.android.futures.common.CommonApplication) app()).setCode("600000");
		TimesExtendFragment fragment = new TimesExtendFragment();
		FragmentActivity host = StandIn.host(fragment);
		final TimesView times = (TimesView) fragment.getView().findViewById(R.id.my_fenshi_view);
		final MaimaipanView panel = (MaimaipanView) fragment.getView().findViewById(R.id.maimaipan);
		// The previous close, formatted to two places, is the label the chart must draw.
		String prevClose = String.format("%.2f", server.quotes.instruments.get("600000").today().prevClose);
		waitFor("chart and panel", () -> draw(times).texts.contains(prevClose) && draw(panel).texts.contains("买5"));

		// The count is taken before the broadcast, so the wait needs at least three further
		// requests caused by the reload.
		final int hits = server.hits("hq1.example:8888");
		Intent reload = new Intent(host.getString(R.string.broadcast_fenshi)).putExtra("data", "1");
		host.sendBroadcast(reload);
		waitFor("a reload", () -> server.hits("hq1.example:8888") >= hits + 3);
		int after = server.hits("hq1.example:8888");
		// A "0" extra must not load. Idling the main looper delivers the broadcast before the
		// counts are compared.
		host.sendBroadcast(new Intent(host.getString(R.string.broadcast_fenshi)).putExtra("data", "0"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("only \"1\" reloads", after, server.hits("hq1.example:8888"));

		StandIn.finishTasks();
		// With pending tasks done, advancing the clock 5000 ms must bring a new request, which
		// shows a timed poll.
		final int polled = server.hits("hq1.example:8888");
		advance(5000);
		waitFor("a reload every 5 seconds", () -> server.hits("hq1.example:8888") > polled);
		StandIn.finishTasks();
		assertEquals(1, receiversMadeAgain(host, fragment, R.string.broadcast_fenshi));
	}

	/** Receivers for a page's broadcast after its view is made again, as a pager does with a page it left. */
	static int receiversMadeAgain(FragmentActivity host, android.support.v4.app.Fragment page, int action) {
		// Detach destroys the fragment's view and attach makes it again. commitNow runs each step
		// at once, so the receiver count reflects both, and any receiver left over from the old
		// view would raise it above one.
		host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
		return shadowOf(app()).getReceiversForIntent(new Intent(app().getString(action))).size();
	}

	@Test
	public void chartPagesMadeAgainKeepOneReceiver() {
		StandIn.serverWithQuoteList();
		((com.android.futures.common.CommonApplication) app()).setCode("600000");
		TimesFragment times = new TimesFragment();
		// Same rebuild check for the intraday page's switch broadcast and the bar chart's
		// broadcast.
		assertEquals(1, receiversMadeAgain(StandIn.host(times), times, R.string.broadcast_hq_qiehuan));
		KChartsFragment bars = new KChartsFragment();
		assertEquals(1, receiversMadeAgain(StandIn.host(bars), bars, R.string.broadcast_kxian));
	}

	@Test
	public void pieChartLoadingDialogAndBroadcastHelper() {
		PanelPieChartView pie = new PanelPieChartView(app());
		// Two slices with weights 1 and 3 must give two drawn arcs.
		pie.piedataview(Arrays.asList(new PieEntity(1, 0xFFFF0000, "买"), new PieEntity(3, 0xFF00FF00, "卖")));
		assertEquals(2, draw(pie).arcs);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MyDialogLoading dialog = new MyDialogLoading(host);
		dialog.show();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The back key must dismiss the loading dialog.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());

		// The listener registers for broadcast_fenshi. A send from a second helper must reach it
		// exactly once: the list must equal ["7"], with no second delivery.
		ReceiveBroadCast receiver = new ReceiveBroadCast(app(), R.string.broadcast_fenshi);
		final List<String> received = new ArrayList<String>();
		receiver.setOnReceiveBroadCastListener(mess -> received.add(mess));
		receiver.regBroadCast();
		new ReceiveBroadCast(app()).sendBroadCast(app().getString(R.string.broadcast_fenshi), "7");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the local copy only", Arrays.asList("7"), received);
		receiver.unregBroadCast();
	}

	@Test
	public void developerCheckFetchesTheSampleNewsAndPrintsTheKeyCount() {
		StandIn.server();
		// System.out is captured while main runs and restored in finally, so a failure still
		// returns output to the console. The output must contain the success text and end with the
		// sample JSON followed by 1, the number of keys in {"page":...}.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			MyHttpUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("链接成功") && printed.toString().endsWith("{\"page\":\"dfsdfsf\"}1"));
	}

	@Test
	public void timesAndTradingHoursRules() throws Exception {
		// The time part 12:30, shifted by 2 whole hours, gives 14:30 in HH:mm form.
		assertEquals("shifted by whole hours", "14:30", ConstUtil.getTimeByZone("201612161230", 2));
		assertFalse(ConstUtil.getiftime(""));
		// getiftime reads dash-separated ranges. 0-1439 must hold whenever the test runs, which
		// matches minutes of a day from 0 to 23*60+59.
		assertTrue(ConstUtil.getiftime("0-1439"));
		assertFalse("a range with its start after its end never holds", ConstUtil.getiftime("900-0"));
		assertFalse("an entry without a dash is skipped", ConstUtil.getiftime("100"));
		// 123456 / 10000 = 12.3456, shown to two places with the ten-thousand unit; 250000000 /
		// 100000000 = 2.5, shown as 2.50 with the hundred-million unit.
		assertEquals("12.35万", ConstUtil.trans(123456));
		assertEquals("2.50亿", ConstUtil.trans(250000000));
		// A blank-only number input gives "-".
		assertEquals("-", ConstUtil.trimemptytodouble(" "));
		// A value that is only spaces reads back as null.
		ConstUtil.setsharedkey(app(), "f", "k", "  ");
		assertNull(ConstUtil.getsharedkey(app(), "f", "k"));
	}
}
