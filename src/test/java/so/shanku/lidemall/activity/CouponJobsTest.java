/*
 * Tests buying a coupon with points and listing the user's own coupons by state, against the store
 * that UserCentre provides. Each test makes a fresh user and sets its points or coupons directly
 * in the store under its lock. It then opens the user-centre function by name through
 * UserCentre.open and checks the toast or the store afterwards. The exchange helper finds an offer
 * row by its text rather than its position. The names helper joins every row's description, so one
 * string comparison checks both which coupons show and how many.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static so.shanku.lidemall.Screens.toastText;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;

/**
 * Coupons: bought with points (ExchangeActivity) and the user's own, by state (UserCouponActivity).
 */
@RunWith(AppRunner.class)
public class CouponJobsTest {

	private final Store store = UserCentre.store();

	/** Taps "N积分换券" on the exchange screen's row that offers it. */
	private static void exchange(Activity a, String way) {
		ListView list = a.findViewById(R.id.exchange_lv_item);
		Screens.await(() -> list.getAdapter() != null);
		// Each row is built through getView with no convertView, so the search does not depend on
		// which rows are on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView tv = list.getAdapter().getView(i, null, list).findViewById(R.id.exchange_tv_way);
			if (way.contentEquals(tv.getText())) {
				tv.performClick();
				return;
			}
		}
		// Reached only when no row shows the offer text.
		throw new AssertionError("no offer " + way);
	}

	@Test
	public void exchangePointsForACoupon() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			u.points = 500;
		}
		Activity a = UserCentre.open("积分兑换");
		assertEquals(ExchangeActivity.class, a.getClass());
		// With 500 points, the 100-point offer should leave 500 - 100 = 400 points and exactly one
		// coupon.
		exchange(a, "100积分换券");
		Screens.await(() -> "兑换成功".equals(toastText()));
		synchronized (store) {
			assertEquals(400, u.points, 0.001);
			assertEquals(1, u.coupons.size());
			assertEquals("满50减10", u.coupons.get(0).name);
		}
	}

	@Test
	public void exchangeIsRefusedWithoutEnoughPoints() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			u.points = 50;
		}
		Activity a = UserCentre.open("积分兑换");
		exchange(a, "100积分换券");
		// 50 is short of the 100 needed, so the store must be left untouched: same points, no
		// coupon.
		Screens.await(() -> "您的积分不足，无法兑换".equals(toastText()));
		synchronized (store) {
			assertEquals(50, u.points, 0.001);
			assertTrue(u.coupons.isEmpty());
		}
	}

	/**
	 * Every coupon is worth 10 off a minimum of 50 and starts on the same day. Only the name (also
	 * used as id), the end date and the used flag vary, and those decide which state tab the
	 * coupon lands on.
	 */
	private static Store.Coupon coupon(String name, String validEnd, boolean used) {
		Store.Coupon c = new Store.Coupon();
		c.id = name;
		c.name = name;
		c.discountMoney = 10;
		c.minAmount = 50;
		c.validStart = "2024-01-01";
		c.validEnd = validEnd;
		c.used = used;
		return c;
	}

	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.item_coupon_list_tv_description)).getText()).append(';');
		}
		return s.toString();
	}

	@Test
	public void myCouponsAreListedByState() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			// One coupon per state: unused with a far end date, used, and unused with an earlier
			// end date that the screen should count as overdue.
			u.coupons.add(coupon("未用券", "2099-12-31", false));
			u.coupons.add(coupon("已用券", "2099-12-31", true));
			u.coupons.add(coupon("过期券", "2024-06-30", false));
		}
		Activity a = UserCentre.open("优惠券");
		assertEquals(UserCouponActivity.class, a.getClass());
		ListView list = a.findViewById(R.id.mycoupon_list_lvns);
		// The first tab lists unused coupons only. For exactly one row, names yields "未用券;".
		Screens.await(() -> list.getAdapter() != null && "未用券;".equals(names(list)));

		// Each state tab refills the same ListView, so the same list is read again after every
		// click.
		a.findViewById(R.id.mycoupon_tv_used).performClick();
		Screens.await(() -> "已用券;".equals(names(list)));
		a.findViewById(R.id.mycoupon_tv_overdue).performClick();
		Screens.await(() -> "过期券;".equals(names(list)));
	}
}
