package so.shanku.lidemall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import so.shanku.lidemall.activity.UserLoginActivity;

@RunWith(AppRunner.class)
public class IntrusionActivityTest {

	@Test
	public void anInjectedClickReachesTheNamedMethodOfTheScreen() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		EditText name = (EditText) login.findViewById(R.id.u_l_et_uname);
		EditText password = (EditText) login.findViewById(R.id.u_l_et_upwd);
		name.setText("demo");
		password.setText("123456");

		login.findViewById(R.id.iv_cleartext_uname).performClick();

		assertEquals("", name.getText().toString());
		assertEquals("123456", password.getText().toString());
		assertFalse(login.findViewById(R.id.u_l_ib_login).isEnabled());
	}
}
