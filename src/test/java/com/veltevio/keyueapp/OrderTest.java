/*
 * Drives the ordering screens end to end under Robolectric and checks each screen's views against
 * what the server calls (call) report afterwards. Every test logs in first, then walks the app by
 * clicks: store cart to PayActivity to PaySuccessActivity, and the Me tab into my orders, order
 * detail, refund, my refunds, comments and integral. PayTask.setPaidForTest decides the payment
 * outcome before a pay click, and shop.markPaid records that payment on the server side. Times
 * cross the boundary as epoch seconds, which time and secs convert to and from the
 * minute-precision text the screens show, both in the default time zone.
 */
package com.veltevio.keyueapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TimePicker;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltevio.keyueapp.act.IntgeralActivity;
import com.veltevio.keyueapp.act.MainActivity;
import com.veltevio.keyueapp.act.MyBackActivity;
import com.veltevio.keyueapp.act.MyIntgeralAcitivity;
import com.veltevio.keyueapp.act.MyOrderActivity;
import com.veltevio.keyueapp.act.OrderBackActivity;
import com.veltevio.keyueapp.act.OrderDetailActivity;
import com.veltevio.keyueapp.act.PayActivity;
import com.veltevio.keyueapp.act.PaySuccessActivity;
import com.veltevio.keyueapp.act.StoreMainActivity;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.view.PassDialog;
import com.veltevio.keyueapp.view.RecordDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Order and pay, pay success, my orders, order detail, refund, my refunds, comments, integral. */
public class OrderTest extends AppTestCase {

	@Test
	public void orderFromTheCartIsAddedAndPaid() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		View home = shownTab(main);
		// Tapping the store row's body opens StoreMainActivity, which next then picks up as the
		// started activity.
		click(row((ListView) home.findViewById(R.id.listView), R.id.name, "Golden Wok"), R.id.body);
		StoreMainActivity store = next(main, StoreMainActivity.class);
		ListView dishes = ((PullToRefreshListView) store.findViewById(R.id.rel1)).getRefreshableView();
		// The cart is filled through each dish's dialog, so the totals below come from the app's
		// own pricing and not from the test.
		addToCart(dishes, "Roast Duck", 2);
		addToCart(dishes, "Green Tea", 1);
		// The count is of distinct dishes, not of units: two ducks and one tea make 2, not 3.
		assertEquals("2", text(store.getWindow().getDecorView(), R.id.countTv));
		double cartTotal = Double.parseDouble(text(store.getWindow().getDecorView(), R.id.feeTv));
		// Two Roast Duck at 16.0 plus one Green Tea at 5.0 gives 32.0 + 5.0 = 37.0, the same
		// per-dish prices the order detail test reads.
		assertEquals(37.0, cartTotal, 0.001);

		click(store.findViewById(R.id.bottom), R.id.sendBtn);
		PayActivity pay = next(store, PayActivity.class);
		View v = pay.getWindow().getDecorView();
		// The pay screen must carry over the cart total unchanged.
		assertEquals(cartTotal, Double.parseDouble(text(v, R.id.feeTv)), 0.001);
		// Each click on send with a required field still empty gives that field's toast, in field
		// order: name, phone, time, then number of people.
		assertEquals("请输入预约人姓名", toastAfter(() -> click(v, R.id.sendBtn)));
		type(v, R.id.nameEt, "Alice");
		assertEquals("", toastAfter(() -> click(v, R.id.sendBtn)));
		type(v, R.id.phoneEt, "13911112222");
		assertEquals("请输入预约时间", toastAfter(() -> click(v, R.id.sendBtn)));
		click(v, R.id.timeEt);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2030, 0, 15);
		((TimePicker) picker.findViewById(R.id.timepicker)).setHour(18);
		((TimePicker) picker.findViewById(R.id.timepicker)).setMinute(30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time text is filled after the dialog's positive button, so the test waits for it and
		// does not read it at once.
		waitFor("time set", () -> text(v, R.id.timeEt).equals("2030-01-15 18:30"));
		assertEquals("请输入预约人数", toastAfter(() -> click(v, R.id.sendBtn)));
		type(v, R.id.countEt, "2");
		type(v, R.id.moreEt, "Window seat");

		// added, pay info fetched, and the payment stand-in answers unpaid: the app says so and stays
		assertEquals("", toastAfter(() -> click(v, R.id.sendBtn)));
		// With the payment reported unpaid, the screen neither closes nor starts another activity.
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(pay).peekNextStartedActivity());
		// fetch_num 1 from firstRow 0 returns only the newest order, which is the one just added.
		JSONObject order = call("order.getOrderList", "firstRow", "0", "fetch_num", "1").getJSONObject("data")
				.getJSONArray("order_list").getJSONObject(0);
		String orderId = order.getString("order_id");
		// A status of 0 marks the order as added but not yet paid.
		assertEquals(0, order.getInt("order_status"));
		assertEquals(cartTotal, order.getDouble("total_amount"), 0.001);
		JSONObject info = call("order.getOrderInfo", "order_id", orderId).getJSONObject("data");
		// The contact, people count and remark typed above are stored as given, and meal_time
		// holds the chosen time as epoch seconds, which secs computes from the same text.
		assertEquals("Alice|13911112222|2|Window seat|" + secs("2030-01-15 18:30"), info.getString("consignee") + "|"
				+ info.getString("mobile") + "|" + info.getString("people_num") + "|" + info.getString("user_remark")
				+ "|" + info.getString("meal_time"));
		assertTrue(order.getString("item_list").contains("Roast Duck x2"));
		assertTrue(order.getString("item_list").contains("Green Tea x1"));

		// From here the payment reports success, so the next send click pays the order that
		// already exists and the pay screen finishes.
		PayTask.setPaidForTest(true);
		click(v, R.id.sendBtn);
		waitFor("paid", pay::isFinishing);
		shop.markPaid(orderId);
		assertEquals(7,
				call("order.getOrderList", "firstRow", "0", "fetch_num", "1").getJSONObject("data").getInt("total"));
		// The pay screen returns PAY_SUCCESS to its caller and passes the order id on to
		// PaySuccessActivity.
		assertEquals(Constant.RESULT_CODE.PAY_SUCCESS, shadowOf(pay).getResultCode());
		assertEquals(orderId, next(pay, PaySuccessActivity.class).getIntent().getStringExtra(""));
		// Feeding PAY_SUCCESS back to the store empties its cart: the count drops to 0 and the
		// bottom cart bar hides, while the dish list is left alone.
		shadowOf(store).receiveResult(pay.getIntent(), Constant.RESULT_CODE.PAY_SUCCESS, null);
		assertEquals("0", text(store.getWindow().getDecorView(), R.id.countTv));
		// the store's dishes stay listed
		assertEquals(4, rows(dishes));
		assertEquals(View.GONE, store.findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void paySuccessShowsTheOrdersShopCodeItemsAndTime() throws Exception {
		// btn1 on the Me tab opens my orders.
		MyOrderActivity orders = me(login(USER, PASSWORD), R.id.btn1, MyOrderActivity.class);
		PayTask.setPaidForTest(true);
		// Order 202406010006 is unpaid, so its row button is the pay action and goes through the
		// same payment path as the pay screen.
		click(row(list(orders), R.id.signTv, "202406010006"), R.id.btn);
		waitFor("paid", () -> shadowOf(orders).peekNextStartedActivity() != null);
		// Order 202406010006 has id 6, so id 6 is the one marked paid on the server.
		shop.markPaid("6");
		PaySuccessActivity ok = next(orders, PaySuccessActivity.class);
		assertEquals(Constant.RESULT_CODE.PAY_SUCCESS, shadowOf(orders).getResultCode());
		View v = ok.getWindow().getDecorView();
		waitFor("order info", () -> text(v, R.id.nameTv).equals("Golden Wok"));
		String code = call("order.getOrderInfo", "order_id", "6").getJSONObject("data").getString("confirm_code");
		// The confirm code is 8 characters long and the screen shows it unchanged.
		assertEquals(8, code.length());
		assertEquals(code, text(v, R.id.passTv));
		// Each item is shown as its name followed directly by its count, one item per line.
		assertEquals("Roast Duck1\nLemonade2", text(v, R.id.contentTv));
		assertEquals(time(1717408800), text(v, R.id.timeTv));
	}

	@Test
	public void myOrdersPageInAndEachStatusHasItsAction() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		// Five more orders on top of the six seeded ones make 11, one more than the first page of
		// 10 holds.
		for (int i = 0; i < 5; i++) {
			call("order.addOrder", "order_type", "1", "realname", "Tester", "mobile", USER, "item_str", "2", "number_str", "1");
		}
		MyOrderActivity orders = me(main, R.id.btn1, MyOrderActivity.class);
		ListView lv = list(orders);
		waitFor("first page", () -> rows(lv) == 10);
		pullUp((PullToRefreshListView) orders.findViewById(R.id.refreshView));
		// Pulling up fetches the second page, which holds only the eleventh order.
		waitFor("second page", () -> rows(lv) == 11);
		// The oldest seeded order is looked up after the second page has arrived.
		row(lv, R.id.signTv, "202405010001");

		// unpaid -> pay: the payment stand-in answers unpaid, the app says so and opens nothing
		assertEquals("", toastAfter(() -> click(row(lv, R.id.signTv, "202406010006"), R.id.btn)));
		assertNull(shadowOf(orders).peekNextStartedActivity());
		// paid -> its pass code, and its refund button opens the refund screen for it
		View paid = row(lv, R.id.signTv, "202405200003");
		click(paid, R.id.btn);
		waitFor("pass dialog", () -> ShadowDialog.getLatestDialog() instanceof PassDialog);
		assertEquals("50010003", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.passTv));
		click(paid, R.id.backBtn);
		assertEquals("3", next(orders, OrderBackActivity.class).getIntent().getStringExtra(""));
		// used -> comment dialog: score and text sent, stored, and the list is reloaded
		click(row(lv, R.id.signTv, "202405050002"), R.id.btn);
		waitFor("comment dialog", () -> ShadowDialog.getLatestDialog() instanceof RecordDialog);
		Dialog comment = ShadowDialog.getLatestDialog();
		((RatingBar) comment.findViewById(R.id.ratingbar)).setRating(4);
		type(comment.getWindow().getDecorView(), R.id.et, "Good fried rice");
		click(comment.getWindow().getDecorView(), R.id.confirmBtn);
		// After the comment is sent the list is fetched again from the start, so the 11 rows fall
		// back to a first page of 10.
		waitFor("reload", () -> rows(lv) == 10);
		JSONObject c = call("order.getCommentList", "firstRow", "0", "fetch_num", "1").getJSONObject("data")
				.getJSONArray("comment_list").getJSONObject(0);
		// The newest comment must belong to order 2 and hold the score of 4 and the text typed in
		// the dialog.
		assertEquals("2|4|Good fried rice", c.getString("order_id") + "|" + c.getInt("score") + "|" + c.getString("remark"));
		// a row opens its order's detail
		click(row(lv, R.id.signTv, "202405220004"), R.id.body);
		assertEquals("4", next(orders, OrderDetailActivity.class).getIntent().getStringExtra(""));
	}

	@Test
	public void orderDetailShowsTheOrderAndOpensItsRefund() {
		MyOrderActivity orders = me(login(USER, PASSWORD), R.id.btn1, MyOrderActivity.class);
		// Order 1 has two dishes, and its detail screen loads them into its own list.
		click(row(list(orders), R.id.signTv, "202405010001"), R.id.body);
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		View v = detail.getWindow().getDecorView();
		ListView items = (ListView) detail.findViewById(R.id.listView);
		waitFor("detail", () -> rows(items) == 2);
		// Each dish row shows its count and its price with their unit suffixes.
		assertEquals("2份|16.0元", text(row(items, R.id.name, "Roast Duck"), R.id.count) + "|"
				+ text(row(items, R.id.name, "Roast Duck"), R.id.price));
		assertEquals("1份|5.0元", text(row(items, R.id.name, "Green Tea"), R.id.count) + "|"
				+ text(row(items, R.id.name, "Green Tea"), R.id.price));
		// The header shows the store, the order number, the pass code and the total with two
		// decimals, 37.00 for this order.
		assertEquals("Golden Wok|202405010001|50010001|37.00", text(v, R.id.nameTv) + "|" + text(v, R.id.noTv) + "|"
				+ text(v, R.id.passTv) + "|" + text(v, R.id.priceTv));
		assertEquals("Tester|13800000000|2|", text(v, R.id.pnameTv) + "|" + text(v, R.id.phoneTv) + "|"
				+ text(v, R.id.pcountTv) + "|" + text(v, R.id.moreTv));
		// The two time fields show the order's two stored times, formatted from epoch seconds by
		// time.
		assertEquals(time(1714550400) + "|" + time(1714640400), text(v, R.id.timeTv) + "|" + text(v, R.id.timeTv2));
		// The detail's send button starts the refund screen for the same order, id 1.
		click(v, R.id.sendBtn);
		assertEquals("1", next(detail, OrderBackActivity.class).getIntent().getStringExtra(""));
	}

	@Test
	public void refundWithAReasonMovesTheOrderToRefunding() throws Exception {
		MyOrderActivity orders = me(login(USER, PASSWORD), R.id.btn1, MyOrderActivity.class);
		click(row(list(orders), R.id.signTv, "202405200003"), R.id.backBtn);
		OrderBackActivity back = next(orders, OrderBackActivity.class);
		RadioGroup group = (RadioGroup) back.findViewById(R.id.group);
		// The refund reasons come from the server, one radio button each, so the group fills
		// asynchronously and is awaited.
		waitFor("reasons", () -> group.getChildCount() == 3);
		assertEquals("My plans changed", ((RadioButton) group.getChildAt(0)).getText().toString());
		assertEquals("The store was closed", ((RadioButton) group.getChildAt(2)).getText().toString());
		assertEquals("Beef Noodles", text(row((ListView) back.findViewById(R.id.listView), R.id.name, "Beef"), R.id.name));
		// The second reason is chosen, which is what lets the refund request go out.
		group.getChildAt(1).performClick();
		click(back.getWindow().getDecorView(), R.id.sendBtn);
		// The refund screen finishes only after the request succeeds.
		waitFor("refund applied", back::isFinishing);
		// Order 3 goes from status 1, paid, to status 4, refunding.
		assertEquals(4, call("order.getOrderInfo", "order_id", "3").getJSONObject("data").getInt("order_status"));
		// Order 4 is already refunding, so with order 3 there are 2 orders in status 4.
		assertEquals(2, call("order.getOrderList", "order_status", "4", "firstRow", "0", "fetch_num", "10")
				.getJSONObject("data").getInt("total"));
	}

	@Test
	public void myRefundsListRefundingAndRefundedOrders() {
		// btn4 on the Me tab opens my refunds, whose body holds one tab fragment per child: 0 for
		// refunding, 1 for refunded.
		MyBackActivity backs = me(login(USER, PASSWORD), R.id.btn4, MyBackActivity.class);
		ViewGroup body = (ViewGroup) backs.findViewById(R.id.body);
		View refunding = row(listIn(body, 0), R.id.signTv, "202405220004");
		assertEquals("Golden Wok|Lunch Set Coupon x1|¥30.0|Refunding", text(refunding, R.id.nameTv) + "|"
				+ text(refunding, R.id.detail) + "|" + text(refunding, R.id.priceTv) + "|" + text(refunding, R.id.statusTv));
		assertEquals(1, rows(listIn(body, 0)));
		// btn2 switches to the refunded tab, which adds child 1 and hides child 0.
		click(backs.getWindow().getDecorView(), R.id.btn2);
		View refunded = row(listIn(body, 1), R.id.signTv, "202405250005");
		assertEquals("Noodle House|Refunded", text(refunded, R.id.nameTv) + "|" + text(refunded, R.id.statusTv));
		assertEquals(1, rows(listIn(body, 1)));
		assertEquals(View.GONE, body.getChildAt(0).getVisibility());
	}

	@Test
	public void myCommentsListTheUsersCommentsOnTwoTabs() {
		// btn3 on the Me tab opens the user's comments, two tab fragments under body.
		MyIntgeralAcitivity comments = me(login(USER, PASSWORD), R.id.btn3, MyIntgeralAcitivity.class);
		ViewGroup body = (ViewGroup) comments.findViewById(R.id.body);
		View rated = row(listIn(body, 0), R.id.nameTv, "Golden Wok");
		// The store's reply is shown under the comment with a fixed prefix in front of it.
		assertEquals("Great roast duck!|商家回复：Thanks for coming!", text(rated, R.id.content) + "|" + text(rated, R.id.back));
		assertEquals(5f, ((RatingBar) rated.findViewById(R.id.ratingbar)).getRating(), 0f);
		click(comments.getWindow().getDecorView(), R.id.btn2);
		row(listIn(body, 1), R.id.nameTv, "Golden Wok");
		assertEquals(1, rows(listIn(body, 1)));
	}

	@Test
	public void integralShowsTheTotalAndItsRecords() {
		// line1 on the Me tab opens the integral screen.
		IntgeralActivity integral = me(login(USER, PASSWORD), R.id.line1, IntgeralActivity.class);
		// The total of 100 is the sum of the two records listed below: 90 for sign-up and 10 for a
		// comment.
		assertEquals("100", text(integral.getWindow().getDecorView(), R.id.jifenTv));
		ListView lv = (ListView) integral.findViewById(R.id.listView);
		View bonus = row(lv, R.id.name, "Sign-up bonus");
		assertEquals("90|" + time(1714550400), text(bonus, R.id.content) + "|" + text(bonus, R.id.time));
		assertEquals("10", text(row(lv, R.id.name, "Comment on order 202405010001"), R.id.content));
		assertEquals(2, rows(lv));
	}

	@Test
	public void refusedRefundAndCommentShowTheirToasts() throws Exception {
		MyOrderActivity orders = me(login(USER, PASSWORD), R.id.btn1, MyOrderActivity.class);
		// an order can be commented on once: the stand-in refuses and the app shows its message
		click(row(list(orders), R.id.signTv, "202405010001"), R.id.btn);
		waitFor("comment dialog", () -> ShadowDialog.getLatestDialog() instanceof RecordDialog);
		Dialog comment = ShadowDialog.getLatestDialog();
		assertEquals("This order has already been commented on",
				toastAfter(() -> click(comment.getWindow().getDecorView(), R.id.confirmBtn)));
		// a refund needs a reason: without one a toast and nothing is sent
		click(row(list(orders), R.id.signTv, "202405200003"), R.id.backBtn);
		OrderBackActivity back = next(orders, OrderBackActivity.class);
		waitFor("reasons", () -> ((RadioGroup) back.findViewById(R.id.group)).getChildCount() == 3);
		// No reason is chosen here, so sending only shows a toast and the screen stays open.
		assertEquals("", toastAfter(() -> click(back.getWindow().getDecorView(), R.id.sendBtn)));
		assertFalse(back.isFinishing());
		// The order's status stays 1, which shows no refund request reached the server.
		assertEquals(1, call("order.getOrderInfo", "order_id", "3").getJSONObject("data").getInt("order_status"));
	}

	// ---- helpers

	/** Opens the dish's dialog from the store's dish list and taps + count times, then closes it. */
	private static void addToCart(ListView dishes, String name, int count) {
		// The dish row is clicked as a list item, which is what opens the dish dialog.
		View r = row(dishes, R.id.nameTv, name);
		dishes.performItemClick(r, dishes.getPositionForView(r), 0);
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < count; i++) {
			click(d.getWindow().getDecorView(), R.id.jia);
		}
		click(d.getWindow().getDecorView(), R.id.closeBtn);
		// The dialog is awaited until closed, so the next dish's dialog is the latest one when it
		// opens.
		waitFor("dialog closed", () -> !d.isShowing());
	}

	/** Clicks the Me tab and the entry, and opens the screen the entry starts. */
	private static <T extends Activity> T me(MainActivity main, int entry, Class<T> cls) {
		// Tab 4 is the Me tab, and entry is the id of the view in it that starts cls.
		click(clickTab(main, 4), entry);
		return next(main, cls);
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh wrapper holds the real ListView, and that inner list is where the
		// rows are.
		return ((PullToRefreshListView) a.findViewById(R.id.refreshView)).getRefreshableView();
	}

	/** The list of the tab fragment shown as the index-th child of body. */
	private static ListView listIn(ViewGroup body, int index) {
		// Tab fragments are added to body only when their tab is first shown, so the index-th
		// child is awaited before it is read.
		waitFor("tab " + index, () -> body.getChildCount() > index);
		return ((PullToRefreshListView) body.getChildAt(index).findViewById(R.id.refreshView)).getRefreshableView();
	}

	private static String time(long secs) {
		// Takes epoch seconds, multiplies them by 1000 for Date, and formats them to the minute in
		// the default zone: 1714550400 becomes the local time of that instant.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(secs * 1000));
	}

	private static String secs(String time) throws Exception {
		// The reverse of time: parses to the minute in the default zone and divides the
		// milliseconds by 1000, so secs(time(s)) gives s back whenever s falls on a whole minute.
		return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000);
	}
}
