/*
 * Stand-in for the outside library aym.view.toast (Toast): written from this app's callers.
 * Hands on to android.widget.Toast.
 */
package aym.view.toast;

import android.content.Context;

public class Toast {

	public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
		return android.widget.Toast.makeText(context, text, duration);
	}
}
