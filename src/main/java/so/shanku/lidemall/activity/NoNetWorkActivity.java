/*
 * Shows a no-network screen and tells its caller whether a connection came back. The button closes
 * with RESULT_OK only when connected, and any other close goes through finish, which returns 2
 * while still offline and RESULT_OK otherwise.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;

public class NoNetWorkActivity extends MyActivity {

	@ViewInject(click = "btn_reload", id = R.id.btn_wifi)
	private TextView btn_wifi;

	private NoNetWorkActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_network);
		mContext = this;
	}

	public void btn_reload(View v) {
		if (isNetworkConnected(mContext)) {
			//result为activity调用中由startAcitityForResult而返回数据
			Intent i = getIntent();
			setResult(RESULT_OK, i);
			// Calls super.finish so the result set just above is not recomputed by the override
			// below.
			super.finish();
		} else {
			toast.showToast(R.string.no_notwork);
		}
	}

	@Override
	public void finish() {
		// 无网络时返回结果码2
		if (!isNetworkConnected(mContext)) {
			Intent i = getIntent();
			setResult(2, i);
			super.finish();
		} else {
			Intent i = getIntent();
			setResult(RESULT_OK, i);
			super.finish();
		}
	}

}
