/*
 * Robolectric tests that drive the search screens by typing keywords and tapping buttons, tags and
 * list rows, then check the results against the in-process LocalServer store. Each screen records
 * the activity it asks to start instead of launching it, so a test pops that intent with
 * shadowOf(...).getNextStartedActivity() and builds the next screen from it, usually through open.
 * Lists fill only after the server replies, so every list check first waits with Screens.await.
 * Search history lives on the phone and survives into new SeachActivity instances. Store fields
 * are read inside synchronized blocks on the store object.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.ProductJobsTest.item;
import static so.shanku.lidemall.Screens.toastText;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import testsupport.LocalServer;

/**
 * Search: history on the phone, hot searches, product or shop search, the results.
 */
@RunWith(AppRunner.class)
public class SearchJobsTest {

	@Test
	public void productSearchFromTheCategoryTabListsTheMatchingProducts() {
		// Starts from the category tab that ProductJobsTest.tab(1) returns; its search button is
		// the entry point to SeachActivity.
		Activity types = ProductJobsTest.tab(1);
		types.findViewById(R.id.p_btn_seach).performClick();
		// open builds whatever activity the tab just asked for, with that exact intent, so the
		// search page sees the same extras the app would pass.
		SeachActivity search = (SeachActivity) open(types);

		((EditText) search.findViewById(R.id.s_et_keybod)).setText("龙井");
		search.findViewById(R.id.search_btn_seach).performClick();
		// Popping the intent here also empties the queue, so the next getNextStartedActivity on
		// this activity sees only later starts.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(SeachResultActivity.class.getName(), next.getComponent().getClassName());
		// The result page is built from the recorded intent because the keyword travels in its
		// extras; a bare intent would search for nothing.
		SeachResultActivity result = Robolectric.buildActivity(SeachResultActivity.class, next).setup().get();
		ListView list = result.findViewById(R.id.l_p_lmlv_productsshow);
		// The adapter is set only when the server reply arrives, and may first be empty, so the
		// wait needs both a non-null adapter and at least one row.
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		// Only p1 matches 龙井 in the store, so exactly one row with that ProductId is expected.
		assertEquals("p1", item(list.getAdapter(), 0).getStringNoNull("ProductId"));
		// 从搜索页来的结果带销量
		View row = list.getAdapter().getView(0, null, list);
		// The expected sale count comes from the store itself, so the check holds whatever saleNum
		// the fixture gives p1.
		int sold;
		// The store is read under its own lock, the same monitor Shopper and the other tests use.
		synchronized (LocalServer.get().store()) {
			sold = LocalServer.get().store().products.get("p1").saleNum;
		}
		// Results reached from the search page show the sales line as "已售" plus the number;
		// compare the shop-type results below, where the row has no such view.
		assertEquals("已售" + sold, ((TextView) row.findViewById(R.id.productlist_tv_salenum)).getText().toString());
		// The title of the result page repeats the keyword that was searched.
		assertEquals("龙井", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());

		list.performItemClick(null, 0, 0);
		// Tapping row 0 opens the product, and the product id is carried as the "msg2" extra.
		assertEquals("p1", shadowOf(result).getNextStartedActivity().getStringExtra("msg2"));
	}

	@Test
	public void shopSearchChosenInThePopupListsShops() {
		SeachActivity search = Robolectric.buildActivity(SeachActivity.class).setup().get();
		search.findViewById(R.id.search_tv_select).performClick();
		// The type selector opens a PopupWindow; the application shadow keeps the most recent
		// popup, which is the one just shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.newsearch_ll_shopinfo).performClick();
		// Choosing the shop entry both switches the search type and changes the selector label to
		// 店铺.
		assertEquals("店铺", ((TextView) search.findViewById(R.id.search_tv_select)).getText().toString());

		((EditText) search.findViewById(R.id.s_et_keybod)).setText("绿源");
		search.findViewById(R.id.search_btn_seach).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		// With the shop type chosen, the same search button routes to SearchShopActivity instead
		// of SeachResultActivity.
		assertEquals(SearchShopActivity.class.getName(), next.getComponent().getClassName());
		SearchShopActivity shops = Robolectric.buildActivity(SearchShopActivity.class, next).setup().get();
		ListView list = shops.findViewById(R.id.l_p_lmlv_shopshow);
		// Only a non-null adapter is awaited here; the count of one is then checked on its own.
		Screens.await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent shop = shadowOf(shops).getNextStartedActivity();
		assertEquals(ProductInfoShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		// The shop page gets the shop's name as "msg1" and its id as "msg2", the same extras
		// ShopJobsTest.home builds.
		assertEquals("绿源生活馆", shop.getStringExtra("msg1"));
		assertEquals("s2", shop.getStringExtra("msg2"));
	}

	@Test
	public void historyIsKeptOnThePhoneWithItsTypeAndClearedThroughTheDialog() {
		SeachActivity first = Robolectric.buildActivity(SeachActivity.class).setup().get();
		// The first keyword is searched with the default product type.
		search(first, "坚果");
		first.findViewById(R.id.search_tv_select).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.newsearch_ll_shopinfo).performClick();
		// The second keyword is searched after switching to the shop type, so each history entry
		// stores a different type.
		search(first, "绿源");

		// 再打开搜索页，历史从手机里读出来；点历史按它记下的类型搜
		SeachActivity again = Robolectric.buildActivity(SeachActivity.class).setup().get();
		// A fresh instance has to read the history back from storage, which shows it persists
		// beyond the activity that wrote it.
		ViewGroup history = again.findViewById(R.id.search_container_taglayout);
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_search_history).getVisibility());
		// Tags keep search order: the oldest keyword first.
		assertEquals("坚果", tagText(history, 0));
		assertEquals("绿源", tagText(history, 1));
		// Tapping 绿源 opens the shop search, because the entry remembers the shop type chosen when
		// it was stored.
		history.getChildAt(1).findViewById(R.id.search_tv_tag_item).performClick();
		assertEquals(SearchShopActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		history.getChildAt(0).findViewById(R.id.search_tv_tag_item).performClick();
		assertEquals(SeachResultActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// Searching again from a history tag does not add a duplicate; the list still holds two
		// entries.
		assertEquals(2, history.getChildCount());

		// 删除历史：取消时不删，确定时清空
		again.findViewById(R.id.search_iv_delete_history).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the confirm dialog and leaves both tags in place.
		dialog.findViewById(R.id.exit_cancel).performClick();
		assertEquals(2, history.getChildCount());
		again.findViewById(R.id.search_iv_delete_history).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		assertEquals(0, history.getChildCount());
		// After clearing, the history block is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.rl_search_history).getVisibility());
		SeachActivity later = Robolectric.buildActivity(SeachActivity.class).setup().get();
		// Another fresh instance finds no history, so the clearing reached storage and not just
		// the on-screen tags.
		assertEquals(0, ((ViewGroup) later.findViewById(R.id.search_container_taglayout)).getChildCount());

		// 最多记 10 个：第 11 个顶掉最早的
		for (int i = 1; i <= 11; i++) {
			search(later, "词" + i);
		}
		SeachActivity full = Robolectric.buildActivity(SeachActivity.class).setup().get();
		ViewGroup tags = full.findViewById(R.id.search_container_taglayout);
		assertEquals(10, tags.getChildCount());
		assertEquals("词2", tagText(tags, 0));
		assertEquals("词11", tagText(tags, 9));
	}

	@Test
	public void hotSearchTagsSearchProductsOrShopsByTheirType() {
		SeachActivity search = Robolectric.buildActivity(SeachActivity.class).setup().get();
		ViewGroup hot = search.findViewById(R.id.search_taglayout_item_hotsearch);
		// Hot-search tags come from the server, so the layout is empty until the reply is handled.
		Screens.await(() -> hot.getChildCount() > 0);
		int shopTag = -1;
		for (int i = 0; i < hot.getChildCount(); i++) {
			// Finds the index of the 绿源 tag; if it were missing, shopTag would stay -1 and
			// getChildAt(-1) would give null at the click below.
			shopTag = "绿源".equals(tagText(hot, i)) ? i : shopTag;
		}
		assertEquals("龙井", tagText(hot, 0));
		hot.getChildAt(0).findViewById(R.id.search_tv_tag_item).performClick();
		Intent product = shadowOf(search).getNextStartedActivity();
		assertEquals(SeachResultActivity.class.getName(), product.getComponent().getClassName());
		// A product-type hot tag passes its keyword as "msg5"; a shop-type tag below passes it as
		// "msg1".
		assertEquals("龙井", product.getStringExtra("msg5"));
		hot.getChildAt(shopTag).findViewById(R.id.search_tv_tag_item).performClick();
		Intent shop = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("绿源", shop.getStringExtra("msg1"));
	}

	@Test
	public void anEmptyKeywordOnlyAsksForOne() {
		SeachActivity search = Robolectric.buildActivity(SeachActivity.class).setup().get();
		search.findViewById(R.id.search_btn_seach).performClick();
		// With an empty box nothing is started and only the keyword-required toast appears.
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(search.getString(R.string.search_keybod_isnull), toastText());
	}

	@Test
	public void aShopsTypeListsItsProductsWithoutSalesNumbers() {
		// Unlike the shop home, this screen takes the shop id in "msg1" and the shop name in
		// "msg2".
		Intent intent = new Intent().putExtra("msg1", "s1").putExtra("msg2", "利德自营旗舰店");
		ShopinfoTypeActivity types = Robolectric.buildActivity(ShopinfoTypeActivity.class, intent).setup().get();
		ListView typeList = types.findViewById(R.id.shopinfotype_listview_item);
		Screens.await(() -> typeList.getAdapter() != null);
		// Index 1 of s1's types is 零食, which is the type tapped next.
		assertEquals("零食", item(typeList.getAdapter(), 1).getStringNoNull("ShopTypeName"));
		typeList.performItemClick(null, 1, 1);
		SeachResultActivity result = (SeachResultActivity) open(types);
		ListView list = result.findViewById(R.id.l_p_lmlv_productsshow);
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("p3", item(list.getAdapter(), 0).getStringNoNull("ProductId"));
		View row = list.getAdapter().getView(0, null, list);
		// Rows opened from a shop type have no sales-number view at all, so findViewById returns
		// null rather than an empty text.
		assertNull(row.findViewById(R.id.productlist_tv_salenum));
		assertEquals("零食", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
	}

	/**
	 * Searches and then drops the intent it started, so callers can run several searches without
	 * the queue filling up.
	 */
	private static void search(SeachActivity activity, String keyword) {
		((EditText) activity.findViewById(R.id.s_et_keybod)).setText(keyword);
		activity.findViewById(R.id.search_btn_seach).performClick();
		shadowOf(activity).getNextStartedActivity();
	}

	private static String tagText(ViewGroup tags, int index) {
		// Reads the label inside the tag's own search_tv_tag_item view, the same view the tests
		// click.
		return ((TextView) tags.getChildAt(index).findViewById(R.id.search_tv_tag_item)).getText().toString();
	}

	/**
	 * Builds and fully sets up the activity that from last asked to start, looking its class up by
	 * the component name. If nothing was started, next is null and this throws; ShopJobsTest uses
	 * it too.
	 */
	static Activity open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(c, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

}
