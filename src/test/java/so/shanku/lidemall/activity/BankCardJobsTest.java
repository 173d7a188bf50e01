/*
 * Drives the bank card screens end to end against the in-process Store. Each test makes a user
 * through UserCentre and seeds cards straight into the store. It then opens screens, taps their
 * views, and uses Screens.await until the requests have changed the screen or the store. The store
 * is read only inside synchronized (store), because the screens' requests change it while the test
 * runs.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.Screens.toastText;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;

/**
 * The user's bank cards, reached from the safety centre: the list, binding a card (its number
 * checked by CheckBankNumber) and deleting one after the dialog.
 */
@RunWith(AppRunner.class)
public class BankCardJobsTest {

	/**
	 * The store that UserCentre seeds and the screens' requests work on; every read of a user's
	 * cards locks on it.
	 */
	private final Store store = UserCentre.store();

	/**
	 * Opens the safety centre from the user centre, taps its bank card entry and follows the
	 * started intent, failing unless it lands on the card list.
	 */
	private static Activity cardList() {
		Activity safe = UserCentre.open("安全中心");
		safe.findViewById(R.id.safecenter_ll_bandingbank).performClick();
		Activity list = Screens.follow(safe);
		assertEquals(UserBankCardListActivity.class, list.getClass());
		return list;
	}

	/**
	 * Returns 0 while the list has no adapter yet, so polling a row count can begin before any
	 * data has been set.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private int cards(Store.User u) {
		synchronized (store) {
			return u.bankCards.size();
		}
	}

	@Test
	public void bindACardFromTheCardList() {
		Store.User u = UserCentre.newUser();
		UserCentre.addCard(u, "中国工商银行", "6222020200112233446", 1);
		Activity list = cardList();
		ListView cards = list.findViewById(R.id.user_bankcard_lmlv_list);
		// One seeded card gives one row once the list has loaded.
		Screens.await(() -> rows(cards) == 1);

		list.findViewById(R.id.iv_right).performClick();
		// The list starts the bind screen for a result; the intent is kept so that the same
		// request can be answered at the end.
		Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
		Activity bind = Screens.follow(list);
		assertEquals(UserBandBankCardActivity.class, bind.getClass());
		((EditText) bind.findViewById(R.id.user_bandcard_et_bank)).setText("中国农业银行");
		((EditText) bind.findViewById(R.id.user_bandcard_et_user)).setText("张三");
		EditText number = bind.findViewById(R.id.user_bandcard_et_number);

		// This number differs from the accepted one only in its last digit, so the refusal comes
		// from the number check, and the store must still hold just the seeded card.
		number.setText("6228480402564890017");
		bind.findViewById(R.id.user_bandcard_btn_sure).performClick();
		assertEquals("银行卡号不正确", toastText());
		assertEquals(1, cards(u));

		number.setText("6228480402564890018");
		bind.findViewById(R.id.user_bandcard_btn_sure).performClick();
		Screens.await(bind::isFinishing);
		assertEquals("银行卡绑定成功", toastText());
		synchronized (store) {
			// The new card is at index 1 because it is appended after the seeded one.
			assertEquals("6228480402564890018", u.bankCards.get(1).bankNo);
			assertEquals("张三", u.bankCards.get(1).accountName);
		}

		// back on the list, which asked for the binding screen's result
		shadowOf(list).receiveResult(asked, Activity.RESULT_CANCELED, null);
		// Even a cancelled result makes the list load again, now with both cards.
		Screens.await(() -> rows(cards) == 2);
	}

	@Test
	public void bindingNamesAnEmptyField() {
		UserCentre.newUser();
		// Built directly rather than from the list, since only the field checks are under test;
		// the bank is filled and the holder's name is left empty, so the toast must name that
		// field.
		Activity bind = Robolectric.buildActivity(UserBandBankCardActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.user_bandcard_et_bank)).setText("中国农业银行");
		bind.findViewById(R.id.user_bandcard_btn_sure).performClick();
		assertEquals("请填写开户人姓名", toastText());
	}

	@Test
	public void deleteACardAfterConfirming() {
		Store.User u = UserCentre.newUser();
		UserCentre.addCard(u, "中国工商银行", "6222020200112233446", 1);
		UserCentre.addCard(u, "招商银行", "6217001210024455220", 0);
		Activity list = cardList();
		ListView cards = list.findViewById(R.id.user_bankcard_lmlv_list);
		Screens.await(() -> rows(cards) == 2);

		// Calls the list's long-click listener with a freshly built view for row 0, as a long
		// press on that row would.
		cards.getOnItemLongClickListener().onItemLongClick(cards, cards.getAdapter().getView(0, null, cards), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除这张银行卡吗？", ((TextView) dialog.findViewById(R.id.cancle_tv_title)).getText().toString());
		// Cancelling the dialog must leave both cards in the store.
		dialog.findViewById(R.id.exit_cancel).performClick();
		assertEquals(2, cards(u));

		cards.getOnItemLongClickListener().onItemLongClick(cards, cards.getAdapter().getView(0, null, cards), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		Screens.await(() -> rows(cards) == 1);
		assertEquals(1, cards(u));
		synchronized (store) {
			// The card left at index 0 is the one seeded second, which proves that row 0 was the
			// one deleted.
			assertEquals("招商银行", u.bankCards.get(0).bankName);
		}
		assertEquals("删除成功", toastText());
	}
}
