/*
 * Walks the order-confirm screen from a filled server cart to a placed order and its payment,
 * checking both what the screens show and what the shop server's Store records. Each test makes a
 * new shopper and cart lines, then confirmScreen checks out from the cart tab. Pay way, address,
 * coupon and invoice are chosen on their own screens and handed back with giveResult. Balance
 * payments go through the pay-password keypad driven by typePassword, and lastOrder finds the
 * order a commit created. Store fields are read through read or under the store's lock, because
 * server threads change them.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.Shopper.cartLine;
import static so.shanku.lidemall.activity.Shopper.giveResult;
import static so.shanku.lidemall.activity.Shopper.open;
import static so.shanku.lidemall.activity.Shopper.read;
import static so.shanku.lidemall.activity.UserCentre.text;
import static so.shanku.lidemall.Screens.toastText;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;

/**
 * MyShoppingAddOrderActivity: the order to confirm (address, pay way, invoice, coupon, points),
 * placing it and paying it by the balance with the pay password, by Alipay or WeChat (their
 * stand-ins never pay) or on the web pay page; ShoppingPayResultActivity.
 */
@RunWith(AppRunner.class)
public class OrderJobsTest {

	@Test
	public void anOrderPlacedFromTheCartIsPaidFromTheBalanceWithThePayPassword() {
		Store.User u = Shopper.newShopper();
		// One p1 line totals ￥128.00, the figure the later balance and result checks build on.
		cartLine(u, "p1", "p1_k1", 1);
		MyShoppingAddOrderActivity confirm = confirmScreen();
		assertEquals("￥128.00", text(confirm, R.id.s_a_o_tv_totalmoney));

		// With the default pay way, the commit places the order and then brings up the password
		// keypad.
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		typePassword(Shopper.PAY_PASSWORD);

		ShoppingPayResultActivity result = open(confirm, ShoppingPayResultActivity.class);
		assertEquals("支付成功", text(result, R.id.payresult_tv_result));
		assertEquals("128.00", text(result, R.id.payresult_tv_money));
		Store.Order order = read(() -> UserCentre.store().orders.get(text(result, R.id.payresult_tv_ordernumber)));
		assertEquals(Store.ORDER_PAID, (int) read(() -> order.state));
		// The shopper's balance of 1000 loses the 128 charged, leaving 872, and the server cart is
		// emptied.
		assertEquals(872, read(() -> u.balance), 0.001);
		assertTrue(read(() -> UserCentre.store().cartOf(u.userName).isEmpty()));

		// The result screen's order button starts the full order list.
		result.findViewById(R.id.payresult_btn_order).performClick();
		assertEquals(ShoppingAllOrderListActivity.class.getName(),
				Shopper.nextStarted(result).getComponent().getClassName());
	}

	@Test
	public void aWrongPayPasswordOrAShortBalanceLeavesTheOrderUnpaid() {
		Store.User u = Shopper.newShopper();
		synchronized (UserCentre.store()) {
			// A balance of 10 is below the 128 total, so the right password must still fail, on
			// the balance.
			u.balance = 10;
		}
		cartLine(u, "p1", "p1_k1", 1);
		MyShoppingAddOrderActivity confirm = confirmScreen();
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();

		// The first toast starts with the refusal text and then counts the tries left, so only its
		// prefix is matched.
		typePassword("111111");
		Screens.await(() -> String.valueOf(toastText()).startsWith("支付密码错误"));
		typePassword(Shopper.PAY_PASSWORD);
		Screens.await(() -> "您的现金账户余额不足，请先充值后再进行支付！".equals(toastText()));

		// The order was created at commit time, so it exists and stays unpaid while no money
		// moves.
		assertEquals(10, read(() -> u.balance), 0.001);
		Store.Order order = read(() -> lastOrder(u));
		assertEquals(Store.ORDER_UNPAID, (int) read(() -> order.state));
	}

	@Test
	public void afterTheLastWrongPayPasswordNoPaymentIsTried() {
		Store.User u = Shopper.newShopper();
		cartLine(u, "p1", "p1_k1", 1);
		MyShoppingAddOrderActivity confirm = confirmScreen();
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		// Each wrong try lowers the count in the refusal toast: 3, then 2, then 1.
		for (int left = 3; left > 0; left--) {
			typePassword("111111");
			String refused = "支付密码错误，还可以输入" + left + "次";
			Screens.await(() -> refused.equals(toastText()));
		}
		// The toast count is taken before the last wrong try. After settle exactly one more toast
		// means only the password check ran and no payment was sent, which the unchanged balance
		// of 1000 confirms.
		int toasts = ShadowToast.shownToastCount();
		typePassword("111111");
		Screens.await(() -> "支付密码错误".equals(toastText()));
		Screens.settle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount()); // 只有验证的一条，不再去支付
		assertEquals(1000, read(() -> u.balance), 0.001);
	}

	@Test
	public void theCouponAddressInvoiceAndPayWayArePickedOnTheirScreensAndAlipayLeavesItUnpaid() {
		Store.User u = Shopper.newShopper();
		// A second address is added so the address list has two rows and picking position 1 can be
		// told apart from the default.
		Store.Address second = secondAddress(u);
		cartLine(u, "p1", "p1_k1", 1);
		MyShoppingAddOrderActivity confirm = confirmScreen();
		useCoupon(confirm);

		confirm.findViewById(R.id.s_a_o_ll_shouhuorenxinxi).performClick();
		ShoppingUserRecipientActivity addresses = open(confirm, ShoppingUserRecipientActivity.class);
		ListView list = addresses.findViewById(R.id.s_u_r_lmlv_recipient_list);
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 1 is the added address; its consignee name then shows on the confirm screen.
		list.performItemClick(null, 1, 1);
		giveResult(confirm, addresses);
		Screens.await(() -> "王五".equals(text(confirm, R.id.s_a_o_tv_shouhuoren)));
		// The confirm screen reloads its data after the address change, and the coupon must
		// survive it: 128 minus 20 is 108.
		assertEquals("￥108.00", text(confirm, R.id.s_a_o_tv_totalmoney)); // 重新取的信息还用着券

		confirm.findViewById(R.id.s_a_o_ll_payandsend).performClick();
		ShoppingZhifuPeisongWayActivity1 payWays = open(confirm, ShoppingZhifuPeisongWayActivity1.class);
		ListView ways = payWays.findViewById(R.id.payway_lvns);
		Screens.await(() -> ways.getAdapter() != null);
		// Row 2 is chosen; once the order is placed, the Store records this choice as payTypeId 1.
		ways.performItemClick(null, 2, 2); // 支付宝
		giveResult(confirm, payWays);
		assertEquals("支付宝", text(confirm, R.id.s_a_o_tv_payway));
		// 再打开：勾着的是选过的支付宝，不动就退回也还是它
		confirm.findViewById(R.id.s_a_o_ll_payandsend).performClick();
		ShoppingZhifuPeisongWayActivity1 again = open(confirm, ShoppingZhifuPeisongWayActivity1.class);
		ListView ways2 = again.findViewById(R.id.payway_lvns);
		Screens.await(() -> ways2.getAdapter() != null);
		// On reopening, the row chosen before is the one checked, because its row index is sent
		// back in as msg1.
		assertEquals(View.VISIBLE, checkMark(ways2, 2));
		assertEquals(View.GONE, checkMark(ways2, 0));
		// Finishing without picking must hand back the same pay way, not clear it.
		again.finish();
		giveResult(confirm, again);
		assertEquals("支付宝", text(confirm, R.id.s_a_o_tv_payway));
		// 记下的行比现在的列表长：退回不出错
		Intent stale = new Intent(confirm, ShoppingZhifuPeisongWayActivity1.class).putExtra("msg1", 9);
		ShoppingZhifuPeisongWayActivity1 shorter = Robolectric.buildActivity(ShoppingZhifuPeisongWayActivity1.class,
				stale).setup().get();
		ListView ways3 = shorter.findViewById(R.id.payway_lvns);
		Screens.await(() -> ways3.getAdapter() != null);
		shorter.finish();
		assertTrue(shorter.isFinishing());

		confirm.findViewById(R.id.s_a_o_ll_invoice).performClick();
		OpenInvoiceActivity invoice = open(confirm, OpenInvoiceActivity.class);
		((EditText) invoice.findViewById(R.id.openinvoice_et_content)).setText("某某公司");
		invoice.findViewById(R.id.openinvoice_btn_sure).performClick();
		giveResult(confirm, invoice);
		assertEquals("某某公司", text(confirm, R.id.s_a_o_tv_invoice));

		// With this pay way the commit goes straight to a failed result screen, and the stored
		// order keeps the coupon price, the invoice text and the chosen consignee.
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		ShoppingPayResultActivity result = open(confirm, ShoppingPayResultActivity.class);
		assertEquals("支付失败", text(result, R.id.payresult_tv_result));
		assertEquals("108.00", text(result, R.id.payresult_tv_money));
		Store.Order order = read(() -> lastOrder(u));
		assertEquals(Store.ORDER_UNPAID, (int) read(() -> order.state));
		assertEquals(108, read(() -> order.realTotal), 0.001);
		assertEquals(1, read(() -> order.payTypeId).intValue());
		assertEquals("某某公司", read(() -> order.invoice));
		assertEquals("王五", read(() -> order.consignee));
	}

	@Test
	public void aCouponTakesItsDiscountOffUntilCancelledAndWeChatWithoutAResultIsNotPaid() {
		Store.User u = Shopper.newShopper();
		cartLine(u, "p1", "p1_k1", 1);
		MyShoppingAddOrderActivity confirm = confirmScreen();
		// Before any coupon is chosen the coupon row shows its default text.
		assertEquals("使用优惠券", text(confirm, R.id.s_a_o_tv_coupon));

		useCoupon(confirm);
		assertEquals("￥20.00", text(confirm, R.id.s_a_o_tv_privilege_discount));
		assertEquals("￥108.00", text(confirm, R.id.s_a_o_tv_totalmoney));

		// Tapping the coupon row again while one is in use cancels it, so the total goes back from
		// 108 to 128.
		confirm.findViewById(R.id.s_a_o_ll_youhuiquan).performClick();
		Screens.await(() -> "使用优惠券".equals(text(confirm, R.id.s_a_o_tv_coupon)));
		assertEquals("￥128.00", text(confirm, R.id.s_a_o_tv_totalmoney));

		choosePayWay(confirm, 1); // 微信支付
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		// The commit is done once the server has stored a prepayId on the new order; the cancelled
		// coupon is recorded as couponId "0".
		Screens.await(() -> read(() -> lastOrder(u) != null && !lastOrder(u).prepayId.isEmpty()));
		Store.Order order = read(() -> lastOrder(u));
		assertEquals(Store.ORDER_UNPAID, (int) read(() -> order.state));
		assertEquals("0", read(() -> order.couponId));

		// 支付结果的广播没带结果：不算付了
		Shopper.awaitPayResultReceiver();
		// A payresult broadcast with no result extras must count as not paid.
		confirm.sendBroadcast(new Intent("payresult"));
		ShoppingPayResultActivity result = open(confirm, ShoppingPayResultActivity.class);
		assertEquals("支付失败", text(result, R.id.payresult_tv_result));
	}

	@Test
	public void theWebPayPageEndsOnTheResultItsAddressesGive() {
		Store.User u = Shopper.newShopper();
		cartLine(u, "p1", "p1_k1", 1);
		MyShoppingAddOrderActivity confirm = confirmScreen();
		choosePayWay(confirm, 3); // 快钱支付
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();

		// The pay screen loads the send page for the new order number, then reacts to the result
		// addresses the page navigates to.
		MoneyPayActivity pay = open(confirm, MoneyPayActivity.class);
		String orderNum = read(() -> lastOrder(u).orderNum);
		WebView web = pay.findViewById(R.id.webView);
		assertEquals("http://pay.example/KuaiQianPay/send.aspx?OrderNum=" + orderNum,
				shadowOf(web).getLastLoadedUrl());
		// An error result starts the result screen with msg2 false and the 128.00 total in msg3.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pay.example/KuaiQianPay/show.aspx?msg=error");
		Intent failed = Shopper.nextStarted(pay);
		assertFalse(failed.getBooleanExtra("msg2", true));
		assertEquals("128.00", failed.getStringExtra("msg3"));

		// A second pay screen is built from the same intent so the success result can be tested on
		// a clean WebView.
		MoneyPayActivity again = Robolectric.buildActivity(MoneyPayActivity.class, pay.getIntent()).setup().get();
		WebView web2 = again.findViewById(R.id.webView);
		shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "http://pay.example/KuaiQianPay/show.aspx?msg=success");
		ShoppingPayResultActivity result = open(again, ShoppingPayResultActivity.class);
		assertEquals("支付成功", text(result, R.id.payresult_tv_result));
		assertEquals(orderNum, text(result, R.id.payresult_tv_ordernumber));
	}

	@Test
	public void anOrderNeedsAnAddressAndPointsAboveWhatIsAvailableAreRefused() {
		Store.User u = Shopper.newShopper();
		synchronized (UserCentre.store()) {
			u.addresses.clear();
		}
		cartLine(u, "p1", "p1_k1", 1);
		MyShoppingAddOrderActivity confirm = confirmScreen();
		// With no address, the commit is refused with a toast before any order reaches the server.
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		assertEquals("请选择收货地址和支付方式", toastText());
		assertTrue(read(() -> lastOrder(u) == null));

		confirm.findViewById(R.id.shoppingaddorder_et_point).performClick();
		Dialog points = ShadowDialog.getLatestDialog();
		EditText wanted = points.findViewById(R.id.et_set_username);
		wanted.setText("");
		// An empty entry is ignored and the dialog stays open.
		points.findViewById(R.id.exit_sure).performClick(); // 没有填
		assertTrue(points.isShowing());
		wanted.setText("100");
		// Asking for 100 points, more than are available, is refused with a toast and the field
		// stays at 0.
		points.findViewById(R.id.exit_sure).performClick();
		assertTrue(toastText().startsWith("当前可用积分为"));
		assertEquals("0", text(confirm, R.id.shoppingaddorder_et_point));
	}

	@Test
	public void anOrderRefusedByTheServerCanBeSentAgain() {
		Store.User u = Shopper.newShopper();
		cartLine(u, "p1", "p1_k1", 1);
		MyShoppingAddOrderActivity confirm = confirmScreen();
		// The address is removed after the confirm screen has loaded, so the screen still believes
		// it has one and the server is what refuses.
		Store.Address address = read(() -> u.addresses.remove(0));

		// touch is used instead of performClick because performClick runs the listener even on a
		// button the screen has turned off. The second tap therefore only places an order if the
		// refusal left the button usable.
		touch(confirm.findViewById(R.id.s_a_o_ib_commitorder));
		Screens.await(() -> "请选择收货地址".equals(toastText()));
		synchronized (UserCentre.store()) {
			u.addresses.add(address);
		}
		touch(confirm.findViewById(R.id.s_a_o_ib_commitorder));
		Screens.settle();
		assertTrue(read(() -> lastOrder(u) != null));
	}

	@Test
	public void eachShopsNoteStaysInItsRowAndGoesWithTheOrder() {
		Store.User u = Shopper.newShopper();
		cartLine(u, "p1", "p1_k1", 1);
		// Lines from two shops make two rows in the product list, each with its own note field.
		cartLine(u, "p4", "p4_k1", 1);
		MyShoppingAddOrderActivity confirm = confirmScreen();
		ListView shops = confirm.findViewById(R.id.s_a_o_lvns_prolist);
		ListAdapter adapter = shops.getAdapter();
		assertEquals(2, adapter.getCount());

		View row = adapter.getView(0, null, shops);
		EditText note = row.findViewById(R.id.et_vendor_note);
		note.setText("请周末送");
		// Rebinding row 0 onto its own view must keep the typed note rather than clear it.
		adapter.getView(0, row, shops); // 滚动后再显示这一行
		assertEquals("请周末送", note.getText().toString());

		// The same view is rebound to the second shop, so the next note belongs to shop 2 and the
		// first note must survive apart from the view.
		adapter.getView(1, row, shops); // 这一格拿去显示第二家店
		note.setText("开发票");
		confirm.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		Screens.await(() -> read(() -> lastOrder(u) != null));
		// The notes are joined in shop order with a full-width semicolon into the order's remark.
		assertEquals("请周末送；开发票", read(() -> lastOrder(u).remark));
	}

	/** The cart tab with the user's lines, checked out: the order to confirm, once it has loaded. */
	private static MyShoppingAddOrderActivity confirmScreen() {
		// Checkout starts from the cart tab of a fresh main screen.
		ShoppingActivity cart = Shopper.cartTab(Shopper.main());
		cart.findViewById(R.id.s_ib_qujiesuan).performClick();
		MyShoppingAddOrderActivity confirm = open(cart, MyShoppingAddOrderActivity.class);
		// The screen counts as loaded once the item count is filled and the total is no longer
		// ￥0.00; both come from the server reply.
		Screens.await(() -> text(confirm, R.id.s_a_o_tv_countnum).length() > 0
				&& !text(confirm, R.id.s_a_o_tv_totalmoney).equals("￥0.00"));
		return confirm;
	}

	/** Picks the user's first coupon on its screen and waits until the page uses it. */
	private static void useCoupon(MyShoppingAddOrderActivity confirm) {
		confirm.findViewById(R.id.s_a_o_ll_youhuiquan).performClick();
		MyCouponActivity coupons = open(confirm, MyCouponActivity.class);
		ListView list = coupons.findViewById(R.id.mycoupon_list_lvns);
		Screens.await(() -> list.getAdapter() != null);
		// Position 0 is the shopper's first coupon.
		list.performItemClick(null, 0, 0);
		giveResult(confirm, coupons);
		// The coupon row's text switches to the cancel label once the coupon is applied.
		Screens.await(() -> "取消使用".equals(text(confirm, R.id.s_a_o_tv_coupon)));
	}

	private static void choosePayWay(MyShoppingAddOrderActivity confirm, int position) {
		confirm.findViewById(R.id.s_a_o_ll_payandsend).performClick();
		ShoppingZhifuPeisongWayActivity1 payWays = open(confirm, ShoppingZhifuPeisongWayActivity1.class);
		ListView ways = payWays.findViewById(R.id.payway_lvns);
		Screens.await(() -> ways.getAdapter() != null);
		// Positions as the tests use them: 1 for WeChat, 2 for Alipay, 3 for the web pay page.
		ways.performItemClick(null, position, position);
		giveResult(confirm, payWays);
	}

	/** Clears and types the six digits on MyPayTools' keypad (keys 0..8 are 1..9, 10 is 0, 11 deletes). */
	private static void typePassword(String digits) {
		// The keypad is a PopupWindow that appears only after the commit's reply, so the test
		// waits for one before taking it.
		Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView keys = popup.getContentView().findViewById(R.id.setpaypwd_step2_gvns_step);
		// Six taps of the delete key clear whatever an earlier attempt left, so every call types a
		// full fresh password.
		for (int i = 0; i < 6; i++) {
			keys.performItemClick(null, 11, 11);
		}
		for (char c : digits.toCharArray()) {
			// For example '1' maps to key 0, '6' to key 5 and '0' to key 10.
			int key = c == '0' ? 10 : c - '1';
			keys.performItemClick(null, key, key);
		}
	}

	/** Taps the view as a finger does: a view that is not clickable lets it pass. */
	private static void touch(View v) {
		// A down and an up event at the same point make a tap that only a clickable, enabled view
		// turns into a click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// A view posts its click to the main looper rather than running it at once, so the looper
		// is idled to let the click happen before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int checkMark(ListView ways, int row) {
		// A fresh row view is built for that position, so the check icon reflects the adapter's
		// current state rather than a recycled view.
		return ways.getAdapter().getView(row, null, ways).findViewById(R.id.payway_iv_icon_check).getVisibility();
	}

	private static Store.Address secondAddress(Store.User u) {
		synchronized (UserCentre.store()) {
			Store.Address a = new Store.Address();
			// The id comes from the store so it cannot collide with the shopper's existing
			// address.
			a.id = UserCentre.store().newId();
			a.consignee = "王五";
			a.phone = "13700002222";
			a.province = "江苏省";
			a.city = "南京市";
			a.district = "玄武区";
			a.provinceId = "32";
			a.cityId = "3201";
			a.districtId = "320102";
			a.detail = "中山路1号";
			u.addresses.add(a);
			return a;
		}
	}

	/** The user's latest order, null when there is none (call inside read). */
	private static Store.Order lastOrder(Store.User u) {
		// The loop keeps the last matching order in the map's iteration order and returns null
		// when none match. It takes no lock itself, so callers wrap it in read.
		Store.Order last = null;
		for (Store.Order o : UserCentre.store().orders.values()) {
			last = o.userName.equals(u.userName) ? o : last;
		}
		return last;
	}
}
