/*
 * Runs the account screens against the local server: registering, logging in, resetting a
 * forgotten password, and the safe centre's password, phone and pay password screens. Phone codes
 * are read from the server with UserJobs.code and typed in, and every wait goes through
 * Screens.await. Each test makes its own user and phone through UserJobs, so tests do not depend
 * on one another. Results are checked both on screen and in the Store, which is read under the
 * Store lock.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.UserJobs.awaitToast;
import static so.shanku.lidemall.activity.UserJobs.code;
import static so.shanku.lidemall.activity.UserJobs.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.util.getdata.LoginUtil;

@RunWith(AppRunner.class)
public class AccountJobsTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the server has recorded a code for this phone, so code(phone) can be typed right
	 * after.
	 */
	private static void awaitCode(String phone) {
		Screens.await(() -> code(phone) != null);
	}

	/**
	 * The lookup runs under the Store lock, because server threads change the Store while tests
	 * read it.
	 */
	private static Store.User stored(String userName) {
		Store store = UserJobs.store();
		synchronized (store) {
			return store.user(userName);
		}
	}

	/**
	 * The activity is built first and then logged in as u, so the login is stored under the app's
	 * context before any screen opens from it.
	 */
	private static SafeCenterActivity safeCentre(Store.User u) {
		SafeCenterActivity safe = Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
		UserJobs.logIn(safe, u);
		return safe;
	}

	@Test
	public void registerFromTheLoginScreenAndThenLogInAsTheNewUser() {
		Store.User inviter = UserJobs.newUser();
		String phone = UserJobs.newPhone();
		// The account is "new" plus the phone from its fourth character on; a phone of 13912345678
		// would give new12345678.
		String account = "new" + phone.substring(3);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(login, R.id.u_l_ib_reg);
		// The login screen finishes itself when it opens registration.
		assertTrue(login.isFinishing());
		RegisterActivity reg = open(RegisterActivity.class);

		type(reg, R.id.register_et_phone, phone);
		click(reg, R.id.register_btn_getcode);
		awaitCode(phone);
		awaitToast(reg.getString(R.string.forgetpwd_tv_code_msg));
		type(reg, R.id.register_et_code, code(phone));
		click(reg, R.id.register_btn_nextstep);
		Screens.await(() -> shown(reg, R.id.register_ll_step2));
		assertFalse(shown(reg, R.id.register_ll_step1));

		type(reg, R.id.register_et_account, account);
		type(reg, R.id.register_et_name, "新用户");
		type(reg, R.id.register_et_pwd, "pass99");
		type(reg, R.id.register_et_repwd, "pass99");
		type(reg, R.id.register_et_invicode, inviter.inviteNumber);
		click(reg, R.id.register_btn_sumit);
		Screens.await(reg::isFinishing);
		// The register screen hands RESULT_OK back and has already saved the new user name
		// locally.
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals(account, LoginUtil.getUserName(reg));
		Store.User made = stored(account);
		assertEquals(phone, made.phone);
		assertEquals(inviter.id, made.inviterId);

		// The stored user id is removed, so the second login screen starts logged out and must log
		// in again.
		LoginUtil.deleteUserId(reg);
		UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(again, R.id.u_l_et_uname, account);
		type(again, R.id.u_l_et_upwd, "pass99");
		click(again, R.id.u_l_ib_login);
		Screens.await(again::isFinishing);
		assertEquals(made.id, LoginUtil.getUserId(again));
	}

	@Test
	public void registrationChecksTheCodeTheProtocolAndTheInviteCodeAndTheCodeButtonWaits() {
		String phone = UserJobs.newPhone();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView getCode = reg.findViewById(R.id.register_btn_getcode);

		click(reg, R.id.register_tv_protocol);
		Intent protocol = UserJobs.started(RegisterProtocolActivity.class);
		// The protocol screen is opened with msg1 = 1.
		assertEquals(1, protocol.getIntExtra("msg1", 0));

		// "1234" has too few digits, so the code request is refused with the phone format toast.
		type(reg, R.id.register_et_phone, "1234");
		click(reg, R.id.register_btn_getcode);
		awaitToast(reg.getString(R.string.telephoneformat));

		type(reg, R.id.register_et_phone, phone);
		click(reg, R.id.register_btn_getcode);
		awaitCode(phone);
		Screens.await(() -> !getCode.isEnabled());
		// The countdown starts at 60 s, and one tick later shows 59 s.
		assertEquals("(60s)后重试", getCode.getText().toString());
		Screens.await(() -> "(59s)后重试".equals(getCode.getText().toString()));
		// Setting the remaining seconds to 1 lets the next tick end the countdown without waiting
		// a real minute.
		ReflectionHelpers.setField(reg, "yanzhenmakeyongmiao", 1);
		Screens.await(getCode::isEnabled);
		assertEquals(reg.getString(R.string.forgetpwd_btn_getcode), getCode.getText().toString());
		// a tick sent just before the timer stopped arrives after zero and changes nothing
		ReflectionHelpers.<Handler>getField(reg, "handler").sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(getCode.isEnabled());

		String right = code(phone);
		// Whichever of "000000" or "111111" differs from the real code is typed, so the code is
		// always wrong.
		type(reg, R.id.register_et_code, right.equals("000000") ? "111111" : "000000");
		click(reg, R.id.register_btn_nextstep);
		awaitToast("验证码错误");
		assertTrue(shown(reg, R.id.register_ll_step1));

		type(reg, R.id.register_et_code, right);
		click(reg, R.id.register_btn_nextstep);
		Screens.await(() -> shown(reg, R.id.register_ll_step2));
		type(reg, R.id.register_et_account, "acc" + phone);
		type(reg, R.id.register_et_pwd, "pass99");
		// The repeated password differs from the first, which must be refused.
		type(reg, R.id.register_et_repwd, "pass98");
		click(reg, R.id.register_btn_sumit);
		awaitToast(reg.getString(R.string.user_reg_renpwdfalse));

		type(reg, R.id.register_et_repwd, "pass99");
		// The first tap on register_tv_yes changes its state, so submit is refused with
		// user_reg_send_infoisnull3. The second tap puts it back, and then the empty invite field
		// is what gets refused.
		click(reg, R.id.register_tv_yes);
		click(reg, R.id.register_btn_sumit);
		awaitToast(reg.getString(R.string.user_reg_send_infoisnull3));

		click(reg, R.id.register_tv_yes);
		click(reg, R.id.register_btn_sumit);
		awaitToast(reg.getString(R.string.invite_notnull));
		assertFalse(reg.isFinishing());
		// None of the refused submits created an account on the server.
		assertEquals(null, stored("acc" + phone));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheCodeFromTheLoginScreen() {
		Store.User u = UserJobs.newUser();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(login, R.id.u_l_tv_login_forgetpwd);
		ForgetPwdActivity forget = open(ForgetPwdActivity.class);
		View next = forget.findViewById(R.id.forgetpwd_btn_nextstep);
		assertFalse(next.isEnabled());

		type(forget, R.id.forgetpwd_et_phone, u.phone);
		click(forget, R.id.forgetpwd_btn_getcode);
		awaitCode(u.phone);
		awaitToast(forget.getString(R.string.forgetpwd_tv_code_msg));
		String right = code(u.phone);
		// Five of the six digits keep next disabled, while any six-digit code, even a wrong one,
		// enables it.
		type(forget, R.id.forgetpwd_et_code, right.substring(0, 5));
		assertFalse(next.isEnabled());
		type(forget, R.id.forgetpwd_et_code, right.equals("000000") ? "111111" : "000000");
		assertTrue(next.isEnabled());
		next.performClick();
		// The wrong code is refused by the server, and the screen stays on step 1.
		awaitToast("验证码错误");
		assertTrue(shown(forget, R.id.forgetpwd_ll_step1));

		type(forget, R.id.forgetpwd_et_code, right);
		next.performClick();
		Screens.await(() -> shown(forget, R.id.forgetpwd_ll_step2));
		type(forget, R.id.forgetpwd_et_pwd, "fresh1");
		type(forget, R.id.forgetpwd_et_repwd, "fresh1");
		click(forget, R.id.forgetpwd_btn_sumit);
		Screens.await(forget::isFinishing);
		// The Store shows the new password before it is used to log in.
		assertEquals("fresh1", stored(u.userName).password);

		UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(again, R.id.u_l_et_uname, u.userName);
		type(again, R.id.u_l_et_upwd, "fresh1");
		click(again, R.id.u_l_ib_login);
		Screens.await(again::isFinishing);
		assertEquals(u.id, LoginUtil.getUserId(again));
	}

	@Test
	public void theSafeCentreOpensEachOfItsScreens() {
		SafeCenterActivity safe = safeCentre(UserJobs.newUser());
		click(safe, R.id.safecenter_ll_updatepwd);
		UserJobs.started(UpdatePwdActivity.class);
		click(safe, R.id.safecenter_ll_changephone);
		UserJobs.started(ChangePhoneActivity.class);
		click(safe, R.id.safecenter_ll_bandingbank);
		UserJobs.started(UserBankCardListActivity.class);
		click(safe, R.id.safecenter_ll_paypwd);
		UserJobs.started(UpdatePayPwdActivity.class);
		click(safe, R.id.safecenter_rl_address);
		Intent address = UserJobs.started(ShoppingUserRecipientActivity.class);
		// The address list is opened with "UserActivity" in both msg1 and msg3.
		assertEquals("UserActivity", address.getStringExtra("msg1"));
		assertEquals("UserActivity", address.getStringExtra("msg3"));
	}

	@Test
	public void theLoginPasswordIsChangedWithACodeSentToTheUsersPhone() {
		Store.User u = UserJobs.newUser();
		click(safeCentre(u), R.id.safecenter_ll_updatepwd);
		UpdatePwdActivity update = open(UpdatePwdActivity.class);
		// The phone is filled in from the logged-in user and cannot be edited.
		assertEquals(u.phone, text(update, R.id.udpatepwd_et_phone));
		assertFalse(update.findViewById(R.id.udpatepwd_et_phone).isEnabled());

		click(update, R.id.updatepwd_btn_getcode);
		awaitCode(u.phone);
		type(update, R.id.updatepwd_et_code, code(u.phone));
		click(update, R.id.updatepwd_btn_nextstep);
		Screens.await(() -> shown(update, R.id.updatepwd_ll_step2));
		type(update, R.id.updatepwd_et_pwd, "newpw1");
		type(update, R.id.updatepwd_et_repwd, "newpw2");
		click(update, R.id.updatepwd_btn_sumit);
		awaitToast(update.getString(R.string.u_p_u_alerm_renpwd));
		type(update, R.id.updatepwd_et_repwd, "newpw1");
		click(update, R.id.updatepwd_btn_sumit);
		Screens.await(update::isFinishing);
		assertEquals("newpw1", stored(u.userName).password);
	}

	@Test
	public void thePhoneIsChangedAfterThePasswordAndACodeSentToTheNewPhone() {
		Store.User u = UserJobs.newUser();
		String newPhone = UserJobs.newPhone();
		click(safeCentre(u), R.id.safecenter_ll_changephone);
		ChangePhoneActivity change = open(ChangePhoneActivity.class);
		assertEquals(u.userName, text(change, R.id.changephone_tv_username));
		View next = change.findViewById(R.id.changephone_btn_next);
		assertFalse(next.isEnabled());

		type(change, R.id.changephone_et_pwd, "wrong9");
		next.performClick();
		// A wrong password keeps the screen on step 1.
		awaitToast("账号或密码错误");
		assertTrue(shown(change, R.id.changephone_ll_step1));
		type(change, R.id.changephone_et_pwd, UserJobs.PASSWORD);
		next.performClick();
		Screens.await(() -> shown(change, R.id.changephone_ll_step2));

		type(change, R.id.changephone_et_phone, newPhone);
		click(change, R.id.changephone_btn_getcode);
		awaitCode(newPhone);
		type(change, R.id.changephone_et_code, code(newPhone));
		click(change, R.id.changephone_btn_submit);
		Screens.await(change::isFinishing);
		// The success toast is still the latest one after the screen has finished.
		assertEquals(change.getString(R.string.changephone_success_msg), Screens.toastText());
		assertEquals(newPhone, LoginUtil.getUserPhone(change));
		assertEquals(newPhone, stored(u.userName).phone);
	}

	@Test
	public void thePayPasswordIsSetWithACodeSentToTheUsersPhone() {
		Store.User u = UserJobs.newUser();
		click(safeCentre(u), R.id.safecenter_ll_paypwd);
		UpdatePayPwdActivity pay = open(UpdatePayPwdActivity.class);
		assertEquals(pay.getString(R.string.title_activity_set_pay_pwd), text(pay, R.id.tv_title));
		// A new user has no pay password flag until this flow sets it.
		assertFalse(LoginUtil.getIsPaymentPasss(pay));

		click(pay, R.id.updatepwd_btn_getcode);
		awaitCode(u.phone);
		type(pay, R.id.updatepwd_et_code, code(u.phone));
		click(pay, R.id.updatepwd_btn_nextstep);
		Screens.await(() -> shown(pay, R.id.updatepwd_ll_step2));
		type(pay, R.id.updatepwd_et_pwd, "654321");
		type(pay, R.id.updatepwd_et_repwd, "654321");
		click(pay, R.id.updatepwd_btn_sumit);
		Screens.await(pay::isFinishing);
		// The Store holds the new pay password, and the app has set its local flag.
		assertEquals("654321", stored(u.userName).payPassword);
		assertTrue(LoginUtil.getIsPaymentPasss(pay));
		assertFalse(Screens.toastText().isEmpty());
	}
}
