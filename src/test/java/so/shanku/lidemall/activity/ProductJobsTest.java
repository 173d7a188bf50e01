/*
 * Walks from the category tab to a product list, and checks how that list sorts and pages. The
 * first test goes through the three category levels inside the tab's activity. It then rebuilds
 * the product list from the intent the tab recorded, because Robolectric records started
 * activities instead of launching them. The sort test seeds its own category with
 * categoryWithProducts, so its counts and prices do not depend on the seed products. Adapter rows
 * are read through item, which casts each entry to JsonMap.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import testsupport.LocalServer;

/**
 * The category tab, the products of a category (sort, paging).
 */
@RunWith(AppRunner.class)
public class ProductJobsTest {

	@Test
	public void categoryTabOpensTheProductsOfAThirdLevelCategory() {
		Activity types = tab(1);
		ListView type1 = types.findViewById(R.id.p_lmlv_type1);
		ListView type2 = types.findViewById(R.id.p_lmlv_type2);
		// The left list loads asynchronously. Once it has an adapter, the right list already holds
		// the children of the first top-level category.
		Screens.await(() -> type1.getAdapter() != null);
		assertEquals("食品饮料", item(type1.getAdapter(), 0).getStringNoNull("name"));
		assertEquals("茶叶冲饮", item(type2.getAdapter(), 0).getStringNoNull("name"));

		// 点左边的第二个顶级分类，右边换成它的二级分类
		type1.performItemClick(null, 1, 1);
		assertEquals("厨房用品", item(type2.getAdapter(), 0).getStringNoNull("name"));
		// Going back to the first top-level category means the grid reached below belongs to its
		// second-level rows.
		type1.performItemClick(null, 0, 0);

		// The third level is a GridView inside each second-level row, so the row is built through
		// getView to reach it.
		View row = type2.getAdapter().getView(0, null, type2);
		GridView third = row.findViewById(R.id.i_product_type_gv_product);
		assertEquals("绿茶", item(third.getAdapter(), 0).getStringNoNull("name"));
		third.performItemClick(null, 0, 0);

		Intent next = shadowOf(types).getNextStartedActivity();
		assertEquals("绿茶", next.getStringExtra("msg1"));
		// The list activity is built from the recorded intent; its msg1 category name becomes the
		// title.
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, next).setup().get();
		ListView products = list.findViewById(R.id.l_p_lmlv_productsshow);
		Screens.await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
		assertEquals(1, products.getAdapter().getCount());
		assertEquals("西湖龙井绿茶", item(products.getAdapter(), 0).getStringNoNull("SalesName"));
		assertEquals("绿茶", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		list.findViewById(R.id.btn_back).performClick();
		assertTrue(list.isFinishing());

		// After the back button the activity is finishing but its views still exist, so the list
		// can still be clicked. The product page intent carries the product id in msg2.
		products.performItemClick(null, 0, 0);
		Intent info = shadowOf(list).getNextStartedActivity();
		assertEquals(MyProductInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("p1", info.getStringExtra("msg2"));
	}

	@Test
	public void productsAreSortedByTheSortBarAndPagedByTen() {
		String category = categoryWithProducts(12);
		Intent intent = new Intent().putExtra("msg1", "测试分类").putExtra("msg2", category);
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
		ListView products = list.findViewById(R.id.l_p_lmlv_productsshow);
		Screens.await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
		// 默认按上架先后，新的在前；一页10个
		assertEquals(10, products.getAdapter().getCount());
		assertEquals("测试商品12", item(products.getAdapter(), 0).getStringNoNull("SalesName"));

		// 价格：第一次升序，再点一次降序
		list.findViewById(R.id.l_p_tv_sort_price).performClick();
		Screens.await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
		assertEquals("1.00", item(products.getAdapter(), 0).getStringNoNull("Price"));
		// The second click reverses the order, so the wait is for the top price to become 12.00.
		list.findViewById(R.id.l_p_tv_sort_price).performClick();
		Screens.await(() -> products.getAdapter() != null
				&& "12.00".equals(item(products.getAdapter(), 0).getStringNoNull("Price")));

		// 滑到最后一行时要第二页，加在后面
		products.setSelection(9);
		Screens.await(() -> products.getAdapter().getCount() == 12);
		// In descending order, row k holds price 12 − k: row 9 is 3.00, and row 11, the last
		// appended, is 1.00.
		assertEquals("3.00", item(products.getAdapter(), 9).getStringNoNull("Price"));
		assertEquals("1.00", item(products.getAdapter(), 11).getStringNoNull("Price"));
	}

	/** 主界面的第几个标签里的界面（主界面没有显示出来，只有标签里的界面在跑） */
	static Activity tab(int index) {
		// The main activity goes through create, start and resume without ever being shown.
		// Switching the tab makes its LocalActivityManager start that tab's activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		main.getTabHost().setCurrentTab(index);
		// Tab activities are looked up by a 1-based name, so index 1 fetches "tab_2".
		return main.getLocalActivityManager().getActivity("tab_" + (index + 1));
	}

	/** 一个不在分类树里的新分类，下面 n 个商品：第 i 个价格 i 元，上架先后为 i（都在种子商品之前） */
	static String categoryWithProducts(int n) {
		Store store = LocalServer.get().store();
		// The category and all its products are put in while the store's lock is held, and the id
		// is returned from inside it.
		synchronized (store) {
			Store.Category c = new Store.Category();
			c.id = "ct" + store.newId();
			c.name = "测试分类";
			c.parentId = "none";
			store.categories.put(c.id, c);
			for (int i = 1; i <= n; i++) {
				Store.Product p = new Store.Product();
				// Product and sku ids are derived from the category id. For example, category ct7
				// gives product ct7_p3 and sku ct7_p3_k1.
				p.id = c.id + "_p" + i;
				p.name = "测试商品" + i;
				p.salesName = p.name;
				p.categoryId = c.id;
				p.vendorId = "none";
				p.seq = i - 100;
				p.saleNum = i * 10;
				Store.Sku k = new Store.Sku();
				k.id = p.id + "_k1";
				// Product i costs i yuan with stock 5, so prices run from 1.00 to 12.00 for n =
				// 12, as the sort test expects.
				k.price = i;
				k.stock = 5;
				p.skus.add(k);
				store.products.put(p.id, p);
			}
			return c.id;
		}
	}

	@SuppressWarnings("unchecked")
	static JsonMap<String, Object> item(ListAdapter adapter, int position) {
		// The items are expected to be JsonMap rows; any other item type throws ClassCastException
		// in the caller.
		return (JsonMap<String, Object>) adapter.getItem(position);
	}
}
