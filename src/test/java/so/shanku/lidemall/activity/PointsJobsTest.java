/*
 * Checks the point screens reached from the user centre against data seeded into the shared
 * local-server store. Each test makes a fresh user, writes totals and records while holding the
 * store's lock, and opens a screen by its menu label through UserCentre.open. It then polls with
 * Screens.await until the asynchronous load has filled both the total and the list. Row counts
 * come from the list's adapter. Follow-on screens are checked by following the activity the screen
 * started, with Screens.follow.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static so.shanku.lidemall.activity.UserCentre.text;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;

/**
 * The point screens opened from the user centre: point account, green and red points, my points
 * and maker income, each against the user's own records on the local server.
 */
@RunWith(AppRunner.class)
public class PointsJobsTest {

	/**
	 * All seeding below happens inside synchronized (store), so every change to this shared object
	 * is made under its monitor.
	 */
	private final Store store = UserCentre.store();

	/**
	 * Formats a time a number of whole days before now, in the default time zone, for
	 * store.record. The L suffix keeps the product in long arithmetic: 60 days is 5,184,000,000
	 * ms, which is more than the int maximum of about 2.1 billion.
	 */
	private static String daysAgo(int days) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/**
	 * A list gets no adapter until its first load, so this reports 0 in that case. That lets the
	 * await conditions be polled from the start without a NullPointerException.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void pointAccountShowsTheTotalPagesTheRecordsAndOpensWithdrawal() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			u.points = 150;
			u.balance = 80;
			// Fifteen records are more than one page: ten are expected first, and the other five
			// only after the list asks for more.
			for (int i = 1; i <= 15; i++) {
				store.record(u, Store.POINTS, "购物赠送" + i, 10);
			}
		}
		Activity a = UserCentre.open("积分账户");
		assertEquals(PointAccountActivity.class, a.getClass());
		ListView list = a.findViewById(R.id.greenpoint_lmlv_myintegrallist);
		// Both values arrive from the server after the activity opens, so the test waits for the
		// total and for the first page of 10 rows together.
		Screens.await(() -> "150".equals(text(a, R.id.greenpoint_tv_point)) && rows(list) == 10);

		// scrolled to the end, the list asks for the second page
		list.setSelection(9);
		Screens.await(() -> rows(list) == 15);

		a.findViewById(R.id.greenpoint_tv_commit).performClick();
		Activity withdraw = Screens.follow(a);
		assertEquals(MyCashoftixianActivity.class, withdraw.getClass());
		// The withdrawal screen shows the balance of 80 with two decimals.
		assertEquals("80.00", text(withdraw, R.id.user_acount_tv_money));
	}

	@Test
	public void aUserWithoutRecordsSeesTheEmptyView() {
		UserCentre.newUser();
		Activity a = UserCentre.open("积分账户");
		// A user with no records at all gets the no-data view in place of the list, not an empty
		// list.
		Screens.await(() -> a.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.greenpoint_lmlv_myintegrallist).getVisibility());
	}

	@Test
	public void greenPointsShowTheTotalAndThisMonthsRecords() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			u.points = 300;
			u.balance = 55;
			// The record from 60 days ago counts towards the 300 total but is expected to stay out
			// of the list. Only the record from one day ago is listed, hence the wait for one row.
			store.record(u, Store.POINTS, "新用户注册赠送", 200, daysAgo(60));
			store.record(u, Store.POINTS, "购物赠送", 100, daysAgo(1));
		}
		Activity a = UserCentre.open("绿色积分");
		assertEquals(GreenPointActivity.class, a.getClass());
		ListView list = a.findViewById(R.id.greenpoint_lmlv_myintegrallist);
		Screens.await(() -> "300".equals(text(a, R.id.greenpoint_tv_point)) && rows(list) == 1);
		// Building the single row through getView shows that the listed record is the recent one
		// and not the older one.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("购物赠送", ((TextView) row.findViewById(R.id.item_greenpoint_tv_type)).getText().toString());

		a.findViewById(R.id.greenpoint_tv_commit).performClick();
		assertEquals("55.00", text(Screens.follow(a), R.id.user_acount_tv_money));
	}

	@Test
	public void redPointsShowBothTotalsAndTheRecordsAndOfferTopUp() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			u.redPoints = 40;
			store.record(u, Store.RED_POINTS, "充值获得红积分", 40);
		}
		Activity a = UserCentre.open("红色积分");
		assertEquals(RedPointActivity.class, a.getClass());
		ListView list = a.findViewById(R.id.redpoint_lmlv_myintegrallist);
		Screens.await(() -> "40".equals(text(a, R.id.redpoint_tv_point)) && rows(list) == 1);
		// The second total on the red-point screen stays 0 while the first shows the 40 seeded red
		// points.
		assertEquals("0", text(a, R.id.redpoint_tv_pointing));

		// The top-up entry is found by its label text rather than by an id.
		UserCentre.findByText(a, "充值").performClick();
		assertEquals(UserCashTopupActivity.class, Screens.follow(a).getClass());
	}

	@Test
	public void myPointsSwitchBetweenOneAndThreeMonths() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			u.points = 70;
			// A record 3 days old falls inside one month. One 50 days old falls only inside three
			// months, so the default view lists 1 row and the three-month view lists 2.
			store.record(u, Store.POINTS, "购物赠送", 50, daysAgo(3));
			store.record(u, Store.POINTS, "签到", 20, daysAgo(50));
		}
		Activity a = UserCentre.open("我的积分");
		assertEquals(UserIntegralActivity.class, a.getClass());
		ListView list = a.findViewById(R.id.s_o_a_o_l_lmlv_myintegrallist);
		Screens.await(() -> "70".equals(text(a, R.id.i_c_y_tv_integral)) && rows(list) == 1);

		a.findViewById(R.id.s_o_a_o_l_tv_threemonth).performClick();
		Screens.await(() -> rows(list) == 2);
		// Switching back has to drop the older record again, not keep the three-month rows.
		a.findViewById(R.id.s_o_a_o_l_tv_onemonth).performClick();
		Screens.await(() -> rows(list) == 1);
	}

	@Test
	public void makerIncomeShowsEachKindAndOffersWithdrawalToARealNamedUser() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			// The withdrawal button depends on the real name; the last test leaves it unset.
			u.realName = "张三";
			u.balance = 66;
			// There is one record of each profit kind, with different amounts (30 and 15), so the
			// totals show which kind is on screen.
			store.record(u, Store.PROFIT_1, "粉丝购物收益", 30);
			store.record(u, Store.PROFIT_2, "粉丝购物收益", 15);
		}
		Activity a = UserCentre.open("创客收益");
		assertEquals(MakerIncomeActivity.class, a.getClass());
		ListView list = a.findViewById(R.id.makerincome_view_mlmv);
		View commit = a.findViewById(R.id.makerincome_tv_commit);
		// The screen opens on the first kind, with both totals at 30 and one row. The withdrawal
		// button stays hidden there even for a real-named user.
		Screens.await(() -> "30".equals(text(a, R.id.makerincome_tv_allmoney)) && rows(list) == 1);
		assertEquals("30", text(a, R.id.makerincome_tv_thismoney));
		assertEquals(View.GONE, commit.getVisibility());

		// Switching kinds reloads the total to 15 and, for this user, shows the button. Its screen
		// then shows the balance of 66 as "66.00".
		a.findViewById(R.id.makerincome_tv_qudou).performClick();
		Screens.await(() -> "15".equals(text(a, R.id.makerincome_tv_allmoney)) && rows(list) == 1
				&& commit.getVisibility() == View.VISIBLE);
		commit.performClick();
		assertEquals("66.00", text(Screens.follow(a), R.id.user_acount_tv_money));
	}

	@Test
	public void makerIncomeOffersNoWithdrawalWithoutARealName() {
		Store.User u = UserCentre.newUser();
		synchronized (store) {
			store.record(u, Store.PROFIT_2, "粉丝购物收益", 15);
		}
		Activity a = UserCentre.open("创客收益");
		// The same second-kind record is used, but without a real name the button stays hidden
		// after the switch.
		a.findViewById(R.id.makerincome_tv_qudou).performClick();
		Screens.await(() -> "15".equals(text(a, R.id.makerincome_tv_allmoney)));
		assertEquals(View.GONE, a.findViewById(R.id.makerincome_tv_commit).getVisibility());
	}
}
