/*
 * Loads the order-review web page and ignores the arguments WebActivity passes in. The title comes
 * from extra msg2, and the URL is built from ipH5 with the order number from msg1 and the
 * logged-in user id.
 */
package so.shanku.lidemall.activity;

import so.shanku.lidemall.util.getdata.GetDataConfing;
import so.shanku.lidemall.util.getdata.LoginUtil;

/**
 * 订单评价（网页）：msg1 订单号，msg2 评价晒单或追加评价
 */
public class OrderEvaluateActivity extends WebActivity {

	@Override
	protected void loadPage(String title, String url) {
		super.loadPage(getIntent().getStringExtra("msg2"), GetDataConfing.ipH5
				+ "/Home/OrderComment?orderNum=" + getIntent().getStringExtra("msg1")
				+ "&userId=" + LoginUtil.getUserId(this));
	}
}
