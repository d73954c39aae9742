/*
 * Starts the launcher and then the main tab screen under Robolectric. The first test checks that
 * launch stores a push registration flag and starts the push service, then that the launch slides
 * move to the second after 4 seconds and the main screen opens after 4 more. The second test walks
 * the four tabs, comparing each fragment class, label and icon with the TabDb tables, and then
 * sends the shortcut broadcast that switches to the quotes tab.
 */
package com.wk.xianhuobao.hqtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.advance;
import static standin.StandIn.waitFor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.futures.util.ReceiveBroadCast;
import com.tencent.android.tpush.service.XGPushService;
import com.wk.oem.R;
import com.wk.xianhuobao.db.TabDb;
import com.wk.xianhuobao.view.SlideShowViewXbak;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@After
	public void finishTasks() {
		StandIn.finishTasks();
	}

	@Test
	public void launcherRegistersPushShowsTheLaunchAdsThenOpensTheMainTabs() {
		StandIn.server();
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The "registered" flag in the "xgpush" preferences is already written once setup has
		// finished.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("xgpush", Context.MODE_PRIVATE).contains("registered"));
		assertEquals(XGPushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		final ViewPager slides = (ViewPager) ((SlideShowViewXbak) welcome.findViewById(R.id.slideShowViewX)).getChildAt(0);
		// The slides come from a fetch, so the adapter may be absent or empty at first.
		waitFor("the two qidong slides", () -> slides.getAdapter() != null && slides.getAdapter().getCount() == 2);
		// After 4 seconds the second slide shows and no activity has been started yet.
		advance(4000);
		assertEquals(1, slides.getCurrentItem());
		assertTrue(shadowOf(welcome).peekNextStartedActivity() == null);
		// 4 more seconds end the slides, start MainActivity and finish the welcome screen.
		advance(4000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	static int topIcon(TextView indicator) {
		// Index 1 of getCompoundDrawables is the top drawable; this returns the resource it was
		// created from.
		return shadowOf(indicator.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** Robolectric's TabHost keeps the tab indicators as its own children. */
	@Test
	public void mainTabsShowTheirFragmentsAndTheShortcutBroadcastSwitchesTabs() {
		StandIn.server();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		TextView[] indicators = new TextView[4];
		// Collects the TextView children in order as the indicators, and expects at most four of
		// them.
		for (int i = 0, found = 0; i < tabHost.getChildCount(); i++) {
			if (tabHost.getChildAt(i) instanceof TextView) {
				indicators[found++] = (TextView) tabHost.getChildAt(i);
			}
		}
		for (int i = 0; i < 4; i++) {
			tabHost.setCurrentTab(i);
			final String tag = TabDb.getTabsTxt()[i];
			waitFor("tab " + tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
			assertEquals(TabDb.getFragments()[i], shown.getClass());
			assertTrue(shown.isVisible());
			assertEquals(tag, indicators[i].getText().toString());
			// The current tab shows its light icon while the next tab, wrapping from 3 to 0, shows
			// its plain one.
			assertEquals(TabDb.getTabsImgLight()[i], topIcon(indicators[i]));
			assertEquals(TabDb.getTabsImg()[(i + 1) % 4], topIcon(indicators[(i + 1) % 4]));
		}
		// The shortcut broadcast carries "1", the index of the tab waited for below.
		new ReceiveBroadCast(main).sendBroadCast(main.getString(R.string.broadcast_mainkuaijiejian), "1");
		waitFor("the quotes tab", () -> ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab() == 1);
	}
}
