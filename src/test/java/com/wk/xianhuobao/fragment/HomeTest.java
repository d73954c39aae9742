/*
 * Robolectric tests for the home area: the channel tabs and pager in HomeFragment, the index page
 * with banners, shortcuts, news and ads, pull-to-refresh and paging in channel lists, the
 * live-video page and its schedule, the full-screen player, and the channel and ad loaders. main()
 * starts StandIn.server() and then builds MainActivity, and home() finds HomeFragment inside it by
 * tag. next() and nextClass() take the activity start each click should cause. Loaded content is
 * checked through waitFor conditions, some of which call advance on each check. assertSchedule and
 * onAir check the schedule against the wall clock.
 */
package com.wk.xianhuobao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.advance;
import static standin.StandIn.touch;
import static standin.StandIn.host;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;
import android.view.ViewGroup;

import com.wk.oem.R;
import com.wk.xianhuobao.activity.MncpActivity;
import com.wk.xianhuobao.activity.NewConXActivity;
import com.wk.xianhuobao.activity.PqzzdActivity;
import com.wk.xianhuobao.activity.SwhzActivity;
import com.wk.xianhuobao.activity.ZhiboActivity;
import com.wk.xianhuobao.activity.ZhibodanActivity;
import com.wk.xianhuobao.entity.Channel;
import com.wk.xianhuobao.fragment.home.HomeZhiboFragment;
import com.wk.xianhuobao.fragment.home.NewsListFragment;
import com.wk.xianhuobao.hqtest.MainActivity;
import com.wk.xianhuobao.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Builds an article address from a news glid and channel sid. Tests compare it with the "urlx"
	 * extra a click puts on its intent.
	 */
	static String newscon(String glid, String sid) {
		return "http://app.example/zixunserver/index.php/news14/con/" + glid + "/" + sid;
	}

	static Intent next(Activity activity) {
		// Each call takes the next queued started intent, so consecutive calls see consecutive
		// starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent;
	}

	static String nextClass(Activity activity) {
		Intent intent = next(activity);
		// Returns null when no activity was started, so an assertEquals on the class name fails
		// cleanly instead of throwing.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static int imageOf(ImageView view) {
		// Gives the resource id the drawable was created from, so the play and pause icons can be
		// compared by id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static MainActivity main() {
		// Called before the activity is built, so the server exists before setup runs.
		StandIn.server();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static HomeFragment home(MainActivity main) {
		// HomeFragment is registered in MainActivity's fragment manager under this tab tag.
		return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("资讯");
	}

	@After
	public void finishTasks() {
		StandIn.finishTasks();
	}

	@Test
	public void homePagesFollowTheChannelsTheShortcutBroadcastAndTellTheLivePage() {
		final MainActivity main = main();
		final HomeFragment home = home(main);
		final RadioGroup tabs = (RadioGroup) home.getView().findViewById(R.id.hqextend_btn_top);
		// Five tabs should appear once the channels load, one per title checked below.
		waitFor("a tab per channel", () -> tabs.getChildCount() == 5);
		String[] titles = { "首页", "直播", "要闻", "美股", "机会" };
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		final ViewPager pager = (ViewPager) home.getView().findViewById(R.id.hqextend_viewpage);
		// The home shortcut broadcast carries "1", which should switch the pager to page 1, the
		// live page.
		new com.android.futures.util.ReceiveBroadCast(main).sendBroadCast(main.getString(R.string.broadcast_homekuaijiejian), "1");
		waitFor("the live page", () -> pager.getCurrentItem() == 1);
		final ImageView play = (ImageView) main.findViewById(R.id.audio_start);
		// The pause icon means playback is running, so showing the live page starts it.
		waitFor("playing once shown", () -> imageOf(play) == R.drawable.pause);
		assertTrue(((VideoView) main.findViewById(R.id.videoView_zhibox)).isPlaying());

		// Clicking tab 2 should move the pager to page 2 and pause the live page, which the play
		// icon then shows.
		tabs.getChildAt(2).performClick();
		waitFor("the first channel", () -> pager.getCurrentItem() == 2);
		waitFor("paused once left", () -> imageOf(play) == R.drawable.play);
		List<Fragment> pages = home.getChildFragmentManager().getFragments();
		boolean channelShown = false;
		for (Fragment page : pages) {
			// The |= keeps the flag true once any child page is a NewsChannelFragment titled "要闻".
			channelShown |= page instanceof NewsChannelFragment && ((NewsChannelFragment) page).getChannel().getTitle().equals("要闻");
		}
		assertTrue(channelShown);
	}

	@Test
	public void homeIndexShowsBannersShortcutsNewsAndAdsAndOpensRows() {
		StandInServer server = StandIn.server();
		final MainActivity main = main();
		final ListView news1 = (ListView) main.findViewById(R.id.home_index_listView_zixun);
		final ListView news2 = (ListView) main.findViewById(R.id.home_index_listview_zixun2);
		final ListView ad1 = (ListView) main.findViewById(R.id.home_index_listview_ad1);
		final ListView ad2 = (ListView) main.findViewById(R.id.home_index_listview_ad2);
		// Expected counts: four rows in the first news list, five in the second, two in the first
		// ad list and one in the second.
		waitFor("news and ads", () -> news1.getCount() == 4 && news2.getCount() == 5 && ad1.getCount() == 2 && ad2.getCount() == 1);
		final ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_index_slideShowViewX)).getChildAt(0);
		final ViewPager master = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_index_slideShowViewX_homeindexad)).getChildAt(0);
		waitFor("the banners", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3 && master.getAdapter() != null && master.getAdapter().getCount() == 2);
		// Child 1 of the slide-show container is the caption, showing the first banner's title.
		assertEquals("新手入门指南", ((TextView) ((ViewGroup) main.findViewById(R.id.home_index_slideShowViewX)).getChildAt(1)).getText().toString());
		// After 4000 ms the banner pager should have moved from page 0 to page 1.
		advance(4000);
		assertEquals(1, banner.getCurrentItem());

		// The first row of channel "0" in a one-item page; index 0 is the glid, 1 the sid and 2
		// the title.
		String[] newest = server.news.page("0", 1, 1).get(0);
		View row = news1.getAdapter().getView(0, null, news1);
		assertEquals(newest[2], ((TextView) row.findViewById(R.id.indexitem_text_title)).getText().toString());
		row.performClick();
		// Clicking the row should start a page whose "urlx" is built from that item's glid and
		// sid.
		assertEquals(newscon(newest[0], newest[1]), next(main).getStringExtra("urlx"));
		ad1.getAdapter().getView(1, null, ad1).performClick();
		Intent ad = next(main);
		assertEquals(NewConXActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://app.example/ad/zhuanjia.html", ad.getStringExtra("urlx"));

		GridView shortcuts = (GridView) main.findViewById(R.id.home_index_gridview_kuaijiejian);
		assertEquals(7, shortcuts.getCount());
		// Shortcut positions map as follows: 3 opens PqzzdActivity, 5 MncpActivity and 6
		// SwhzActivity; 2 switches to the live page and 1 to tab 2 of the main tab host.
		shortcuts.performItemClick(null, 3, 3);
		assertEquals(PqzzdActivity.class.getName(), nextClass(main));
		shortcuts.performItemClick(null, 5, 5);
		assertEquals(MncpActivity.class.getName(), nextClass(main));
		shortcuts.performItemClick(null, 6, 6);
		assertEquals(SwhzActivity.class.getName(), nextClass(main));
		final ViewPager pager = (ViewPager) home(main).getView().findViewById(R.id.hqextend_viewpage);
		shortcuts.performItemClick(null, 2, 2);
		waitFor("the live page", () -> pager.getCurrentItem() == 1);
		shortcuts.performItemClick(null, 1, 1);
		waitFor("the spot tab", () -> ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab() == 2);
	}

	@Test
	public void pullingTheHomeIndexDownRefreshesAndClosesItsHeader() {
		MainActivity main = main();
		// The scroll view that holds the index content sits two levels above it, and its child 0
		// is the refresh header.
		final com.wk.xianhuobao.ui.PullToRefreshScrollView pull = (com.wk.xianhuobao.ui.PullToRefreshScrollView) main.findViewById(R.id.home_index_content).getParent().getParent();
		final View header = pull.getChildAt(0);
		// A refresh runs when the page first loads, so the test waits for that header to hide
		// before pulling.
		waitFor("the first refresh to end", () -> {
			advance(500);
			return header.getVisibility() == View.GONE;
		});
		// The whole down-move-move gesture is repeated on each check until the header shows the
		// release prompt.
		waitFor("a pull to show the header", () -> {
			advance(500);
			touch(pull, MotionEvent.ACTION_DOWN, 50, 10);
			touch(pull, MotionEvent.ACTION_MOVE, 50, 60);
			touch(pull, MotionEvent.ACTION_MOVE, 50, 400);
			return header.getVisibility() == View.VISIBLE && ((TextView) header).getText().toString().startsWith("松开刷新");
		});
		// Releasing past the threshold switches the header to its loading text; after the refresh
		// it is hidden again.
		touch(pull, MotionEvent.ACTION_UP, 50, 400);
		assertTrue(((TextView) header).getText().toString().startsWith("正在加载"));
		waitFor("the refresh to end", () -> header.getVisibility() == View.GONE);
	}

	@Test
	public void channelPageShowsItsBannerAndNewsReloadsOnPullAndLoadsTheNextPageAtTheEnd() {
		StandInServer server = StandIn.server();
		List<com.wk.xianhuobao.entity.Adinfo> ads = new ArrayList<com.wk.xianhuobao.entity.Adinfo>();
		ads.add(new com.wk.xianhuobao.entity.Adinfo("http://img.example/a.png", "s", "1", "广告", "link", "0", "http://app.example/ad/x.html"));
		NewsChannelFragment page = new NewsChannelFragment();
		// One ad gives the list a banner row ahead of the news rows.
		page.setChannel(new Channel("T1348648756099", "要闻", 0, "", "", ads));
		FragmentActivity host = host(page);
		final PullToRefreshListView pull = (PullToRefreshListView) page.getView();
		final ListView list = pull.getRefreshableView();
		// 11 rows means one banner row plus a first page of ten articles.
		waitFor("the first page", () -> {
			advance(500);
			return list.getCount() == 11;
		});
		assertEquals("the banner row first", 1, ((ViewPager) ((ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.slideShowViewX)).getChildAt(0)).getAdapter().getCount());
		// The first article of a ten-item page is row 1, just after the banner row.
		String[] first = server.news.page("T1348648756099", 10, 1).get(0);
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(newscon(first[0], first[1]), next(host).getStringExtra("urlx"));

		// Selecting row 10 brings the last row into view, and an idle scroll state is then what
		// asks for the next page.
		list.setSelection(10);
		advance(100);
		assertEquals(10, list.getLastVisiblePosition());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A 100-item request covers every article of the channel, so after the second page the
		// list holds them all plus the banner row.
		int total = server.news.page("T1348648756099", 100, 1).size();
		waitFor("the second page", () -> list.getCount() == 1 + total);

		// A pull refresh reloads from page one, bringing the count back to 11.
		pull.doPullRefreshing(true, 0);
		advance(1);
		waitFor("a reload", () -> list.getCount() == 11);
	}

	@Test
	public void publicNewsListShowsTheChannelsArticlesAndOpensOne() throws Exception {
		StandInServer server = StandIn.server();
		NewsListFragment page = new NewsListFragment();
		page.setChannel(new Channel("T1348648756100", "美股", 0, "", ""));
		FragmentActivity host = host(page);
		final ListView list = ((PullToRefreshListView) page.getView()).getRefreshableView();
		// Page size 20 matches the list's first page; the list adds one banner row on top.
		List<String[]> articles = server.news.page("T1348648756100", 20, 1);
		waitFor("the articles and the banner row", () -> {
			advance(500);
			return list.getCount() == articles.size() + 1;
		});
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(articles.get(0)[2], ((TextView) row.findViewById(R.id.indexitem_text_title)).getText().toString());
		// The feed's times are read as GMT+8 and shown in the device zone as MM-dd HH:mm:ss; for
		// example 10:00:00 in GMT+8 shows as 02:00:00 on a UTC device.
		java.text.SimpleDateFormat beijing = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		beijing.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
		assertEquals("shown in the device's zone", new java.text.SimpleDateFormat("MM-dd HH:mm:ss").format(beijing.parse(articles.get(0)[3])),
				((TextView) row.findViewById(R.id.indexitem_text_time)).getText().toString());
		row.performClick();
		assertEquals(newscon(articles.get(0)[0], articles.get(0)[1]), next(host).getStringExtra("urlx"));

		PullToRefreshListView pull = (PullToRefreshListView) page.getView();
		// Selecting the last article and then going idle asks for page two, which is empty.
		list.setSelection(articles.size());
		advance(100);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The footer hides once the empty page arrives, and the row count stays the same.
		waitFor("the empty second page", () -> pull.getFooterLoadingLayout().getVisibility() == View.GONE);
		assertEquals("one banner row", articles.size() + 1, list.getCount());
		advance(5000);
	}

	@Test
	public void homeLivePagePlaysPausesTogglesItsControllerAndKeepsComments() {
		StandIn.server();
		HomeZhiboFragment live = new HomeZhiboFragment();
		FragmentActivity host = host(live);
		View view = live.getView();
		final ImageView play = (ImageView) view.findViewById(R.id.audio_start);
		VideoView video = (VideoView) view.findViewById(R.id.videoView_zhibox);
		// The play icon shows the page starts paused until the live broadcast with data "1"
		// arrives.
		assertEquals("paused until shown", R.drawable.play, imageOf(play));
		host.sendBroadcast(new Intent(host.getString(R.string.broadcast_zhibo)).putExtra("data", "1"));
		waitFor("playing", () -> imageOf(play) == R.drawable.pause);
		play.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.play, imageOf(play));

		View area = view.findViewById(R.id.videoView_zhibox_layout);
		View controller = view.findViewById(R.id.zhibo_controller);
		int shown = controller.getVisibility();
		// A single click toggles the controller's visibility, whichever state it was in.
		area.performClick();
		assertTrue(controller.getVisibility() != shown);
		// Two quick ACTION_DOWN events count as a double tap, which resumes playback and shows the
		// controller.
		touch(area, MotionEvent.ACTION_DOWN, 5, 5);
		touch(area, MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue("a double tap plays", video.isPlaying());
		assertEquals(View.VISIBLE, controller.getVisibility());

		view.findViewById(R.id.play_menu).performClick();
		assertEquals(ZhibodanActivity.class.getName(), nextClass(host));
		view.findViewById(R.id.audio_fullscreen).performClick();
		assertEquals(ZhiboActivity.class.getName(), nextClass(host));

		ListView comments = (ListView) view.findViewById(R.id.listView_pinglun);
		// Tapping the comment count opens the input panel.
		view.findViewById(R.id.home_zhibo_plnum).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.plview).getVisibility());
		((EditText) view.findViewById(R.id.plcontent)).setText("好节目");
		view.findViewById(R.id.sendbtn).performClick();
		// Sending adds the new comment as a third row, after the two already loaded, and closes
		// the panel.
		assertEquals(3, comments.getCount());
		assertEquals("好节目", ((TextView) comments.getAdapter().getView(2, null, comments).findViewById(R.id.zhibo_pl_content)).getText().toString());
		assertEquals(View.GONE, view.findViewById(R.id.plview).getVisibility());
	}

	/** Index of the programme on air now in stubs/data/zhibodan.txt, or -1 after the last start. */
	static int onAir() {
		// Nine start times, each programme running until the next; for example 10:15 is minute
		// 615, in [540, 690), so index 2 is returned.
		String[] starts = { "0:00", "6:00", "9:00", "11:30", "13:00", "15:00", "18:00", "21:00", "23:59" };
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// The last start only closes the slot before it, so from 23:59 (minute 1439) onward no
		// slot matches and -1 is returned.
		for (int i = 0; i + 1 < starts.length; i++) {
			if (minute >= toMinute(starts[i]) && minute < toMinute(starts[i + 1])) {
				return i;
			}
		}
		return -1;
	}

	static int toMinute(String hm) {
		// "11:30" gives 11 * 60 + 30 = 690.
		return Integer.parseInt(hm.split(":")[0]) * 60 + Integer.parseInt(hm.split(":")[1]);
	}

	static void assertSchedule(final ListView list) {
		// Nine rows, one for each start time listed in onAir.
		waitFor("the schedule", () -> list.getCount() == 9);
		assertEquals("开盘直击", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.indexitem_text_title)).getText().toString());
		for (int i = 0; i < 9; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row counts as marked when its current-programme image has a background; only the
			// onAir row may have one, and with -1 no row may.
			boolean marked = row.findViewById(R.id.imageView_curr).getBackground() != null;
			assertEquals("programme " + i, i == onAir(), marked);
		}
	}

	@Test
	public void scheduleMarksTheProgrammeOnAir() {
		StandIn.server();
		ZhibodanActivity schedule = Robolectric.buildActivity(ZhibodanActivity.class).setup().get();
		// The schedule screen's list must pass the same row and marker checks as the live page's.
		assertSchedule((ListView) schedule.findViewById(R.id.listView_zhibo));
	}

	@Test
	public void livePageWithScheduleForACaller() {
		StandIn.server();
		ZhiboFragment live = new ZhiboFragment();
		FragmentActivity host = host(live);
		assertSchedule((ListView) live.getView().findViewById(R.id.listView_zhibo));
		TextView start = (TextView) live.getView().findViewById(R.id.audio_start);
		// The start control is a TextView here: the first click shows "播放" and the second "暂停".
		start.performClick();
		assertEquals("播放", start.getText().toString());
		start.performClick();
		assertEquals("暂停", start.getText().toString());
		live.getView().findViewById(R.id.audio_fullscreen).performClick();
		assertEquals(ZhiboActivity.class.getName(), nextClass(host));
	}

	@Test
	public void fullScreenLivePlaysPausesAndExits() {
		ZhiboActivity full = Robolectric.buildActivity(ZhiboActivity.class).setup().get();
		ImageView start = (ImageView) full.findViewById(R.id.audio_start);
		VideoView video = (VideoView) full.findViewById(R.id.videoView_zhibox);
		// The full-screen player is already playing right after setup.
		assertTrue(video.isPlaying());
		start.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.play, imageOf(start));
		View area = full.findViewById(R.id.videoView_zhibox_layout);
		// A double tap restarts playback after the pause.
		touch(area, MotionEvent.ACTION_DOWN, 5, 5);
		touch(area, MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue(video.isPlaying());
		// On this screen the full-screen button exits by finishing the activity.
		full.findViewById(R.id.audio_fullscreen).performClick();
		assertTrue(full.isFinishing());
	}

	@Test
	public void channelAdsLinkNewsArticlesAndAdTasksKeepTheirOwnType() {
		StandIn.server();
		// The second argument is a format whose %1$s is a glid and %2$s a sid; a news ad's URL is
		// built from it, as the newscon check below shows.
		List<Channel> channels = new com.wk.xianhuobao.db.ChannelDb().getCon("http://app.example/zixunserver/index.php/news14/navi",
				"http://app.example/zixunserver/index.php/news14/con/%1$s/%2$s");
		// Three channels; the first channel's first ad is a news ad and the second channel's first
		// ad is a plain link.
		assertEquals(3, channels.size());
		com.wk.xianhuobao.entity.Adinfo news = (com.wk.xianhuobao.entity.Adinfo) channels.get(0).getAdinfos().get(0);
		assertEquals("a news ad opens its article", newscon("1001", "T1348648756099"), news.getUrl());
		com.wk.xianhuobao.entity.Adinfo link = (com.wk.xianhuobao.entity.Adinfo) channels.get(1).getAdinfos().get(0);
		assertEquals("other ads keep their link", "http://app.example/ad/meigu.html", link.getUrl());

		com.wk.xianhuobao.db.GetAdDataTastCommon task = new com.wk.xianhuobao.db.GetAdDataTastCommon(org.robolectric.RuntimeEnvironment.getApplication());
		final List<String[]> got = new ArrayList<String[]>();
		// The listener collects the rows the task delivers; the wait below ends once any arrive.
		task.setOnGetADDataTaskListener(data -> got.addAll(data));
		task.execute("tuijianindexhdad2");
		waitFor("the ads", () -> !got.isEmpty());
		assertEquals(2, got.size());
		// Two rows are expected, and index 1 of each row is its title.
		assertEquals("大师动态：白银布局", got.get(0)[1]);
	}
}
