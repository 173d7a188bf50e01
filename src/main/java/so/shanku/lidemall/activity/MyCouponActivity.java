/*
 * Lists the coupons usable for an order and returns the chosen one to the screen that started it.
 * The address id ("msg1") and the selected cart items ("msg2", a JSON list) come in on the intent
 * and are posted to the coupon query. Rows are shown only when the reply has any. Tapping a row
 * records its Id and closes the screen; the overridden finish puts that Id under "msg1" and
 * reports RESULT_OK.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.MyCouponAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.ListViewNoScroll;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class MyCouponActivity extends AymActivity {
	private List<JsonMap<String, Object>> data;
	@ViewInject(id = R.id.mycoupon_list_lvns, itemClick = "myItemClick")
	private ListViewNoScroll lvnsCouponList;

	private BaseAdapter adapter;
	private final int what_getdatalist = 1;
	private String couponId;
	private List<JsonMap<String, Object>> selectProduct;
	private String addressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupon);
		initActivityTitle(R.string.user_favorable_gathers, true);
		Intent intent = getIntent();
		addressId = intent.getStringExtra("msg1");
		selectProduct = JsonParseHelper.getList_JsonMap(intent.getStringExtra("msg2"));
 	  	// Unregisters the inherited cart receiver for this screen; any exception, such as the one
 	  	// for a receiver that was never registered, is swallowed.
 	  	try{
		unregisterReceiver(goShoppingCartBroadcastReceiver);
		}catch(Exception e){}	
		getDataList();
	}
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// 判断返回数据是否正确
				if ("0".equals(code)) {
					if (what == what_getdatalist) {
						if (code.equals("0")) {
							List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
									.getList_JsonMap(entity.getInfo());
							// An empty reply leaves the list without an adapter, so myItemClick
							// can fire only on returned rows.
							if (list_jsonMap.size() > 0) {
								setAdatper2List(list_jsonMap);
							}
						} else {
							toast.showToast(msg);
						}
					}
				} else {
					toast.showToast(msg);
				}
			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	private void setAdatper2List(List<JsonMap<String, Object>> data) {
		this.data = data;
		adapter = new MyCouponAdapter(this, this.data,
				R.layout.item_coupon_list, new String[] { "CouponName",
						"DiscountTypeName", "StrValidateStart",
						"StrValidateEnd" }, new int[] {
						R.id.item_coupon_list_tv_description,
						R.id.item_coupon_list_tv_money,
						R.id.item_coupon_list_tv_start,
						R.id.item_coupon_list_tv_end }, 0, 1);
		lvnsCouponList.setAdapter(adapter);
	}

	public void myItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes the list last bound by setAdatper2List.
		couponId = data.get(position).getStringNoNull("Id");
 		 	  
		finish();
	}
	private void getDataList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("addressId", addressId);
		params.put("userAccount", LoginUtil.getUserName(this));
		params.put("ShoppingCartList",selectProduct);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO", "addorder",
				params, what_getdatalist);
	}
	@Override
	public void finish() {
		// Every exit passes through finish, the back key included, so the result is always
		// RESULT_OK; couponId is null when nothing was tapped. The starting intent is reused, so
		// its other extras travel back too.
		Intent intent = getIntent();
		intent.putExtra("msg1", couponId);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
