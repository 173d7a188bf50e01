/*
 * Runs the cart tab inside MainActivity against the Store. Shopper seeds a signed-in shopper's
 * cart lines and cartTab opens the tab. The tests tap group and child views built straight from
 * the list's adapter, then check the totals on screen and the lines on the server. A visitor's
 * cart lives in MyApplication instead; visitorCart takes the tab through the no-network screen to
 * show it. The visitor tests read the phone's lines back, in order, as strings.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.Shopper.cartLine;
import static so.shanku.lidemall.activity.Shopper.cartTab;
import static so.shanku.lidemall.activity.Shopper.nextStarted;
import static so.shanku.lidemall.activity.Shopper.read;
import static so.shanku.lidemall.activity.UserCentre.text;
import static so.shanku.lidemall.Screens.toastText;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import aym.util.json.JsonMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.util.getdata.LoginUtil;

/**
 * The cart tab (ShoppingActivity): the user's cart by shop, selecting, counts, deleting, the total,
 * checking out into the order to confirm, and the phone's cart of a visitor handed to the account.
 */
@RunWith(AppRunner.class)
public class CartJobsTest {

	@Test
	public void theCartTabChecksOutTheSelectedShopIntoTheOrderToConfirm() {
		Store.User u = Shopper.newShopper();
		cartLine(u, "p1", "p1_k1", 2);
		cartLine(u, "p4", "p4_k1", 1);
		ShoppingActivity cart = cartTab(Shopper.main());
		ExpandableListView list = cart.findViewById(R.id.s_lmlv_shopping_product);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// Both lines start selected: 2 × 128 for p1 plus 1 × 159 for p4 gives 415, and the count
		// is the number of pieces, 2 + 1 = 3.
		assertEquals("￥415.00", text(cart, R.id.s_tv_zongjia));
		assertEquals("3", text(cart, R.id.shoppingcar_tv_count));

		// 不选第二家店
		groupView(list, 1).findViewById(R.id.i_s_o_a_xuanze).performClick();
		// Unselecting the second shop's group leaves only p1: 415 − 159 = 256.
		assertEquals("￥256.00", text(cart, R.id.s_tv_zongjia));

		cart.findViewById(R.id.s_ib_qujiesuan).performClick();
		// The confirm screen receives the selected lines in extra msg2, which must hold p1_k1 and
		// not the unselected p4_k1.
		Intent confirm = nextStarted(cart);
		assertEquals(MyShoppingAddOrderActivity.class.getName(), confirm.getComponent().getClassName());
		assertTrue(confirm.getStringExtra("msg2").contains("p1_k1"));
		assertFalse(confirm.getStringExtra("msg2").contains("p4_k1"));
		// 先显示购物车带来的确认订单信息（msg3），再等重新取的
		ActivityController<MyShoppingAddOrderActivity> screen = Robolectric
				.buildActivity(MyShoppingAddOrderActivity.class, confirm).create();
		MyShoppingAddOrderActivity order = screen.get();
		assertEquals("李四", text(order, R.id.s_a_o_tv_shouhuoren));
		assertEquals("￥256.00", text(order, R.id.s_a_o_tv_shangpinprice));
		assertEquals("现金账户", text(order, R.id.s_a_o_tv_payway));
		// The count shown is 2, the pieces of p1 alone.
		assertEquals("2", text(order, R.id.s_a_o_tv_countnum));
		// Resuming starts the fresh request, and its total must agree with the cart's 256.
		screen.start().resume().visible();
		Screens.await(() -> "￥256.00".equals(text(order, R.id.s_a_o_tv_totalmoney)));
	}

	@Test
	public void selectingOneLineOrAllChangesTheTotalAndNothingSelectedCannotBeCheckedOut() {
		Store.User u = Shopper.newShopper();
		cartLine(u, "p1", "p1_k1", 1);
		cartLine(u, "p3", "p3_k1", 2);
		ShoppingActivity cart = cartTab(Shopper.main());
		ExpandableListView list = cart.findViewById(R.id.s_lmlv_shopping_product);

		// Group 0 holds both lines of one shop; tapping child 1 unselects p3, which leaves p1
		// alone at 128 and one piece.
		childView(list, 0, 1).findViewById(R.id.i_s_iv_xuanze).performClick();
		assertEquals("￥128.00", text(cart, R.id.s_tv_zongjia));
		assertEquals("1", text(cart, R.id.shoppingcar_tv_count));

		// 全选：不是全部选中时选中全部，再点一次全部不选
		cart.findViewById(R.id.s_ib_quanxuan).performClick();
		// With one line unselected, select-all selects both lines: 1 + 2 = 3 pieces.
		assertEquals("3", text(cart, R.id.shoppingcar_tv_count));
		cart.findViewById(R.id.s_ib_quanxuan).performClick();
		assertEquals("0", text(cart, R.id.shoppingcar_tv_count));

		// With nothing selected, checkout is refused with a toast and the confirm screen is not
		// started.
		cart.findViewById(R.id.s_ib_qujiesuan).performClick();
		assertEquals("请选择要结算的商品", toastText());
	}

	@Test
	public void plusMinusAndATypedCountChangeTheCountOnTheServerUpToTheStock() {
		Store.User u = Shopper.newShopper();
		// The stock is read from the server's product, so the test follows whatever stock p4's
		// default SKU has; the line starts one below it.
		int stock = read(() -> UserCentre.store().products.get("p4").defaultSku().stock);
		Store.CartLine line = cartLine(u, "p4", "p4_k1", stock - 1);
		ShoppingActivity cart = cartTab(Shopper.main());
		ExpandableListView list = cart.findViewById(R.id.s_lmlv_shopping_product);

		childView(list, 0, 0).findViewById(R.id.i_s_pl_iv_pronum_jia).performClick();
		// The plus goes to the server; the test waits for the stored amount, then checks the total
		// at p4's 159 per piece.
		Screens.await(() -> read(() -> line.amount) == stock);
		assertEquals(String.format("￥%d.00", 159 * stock), text(cart, R.id.s_tv_zongjia));

		// 已到库存：再加一件不行
		childView(list, 0, 0).findViewById(R.id.i_s_pl_iv_pronum_jia).performClick();
		// At the stock limit the plus is refused with a toast that names the product and the
		// stock.
		assertEquals("商品不粘炒锅32cm库存仅剩" + stock + "件", toastText());
		Screens.settle(); // 一件一件点：这次的件数到了服务器再点减

		childView(list, 0, 0).findViewById(R.id.i_s_pl_iv_pronum_jian).performClick();
		Screens.await(() -> read(() -> line.amount) == stock - 1);
		assertEquals(String.valueOf(stock - 1), text(cart, R.id.shoppingcar_tv_count));

		// 点件数：在弹出的框里输入件数，确定
		childView(list, 0, 0).findViewById(R.id.i_s_pl_tv_pronum).performClick();
		// Tapping the count opens a dialog with its own field and plus and minus buttons;
		// confirming sends the typed 2 to the server and closes the dialog.
		Dialog count = ShadowDialog.getLatestDialog();
		assertTrue(count.isShowing());
		((EditText) count.findViewById(R.id.i_s_et_product_pronum)).setText("2");
		count.findViewById(R.id.i_s_bt_queding).performClick();
		Screens.await(() -> read(() -> line.amount) == 2);
		assertFalse(count.isShowing());

		// 清空件数再点加减
		childView(list, 0, 0).findViewById(R.id.i_s_pl_tv_pronum).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		EditText typed = again.findViewById(R.id.i_s_et_product_pronum);
		typed.setText("");
		again.findViewById(R.id.i_s_iv_pronum_jia).performClick();
		// Plus on an emptied field gives 1.
		assertEquals("1", typed.getText().toString());
		typed.setText("");
		again.findViewById(R.id.i_s_iv_pronum_jian).performClick();
		// Minus on an emptied field leaves the dialog open.
		assertTrue(again.isShowing());
	}

	@Test
	public void theTotalIsAddedUpWhereTheLanguageWritesADecimalComma() {
		Store.User u = Shopper.newShopper();
		cartLine(u, "p1", "p1_k1", 2);
		Locale before = Locale.getDefault();
		// The German locale writes decimals with a comma, so 2 × 128 must still be added up and
		// printed as 256,00.
		Locale.setDefault(Locale.GERMANY);
		try {
			ShoppingActivity cart = cartTab(Shopper.main());
			assertEquals("2", text(cart, R.id.shoppingcar_tv_count));
			assertEquals("￥256,00", text(cart, R.id.s_tv_zongjia));
		} finally {
			// The default locale applies to the whole process, so it is restored even when an
			// assertion fails; otherwise later tests would format with commas.
			Locale.setDefault(before);
		}
	}

	@Test
	public void deletingALineAsksFirstAndTheCartComesBackWithoutIt() {
		Store.User u = Shopper.newShopper();
		Store.CartLine kept = cartLine(u, "p1", "p1_k1", 1);
		Store.CartLine gone = cartLine(u, "p5", "p5_k1", 1);
		ShoppingActivity cart = cartTab(Shopper.main());
		ExpandableListView list = cart.findViewById(R.id.s_lmlv_shopping_product);

		cart.findViewById(R.id.bt_fun).performClick(); // 编辑
		// Group 1 is p5's shop. Its delete icon asks first: cancelling must keep the line, and the
		// second tap deletes it.
		childView(list, 1, 0).findViewById(R.id.shopping_iv_delete).performClick();
		Shopper.tapDialog(R.id.exit_cancel);
		childView(list, 1, 0).findViewById(R.id.shopping_iv_delete).performClick();
		Shopper.tapDialog(R.id.exit_sure);

		// Only the deleted line leaves the server, and the list then drops to p1's shop alone.
		Screens.await(() -> read(() -> UserCentre.store().cartLine(gone.id) == null));
		assertTrue(read(() -> UserCentre.store().cartLine(kept.id) != null));
		Screens.await(() -> list.getExpandableListAdapter().getGroupCount() == 1);
	}

	@Test
	public void aVisitorIsSentToLoginAndThePhoneCartThenGoesToTheAccount() {
		ActivityController<MainActivity> main = Shopper.mainController();
		MyApplication app = (MyApplication) main.get().getApplicationContext();
		JsonMap<String, Object> phoneLine = new JsonMap<String, Object>();
		phoneLine.put("Id", "p3");
		phoneLine.put("ProductId", "p3");
		phoneLine.put("ProductName", "每日坚果混合装");
		phoneLine.put("ProductSKU_Id", "p3_k1");
		phoneLine.put("Amount", 2);
		phoneLine.put("ShopName", "利德自营旗舰店");
		app.addShoppingCartNoUser(phoneLine);

		// Tab index 2 is the one registered as tab_3 in the local activity manager.
		main.get().getTabHost().setCurrentTab(2);
		ShoppingActivity cart = (ShoppingActivity) main.get().getLocalActivityManager().getActivity("tab_3");
		assertEquals("您还没有登录，请先登录", toastText());
		// As a visitor, the cart tab shows a toast and starts the login screen.
		Intent login = nextStarted(cart);
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());

		// 登录后回到购物车
		main.pause();
		Store.User u = Shopper.newShopper();
		main.resume();
		ExpandableListView list = cart.findViewById(R.id.s_lmlv_shopping_product);
		Screens.await(() -> list.getExpandableListAdapter() != null);
		// On that load the phone's line is handed to the account: the phone cart empties, and the
		// server holds one line of 2 pieces.
		assertEquals(0, app.getShoppingCartNoUser().size());
		assertEquals(1, (int) read(() -> UserCentre.store().cartOf(u.userName).size()));
		assertEquals(2, (int) read(() -> UserCentre.store().cartOf(u.userName).get(0).amount));
		assertEquals("2", text(cart, R.id.shoppingcar_tv_count));
		assertTrue(LoginUtil.isLogin(cart));
	}

	@Test
	public void aVisitorsCartShownAfterTheNetworkComesBackKeepsItsCountsAndChangesTheTappedLine() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Two phone lines share p1_k1 under vendor v1, and the vendor ids form the two shop
		// groups.
		app.addShoppingCartNoUser(phoneLine("p1", "p1_k1", "v1", 1));
		app.addShoppingCartNoUser(phoneLine("p1", "p1_k1", "v1", 2)); // 同一规格的两条
		app.addShoppingCartNoUser(phoneLine("p4", "p4_k1", "v2", 1));
		app.addShoppingCartNoUser(phoneLine("p5", "p5_k1", "v2", 1));
		ShoppingActivity cart = visitorCart();
		ExpandableListView list = cart.findViewById(R.id.s_lmlv_shopping_product);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// Duplicate lines stay separate in the phone cart, in the order they were added.
		assertEquals("[1, 2, 1, 1]", amounts(app));

		// 第二家店的第二件加一
		childView(list, 1, 1).findViewById(R.id.i_s_pl_iv_pronum_jia).performClick();
		// Group 1 holds v2's p4 and p5, so its child 1 is p5, the fourth phone line; only the last
		// amount changes, and the group keeps two rows.
		assertEquals("[1, 2, 1, 2]", amounts(app));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("2", ((android.widget.TextView) childView(list, 1, 1).findViewById(R.id.i_s_pl_tv_pronum))
				.getText().toString());
	}

	@Test
	public void aVisitorDeletesTheTappedLineOrAllSelectedLines() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.addShoppingCartNoUser(phoneLine("p1", "p1_k1", "v1", 1));
		app.addShoppingCartNoUser(phoneLine("p4", "p4_k1", "v2", 1));
		app.addShoppingCartNoUser(phoneLine("p3", "p3_k1", "v1", 1));
		app.addShoppingCartNoUser(phoneLine("p5", "p5_k1", "v2", 1));
		ShoppingActivity cart = visitorCart();
		ExpandableListView list = cart.findViewById(R.id.s_lmlv_shopping_product);

		cart.findViewById(R.id.bt_fun).performClick(); // 编辑
		childView(list, 1, 1).findViewById(R.id.shopping_iv_delete).performClick(); // 第二家店的 p5
		Shopper.tapDialog(R.id.exit_sure);
		// Only p5 goes, and the other lines keep their order.
		assertEquals("[p1, p4, p3]", products(app));

		cart.findViewById(R.id.s_ib_qujiesuan).performClick(); // 删除选中：全都选着
		Shopper.tapDialog(R.id.exit_sure);
		// In edit mode the checkout button deletes the selected lines; all lines start selected,
		// so the phone cart ends empty.
		assertEquals("[]", products(app));
	}

	/** A line of the phone's cart as the product page stores it for a visitor. */
	private static JsonMap<String, Object> phoneLine(String productId, String skuId, String vendorId, int amount) {
		// The product id doubles as the name and the vendor id as the shop name, so groups and
		// rows can be told apart by id; every line gets stock 10 and price 10.00.
		JsonMap<String, Object> line = new JsonMap<String, Object>();
		line.put("Id", productId);
		line.put("ProductId", productId);
		line.put("ProductName", productId);
		line.put("ProductSKU_Id", skuId);
		line.put("Amount", amount);
		line.put("Stock", 10);
		line.put("ShowPrice", "10.00");
		line.put("VendorId", vendorId);
		line.put("ShopName", vendorId);
		return line;
	}

	/**
	 * The cart tab of a visitor opened offline: it asks for the network (and sends to login); once
	 * the network is back the no-network screen's retry shows the phone's cart.
	 */
	private static ShoppingActivity visitorCart() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be put back after the tab has seen none.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, the cart tab starts the no-network screen for a result.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = Shopper.main();
		main.getTabHost().setCurrentTab(2);
		ShoppingActivity cart = (ShoppingActivity) main.getLocalActivityManager().getActivity("tab_3");
		Intent ask = null;
		// Drains every started intent, the login one included, and keeps the last one aimed at
		// NoNetWorkActivity; that intent is the request answered below.
		for (Intent next; (next = shadowOf(cart).getNextStartedActivity()) != null;) {
			ask = NoNetWorkActivity.class.getName().equals(next.getComponent().getClassName()) ? next : ask;
		}
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The network is back before this screen is built. Its retry button sets a result, and
		// that result code and intent go to the cart tab as the answer to its request.
		NoNetWorkActivity noNet = Robolectric.buildActivity(NoNetWorkActivity.class, ask).setup().get();
		noNet.findViewById(R.id.btn_wifi).performClick();
		shadowOf(cart).receiveResult(ask, shadowOf(noNet).getResultCode(), shadowOf(noNet).getResultIntent());
		ExpandableListView list = cart.findViewById(R.id.s_lmlv_shopping_product);
		// The answer must leave the cart list with an adapter, which means the phone's cart is
		// shown.
		assertTrue(list.getExpandableListAdapter() != null);
		return cart;
	}

	/**
	 * Lists each phone line's Amount in order as a string such as [1, 2, 1, 1], so one
	 * assertEquals checks both the counts and their order.
	 */
	private static String amounts(MyApplication app) {
		List<Integer> amounts = new ArrayList<Integer>();
		for (JsonMap<String, Object> line : app.getShoppingCartNoUser()) {
			amounts.add(line.getInt("Amount"));
		}
		return amounts.toString();
	}

	/**
	 * Does the same for ProductId, giving strings such as [p1, p4, p3].
	 */
	private static String products(MyApplication app) {
		List<String> products = new ArrayList<String>();
		for (JsonMap<String, Object> line : app.getShoppingCartNoUser()) {
			products.add(line.getStringNoNull("ProductId"));
		}
		return products.toString();
	}

	private static View groupView(ExpandableListView list, int group) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Builds the group's view from the adapter with no view to reuse. The view is not placed
		// in the list, but its click listeners come from the adapter, so tapping it acts on that
		// group.
		return adapter.getGroupView(group, true, null, list);
	}

	private static View childView(ExpandableListView list, int group, int child) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Builds a child's view the same way, so a tap on its buttons acts on that line of that
		// group.
		return adapter.getChildView(group, child, false, null, list);
	}
}
