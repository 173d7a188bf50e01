/*
 * Shows the registration agreement, or the beginner guide when int extra msg1 is 2. Any other or
 * missing value gets the agreement title, and the value also goes into the URL.
 */
package so.shanku.lidemall.activity;

import so.shanku.lidemall.util.getdata.GetDataConfing;

/**
 * 注册协议（msg1 = 1）与新手指引（msg1 = 2）
 */
public class RegisterProtocolActivity extends WebActivity {

	@Override
	protected void loadPage(String title, String url) {
		int type = getIntent().getIntExtra("msg1", 1);
		super.loadPage(type == 2 ? "新手指引" : "注册协议",
				GetDataConfing.ipH5 + "/Home/RegisterProtocol?type=" + type);
	}
}
