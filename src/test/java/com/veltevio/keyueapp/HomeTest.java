/*
 * Tests the home tab's store list, banner, city chooser, search and coupons, along with the Me tab
 * and the favorites, against the data the shop server provides. Each test logs in, finds its views
 * through shownTab or clickTab, waits for background results with waitFor, and checks the server's
 * view through call and collectedIds. The banner test holds the main looper clock with
 * Duration.ZERO so it can step the auto scroll itself. The paging test briefly sets http.proxyPort
 * to 1 to make one request fail.
 */
package com.veltevio.keyueapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.autoscroll.AutoScrollViewPager;
import com.veltevio.keyueapp.act.EditActivity;
import com.veltevio.keyueapp.act.FavoriteActivity;
import com.veltevio.keyueapp.act.IntgeralActivity;
import com.veltevio.keyueapp.act.MainActivity;
import com.veltevio.keyueapp.act.MyBackActivity;
import com.veltevio.keyueapp.act.MyIntgeralAcitivity;
import com.veltevio.keyueapp.act.MyOrderActivity;
import com.veltevio.keyueapp.act.SearchActivity;
import com.veltevio.keyueapp.act.StoreMainActivity;
import com.veltevio.keyueapp.bean.AreaBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.view.MyPullToRefreshScrollView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The home tab, its city, search and coupons, the Me tab and the favorites. */
public class HomeTest extends AppTestCase {

	@Test
	public void homeTabPagesStoresFollowsBannerDotsCollectsAndOpensAStore() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		View home = shownTab(main);
		ListView list = (ListView) home.findViewById(R.id.listView);
		// the clock stays until the banner's pages are checked: this test drives it for them
		waitFor("first page of stores", Duration.ZERO, () -> list.getAdapter().getCount() == 10);
		assertEquals("Golden Wok", rowNames(list).get(0));

		// the banner: one dot per home image of the server, the dot following the page
		int images = call("mall.getMallHomeImgList").getJSONArray("data").length();
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.dotLayout);
		waitFor("banner dots", Duration.ZERO, () -> dots.getChildCount() == images);
		assertEquals(3, images);
		AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.pager2);
		// Before any time passes, the first dot is the current one.
		assertEquals(0, currentDot(dots));
		for (int page = 1; page <= images; page++) {
			// Each 5000 ms of looper time moves the pager one page, so the item goes 1, 2, 3 while
			// the dot wraps: with 3 images, page 3 shows dot 0 again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
			assertEquals(page, pager.getCurrentItem());
			assertEquals(page % images, currentDot(dots));
		}
		waitFor("banner images", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i);
			// Every page must show a loaded image rather than the baocun placeholder resource.
			assertNotEquals(R.drawable.baocun, shadowOf(image.getDrawable()).getCreatedFromResId());
		}

		// pulling up pages in the rest of the stores; a page that could not be fetched is asked for again
		MyPullToRefreshScrollView refresh = (MyPullToRefreshScrollView) home.findViewById(R.id.refreshView);
		System.setProperty("http.proxyPort", "1");
		// With the server cut off, the pull's request fails and shows the network error toast.
		assertEquals(main.getString(R.string.netwrokerror), toastAfter(() -> pullUp(refresh)));
		System.setProperty("http.proxyPort", "" + shop.getPort());
		// The next pull starts only after the failed one has ended.
		waitFor("pull done", () -> !refresh.isRefreshing());
		pullUp(refresh);
		// 12 is the 10 rows of the first page plus 2 more, so the page that failed was requested
		// again rather than skipped.
		waitFor("second page of stores", () -> list.getAdapter().getCount() == 12);

		// collect Golden Wok from its row
		View row = row(list, R.id.name, "Golden Wok");
		assertFalse(row.findViewById(R.id.collectionBtn).isSelected());
		click(row, R.id.collectionBtn);
		// The row is looked up again each round because the list may rebind or reuse its views
		// after the answer.
		waitFor("collected", () -> row(list, R.id.name, "Golden Wok").findViewById(R.id.collectionBtn).isSelected());
		// Golden Wok is store "1" on the server.
		assertTrue(collectedIds().contains("1"));

		// open Noodle House from its row
		click(row(list, R.id.name, "Noodle House"), R.id.body);
		StoreMainActivity store = next(main, StoreMainActivity.class);
		// The store screen receives the store's id, "2" for Noodle House.
		assertEquals("2", store.getIntent().getStringExtra(""));
		View page = store.getWindow().getDecorView();
		waitFor("store name", () -> text(page, R.id.storeName).equals("Noodle House"));
	}

	@Test
	public void changeCityReloadsAreasAndListsThatCitysStores() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		View home = shownTab(main);
		ListView list = (ListView) home.findViewById(R.id.listView);
		waitFor("stores", () -> list.getAdapter().getCount() == 10);

		click(home, R.id.cityBtn);
		View chooser = home.findViewById(R.id.cityChooseLayout);
		assertEquals(View.VISIBLE, chooser.getVisibility());
		ListView cities = (ListView) home.findViewById(R.id.cityListView);
		// Waits until both city rows are laid out; row 1 is the second city.
		waitFor("city rows", () -> cities.getChildCount() == 2);
		assertEquals("Riverton", text(cities.getChildAt(1), R.id.tv));
		// Position 1 picks Riverton; the chooser closes and the city label changes at once, while
		// the stores load in the background.
		cities.performItemClick(cities.getChildAt(1), 1, 0);

		assertEquals("Riverton", text(home, R.id.cityTv));
		assertEquals(View.GONE, chooser.getVisibility());
		waitFor("Riverton's stores", () -> rowNames(list).equals(list("River Grill", "Mill Cafe")));
		// The areas are reloaded for the new city: the all entry plus Old Town.
		List<AreaBean> areas = MainLogic.getIns().getQvyu().getList();
		assertEquals(2, areas.size());
		assertEquals("", areas.get(0).getName());
		assertEquals("Old Town", areas.get(1).getName());
		// Asked with no parameters in the app's session, the server now counts Riverton's two
		// stores.
		assertEquals(2, call("merchant.getMerchantList").getJSONObject("data").getInt("total"));
	}

	@Test
	public void searchListsStoresByNameAndByCategoryCollectsAndOpens() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		View home = shownTab(main);

		// an empty search only shows its toast
		click(home, R.id.searchBtn);
		// An empty keyword shows a single toast and starts no search screen.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(main).getNextStartedActivity());

		type(home, R.id.searchEt, "noodle");
		click(home, R.id.searchBtn);
		SearchActivity search = next(main, SearchActivity.class);
		View screen = search.getWindow().getDecorView();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		waitFor("found stores", () -> rowNames(list).equals(list("Noodle House")));
		// ky echoes the keyword on the results screen.
		assertEquals("noodle", text(screen, R.id.ky));
		click(row(list, R.id.name, "Noodle House"), R.id.collectionBtn);
		waitFor("collected", () -> row(list, R.id.name, "Noodle House").findViewById(R.id.collectionBtn).isSelected());
		assertTrue(collectedIds().contains("2"));
		click(row(list, R.id.name, "Noodle House"), R.id.body);
		assertEquals("2", next(search, StoreMainActivity.class).getIntent().getStringExtra(""));

		// menu1..7 list the stores of the categories 2..8
		int[] menus = { R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu5, R.id.menu6, R.id.menu7 };
		for (int i = 0; i < menus.length; i++) {
			// menu i+1 stands for class i+2, so menu1 passes "2" and menu7 passes "8".
			String classId = "" + (i + 2);
			click(home, menus[i]);
			SearchActivity byClass = next(main, SearchActivity.class);
			assertEquals(classId, byClass.getIntent().getStringExtra(""));
			ListView found = (ListView) byClass.findViewById(android.R.id.list);
			// The expected names come from the server itself; requiring a non-empty list keeps the
			// comparison from passing on two empty lists.
			List<String> expected = storeNames(call("merchant.getMerchantList", "class_id", classId));
			assertFalse(expected.isEmpty());
			waitFor("stores of class " + classId, () -> rowNames(found).equals(expected));
		}
	}

	@Test
	public void couponsOnHomeListOnSaleAndFreeAndOpenTheStoreOnItsCouponsTab() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		View home = shownTab(main);
		ListView list = (ListView) home.findViewById(R.id.listView);
		waitFor("stores", () -> list.getAdapter().getCount() == 10);

		click(home, R.id.btnOnSale);
		// btnOnSale switches the same list to coupons, whose rows carry their text in
		// R.id.content.
		waitFor("on-sale coupons", () -> couponNames(list).equals(list("Lunch Set Coupon", "Coffee Voucher")));
		// The first on-sale coupon's price is shown as "30.0".
		assertEquals("30.0", text(list.getChildAt(0), R.id.priceTv));
		click(home, R.id.btnFree);
		waitFor("free coupons", () -> couponNames(list).equals(list("Free Tea Coupon", "Free Hair Check")));

		// Position 1 is the second free coupon, which belongs to store "7", Style Studio.
		list.performItemClick(list.getChildAt(1), 1, 0);
		StoreMainActivity store = next(main, StoreMainActivity.class);
		assertEquals("7", store.getIntent().getStringExtra(""));
		// The default of true means the extra must be present and false.
		assertFalse(store.getIntent().getBooleanExtra("flag", true));
		View page = store.getWindow().getDecorView();
		waitFor("store name", () -> text(page, R.id.storeName).equals("Style Studio"));
		// Opened from a coupon, the store screen starts on its btn2 tab.
		assertEquals(R.id.btn2, ((RadioGroup) page.findViewById(R.id.group1)).getCheckedRadioButtonId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void meTabShowsTheUserAndEachEntryOpensItsScreen() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		View me = clickTab(main, 4);
		assertEquals("Tester", text(me, R.id.nameTv));
		assertEquals("100", text(me, R.id.countTv));
		ImageView head = (ImageView) me.findViewById(R.id.headImg);
		waitFor("head image", () -> head.getDrawable() != null);
		// The head must be the loaded image, not the head_bg placeholder.
		assertNotEquals(R.drawable.head_bg, shadowOf(head.getDrawable()).getCreatedFromResId());
		Bitmap round = ((BitmapDrawable) head.getDrawable()).getBitmap();
		// The corner lies outside the circle, so it is transparent, while the centre is opaque.
		assertEquals("corner outside the circle", 0, Color.alpha(round.getPixel(0, 0)));
		assertEquals("centre", 255, Color.alpha(round.getPixel(round.getWidth() / 2, round.getHeight() / 2)));

		// Each entry of the Me tab starts its own screen; next takes each intent in turn.
		click(me, R.id.btn1);
		next(main, MyOrderActivity.class);
		click(me, R.id.btn2);
		next(main, FavoriteActivity.class);
		click(me, R.id.btn3);
		next(main, MyIntgeralAcitivity.class);
		click(me, R.id.btn4);
		next(main, MyBackActivity.class);
		click(me, R.id.line1);
		next(main, IntgeralActivity.class);
		click(me, R.id.line2);
		next(main, EditActivity.class);
	}

	@Test
	public void favoritesListTheCollectedStoresCancelOneAndOpenOne() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		// Collects store "1" on the server before the favorites open; store "3", Bean Corner, is
		// already collected.
		call("collect.addCollect", "merchant_id", "1");
		View me = clickTab(main, 4);
		click(me, R.id.btn2);
		FavoriteActivity fav = next(main, FavoriteActivity.class);
		ListView list = (ListView) fav.findViewById(R.id.refreshView);
		waitFor("favorites", () -> rowNames(list).equals(list("Golden Wok", "Bean Corner")));

		click(row(list, R.id.name, "Golden Wok"), R.id.collectionBtn);
		// Cancelling takes the row out of the list once the server agrees, which leaves only store
		// "3".
		waitFor("cancelled", () -> rowNames(list).equals(list("Bean Corner")));
		assertEquals(list("3"), collectedIds());

		click(row(list, R.id.name, "Bean Corner"), R.id.body);
		StoreMainActivity store = next(fav, StoreMainActivity.class);
		assertEquals("3", store.getIntent().getStringExtra(""));
	}

	@Test
	public void collectingAStoreAlreadyCollectedShowsTheServersRefusal() throws Exception {
		MainActivity main = login(USER, PASSWORD);
		ListView list = (ListView) shownTab(main).findViewById(R.id.listView);
		waitFor("stores", () -> list.getAdapter().getCount() == 10);
		View row = row(list, R.id.name, "Bean Corner");
		// Bean Corner starts out collected, so its button is already selected.
		assertTrue(row.findViewById(R.id.collectionBtn).isSelected());
		click(row, R.id.collectionBtn);
		// Clicking a selected button sends a collect again; the server refuses it, and its message
		// is shown as the toast.
		waitFor("refusal", () -> "This store is already in your favorites".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(list("3"), collectedIds());
	}

	// ---- helpers

	private static List<String> rowNames(ListView list) {
		return childTexts(list, R.id.name);
	}

	private static List<String> couponNames(ListView list) {
		return childTexts(list, R.id.content);
	}

	private static List<String> childTexts(ListView list, int id) {
		// Runs pending adapter updates so the children reflect the latest data.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			// Children that lack the view, such as headers and footers, are skipped.
			if (v != null) {
				names.add(text(list.getChildAt(i), id));
			}
		}
		return names;
	}

	private static int currentDot(LinearLayout dots) {
		int current = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The current dot uses xy_ico5 and every other dot must use xy_ico6; two current dots
			// fail the check.
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			if (res == R.drawable.xy_ico5) {
				assertEquals("one current dot", -1, current);
				current = i;
			} else {
				assertEquals(R.drawable.xy_ico6, res);
			}
		}
		return current;
	}

	@SafeVarargs
	private static <T> List<T> list(T... items) {
		// Returns an ArrayList, so the result can be compared with equals against the lists the
		// helpers build.
		return new ArrayList<>(Arrays.asList(items));
	}

	private static List<String> storeNames(JSONObject answer) throws Exception {
		// Reads shop_name from each merchant in the answer, in the server's order.
		JSONArray a = answer.getJSONObject("data").getJSONArray("merchant_list");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			names.add(a.getJSONObject(i).getString("shop_name"));
		}
		return names;
	}
}
