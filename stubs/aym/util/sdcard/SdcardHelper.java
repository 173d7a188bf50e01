/*
 * Stand-in for the outside library aym.util.sdcard (SdcardHelper): written from this app's callers.
 */
package aym.util.sdcard;

import android.os.Environment;

public class SdcardHelper {

	/** SD卡是否已挂载 */
	public boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
