/*
 * Checks the no-network screen in both directions by setting the active network on the shadowed
 * ConnectivityManager, where null means offline. Opening the category tab offline starts the
 * screen. Retry keeps it open with a toast until a network is set again, then finishes with
 * RESULT_OK. Leaving while still offline finishes with result code 2.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;

import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;

/**
 * NoNetWorkActivity: opened by a screen that finds no network; retry returns RESULT_OK to it once
 * the network is back, leaving while still offline returns 2.
 */
@RunWith(AppRunner.class)
public class NoNetWorkJobsTest {

	/**
	 * Frames only when a test moves the clock: the home adapters set layout params in getView, which
	 * asks for another layout in every frame, so running frames at once would never let the looper idle.
	 */
	@Before
	public void framesOnlyWhenTheClockMoves() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Taken from the test application, so shadowOf on it sets what the app's getActiveNetworkInfo
	 * returns.
	 */
	private final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Test
	public void offlineCategoryTabAsksForTheNetworkAndRetryReturnsOnceItIsBack() {
		// The current online info is kept so the very same object can be restored once retry
		// should succeed.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(1);
		// The start request comes from the tab's own activity, not from main, so the next started
		// intent is read from getCurrentActivity.
		Intent ask = shadowOf(main.getCurrentActivity()).getNextStartedActivity();
		assertEquals(NoNetWorkActivity.class.getName(), ask.getComponent().getClassName());
		// Robolectric does not launch started intents by itself, so the intent is replayed into a
		// new NoNetWorkActivity.
		NoNetWorkActivity noNet = Robolectric.buildActivity(NoNetWorkActivity.class, ask).setup().get();

		// Still offline, retry shows the no_notwork text as a toast and the screen stays open.
		noNet.findViewById(R.id.btn_wifi).performClick();
		assertFalse(noNet.isFinishing());
		assertEquals(noNet.getString(R.string.no_notwork), Screens.toastText());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		noNet.findViewById(R.id.btn_wifi).performClick();
		assertTrue(noNet.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(noNet).getResultCode());
	}

	@Test
	public void leavingWhileStillOfflineReturnsTwo() {
		shadowOf(connectivity).setActiveNetworkInfo(null);
		NoNetWorkActivity noNet = Robolectric.buildActivity(NoNetWorkActivity.class).setup().get();
		// Back while offline must still finish the screen, with code 2 rather than RESULT_OK.
		noNet.onBackPressed();
		assertTrue(noNet.isFinishing());
		assertEquals(2, shadowOf(noNet).getResultCode());
	}
}
