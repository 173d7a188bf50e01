/*
 * Robolectric tests for the shop screens: the shop home, its details, its types and the search
 * inside a shop, plus following and unfollowing a shop. A test opens a screen directly with the
 * extras the app would pass (through home) or follows taps from a product page, then pops each
 * started intent and builds the next screen with open. Follow changes happen on the local server,
 * so the tests wait for both the store's favouriteShops and the label text, reading the store
 * under its lock. Several checks compare with counts worked out from the store, so they follow its
 * fixture data.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.ProductJobsTest.item;
import static so.shanku.lidemall.activity.ProductPageJobsTest.login;
import static so.shanku.lidemall.activity.ProductPageJobsTest.main;
import static so.shanku.lidemall.activity.ProductPageJobsTest.page;
import static so.shanku.lidemall.activity.ProductPageJobsTest.popup;
import static so.shanku.lidemall.activity.SearchJobsTest.open;
import static so.shanku.lidemall.Screens.toastText;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import testsupport.LocalServer;

/**
 * Shops: the shop's home, its details, its types, the shop's type search; following a shop.
 */
@RunWith(AppRunner.class)
public class ShopJobsTest {

	@Test
	public void theShopLinkOpensTheShopsHomeWithItsProductsTypesAndSearch() {
		// The main screen is started first, and the product page for p1 is then built by
		// ProductPageJobsTest.page.
		main();
		MyProductInfoActivity product = page("p1");
		product.findViewById(R.id.productinfo_rl_shop).performClick();
		// The shop link on the product page opens the shop home for that product's vendor.
		ProductInfoShopInfoActivity home = (ProductInfoShopInfoActivity) open(product);
		GridView goods = home.findViewById(R.id.shopinfo_newgoods_gv);
		Screens.await(() -> goods.getAdapter() != null);
		assertEquals("利德自营旗舰店", text(home, R.id.shopinfo_ll_name));
		assertEquals("正品自营 产地直采", text(home, R.id.shopinfo_ll_shopintroduce));
		// 新品上架，最新的在前
		assertEquals("p8", item(goods.getAdapter(), 0).getStringNoNull("ProductContentID"));
		goods.performItemClick(null, 0, 0);
		assertEquals("p8", shadowOf(home).getNextStartedActivity().getStringExtra("msg2"));

		((EditText) home.findViewById(R.id.shopinfo_et_keybod)).setText("龙井");
		home.findViewById(R.id.shopinfo_btn_seach).performClick();
		// The shop search empties its box once the search is started.
		assertEquals("", ((EditText) home.findViewById(R.id.shopinfo_et_keybod)).getText().toString());
		ListView found = products((SeachResultActivity) open(home));
		assertEquals(1, found.getAdapter().getCount());
		// The search is limited to this shop, so only p1 comes back for 龙井.
		assertEquals("p1", item(found.getAdapter(), 0).getStringNoNull("ProductId"));

		home.findViewById(R.id.shopinfo_iv_type).performClick();
		ShopinfoTypeActivity types = (ShopinfoTypeActivity) open(home);
		ListView typeList = types.findViewById(R.id.shopinfotype_listview_item);
		Screens.await(() -> typeList.getAdapter() != null);
		// Types of s1 in fixture order: 茶叶 at index 0, 零食 at index 1.
		assertEquals("茶叶", item(typeList.getAdapter(), 0).getStringNoNull("ShopTypeName"));
		types.findViewById(R.id.shopinfotype_rl_allproduct).performClick();
		SeachResultActivity all = (SeachResultActivity) open(types);
		// "All products" lists every online product of the shop, so the expected count comes from
		// shopProducts rather than a fixed number.
		assertEquals(shopProducts("s1"), products(all).getAdapter().getCount());
		assertEquals("利德自营旗舰店", text(all, R.id.tv_title));
	}

	@Test
	public void followAndUnfollowOnTheShopsHome() {
		// login from ProductPageJobsTest signs a user in on the main screen and returns their
		// store record, so their follows can be checked.
		Store.User user = login(main());
		ProductInfoShopInfoActivity home = home("s2");
		home.findViewById(R.id.productinfoshopinfo_ll_isfocus).performClick();
		// The follow is sent to the server in the background; the store changes first and the
		// label after the reply is handled, so both are awaited.
		Screens.await(() -> follows(user, "s2"));
		Screens.await(() -> home.getString(R.string.like_shop_cancellike2).equals(text(home, R.id.shopinfo_tv_like)));
		assertEquals(home.getString(R.string.like_shop_golike_success), toastText());

		// 已关注的再打开也是已关注；取消要先确认
		ProductInfoShopInfoActivity again = home("s2");
		assertEquals(home.getString(R.string.like_shop_cancellike2), text(again, R.id.shopinfo_tv_like));
		again.findViewById(R.id.productinfoshopinfo_ll_isfocus).performClick();
		// Unfollowing asks for confirmation; cancelling sends nothing, so the follow is still
		// there right away without waiting.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_cancel).performClick();
		assertTrue(follows(user, "s2"));
		again.findViewById(R.id.productinfoshopinfo_ll_isfocus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		// Only the confirm button removes the follow; the label then goes back to the follow text.
		Screens.await(() -> !follows(user, "s2"));
		Screens.await(() -> home.getString(R.string.like_shop_golike).equals(text(again, R.id.shopinfo_tv_like)));
	}

	@Test
	public void theTitleMenuOpensTheShopDetailsWhereTheShopIsFollowed() {
		// The main screen is kept so the tab switch made from the shop menu can be checked at the
		// end.
		MainActivity main = main();
		Store.User user = login(main);
		ProductInfoShopInfoActivity home = home("s1");
		home.findViewById(R.id.shopinfo_iv_more).performClick();
		// popup() returns the latest popup, here the title menu opened by shopinfo_iv_more.
		popup().getContentView().findViewById(R.id.shopinfo_ll_shopinfodetail).performClick();
		ShopInfoDetailActivity detail = (ShopInfoDetailActivity) open(home);
		// The details page fills its fields from a server reply, so a non-empty name shows it has
		// loaded.
		Screens.await(() -> text(detail, R.id.shopinfo_ll_name).length() > 0);
		assertEquals("利德自营旗舰店", text(detail, R.id.shopinfo_ll_name));
		// The product count shown on the details page must match the shop's online products in the
		// store.
		assertEquals(String.valueOf(shopProducts("s1")), text(detail, R.id.shopinfodetail_tv_all));
		assertEquals(detail.getString(R.string.shopinfo_add), text(detail, R.id.shopinfodetail_tv_isfocus));

		detail.findViewById(R.id.shopinfodetail_ll_isfocus).performClick();
		Screens.await(() -> follows(user, "s1"));
		// Following from the details page uses a different label pair: shopinfo_add before, the
		// unfollow text after.
		Screens.await(() -> detail.getString(R.string.like_shop_cancellike2).equals(text(detail, R.id.shopinfodetail_tv_isfocus)));
		detail.findViewById(R.id.shopinfodetail_ll_isfocus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		Screens.await(() -> !follows(user, "s1"));
		Screens.await(() -> detail.getString(R.string.shopinfo_add).equals(text(detail, R.id.shopinfodetail_tv_isfocus)));

		// 菜单的“首页”回到主界面的首页标签，关掉店铺页
		main.getTabHost().setCurrentTab(1);
		home.findViewById(R.id.shopinfo_iv_more).performClick();
		popup().getContentView().findViewById(R.id.shopinfo_ll_index).performClick();
		// The menu's home item finishes the shop page; the wait covers the finish happening after
		// the click.
		Screens.await(home::isFinishing);
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void aShopHomeOpenedAgainForAnotherShopLeadsToThatShop() {
		Intent first = new Intent().putExtra("msg1", "利德自营旗舰店").putExtra("msg2", "s1");
		ActivityController<ProductInfoShopInfoActivity> controller = Robolectric
				.buildActivity(ProductInfoShopInfoActivity.class, first).setup();
		ProductInfoShopInfoActivity home = controller.get();
		// The same instance gets a new intent for another shop and must reload its data: name,
		// title and everything it starts later.
		controller.newIntent(new Intent().putExtra("msg1", "绿源生活馆").putExtra("msg2", "s2"));
		Screens.await(() -> "绿源生活馆".equals(text(home, R.id.shopinfo_ll_name)));
		assertEquals("绿源生活馆", text(home, R.id.productinfo_tv_title));

		home.findViewById(R.id.shopinfo_iv_type).performClick();
		Intent types = shadowOf(home).getNextStartedActivity();
		// The types page gets the id in "msg1" and the name in "msg2", the reverse of the shop
		// home's own extras.
		assertEquals("s2", types.getStringExtra("msg1"));
		assertEquals("绿源生活馆", types.getStringExtra("msg2"));
		((EditText) home.findViewById(R.id.shopinfo_et_keybod)).setText("坚果");
		home.findViewById(R.id.shopinfo_btn_seach).performClick();
		assertEquals("s2", shadowOf(home).getNextStartedActivity().getStringExtra("msg1"));
		home.findViewById(R.id.shopinfo_iv_more).performClick();
		popup().getContentView().findViewById(R.id.shopinfo_ll_shopinfodetail).performClick();
		// The search and the details page both receive s2, so nothing is left over from the first
		// shop.
		assertEquals("s2", shadowOf(home).getNextStartedActivity().getStringExtra("msg1"));
	}

	@Test
	public void eachShopsMenuOpensItsOwnShopsDetails() {
		// Two shop homes exist at once; the first one's menu is kept and tapped after the second
		// has opened its own.
		ProductInfoShopInfoActivity one = home("s1");
		one.findViewById(R.id.shopinfo_iv_more).performClick();
		PopupWindow menu = popup();
		ProductInfoShopInfoActivity two = home("s2");
		two.findViewById(R.id.shopinfo_iv_more).performClick();
		menu.getContentView().findViewById(R.id.shopinfo_ll_shopinfodetail).performClick();
		// The first menu still opens details for s1, so each menu stays bound to the shop page
		// that opened it.
		assertEquals("s1", shadowOf(one).getNextStartedActivity().getStringExtra("msg1"));
	}

	@Test
	public void theShopSearchPageListsTheShopsTypesAndTheirProducts() {
		// The shop search page needs only the shop id in "msg1".
		Intent intent = new Intent().putExtra("msg1", "s1");
		ProductShopInfoSearchActivity search = Robolectric.buildActivity(ProductShopInfoSearchActivity.class, intent)
				.setup().get();
		ListView types = search.findViewById(R.id.shopinfo_search_lmlv_searchproducts);
		Screens.await(() -> types.getAdapter() != null);
		assertEquals("零食", item(types.getAdapter(), 1).getStringNoNull("ShopTypeName"));
		types.performItemClick(null, 1, 1);
		// Tapping a type here opens ProductListActivity, not the SeachResultActivity used by
		// ShopinfoTypeActivity.
		ProductListActivity list = (ProductListActivity) open(search);
		ListView products = list.findViewById(R.id.l_p_lmlv_productsshow);
		Screens.await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
		assertEquals(1, products.getAdapter().getCount());
		assertEquals("p3", item(products.getAdapter(), 0).getStringNoNull("ProductId"));

		// 搜索：空的只提示；有字时交给搜索页
		search.OnSearch(null);
		assertEquals(search.getString(R.string.search_keybod_isnull), toastText());
		((EditText) search.findViewById(R.id.shopinfo_search_et_keybod)).setText("坚果");
		search.OnSearch(null);
		// A typed keyword first opens SeachActivity, which then starts SeachResultActivity with
		// the keyword as "msg5".
		SeachActivity keyword = (SeachActivity) open(search);
		Intent result = shadowOf(keyword).getNextStartedActivity();
		assertEquals(SeachResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("坚果", result.getStringExtra("msg5"));

		// 键盘上的回车：按下、抬起，只开一次搜索页
		EditText box = search.findViewById(R.id.shopinfo_search_et_keybod);
		// Focus is set on the box so the key events reach it as they would from the soft keyboard.
		shadowOf(search).setCurrentFocus(box);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Down and up of Enter together start the search page once, with the keyword as "msg4";
		// the null check after it shows there was no second start.
		assertEquals("坚果", shadowOf(search).getNextStartedActivity().getStringExtra("msg4"));
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void aLoggedOutFollowOpensTheLoginAndAnUnknownShopShowsTheEmptyPage() {
		ProductInfoShopInfoActivity home = home("s1");
		home.findViewById(R.id.productinfoshopinfo_ll_isfocus).performClick();
		// Following while logged out shows the not-logged-in toast and opens the login screen
		// instead of calling the server.
		assertEquals(home.getString(R.string.shopping_nologin), toastText());
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// An empty shop id makes the page show rl_nodata and hide the scroll view, which holds the
		// shop content.
		Intent intent = new Intent().putExtra("msg1", "").putExtra("msg2", "nothing");
		ProductInfoShopInfoActivity none = Robolectric.buildActivity(ProductInfoShopInfoActivity.class, intent).setup()
				.get();
		Screens.await(() -> none.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.scrollView1).getVisibility());
	}

	/** 店铺首页，和商品页、店铺列表打开它时一样带 msg1 店铺名、msg2 店铺id */
	static ProductInfoShopInfoActivity home(String shopId) {
		// Opens the shop home as the product page and shop list do: the name, taken from the
		// store, in "msg1" and the id in "msg2". It waits for the new-goods grid, so callers get a
		// page that has loaded. An unknown shopId gives a null shop and throws.
		Store store = LocalServer.get().store();
		String name;
		synchronized (store) {
			name = store.shops.get(shopId).name;
		}
		Intent intent = new Intent().putExtra("msg1", name).putExtra("msg2", shopId);
		ProductInfoShopInfoActivity home = Robolectric.buildActivity(ProductInfoShopInfoActivity.class, intent)
				.setup().get();
		GridView goods = home.findViewById(R.id.shopinfo_newgoods_gv);
		Screens.await(() -> goods.getAdapter() != null);
		return home;
	}

	/** 店铺里上架的商品数 */
	private static int shopProducts(String shopId) {
		// Counts the products that are online and whose vendorId is shopId; offline products are
		// left out, matching what the shop pages list.
		Store store = LocalServer.get().store();
		int n = 0;
		synchronized (store) {
			for (Store.Product p : store.products.values()) {
				n += p.online && shopId.equals(p.vendorId) ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Reads the user's favouriteShops under the store lock, so the check does not race the server
	 * thread that updates it.
	 */
	static boolean follows(Store.User user, String shopId) {
		Store store = LocalServer.get().store();
		synchronized (store) {
			return user.favouriteShops.contains(shopId);
		}
	}

	private static ListView products(SeachResultActivity result) {
		// Waits for a non-empty result list and returns it; callers then read its count and rows.
		ListView list = result.findViewById(R.id.l_p_lmlv_productsshow);
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static String text(Activity activity, int id) {
		// Any view id that isn't a TextView makes this cast throw.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
