/*
 * Drives InitActivity from its first start to MainActivity against the local server's shared
 * Store. The Store is read and changed only while locked on the Store object, and any version
 * number a test changes is put back in a finally block so later tests see the old value. laterRun
 * sets the "isFrist" preference to false and runs the 3 s splash. awaitUpdateDialog then waits for
 * the dialog that holds the version message.
 */
package so.shanku.lidemall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.msp.demo.Keys;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Store;
import so.shanku.lidemall.util.DownloadWcsApkService;
import testsupport.LocalServer;

/**
 * The start: InitActivity reads the pay configuration, the first run shows the guide pages, a later
 * run checks the version and offers a newer one, whose download runs in DownloadWcsApkService.
 */
@RunWith(AppRunner.class)
public class StartJobsTest {

	/**
	 * Frames only when a test moves the clock: the home adapters set layout params in getView, which
	 * asks for another layout in every frame, so running frames at once would never let the looper idle.
	 */
	@Before
	public void framesOnlyWhenTheClockMoves() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * The same Store instance serves every test, so reads and writes lock on it.
	 */
	private final Store store = LocalServer.get().store();

	@Test
	public void firstRunReadsPayConfigurationAndGuidesToTheMainScreen() {
		// The key is cleared first, so the await below passes only once InitActivity has loaded
		// the value from the server.
		Keys.WeiXinAppId = "";
		String appId;
		synchronized (store) {
			appId = store.payConfig.weiXinAppId;
		}
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		Screens.await(() -> appId.equals(Keys.WeiXinAppId));

		GuiViewActivity guide = (GuiViewActivity) Screens.follow(init);
		ViewPager pager = guide.findViewById(R.id.vp_start);
		View open = guide.findViewById(R.id.ll_open);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, open.getVisibility());
		// a finger drawn from the second page onto the last one
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
		pager.setCurrentItem(1, false);
		pager.beginFakeDrag();
		// Dragging by minus one full width (−480 px) moves from page 1 to page 2, the last of the
		// 3 pages, and that is when ll_open shows.
		pager.fakeDragBy(-pager.getWidth());
		assertEquals(View.VISIBLE, open.getVisibility());
		pager.endFakeDrag();

		open.performClick();
		// ll_start_view becoming visible is checked before following, since the next activity is
		// started from that click.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_start_view).getVisibility());
		assertEquals(MainActivity.class, Screens.follow(guide).getClass());
	}

	@Test
	public void laterRunOffersTheNewerVersionAndDownloadsItFromTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The download service is built by hand and its binder registered, so that binding from
		// the app reaches this instance.
		DownloadWcsApkService service = Robolectric.buildService(DownloadWcsApkService.class).create().get();
		IBinder binder = service.onBind(new Intent());
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadWcsApkService.class), binder);
		String description;
		String old;
		synchronized (store) {
			old = store.version.versionNo;
			// The server's version is raised to "9.9" so that the check finds a newer version and
			// shows the update dialog.
			store.version.versionNo = "9.9";
			description = store.version.description;
		}
		try {
			InitActivity init = laterRun();
			Dialog dialog = awaitUpdateDialog();
			assertEquals(description,
					((TextView) dialog.findViewById(R.id.dialog_tv_upversion_msg)).getText().toString());

			dialog.findViewById(R.id.exit_sure).performClick();
			Intent download = shadowOf(init).getNextStartedService();
			assertEquals(DownloadWcsApkService.class.getName(), download.getComponent().getClassName());
			// The download Intent the app started is handed to the same service instance, which
			// then fetches the package.
			service.onBind(download);
			assertEquals(MainActivity.class.getName(),
					shadowOf(init).getNextStartedActivity().getComponent().getClassName());

			File apk = new File(service.getExternalFilesDir(null), "update.apk");
			// The await keeps polling until the file exists with the full content, because read
			// returns "" while it is missing.
			Screens.await(() -> read(apk).equals("install package of version 9.9"));
		} finally {
			synchronized (store) {
				store.version.versionNo = old;
			}
		}
	}

	@Test
	public void laterRunCanPutTheUpdateOff() {
		String old;
		synchronized (store) {
			old = store.version.versionNo;
			store.version.versionNo = "9.9";
		}
		try {
			InitActivity init = laterRun();
			Dialog dialog = awaitUpdateDialog();
			dialog.findViewById(R.id.exit_cancel).performClick();
			// Cancel starts no service, but the app still moves on to MainActivity.
			assertNull(shadowOf(init).getNextStartedService());
			assertEquals(MainActivity.class.getName(),
					shadowOf(init).getNextStartedActivity().getComponent().getClassName());
			assertFalse(dialog.isShowing());

			// 返回键关掉也进首页
			InitActivity again = laterRun();
			Dialog first = awaitUpdateDialog();
			// Back closes the dialog and sends its cancel message, which only runs once the clock
			// moves.
			first.onBackPressed();
			// the cancel message waits behind the next frame
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			assertEquals(MainActivity.class.getName(),
					shadowOf(again).getNextStartedActivity().getComponent().getClassName());

			// the guide's last page offers it the same way
			RuntimeEnvironment.getApplication().getSharedPreferences("start", 0).edit()
					.putBoolean("isFrist", true).commit();
			GuiViewActivity guide = (GuiViewActivity) Screens.follow(
					Robolectric.buildActivity(InitActivity.class).setup().get());
			guide.findViewById(R.id.ll_open).performClick();
			// The dialog from the earlier run may still be the latest, so the wait is for a
			// different one before the update dialog is looked for.
			Screens.await(() -> ShadowDialog.getLatestDialog() != first);
			Dialog offer = awaitUpdateDialog();
			offer.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			assertFalse(offer.isShowing());
			assertEquals(MainActivity.class.getName(),
					shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		} finally {
			synchronized (store) {
				store.version.versionNo = old;
			}
		}
	}

	/** InitActivity once the guide has been seen: the version check runs after the 3 s splash */
	private static InitActivity laterRun() {
		// The preference key is used exactly as the app spells it, so a different spelling would
		// not reach the app.
		RuntimeEnvironment.getApplication().getSharedPreferences("start", 0).edit()
				.putBoolean("isFrist", false).commit();
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Three seconds of looper clock are moved forward, so the delayed version check is posted
		// and runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return init;
	}

	private static Dialog awaitUpdateDialog() {
		// Only a dialog that has dialog_tv_upversion_msg counts, so other dialogs shown meanwhile
		// are passed over.
		Screens.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_upversion_msg) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String read(File file) {
		try {
			// A missing or unreadable file reads as "", which keeps Screens.await polling rather
			// than failing at once.
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		} catch (java.io.IOException e) {
			return "";
		}
	}
}
