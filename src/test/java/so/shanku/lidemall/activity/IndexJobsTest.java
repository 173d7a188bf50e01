/*
 * Tests IndexActivity, HomeIndexActivity and the QR scan path against the local server's Store,
 * borrowing HomeJobsTest's helpers for users, cart lines, login, the cart badge and the timer
 * check. Tests that change plates keep the old lists and put them back in finally. The scan test
 * drives CaptureActivity through the shadow camera: frame draws a QR code into an NV21 preview
 * buffer, and the preview callback receives it before the test follows to the result screen. The
 * scanned helper builds that result screen directly from a code extra.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareza.Zxing.Demo.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.util.CommonData;
import testsupport.LocalServer;

/**
 * The other home pages registered in the manifest (HomeIndexActivity, IndexActivity) and the scan
 * that IndexActivity opens: CaptureActivity reads a QR code from the camera's preview frames and the
 * scan result screen (com.brareza.Zxing.Demo.MainActivity) shows a web or card code or finds the
 * product by its code.
 */
@RunWith(AppRunner.class)
public class IndexJobsTest {

	/**
	 * Frames only when a test moves the clock: the home adapters set layout params in getView, which
	 * asks for another layout in every frame, so running frames at once would never let the looper idle.
	 */
	@Before
	public void framesOnlyWhenTheClockMoves() {
		ShadowChoreographer.setPaused(true);
	}

	private final Store store = LocalServer.get().store();

	@Test
	public void indexShowsAdvertsHotSaleRecommendationsMenusAndTheCartCount() {
		Store.User user = HomeJobsTest.newUser(store);
		// A fresh user with 2 of p2 in the cart, so the badge should read 2 once this page counts
		// it.
		HomeJobsTest.addToCart(store, user, "p2", 2);
		int hot;
		int recommended;
		String recommendTitle;
		synchronized (store) {
			hot = store.plates.get("PURCHASE").size();
			recommended = store.plates.get("REMCOMMENTDATION").size();
			recommendTitle = store.plates.get("REMCOMMENTDATION").get(0).title2;
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BadgeView badge = HomeJobsTest.badge(main);
		// logged in after the main screen's home tab has shown, so the count comes from this page
		HomeJobsTest.logIn(user);
		// The index page is built after logIn, so it reads the login set just above.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AdapterView<?> products = index.findViewById(R.id.i_gv_product);
		// Waits for both the products and the badge text, because they come from separate answers.
		Screens.await(() -> products.getAdapter() != null && "2".equals(badge.getText().toString()));

		assertNotNull(((AdapterView<?>) index.findViewById(R.id.i_g_guanggao)).getAdapter());
		assertEquals(hot, ((AdapterView<?>) index.findViewById(R.id.i_hlv_remen)).getAdapter().getCount());
		assertEquals(recommended, products.getAdapter().getCount());
		assertEquals(recommendTitle, ((TextView) index.findViewById(R.id.i_tv_lowprice_title)).getText().toString());
		// The menu cell count matches CommonData.indexMenuPic.length.
		assertEquals(CommonData.indexMenuPic.length,
				((AdapterView<?>) index.findViewById(R.id.i_gv_menu)).getAdapter().getCount());
		assertEquals(2, ((MyApplication) index.getApplication()).getShoppingNumber());
		assertEquals(View.VISIBLE, badge.getVisibility());

		products.performItemClick(null, 0, 0);
		Intent product = shadowOf(index).getNextStartedActivity();
		assertEquals(MyProductInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("p1", product.getStringExtra("msg2"));
	}

	@Test
	public void homeIndexShowsFloorsAndKeepsTheLastAnswerForTheNextStart() {
		String title;
		synchronized (store) {
			title = store.plates.get("F1").get(0).title2;
		}
		HomeIndexActivity first = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
		TextView floor = first.findViewById(R.id.index_tv_listview_title);
		Screens.await(() -> title.equals(floor.getText().toString()));
		assertEquals(3, ((LinearLayout) first.findViewById(R.id.i_ll_guanggao_zhishiqi)).getChildCount());
		assertEquals(1, ((AdapterView<?>) first.findViewById(R.id.index_lvns)).getAdapter().getCount());
		assertEquals(1, ((AdapterView<?>) first.findViewById(R.id.i_gv_product)).getAdapter().getCount());

		// the server now has no adverts: the next start still shows the kept ones
		List<Store.Advert> banner;
		synchronized (store) {
			// put returns the old BANNER list, which is kept both for the click check and for the
			// restore.
			banner = store.plates.put("BANNER", new ArrayList<Store.Advert>());
			store.plates.get("F1").get(0).title2 = "1F新";
		}
		try {
			HomeIndexActivity next = Robolectric.buildActivity(HomeIndexActivity.class).setup().get();
			TextView nextFloor = next.findViewById(R.id.index_tv_listview_title);
			// Seeing the new floor title proves the second start has the server's fresh answer
			// before the gallery is checked.
			Screens.await(() -> "1F新".equals(nextFloor.getText().toString()));
			AdapterView<?> gallery = next.findViewById(R.id.i_g_guanggao);
			assertNotNull(gallery.getAdapter());
			gallery.performItemClick(null, 0, 0);
			Intent product = shadowOf(next).getNextStartedActivity();
			assertEquals(MyProductInfoActivity.class.getName(), product.getComponent().getClassName());
			// The gallery still opens the old first advert's product, so the adverts came from
			// what the first start kept.
			assertEquals(banner.get(0).productId, product.getStringExtra("msg2"));
		} finally {
			synchronized (store) {
				store.plates.put("BANNER", banner);
				store.plates.get("F1").get(0).title2 = title;
			}
		}
	}

	@Test
	public void aReloadOnResumeShowsTheHotItemsAndKeepsTheAdverts() {
		List<Store.Advert> hot;
		List<Store.Advert> banner;
		synchronized (store) {
			// PURCHASE starts empty, so the hot block is hidden on the first load.
			hot = store.plates.put("PURCHASE", new ArrayList<Store.Advert>());
			banner = store.plates.get("BANNER");
		}
		try {
			ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
			IndexActivity index = controller.get();
			AdapterView<?> gallery = index.findViewById(R.id.i_g_guanggao);
			Screens.await(() -> gallery.getAdapter() != null);
			assertEquals(View.GONE, index.findViewById(R.id.i_ll_remen).getVisibility());

			// the hot items are back, the adverts gone: the page asks again when it comes back
			synchronized (store) {
				store.plates.put("PURCHASE", hot);
				store.plates.put("BANNER", new ArrayList<Store.Advert>());
			}
			// Pausing and resuming makes the page ask the server again.
			controller.pause().resume();
			AdapterView<?> hotList = index.findViewById(R.id.i_hlv_remen);
			Screens.await(() -> hotList.getAdapter() != null);
			assertEquals(hot.size(), hotList.getAdapter().getCount());
			assertEquals(View.VISIBLE, index.findViewById(R.id.i_ll_remen).getVisibility());

			// The adverts from the first load survive the reload that brought none, so the click
			// still opens the advert list.
			gallery.performItemClick(null, 0, 0);
			Intent list = shadowOf(index).getNextStartedActivity();
			assertEquals(ProductAdvertisListActivity.class.getName(), list.getComponent().getClassName());
		} finally {
			synchronized (store) {
				store.plates.put("PURCHASE", hot);
				store.plates.put("BANNER", banner);
			}
		}
	}

	@Test
	public void homeIndexAdvertTimerStopsAtDestroy() {
		ActivityController<HomeIndexActivity> controller = Robolectric.buildActivity(HomeIndexActivity.class).setup();
		controller.pause().stop().destroy();
		assertFalse(HomeJobsTest.ticksAfterDestroy(controller.get()));
	}

	@Test
	public void scanningAProductsCodeOpensItsPage() throws Exception {
		String code;
		synchronized (store) {
			code = store.products.get("p3").pnCode;
		}
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.i_ib_camera).performClick();
		CaptureActivity capture = (CaptureActivity) Screens.follow(index);
		// The private camera field of the capture screen is read.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// Frames must match the preview size the camera reports.
		Camera.Size size = camera.getParameters().getPreviewSize();

		// a frame with nothing in it: the scan goes on
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		// Nothing has been started, so the scan is still running.
		assertNull(shadowOf(capture).peekNextStartedActivity());

		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		com.brareza.Zxing.Demo.MainActivity result = (com.brareza.Zxing.Demo.MainActivity) Screens
				.follow(capture);
		// The product lookup answers asynchronously, so the started intent is awaited rather than
		// read at once.
		Intent product = awaitStarted(result);
		assertEquals(MyProductInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("p3", product.getStringExtra("msg2"));
	}

	@Test
	public void scannedWebAndCardCodesAreShownAndOpenTheBrowser() {
		// A plain web code is shown as the link, and the title field is hidden.
		com.brareza.Zxing.Demo.MainActivity web = scanned("http://shop.example/a");
		TextView http = web.findViewById(R.id.a_m_sm_http);
		assertEquals("http://shop.example/a", http.getText().toString());
		assertEquals(View.GONE, web.findViewById(R.id.a_m_sm_title).getVisibility());
		http.performClick();
		Intent browse = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://shop.example/a", browse.getDataString());

		// A bookmark code is split into its title and its URL.
		com.brareza.Zxing.Demo.MainActivity card = scanned("MEBKM:TITLE:利德商城;URL:http://shop.example/b");
		assertEquals("利德商城", ((TextView) card.findViewById(R.id.a_m_sm_title)).getText().toString());
		assertEquals("http://shop.example/b", ((TextView) card.findViewById(R.id.a_m_sm_http)).getText().toString());

		// a bookmark code as written, with its terminators, to a secure page
		com.brareza.Zxing.Demo.MainActivity secure = scanned("MEBKM:TITLE:利德商城;URL:https://shop.example/c;;");
		// The trailing ";;" is dropped from both the URL shown and the URL opened.
		TextView link = secure.findViewById(R.id.a_m_sm_http);
		assertEquals("https://shop.example/c", link.getText().toString());
		link.performClick();
		assertEquals("https://shop.example/c", shadowOf(secure).getNextStartedActivity().getDataString());
	}

	@Test
	public void unknownProductCodeShowsTheServersMessage() {
		// A code with no product in the store: the server's message shows and no screen starts.
		com.brareza.Zxing.Demo.MainActivity result = scanned("000000");
		Screens.await(() -> "没有找到该商品".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(result).peekNextStartedActivity());
	}

	private static com.brareza.Zxing.Demo.MainActivity scanned(String code) {
		// Builds the result screen directly with the code extra, without going through the camera.
		return Robolectric.buildActivity(com.brareza.Zxing.Demo.MainActivity.class,
				new Intent().putExtra("code", code)).setup().get();
	}

	private static Intent awaitStarted(android.app.Activity from) {
		// peek leaves the intent queued; get then takes it.
		Screens.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** A camera preview frame (NV21) with the QR code of text in its middle, or nothing when null */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// NV21 holds a full luminance plane of width * height bytes followed by a chroma plane
		// half that size, hence the factor 3 / 2: 640 by 480 gives 307200 * 3 / 2 = 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// 0xff makes every pixel white, the background the code is drawn on.
		Arrays.fill(nv21, (byte) 0xff);
		if (text != null) {
			// The largest centred square that fits: for 640 by 480, side is 480, left is 80 and
			// top is 0.
			int side = Math.min(width, height);
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (qr.get(x, y)) {
						// Each dark module turns one luminance byte black, while the chroma bytes
						// stay as filled.
						nv21[(top + y) * width + left + x] = 0;
					}
				}
			}
		}
		return nv21;
	}
}
