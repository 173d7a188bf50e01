/*
 * Runs the app's start twice in one test. The first InitActivity launch is followed to the guide
 * screen. The second waits three seconds on the paused clock and lands on MainActivity with tab 0
 * chosen. show lets a second of frames run, prints every visible text and writes a PNG of the
 * window under target.
 */
package so.shanku.lidemall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * README's start: launches InitActivity as Android does, follows the app's own flow (the first run
 * opens the guide, a later run waits out the splash and opens MainActivity), prints the texts the
 * screen shows and saves it as target/start-*.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Before
	public void pauseFrames() {
		// With frames paused, frames run only as the clock is moved, by idleFor or Screens.await.
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void firstRunOpensTheGuideAndLaterRunsTheHomeTab() throws IOException {
		Activity guide = Screens.follow(Robolectric.buildActivity(InitActivity.class).setup().get());
		assertEquals(GuiViewActivity.class, guide.getClass());
		show(guide, "guide");

		Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Three seconds of clock let the splash delay pass before following to the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = (MainActivity) Screens.follow(init);
		assertEquals(0, main.getTabHost().getCurrentTab());
		show(main, "main");
	}

	private static void show(Activity activity, String name) throws IOException {
		// a second of frames, so the lists have laid out their rows
		long end = SystemClock.uptimeMillis() + 1000;
		Screens.await(() -> SystemClock.uptimeMillis() >= end);
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
		// Uses the decor view's laid-out size, which the frames above provide. A zero width or
		// height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + png);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Views that are invisible or gone, and everything under them, are skipped, so only text
		// on screen is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out. Each text found is printed in brackets in tree order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
