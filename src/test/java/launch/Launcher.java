package launch;

import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.futures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * Starts the app as its users do, against the in-process stand-in server, and prints what the
 * screens show. Not part of the test run: mvn -q test -Dtest=Launcher starts the launcher
 * (hqtest.WelcomeActivity, then the main tabs); -Dlaunch=quote starts the quote module's host
 * (talriro MainActivity) instead.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() {
		StandIn.server();
		if (!"quote".equals(System.getProperty("launch"))) {
			Activity welcome = Robolectric.buildActivity(com.wk.xianhuobao.hqtest.WelcomeActivity.class).setup().get();
			waitFor("the launch slides", () -> {
				StandIn.advance(1000);
				return shadowOf(welcome).peekNextStartedActivity() != null;
			});
			print(welcome);
			final Activity main = Robolectric.buildActivity(com.wk.xianhuobao.hqtest.MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
			waitFor("the home page's news", () -> {
				StandIn.advance(500);
				return main.findViewById(com.wk.oem.R.id.indexitem_text_title) != null;
			});
			print(main);
			return;
		}
		final Activity quote = Robolectric.buildActivity(talriro.wk.com.talriro.MainActivity.class).setup().get();
		waitFor("the quote", () -> ((TextView) quote.findViewById(R.id.title_zqmc)).getText().length() > 0);
		print(quote);
	}

	static void print(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
		collect(activity.getWindow().getDecorView(), out);
		System.out.print(out);
	}

	static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(view instanceof android.widget.Button ? " [button]" : "").append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
