/*
 * Robolectric tests for the premium section: the menu fragment's six entries, the daily lists and
 * their date picker, the featured picks grid and detail page, the column list, the titled web page
 * and the trading login. Tests that need data call StandIn.server() before building a screen, and
 * finishTasks runs after every test. Loaded content is checked by handing waitFor a condition. For
 * lists, column() builds each row afresh from the adapter and reads one text view. assertDailyList
 * combines expected(), column() and pickDate: it checks a screen's first date, switches to a
 * second date and checks again.
 */
package com.wk.xianhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.host;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wk.oem.R;
import com.wk.xianhuobao.fragment.JiaoyiFragment;
import com.wk.xianhuobao.fragment.JingpinFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	/**
	 * Returns the text of the TextView with the given id under view; it throws if that id is
	 * missing or is not a TextView.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The rows' texts; the screens refill their lists from a worker thread, so a read may meet a refill. */
	static List<String> column(ListView list, int id) {
		// Each row comes from getView with a null convertView, so it reflects the adapter's
		// current data rather than a recycled view.
		List<String> texts = new ArrayList<String>();
		try {
			for (int i = 0; i < list.getCount(); i++) {
				texts.add(text(list.getAdapter().getView(i, null, list), id));
			}
		} catch (IndexOutOfBoundsException refilling) {
			// An empty result fails the caller's comparison for this check instead of matching a
			// half-read list.
			texts.clear();
		}
		return texts;
	}

	@After
	public void finishTasks() {
		// Runs after every test so that work begun by one test is finished before the next test
		// starts.
		StandIn.finishTasks();
	}

	@Test
	public void premiumMenuOpensEachScreen() {
		FragmentActivity host = host(new JingpinFragment());
		// The three arrays are index-aligned: the entry at i should start the screen at i with the
		// title resource at i.
		int[] entries = { R.id.pqzzd, R.id.yjxg, R.id.mncp, R.id.xsb, R.id.pdjp, R.id.swhz };
		Class<?>[] screens = { PqzzdActivity.class, YjxgdActivity.class, MncpActivity.class, XsbActivity.class, PdjpActivity.class, SwhzActivity.class };
		int[] titles = { R.string.jingpin_pqzzd, R.string.jingpin_yjxg, R.string.jingpin_mncp, R.string.jingpin_xsb, R.string.jingpin_pdjp, R.string.jingpin_swhz };
		for (int i = 0; i < entries.length; i++) {
			host.findViewById(entries[i]).performClick();
			// getNextStartedActivity consumes the queued intent, so each pass checks only the
			// screen its own click opened.
			Intent opened = shadowOf(host).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// The title is passed as an int resource id, and 0 is read back if the extra is
			// absent.
			assertEquals(titles[i], opened.getIntExtra("title", 0));
		}
	}

	/** Rows expected for a list on a date: the stand-in's lines, or the no-data row. */
	static List<String> expected(StandInServer server, String list, String date, int field, String prefix) {
		List<String> rows = new ArrayList<String>();
		// Each line is a String[] for that list and day; field picks the column shown, and prefix
		// is prepended, as in "热点板块:" plus field 4 for yjxg.
		for (String[] line : server.premium.daily(list, LocalDate.parse(date))) {
			rows.add(prefix + line[field]);
		}
		return rows;
	}

	static void pickDate(Activity screen, LocalDate date) {
		screen.findViewById(R.id.textView_date).performClick();
		// The dialog opens from a click, so the latest dialog is polled until it is a
		// DatePickerDialog before it is cast.
		waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based while LocalDate's are one-based, so March (3) is passed
		// as 2.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * rowId is the text view compared on data rows. noDataId is the view that carries the no-data
	 * text when the second date has no lines.
	 */
	static void assertDailyList(final Activity screen, final StandInServer server, String list, LocalDate first, final int rowId, int field, String prefix,
			final int noDataId) {
		final ListView rows = (ListView) screen.findViewById(R.id.listView_con);
		final TextView date = (TextView) screen.findViewById(R.id.textView_date);
		// The screen must open on first; PqzzdActivity and MncpActivity open on today,
		// YjxgdActivity on yesterday.
		assertEquals(first.toString(), date.getText().toString());
		final List<String> today = expected(server, list, first.toString(), field, prefix);
		// Guards the first comparison: with no lines for the first date, the test could not tell
		// loaded rows from an empty list.
		assertTrue(today.size() > 0);
		waitFor(list + " of " + first, () -> column(rows, rowId).equals(today));

		// Two days back gives a date that differs from both the today and the yesterday start
		// dates, so the picker really changes the list.
		LocalDate other = LocalDate.now().minusDays(2);
		pickDate(screen, other);
		final List<String> then = expected(server, list, other.toString(), field, prefix);
		// Both the label and the rows must match, so rows left over from the first date cannot
		// satisfy the check.
		waitFor(list + " of " + other, () -> date.getText().toString().equals(other.toString())
				&& (then.isEmpty() ? column(rows, noDataId).equals(java.util.Arrays.asList("今天没有数据!")) : column(rows, rowId).equals(then)));
	}

	@Test
	public void dailyListsLoadTheirDateAndAnotherChosenInThePicker() {
		StandInServer server = StandIn.server();
		// For pqzzd the same text view holds both data rows and the no-data text, so rowId and
		// noDataId coincide.
		assertDailyList(Robolectric.buildActivity(PqzzdActivity.class).setup().get(), server, "pqzzd", LocalDate.now(), R.id.textView_con, 4, "", R.id.textView_con);
		YjxgdActivity picks = Robolectric.buildActivity(YjxgdActivity.class).setup().get();
		assertDailyList(picks, server, "yjxg", LocalDate.now().minusDays(1), R.id.textView_con1, 4, "热点板块:", R.id.textView_con3);
		final ListView pickRows = (ListView) picks.findViewById(R.id.listView_con);
		// A row view taken before the date change is later passed back as convertView to check
		// what the adapter clears when it reuses it.
		View recycled = pickRows.getAdapter().getView(0, null, pickRows);
		pickDate(picks, LocalDate.now().minusDays(3));
		// Three days back is expected to have no picks, so the list shows only the no-data row.
		waitFor("a date without picks", () -> column(pickRows, R.id.textView_con3).equals(java.util.Arrays.asList("今天没有数据!")));
		// Reusing the earlier view must blank its title; otherwise a pick title would show next to
		// the no-data text.
		assertEquals("the no-data row keeps no earlier pick", "", text(pickRows.getAdapter().getView(0, recycled, pickRows), R.id.textView_title));
		// MncpActivity compares field 2 in textView_time and shows the no-data text in
		// textView_title.
		assertDailyList(Robolectric.buildActivity(MncpActivity.class).setup().get(), server, "mncp", LocalDate.now(), R.id.textView_time, 2, "", R.id.textView_title);
		MncpActivity mncp = Robolectric.buildActivity(MncpActivity.class).setup().get();
		final ListView rows = (ListView) mncp.findViewById(R.id.listView_con);
		// A fresh MncpActivity on today's date should show exactly two moves.
		waitFor("the moves", () -> rows.getCount() == 2);
		// The expected title carries no markup, so any tags in the source text must be removed
		// before display.
		assertEquals("tags are stripped", "买入 紫金矿业 1000股，成本16.40", text(rows.getAdapter().getView(0, null, rows), R.id.textView_title));
	}

	@Test
	public void featuredPicksShowBannerAndGridAndAPicksDetail() {
		StandIn.server();
		PdjpActivity picks = Robolectric.buildActivity(PdjpActivity.class).setup().get();
		final GridView grid = (GridView) picks.findViewById(R.id.gridView);
		final ViewPager banner = (ViewPager) ((ViewGroup) picks.findViewById(R.id.slideShowViewX)).getChildAt(0);
		// The grid and the banner pager's adapter fill separately, so the wait covers both counts:
		// three grid items and two banner pages.
		waitFor("banner and grid", () -> grid.getCount() == 3 && banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
		assertEquals("白银行情解读", text(grid.getAdapter().getView(1, null, grid), R.id.textView2));
		// Clicking position 1 should start the detail screen with that item's id as a String
		// extra.
		grid.performItemClick(null, 1, 1);
		Intent open = shadowOf(picks).getNextStartedActivity();
		assertEquals("302", open.getStringExtra("id"));

		// The detail screen is built from the captured intent, so it loads the id the grid click
		// passed.
		final JpItemActivity item = Robolectric.buildActivity(JpItemActivity.class, open).setup().get();
		waitFor("the pick", () -> text(item.getWindow().getDecorView(), R.id.textView_biaoti).equals("白银行情解读"));
		assertEquals("周二 20:00", text(item.getWindow().getDecorView(), R.id.textView_shoubo));
		assertEquals("周四 20:00", text(item.getWindow().getDecorView(), R.id.textView_chongbo1));
		// The second rebroadcast slot is empty for this item and must show as empty text.
		assertEquals("", text(item.getWindow().getDecorView(), R.id.textView_chongbo2));
		assertEquals("解读近期白银走势与关键价位。", text(item.getWindow().getDecorView(), R.id.textView_con));
	}

	@Test
	public void columnListOpensARowsPage() {
		StandIn.server();
		XsbActivity column = Robolectric.buildActivity(XsbActivity.class).setup().get();
		final ListView list = (ListView) column.findViewById(R.id.listView);
		// The column shows four rows once loaded; row 2 is used for both the title check and the
		// click.
		waitFor("the column", () -> list.getCount() == 4);
		assertEquals("做市商制度解析", text(list.getAdapter().getView(2, null, list), R.id.textView_title));
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent page = shadowOf(column).getNextStartedActivity();
		assertEquals(NewConActivity.class.getName(), page.getComponent().getClassName());
		// The row's page address travels in the "urlx" String extra to NewConActivity.
		assertEquals("http://app.example/xsb/2.html", page.getStringExtra("urlx"));
	}

	@Test
	public void swhzShowsItsPageUnderItsTitle() {
		// The title is passed as a string resource id under "title", matching what the premium
		// menu sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwhzActivity.class).putExtra("title", R.string.home_kj_7);
		SwhzActivity page = Robolectric.buildActivity(SwhzActivity.class, intent).setup().get();
		assertEquals(page.getString(R.string.home_kj_7), text(page.getWindow().getDecorView(), R.id.tv_title));
		// The web view's URL comes from the swhzurl resource, not from the intent.
		assertEquals(page.getString(R.string.swhzurl), shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		// Without a "title" extra the screen falls back to the jingpin_swhz string.
		SwhzActivity untitled = Robolectric.buildActivity(SwhzActivity.class).setup().get();
		assertEquals(untitled.getString(R.string.jingpin_swhz), text(untitled.getWindow().getDecorView(), R.id.tv_title));
		untitled.findViewById(R.id.btn_back).performClick();
		// The back button finishes the activity.
		assertTrue(untitled.isFinishing());
	}

	@Test
	public void tradingLoginShowsTheAccountOrTheRefusal() {
		StandIn.server();
		JiaoyiFragment trading = new JiaoyiFragment();
		final FragmentActivity host = host(trading);
		((EditText) host.findViewById(R.id.username)).setText("880001");
		((EditText) host.findViewById(R.id.qqPassword)).setText("000000");
		host.findViewById(R.id.LoginButton).performClick();
		// A wrong password should put the refusal text into testtext.
		waitFor("the refusal", () -> text(host.getWindow().getDecorView(), R.id.testtext).contains("资金账号或交易密码错误"));

		((EditText) host.findViewById(R.id.qqPassword)).setText("123456");
		host.findViewById(R.id.LoginButton).performClick();
		// With the right password testtext shows the account response, including the ZIJIN element
		// with 52000.00.
		waitFor("the account", () -> text(host.getWindow().getDecorView(), R.id.testtext).contains("<ZIJIN>52000.00</ZIJIN>"));
	}
}
