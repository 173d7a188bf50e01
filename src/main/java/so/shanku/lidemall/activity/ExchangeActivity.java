/*
 * Lists the coupons the logged-in user can get by spending points, and lets the user exchange one.
 * Each onResume posts the user name to fetch the list. All replies go to one shared callback,
 * which uses the integer tag given to doPostMap to tell them apart: a list reply builds the
 * adapter, and an exchange reply only shows the server message. The adapter reports a tapped row
 * by position, and the activity reads ChangePoint and Id from the held exchangeData to send the
 * exchange request.
 */
package so.shanku.lidemall.activity;

import android.os.Bundle;
import android.widget.ListView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.ExchangeAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 抵金券兑换
 * 
 */

public class ExchangeActivity extends AymActivity {

	@ViewInject(id = R.id.exchange_lv_item)
	private ListView exchange_lv_item;

	private List<JsonMap<String, Object>> exchangeData;

	private ExchangeAdapter exchangeAdapter;

	/**
	 * Tags handed to each request and given back as the callback's tag, so one callback can route
	 * both kinds of reply.
	 */
	private final int what_getList = 1, what_change = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		initActivityTitle(getResources().getString(R.string.title_activity_exchange), true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and again on every return to this screen, so the list is refetched
		// each time.
		getData();
	}

	public void setAdapter_List(List<JsonMap<String, Object>> listData) {
		exchangeData = listData;
		// Only the "Name" field is bound to a view; the item callback lets the adapter report
		// which row's exchange was chosen.
		exchangeAdapter = new ExchangeAdapter(this, exchangeData, R.layout.item_exchange, new String[] { "Name" }, new int[] { R.id.exchange_tv_name }, 0, echangeItemCallBack);
		exchange_lv_item.setAdapter(exchangeAdapter);
	}

	private void getData() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/SelectCouponCanPointChange", "couponItem", map, what_getList);
	}

	private void changeData(String point, String couponId) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		// The server takes points and coupon id joined into one value, e.g. point "100" and id "7"
		// are sent as "100/7".
		map.put("point", point + "/" + couponId);
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/CouponBychangPoint", "couponItem", map, what_change);
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Any code other than "0" counts as failure, and the server's own message is
				// shown.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else {
					if (what.intValue() == what_getList) {
						if (code.equals("0")) {
							List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
							// An empty list leaves any earlier adapter in place rather than
							// clearing the view.
							if (list_jsonMap.size() > 0) {
								setAdapter_List(list_jsonMap);
							}
						} else {
							toast.showToast(msg);
						}
					} else if (what.intValue() == what_change) {
						// A successful exchange only shows the message; the list is not refetched
						// here.
						toast.showToast(msg);
					}
				}

			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	private ExchangeAdapter.IEchangeItemCallBack echangeItemCallBack = new ExchangeAdapter.IEchangeItemCallBack() {

		@Override
		public void exchangeItem(int position, List<JsonMap<String, Object>> itemData) {
			// position indexes exchangeData, the same list handed to the adapter, so it matches
			// the row shown.
			changeData(exchangeData.get(position).getStringNoNull("ChangePoint"), exchangeData.get(position).getStringNoNull("Id"));
		}
	};
}
