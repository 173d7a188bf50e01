/*
 * Drives the channel and advert-plate product screens against the local server's Store. Each test
 * reads the ids, counts or titles it expects from the store under its lock, then opens the screen
 * the way a user would: a home entry, an index advert, or a direct intent carrying msg1 and msg2.
 * It waits for the list adapter to fill, clicks a row and checks the started intent's class and
 * msg2 extra. Two tests pass ids the store lacks and check the fallback, the empty view or the
 * server's toast.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;
import testsupport.LocalServer;

/**
 * A channel's products and shops (HomepageProductActivity, HomepageShopListActivity, opened from the
 * home tab's entries) and an advert plate's products (ProductAdvertisListActivity, opened from the
 * other home page's adverts).
 */
@RunWith(AppRunner.class)
public class ChannelJobsTest {

	/**
	 * Frames only when a test moves the clock: the home adapters set layout params in getView, which
	 * asks for another layout in every frame, so running frames at once would never let the looper idle.
	 */
	@Before
	public void framesOnlyWhenTheClockMoves() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Reads of this shared store are all done inside synchronized (store), the same lock the other
	 * tests take when they change it.
	 */
	private final Store store = LocalServer.get().store();

	@Test
	public void homeEntryOpensTheChannelsProductsAndAProductsPage() {
		String first;
		int count;
		// The expected values come from the store before the screen opens, so the test follows
		// whatever the CH_TEA channel holds rather than fixed numbers.
		synchronized (store) {
			first = store.channels.get("CH_TEA").ids.get(0);
			count = store.channels.get("CH_TEA").ids.size();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> entries = HomeJobsTest.loadedHead(main).findViewById(R.id.gv_index_class);
		// Entry 1 opens the CH_TEA channel. Entry 0 is the daily sign-in in HomeJobsTest, and
		// entry 2 is the shop list in the next test.
		entries.performItemClick(null, 1, 0);
		// The cast fails the test if the entry started any other screen.
		HomepageProductActivity channel = (HomepageProductActivity) Screens.follow(main.getCurrentActivity());

		assertEquals("茶叶专区", ((TextView) channel.findViewById(R.id.tv_title)).getText().toString());
		ListView list = channel.findViewById(R.id.homepageproduct_lmlv_productlist);
		// Matching the full count makes the test wait for the whole channel to arrive, not just
		// for an adapter to be set.
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		list.performItemClick(null, 0, 0);
		Intent product = shadowOf(channel).getNextStartedActivity();
		assertEquals(MyProductInfoActivity.class.getName(), product.getComponent().getClassName());
		// The product page receives the product id in msg2, and row 0 must map to the channel's
		// first id.
		assertEquals(first, product.getStringExtra("msg2"));
	}

	@Test
	public void homeEntryOpensTheChannelsShopsAndAShop() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdapterView<?> entries = HomeJobsTest.loadedHead(main).findViewById(R.id.gv_index_class);
		entries.performItemClick(null, 2, 0);
		HomepageShopListActivity shops = (HomepageShopListActivity) Screens.follow(main.getCurrentActivity());

		ListView list = shops.findViewById(R.id.homepageshoplist_lmlv_productlist);
		// The channel behind entry 2 lists exactly two shops, and row 1 maps to shop s2.
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 0);
		Intent shop = shadowOf(shops).getNextStartedActivity();
		assertEquals(ProductInfoShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("s2", shop.getStringExtra("msg2"));
	}

	@Test
	public void unknownChannelShowsTheEmptyView() {
		// msg1 carries the screen title and msg2 the channel id, here one the store has no channel
		// for.
		Intent intent = new Intent().putExtra("msg1", "没有的频道").putExtra("msg2", "CH_NONE");
		HomepageProductActivity channel = Robolectric.buildActivity(HomepageProductActivity.class, intent).setup()
				.get();
		// The empty view must show and the data layout must be hidden, both together.
		Screens.await(() -> channel.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, channel.findViewById(R.id.rl_havedata).getVisibility());
	}

	@Test
	public void indexAdvertOpensItsPlatesProducts() {
		String title;
		int count;
		synchronized (store) {
			// The second BANNER advert's linkUrl names a channel, and that channel's id count is
			// what the plate screen should list.
			title = store.plates.get("BANNER").get(1).title;
			count = store.channels.get(store.plates.get("BANNER").get(1).linkUrl).ids.size();
		}
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AdapterView<?> gallery = index.findViewById(R.id.i_g_guanggao);
		// A click before the gallery has an adapter would reach no item.
		Screens.await(() -> gallery.getAdapter() != null);
		gallery.performItemClick(null, 1, 0);
		ProductAdvertisListActivity plate = (ProductAdvertisListActivity) Screens.follow(index);

		assertEquals(title, ((TextView) plate.findViewById(R.id.tv_title)).getText().toString());
		ListView list = plate.findViewById(R.id.p_a_l_lmlv_productlist);
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		list.performItemClick(null, 0, 0);
		Intent product = shadowOf(plate).getNextStartedActivity();
		assertEquals(MyProductInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("p1", product.getStringExtra("msg2"));
	}

	@Test
	public void unknownPlateShowsTheServersMessage() {
		Intent intent = new Intent().putExtra("msg1", "没有的广告").putExtra("msg2", "NO_PLATE");
		// Only setup is needed: the outcome is the toast text the server sends back for an unknown
		// plate.
		Robolectric.buildActivity(ProductAdvertisListActivity.class, intent).setup();
		Screens.await(() -> "没有这个广告位".equals(Screens.toastText()));
	}
}
