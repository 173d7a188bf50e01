/*
 * Checks LoginUtil's stored login on a Robolectric activity: there is no login at first, a stored
 * user id and name make isLogin true and give the name back, and after deleteUserId there is no
 * login and getUserName gives an empty string.
 */
package so.shanku.lidemall.util.getdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import so.shanku.lidemall.AppRunner;

@RunWith(AppRunner.class)
public class LoginUtilTest {

	@Test
	public void loginIsStoredAndClearedOnLogout() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(LoginUtil.isLogin(activity));

		LoginUtil.setUserId(activity, "7");
		LoginUtil.setUserName(activity, "demo");
		assertTrue(LoginUtil.isLogin(activity));
		assertEquals("demo", LoginUtil.getUserName(activity));

		LoginUtil.deleteUserId(activity);
		assertFalse(LoginUtil.isLogin(activity));
		assertEquals("", LoginUtil.getUserName(activity));
	}
}
