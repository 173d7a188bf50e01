/*
 * Tests the home tab of MainActivity against the local server's Store, and holds helpers that the
 * channel, index and start tests share. A test either reads what it expects from the store under
 * its lock, or swaps a plate list and puts the old one back in a finally block so later tests see
 * the original. It then builds MainActivity and waits in awaitRecommendations until the grid has
 * more than its header row, then lays the window out at 480 by 800. The header row at adapter
 * position 0 holds the adverts, entries and floors, and the recommendations follow it. newUser and
 * addToCart write straight into the store, and logIn records the login through LoginUtil as the
 * app does.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.Screens.await;
import static so.shanku.lidemall.Screens.toastText;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.util.getdata.LoginUtil;
import testsupport.LocalServer;

/**
 * The home tab (HomePageActivity): what the server sends, the entries and adverts, the cart count,
 * the user's status, the daily sign-in, pull to refresh and paging of the recommendations, search.
 */
@RunWith(AppRunner.class)
public class HomeJobsTest {

	/**
	 * Frames only when a test moves the clock: the home adapters set layout params in getView, which
	 * asks for another layout in every frame, so running frames at once would never let the looper idle.
	 */
	@Before
	public void framesOnlyWhenTheClockMoves() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * All reads and writes of this shared store are done inside synchronized (store).
	 */
	private final Store store = LocalServer.get().store();

	@Test
	public void homeTabShowsAdvertsEntriesFloorsAndRecommendations() {
		int banners;
		int entries;
		int sales;
		int recommended;
		String floorTitle;
		int floorProducts;
		String floorTarget;
		synchronized (store) {
			banners = store.plates.get("BANNER").size();
			entries = store.plates.get("SALE").size();
			sales = store.plates.get("SALPALE").size();
			recommended = store.plates.get("REMCOMMENTDATION").size();
			floorTitle = store.plates.get("F1").get(0).title;
			// The F2 floor's first content item is its picture, whose productId is the shop the
			// picture opens. The floor's grid therefore holds one product fewer than its content.
			floorProducts = store.plates.get("F2").get(0).content.size() - 1;
			floorTarget = store.plates.get("F2").get(0).content.get(0).productId;
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomePageActivity home = (HomePageActivity) main.getCurrentActivity();
		HeaderGridView grid = awaitRecommendations(main, home);
		View head = head(grid);

		// One indicator dot per BANNER advert.
		assertEquals(banners, ((LinearLayout) head.findViewById(R.id.i_ll_guanggao_zhishiqi)).getChildCount());
		assertEquals(entries, ((AdapterView<?>) head.findViewById(R.id.gv_index_class)).getAdapter().getCount());
		assertEquals(sales, ((AdapterView<?>) head.findViewById(R.id.homepage_three_gv)).getAdapter().getCount());
		assertEquals(floorTitle, ((TextView) head.findViewById(R.id.homepage_four_tv)).getText().toString());
		assertEquals(1, ((AdapterView<?>) head.findViewById(R.id.homepage_five_lvns)).getAdapter().getCount());
		assertEquals(recommended, products(grid));

		// 第二层楼：每次布局后商品都还在，点图片去图片自己的目标（店铺）
		AdapterView<?> floors = head.findViewById(R.id.homepage_five_lvns);
		View floor = null;
		// The floor row is built three times with no convertView. The count checked after the loop
		// holds only if repeated getView calls keep the same products.
		for (int i = 0; i < 3; i++) {
			floor = floors.getAdapter().getView(0, null, floors);
		}
		assertEquals(floorProducts, ((AdapterView<?>) floor.findViewById(R.id.item_five_gv_index)).getAdapter().getCount());
		floor.findViewById(R.id.item_five_iv_image).performClick();
		Intent shop = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductInfoShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(floorTarget, shop.getStringExtra("msg2"));

		// the first recommendation sits after the header row
		grid.performItemClick(null, grid.getNumColumns(), 0);
		Intent product = shadowOf(home).getNextStartedActivity();
		assertEquals(MyProductInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("p1", product.getStringExtra("msg2"));

		home.findViewById(R.id.i_ll_seach).performClick();
		assertEquals(SeachActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dailySignInGivesPointsOnceThenTheServerSaysSo() {
		Store.User user = newUser(store);
		logIn(user);
		double points;
		synchronized (store) {
			// The expected total is the user's points plus the store's signPoints. The repeated
			// sign-in below must leave that total unchanged.
			points = user.points + store.signPoints;
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomePageActivity home = (HomePageActivity) main.getCurrentActivity();
		AdapterView<?> entries = head(awaitRecommendations(main, home)).findViewById(R.id.gv_index_class);

		// Entry 0 is the sign-in.
		entries.performItemClick(null, 0, 0);
		await(() -> toastText().startsWith("签到成功"));
		synchronized (store) {
			assertEquals(points, user.points, 0.001);
		}

		entries.performItemClick(null, 0, 0);
		await(() -> toastText().equals("今天已经签到过了，明天再来吧"));
		synchronized (store) {
			assertEquals(points, user.points, 0.001);
		}
	}

	@Test
	public void cartCountShowsOnTheBadgeAndADisabledUserIsLoggedOut() {
		Store.User user = newUser(store);
		// Two cart lines with amounts 2 and 1 should make the badge and the app's count read 2 + 1
		// = 3.
		addToCart(store, user, "p1", 2);
		addToCart(store, user, "p5", 1);
		logIn(user);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		BadgeView badge = badge(main);
		await(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));
		assertEquals(3, ((MyApplication) main.getApplication()).getShoppingNumber());

		synchronized (store) {
			// The user is disabled and their cart emptied on the server. Pausing and resuming
			// makes the tab ask again, after which the app must be logged out and the count back
			// to 0.
			user.status = false;
			store.cart.removeAll(store.cartOf(user.userName));
		}
		controller.pause().resume();
		Screens.settle();
		assertFalse(LoginUtil.isLogin(main));
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, ((MyApplication) main.getApplication()).getShoppingNumber());
	}

	@Test
	public void advertsOpenTheirChannelOrWebPageAndAskForLoginWhereNeeded() {
		String page = LocalServer.get().url() + "/img/page.png";
		// The tests below check positions 0, 1 and 2 in turn: they must open a channel, a web
		// page, and the login screen.
		List<Store.Advert> banner = Arrays.asList(advert("b1", "茶香频道", 2, "CH_TEA"),
				advert("b2", "活动页", 5, page), advert("b3", "会员页", 10, page + "?a=1"));
		List<Store.Advert> old;
		synchronized (store) {
			// put returns the previous BANNER list so that the finally block can restore it for
			// the other tests.
			old = store.plates.put("BANNER", banner);
		}
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			HomePageActivity home = (HomePageActivity) main.getCurrentActivity();
			AdapterView<?> gallery = head(awaitRecommendations(main, home)).findViewById(R.id.i_g_guanggao);

			gallery.performItemClick(null, 0, 0);
			Intent channel = shadowOf(home).getNextStartedActivity();
			assertEquals(HomepageProductActivity.class.getName(), channel.getComponent().getClassName());
			assertEquals("茶香频道", channel.getStringExtra("msg1"));
			assertEquals("CH_TEA", channel.getStringExtra("msg2"));

			gallery.performItemClick(null, 1, 0);
			Intent web = shadowOf(home).getNextStartedActivity();
			assertEquals(PublicWebViewActivity.class.getName(), web.getComponent().getClassName());
			// The started intent is built into its own activity to read which URL its web view
			// loaded.
			PublicWebViewActivity webScreen = Robolectric.buildActivity(PublicWebViewActivity.class, web).setup().get();
			assertEquals(page, shadowOf((WebView) webScreen.findViewById(R.id.web_wv)).getLastLoadedUrl());

			// a page for members only, and nobody logged in
			gallery.performItemClick(null, 2, 0);
			assertEquals(UserLoginActivity.class.getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertEquals(home.getString(R.string.user_nologin), toastText());
		} finally {
			synchronized (store) {
				store.plates.put("BANNER", old);
			}
		}
	}

	@Test
	public void pullingUpLoadsTheNextPageAndPullingDownStartsAgain() {
		List<Store.Advert> many = new ArrayList<Store.Advert>();
		// Twelve recommendations with product ids from 1 + i % 7: i = 1 gives p2, i = 6 gives p7,
		// i = 7 gives p1, and i = 12 gives p6.
		for (int i = 1; i <= 12; i++) {
			Store.Advert a = advert("rec" + i, "推荐" + i, 4, "");
			a.productId = "p" + (1 + i % 7);
			many.add(a);
		}
		List<Store.Advert> old;
		synchronized (store) {
			old = store.plates.put("REMCOMMENTDATION", many);
		}
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			HomePageActivity home = (HomePageActivity) main.getCurrentActivity();
			HeaderGridView grid = awaitRecommendations(main, home);
			// The first page shows 10 of the 12.
			assertEquals(10, products(grid));

			PullToRefreshHeaderGridView pull = home.findViewById(R.id.pull_refresh_scrollview_homeindex);
			// Selecting the last item and laying out puts the grid at its end, so the drag from
			// 600 up to 100 counts as pulling up for the next page.
			grid.setSelection(grid.getAdapter().getCount() - 1);
			layout(main);
			drag(pull, 600, 100);
			// The second page adds the remaining 2, making 10 + 2 = 12.
			await(() -> products(grid) == 12);

			grid.setSelection(0);
			layout(main);
			// Back at the top, a drag from 100 down to 600 refreshes from the first page, so the
			// count returns to 10.
			drag(pull, 100, 600);
			await(() -> products(grid) == 10);
		} finally {
			synchronized (store) {
				store.plates.put("REMCOMMENTDATION", old);
			}
		}
	}

	@Test
	public void advertsStayWhenARefreshBringsNone() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomePageActivity home = (HomePageActivity) main.getCurrentActivity();
		HeaderGridView grid = awaitRecommendations(main, home);
		List<Store.Advert> old;
		synchronized (store) {
			// The server now answers the refresh with no adverts.
			old = store.plates.put("BANNER", new ArrayList<Store.Advert>());
		}
		try {
			grid.setSelection(0);
			layout(main);
			drag((PullToRefreshHeaderGridView) home.findViewById(R.id.pull_refresh_scrollview_homeindex), 100, 600);
			Screens.settle();

			((AdapterView<?>) head(grid).findViewById(R.id.i_g_guanggao)).performItemClick(null, 0, 0);
			Intent product = shadowOf(home).getNextStartedActivity();
			assertEquals(MyProductInfoActivity.class.getName(), product.getComponent().getClassName());
			assertEquals(old.get(0).productId, product.getStringExtra("msg2"));
		} finally {
			synchronized (store) {
				store.plates.put("BANNER", old);
			}
		}
	}

	@Test
	public void theAdvertTimerStopsWhenTheHomeTabIsDestroyed() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		HomePageActivity home = (HomePageActivity) controller.get().getCurrentActivity();
		// The whole lifecycle down to destroy, so the timer check below sees a destroyed screen.
		controller.pause().stop().destroy();
		assertFalse(ticksAfterDestroy(home));
	}

	/* ---------------- helpers, also used by the other home and start tests ---------------- */

	/** Whether the advert timer of a destroyed home screen still posts to its handler */
	public static boolean ticksAfterDestroy(Activity destroyed) {
		// Reads the activity's private field named handler.
		Handler handler = ReflectionHelpers.getField(destroyed, "handler");
		// Clearing pending message 0 first means only a message posted after destroy can make the
		// result true.
		handler.removeMessages(0);
		try {
			// longer than the timers' periods (1 s on the index pages, 3 s on the home tab)
			Thread.sleep(3500);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return handler.hasMessages(0);
	}

	/** A fresh user of the local server, so no test depends on another's state */
	public static Store.User newUser(Store store) {
		synchronized (store) {
			Store.User u = new Store.User();
			u.id = store.newId();
			// The user name is derived from the new id, so every user is distinct: id 7 gives
			// home7.
			u.userName = "home" + u.id;
			u.password = "123456";
			store.users.put(u.userName, u);
			return u;
		}
	}

	/** Logged in the way the app stores it */
	public static void logIn(Store.User user) {
		// Any created activity serves as the Context through which LoginUtil stores the login.
		Activity any = Robolectric.buildActivity(Activity.class).create().get();
		LoginUtil.setUserId(any, user.id);
		LoginUtil.setUserName(any, user.userName);
	}

	public static void addToCart(Store store, Store.User user, String productId, int amount) {
		synchronized (store) {
			Store.CartLine line = new Store.CartLine();
			line.id = store.newId();
			line.userName = user.userName;
			line.productId = productId;
			// Every cart line uses the product's default SKU.
			line.skuId = store.products.get(productId).defaultSku().id;
			line.amount = amount;
			store.cart.add(line);
		}
	}

	/** The home tab's header row (adverts, entries, floors) once the server has answered */
	public static View loadedHead(MainActivity main) {
		// Waits for the recommendations first, so the header already carries the server's data.
		return head(awaitRecommendations(main, (HomePageActivity) main.getCurrentActivity()));
	}

	/** The cart badge on the main screen's third tab */
	public static BadgeView badge(MainActivity main) {
		// Tab index 2, searched depth first by find for the first BadgeView among its views.
		return find(main.getTabHost().getTabWidget().getChildTabViewAt(2), BadgeView.class);
	}

	public static void layout(Activity activity) {
		// Measures and lays out the whole window at a fixed 480 by 800, since with frames paused
		// nothing else does it. The grid's column count comes from this layout.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/**
	 * Depth-first search that returns the view itself if it matches, otherwise the first match
	 * among its descendants, or null when none matches.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Store.Advert advert(String id, String title, int redirectType, String linkUrl) {
		Store.Advert a = new Store.Advert();
		a.id = id;
		a.title = title;
		a.redirectType = redirectType;
		a.linkUrl = linkUrl;
		return a;
	}

	private static HeaderGridView awaitRecommendations(MainActivity main, HomePageActivity home) {
		HeaderGridView grid = ((PullToRefreshHeaderGridView) home.findViewById(R.id.pull_refresh_scrollview_homeindex))
				.getRefreshableView();
		// before the first layout the grid counts one column, after it two
		await(() -> grid.getAdapter().getCount() > 2);
		// Laid out once the data is in, so the header and the columns are measured with it.
		layout(main);
		return grid;
	}

	/** The header row (adverts, entries, floors) of the home grid */
	private static View head(HeaderGridView grid) {
		return grid.getAdapter().getView(0, null, grid);
	}

	/** Recommended products below the header row */
	private static int products(HeaderGridView grid) {
		// The header takes one row of numColumns positions. Math.max guards against a column count
		// below 1. With 2 columns and 12 items, this gives 12 - 2 = 10 products.
		return grid.getAdapter().getCount() - Math.max(1, grid.getNumColumns());
	}

	/** A finger drawn over the pull-to-refresh view from one height to another */
	private static void drag(PullToRefreshHeaderGridView pull, float fromY, float toY) {
		// All four events share down time t and are 10 ms apart. For drag(pull, 600, 100), the
		// middle move is at 350.
		long t = SystemClock.uptimeMillis();
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
