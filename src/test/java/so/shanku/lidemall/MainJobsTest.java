/*
 * Builds a fresh MainActivity in each test and checks it through its public hooks. The tests
 * switch tabs and read the tab widget, set the application's cart count and call
 * flushShoppingCatrProCount, and request a permission and feed back results the way the system
 * would. Frames stay paused throughout.
 */
package so.shanku.lidemall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import so.shanku.lidemall.activity.HomeJobsTest;
import so.shanku.lidemall.activity.HomePageActivity;
import so.shanku.lidemall.activity.MyUserActivity;
import so.shanku.lidemall.activity.ProductActivity;
import so.shanku.lidemall.activity.ShoppingActivity;

/**
 * MainActivity: its four tabs, the colour of the chosen tab's title, the cart badge and the answers
 * to its permission requests.
 */
@RunWith(AppRunner.class)
public class MainJobsTest {

	/**
	 * Frames only when a test moves the clock: the home adapters set layout params in getView, which
	 * asks for another layout in every frame, so running frames at once would never let the looper idle.
	 */
	@Before
	public void framesOnlyWhenTheClockMoves() {
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void fourTabsOpenTheirScreensAndColourTheChosenTitle() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		Class<?>[] screens = { HomePageActivity.class, ProductActivity.class, ShoppingActivity.class,
				MyUserActivity.class };
		assertEquals(4, tabs.getTabWidget().getTabCount());
		int chosen = main.getResources().getColor(R.color.AppMainColor);
		int other = main.getResources().getColor(R.color.main_tv_botton_gray);
		for (int i = 0; i < screens.length; i++) {
			tabs.setCurrentTab(i);
			// The screens array follows the tab order, so tab i must host screens[i].
			assertEquals(screens[i], main.getCurrentActivity().getClass());
			for (int j = 0; j < screens.length; j++) {
				// Each tab view is a LinearLayout whose second child is the title TextView. Only
				// the chosen tab's title may use AppMainColor; the rest must be
				// main_tv_botton_gray.
				TextView title = (TextView) ((LinearLayout) tabs.getTabWidget().getChildTabViewAt(j)).getChildAt(1);
				assertEquals("tab " + j + " while " + i + " is chosen", i == j ? chosen : other,
						title.getCurrentTextColor());
			}
		}
	}

	@Test
	public void cartBadgeShowsTheApplicationsCountOnlyWhenThereIsOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BadgeView badge = HomeJobsTest.badge(main);
		MyApplication app = (MyApplication) main.getApplication();

		app.setShoppingNumber(5);
		// "yes" shows the application's count on the badge. A count of 0 hides the badge even with
		// "yes".
		main.flushShoppingCatrProCount("yes");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("5", badge.getText().toString());

		app.setShoppingNumber(0);
		main.flushShoppingCatrProCount("yes");
		assertEquals(View.GONE, badge.getVisibility());

		app.setShoppingNumber(2);
		// With "no" the badge stays hidden even though the count is 2.
		main.flushShoppingCatrProCount("no");
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void cameraPermissionAnswerReachesTheCallerOrWarns() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A one-element array, so the anonymous callback can change the flag.
		final boolean[] granted = { false };
		String[] camera = { Manifest.permission.CAMERA };
		main.getPermissions(camera, new MainActivity.CallBacktPermissions() {
			@Override
			public void success() {
				granted[0] = true;
			}

			@Override
			public void fail() {
			}
		});
		// Robolectric records the request instead of showing a dialog, and its requestCode is
		// reused below to answer it.
		ShadowActivity.PermissionsRequest request = ((ShadowActivity) Shadow.extract(main)).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

		// A denial must not reach success and must show the camera warning toast.
		main.onRequestPermissionsResult(request.requestCode, camera, new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(granted[0]);
		assertEquals("目前没有拍照权限，功能可能无法正常使用", ShadowToast.getTextOfLatestToast());

		// Answering the same request code again with a grant must still reach success.
		main.onRequestPermissionsResult(request.requestCode, camera, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(granted[0]);
	}

	@Test
	public void aPermissionAlreadyGrantedReachesTheCallerAtOnce() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] camera = { Manifest.permission.CAMERA };
		// The permission is granted before asking, so getPermissions has no request to wait for.
		Shadows.shadowOf(main.getApplication()).grantPermissions(camera);
		final boolean[] granted = { false };
		main.getPermissions(camera, new MainActivity.CallBacktPermissions() {
			@Override
			public void success() {
				granted[0] = true;
			}

			@Override
			public void fail() {
			}
		});
		// Checked straight after the call, with no result fed back, so success must run during
		// getPermissions itself.
		assertTrue(granted[0]);
	}
}
