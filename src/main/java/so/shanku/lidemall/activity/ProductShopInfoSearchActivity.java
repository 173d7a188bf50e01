/*
 * Lets a user search inside one shop and browse that shop's product categories. The shop id
 * arrives in the msg1 extra, and onCreate stores it and requests the category list. callBackResult
 * passes the category rows to setadapter for display. Pressing Enter in the keyword box or calling
 * OnSearch opens SeachActivity for a keyword search scoped to the shop. Tapping a category opens
 * ProductListActivity with the category and shop ids.
 */
package so.shanku.lidemall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ProductShopInfoSearchActivity extends MyActivity {
	private final String TAG = this.getClass().getSimpleName();
	@ViewInject(id = R.id.shopinfo_search_lmlv_searchproducts, itemClick = "ItemClickSearch")
	private MyLoadMoreListView lmlv_searchproducts;
	@ViewInject(id = R.id.shopinfo_search_et_keybod)
	private EditText et_keybod;
	private SimpleAsyImgAdapter adapter;
	private String ShopId;
	/**
	 * Category rows shown by the list. Only setadapter sets them, so they stay null until a
	 * non-empty category response arrives.
	 */
	List<JsonMap<String, Object>> data_list;
	private final int what_ShopTypeContents = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info_shopinfo_search);
		et_keybod.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 只认回车按下的那一次，按一下只搜索一次
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Blank or whitespace-only input only shows a prompt. Otherwise SeachActivity
					// gets "Shop" as msg1, the shop id as msg2, an empty msg3 and the trimmed
					// keyword as msg4.
					if (TextUtils.isEmpty(et_keybod.getText().toString().trim())) {
						toast.showToast(R.string.search_keybod_isnull);
					} else {
						Intent intent = new Intent(
								ProductShopInfoSearchActivity.this,
								SeachActivity.class);
						intent.putExtra("msg1", "Shop");
						intent.putExtra("msg2", ShopId);
						intent.putExtra("msg3", "");
						intent.putExtra("msg4", et_keybod.getText().toString()
								.trim());
						startActivity(intent);
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText's own key
				// handling still runs.
				return false;
			}
		});

		Intent intent2 = getIntent();
		// ShopId is read after the key listener is installed, but the listener reads the field
		// only when a key is pressed, so it sees this value.
		ShopId = intent2.getStringExtra("msg1");

		getData_ShopTypeContents();
	}

	/**
	 * Requests the shop's categories, sending the shop id as storeID under the "data" key with
	 * what_ShopTypeContents as the tag.
	 */
	private void getData_ShopTypeContents() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("storeID", ShopId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetUserAttention", "data",
				map, what_ShopTypeContents);
	}

	@SuppressWarnings("unchecked")
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {

			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = entity.getCode();// 状态代码
				String msg = entity.getMsg();// 信息
				// Any code other than "0" is shown to the user as the server's message, and
				// nothing is parsed.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else {
					Object infoObj = entity.getInfo();// 对应的json串
					if (what == what_ShopTypeContents) {
						if (code.equals("0")) {
							List<JsonMap<String, Object>> data = JsonParseHelper
									.getList_JsonMap(infoObj);
							// An empty or missing list leaves the list view without an adapter.
							if (data != null && data.size() > 0) {
								MyLog.logMessage("搜索商品界面", data + "");
								setadapter(data);
							}
						} else {
							toast.showToast(msg);
						}

					}
				}
			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	/**
	 * Passes the extras ProductListActivity reads: category name as msg1, category id as msg2,
	 * shop id as msg3 and the "Shop" source flag as msg4. The category fields are read with
	 * getStringNoNull.
	 */
	public void ItemClickSearch(AdapterView<?> parent, View view,
			final int position, long id) {
		Intent intent = new Intent(this, ProductListActivity.class);
		intent.putExtra("msg1",
				data_list.get(position).getStringNoNull("ShopTypeName"));
		intent.putExtra("msg2",
				data_list.get(position).getStringNoNull("ShopTypeID"));
		intent.putExtra("msg3", ShopId);// 商家的id
		intent.putExtra("msg4", "Shop");// 来源标识
		startActivity(intent);

	}

	/**
	 * Launches the same search as the Enter key handler, for a view click. Both must stay in step
	 * if the extras change.
	 */
	public void OnSearch(View v) {
		if (TextUtils.isEmpty(et_keybod.getText().toString().trim())) {
			toast.showToast(R.string.search_keybod_isnull);
		} else {
			Intent intent = new Intent(this, SeachActivity.class);
			intent.putExtra("msg1", "Shop");
			intent.putExtra("msg2", ShopId);
			intent.putExtra("msg3", "");
			intent.putExtra("msg4", et_keybod.getText().toString().trim());
			startActivity(intent);
		}
	}

	/**
	 * Each call replaces the rows and builds a new adapter that shows only ShopTypeName in
	 * item_searchproduct_name.
	 */
	private void setadapter(List<JsonMap<String, Object>> data) {
		data_list = data;
		adapter = new SimpleAsyImgAdapter(
				this,
				data_list,
				R.layout.item_product_searchproduct,
				new String[] { "ShopTypeName" },
				new int[] { R.id.item_searchproduct_name }, 0);
		lmlv_searchproducts.setAdapter(adapter);
	}

	public void OnBack(View v) {
		finish();
	}
}
