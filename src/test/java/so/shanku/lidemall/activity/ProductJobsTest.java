package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import aym.util.json.JsonMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;

@RunWith(AppRunner.class)
public class ProductJobsTest {

	@Test
	public void categoryTabOpensTheProductsOfAThirdLevelCategory() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabHost().setCurrentTab(1);
		Activity types = main.getLocalActivityManager().getActivity("tab_2");
		ListView type1 = types.findViewById(R.id.p_lmlv_type1);
		ListView type2 = types.findViewById(R.id.p_lmlv_type2);
		Screens.await(() -> type1.getAdapter() != null);
		assertEquals("食品饮料", name(type1.getAdapter(), 0));
		assertEquals("茶叶冲饮", name(type2.getAdapter(), 0));

		View row = type2.getAdapter().getView(0, null, type2);
		GridView third = row.findViewById(R.id.i_product_type_gv_product);
		assertEquals("绿茶", name(third.getAdapter(), 0));
		third.performItemClick(null, 0, 0);

		Intent next = shadowOf(types).getNextStartedActivity();
		System.out.println("NEXT " + next);
	}

	@SuppressWarnings("unchecked")
	private static String name(ListAdapter adapter, int position) {
		return ((JsonMap<String, Object>) adapter.getItem(position)).getStringNoNull("name");
	}
}
