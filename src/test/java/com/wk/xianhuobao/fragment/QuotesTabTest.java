/*
 * Drives the main app's quote screens under Robolectric against the in-process server from
 * StandIn.server(): the quotes tab with its index tiles and saved-code list, the search screen,
 * the spot tab with a page per exchange, the ranking and saved-code fragments hosted alone, and
 * the chart-and-diagnosis quote screen. Expected prices, change percents and lists are computed
 * from the server's own instrument data, so any change in how a screen picks or formats a value
 * fails a check. Screens share state through the shared keys under "hq.dat", "hq" and
 * "hqextend.dat", which tests seed before building an activity and read back afterwards. Rows are
 * rendered through each adapter, and finishTasks after every test waits out background work so no
 * answer lands in the next test.
 */
package com.wk.xianhuobao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.advance;
import static standin.StandIn.host;
import static standin.StandIn.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.futures.ConstUtil;
import com.android.futures.util.ReceiveBroadCast;
import com.wk.oem.R;
import com.wk.xianhuobao.activity.HqActivity;
import com.wk.xianhuobao.activity.HqQueryActivity;
import com.wk.xianhuobao.activity.HqlibActivity;
import com.wk.xianhuobao.hqtest.MainActivity;
import com.wk.xianhuobao.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuotesTabTest {

	/**
	 * Every shared key in these tests is written to and read from this application.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String text(View row, int id) {
		// findViewById returns null for an id the row lacks, so a wrong id fails here with a
		// NullPointerException rather than an assertion message.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// Builds a fresh row from the adapter with no convert view, so rows that are off screen
		// can be read and each call shows the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	static String price(StandInServer server, String code) {
		// Today's close at two decimals, for example a close of 10.5 gives "10.50", which is the
		// form the screens are expected to show.
		return String.format("%.2f", server.quotes.instruments.get(code).today().close());
	}

	/** The header's labels stand over the row's change-% (textView3) and change (textView4). */
	static void assertChangeColumns(View page, View row) {
		// Reads the first child inside horizontalScrollView1 of the header and expects the two
		// labels at its positions 2 and 3, so reordering the header layout breaks this lookup.
		ViewGroup labels = (ViewGroup) ((ViewGroup) page.findViewById(R.id.head).findViewById(R.id.horizontalScrollView1)).getChildAt(0);
		assertEquals("涨幅 涨跌", ((TextView) labels.getChildAt(2)).getText() + " " + ((TextView) labels.getChildAt(3)).getText());
		// The only thing that tells the two columns apart is the trailing percent sign, so swapped
		// columns fail here.
		assertTrue(text(row, R.id.textView3).endsWith("%") && !text(row, R.id.textView4).endsWith("%"));
	}

	/**
	 * Switches the main tab host to the given index and waits for the fragment with that tag,
	 * because the tab host attaches it through a transaction that runs later on the looper.
	 */
	static Fragment tab(final MainActivity main, int index, final String tag) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Both conditions are needed: the fragment can be found by tag before onCreateView has
		// given it a view.
		waitFor("tab " + tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Runs of a fragment's polling task waiting on the main looper: one per running loop. */
	static int loops(Fragment fragment) {
		// Reads the fragment's private field named "task" by reflection, so renaming that field
		// breaks this helper.
		Runnable task = org.robolectric.util.ReflectionHelpers.getField(fragment, "task");
		int runs = 0;
		// Walks the main looper's pending messages through the hidden mMessages and next fields
		// and counts those whose callback is that same Runnable; a count of 2 means two polling
		// loops would run side by side.
		for (Object m = org.robolectric.util.ReflectionHelpers.getField(android.os.Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = org.robolectric.util.ReflectionHelpers.getField(m, "next")) {
			runs += ((android.os.Message) m).getCallback() == task ? 1 : 0;
		}
		return runs;
	}

	@After
	public void finishTasks() {
		// Waits for started AsyncTasks and image loads so their results cannot reach the next
		// test's setup.
		StandIn.finishTasks();
	}

	@Test
	public void quotesTabShowsTheIndicesAndTheSavedListAndFollowsTheStar() {
		final StandInServer server = StandIn.server();
		// Seeded before the activity is built, so the tab reads these two codes when it starts.
		ConstUtil.setsharedkey(app(), "hq.dat", "listcode", "600516,600000");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View view = tab(main, 1, "股票").getView();
		final GridView tiles = (GridView) view.findViewById(R.id.gridView);
		// Before any quote arrives, a tile's title holds its code instead of a name.
		assertEquals("before the first quote a tile shows its code", "1A0001", text(tiles.getAdapter().getView(0, null, tiles), R.id.title));

		// Each round moves the clock on a second so the tab's timers fetch the server list and the
		// quotes; the wait ends once the first tile shows its name.
		waitFor("the server list and the quotes", () -> {
			advance(1000);
			return text(tiles.getAdapter().getView(0, null, tiles), R.id.title).equals("上证指数");
		});
		// The count is pinned at 3, so codes from the server added after the initial ones would
		// raise it.
		assertEquals("codes are merged, not appended", 3, tiles.getCount());
		assertEquals(price(server, "399006"), text(tiles.getAdapter().getView(2, null, tiles), R.id.zuixin));
		assertEquals(server.quotes.serverList(), ConstUtil.getsharedkey(app(), "hq", "hqlist"));
		// The chosen server, stored under "hq"/"hq", must appear in quotes inside the stored list,
		// so it came from that list.
		waitFor("a server of the list chosen", () -> ConstUtil.getsharedkey(app(), "hq", "hq") != null
				&& server.quotes.serverList().contains("\"" + ConstUtil.getsharedkey(app(), "hq", "hq") + "\""));

		final ListView list = (ListView) view.findViewById(R.id.listView);
		// Rows fill only after quotes for the saved codes arrive; checking the second row's name
		// confirms the data was applied.
		waitFor("the saved list", () -> list.getCount() == 2 && text(row(list, 1), R.id.textView1x).equals("浦发银行"));
		assertEquals("600516", text(row(list, 0), R.id.textView_code));
		assertEquals(price(server, "600000"), text(row(list, 1), R.id.textView2));
		assertChangeColumns(view, row(list, 1));

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(HqlibActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("600000", open.getStringExtra("code"));
		// The extra carries a leading comma, the same form the next test expects the tab to write
		// back.
		assertEquals("the saved list as the tab rewrote it", ",600516,600000", open.getStringExtra("listcode"));
		view.findViewById(R.id.hq_query_btn).performClick();
		assertEquals(HqQueryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Built from the intent the list click started, so this quote screen opens on "600000" and
		// its star button acts on that code.
		HqlibActivity quote = Robolectric.buildActivity(HqlibActivity.class, open).setup().get();
		quote.findViewById(R.id.selfstockbtn).performClick();
		// The code was saved, so the first click removes it, and the tab's list shrinks to the
		// remaining code without the test touching the tab.
		waitFor("the row of the removed code gone", () -> list.getCount() == 1 && text(row(list, 0), R.id.textView_code).equals("600516"));
		quote.findViewById(R.id.selfstockbtn).performClick();
		// A second click adds the code back, and it reappears at the end of the list.
		waitFor("the row of the added code back", () -> list.getCount() == 2 && text(row(list, 1), R.id.textView_code).equals("600000"));
	}

	@Test
	public void savedCodesTheServerDoesNotKnowAreDropped() {
		// Starts with the server list stored and a server chosen, so the tab does not wait on the
		// list fetch.
		StandIn.serverWithQuoteList();
		// 15 codes the server knows, more than the first fetch covers according to the wait
		// message below.
		final String known = "600000,600516,600483,002197,603338,600082,002505,300500,000513,600781,002023,600239,601899,600068,002443";
		// "999999" is put in front as a code the server does not know.
		ConstUtil.setsharedkey(app(), "hq.dat", "listcode", "999999," + known);
		org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		Fragment quotes = tab(screen.get(), 1, "股票");
		// The stored list must become exactly the known codes behind a leading comma, so the
		// unknown code is dropped and none of the later codes is lost.
		waitFor("the saved list rewritten, codes beyond the first fetch kept", () -> ("," + known).equals(ConstUtil.getsharedkey(app(), "hq.dat", "listcode")));
		// Pause then resume, with no stop in between, must not post a second run of the polling
		// task.
		screen.pause().resume();
		assertEquals("a resume without a stop keeps one polling loop", 1, loops(quotes));
		// After destroy, no receiver for broadcast_hq_self may remain registered.
		screen.pause().stop().destroy();
		assertTrue("the tab's receiver goes with it", !shadowOf(app()).hasReceiverForIntent(new Intent(app().getString(R.string.broadcast_hq_self))));
	}

	@Test
	public void searchListsMatchesAsTypedAndOpensTheChosenCode() {
		StandIn.server();
		HqQueryActivity search = Robolectric.buildActivity(HqQueryActivity.class).setup().get();
		final ListView list = (ListView) search.findViewById(R.id.listView_code);
		((EditText) search.findViewById(R.id.editText_code)).setText("6004");
		waitFor("the match", () -> list.getCount() == 1);
		assertEquals("福能股份", text(row(list, 0), R.id.indexitem_text_zqmc));
		// Choosing the match opens code "600483" and finishes the search screen.
		list.performItemClick(row(list, 0), 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("600483", open.getStringExtra("code"));
		assertTrue(search.isFinishing());

		((com.android.futures.common.CommonApplication) app()).setCode("600000");
		HqQueryActivity again = Robolectric.buildActivity(HqQueryActivity.class).setup().get();
		// The back key on the search screen starts HqlibActivity for that stored code instead of
		// only closing.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(again).getNextStartedActivity();
		assertEquals(HqlibActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("600000", back.getStringExtra("code"));
	}

	@Test
	public void spotTabHasAPagePerExchangePollingItsOwnServer() {
		final StandInServer server = StandIn.server();
		org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		// Index 2, tag "现货".
		Fragment spot = tab(main, 2, "现货");
		final RadioGroup tabs = (RadioGroup) spot.getView().findViewById(R.id.hqextend_btn_top);
		// One radio button is built per exchange once the exchange list arrives; 2 are expected
		// here.
		waitFor("a tab per exchange", () -> tabs.getChildCount() == 2);
		assertEquals("金交所", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals("津贵所", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		// The exchange list is stored verbatim under "hqextend.dat"/"list".
		assertEquals(server.quotes.exchanges(), ConstUtil.getsharedkey(app(), "hqextend.dat", "list"));

		final StandInServer.Instrument gold = server.quotes.instruments.get("AUTD");
		final List<ListView> lists = new ArrayList<ListView>();
		// Each round moves the clock half a second and collects the list views again, because the
		// pager creates child pages later and only pages with a view are kept.
		waitFor("the first exchange's quotes", () -> {
			advance(500);
			lists.clear();
			for (Fragment page : spot.getChildFragmentManager().getFragments()) {
				if (page.getView() != null) {
					lists.add((ListView) page.getView().findViewById(R.id.listView));
				}
			}
			// The first page must show two rows and its first row must carry AUTD's close.
			return !lists.isEmpty() && lists.get(0).getCount() == 2 && text(row(lists.get(0), 0), R.id.textView2).equals(price(server, "AUTD"));
		});
		// Proves the page asked the host of gold's own market, not a shared quote server.
		assertTrue(server.hits(gold.market.host) > 0);
		assertEquals("现货黄金", text(row(lists.get(0), 0), R.id.textView1x));
		screen.pause().resume();
		// The first child page must still hold exactly one posted run of its polling task after
		// the resume.
		assertEquals("a resume without a stop keeps one polling loop", 1, loops(spot.getChildFragmentManager().getFragments().get(0)));
		// The list's parent is the page layout that holds the header labels.
		assertChangeColumns((View) lists.get(0).getParent(), row(lists.get(0), 0));

		lists.get(0).performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("AUTD", open.getStringExtra("code"));
		assertEquals(gold.market.host, open.getStringExtra("ip"));
		assertEquals(gold.market.xaxis, open.getStringExtra("xaxis"));
		// maxcount equals the number of minute slots in the market's trading day.
		assertEquals(gold.market.minutes.size(), open.getIntExtra("maxcount", 0));
		assertEquals(gold.market.timestype, open.getIntExtra("timestype", -1));
		// The listcode extra holds the page's codes in row order, for stepping between them on the
		// quote screen.
		assertEquals("AUTD,AGTD", open.getStringExtra("listcode"));
	}

	/**
	 * Collects each row's code through the adapter, in adapter order.
	 */
	static List<String> codes(ListView list) {
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			codes.add(text(row(list, i), R.id.textView_code));
		}
		return codes;
	}

	/**
	 * Builds the expected ranking from server data: only instruments whose market mark is "A",
	 * ordered by change percent, highest first for gainers and lowest first otherwise. For change
	 * percents 3, -1 and 2, gainers give 3, 2, -1 and losers -1, 2, 3; List.sort is stable, so
	 * ties keep the map's iteration order.
	 */
	static List<String> ranking(StandInServer server, boolean gainers) {
		List<StandInServer.Instrument> market = new ArrayList<StandInServer.Instrument>();
		for (StandInServer.Instrument instrument : server.quotes.instruments.values()) {
			if (instrument.market.mark.equals("A")) {
				market.add(instrument);
			}
		}
		// For gainers the comparator's operands are swapped, which reverses the ascending order.
		market.sort((a, b) -> Double.compare(gainers ? b.changePercent() : a.changePercent(), gainers ? a.changePercent() : b.changePercent()));
		List<String> codes = new ArrayList<String>();
		for (StandInServer.Instrument instrument : market) {
			codes.add(instrument.code);
		}
		return codes;
	}

	@Test
	public void rankingListsGainersOrLosers() {
		StandInServer server = StandIn.serverWithQuoteList();
		// "0" is checked against the gainers ranking and "1" against the losers ranking.
		for (String flag : new String[] { "0", "1" }) {
			HqListFragment ranking = new HqListFragment();
			Bundle args = new Bundle();
			args.putString("hqflag", flag);
			ranking.setArguments(args);
			// Each flag gets its own fresh host activity.
			host(ranking);
			// The fragment's root is a PullToRefreshListView, and the rows live in its inner list.
			final ListView list = ((PullToRefreshListView) ranking.getView()).getRefreshableView();
			waitFor("the ranking", () -> {
				advance(500);
				return list.getCount() > 0;
			});
			// The list must match in both order and length.
			assertEquals(ranking(server, flag.equals("0")), codes(list));
		}
	}

	@Test
	public void selfSelectedPageShowsTheSavedCodes() {
		StandInServer server = StandIn.serverWithQuoteList();
		ConstUtil.setsharedkey(app(), "hq.dat", "listcode", "600000,002197");
		SelfstockFragment page = new SelfstockFragment();
		FragmentActivity host = host(page);
		final ListView list = ((PullToRefreshListView) page.getView()).getRefreshableView();
		waitFor("the saved codes", () -> {
			advance(500);
			return list.getCount() == 2;
		});
		// Rows follow the saved order, so the second row is "002197".
		View second = row(list, 1);
		assertEquals("002197", text(second, R.id.textView_code));
		assertEquals(price(server, "002197"), text(second, R.id.textView_xianjia));
		// Change percent at two decimals plus a percent sign, for example 1.234 gives "1.23%".
		assertEquals(String.format("%.2f%%", server.quotes.instruments.get("002197").changePercent()), text(second, R.id.textView_zhangfu));
		// Clicking the row view itself, not performItemClick, starts a quote for that code.
		second.performClick();
		assertEquals("002197", shadowOf(host).getNextStartedActivity().getStringExtra("code"));
	}

	@Test
	public void webChartQuoteShowsItsHeaderChartsAndDiagnosis() {
		StandInServer server = StandIn.serverWithQuoteList();
		// Host part: Robolectric's ActivityThread cannot answer the SDK-sandbox check that
		// LocalActivityManager's launch makes, so that check's feature flag is turned off.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				java.lang.reflect.Proxy.newProxyInstance(com.android.sdksandbox.flags.FeatureFlags.class.getClassLoader(),
						new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class }, (proxy, method, args) -> false));
		Intent intent = new Intent(app(), HqActivity.class).putExtra("code", "600000");
		final HqActivity quote = Robolectric.buildActivity(HqActivity.class, intent).setup().get();
		// Selects the intraday chart before the header is checked.
		quote.findViewById(R.id.radioButton_fenshi).performClick();
		waitFor("the header", () -> ((TextView) quote.findViewById(R.id.tv_title)).getText().toString().equals("600000(浦发银行)"));
		StandInServer.Day today = server.quotes.instruments.get("600000").today();
		assertEquals("今开" + String.format("%.2f", today.open()), ((TextView) quote.findViewById(R.id.textView_kaipan)).getText().toString());

		final ViewPager pager = (ViewPager) quote.findViewById(R.id.vp);
		// Collects the WebView pages in child order; the first holds the intraday chart and the
		// second the K-line chart.
		List<WebView> pages = new ArrayList<WebView>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof WebView) {
				pages.add((WebView) pager.getChildAt(i));
			}
		}
		// Only the URL up to the code is checked; the parameters after it are not compared.
		assertTrue(shadowOf(pages.get(0)).getLastLoadedUrl().startsWith("http://app.example/chart/fenshi?code=600000&"));
		quote.findViewById(R.id.radioButton_kxian).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(shadowOf(pages.get(1)).getLastLoadedUrl().startsWith("http://app.example/chart/kxian?code=600000&"));

		quote.findViewById(R.id.radioButton_zhengu).performClick();
		assertEquals(2, pager.getCurrentItem());
		// The diagnosis page shows an embedded activity whose title appears only after its data
		// arrives, so each round moves the clock 100 ms.
		waitFor("the diagnosis", () -> {
			advance(100);
			TextView title = embedded(pager, R.id.textView_codeinfo);
			return title != null && title.getText().toString().equals("浦发银行(600000)");
		});
		// Pulls the digits after "score": from the server's diagnosis text; with no match
		// replaceAll returns the whole text and the assertion below fails.
		String score = server.quotes.diagnosis("600000").replaceAll(".*\"score\":(\\d+).*", "$1");
		assertEquals("个股综合诊断:(" + score + "分)", embedded(pager, R.id.textView_pingfen).getText().toString());
	}

	/** A view of the embedded activity shown in a page (its window is a root of its own). */
	static TextView embedded(ViewGroup pager, int id) {
		// Searches each page's subtree and returns the first match, or null while the embedded
		// activity's window is not yet in a page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return (TextView) pager.getChildAt(i).findViewById(id);
			}
		}
		return null;
	}
}
