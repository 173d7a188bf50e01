/*
 * Tests the user centre end to end against the local server. Logged out, it shows the login prompt
 * and sends every tap to login; after login and a resume it shows the user. Logged in, each of the
 * 22 grid entries starts its own screen with the expected extras, and each screen opens without
 * finishing. The user-info screen shows the stored fields, refuses a future birthday and a bad ID
 * number, and saves the edits. Started screens are matched through UserJobs.started, which drains
 * the started-activity queue in order, so calls must follow the order the app starts screens.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.UserJobs.awaitToast;
import static so.shanku.lidemall.activity.UserJobs.open;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.view.wheelview.WheelView;

@RunWith(AppRunner.class)
public class UserCentreJobsTest {

	/** The user centre's entries, in the order the grid shows them. */
	private static final Class<?>[] ENTRIES = { ShoppingAllOrderListActivity.class, MyOrderActivity.class,
			MyOrderActivity.class, MyOrderActivity.class, MyOrderActivity.class, UserCouponActivity.class,
			PointAccountActivity.class, GreenPointActivity.class, RedPointActivity.class, UserIntegralActivity.class,
			MakerIncomeActivity.class, MyCashActivity.class, MyFansActivity.class, TgCodeActivity.class,
			UserLikeProductListActivity.class, UserLikeShopListActivity.class, ShoppingUserRecipientActivity.class,
			ExchangeActivity.class, SafeCenterActivity.class, HelpCenterActivity.class,
			CustomerServiceActivity.class, UserMoreActivity.class };

	/** The titles of the order lists that entries 1 to 4 open. */
	private static final String[] ORDER_TITLES = { "待付款", "待发货", "已发货", "退货/退款" };

	private static String name(Activity centre) {
		return ((TextView) centre.findViewById(R.id.myuser_tv_name)).getText().toString();
	}

	/**
	 * The position is passed as the item id as well, so the adapter's own ids are never consulted.
	 */
	private static void clickEntry(Activity centre, int position) {
		GridView grid = centre.findViewById(R.id.myuser_gv_function);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/**
	 * Returns the resource id that the ImageView's background drawable was created from, as
	 * recorded by Robolectric. This lets the test compare it with R.drawable.select_yes or
	 * select_no.
	 */
	private static int background(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	/**
	 * Looks the user up by name under the store lock, so the read does not overlap the server's
	 * writes.
	 */
	private static Store.User stored(String userName) {
		Store store = UserJobs.store();
		synchronized (store) {
			return store.user(userName);
		}
	}

	@Test
	public void loggedOutTheCentreOpensLoginAndShowsTheUserAfterwards() {
		Store.User u = UserJobs.newUser();
		synchronized (UserJobs.store()) {
			// The nickname is changed under the lock before the centre loads, so the final wait
			// can tell the user's info from the login prompt.
			u.nickName = "小" + u.id;
		}
		ActivityController<MyUserActivity> controller = Robolectric.buildActivity(MyUserActivity.class).setup();
		MyUserActivity centre = controller.get();
		assertEquals("登录/注册", name(centre));
		// The grid must show exactly as many entries as ENTRIES lists, because the next test taps
		// them by position.
		assertEquals(ENTRIES.length, ((GridView) centre.findViewById(R.id.myuser_gv_function)).getAdapter().getCount());

		// Logged out, the first entry starts the login screen rather than its own. started
		// consumes that intent, so the photo tap below produces the intent that open uses.
		clickEntry(centre, 0);
		UserJobs.started(UserLoginActivity.class);
		centre.findViewById(R.id.myuser_iv_photo).performClick();
		UserLoginActivity login = open(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.u_l_et_uname)).setText(u.userName);
		((EditText) login.findViewById(R.id.u_l_et_upwd)).setText(UserJobs.PASSWORD);
		login.findViewById(R.id.u_l_ib_login).performClick();
		// The login screen finishes itself only after a successful login.
		Screens.await(login::isFinishing);

		// Pausing and resuming makes the centre load again, now with the login that was just
		// stored.
		controller.pause().resume();
		Screens.await(() -> u.nickName.equals(name(centre)));
	}

	@Test
	public void loggedInEachEntryOpensItsScreen() {
		Store.User u = UserJobs.newUser();
		ActivityController<MyUserActivity> controller = Robolectric.buildActivity(MyUserActivity.class).setup();
		MyUserActivity centre = controller.get();
		// The login is written directly, then the resume makes the centre reload and show the
		// user's name.
		UserJobs.logIn(centre, u);
		controller.pause().resume();
		Screens.await(() -> u.userName.equals(name(centre)));

		// Tapping the name view starts the user-info screen. That intent is consumed first so the
		// loop's lookups start clean.
		centre.findViewById(R.id.myuser_tv_name).performClick();
		UserJobs.started(MyUserInfoActivity.class);
		for (int i = 0; i < ENTRIES.length; i++) {
			clickEntry(centre, i);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) ENTRIES[i];
			Intent intent = UserJobs.started(screen);
			if (screen == TgCodeActivity.class) {
				assertEquals(u.inviteNumber, intent.getStringExtra("msg4"));
			} else if (screen == GreenPointActivity.class) {
				assertEquals("0.00", intent.getStringExtra("msg3"));
			} else if (screen == ShoppingUserRecipientActivity.class) {
				assertEquals("UserActivity", intent.getStringExtra("msg1"));
				assertEquals("UserActivity", intent.getStringExtra("msg3"));
			} else if (screen == MyOrderActivity.class) {
				// Positions 1 to 4 all open MyOrderActivity with flag i + 1. For example, position
				// 3 carries "3" and its title, ORDER_TITLES[2], is "已发货".
				assertEquals(String.valueOf(i + 1), intent.getStringExtra("flag"));
			}
			// Each screen is built with the exact intent the centre sent. Not finishing shows that
			// it accepted those extras, and the class name labels any failure.
			Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
			assertFalse(screen.getSimpleName(), opened.isFinishing());
			if (screen == MyOrderActivity.class) {
				assertEquals(ORDER_TITLES[i - 1], ((TextView) opened.findViewById(R.id.tv_title)).getText().toString());
			}
		}
	}

	@Test
	public void theUserInfoIsShownAndSavedWithTheBirthdayFromTheWheel() {
		Store.User u = UserJobs.newUser();
		synchronized (UserJobs.store()) {
			u.nickName = "旧昵称";
			u.sex = 1;
			// Sex 1 is shown as male, and the stored "1990/5/3 0:00:00" is shown as "1990-5-3":
			// the time is dropped, slashes become dashes, and there is no zero padding.
			u.birthday = "1990/5/3 0:00:00";
		}
		MyUserActivity centre = Robolectric.buildActivity(MyUserActivity.class).setup().get();
		UserJobs.logIn(centre, u);
		centre.findViewById(R.id.myuser_iv_photo).performClick();
		MyUserInfoActivity info = open(MyUserInfoActivity.class);
		TextView account = info.findViewById(R.id.myuserinfo_tv_account_value);
		Screens.await(() -> u.userName.equals(account.getText().toString()));
		EditText nick = info.findViewById(R.id.userinfo_et_name);
		TextView birth = info.findViewById(R.id.myuserinfo_tv_birth_value);
		assertEquals("旧昵称", nick.getText().toString());
		assertEquals("1990-5-3", birth.getText().toString());
		assertEquals(u.phone, ((TextView) info.findViewById(R.id.myuserinfo_tv_phone_value)).getText().toString());
		assertEquals(u.inviteNumber,
				((TextView) info.findViewById(R.id.myuserinfo_tv_invitenumber_value)).getText().toString());
		assertEquals(R.drawable.select_yes, background(info, R.id.myuserinfo_iv_sex_male));

		nick.setText("新昵称");
		// Tapping female swaps the two check images; the saved sex is then 0.
		info.findViewById(R.id.myuserinfo_ll_sex_female).performClick();
		assertEquals(R.drawable.select_yes, background(info, R.id.myuserinfo_iv_sex_female));
		assertEquals(R.drawable.select_no, background(info, R.id.myuserinfo_iv_sex_male));

		birth.performClick();
		PopupWindow wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(wheels.isShowing());
		Calendar today = Calendar.getInstance();
		// December 31 of the current year is a future date except on that day itself. Picking it
		// must raise the "select no" toast and leave the wheels open. On December 31 the step is
		// skipped, because that date is not in the future then.
		if (today.get(Calendar.MONTH) != Calendar.DECEMBER || today.get(Calendar.DAY_OF_MONTH) != 31) {
			pick(wheels, today.get(Calendar.YEAR), 12, 31);
			wheels.getContentView().findViewById(R.id.selectarea_ppw_tv_sure).performClick();
			awaitToast(info.getString(R.string.myuserinfo_tv_selectNO));
			assertTrue(wheels.isShowing());
		}
		// A date picked from the wheels is shown zero-padded, unlike the loaded value, and is
		// saved in the same form.
		pick(wheels, 1995, 6, 15);
		wheels.getContentView().findViewById(R.id.selectarea_ppw_tv_sure).performClick();
		assertFalse(wheels.isShowing());
		assertEquals("1995-06-15", birth.getText().toString());

		EditText idCard = info.findViewById(R.id.myuserinfo_et_idcard);
		// This number differs from the accepted one below only in its final check digit. It is
		// refused with a toast, and the stored ID number stays "".
		idCard.setText("330106199506151230");
		info.findViewById(R.id.myuserinfo_et_btn_submit).performClick();
		awaitToast(info.getString(R.string.user_reg_tv_idcardno_invalidation));
		assertEquals("", stored(u.userName).identityCardNo);

		idCard.setText("330106199506151238");
		info.findViewById(R.id.myuserinfo_et_btn_submit).performClick();
		// The info screen finishes only once the save has succeeded, so the stored fields can be
		// checked after this.
		Screens.await(info::isFinishing);
		Store.User saved = stored(u.userName);
		synchronized (UserJobs.store()) {
			assertEquals("新昵称", saved.nickName);
			assertEquals(0, saved.sex);
			assertEquals("1995-06-15", saved.birthday);
			assertEquals("330106199506151238", saved.identityCardNo);
		}
	}

	/**
	 * Converts a date to wheel indices: the year wheel starts at 1950, and months and days start
	 * at 1. For example, 1995-6-15 becomes items 45, 5 and 14.
	 */
	private static void pick(PopupWindow wheels, int year, int month, int day) {
		((WheelView) wheels.getContentView().findViewById(R.id.year)).setCurrentItem(year - 1950);
		((WheelView) wheels.getContentView().findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) wheels.getContentView().findViewById(R.id.day)).setCurrentItem(day - 1);
	}
}
