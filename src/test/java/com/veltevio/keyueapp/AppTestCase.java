/*
 * Base class for the app's Robolectric tests: before each test it starts a ShopServer on a free
 * port and routes the app's HTTP to it through the JVM's proxy properties, and after the test it
 * stops the server. The helpers build on each other: login types and clicks, then next waits for
 * the started intent and builds that activity, while waitFor, which next, toastAfter and row all
 * use, pumps the main looper until answers from other threads have arrived. call and collectedIds
 * query the server directly with the session id the app stored, so a test can check what the UI
 * did. MainLogic is cleared in startShop so that no user carries over from an earlier test.
 */
package com.veltevio.keyueapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltevio.keyueapp.act.LoginActivity;
import com.veltevio.keyueapp.act.MainActivity;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.ConfigApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

/**
 * Each test gets a fresh shop stand-in; the app's HTTP reaches it through the JVM proxy settings,
 * as a run of the app does. Screens are driven the way a user does: type, click, wait, read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * The account the tests log in with; the server accepts these credentials.
	 */
	protected static final String USER = "13800000000";
	protected static final String PASSWORD = "123456";
	protected ShopServer shop;

	@Before
	public void startShop() throws Exception {
		// Port 0 lets the server take any free port, which is then read back through getPort.
		shop = ShopServer.start(0);
		// Proxy properties apply to the whole JVM, so setting them here also undoes a port of 1
		// left by the previous test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + shop.getPort());
		MainLogic.clear(); // its instance outlives one test in this JVM
	}

	@After
	public void stopShop() {
		// PayTask's paid flag is static and would otherwise carry over into the next test.
		PayTask.setPaidForTest(false);
		shop.stop();
	}

	/**
	 * Runs the main looper until the condition holds (answers come from other threads), moving its clock
	 * on 250 ms each round: Picasso hands its results to the main thread in batches 200 ms apart on it.
	 */
	protected static void waitFor(String what, BooleanSupplier done) {
		waitFor(what, Duration.ofMillis(250), done);
	}

	/** As above, moving the clock on by clockStep each round (Duration.ZERO for a test that drives the clock itself). */
	protected static void waitFor(String what, Duration clockStep, BooleanSupplier done) {
		// The 20 second limit is measured in real time, not looper time, because the answers come
		// from real threads.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs every task due within clockStep and moves the clock on by it; with
			// Duration.ZERO only tasks already due run.
			shadowOf(Looper.getMainLooper()).idleFor(clockStep);
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// A short real sleep lets the server and the worker threads make progress between
				// rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the screen starts an activity of the class, and opens that screen from its intent. */
	protected static <T extends Activity> T next(final Activity from, final Class<T> cls) {
		// One-element array, because the lambda can only capture effectively final variables.
		final Intent[] found = new Intent[1];
		waitFor("start of " + cls.getSimpleName(), () -> {
			// getNextStartedActivity removes each intent from the queue, so started intents of
			// other classes are dropped while waiting.
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(cls.getName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		// setup takes the new activity through create, start and resume; it is not linked to from,
		// so results must be handed back by hand.
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/**
	 * Clicks tab number (1 home, 2 stores, 3 deals, 4 Me) in the main screen's tab bar and returns the view
	 * of the fragment it shows.
	 */
	protected static View clickTab(MainActivity main, int number) {
		// number counts from 1; a number outside 1 to 4 throws ArrayIndexOutOfBoundsException.
		int button = new int[] { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 }[number - 1];
		ViewGroup screen = (ViewGroup) main.findViewById(R.id.body).getParent();
		// the tab bar is beside body, where the Me fragment holds ids btn1..btn4 too
		for (int i = 0; i < screen.getChildCount(); i++) {
			View bar = screen.getChildAt(i);
			// body is skipped explicitly because the Me fragment inside it also has views with ids
			// btn1 to btn4.
			if (bar.getId() != R.id.body && bar.findViewById(button) != null) {
				click(bar, button);
				return shownTab(main);
			}
		}
		throw new AssertionError("no tab " + number);
	}

	/** The view of the tab fragment the main screen shows (the fragments shown before stay hidden in body). */
	protected static View shownTab(MainActivity main) {
		ViewGroup body = (ViewGroup) main.findViewById(R.id.body);
		for (int i = 0; i < body.getChildCount(); i++) {
			// Returns the first visible child; hidden fragments are skipped.
			if (body.getChildAt(i).getVisibility() == View.VISIBLE) {
				return body.getChildAt(i);
			}
		}
		throw new AssertionError("no tab shown");
	}

	/**
	 * Scrolls the content of a PullToRefreshBase view (a list or a scroll view) to its end, then drags it up
	 * past that end and lets go as a finger does: the library then calls onPullUpToRefresh (setRefreshing never does).
	 */
	protected static void pullUp(PullToRefreshBase<?> refresh) {
		// Runs pending layout so that heights and scroll limits are known before scrolling.
		shadowOf(Looper.getMainLooper()).idle();
		View content = refresh.getRefreshableView();
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// Scrolls by a whole list height at a time until the list cannot scroll down any
			// further.
			while (list.canScrollList(1)) {
				list.scrollListBy(list.getHeight());
			}
		} else {
			content.scrollTo(0, ((ViewGroup) content).getChildAt(0).getHeight());
		}
		long t = SystemClock.uptimeMillis();
		float x = refresh.getWidth() / 2f;
		// The drag starts 10 px above the bottom edge of the view.
		float y = refresh.getHeight() - 10;
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves of 20 px, 10 ms apart, drag 400 px upward over 200 ms; the release comes at
		// 300 ms at the same 400 px.
		for (int step = 1; step <= 20; step++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 20, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Sends API veltevio.name with the key/value pairs in the app's session; returns its answer, checked to be code 0. */
	protected JSONObject call(String name, String... keyValues) throws JSONException {
		Map<String, String> params = new HashMap<>();
		params.put("api_name", "veltevio." + name);
		// The session id the app saved at login; it is empty when no one is logged in.
		params.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		// keyValues alternates key and value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		JSONObject answer = new JSONObject(shop.api(params));
		// The whole answer is the failure message, so a refusal shows the server's reason.
		assertEquals(answer.toString(), "0", answer.getString("code"));
		return answer;
	}

	/** The ids of the stores the app's user has collected, as the stand-in lists them. */
	protected List<String> collectedIds() throws JSONException {
		JSONArray list = call("collect.getCollectList").getJSONObject("data").getJSONArray("collect_list");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).getString("merchant_id"));
		}
		return ids;
	}

	/** Runs the action and returns the text of the next toast shown. */
	protected static String toastAfter(Runnable action) {
		// Compares counts rather than texts, so a toast that repeats the previous text still
		// counts as new.
		int before = ShadowToast.shownToastCount();
		action.run();
		waitFor("a toast", () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Rows of the list's own adapter (a PullToRefresh list adds a header and a footer). */
	protected static int rows(ListView lv) {
		// For example, a count of 12 with one header and one footer gives 10 rows.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Waits for the shown row whose text view id contains text, scrolling the list on as a user does. */
	protected static View row(ListView lv, int id, String text) {
		View[] found = new View[1];
		waitFor("row " + text, () -> {
			// Only attached children, that is rows laid out on screen, are searched.
			for (int i = 0; i < lv.getChildCount() && found[0] == null; i++) {
				View t = lv.getChildAt(i).findViewById(id);
				if (t != null && text(lv.getChildAt(i), id).contains(text)) {
					found[0] = lv.getChildAt(i);
				}
			}
			if (found[0] == null && lv.getChildCount() > 0) {
				// Moves at least one row past the first visible one so each round makes progress;
				// at the end it jumps back to row 0, so the search cycles until the timeout.
				int last = Math.max(lv.getLastVisiblePosition(), lv.getFirstVisiblePosition() + 1);
				lv.setSelection(last < lv.getCount() - 1 ? last : 0);
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Logs in through the login screen as a user does and opens the main screen it starts. */
	protected static MainActivity login(String user, String password) {
		// A new login screen each time; the fields are set directly rather than through key
		// events.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = login.getWindow().getDecorView();
		type(root, R.id.et1, user);
		type(root, R.id.et2, password);
		click(root, R.id.btn);
		return next(login, MainActivity.class);
	}
}
