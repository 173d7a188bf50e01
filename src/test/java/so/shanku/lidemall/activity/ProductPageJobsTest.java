/*
 * Checks the product page against the shared local-server store: choosing a spec and a count,
 * adding to the cart, favouriting, sharing, and the links to evaluations, the shop and the cart
 * tab. Each test first builds a main activity, because the page uses its cart badge and tab host.
 * It then opens the page with page(), which waits until the product name has loaded. Popups and
 * dialogs are reached through Robolectric's records of what was shown, and every store read or
 * write takes the store's lock. login writes a new user both to the store and to the device
 * through LoginUtil.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.Screens.toastText;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.util.getdata.LoginUtil;
import testsupport.LocalServer;

/**
 * The product page: spec, count, cart, favourite, share, evaluations, the shop link.
 */
@RunWith(AppRunner.class)
public class ProductPageJobsTest {

	@Test
	public void theChosenSpecAndCountGoIntoTheCartOfTheLoggedInUser() {
		MainActivity main = main();
		Store.User user = login(main);
		Store store = LocalServer.get().store();
		synchronized (store) {
			// The point price of the second sku is set before the page loads, so the add-to-cart
			// popup can show it once that spec is chosen.
			store.products.get("p3").sku("p3_k2").pointPrice = 30;
		}
		MyProductInfoActivity page = page("p3");
		assertEquals("每日坚果混合装", text(page, R.id.productinfo_tv_productname));
		assertEquals("￥39.90", text(page, R.id.productinfo_tv_price));
		// The page opens on the default spec, and its label ends with a space.
		assertEquals("已选规格:原味 10包 ", text(page, R.id.productinfo_tv_selectspec));

		page.findViewById(R.id.productinfo_rl_selectspec).performClick();
		View popup = popup().getContentView();
		ListView groups = popup.findViewById(R.id.productinfo_ppw_lmlv);
		// Group 1 of the spec list holds the pack sizes. Its second tag picks the 30-pack, sku
		// p3_k2, and the page price follows to ￥99.00.
		View packs = groups.getAdapter().getView(1, null, groups);
		((ViewGroup) packs.findViewById(R.id.item_taglayout_spec)).getChildAt(1)
				.findViewById(R.id.item_tv_spec_son_specname).performClick();
		Screens.await(() -> "￥99.00".equals(text(page, R.id.productinfo_tv_price)));
		// Stock is read from the store rather than fixed, because other tests may have ordered
		// this sku.
		assertEquals(stock("p3", "p3_k2") + "件",
				((TextView) popup.findViewById(R.id.productinfo_ppw_tv_kucun_num)).getText().toString());
		assertEquals("原味 30包", ((TextView) popup.findViewById(R.id.productinfo_ppw_tv_choose)).getText().toString().trim());
		// 再打开：价格、积分和库存都是选中的规格的
		popup().dismiss();
		// The add-to-cart popup is opened only after the spec popup is dismissed, and it has to
		// carry over the chosen sku's price, points and stock.
		page.findViewById(R.id.btn_productinfo_addtoshoppingcar).performClick();
		popup = popup().getContentView();
		assertEquals("￥99.00", ((TextView) popup.findViewById(R.id.productinfo_ppw_tv_price)).getText().toString());
		assertEquals("30", ((TextView) popup.findViewById(R.id.ppw_productinfo_tv_greenpoint)).getText().toString());
		assertEquals(stock("p3", "p3_k2") + "件",
				((TextView) popup.findViewById(R.id.productinfo_ppw_tv_kucun_num)).getText().toString());
		synchronized (store) {
			// The point price is set back to 0 once the popup has shown the 30.
			store.products.get("p3").sku("p3_k2").pointPrice = 0;
		}
		// Two increments from the starting count of 1 make 3. That amount is expected both in the
		// app's cart badge and in the server's single cart line.
		popup.findViewById(R.id.productinfo_ppw_tv_num_jia).performClick();
		popup.findViewById(R.id.productinfo_ppw_tv_num_jia).performClick();
		popup.findViewById(R.id.productinfo_ppw_tv_sure).performClick();

		MyApplication app = (MyApplication) page.getApplication();
		Screens.await(() -> app.getShoppingNumber() == 3);
		synchronized (store) {
			assertEquals(1, store.cartOf(user.userName).size());
			assertEquals("p3_k2", store.cartOf(user.userName).get(0).skuId);
			assertEquals(3, store.cartOf(user.userName).get(0).amount);
		}
		// The confirmation dialog may not be the latest one shown, so it is found by its button.
		// Going to the cart finishes the page and puts main on tab 2.
		dialogWith(R.id.tv_goshoppingcar).performClick();
		assertTrue(page.isFinishing());
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test
	public void theCountStaysBetweenOneAndTheStock() {
		main();
		// The application is not an Activity, so login builds a plain one to save the user on.
		login(RuntimeEnvironment.getApplication());
		MyProductInfoActivity page = page("p4");
		page.findViewById(R.id.btn_productinfo_addtoshoppingcar).performClick();
		View popup = popup().getContentView();
		TextView num = popup.findViewById(R.id.productinfo_ppw_nodata_tv_num);
		// Decrementing at a count of 1 must leave it at 1.
		popup.findViewById(R.id.productinfo_ppw_nodata_tv_num_jian).performClick();
		assertEquals("1", num.getText().toString());
		// The loop clicks stock + 1 times starting from 1, so without the upper limit the count
		// would end at stock + 2. It has to stop at the stock.
		for (int i = 0; i <= stock("p4", "p4_k1"); i++) {
			popup.findViewById(R.id.productinfo_ppw_nodata_tv_num_jia).performClick();
		}
		assertEquals(String.valueOf(stock("p4", "p4_k1")), num.getText().toString());
	}

	@Test
	public void aProductWithoutStockIsNotAddedAndALoggedOutUserIsSentToLogin() {
		main();
		MyProductInfoActivity page = page("p8");
		page.findViewById(R.id.btn_productinfo_addtoshoppingcar).performClick();
		// While logged out, confirming shows the not-logged-in toast and starts the login screen,
		// before any stock check.
		popup().getContentView().findViewById(R.id.productinfo_ppw_tv_sure).performClick();
		assertEquals(page.getString(R.string.user_nologin), toastText());
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// After logging in, the same popup is still open. Confirming now reaches the stock check,
		// and p8's empty stock gives the out-of-stock toast.
		login(page);
		popup().getContentView().findViewById(R.id.productinfo_ppw_tv_sure).performClick();
		assertEquals(page.getString(R.string.product_info_addshoppingcarterror_kucun_wuhuo), toastText());
	}

	@Test
	public void favouriteAndUnfavouriteAfterTheDialog() {
		main();
		Store.User user = login(RuntimeEnvironment.getApplication());
		MyProductInfoActivity page = page("p5");
		page.findViewById(R.id.ll_productinfo_like).performClick();
		// The favourite is checked both on the server and by the icon's drawable resource.
		Screens.await(() -> favourite(user, "p5"));
		assertEquals(R.drawable.product_info_shoucang_yes,
				shadowOf(((android.widget.ImageView) page.findViewById(R.id.iv_productinfo_like)).getDrawable())
						.getCreatedFromResId());

		// 收藏过的再打开也是已收藏；再点先问一下
		MyProductInfoActivity again = page("p5");
		// A new page for the same product starts as favourited, so a click asks first. Cancel
		// keeps the favourite; sure removes it on the server.
		again.findViewById(R.id.ll_productinfo_like).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_cancel).performClick();
		again.findViewById(R.id.ll_productinfo_like).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		Screens.await(() -> !favourite(user, "p5"));
	}

	@Test
	public void aLoggedOutFavouriteOpensTheLogin() {
		main();
		MyProductInfoActivity page = page("p5");
		// While logged out, the favourite button shows a toast and starts the login screen instead
		// of calling the server.
		page.findViewById(R.id.ll_productinfo_like).performClick();
		assertEquals(page.getString(R.string.shopping_nologin), toastText());
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareEvaluationsTheShopLinkAndTheCart() {
		MainActivity main = main();
		MyProductInfoActivity page = page("p1");
		page.findViewById(R.id.iv_right).performClick();
		// The share entry starts a chooser whose wrapped intent is an ACTION_SEND.
		popup().getContentView().findViewById(R.id.productinfo_ppw_share_ll_wechat).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		assertEquals(View.VISIBLE, page.findViewById(R.id.productinfo_rl_evaluate).getVisibility());
		page.findViewById(R.id.productinfo_rl_evaluate).performClick();
		Intent evaluate = shadowOf(page).getNextStartedActivity();
		assertEquals(ProductEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
		// The evaluation link passes the product id in msg1. The shop link passes the shop name in
		// msg1 and the shop id in msg2.
		assertEquals("p1", evaluate.getStringExtra("msg1"));

		page.findViewById(R.id.productinfo_rl_shop).performClick();
		Intent shop = shadowOf(page).getNextStartedActivity();
		assertEquals(ProductInfoShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("利德自营旗舰店", shop.getStringExtra("msg1"));
		assertEquals("s1", shop.getStringExtra("msg2"));

		// 没有评价的商品不显示评价栏
		MyProductInfoActivity other = page("p2");
		// Product p2 has no evaluations, so its page hides the evaluation row.
		assertEquals(View.GONE, other.findViewById(R.id.productinfo_rl_evaluate).getVisibility());

		// 购物车：主界面换到购物车标签，商品页都关掉
		other.findViewById(R.id.ll_productinfo_shoppingcar).performClick();
		Screens.await(() -> page.isFinishing() && other.isFinishing());
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test
	public void anUnknownProductShowsTheEmptyPage() {
		main();
		// "nothing" is not a product id in the store. The page shows the no-data view, hides the
		// bottom bar and starts no other activity.
		Intent intent = new Intent().putExtra("msg1", "").putExtra("msg2", "nothing");
		MyProductInfoActivity page = Robolectric.buildActivity(MyProductInfoActivity.class, intent).setup().get();
		Screens.await(() -> page.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.productinfo_ll_bottom).getVisibility());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/** 主界面（商品页要用它的购物车角标和标签），没有显示出来 */
	static MainActivity main() {
		// Only create() runs, which is enough for the page to reach the cart badge and tab host.
		return Robolectric.buildActivity(MainActivity.class).create().get();
	}

	/** 商品页，和商品列表打开它时一样带 msg1 名称、msg2 商品id；等商品显示出来 */
	static MyProductInfoActivity page(String productId) {
		Intent intent = new Intent().putExtra("msg1", "").putExtra("msg2", productId);
		MyProductInfoActivity page = Robolectric.buildActivity(MyProductInfoActivity.class, intent).setup().get();
		// TextView.length() is the length of the text, so this waits for a non-empty product name.
		Screens.await(() -> ((TextView) page.findViewById(R.id.productinfo_tv_productname)).length() > 0);
		return page;
	}

	/** 显示过的对话框里有这个控件的那个（加载中的对话框可能在它后面） */
	static View dialogWith(int id) {
		// Dialogs are searched in the order Robolectric recorded them, and the first one
		// containing the id wins. If none matches, an AssertionError fails the test.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(id) != null) {
				return d.findViewById(id);
			}
		}
		throw new AssertionError("no dialog");
	}

	static PopupWindow popup() {
		// This is the latest popup window recorded for the application, so once a new popup has
		// opened, it returns that one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 新用户，登录在手机上（和登录页一样存用户id、用户名） */
	static Store.User login(android.content.Context context) {
		Store store = LocalServer.get().store();
		Store.User u = new Store.User();
		synchronized (store) {
			// The user name is "t" plus the new id, and users are keyed by that name. The password
			// is fixed.
			u.id = store.newId();
			u.userName = "t" + u.id;
			u.password = "123456";
			store.users.put(u.userName, u);
		}
		// LoginUtil is given an Activity, so any other context is replaced by a newly created
		// plain Activity.
		Activity activity = context instanceof Activity ? (Activity) context
				: Robolectric.buildActivity(Activity.class).create().get();
		LoginUtil.setUserId(activity, u.id);
		LoginUtil.setUserName(activity, u.userName);
		return u;
	}

	/** 服务器上的库存（别的测试可能下过单） */
	static int stock(String productId, String skuId) {
		Store store = LocalServer.get().store();
		synchronized (store) {
			// A sku missing from the store makes this throw a NullPointerException.
			return store.products.get(productId).sku(skuId).stock;
		}
	}

	static boolean favourite(Store.User user, String productId) {
		Store store = LocalServer.get().store();
		synchronized (store) {
			// The favourite set is read under the same lock as the store's other data.
			return user.favouriteProducts.contains(productId);
		}
	}

	/**
	 * Reads a TextView's current text from the activity.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
