/*
 * Loads the product-review page for the product id in extra msg1 under a fixed title, ignoring the
 * title and URL that WebActivity passes in.
 */
package so.shanku.lidemall.activity;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.getdata.GetDataConfing;

/**
 * 商品评价（网页）：msg1 商品ID
 */
public class ProductEvaluateActivity extends WebActivity {

	@Override
	protected void loadPage(String title, String url) {
		super.loadPage(getString(R.string.product_info_comment),
				GetDataConfing.ipH5 + "/Home/ProductComment?productId=" + getIntent().getStringExtra("msg1"));
	}
}
