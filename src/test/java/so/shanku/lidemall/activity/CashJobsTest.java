/*
 * Exercises the cash account, withdrawal and top-up screens against the Store. Tests set balances
 * and cards straight in the store under its lock, then open screens through UserCentre or through
 * Robolectric with the extras the cash account passes. They drive popups through the latest
 * PopupWindow and read the results back from the store. The top-up tests choose a pay way by its
 * listed name, then check the recharge order the request left behind. That order stays unpaid,
 * because no payment ever completes.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.UserCentre.text;
import static so.shanku.lidemall.Screens.toastText;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;

/**
 * The cash account: balances and history, withdrawal to a chosen bank card and topping up
 * through the payment stand-ins (which never pay).
 */
@RunWith(AppRunner.class)
public class CashJobsTest {

	private final Store store = UserCentre.store();

	private static PopupWindow popup() {
		// Returns the popup last shown anywhere in the app; choose and topUp rely on it being the
		// one just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the row of a popup's list, then the popup's button. */
	private static void choose(int listId, int row, int buttonId) {
		PopupWindow ppw = popup();
		ListView list = ppw.getContentView().findViewById(listId);
		// Passes row as both the position and the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ppw.getContentView().findViewById(buttonId).performClick();
	}

	/** The withdrawal screen as the cash account opens it, once the user's cards are in. */
	private static Activity withdrawal(String balance) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCashoftixianActivity.class);
		// msg1 carries the balance as text, the way the cash account passes it, and the screen
		// shows that text unchanged.
		intent.putExtra("msg1", balance);
		Activity w = Robolectric.buildActivity(MyCashoftixianActivity.class, intent).setup().get();
		// The card field stays empty until the user's cards arrive, so the tests start only once
		// it shows a card.
		Screens.await(() -> text(w, R.id.user_acount_tv_apply_card).length() > 0);
		return w;
	}

	private static void apply(Activity w, String amount) {
		((EditText) w.findViewById(R.id.user_acount_et_apply_money)).setText(amount);
		w.findViewById(R.id.btn_apply_money).performClick();
	}

	@Test
	public void withdrawFromTheCashAccountToAChosenCard() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			u.balance = 120.5;
			// The recorded cash entry becomes the single history row awaited below.
			store.record(u, Store.CASH, "账户充值", 120.5);
		}
		UserCentre.addCard(u, "中国工商银行", "6222020200112233446", 1);
		Store.BankCard second = UserCentre.addCard(u, "中国农业银行", "6228480402564890018", 1);

		Activity cash = UserCentre.open("现金账户");
		assertEquals(MyCashActivity.class, cash.getClass());
		ListView history = cash.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist);
		// The balance is shown with two decimals, 120.50, while the withdrawal screen shows the
		// text passed to it, 120.5.
		Screens.await(() -> "120.50".equals(text(cash, R.id.i_c_y_tv_money)) && history.getAdapter() != null
				&& history.getAdapter().getCount() == 1);
		UserCentre.findByText(cash, "申请提现").performClick();
		Activity w = Screens.follow(cash);
		assertEquals("120.5", text(w, R.id.user_acount_tv_money));
		Screens.await(() -> "中国工商银行".equals(text(w, R.id.user_acount_tv_bank_name)));

		w.findViewById(R.id.user_acount_tv_apply_card).performClick();
		// Row 1 is the second card; confirming closes the popup and shows that card's number and
		// bank.
		choose(R.id.lmlv_selectbank, 1, R.id.tv_sure);
		assertFalse(popup().isShowing());
		assertEquals(second.bankNo, text(w, R.id.user_acount_tv_apply_card));
		assertEquals("中国农业银行", text(w, R.id.user_acount_tv_bank_name));

		// Withdrawing 30 moves it from the balance to locked cash: 120.5 − 30 = 90.5 left and 30
		// locked.
		apply(w, "30");
		Screens.await(w::isFinishing);
		assertEquals("结算成功", toastText());
		synchronized (store) {
			assertEquals(90.5, u.balance, 0.001);
			assertEquals(30, u.lockedCash, 0.001);
		}
	}

	@Test
	public void withdrawalRefusesAnEmptyZeroTooLargeOrUnevenAmount() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			u.balance = 120.5;
		}
		UserCentre.addCard(u, "中国工商银行", "6222020200112233446", 1);
		Activity w = withdrawal("120.5");

		// Checked in order: empty, above the 120.5 balance, zero, then not a multiple of 10, which
		// both 25 and 30.5 fail.
		apply(w, "");
		assertEquals("请输入提现金额", toastText());
		apply(w, "130");
		assertEquals("提现金额不能大于可提现余额", toastText());
		apply(w, "0");
		assertEquals("提现金额不能为0", toastText());
		apply(w, "25");
		assertEquals("提现金额须为10的整数倍", toastText());
		apply(w, "30.5");
		assertEquals("提现金额须为10的整数倍", toastText());

		// No refusal may finish the screen or change the balance.
		assertFalse(w.isFinishing());
		synchronized (store) {
			assertEquals(120.5, u.balance, 0.001);
		}
	}

	@Test
	public void aCardInReviewCannotBeChosen() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			u.balance = 100;
		}
		Store.BankCard ok = UserCentre.addCard(u, "中国工商银行", "6222020200112233446", 1);
		// This card, added with 0 as its last argument, is the one the choice refuses.
		UserCentre.addCard(u, "招商银行", "6217001210024455220", 0);
		Activity w = withdrawal("100.0");

		w.findViewById(R.id.user_acount_tv_apply_card).performClick();
		choose(R.id.lmlv_selectbank, 1, R.id.tv_sure);
		assertEquals("该银行卡正在审核中，请重新选择", toastText());
		// The popup stays open for another choice.
		assertTrue(popup().isShowing());
		popup().dismiss();

		// the card shown is the one the withdrawal goes to
		assertEquals(ok.bankNo, text(w, R.id.user_acount_tv_apply_card));
		// Withdrawing 50 leaves 100 − 50 = 50.
		apply(w, "50");
		Screens.await(w::isFinishing);
		synchronized (store) {
			assertEquals(50, u.balance, 0.001);
		}
	}

	@Test
	public void theCardFieldTappedBeforeTheCardsArriveKeepsTheScreen() {
		Store.User u = UserCentre.newUser();
		UserCentre.addCard(u, "中国工商银行", "6222020200112233446", 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCashoftixianActivity.class);
		intent.putExtra("msg1", "100.0");
		Activity w;
		synchronized (store) {
			// The screen is built and the card field tapped while the store's lock is held, so the
			// tap comes before the cards are in; the screen must then still show the first card
			// and stay open.
			w = Robolectric.buildActivity(MyCashoftixianActivity.class, intent).setup().get();
			w.findViewById(R.id.user_acount_tv_apply_card).performClick();
		}
		Screens.await(() -> "中国工商银行".equals(text(w, R.id.user_acount_tv_bank_name)));
		assertFalse(w.isFinishing());
	}

	@Test
	public void withoutACardTheWithdrawalSendsTheUserToBindOne() {
		UserCentre.newUser();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCashoftixianActivity.class);
		intent.putExtra("msg1", "100.0");
		Activity w = Robolectric.buildActivity(MyCashoftixianActivity.class, intent).setup().get();
		// A user with no cards gets an alert instead of a card; its positive button finishes the
		// screen and starts the card list.
		Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有绑定银行卡", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.await(w::isFinishing);
		assertEquals(UserBankCardListActivity.class, Screens.follow(w).getClass());
	}

	/** Opens top-up from the cash account's title button and chooses a pay way in its popup. */
	private static Activity topUp(String payWay) {
		Activity cash = UserCentre.open("现金账户");
		// The cash account's title button opens top-up.
		cash.findViewById(R.id.iv_right).performClick();
		Activity t = Screens.follow(cash);
		assertEquals(UserCashTopupActivity.class, t.getClass());
		if (payWay != null) {
			t.findViewById(R.id.usercash_rl_select).performClick();
			ListView ways = popup().getContentView().findViewById(R.id.ppw_item_listview);
			// Waits for the pay ways to load, then takes the last row whose Name matches; row
			// stays -1 if none does.
			Screens.await(() -> ways.getAdapter().getCount() > 0);
			int row = -1;
			for (int i = 0; i < ways.getAdapter().getCount(); i++) {
				row = payWay.equals(((Map<?, ?>) ways.getAdapter().getItem(i)).get("Name")) ? i : row;
			}
			choose(R.id.ppw_item_listview, row, R.id.confirmorder_ppw_item_close);
			// The chosen way's name is shown on the top-up screen.
			assertEquals(payWay, text(t, R.id.s_z_p_w_sp_upway));
		}
		return t;
	}

	/**
	 * Collects this user's recharge orders by user name, under the store's lock.
	 */
	private List<Store.RechargeOrder> rechargeOrders(Store.User u) {
		List<Store.RechargeOrder> list = new ArrayList<Store.RechargeOrder>();
		synchronized (store) {
			for (Store.RechargeOrder r : store.rechargeOrders.values()) {
				if (r.userName.equals(u.userName)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	private static void topUpWith(Activity t, String money) {
		((EditText) t.findViewById(R.id.u_i_u_et_upmoney)).setText(money);
		t.findViewById(R.id.u_p_u_bt_config).performClick();
	}

	@Test
	public void topUpThroughAlipayLeavesTheOrderUnpaid() {
		Store.User u = UserCentre.newUser();
		Activity t = topUp("支付宝");
		topUpWith(t, "200");
		// This pay way cannot complete here, so the screen shows a failure toast and stays open,
		// leaving one unpaid order of 200 with pay type 1.
		Screens.await(() -> "订货代销失败".equals(toastText()));

		List<Store.RechargeOrder> orders = rechargeOrders(u);
		assertEquals(1, orders.size());
		assertEquals(200, orders.get(0).amount, 0.001);
		assertEquals("1", orders.get(0).payTypeId);
		assertFalse(orders.get(0).paid);
		assertFalse(t.isFinishing());
	}

	@Test
	public void topUpThroughWeChatWaitsForAPaymentThatNeverComes() {
		Store.User u = UserCentre.newUser();
		Activity t = topUp("微信支付");
		topUpWith(t, "150");
		// Waits until the screen listens for the payresult broadcast, so the broadcast sent below
		// is received.
		Shopper.awaitPayResultReceiver();
		List<Store.RechargeOrder> orders = rechargeOrders(u);
		assertEquals(1, orders.size());
		assertEquals("9", orders.get(0).payTypeId);
		assertFalse(orders.get(0).paid);
		assertFalse(t.isFinishing());

		// 支付结果的广播没带结果：不算成功
		t.sendBroadcast(new Intent("payresult"));
		Screens.await(() -> "订货代销失败".equals(toastText()));
		assertFalse(t.isFinishing());
	}

	@Test
	public void aTopUpLostOnTheNetworkCanBeSentAgain() {
		UserCentre.newUser();
		Activity t = topUp("支付宝");
		synchronized (store) {
			topUpWith(t, "200");
			// Every OkGo call is cancelled while the store is locked, so the top-up request fails
			// and the screen reports a network error.
			OkGo.getOkHttpClient().dispatcher().cancelAll();
		}
		Screens.await(() -> t.getString(R.string.neterror).equals(toastText()));
		// The confirm button is enabled again, so the top-up can be sent once more.
		assertTrue(t.findViewById(R.id.u_p_u_bt_config).isEnabled());
	}

	@Test
	public void topUpRefusesNoAmountNoPayWayAndLessThan100() {
		Store.User u = UserCentre.newUser();
		Activity t = topUp(null);
		// Checked in order: the amount, then the pay way, then the minimum of 100.
		topUpWith(t, "");
		assertEquals("请输入充值金额", toastText());
		topUpWith(t, "200");
		assertEquals("请选择支付方式", toastText());

		t.findViewById(R.id.usercash_rl_select).performClick();
		Screens.await(() -> popup().getContentView().<ListView>findViewById(R.id.ppw_item_listview).getAdapter()
				.getCount() > 0);
		ListView ways = popup().getContentView().findViewById(R.id.ppw_item_listview);
		View row = ways.getAdapter().getView(0, null, ways);
		// Row 0 is chosen by hand so that its view can be bound again afterwards.
		ways.performItemClick(row, 0, 0);
		ways.getAdapter().getView(0, row, ways); // 列表量一遍、排一遍，这一行显示了两次
		ways.getAdapter().getView(0, row, ways);
		popup().getContentView().findViewById(R.id.confirmorder_ppw_item_close).performClick();
		// The choice survives the row being bound twice more, and row 0 is the cash account way.
		assertEquals("现金账户", text(t, R.id.s_z_p_w_sp_upway));
		topUpWith(t, "99");
		assertEquals("充值金额不能少于100元", toastText());
		// None of the refusals creates a recharge order.
		assertTrue(rechargeOrders(u).isEmpty());
	}
}
