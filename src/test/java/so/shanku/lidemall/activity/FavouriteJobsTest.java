/*
 * Tests the favourite-products and followed-shops screens reached from the user tab. A test opens
 * tab 3 through ProductJobsTest.tab and logs in through ProductPageJobsTest.login to get the store
 * user. It seeds favouriteProducts or favouriteShops in the store under its lock, then opens the
 * screen by tapping the function grid cell with that FunctionName. Cancelling always goes through
 * the confirm dialog, reached by a row's cancel button or by a long press. Afterwards the store is
 * checked with ProductPageJobsTest.favourite and ShopJobsTest.follows.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.ProductJobsTest.item;
import static so.shanku.lidemall.activity.ProductPageJobsTest.login;
import static so.shanku.lidemall.activity.SearchJobsTest.open;
import static so.shanku.lidemall.Screens.toastText;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import testsupport.LocalServer;

/**
 * Favourite products and followed shops, from the user tab.
 */
@RunWith(AppRunner.class)
public class FavouriteJobsTest {

	@Test
	public void favouriteProductsAreListedAndOneIsCancelledThroughItsDialog() {
		Activity user = ProductJobsTest.tab(3);
		// Seeding comes after login because login returns the store user the favourites belong to.
		Store.User u = login(user);
		synchronized (LocalServer.get().store()) {
			u.favouriteProducts.add("p1");
			u.favouriteProducts.add("p5");
		}
		UserLikeProductListActivity likes = (UserLikeProductListActivity) function(user, "收藏的商品");
		ListView list = likes.findViewById(R.id.u_l_p_l_lmlv_productlist);
		Screens.await(() -> list.getAdapter() != null);
		// 后收藏的在前
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("p5", item(list.getAdapter(), 0).getStringNoNull("ProductId"));
		// Position 1 is the earlier favourite, p1, whose id reaches the product page as msg2.
		list.performItemClick(null, 1, 1);
		assertEquals("p1", shadowOf(likes).getNextStartedActivity().getStringExtra("msg2"));

		// The first dialog is answered with exit_cancel, so p5 must stay a favourite. Only the
		// second, confirmed with exit_sure, removes it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_like_list_btncancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_cancel).performClick();
		assertTrue(ProductPageJobsTest.favourite(u, "p5"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_like_list_btncancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		// The list reloads after a removal, so the new count is awaited before row 0 is read.
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertFalse(ProductPageJobsTest.favourite(u, "p5"));
		assertEquals("p1", item(list.getAdapter(), 0).getStringNoNull("ProductId"));

		// 最后一个也取消后显示没有收藏
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		Screens.await(() -> likes.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		// With nothing left, the list itself is hidden, not merely empty.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void followedShopsAreListedAndOneIsCancelled() {
		Activity user = ProductJobsTest.tab(3);
		Store.User u = login(user);
		synchronized (LocalServer.get().store()) {
			u.favouriteShops.add("s1");
			u.favouriteShops.add("s2");
		}
		UserLikeShopListActivity shops = (UserLikeShopListActivity) function(user, "收藏的店铺");
		ListView list = shops.findViewById(R.id.u_l_p_l_lmlv_shoplist);
		Screens.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the shop followed last, s2, as the click below confirms through msg2.
		assertEquals("绿源生活馆", item(list.getAdapter(), 0).getStringNoNull("VendorName"));
		list.performItemClick(null, 0, 0);
		Intent home = shadowOf(shops).getNextStartedActivity();
		assertEquals(ProductInfoShopInfoActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("s2", home.getStringExtra("msg2"));

		// The long press on row 0 unfollows s2 once the dialog is confirmed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(shops.getString(R.string.like_shop_cancellike_success), toastText());
		// Only the cancelled shop is gone: s1 stays followed.
		assertFalse(ShopJobsTest.follows(u, "s2"));
		assertTrue(ShopJobsTest.follows(u, "s1"));
	}

	@Test
	public void withoutFavouritesTheEmptyViewShows() {
		Activity user = ProductJobsTest.tab(3);
		// A fresh login with nothing seeded, so the shop list comes back empty.
		login(user);
		UserLikeShopListActivity shops = (UserLikeShopListActivity) function(user, "收藏的店铺");
		Screens.await(() -> shops.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
	}

	/** 点用户中心的功能格子 */
	private static Activity function(Activity user, String name) {
		// Matches a cell by the FunctionName in its adapter item rather than by position, clicks
		// it and returns what SearchJobsTest.open gives for the started screen. If no cell carries
		// the name, it fails with that name.
		GridView grid = user.findViewById(R.id.myuser_gv_function);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(item(grid.getAdapter(), i).getStringNoNull("FunctionName"))) {
				// Position and id are both i.
				grid.performItemClick(null, i, i);
				return open(user);
			}
		}
		throw new AssertionError(name);
	}
}
