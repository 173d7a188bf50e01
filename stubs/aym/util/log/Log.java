/*
 * Stand-in for the outside library aym.util.log (Log): written from this app's callers.
 * Hands each message on to android.util.Log.
 */
package aym.util.log;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
