/*
 * Drives the account screens end to end, as a user would, against the shop server that AppTestCase
 * starts fresh for each test: it types into views, clicks, waits for the next activity or toast,
 * and then reads the screen. Most tests log in or register through the login screen and then check
 * the app's state in MainLogic and ConfigApp, and the server's state through call. Verification
 * codes are read back from the server per mobile with shop.verifyCode. The server is made
 * unreachable by pointing http.proxyPort at port 1.
 */
package com.veltevio.keyueapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.veltevio.keyueapp.act.EditActivity;
import com.veltevio.keyueapp.act.LoginActivity;
import com.veltevio.keyueapp.act.MainActivity;
import com.veltevio.keyueapp.act.ModifyPassActivity1;
import com.veltevio.keyueapp.act.ModifyPassActivity2;
import com.veltevio.keyueapp.act.ModifyPhoneActivity;
import com.veltevio.keyueapp.act.RegActivity1;
import com.veltevio.keyueapp.act.RegActivity2;
import com.veltevio.keyueapp.act.RegActivity3;
import com.veltevio.keyueapp.act.RegMoreActivity;
import com.veltevio.keyueapp.bean.AreaBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.Md5Encode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens: start, log in, register, reset password, edit profile, edit info, change phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestCase {

	@Test
	public void startAndAutoLogin() {
		// Stores the name and the MD5 of the password, as a previous login leaves them, so that
		// LoginActivity finds them on launch and logs in with no input.
		ConfigApp.getConfig().edit().putString("username", USER).putString("password", Md5Encode.MD5Encode(PASSWORD)).commit();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The package's launch intent must resolve to LoginActivity, so building the activity from
		// it follows the same start path the app takes.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		// next waits for the automatic login to start MainActivity; only after that has
		// LoginActivity finished itself.
		MainActivity main = next(login, MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("Tester", MainLogic.getIns().getUserInfo().getNickname());
		// shownTab is used because fragments shown earlier stay in body and are only hidden.
		assertEquals("Springfield", text(shownTab(main), R.id.cityTv));
	}

	@Test
	public void logInLoadsUserCitiesAreasAndClasses() throws Exception {
		MainActivity main = login(USER, PASSWORD);

		// call sends the phpsessid that the app saved, so a successful answer shows that the login
		// stored a working session.
		JSONObject info = call("user.getUserInfo");
		assertEquals(USER, info.getJSONObject("data").getString("mobile"));
		assertEquals(USER, ConfigApp.getConfig().getString("username", ""));
		// kept for the next start as the MD5 the server takes, not as typed
		assertEquals(Md5Encode.MD5Encode(PASSWORD), ConfigApp.getConfig().getString("password", ""));
		assertEquals("Tester", MainLogic.getIns().getUserInfo().getNickname());
		assertEquals("100", MainLogic.getIns().getUserInfo().getIntegral());
		assertEquals("Springfield", text(shownTab(main), R.id.cityTv));
		// the city's areas and the classes, each after an "all" entry
		List<AreaBean> areas = MainLogic.getIns().getQvyu().getList();
		// Four entries means the all entry, whose name is empty, at index 0, followed by three
		// areas of the user's city.
		assertEquals(4, areas.size());
		assertEquals("", areas.get(0).getName());
		assertEquals("Downtown", areas.get(1).getName());
		// Index 0 is again the all entry, so index 1 holds the first class from the server.
		assertEquals(8, MainLogic.getIns().getFenlei().getList().size());
		assertEquals("Restaurants", MainLogic.getIns().getFenlei().getList().get(1).getName());
	}

	@Test
	public void loginRefusesEmptyNameAndWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both fields are still empty, so the check on the name stops the login with a toast
		// before anything is sent.
		click(root(login), R.id.btn);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

		// After a refused login, neither a session id nor a user name may have been saved.
		refusedLogin(USER, "654321");
		assertEquals("", ConfigApp.getConfig().getString("phpsessid", ""));
		assertEquals("", ConfigApp.getConfig().getString("username", ""));
	}

	@Test
	public void registerThenLogIn() throws Exception {
		String mobile = "13911112222";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(root(login), R.id.tvReg);
		RegActivity1 reg1 = next(login, RegActivity1.class);
		type(root(reg1), R.id.et, mobile);
		// The server records a code for this mobile; the toast shows that the request succeeded
		// and RegActivity2 was started.
		click(root(reg1), R.id.btn);
		RegActivity2 reg2 = next(reg1, RegActivity2.class);
		assertEquals(reg1.getString(R.string.yanzhengmayifasong), ShadowToast.getTextOfLatestToast());

		// Types the code the server recorded for this mobile.
		type(root(reg2), R.id.et, shop.verifyCode(mobile));
		click(root(reg2), R.id.btn);
		RegActivity3 reg3 = next(reg2, RegActivity3.class);
		type(root(reg3), R.id.et1, "abc123");
		// The two entries differ, so the screen refuses them itself with a toast and stays open.
		type(root(reg3), R.id.et2, "abc124");
		click(root(reg3), R.id.btn);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(root(reg3), R.id.et2, "abc123");
		click(root(reg3), R.id.btn);
		// Registration runs in the background; the screen finishes only once the server has
		// accepted it, and the success toast follows.
		waitFor("registration", reg3::isFinishing);
		assertEquals(reg3.getString(R.string.zhuchechenggong), ShadowToast.getTextOfLatestToast());
		// The server answers "1" for a mobile it has registered.
		assertEquals("1", call("user.checkMobileRegistered", "mobile", mobile).getString("data"));

		login(mobile, "abc123");
		assertEquals(mobile, MainLogic.getIns().getUserInfo().getMobile());
	}

	@Test
	public void registerRefusesRegisteredMobileAndWrongCode() {
		RegActivity1 reg1 = Robolectric.buildActivity(RegActivity1.class).setup().get();
		type(root(reg1), R.id.et, USER);
		// A mobile that is already registered is refused before any code is recorded, so
		// verifyCode stays null and no next screen starts.
		assertEquals(reg1.getString(R.string.shoujiyizhuce), toastAfter(() -> click(root(reg1), R.id.btn)));
		assertNull(shop.verifyCode(USER));
		assertNull(shadowOf(reg1).getNextStartedActivity());

		type(root(reg1), R.id.et, "13911112222");
		click(root(reg1), R.id.btn);
		RegActivity2 reg2 = next(reg1, RegActivity2.class);
		// Picks a code that cannot match the recorded one: if that is "000000", "111111" is typed,
		// otherwise "000000".
		type(root(reg2), R.id.et, shop.verifyCode("13911112222").equals("000000") ? "111111" : "000000");
		assertEquals(reg2.getString(R.string.yanzhengmacuowu), toastAfter(() -> click(root(reg2), R.id.btn)));
		assertNull(shadowOf(reg2).getNextStartedActivity());
		assertFalse(reg2.isFinishing());
	}

	@Test
	public void resetForgottenPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// rightBtn on the login screen opens the password reset, the first of two steps.
		click(root(login), R.id.rightBtn);
		ModifyPassActivity1 pass1 = next(login, ModifyPassActivity1.class);
		type(root(pass1), R.id.et1, USER);
		// toastAfter waits for the server's answer, since the toast appears only after the request
		// returns.
		assertEquals(pass1.getString(R.string.yanzhengmayifasong), toastAfter(() -> click(root(pass1), R.id.sendBtn)));

		type(root(pass1), R.id.et2, shop.verifyCode(USER));
		click(root(pass1), R.id.btn);
		ModifyPassActivity2 pass2 = next(pass1, ModifyPassActivity2.class);
		type(root(pass2), R.id.et1, "654321");
		type(root(pass2), R.id.et2, "654321");
		click(root(pass2), R.id.btn);
		// The second step finishes only after the server has taken the new password.
		waitFor("password set", pass2::isFinishing);
		assertEquals(pass2.getString(R.string.mimaxiugaichenggong), ShadowToast.getTextOfLatestToast());

		// The old password must now be refused and the new one accepted, which shows the server's
		// record changed.
		refusedLogin(USER, PASSWORD);
		login(USER, "654321");
		assertEquals("Tester", MainLogic.getIns().getUserInfo().getNickname());
	}

	@Test
	public void editProfileOpensItsScreensAndLogsOut() {
		MainActivity main = login(USER, PASSWORD);
		EditActivity edit = openEdit(main);
		assertEquals("Tester", text(root(edit), R.id.tv1));
		// Each line starts its own screen; next takes that intent from the queue, so every check
		// sees only the screen the line just above opened.
		click(root(edit), R.id.line1);
		next(edit, RegMoreActivity.class);
		click(root(edit), R.id.line2);
		next(edit, ModifyPhoneActivity.class);
		click(root(edit), R.id.line3);
		next(edit, ModifyPassActivity1.class);

		// btn logs out: edit sets RELOGIN as its result and finishes.
		click(root(edit), R.id.btn);
		assertEquals(Constant.RESULT_CODE.RELOGIN, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());
		// Robolectric does not pass results back by itself, so the result is handed to main here;
		// main then starts the login screen, finishes, and clears the stored name, password and
		// session.
		shadowOf(main).receiveResult(edit.getIntent(), Constant.RESULT_CODE.RELOGIN, null);
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("", ConfigApp.getConfig().getString("username", ""));
		assertEquals("", ConfigApp.getConfig().getString("password", ""));
		assertEquals("", ConfigApp.getConfig().getString("phpsessid", ""));
	}

	@Test
	public void editInfoSavedAndReadBack() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		EditActivity edit = openEdit(main);
		click(root(edit), R.id.line1);
		// The controller is kept so the screen's lifecycle can be driven while the gallery picker
		// covers it.
		ActivityController<RegMoreActivity> screen = Robolectric
				.buildActivity(RegMoreActivity.class, shadowOf(edit).getNextStartedActivity()).setup();
		RegMoreActivity more = screen.get();
		View v = root(more);
		assertEquals("Tester", text(v, R.id.nameEt));
		// Both fields start from the profile the server holds.
		assertEquals("1990-01-01", text(v, R.id.timeTv));
		type(v, R.id.nameEt, "Neo");
		click(v, R.id.timeTv);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(1990, picker.getDatePicker().getYear());
		// DatePicker months count from 0, so 4 is May; the screen writes the month plus one
		// without zero padding, which gives "1995-5-20".
		picker.updateDate(1995, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date listener, which the positive click posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1995-5-20", text(v, R.id.timeTv));
		// These radio choices are read back from the server below as identity 3 and personal_info
		// 2.
		click(v, R.id.btn6);
		click(v, R.id.btn9);

		// head photo: picked from the gallery, uploaded, shown round; the picker hides the screen,
		// and what was typed and chosen stays
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Makes the content URI readable through the resolver, serving a 60 by 40 red PNG.
		shadowOf(more.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(redPng(60, 40)));
		click(v, R.id.headImg);
		Intent pick = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Stopping before the result and restarting after it mirror the picker covering the
		// screen; the typed name must survive this round trip.
		screen.pause().stop();
		shadowOf(more).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		screen.restart().resume();
		assertEquals("Neo", text(v, R.id.nameEt));
		ImageView head = (ImageView) v.findViewById(R.id.headImg);
		// The source image is 60 by 40, so a square bitmap with clear corners and a red centre
		// shows that the uploaded head was cropped round and then loaded back.
		waitFor("uploaded head shown", () -> isRedCircle(head.getDrawable()));

		// The save runs in the background; the screen finishes once the server has answered.
		click(v, R.id.sendBtn);
		waitFor("info saved", more::isFinishing);
		JSONObject data = call("user.getUserInfo").getJSONObject("data");
		assertEquals("Neo", data.getString("nickname"));
		assertEquals("1995-5-20", data.getString("birthday"));
		assertEquals(3, data.getInt("identity"));
		assertEquals(2, data.getInt("personal_info"));
		// The head image URL is the one the server returned for the first upload.
		assertEquals("http://shop.example/upload/1.jpg", data.getString("headimgurl"));

		// edit is still open, so line1 starts a new info screen that loads the saved values from
		// the server again.
		click(root(edit), R.id.line1);
		View again = root(next(edit, RegMoreActivity.class));
		assertEquals("Neo", text(again, R.id.nameEt));
		assertEquals("1995-5-20", text(again, R.id.timeTv));
		assertTrue(((RadioButton) again.findViewById(R.id.btn6)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.btn9)).isChecked());
	}

	@Test
	public void changePhoneBindsNewMobile() throws Exception {
		String mobile = "13722223333";
		MainActivity main = login(USER, PASSWORD);
		EditActivity edit = openEdit(main);
		click(root(edit), R.id.line2);
		ModifyPhoneActivity phone = next(edit, ModifyPhoneActivity.class);
		View v = root(phone);
		type(v, R.id.et1, USER);
		assertEquals(phone.getString(R.string.shoujiyizhuce), toastAfter(() -> click(v, R.id.sendBtn)));
		assertNull(shop.verifyCode(USER));

		type(v, R.id.et1, mobile);
		assertEquals(phone.getString(R.string.yanzhengmayifasong), toastAfter(() -> click(v, R.id.sendBtn)));
		type(v, R.id.et2, shop.verifyCode(mobile));
		click(v, R.id.btn);
		waitFor("phone bound", phone::isFinishing);
		assertEquals(phone.getString(R.string.yibangdingxinshouji), ShadowToast.getTextOfLatestToast());
		JSONObject info = call("user.getUserInfo");
		assertEquals(mobile, info.getJSONObject("data").getString("mobile"));
	}

	@Test
	public void failedSaveOfInfoLogsOutThroughEdit() {
		MainActivity main = login(USER, PASSWORD);
		EditActivity edit = openEdit(main);
		click(root(edit), R.id.line1);
		RegMoreActivity more = next(edit, RegMoreActivity.class);
		// Port 1 makes every later request of the app fail; startShop sets the port back for the
		// next test.
		System.setProperty("http.proxyPort", "1"); // the server can no longer be reached
		click(root(more), R.id.sendBtn);
		waitFor("save failed", more::isFinishing);
		assertEquals(more.getString(R.string.netwrokerror), ShadowToast.getTextOfLatestToast());
		// A network error while saving shows the error toast and finishes the screen with RELOGIN.
		assertEquals(Constant.RESULT_CODE.RELOGIN, shadowOf(more).getResultCode());
		// edit info's RELOGIN is passed on to the Me tab, which logs out
		shadowOf(edit).receiveResult(more.getIntent(), Constant.RESULT_CODE.RELOGIN, null);
		// edit passes the code on as its own result and finishes, so main receives the logout.
		assertEquals(Constant.RESULT_CODE.RELOGIN, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());
	}

	// ---- helpers

	private static View root(Activity a) {
		// The decor view contains the whole window, so every id in the layout can be found from
		// it.
		return a.getWindow().getDecorView();
	}

	/** Me tab -> line2 -> the edit profile screen. */
	private static EditActivity openEdit(MainActivity main) {
		// Tab 4 is Me; its line2 opens the edit profile screen.
		click(clickTab(main, 4), R.id.line2);
		return next(main, EditActivity.class);
	}

	/** Logs in through the login screen and checks it is refused with the failure toast. */
	private static void refusedLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(root(login), R.id.et1, user);
		type(root(login), R.id.et2, password);
		// A refused login shows a toast whose text is empty, and the screen neither starts
		// anything nor finishes.
		assertEquals("", toastAfter(() -> click(root(login), R.id.btn)));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	private static byte[] redPng(int w, int h) {
		// An opaque red ARGB_8888 bitmap; PNG is lossless, so every pixel of the stream is pure
		// red.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A square bitmap, red (as uploaded, through JPEG) in the middle and clear in the corners. */
	private static boolean isRedCircle(Drawable d) {
		// While loading, the view may hold a placeholder that is not a BitmapDrawable; returning
		// false lets waitFor keep polling.
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// The thresholds allow the colour drift that JPEG adds: red above 200, green and blue
		// below 60.
		int mid = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return b.getWidth() == b.getHeight() && Color.alpha(b.getPixel(0, 0)) == 0
				&& Color.red(mid) > 200 && Color.green(mid) < 60 && Color.blue(mid) < 60;
	}
}
