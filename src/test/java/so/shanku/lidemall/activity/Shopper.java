/*
 * Test fixtures shared by the cart, order and address tests: they create shoppers, cart lines and
 * orders straight in the local server's store and help drive the screens. Every store write or
 * read goes through a block synchronized on the store, the monitor the server also takes. Screen
 * helpers start MainActivity, open its cart tab, follow started intents with open and nextStarted,
 * pass results back with giveResult, and wait on async server replies with Screens.await.
 */
package so.shanku.lidemall.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import shopserver.Store;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.util.getdata.LoginUtil;

/**
 * For the cart, order and address jobs' tests: a fresh logged-in shopper of their own on the local
 * server (money, points, pay password 123456 and one default address), their cart lines and
 * orders, and the cart tab of MainActivity.
 */
final class Shopper {

	/**
	 * Tests type this value wherever a pay password is asked for; newShopper stores it on each new
	 * user.
	 */
	static final String PAY_PASSWORD = "123456";

	private Shopper() {
	}

	/**
	 * Fills in a new user from UserCentre with a balance of 1000, 800 points, the pay password,
	 * one address and one coupon, all under the store lock.
	 */
	static Store.User newShopper() {
		Store.User u = UserCentre.newUser();
		Store store = UserCentre.store();
		synchronized (store) {
			u.balance = 1000;
			u.points = 800;
			u.payPassword = PAY_PASSWORD;
			u.phone = "13900001111";
			Store.Address a = new Store.Address();
			// Ids come from store.newId so they cannot clash with records the server creates.
			a.id = store.newId();
			a.consignee = "李四";
			a.phone = u.phone;
			a.province = "浙江省";
			a.city = "杭州市";
			a.district = "西湖区";
			a.provinceId = "33";
			a.cityId = "3301";
			a.districtId = "330106";
			a.detail = "文三路8号";
			// As the user's only address, it is marked default so order screens can pick it up
			// without choosing.
			a.isDefault = true;
			u.addresses.add(a);
			// A coupon worth 20 off that needs an order of at least 100: a 120 order would pay
			// 100, a 90 order cannot use it.
			Store.Coupon c = new Store.Coupon();
			c.id = "cp" + store.newId();
			c.name = "满100减20";
			c.discountMoney = 20;
			c.minAmount = 100;
			c.validStart = "2024-01-01";
			c.validEnd = "2099-12-31";
			u.coupons.add(c);
		}
		// A plain activity just provides the Context that LoginUtil needs to record that the pay
		// password is set.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		LoginUtil.setIsPaymentPasss(any, true);
		return u;
	}

	/**
	 * Adds a cart line straight to the store under the user's userName, as the server would after
	 * an add-to-cart; amount is stored as given.
	 */
	static Store.CartLine cartLine(Store.User u, String productId, String skuId, int amount) {
		Store store = UserCentre.store();
		synchronized (store) {
			Store.CartLine c = new Store.CartLine();
			c.id = store.newId();
			c.userName = u.userName;
			c.productId = productId;
			c.skuId = skuId;
			c.amount = amount;
			store.cart.add(c);
			return c;
		}
	}

	/**
	 * An order of the user in the given state: amount x the product's first sku (taken from its
	 * stock, as placing an order does), paid by payTypeId.
	 */
	static Store.Order order(Store.User u, int state, String productId, int amount, int payTypeId) {
		Store store = UserCentre.store();
		synchronized (store) {
			Store.Product p = store.products.get(productId);
			// defaultSku gives the sku whose price and stock the order uses.
			Store.Sku k = p.defaultSku();
			Store.OrderLine l = new Store.OrderLine();
			l.productId = p.id;
			l.skuId = k.id;
			l.productName = p.name;
			l.priceType = p.priceType;
			l.price = k.price;
			l.amount = amount;
			Store.Order o = new Store.Order();
			o.orderNum = store.newOrderNum();
			o.userName = u.userName;
			o.vendorId = p.vendorId;
			o.vendorName = store.shops.get(p.vendorId).name;
			o.lines.add(l);
			o.consignee = "李四";
			o.tel = u.phone;
			o.address = "浙江省杭州市西湖区文三路8号";
			o.payTypeId = payTypeId;
			// The product total is the sku price times amount, e.g. price 30 and amount 2 give 60.
			// The real total equals it, with no coupon or freight applied.
			o.proTotal = k.price * amount;
			o.realTotal = o.proTotal;
			o.state = state;
			o.createTime = Store.now();
			// The stock is reduced by amount, as placing an order does, so later stock checks see
			// the order.
			k.stock -= amount;
			store.orders.put(o.orderNum, o);
			return o;
		}
	}

	/**
	 * Runs read while holding the store lock, so a test can read several fields together without
	 * the server changing them in between.
	 */
	static <T> T read(java.util.function.Supplier<T> read) {
		Store store = UserCentre.store();
		synchronized (store) {
			return read.get();
		}
	}

	/** MainActivity as the app starts it, without laying out its window. */
	static MainActivity main() {
		return mainController().get();
	}

	static ActivityController<MainActivity> mainController() {
		// Drives create, start, postCreate and resume but never makes the window visible; callers
		// that need more can continue with the returned controller.
		return Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
	}

	/** The cart tab of main, once its list has come from the server. */
	static ShoppingActivity cartTab(MainActivity main) {
		// The cart is the tab at index 2, and it is hosted in the LocalActivityManager under the
		// id "tab_3".
		main.getTabHost().setCurrentTab(2);
		ShoppingActivity cart = (ShoppingActivity) main.getLocalActivityManager().getActivity("tab_3");
		ExpandableListView list = cart.findViewById(R.id.s_lmlv_shopping_product);
		// The cart list's adapter is set only once the server's cart reply arrives.
		Screens.await(() -> list.getExpandableListAdapter() != null);
		return cart;
	}

	/** Taps the given button of the latest dialog (R.id.exit_sure, R.id.exit_cancel ...). */
	static void tapDialog(int buttonId) {
		// Picks the most recent dialog, so it must be called after the dialog has been shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
	}

	static Intent nextStarted(Activity from) {
		// Some screens start the next activity only after a server reply, so this waits until an
		// intent is queued and then pops it.
		Screens.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity that from asked for, with the intent it gave. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Activity from, Class<T> expected) {
		Intent next = nextStarted(from);
		// Fails at once if from started a different screen than the caller expects.
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Hands the result the finished child set back to from, as Android does. */
	static void giveResult(Activity from, Activity child) {
		// Passes the child's own intent, result code and result intent to from, so its
		// onActivityResult runs with what the child set before finishing.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Forgets the activities started so far. */
	static void clearStarted(Activity any) {
		// Pops queued intents until none are left, so the next check only sees starts made after
		// this call.
		while (shadowOf(any).getNextStartedActivity() != null) {
			// drop
		}
	}

	/** Waits until a screen has registered for the WeChat pay result ("payresult"). */
	static void awaitPayResultReceiver() {
		// Scans the receivers registered with the application and waits until one of them has an
		// IntentFilter with the "payresult" action.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Screens.await(() -> {
			for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
				if (w.getIntentFilter().hasAction("payresult")) {
					return true;
				}
			}
			return false;
		});
	}
}
