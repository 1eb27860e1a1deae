/*
 * Drives the store-facing screens under Robolectric: the stores and deals tabs with their area and
 * class filters, paging and favorites, the store page with its dishes, cart, coupons, comments and
 * article pages, the picture viewer's zoom and pan, and the coupon detail through to the pay
 * screen. Lists are read through helpers that scroll a list position into view and count header
 * views, so positions passed to row and pick include headers. Every check waits for the
 * asynchronous server replies with waitFor before it reads views. The server's answers are read
 * again with call where a screen should show them unchanged.
 */
package com.veltevio.keyueapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltevio.keyueapp.act.EditActivity;
import com.veltevio.keyueapp.act.FreeDetailActivity;
import com.veltevio.keyueapp.act.MainActivity;
import com.veltevio.keyueapp.act.PayActivity;
import com.veltevio.keyueapp.act.PictureShowActivity;
import com.veltevio.keyueapp.act.StoreMainActivity;
import com.veltevio.keyueapp.bean.DishBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.Md5Encode;
import com.veltevio.keyueapp.util.PictureUtil;
import com.veltevio.keyueapp.view.ImageViewTouch;
import com.veltevio.keyueapp.view.MyViewPager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends AppTestCase {

	@Test
	public void storesTabFiltersByAreaAndClassPagesCollectsAndOpensStore() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		View f2 = clickTab(main, 2);
		PullToRefreshListView refresh = (PullToRefreshListView) f2.findViewById(R.id.refreshView);
		ListView stores = list(f2, R.id.refreshView);
		// The first page holds 10 stores.
		waitFor("first page", () -> rows(stores) == 10);
		// a page that could not be fetched is asked for again on the next pull
		System.setProperty("http.proxyPort", "1");
		assertEquals(main.getString(R.string.netwrokerror), toastAfter(() -> pullUp(refresh)));
		System.setProperty("http.proxyPort", "" + shop.getPort());
		waitFor("pull done", () -> !refresh.isRefreshing());
		pullUp(refresh);
		// The retried pull adds the remaining 2 stores, 10 + 2 = 12, and the pull after that finds
		// nothing more and leaves the count at 12.
		waitFor("second page", () -> rows(stores) == 12 && !refresh.isRefreshing());
		pullUp(refresh);
		waitFor("nothing more", () -> !refresh.isRefreshing());
		assertEquals(12, rows(stores));

		// area Downtown -> its trading area Market Street
		click(f2, R.id.btnCity);
		assertEquals(View.VISIBLE, f2.findViewById(R.id.cityChooseLayout).getVisibility());
		// Position 0 of the area list is the "all" row, so position 1 is the first real area,
		// Downtown, whose two trading areas then load into the second list.
		pick((ListView) f2.findViewById(R.id.cityListView1), 1);
		ListView trades = (ListView) f2.findViewById(R.id.cityListView2);
		waitFor("trading areas", () -> trades.getCount() == 2);
		assertEquals("Station Square", text(row(trades, 1), R.id.tv));
		pick(trades, 0);
		// Choosing a trading area reloads the list with only that area's 3 stores and shows the
		// area's name.
		waitFor("stores of Market Street", () -> rows(stores) == 3);
		assertEquals("Market Street", text(f2, R.id.areaTv));
		assertEquals(Arrays.asList("Golden Wok", "Bean Corner", "Crust and Crumb"), names(stores));

		// class Bakeries has no sorts: it filters by itself
		click(f2, R.id.btnClassify);
		// Position 3 is Bakeries, which has no sorts, so picking it filters at once and closes the
		// class chooser.
		pick((ListView) f2.findViewById(R.id.itemListView1), 3);
		waitFor("bakeries of Market Street", () -> rows(stores) == 1);
		assertEquals("Bakeries", text(f2, R.id.itemTv));
		assertEquals(View.GONE, f2.findViewById(R.id.itemChooseLayout).getVisibility());
		// With one header view, list position 1 is the first and only store row.
		View crust = row(stores, 1);
		assertEquals("Crust and Crumb", text(crust, R.id.name));
		assertFalse(crust.findViewById(R.id.collectionBtn).isSelected());

		int toasts = ShadowToast.shownToastCount();
		click(crust, R.id.collectionBtn);
		waitFor("collected", () -> row(stores, 1).findViewById(R.id.collectionBtn).isSelected());
		// Collecting shows exactly one toast and switches the row's button to selected once the
		// server has stored it.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Store 11 is now among the user's collected store ids.
		assertTrue(collectedIds().contains("11"));

		click(row(stores, 1), R.id.body);
		StoreMainActivity store = next(main, StoreMainActivity.class);
		assertEquals("11", store.getIntent().getStringExtra(""));
		waitFor("store info", () -> text(store.getWindow().getDecorView(), R.id.storeName).equals("Crust and Crumb"));

		// logged out and in again, the tab starts afresh: no filter is kept
		click(clickTab(main, 4), R.id.line2);
		EditActivity edit = next(main, EditActivity.class);
		click(edit.getWindow().getDecorView(), R.id.btn);
		shadowOf(main).receiveResult(edit.getIntent(), Constant.RESULT_CODE.RELOGIN, null);
		View again = clickTab(login(USER, PASSWORD), 2);
		// After logging in again the stores tab shows the unfiltered first page of 10 with no area
		// label.
		waitFor("every store", () -> rows(list(again, R.id.refreshView)) == 10);
		assertEquals("", text(again, R.id.areaTv));
	}

	@Test
	public void dealsTabListsOnSaleAndFreeCouponsByAreaAndClassAndOpensStore() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		View f3 = clickTab(main, 3);
		ListView deals = list(f3, R.id.refreshView);
		// The deals tab opens on the on-sale coupons, 2 of them, with the coupon names in each
		// row's content view.
		waitFor("on-sale coupons", () -> rows(deals) == 2);
		assertEquals(Arrays.asList("Lunch Set Coupon", "Coffee Voucher"), coupons(deals));
		assertEquals("30.0", text(row(deals, 1), R.id.priceTv));

		click(f3, R.id.btnFree);
		// The free button switches the same list to the free coupons.
		waitFor("free coupons", () -> coupons(deals).equals(Arrays.asList("Free Tea Coupon", "Free Hair Check")));

		// area Downtown -> Market Street: only Golden Wok's free tea is left
		click(f3, R.id.btnCity);
		pick((ListView) f3.findViewById(R.id.cityListView1), 1);
		ListView trades = (ListView) f3.findViewById(R.id.cityListView2);
		waitFor("trading areas", () -> trades.getCount() == 2);
		pick(trades, 0);
		// The area filter applies to whichever coupon kind is shown, and it is kept when switching
		// back to on-sale below.
		waitFor("free coupons of Market Street", () -> coupons(deals).equals(Arrays.asList("Free Tea Coupon")));
		assertEquals("Market Street", text(f3, R.id.areaTv));

		click(f3, R.id.btnOnSale);
		waitFor("on-sale coupons of Market Street", () -> rows(deals) == 2 && coupons(deals).contains("Lunch Set Coupon"));

		// class Cafes -> its sort Coffee
		click(f3, R.id.btnClassify);
		// Class position 2 is Cafes, which has sorts, so the second list fills and the filter
		// waits for a sort to be picked.
		pick((ListView) f3.findViewById(R.id.itemListView1), 2);
		ListView sorts = (ListView) f3.findViewById(R.id.itemListView2);
		waitFor("sorts", () -> sorts.getCount() == 2);
		assertEquals("Coffee", text(row(sorts, 0), R.id.tv));
		pick(sorts, 0);
		waitFor("coffee coupons", () -> coupons(deals).equals(Arrays.asList("Coffee Voucher")));
		assertEquals("Coffee", text(f3, R.id.itemTv));

		// Position 1 is the first coupon row after the header, and picking it opens its store, id
		// 3, on the coupons tab with that coupon listed.
		pick(deals, 1);
		StoreMainActivity store = next(main, StoreMainActivity.class);
		assertEquals("3", store.getIntent().getStringExtra(""));
		View page = store.getWindow().getDecorView();
		waitFor("store info", () -> text(page, R.id.storeName).equals("Bean Corner"));
		assertTrue(((RadioButton) page.findViewById(R.id.btn2)).isChecked());
		ListView right = list(page, R.id.rel1);
		waitFor("its coupons", () -> coupons(right).equals(Arrays.asList("Coffee Voucher")));
	}

	@Test
	public void storePageShowsInfoFiltersDishesFillsCartAndShowsCouponsCommentsAndPages() throws Exception {
		login(USER, PASSWORD);
		StoreMainActivity store = openStore("1");
		View page = store.getWindow().getDecorView();
		ListView right = list(page, R.id.rel1);
		// Store 1 lists 4 dishes in all before any menu class is picked.
		waitFor("dishes", () -> rows(right) == 4);
		assertEquals("Golden Wok", text(page, R.id.storeName));
		assertEquals("10:00-22:00", text(page, R.id.storeTime));
		assertEquals("2", text(page, R.id.imgCount));
		// The ky button shows the body2 info panel with the store's points and rating, and a tap
		// on the panel hides it again.
		click(page, R.id.ky);
		View info = page.findViewById(R.id.body2);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("200", text(info, R.id.jifenTv));
		assertEquals(4.5f, ((RatingBar) info.findViewById(R.id.ratingbar)).getRating(), 0.01f);
		click(info, R.id.body2);
		assertEquals(View.GONE, info.getVisibility());

		// menu classes filter the dishes
		ListView menu = (ListView) page.findViewById(R.id.leftListView);
		// Menu position 1 is Drinks, which limits the right list to its dishes; the names are
		// sorted so the check does not rely on row order.
		pick(menu, 1);
		assertEquals("Drinks", text(page, R.id.title));
		assertEquals(Arrays.asList("Green Tea", "Lemonade"), sorted(texts(right, R.id.nameTv)));
		addInDialog(right, "Green Tea", 1);
		pick(menu, 0);
		assertEquals(Arrays.asList("Fried Rice", "Roast Duck"), sorted(texts(right, R.id.nameTv)));
		addInDialog(right, "Roast Duck", 2);
		// 2 x 20.0 x 8 x 0.1 + 1 x 5.0 x 10 x 0.1
		assertEquals("2", text(page, R.id.countTv));
		assertEquals("37.00", text(page, R.id.feeTv));
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom).getVisibility());

		// the cart: + and - on a dish change the total
		click(page, R.id.countRel);
		ListView cart = (ListView) page.findViewById(R.id.itemList);
		View tea = row(cart, texts(cart, R.id.name).indexOf("Green Tea"));
		click(tea, R.id.jia);
		// One more tea adds 5.00: 37.00 + 5.00 = 42.00, and taking it away gives back 37.00.
		waitFor("total with 2 teas", () -> text(page, R.id.feeTv).equals("42.00"));
		assertEquals("2份", text(tea, R.id.count));
		click(tea, R.id.jian);
		waitFor("total with 1 tea", () -> text(page, R.id.feeTv).equals("37.00"));

		click(page, R.id.btn2);
		// btn2 switches the right list to the store's coupons, on-sale and free together.
		waitFor("coupons", () -> coupons(right).equals(Arrays.asList("Lunch Set Coupon", "Free Tea Coupon")));
		click(page, R.id.btn6);
		ListView comments = list(page, R.id.accesslList);
		// btn6 shows the comments list with its 3 comments; row 1 is checked for name, text and
		// stars.
		assertEquals(3, rows(comments));
		assertEquals("Bob", text(row(comments, 1), R.id.nameTv));
		assertEquals("A bit noisy.", text(row(comments, 1), R.id.content));
		assertEquals(3f, ((RatingBar) row(comments, 1).findViewById(R.id.ratingbar)).getRating(), 0.01f);

		// about / join pages show the store's articles as the app asks for them
		String about = call("article.getArticleDetail", "merchant_id", "1").getString("data");
		click(page, R.id.btn3);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rel3).getVisibility());
		assertEquals(about, shadowOf((WebView) page.findViewById(R.id.aboutUs)).getLastLoadDataWithBaseURL().data);
		click(page, R.id.btn4);
		assertEquals(about, shadowOf((WebView) page.findViewById(R.id.content4)).getLastLoadDataWithBaseURL().data);

		// a store with no ratings yet opens with no stars
		View unrated = openStore("14").getWindow().getDecorView();
		waitFor("unrated store", () -> text(unrated, R.id.storeName).equals("Mill Cafe"));
		assertEquals(0f, ((RatingBar) unrated.findViewById(R.id.ratingbar)).getRating(), 0f);
	}

	@Test
	public void storePicturesLoadPageZoomAndPan() throws Exception {
		// as on a device: no bitmap for a file that isn't there (else the file cache always "hits")
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		login(USER, PASSWORD);
		StoreMainActivity store = openStore("1");
		View page = store.getWindow().getDecorView();
		// imgCount shows the number of store pictures, 2, once they have loaded.
		waitFor("store pictures", () -> text(page, R.id.imgCount).equals("2"));
		click(page, R.id.btn3);
		// bigimg on the btn3 page opens PictureShowActivity with the store's pictures in a pager.
		click(page, R.id.bigimg);
		PictureShowActivity show = next(store, PictureShowActivity.class);
		MyViewPager pager = (MyViewPager) show.findViewById(R.id.viewPager);
		// Pages are added as pictures arrive, so picture returns null until both pages exist and
		// both hold a bitmap.
		waitFor("both pictures", () -> picture(pager, 0) != null && picture(pager, 1) != null);
		assertEquals(40, picture(pager, 1).getWidth());
		ImageViewTouch first = (ImageViewTouch) pager.getChildAt(0).findViewById(R.id.imageViewTouch);
		// LoaderImpl kept each picture the stand-in serves in its file cache, under the MD5 of its URL
		JSONArray urls = call("article.getCustFlashList", "merchant_id", "1").getJSONArray("data");
		for (int i = 0; i < urls.length(); i++) {
			// Each cached file sits under ky/nomarl in external storage, named by the MD5 of its
			// URL, and must match the bytes served at that URL.
			File cached = new File(Environment.getExternalStorageDirectory(), "ky/nomarl/" + Md5Encode.MD5Encode(urls.getString(i)));
			try (InputStream in = new URL(urls.getString(i)).openStream()) {
				assertArrayEquals(PictureUtil.getBytes(in), Files.readAllBytes(cached.toPath()));
			}
		}
		View.OnTouchListener touch = shadowOf(pager).getOnTouchListener();
		// The scale that fits the first picture to the view is kept, so the zoomed scale can be
		// checked against it.
		float fit = matrix(first, Matrix.MSCALE_X);

		// a double tap zooms in to the largest zoom
		long t = SystemClock.uptimeMillis();
		// Two taps at the same point, with the second 150 ms after the first starts, make a double
		// tap.
		touch(touch, pager, t, MotionEvent.ACTION_DOWN, 160, 200);
		touch(touch, pager, t + 50, MotionEvent.ACTION_UP, 160, 200);
		touch(touch, pager, t + 150, MotionEvent.ACTION_DOWN, 160, 200);
		touch(touch, pager, t + 200, MotionEvent.ACTION_UP, 160, 200);
		assertEquals(first.mMaxZoom, first.getScale(), 0.001f);
		// At the largest zoom the matrix scale is the fit scale times mMaxZoom.
		assertEquals(fit * first.mMaxZoom, matrix(first, Matrix.MSCALE_X), 0.001f);

		// a drag pans the zoomed picture
		float x = matrix(first, Matrix.MTRANS_X);
		// A drag from x 160 to x 100 moves the zoomed picture 60 to the left, so its x translation
		// drops by exactly 60.
		touch(touch, pager, t + 1000, MotionEvent.ACTION_DOWN, 160, 200);
		touch(touch, pager, t + 1050, MotionEvent.ACTION_MOVE, 100, 200);
		touch(touch, pager, t + 1100, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(x - 60, matrix(first, Matrix.MTRANS_X), 0.001f);

		// another double tap zooms out; then a swipe pages to the second picture
		touch(touch, pager, t + 2000, MotionEvent.ACTION_DOWN, 160, 200);
		touch(touch, pager, t + 2050, MotionEvent.ACTION_UP, 160, 200);
		touch(touch, pager, t + 2150, MotionEvent.ACTION_DOWN, 160, 200);
		touch(touch, pager, t + 2200, MotionEvent.ACTION_UP, 160, 200);
		assertEquals(1f, first.getScale(), 0.001f);
		// Five moves of 50 px each, 20 ms apart, take the finger from 280 to 30: a fast leftward
		// swipe that turns to page 1.
		touch(touch, pager, t + 3000, MotionEvent.ACTION_DOWN, 280, 200);
		for (int i = 1; i <= 5; i++) {
			touch(touch, pager, t + 3000 + i * 20, MotionEvent.ACTION_MOVE, 280 - i * 50, 200);
		}
		touch(touch, pager, t + 3120, MotionEvent.ACTION_UP, 30, 200);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void couponDetailShowsTheCouponAndBuysItAsQueueOrder() throws Exception {
		login(USER, PASSWORD);
		StoreMainActivity store = openStore("1");
		View page = store.getWindow().getDecorView();
		ListView right = list(page, R.id.rel1);
		click(page, R.id.btn2);
		waitFor("coupons", () -> coupons(right).equals(Arrays.asList("Lunch Set Coupon", "Free Tea Coupon")));
		// Position 1 is the first coupon row after the header, Lunch Set Coupon, which opens its
		// coupon detail.
		pick(right, 1);
		FreeDetailActivity detail = next(store, FreeDetailActivity.class);
		View d = detail.getWindow().getDecorView();
		assertEquals("Golden Wok", text(d, R.id.ky));
		assertEquals("Lunch Set Coupon", text(d, R.id.nameTv));
		assertEquals("30.0", text(d, R.id.feeTv));
		assertEquals("Two mains and a drink for one person, weekdays 11:00-14:00.",
				shadowOf((WebView) d.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data);

		// Buying puts exactly one coupon into MainLogic's buy list, id 5 with count 1, and opens
		// the pay screen with type 1.
		click(d, R.id.buyBtn);
		PayActivity pay = next(detail, PayActivity.class);
		assertEquals(1, pay.getIntent().getIntExtra("type", 0));
		List<DishBean> buy = MainLogic.getIns().getBuyList();
		assertEquals(1, buy.size());
		assertEquals("5", buy.get(0).getId());
		assertEquals(1, buy.get(0).getCount());
		View p = pay.getWindow().getDecorView();
		// The pay screen shows that one item at 30.00 and hides the time row.
		assertEquals("1", text(p, R.id.countTv));
		assertEquals("30.00", text(p, R.id.feeTv));
		assertEquals(View.GONE, p.findViewById(R.id.timeRel).getVisibility());
	}

	@Test
	public void storesTabRefusesCollectingTwiceFollowsTheAreaChosenOnDealsTabAndResetsToAll() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		View f2 = clickTab(main, 2);
		ListView stores = list(f2, R.id.refreshView);
		waitFor("first page", () -> rows(stores) == 10);
		// Bean Corner is already a favorite: collecting it again is refused with the server's message
		View bean = row(stores, names(stores).indexOf("Bean Corner") + 1);
		assertTrue(bean.findViewById(R.id.collectionBtn).isSelected());
		click(bean, R.id.collectionBtn);
		waitFor("refusal", () -> "This store is already in your favorites".equals(ShadowToast.getTextOfLatestToast()));

		// Eastside has no trading areas: chosen on the deals tab, it filters by itself, there and here
		View f3 = clickTab(main, 3);
		click(f3, R.id.btnCity);
		// Area position 2 is Eastside, which has no trading areas, so picking it filters at once
		// and closes the chooser.
		pick((ListView) f3.findViewById(R.id.cityListView1), 2);
		waitFor("area chosen", () -> text(f3, R.id.areaTv).equals("Eastside"));
		assertEquals(View.GONE, f3.findViewById(R.id.cityChooseLayout).getVisibility());
		clickTab(main, 2);
		// The area chosen on the deals tab also applies to the stores tab, which reloads with
		// Eastside's 4 stores.
		waitFor("stores of Eastside", () -> rows(stores) == 4);
		assertEquals(Arrays.asList("Leaf Tea Room", "Morning Bakery", "Iron Gym", "Night Owl Bar"), names(stores));
		assertEquals("Eastside", text(f2, R.id.areaTv));

		// the first row of the areas, "all", drops the area
		click(f2, R.id.btnCity);
		// Position 0 is the "all" row, which drops the area and brings back the first page of 10.
		pick((ListView) f2.findViewById(R.id.cityListView1), 0);
		waitFor("all stores", () -> rows(stores) == 10);
	}

	@Test
	public void storePageOfAnUnknownStoreShowsTheServersMessage() {
		login(USER, PASSWORD);
		StoreMainActivity store = openStore("99");
		// Store 99 is unknown: the server's message is shown as a toast and the store name is
		// never filled in.
		waitFor("refusal", () -> "Unknown store".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(store.getWindow().getDecorView(), R.id.storeName));
	}

	// ---- helpers

	/** The shown view of list position pos (headers counted), scrolled into view. */
	private static View row(ListView lv, int pos) {
		// setSelection scrolls the list so that pos comes into view; the row exists only once pos
		// lies between the first and last visible positions.
		lv.setSelection(pos);
		waitFor("row " + pos, () -> lv.getChildCount() > 0 && pos >= lv.getFirstVisiblePosition()
				&& pos <= lv.getLastVisiblePosition());
		// Child views are numbered from the first visible position, so pos minus that position is
		// the child index.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static void pick(ListView lv, int pos) {
		// The row's view is passed on to the click, as a real tap on the list would pass it.
		lv.performItemClick(row(lv, pos), pos, 0);
	}

	/** The texts of view id in the list's rows, top to bottom. */
	private static List<String> texts(ListView lv, int id) {
		List<String> texts = new ArrayList<>();
		// Positions run from the header count up to the header count plus rows(lv), so header
		// views are skipped and each row is scrolled into view before it is read.
		for (int i = 0; i < rows(lv); i++) {
			texts.add(text(row(lv, i + lv.getHeaderViewsCount()), id));
		}
		return texts;
	}

	private static List<String> names(ListView lv) {
		return texts(lv, R.id.name);
	}

	private static List<String> coupons(ListView lv) {
		return texts(lv, R.id.content);
	}

	private static List<String> sorted(List<String> l) {
		// Sorts the list in place and returns that same list.
		Collections.sort(l);
		return l;
	}

	private static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** Opens the store page as the app does: the store id in extra "". */
	private static StoreMainActivity openStore(String id) {
		// The store id goes in the extra whose key is "", and setup then runs the activity through
		// its lifecycle up to resumed.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreMainActivity.class).putExtra("", id);
		return Robolectric.buildActivity(StoreMainActivity.class, i).setup().get();
	}

	/** Taps the dish, sets its count to n with the dialog's + and -, and closes the dialog. */
	private static void addInDialog(ListView dishes, String name, int n) {
		pick(dishes, texts(dishes, R.id.nameTv).indexOf(name) + dishes.getHeaderViewsCount());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(name, ((TextView) d.findViewById(R.id.name)).getText().toString());
		// Plus is tapped n + 1 times and minus once, so both buttons are used and the count ends
		// at n.
		for (int i = 0; i <= n; i++) {
			d.findViewById(R.id.jia).performClick();
		}
		d.findViewById(R.id.jian).performClick();
		assertEquals(n + "份", ((TextView) d.findViewById(R.id.count)).getText().toString());
		d.findViewById(R.id.closeBtn).performClick();
		// The dialog is awaited until closed, so the next dish's dialog is the latest one when it
		// opens.
		waitFor("dish dialog closed", () -> !d.isShowing());
	}

	/** The picture page n of the pager shows (pages are added in order). */
	private static Bitmap picture(MyViewPager pager, int n) {
		// A page not yet added gives null instead of failing, which lets waitFor poll for it.
		return n < pager.getChildCount()
				? ((ImageViewTouch) pager.getChildAt(n).findViewById(R.id.imageViewTouch)).mBitmapDisplayed.getBitmap()
				: null;
	}

	private static float matrix(ImageViewTouch v, int index) {
		// The matrix holds nine values in row order, and index picks one of them, such as MSCALE_X
		// or MTRANS_X.
		float[] values = new float[9];
		v.getImageViewMatrix().getValues(values);
		return values[index];
	}

	private static void touch(View.OnTouchListener l, View v, long time, int action, float x, float y) {
		// Each event is made with its own time as both down time and event time, handed straight
		// to the pager's touch listener, and then recycled.
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		l.onTouch(v, e);
		e.recycle();
	}
}
