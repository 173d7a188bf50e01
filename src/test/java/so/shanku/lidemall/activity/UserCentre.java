/*
 * Creates a user in the local server's store, marks it as logged in through LoginUtil, and can add
 * bank cards to that user. It then drives the user centre, MyUserActivity: it waits until the name
 * view stops showing the stored user name, finds the grid item whose views contain a given label,
 * taps it and follows to the screen that was started. Every store read and write happens inside
 * synchronized(store), the same lock the other test helpers take. findText is a depth-first view
 * search shared by open and findByText.
 */
package so.shanku.lidemall.activity;

import static so.shanku.lidemall.Screens.follow;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.Robolectric;

import shopserver.Store;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.util.getdata.LoginUtil;
import testsupport.LocalServer;

/**
 * For the account jobs' tests: a fresh user of their own on the local server, logged in the way
 * the app stores it, and the user centre (MyUserActivity) that opens the account screens.
 */
final class UserCentre {

	private UserCentre() {
	}

	static Store store() {
		return LocalServer.get().store();
	}

	/** A new user with nothing on it, logged in. */
	static Store.User newUser() {
		Store store = store();
		Store.User u = new Store.User();
		// The id comes from the store while the lock is held, so each user gets its own id and
		// name; for example, id "7" gives user name "acct7" and nickname "用户7". The user is keyed
		// by userName in store.users.
		synchronized (store) {
			u.id = store.newId();
			u.userName = "acct" + u.id;
			u.password = "123456";
			u.nickName = "用户" + u.id;
			store.users.put(u.userName, u);
		}
		// Any built Activity serves as the Context for LoginUtil. open later reads the user name
		// back through a different activity, so the state must outlive this one.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		LoginUtil.setUserId(any, u.id);
		LoginUtil.setUserName(any, u.userName);
		return u;
	}

	static Store.BankCard addCard(Store.User u, String bankName, String bankNo, int status) {
		Store store = store();
		synchronized (store) {
			Store.BankCard c = new Store.BankCard();
			c.id = store.newId();
			c.bankName = bankName;
			c.bankNo = bankNo;
			// The card holder name is the user's nickname as it is at this moment. The card is
			// appended to the user's own list, where the server sees it.
			c.accountName = u.nickName;
			c.status = status;
			c.createTime = Store.now();
			u.bankCards.add(c);
			return c;
		}
	}

	/**
	 * Opens the user centre, waits for the user's info (the extras it gives come from it), taps
	 * the function with the given name and starts the screen it asks for.
	 */
	static Activity open(String function) {
		MyUserActivity centre = Robolectric.buildActivity(MyUserActivity.class).setup().get();
		TextView name = centre.findViewById(R.id.myuser_tv_name);
		String userName = LoginUtil.getUserName(centre);
		// The wait ends once the name view shows anything other than the stored user name. Tapping
		// before that would start the screen without the extras that come from the user's info.
		Screens.await(() -> !name.getText().toString().equals(userName));
		GridView grid = centre.findViewById(R.id.myuser_gv_function);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh item view is built for each position, with no view to reuse. The same view
			// is searched for the label and then passed to the click.
			View item = adapter.getView(i, null, grid);
			TextView label = findText(item, function);
			if (label != null) {
				grid.performItemClick(item, i, adapter.getItemId(i));
				return follow(centre);
			}
		}
		// Reached only when no grid position has a view containing the label.
		throw new AssertionError("no function " + function);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown view with this text (a button without an id). */
	static TextView findByText(Activity a, String text) {
		TextView t = findText(a.getWindow().getDecorView(), text);
		if (t == null) {
			throw new AssertionError("no view " + text);
		}
		return t;
	}

	/**
	 * Searches depth-first in child order and returns the first match, or null if none.
	 * contentEquals compares the characters of any CharSequence, so the search works whatever text
	 * type the view holds.
	 */
	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
