package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.util.getdata.LoginUtil;
import testsupport.LocalServer;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartJobsTest {

	@Test
	public void explore() {
		Store store = LocalServer.get().store();
		String name = "cart_" + System.nanoTime();
		synchronized (store) {
			Store.User u = new Store.User();
			u.id = store.newId();
			u.userName = name;
			u.password = "123456";
			store.users.put(name, u);
			Store.CartLine c = new Store.CartLine();
			c.id = store.newId();
			c.userName = name;
			c.productId = "p1";
			c.skuId = "p1_k1";
			c.amount = 2;
			store.cart.add(c);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginUtil.setUserId(main, "1");
		LoginUtil.setUserName(main, name);
		main.getTabHost().setCurrentTab(2);
		ShoppingActivity cart = (ShoppingActivity) main.getLocalActivityManager().getActivity("tab_3");
		ExpandableListView list = cart.findViewById(R.id.s_lmlv_shopping_product);
		Screens.await(() -> list.getExpandableListAdapter() != null);
		System.out.println("TOTAL " + ((TextView) cart.findViewById(R.id.s_tv_zongjia)).getText());
		cart.findViewById(R.id.s_ib_qujiesuan).performClick();
		Screens.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
		Intent next = shadowOf(cart).getNextStartedActivity();
		System.out.println("NEXT " + next + " " + next.getExtras());
		MyShoppingAddOrderActivity order = Robolectric.buildActivity(MyShoppingAddOrderActivity.class, next).setup().get();
		Screens.await(() -> ((TextView) order.findViewById(R.id.s_a_o_tv_totalmoney)).getText().length() > 0);
		System.out.println("ORDER " + ((TextView) order.findViewById(R.id.s_a_o_tv_totalmoney)).getText());
	}
}
