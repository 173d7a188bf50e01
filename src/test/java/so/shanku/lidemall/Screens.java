/*
 * Test helpers that move the Robolectric main looper forward until a condition holds, with a 60
 * second real-time limit. settle builds on await by also waiting until the OkGo client has no
 * calls running. follow takes the next activity an activity asked to start and builds it.
 * toastText reads the latest toast, whichever way it was built.
 */
package so.shanku.lidemall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the main looper until what the screen waits for has come back from the local server. The
 * clock moves one frame a turn, so a screen that lays itself out again every frame (the home
 * floors) still lets the looper go idle when the Choreographer is paused.
 */
public final class Screens {

	private Screens() {
	}

	public static void await(BooleanSupplier done) {
		// The deadline is measured in real time, because the server answers on other threads
		// whatever the looper clock does.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Each turn moves the paused clock forward 16 ms, about one frame, and runs whatever
			// became due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// The condition is checked only after the looper has run, so work posted just before
			// the call is seen on the first turn.
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, so the loop ends here on timeout.
				fail("timed out");
			}
			try {
				// A real-time pause gives the network threads time to finish and post their
				// results onto the looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Waits until no request is on its way and the main looper has stayed idle for a while, so the
	 * pictures still loading land too.
	 */
	public static void settle() {
		// A one-element array lets the lambda keep its count across the await turns.
		final int[] quiet = { 0 };
		await(() -> {
			boolean idle = OkGo.getOkHttpClient().dispatcher().runningCallsCount() == 0
					&& shadowOf(Looper.getMainLooper()).isIdle();
			// Any busy turn sets the count back to zero, so only consecutive quiet turns are
			// counted.
			quiet[0] = idle ? quiet[0] + 1 : 0;
			// 15 quiet turns in a row means at least 15 × 16 ms = 240 ms of looper clock with
			// nothing running.
			return quiet[0] >= 15;
		});
	}

	/** Starts the activity that the given one asked for, with the Intent the app gave. */
	public static Activity follow(Activity from) {
		// The peek leaves the Intent queued; the get on the next line then takes it off the queue.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			// The activity class is loaded from the Intent's component name and built with that
			// same Intent, so its extras reach onCreate.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of the latest toast (MyToast puts it in its own view); "" when there is none. */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return "";
		}
		// A toast given its own view holds its text in toast_tv_content, and the shadow's stored
		// text covers every other toast.
		TextView own = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_tv_content);
		return own != null ? own.getText().toString() : String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
