package com.veltevio.keyueapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.veltevio.keyueapp.act.LoginActivity;
import com.veltevio.keyueapp.act.MainActivity;
import com.veltevio.keyueapp.bean.FenleiBean;
import com.veltevio.keyueapp.bean.QvyuBean;
import com.veltevio.keyueapp.logic.MainLogic;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

/**
 * Each test gets a fresh shop stand-in; the app's HTTP reaches it through the JVM proxy settings,
 * as a run of the app does. Screens are driven the way a user does: type, click, wait, read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String USER = "13800000000";
	protected static final String PASSWORD = "123456";
	protected ShopServer shop;

	@Before
	public void startShop() throws Exception {
		shop = ShopServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + shop.getPort());
		// MainLogic keeps its lists in static fields, which outlive one test in this JVM
		for (Field f : MainLogic.class.getDeclaredFields()) {
			f.setAccessible(true);
			if (f.get(null) instanceof List) {
				((List<?>) f.get(null)).clear();
			}
		}
		MainLogic.getIns().setQvyu(new QvyuBean());
		MainLogic.getIns().setFenlei(new FenleiBean());
	}

	@After
	public void stopShop() {
		PayTask.setPaidForTest(false);
		shop.stop();
	}

	/** Runs the main looper until the condition holds (answers come from other threads). */
	protected static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the screen starts an activity of the class, and opens that screen from its intent. */
	protected static <T extends Activity> T next(final Activity from, final Class<T> cls) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + cls.getSimpleName(), () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(cls.getName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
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

	/** Logs in through the login screen as a user does and opens the main screen it starts. */
	protected static MainActivity login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = login.getWindow().getDecorView();
		type(root, R.id.et1, user);
		type(root, R.id.et2, password);
		click(root, R.id.btn);
		return next(login, MainActivity.class);
	}
}
