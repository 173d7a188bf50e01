package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.PaymentListAdapter;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * @Description:一列表选择界面（送货方式选择界面和支付方式选择界面）
 * 
 * 
 */
public class ShoppingZhifuPeisongWayActivity1 extends AymActivity {
	private final String TAG = this.getClass().getSimpleName();
	@ViewInject(id = R.id.payway_lvns, itemClick = "list_mlv")
	private ListView payway_lvns;
	private static final int what_getInfo = 1;
	private int selectPosition;
	private PaymentListAdapter adapter;
	private List<JsonMap<String, Object>> data_zhifu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_zhifu_peisong_way1);
		initActivityTitle(R.string.shopping_zhifu_peisong_way_text_title, true);
		// msg1 is the preselected row and is -1 (none) when absent. The list arrives after
		// onCreate, so setAdapter_zhifu marks the IsDefault row and then this row over it.
		selectPosition = getIntent().getIntExtra("msg1", -1);
		getData();
		if (selectPosition >= 0 && data_zhifu != null
				&& adapter != null) {
			adapter.setSelected(selectPosition);
		}
	}

	public void list_mlv(AdapterView<?> parent, View view, int position,
			long id) {
		selectPosition = position;
		adapter.setSelected(position);
		finish();
	}

	@Override
	public void finish() {
		// 返回处理
		if (selectPosition >= 0 && data_zhifu != null
				&& selectPosition < data_zhifu.size()) {
			// A result is set only after a non-empty list has arrived that holds the row, and it
			// returns Name, Id and the row index. selectPosition changes only on a tap, so backing
			// out returns the row from msg1, and nothing when msg1 named no row.
			JsonMap<String, Object> selectInfo = data_zhifu
					.get(selectPosition);
			Intent intent = getIntent();

			intent.putExtra(
					"msg1",
					selectInfo.getStringNoNull("Name"));

			intent.putExtra(
					"msg2",
					selectInfo.getStringNoNull("Id"));
			intent.putExtra("msg3",selectPosition);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	private void setAdapter_zhifu(List<JsonMap<String, Object>> data) {
		if (data != null) {
			adapter = new PaymentListAdapter(this, data,
					R.layout.item_shopping_zhifu_peisong_way1,
					new String[] { "Name" },
					new int[] { R.id.payway_tv_name }, 0);
			payway_lvns.setAdapter(adapter);
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getBoolean("IsDefault")) {
					adapter.setSelected(i);
				}
			}
			if (selectPosition >= 0 && selectPosition < data.size()) {
				adapter.setSelected(selectPosition);
			}
		}
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				if (what == what_getInfo) {
					if ("0".equals(code)) {
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						// An empty list leaves data_zhifu null, so no adapter is built and
						// finish() sets no result.
						if (data.size() > 0) {
							data_zhifu=data;
							setAdapter_zhifu(data);
						}
					}else {
						toast.showToast(msg);
					}
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}

		}
	};

	private void getData() {
		loadingToast.show();
		GetDataUtil dataUtil=new GetDataUtil(callBackResult);
		dataUtil.doPost("/ShoppingCartWebService.asmx/GetPayType", what_getInfo);
	}
}
