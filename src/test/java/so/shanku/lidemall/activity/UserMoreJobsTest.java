/*
 * Tests the screens under the user centre's "更多", "帮助中心", "推广码" and "我的粉丝" entries against the
 * local server. centre logs a user in and waits for the nickname, entry taps a grid item by its
 * FunctionName and opens the screen that was started, and the tests then check what each screen
 * shows and what it writes to the store or starts. The version test raises the server's version
 * number to provoke an update, and puts it back in a finally block because the store is shared.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.UserJobs.awaitToast;
import static so.shanku.lidemall.activity.UserJobs.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.adapter.ViewPagerAdapter;
import so.shanku.lidemall.util.DownloadWcsApkService;
import so.shanku.lidemall.util.getdata.LoginUtil;

@RunWith(AppRunner.class)
public class UserMoreJobsTest {

	/** Frames only when the clock moves: the home tab's adapters ask for a layout in every frame. */
	@Before
	public void framesOnlyWhenTheClockMoves() {
		ShadowChoreographer.setPaused(true);
	}

	/** The user centre with the user (given a nickname) logged in, once it shows the user's info. */
	private static MyUserActivity centre(Store.User u) {
		synchronized (UserJobs.store()) {
			// A default nickname is set only when it is empty; a nickname the test has set is
			// kept. The centre shows the nickname, so the wait below needs it.
			if (u.nickName.isEmpty()) {
				u.nickName = "昵称" + u.id;
			}
		}
		ActivityController<MyUserActivity> c = Robolectric.buildActivity(MyUserActivity.class).setup();
		UserJobs.logIn(c.get(), u);
		// The login is written after setup, so a pause and resume is needed for the centre to load
		// the user.
		c.pause().resume();
		MyUserActivity centre = c.get();
		Screens.await(() -> u.nickName.equals(text(centre, R.id.myuser_tv_name)));
		return centre;
	}

	/** Opens a user-centre entry, by its name in the grid. */
	private static <T extends Activity> T entry(MyUserActivity centre, String name, Class<T> screen) {
		GridView grid = centre.findViewById(R.id.myuser_gv_function);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches on the adapter item's FunctionName field rather than on the view's text. The
			// position is used as the item id.
			if (name.equals(((JsonMap<?, ?>) grid.getAdapter().getItem(i)).get("FunctionName"))) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return open(screen);
			}
		}
		throw new AssertionError(name);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Store.User fan(Store.User inviter) {
		Store.User f = UserJobs.newUser();
		synchronized (UserJobs.store()) {
			// Setting inviterId makes f a first-level fan of inviter. A fan of that fan is
			// second-level to the original inviter.
			f.inviterId = inviter.id;
		}
		return f;
	}

	private static ListAdapter rows(View fragment, int listId) {
		ListAdapter a = ((ListView) fragment.findViewById(listId)).getAdapter();
		// Unwraps a list that has header or footer views, so that counts and items refer to the
		// real rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@Test
	public void moreOpensAboutAndFeedbackAndChecksTheVersion() {
		Store.User u = UserJobs.newUser();
		UserMoreActivity more = entry(centre(u), "更多", UserMoreActivity.class);
		assertEquals("V1.0", text(more, R.id.usermore_tv_version));
		assertEquals(View.VISIBLE, more.findViewById(R.id.u_more_btn_exit).getVisibility());

		more.findViewById(R.id.u_m_tr_about).performClick();
		UserMoreAboutActivity about = open(UserMoreAboutActivity.class);
		Store store = UserJobs.store();
		String aboutText;
		// The about text is copied under the lock, so the wait can compare it without holding the
		// lock.
		synchronized (store) {
			aboutText = store.aboutText;
		}
		Screens.await(() -> aboutText.equals(text(about, R.id.usermore_tv_content)));

		more.findViewById(R.id.u_m_tr_idea).performClick();
		UserJobs.started(UserFeedBackActivity.class);

		more.findViewById(R.id.u_m_tr_detection).performClick();
		// With the server at the installed version, the check reports the newest version.
		awaitToast(more.getString(R.string.app_version_newest));

		String installed;
		synchronized (store) {
			installed = store.version.versionNo;
			// Raising the server's version to "9.9" makes the check offer an update; the original
			// value is restored in the finally block.
			store.version.versionNo = "9.9";
		}
		try {
			more.findViewById(R.id.u_m_tr_detection).performClick();
			// The wait also requires the update message view, so a different dialog that happens
			// to be the latest one is not mistaken for the update dialog.
			Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_upversion_msg) != null);
			Dialog update = ShadowDialog.getLatestDialog();
			synchronized (store) {
				assertEquals(store.version.description, text(update, R.id.dialog_tv_upversion_msg));
			}
			// the download service as Android would bind it
			Intent binding = new Intent(more, DownloadWcsApkService.class);
			synchronized (store) {
				binding.putExtra("downurl", store.baseUrl + "/apk/" + store.version.apkName);
			}
			// The service is created by hand and its binder registered with the application, so a
			// bind to that component receives it.
			DownloadWcsApkService service = Robolectric.buildService(DownloadWcsApkService.class, binding).create()
					.get();
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					binding.getComponent(), service.onBind(binding));
			update.findViewById(R.id.exit_sure).performClick();
			// Confirming starts the download service with the same URL extra.
			Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(DownloadWcsApkService.class.getName(), download.getComponent().getClassName());
			assertEquals(binding.getStringExtra("downurl"), download.getStringExtra("downurl"));
			File apk = new File(more.getExternalFilesDir(null), "update.apk");
			// The test passes once the downloaded file has bytes and the service has stopped
			// itself.
			Screens.await(() -> apk.length() > 0 && shadowOf(service).isStoppedBySelf());
		} finally {
			synchronized (store) {
				store.version.versionNo = installed;
			}
		}
	}

	@Test
	public void logoutAsksFirstThenForgetsTheUser() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Store.User u = UserJobs.newUser();
		UserMoreActivity more = entry(centre(u), "更多", UserMoreActivity.class);
		more.findViewById(R.id.u_more_btn_exit).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(more.getString(R.string.exitapp), text(ask, R.id.cancle_tv_title));
		// Cancel closes the dialog and leaves the user logged in.
		ask.findViewById(R.id.exit_cancel).performClick();
		assertFalse(ask.isShowing());
		assertTrue(LoginUtil.isLogin(more));

		more.findViewById(R.id.u_more_btn_exit).performClick();
		// Confirming clears the login, leaves an empty user name, shows the exit toast and
		// finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		assertFalse(LoginUtil.isLogin(more));
		assertEquals("", LoginUtil.getUserName(more));
		assertEquals(more.getString(R.string.user_exitok), Screens.toastText());
		assertTrue(more.isFinishing());
	}

	@Test
	public void feedbackIsSentOnlyWithTextAndAValidContact() {
		Store.User u = UserJobs.newUser();
		UserMoreActivity more = entry(centre(u), "更多", UserMoreActivity.class);
		more.findViewById(R.id.u_m_tr_idea).performClick();
		UserFeedBackActivity feedback = open(UserFeedBackActivity.class);
		EditText content = feedback.findViewById(R.id.etcontent);
		EditText contact = feedback.findViewById(R.id.u_m_f_et_phones);

		contact.setText(u.phone);
		// Content is checked before the contact: with empty content and a valid phone, only the
		// content toast appears.
		feedback.findViewById(R.id.u_f_b_a_btnconfirm).performClick();
		awaitToast(feedback.getString(R.string.user_idea_content_notnull));
		content.setText("希望多上架一些茶叶");
		contact.setText("not-a-phone");
		feedback.findViewById(R.id.u_f_b_a_btnconfirm).performClick();
		// With content present, an invalid contact such as "not-a-phone" is refused with its own
		// toast.
		awaitToast(feedback.getString(R.string.user_more_feed_contact_nopass));

		contact.setText(u.phone);
		feedback.findViewById(R.id.u_f_b_a_btnconfirm).performClick();
		Screens.await(feedback::isFinishing);
		Store store = UserJobs.store();
		synchronized (store) {
			// The opinion just sent is the last one the store appended.
			Store.Opinion last = store.opinions.get(store.opinions.size() - 1);
			assertEquals(u.userName, last.userName);
			assertEquals("希望多上架一些茶叶", last.content);
			assertEquals(u.phone, last.contact);
		}
	}

	@Test
	public void theHelpCentreShowsTheServicePhoneDialsItAndOpensTheGuide() {
		HelpCenterActivity help = entry(centre(UserJobs.newUser()), "帮助中心", HelpCenterActivity.class);
		Store store = UserJobs.store();
		String phone;
		synchronized (store) {
			// The service phone shown is the store's "contactphone" config value.
			phone = store.configs.get("contactphone").value;
		}
		Screens.await(() -> phone.equals(text(help, R.id.usermore_tv_customerphone)));

		help.findViewById(R.id.helpcenter_rl_customer).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals(phone, text(call, R.id.total_text));
		call.findViewById(R.id.exit_sure).performClick();
		// Confirming the call dialog starts ACTION_DIAL with the URI "tel:" plus that phone
		// number.
		Intent dial = UserJobs.startedAction(Intent.ACTION_DIAL);
		assertEquals("tel:" + phone, dial.getData().toString());

		help.findViewById(R.id.helpcenter_rl_newhand).performClick();
		RegisterProtocolActivity guide = open(RegisterProtocolActivity.class);
		assertEquals("新手指引", text(guide, R.id.tv_title));
		// The new-user guide loads the register protocol page with type=2 into the web view.
		assertTrue(shadowOf((WebView) guide.findViewById(R.id.web_wv)).getLastLoadedUrl()
				.endsWith("/Home/RegisterProtocol?type=2"));
	}

	@Test
	public void thePromotionCodeShowsTheUserAndSharesTheInviteLink() {
		Store.User u = UserJobs.newUser();
		synchronized (UserJobs.store()) {
			u.nickName = "推广" + u.id;
		}
		TgCodeActivity tg = entry(centre(u), "推广码", TgCodeActivity.class);
		assertEquals("我是" + u.nickName, text(tg, R.id.tgcode_tv_nickname));

		tg.findViewById(R.id.tgcode_tv_share).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.productinfo_ppw_share_ll_wechat).performClick();
		// Choosing WeChat closes the share popup. It then starts a chooser whose wrapped send
		// intent carries text ending in the user's invite link.
		assertFalse(share.isShowing());
		Intent chooser = UserJobs.startedAction(Intent.ACTION_CHOOSER);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("InviteNumber=" + u.inviteNumber));
	}

	@Test
	public void theFansScreenCountsAndListsBothLevels() {
		Store.User u = UserJobs.newUser();
		Store.User first = fan(u);
		// u has one first-level fan and one second-level fan, so each tab's count ends in "（1）".
		Store.User second = fan(first);
		MyFansActivity fans = entry(centre(u), "我的粉丝", MyFansActivity.class);
		Screens.await(() -> text(fans, R.id.mytalk_tv_classA).endsWith("（1）")
				&& text(fans, R.id.mytalk_tv_classB).endsWith("（1）"));

		ViewPagerAdapter pages = (ViewPagerAdapter) ((ViewPager) fans.findViewById(R.id.mytalk_type_viewpager))
				.getAdapter();
		// A page's fragment view and its list exist only after the pager creates them, so the test
		// waits for both before reading rows.
		Screens.await(() -> pages.getItem(0).getView() != null
				&& rows(pages.getItem(0).getView(), R.id.mytalk_lmlv_myfriendlistA) != null);
		View a = pages.getItem(0).getView();
		assertEquals(1, rows(a, R.id.mytalk_lmlv_myfriendlistA).getCount());
		assertEquals(first.userName,
				((JsonMap<?, ?>) rows(a, R.id.mytalk_lmlv_myfriendlistA).getItem(0)).get("UserName"));

		// Tapping the class B label brings up page 1, which lists the second-level fan.
		fans.findViewById(R.id.mytalk_tv_classB).performClick();
		Screens.await(() -> pages.getItem(1).getView() != null
				&& rows(pages.getItem(1).getView(), R.id.mytalk_lmlv_myfriendlistB) != null);
		View b = pages.getItem(1).getView();
		assertEquals(second.userName,
				((JsonMap<?, ?>) rows(b, R.id.mytalk_lmlv_myfriendlistB).getItem(0)).get("UserName"));
	}
}
