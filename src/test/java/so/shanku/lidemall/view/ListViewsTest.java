/*
 * Drives the app's list widgets and adapters inside a Robolectric activity, with JsonMap rows
 * built by rows(). MyLoadMoreListView paging is checked: a full page asks for the next page once,
 * and a short page stops asking. The adapter tests bind rows to item layouts and send clicks to
 * the listeners given to their constructors. Two image tests bind a row view to an item without a
 * picture while the picture of the earlier item is still loading from LocalServer's store, and
 * expect the default drawable to remain.
 */
package so.shanku.lidemall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import so.shanku.lidemall.adapter.HasClickAdapter;
import so.shanku.lidemall.adapter.ShoppingSonOrderListAdapter;
import so.shanku.lidemall.adapter.myNewAdapter;
import so.shanku.lidemall.view.tagview.TagBaseAdapter;
import so.shanku.lidemall.view.tagview.TagCloudLayout;
import testsupport.LocalServer;

@RunWith(AppRunner.class)
public class ListViewsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Builds n rows, each with a display text under Content and "k" plus its index under Key;
	 * rows(3), for example, gives keys k0, k1 and k2.
	 */
	private static List<JsonMap<String, Object>> rows(int n) {
		List<JsonMap<String, Object>> rows = new ArrayList<JsonMap<String, Object>>();
		for (int i = 0; i < n; i++) {
			JsonMap<String, Object> row = new JsonMap<String, Object>();
			row.put("Content", "行" + i);
			row.put("Key", "k" + i);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Measures and lays out the view at exactly 480 by 4000 pixels, then runs the main looper
	 * until it is idle, so that work posted during layout has run before the caller asserts.
	 */
	private void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theNextPageIsAskedForOncePerFullPageAndNotAfterTheLast() {
		MyLoadMoreListView list = new MyLoadMoreListView(activity);
		activity.setContentView(list);
		list.setAutoLoadMore(true);
		list.openAutoCorrectCurrentPage(10);
		final int[] asked = new int[1];
		// The one-slot array lets the lambda count requests, because a lambda can only capture
		// effectively final locals.
		list.setLoadMoreDataListener(() -> asked[0]++);
		List<JsonMap<String, Object>> data = rows(10);
		HasClickAdapter adapter = new HasClickAdapter(activity, data, R.layout.search_hot_tag,
				new String[] { "Content" }, new int[] { R.id.search_tv_tag_item }, 0);
		list.setAdapter(adapter);
		// Ten rows fill one page of the size 10 given above, so the next page is 2.
		assertEquals(2, list.getNextPage());
		layout(list);
		// The second layout pass must not ask again, so one full page gives exactly one request.
		layout(list);
		assertEquals(1, asked[0]);

		// Thirteen rows leave the second page short (3 of 10), so nothing more is asked for and
		// the next page becomes 3.
		data.addAll(rows(3));
		adapter.notifyDataSetChanged();
		layout(list);
		assertEquals(1, asked[0]);
		assertEquals(3, list.getNextPage());
	}

	@Test
	public void rowsAreBoundFromTheirKeysAndTheirClicksReachTheListener() {
		final int[] clicked = { -1 };
		HasClickAdapter adapter = new HasClickAdapter(activity, rows(2), R.layout.search_hot_tag,
				new String[] { "Content" }, new int[] { R.id.search_tv_tag_item }, 0,
				R.id.search_tv_tag_item, (v, position) -> clicked[0] = position);
		// No convertView and no parent, so a fresh row is inflated; position 1 is bound from the
		// second row's Content.
		View row = adapter.getView(1, null, null);
		TextView tag = (TextView) row.findViewById(R.id.search_tv_tag_item);
		assertEquals("行1", tag.getText().toString());
		// The tag view is also the click target given to the constructor, so clicking it reports
		// position 1.
		tag.performClick();
		assertEquals(1, clicked[0]);
	}

	@Test
	public void aLikedShopRowReusedForAShopWithoutLogoKeepsTheDefaultImage() {
		String logo;
		synchronized (LocalServer.get().store()) {
			logo = LocalServer.get().store().shops.get("s1").logo;
		}
		List<JsonMap<String, Object>> shops = new ArrayList<JsonMap<String, Object>>();
		// Position 0 gets s1's logo and position 1 an empty URL, so only position 0 needs a
		// download.
		for (String url : new String[] { logo, "" }) {
			JsonMap<String, Object> shop = new JsonMap<String, Object>();
			shop.put("VendorLogo", url);
			shops.add(shop);
		}
		myNewAdapter adapter = new myNewAdapter(activity, shops, null);
		ImageView loaded = adapter.getView(0, null, null).findViewById(R.id.i_p_l_aiv_pic);
		// 同一行先给有 logo 的店铺，图还没到就换成没有 logo 的店铺
		View row = adapter.getView(0, null, null);
		// The same row view is rebound to position 1 before the logo has arrived, so a late logo
		// for position 0 must not be shown in it.
		adapter.getView(1, row, null);
		// When the separate row for position 0 shows the logo, the download is over; only then is
		// the reused row checked.
		Screens.await(() -> !isDefault(loaded));
		Screens.settle();
		assertTrue(isDefault((ImageView) row.findViewById(R.id.i_p_l_aiv_pic)));
	}

	@Test
	public void anOrderLineRowReusedForALineWithoutPictureKeepsTheDefaultImage() {
		String pic;
		synchronized (LocalServer.get().store()) {
			pic = LocalServer.get().store().img("reused-order-line"); // 只在这里用的图，没有缓存
		}
		List<JsonMap<String, Object>> lines = new ArrayList<JsonMap<String, Object>>();
		for (String url : new String[] { pic, "" }) {
			JsonMap<String, Object> line = new JsonMap<String, Object>();
			line.put("Path", url);
			lines.add(line);
		}
		ShoppingSonOrderListAdapter adapter = new ShoppingSonOrderListAdapter(activity, lines,
				R.layout.item_new_shopping_addrder, new String[] { "Path" },
				new int[] { R.id.i_s_pl_aiv_pic1 }, R.drawable.img_def_product);
		// 同一行先给有图的商品，图还没到就换成没有图的商品
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);
		// The watcher row is created after the rebinding and asks for the same picture, so seeing
		// it loaded means the reused row's request has finished too.
		ImageView loaded = adapter.getView(0, null, null).findViewById(R.id.i_s_pl_aiv_pic1);
		Screens.await(() -> !isDefault(loaded));
		Screens.settle();
		assertTrue(isDefault((ImageView) row.findViewById(R.id.i_s_pl_aiv_pic1)));
	}

	/**
	 * True only when the view shows a drawable that Robolectric records as made from
	 * img_def_product; a loaded bitmap or no drawable gives false.
	 */
	private static boolean isDefault(ImageView view) {
		return view.getDrawable() != null
				&& shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.img_def_product;
	}

	@Test
	public void aTagInTheCloudReportsItsPositionAndKey() {
		TagCloudLayout cloud = new TagCloudLayout(activity);
		activity.setContentView(cloud);
		final String[] sent = new String[1];
		cloud.setAdapter(new TagBaseAdapter(activity, rows(3), R.layout.search_hot_tag,
				new String[] { "Content" }, new int[] { R.id.search_tv_tag_item }, 0,
				(pos, key) -> sent[0] = pos + ":" + key));
		// Layout turns the adapter's three rows into three tag children.
		layout(cloud);
		assertEquals(3, cloud.getChildCount());
		// Clicking the third tag sends its position and Key, which the listener joins as "2:k2".
		cloud.getChildAt(2).findViewById(R.id.search_tv_tag_item).performClick();
		assertEquals("2:k2", sent[0]);
	}
}
