/*
 * Robolectric shadows, named in robolectric.properties, that give no method of their own. As a
 * result TabHost, its TabSpec, TabActivity and ActivityGroup run their real framework code and
 * start each tab's activity. NoSdkSandbox answers false for every Intent on SDK 34 and later, so
 * tab Intents are never taken for sdk sandbox activity Intents.
 */
package so.shanku.lidemall;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Pass-through shadows (robolectric.properties) so the real TabHost starts each tab's activity.
 */
public class TabShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false, minSdk = 34)
	public static class NoSdkSandbox {
		/**
		 * Returning false for any context and Intent keeps the normal activity start for every
		 * Intent.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
