/*
 * Drives the login screen through Robolectric against the shop server's Store. The first test logs
 * in from the cart tab and checks that a logged-out phone cart moves into the server cart. The
 * second checks how the fields switch the login and clear buttons, and that a wrong password is
 * refused. The third checks where back leads. The Store is changed on other threads, so every read
 * of it inside a wait or an assertion holds the store's lock.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.UserJobs.awaitToast;
import static so.shanku.lidemall.activity.UserJobs.open;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import aym.util.json.JsonMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.util.getdata.LoginUtil;

@RunWith(AppRunner.class)
public class LoginJobsTest {

	/** Frames only when the clock moves: the home tab's adapters ask for a layout in every frame. */
	@Before
	public void framesOnlyWhenTheClockMoves() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Both fields are filled before the click because the login button stays disabled until there
	 * is an account and a non-blank password. The server answers later, so callers must wait on
	 * the screen rather than read the outcome right after this returns.
	 */
	private static void logInOn(UserLoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.u_l_et_uname)).setText(account);
		((EditText) login.findViewById(R.id.u_l_et_upwd)).setText(password);
		login.findViewById(R.id.u_l_ib_login).performClick();
	}

	@Test
	public void theCartTabAsksForLoginAndThePhoneCartGoesToTheUsersCart() {
		Store.User u = UserJobs.newUser();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MyApplication app = (MyApplication) main.get().getApplication();
		// the product page keeps what a logged-out user adds in the phone's cart
		JsonMap<String, Object> line = new JsonMap<String, Object>();
		line.put("Id", "p1");
		line.put("ProductId", "p1");
		line.put("ProductName", "西湖龙井绿茶");
		line.put("ProductSKU_Id", "p1_k1");
		line.put("Amount", 2);
		// The line recorded here, SKU p1_k1 with amount 2, is the one that must turn up in the
		// user's server cart after login.
		app.addShoppingCartNoUser(line);

		// Tab 2 is the cart tab; choosing it while logged out starts the login screen, which must
		// carry msg1 ReturnHomeIndex so that a later back can lead home.
		main.get().getTabHost().setCurrentTab(2);
		UserLoginActivity login = open(UserLoginActivity.class);
		assertEquals("ReturnHomeIndex", login.getIntent().getStringExtra("msg1"));
		// The login uses the phone number, but the saved user is checked by name and id, so all
		// three must come from the same Store.User.
		logInOn(login, u.phone, UserJobs.PASSWORD);
		// Login finishes the screen only after the server's reply, so the test waits for
		// isFinishing before reading the result code and the saved user.
		Screens.await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(u.userName, LoginUtil.getUserName(login));
		assertEquals(u.id, LoginUtil.getUserId(login));

		// Pausing and resuming the main screen is the step after which the phone cart moves to the
		// server. The move completes off the test thread, hence the wait that follows.
		main.pause().resume();
		Store store = UserJobs.store();
		Screens.await(() -> {
			synchronized (store) {
				// Both halves must hold at once, server cart filled and phone cart emptied;
				// reading them under the lock stops the server thread from changing the cart
				// mid-check.
				return !store.cartOf(u.userName).isEmpty() && app.getShoppingCartNoUser().isEmpty();
			}
		});
		synchronized (store) {
			Store.CartLine c = store.cartOf(u.userName).get(0);
			assertEquals("p1_k1", c.skuId);
			assertEquals(2, c.amount);
		}
		assertTrue(app.getShoppingCartNoUser().isEmpty());
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheButtonsFollowTheFields() {
		Store.User u = UserJobs.newUser();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		EditText name = login.findViewById(R.id.u_l_et_uname);
		EditText pwd = login.findViewById(R.id.u_l_et_upwd);
		View button = login.findViewById(R.id.u_l_ib_login);
		View clearName = login.findViewById(R.id.iv_cleartext_uname);
		View clearPwd = login.findViewById(R.id.iv_cleartext_pwd);
		assertFalse(button.isEnabled());

		// With only the name set, its clear icon shows but the button stays off.
		name.setText(u.userName);
		assertEquals(View.VISIBLE, clearName.getVisibility());
		assertFalse(button.isEnabled());
		// A password of spaces counts as empty, so the button is still disabled.
		pwd.setText("   ");
		assertFalse(button.isEnabled());
		pwd.setText("wrong1");
		assertTrue(button.isEnabled());
		assertEquals(View.VISIBLE, clearPwd.getVisibility());

		// The eye icon toggles the field to the visible-password type; a second click puts back
		// the masked text-password class.
		login.findViewById(R.id.iv_eye).performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		login.findViewById(R.id.iv_eye).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

		// The server refuses the password with a toast, no login is saved and the screen stays
		// open for another try.
		button.performClick();
		awaitToast("账号或密码错误");
		assertFalse(LoginUtil.isLogin(login));
		assertFalse(login.isFinishing());

		// Clearing a field hides its own clear icon; clearing the password also turns the button
		// off again.
		clearPwd.performClick();
		assertEquals("", pwd.getText().toString());
		assertEquals(View.INVISIBLE, clearPwd.getVisibility());
		assertFalse(button.isEnabled());
		clearName.performClick();
		assertEquals("", name.getText().toString());
		assertEquals(View.INVISIBLE, clearName.getVisibility());
	}

	@Test
	public void backReturnsToTheHomeTabWhenAskedAndOtherwiseJustCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opened from tab 2, the login screen's back icon starts MainActivity and main switches to
		// tab 0.
		main.getTabHost().setCurrentTab(2);
		UserLoginActivity login = open(UserLoginActivity.class);
		login.findViewById(R.id.login_iv_back).performClick();
		UserJobs.started(MainActivity.class);
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(login.isFinishing());

		// Built with no intent extras, this screen has no request to return home, so back only
		// finishes it.
		UserLoginActivity plain = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		plain.onBackPressed();
		assertTrue(plain.isFinishing());
	}
}
