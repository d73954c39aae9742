package standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Test helpers: the in-process stand-in server, waiting on the app's tasks, drawing and touching views. */
public final class StandIn {
	private static StandInServer server;

	/** The stand-in server, started once, with the app's plain-http traffic routed to it. */
	public static synchronized StandInServer server() {
		try {
			if (server == null) {
				server = new StandInServer(0, new File("stubs/data"));
				server.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.proxyAppTraffic();
		return server;
	}

	/** The stand-in server, with its quote-server list stored and the first server chosen, as the quotes tab leaves them. */
	public static StandInServer serverWithQuoteList() {
		StandInServer server = server();
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		com.android.futures.ConstUtil.setsharedkey(app, "hq", "hqlist", server.quotes.serverList());
		com.android.futures.HqUtil.QiehuanIpShouci(app);
		return server;
	}

	/** A plain host activity showing the fragment, as a caller of a fragment would. */
	public static android.support.v4.app.FragmentActivity host(android.support.v4.app.Fragment fragment) {
		android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	/** Runs the main looper until the condition holds, while the app's background tasks finish. */
	public static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits until the app's AsyncTasks and image loads started so far have finished and their
	 * answers were applied, so that none of them arrives in a later test's setup. A marker queued
	 * on AsyncTask's serial executor runs after the tasks before it; the wait does not run the main
	 * looper, so nothing starts behind the marker. Applying the answers may start more tasks, so
	 * rounds follow until one finds no answer waiting.
	 */
	public static void finishTasks() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		do {
			main.idle();
			CountDownLatch marker = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(marker::countDown);
			for (int i = 0; marker.getCount() > 0 || !imageLoadsFinished(); i++) {
				if (i == 2000) {
					fail("timed out waiting for the app's tasks to finish");
				}
				sleep(10);
			}
		} while (!main.isIdle());
	}

	/** Whether the image loader's pools have nothing running or queued; it has no public way to tell. */
	static boolean imageLoadsFinished() {
		Object engine = ImageLoader.getInstance().isInited() ? ReflectionHelpers.getField(ImageLoader.getInstance(), "engine") : null;
		for (String pool : new String[] { "taskDistributor", "taskExecutor", "taskExecutorForCachedImages" }) {
			ThreadPoolExecutor executor = engine == null ? null : ReflectionHelpers.getField(engine, pool);
			if (executor != null && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())) {
				return false;
			}
		}
		return true;
	}

	/** As waitFor, moving the app's clock on half a second each time, for what its timers poll. */
	public static void waitPolling(String what, final BooleanSupplier condition) {
		waitFor(what, () -> {
			advance(500);
			return condition.getAsBoolean();
		});
	}

	/** Moves the app's clock on, running what its handlers posted for that time. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The resource a view's background was made from. */
	public static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Keeps every text drawn and counts lines, rectangles and arcs. */
	public static class RecordingCanvas extends Canvas {
		public final List<String> texts = new ArrayList<String>();
		public int shapes;
		public int arcs;

		public RecordingCanvas() {
			super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			shapes++;
		}

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			shapes++;
		}

		@Override
		public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
			arcs++;
		}
	}

	/** Lays the view out at 480 x 800 if it has no size yet, and draws it. */
	public static RecordingCanvas draw(View view) {
		if (view.getWidth() == 0) {
			view.layout(0, 0, 480, 800);
		}
		RecordingCanvas canvas = new RecordingCanvas();
		view.draw(canvas);
		return canvas;
	}
}
