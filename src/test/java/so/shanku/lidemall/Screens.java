package so.shanku.lidemall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;

import java.time.Duration;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until what the screen waits for has come back from the local server. The
 * clock moves one frame a turn, so a screen that lays itself out again every frame (the home
 * floors) still lets the looper go idle when the Choreographer is paused.
 */
public final class Screens {

	private Screens() {
	}

	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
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
		final int[] quiet = { 0 };
		await(() -> {
			boolean idle = OkGo.getOkHttpClient().dispatcher().runningCallsCount() == 0
					&& shadowOf(Looper.getMainLooper()).isIdle();
			quiet[0] = idle ? quiet[0] + 1 : 0;
			return quiet[0] >= 15;
		});
	}
}
