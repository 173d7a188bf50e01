/*
 * Shared helpers for the account tests. They create users in the local server's store, read the
 * verification codes it keeps for phones, write a login the way the login screen does, and wait
 * for toasts and started screens. started and startedAction take intents from the application's
 * started-activity queue and throw away the ones that don't match, so each intent can be claimed
 * only once. open combines started with building the activity from that same intent.
 */
package so.shanku.lidemall.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import shopserver.Store;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.util.getdata.LoginUtil;
import testsupport.LocalServer;

/**
 * What the account and user-centre tests share: their own users on the local server, the code the
 * server keeps for a phone, the latest toast, and the screen the app asked to open.
 */
final class UserJobs {

	/**
	 * newUser gives every user this password, and the login test types it in.
	 */
	static final String PASSWORD = "abc123";

	private UserJobs() {
	}

	static Store store() {
		return LocalServer.get().store();
	}

	/** A user of the test's own, with a phone no other user has. */
	static Store.User newUser() {
		Store store = store();
		synchronized (store) {
			Store.User u = new Store.User();
			u.id = store.newId();
			// The user name and invite number both come from the id; for example, id "12" gives
			// "user12" and invite number "12".
			u.userName = "user" + u.id;
			u.password = PASSWORD;
			// newPhone takes the same store lock again, which Java allows because synchronized
			// locks are reentrant.
			u.phone = newPhone();
			u.inviteNumber = u.id;
			u.registTime = Store.now();
			store.users.put(u.userName, u);
			return u;
		}
	}

	/** A mobile number nobody uses yet. */
	static String newPhone() {
		Store store = store();
		synchronized (store) {
			// The phone number is "139" followed by the id zero-padded to eight digits; for
			// example, id "42" gives "13900000042". The id must parse as a long.
			return "139" + String.format("%08d", Long.parseLong(store.newId()));
		}
	}

	/** The verification code the server made for the phone. */
	static String code(String phone) {
		Store store = store();
		synchronized (store) {
			// Returns null when the server holds no code for the phone.
			return store.codes.get(phone);
		}
	}

	/** Logged in the way the login screen stores it. */
	static void logIn(Activity activity, Store.User u) {
		LoginUtil.setUserId(activity, u.id);
		LoginUtil.setUserName(activity, u.userName);
		// Unlike UserCentre.newUser, this also stores the phone number.
		LoginUtil.setUserPhone(activity, u.phone);
	}

	static void awaitToast(String text) {
		Screens.await(() -> text.equals(Screens.toastText()));
	}

	/** Waits until the app asks for the given screen (skipping others) and returns its Intent. */
	static Intent started(Class<? extends Activity> screen) {
		ShadowApplication instrumentation = shadowOf(RuntimeEnvironment.getApplication());
		// A one-element array lets the lambda keep the match, since a local variable cannot be
		// assigned from inside a lambda.
		Intent[] found = new Intent[1];
		Screens.await(() -> {
			Intent next;
			// Every intent polled here is removed from the queue, including the ones that don't
			// match. Intents with no component are skipped.
			while (found[0] == null && (next = instrumentation.getNextStartedActivity()) != null) {
				if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits until the app starts an Intent with the given action (skipping others) and returns it. */
	static Intent startedAction(String action) {
		ShadowApplication instrumentation = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		Screens.await(() -> {
			Intent next;
			// Same draining as started, but matches on the action, so implicit intents such as
			// ACTION_DIAL are found.
			while (found[0] == null && (next = instrumentation.getNextStartedActivity()) != null) {
				if (action.equals(next.getAction())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}


	/** Opens the screen the app asked for, with the Intent the app gave. */
	static <T extends Activity> T open(Class<T> screen) {
		// The intent is consumed here; a later started call for the same screen waits for a new
		// one.
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}
}
