/*
 * Category browser with two lists: top-level categories in lmlv_type1, and in lmlv_type2 the
 * SubCategoryList of the selected category. On resume the category list is fetched only while it
 * is null or empty. The response marks the first item selected and shows its subcategories.
 * Clicking a category moves the IsSelect flag to that item and rebuilds the second list. On resume
 * the screen also opens NoNetWorkActivity when the device is offline, and it refreshes the cart
 * count on the main screen. On the second back press within two seconds it ends the whole process.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.ProductType1ListAdapter1;
import so.shanku.lidemall.adapter.ProductType2ListAdapter1;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class ProductActivity extends MyActivity {

	@ViewInject(id = R.id.p_lmlv_type1, itemClick = "type1ItemClick")
	private MyLoadMoreListView lmlv_type1;

	@ViewInject(id = R.id.p_lmlv_type2)
	private MyLoadMoreListView lmlv_type2;

	private List<JsonMap<String, Object>> data_type1, data_type2;
	private ProductType1ListAdapter1 adapter_type1;
	private ProductType2ListAdapter1 adapter_type2;

	public static final int what_getTypes = 1;

	@ViewInject(id = R.id.p_btn_seach, click = "seach")
	private ImageButton ib_seach;

	@ViewInject(id = R.id.p_et_keybod)
	private TextView et_keybod;

	private ProductActivity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		// the receiver may not be registered for this screen
		try {
			this.unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {
		}
		mContext = this;

		// Tapping the keyword field opens the search screen, the same thing the search button
		// does.
		et_keybod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductActivity.this,
						SeachActivity.class);
				startActivity(intent);
			}
		});

	}

	public void seach(View v) {
		Intent intent = new Intent(ProductActivity.this, SeachActivity.class);
		startActivity(intent);
	}

	/**
	 * Time of the back press that last showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;

	@Override
	protected void onResume() {
		super.onResume();

		// Request code 404 is matched in onActivityResult to retry the fetch once the network
		// screen returns.
		if (!isNetworkConnected(mContext)) {
			Intent intent2 = new Intent(this, NoNetWorkActivity.class);
			startActivityForResult(intent2, 404);
		}
		// Fetching only while the list is null or empty keeps the loaded categories and the
		// current selection across later resumes.
		if (data_type1 == null) {
			getService_PTypes();
		} else {
			if (data_type1.size() == 0) {
				getService_PTypes();
			}
		}

		// The login state is sent to the main screen's flushShoppingCatrProCount as the string
		// "yes" or "no".
		if (LoginUtil.isLogin(this)) {
			getMyApplication().getMain().flushShoppingCatrProCount("yes");
		} else {
			getMyApplication().getMain().flushShoppingCatrProCount("no");
		}

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK for request 404 refetches the categories. A result code of 2 closes this
		// screen instead.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 404:

				getService_PTypes();
				break;

			default:
				break;
			}
		}else if (resultCode==2) {
			mContext.finish();
		}
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {

				int what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				String info = entity.getInfo();

				if (what == what_getTypes) {

					// Any code other than "0" shows the server message and leaves the current
					// lists as they are.
					if (!"0".equals(code)) {

						toast.showToast(msg);

					} else {

						data_type1 = JsonParseHelper.getList_JsonMap(info);

						// An empty result sets no adapter, and data_type1 stays empty, so the next
						// onResume fetches again.
						if (data_type1.size() > 0) {

							for (int i = 0; i < data_type1.size(); i++) {

								// Exactly one category starts selected, the first one.
								if (i == 0)
									data_type1.get(i).put("IsSelect", true);
								else
									data_type1.get(i).put("IsSelect", false);

							}

							setAdapter_Type1(data_type1);
						}

					}

				}

			} else if (flag == ACTION_ERR) {

				toast.showToast(getString(R.string.neterror));

			}
		}
	};

	@Override
	public void onBackPressed() {

		ExitApp();

	}

	// a second back press within two seconds exits the app
	public void ExitApp() {
		// Example: with exitTime 10000, a press at 11500 gives a gap of 1500, which is not over
		// 2000, so the app exits. A press at 12500 gives a gap of 2500, which shows the toast
		// again and resets exitTime.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.exit_tv_app),
					Toast.LENGTH_LONG).show();
			exitTime = System.currentTimeMillis();
		} else {
			exitApp();
		}
	}

	public void exitApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private void setAdapter_Type1(List<JsonMap<String, Object>> data) {

		// This needs data to be non-empty, which the callback checks before calling.
		data_type2 = data.get(0).getList_JsonMap("SubCategoryList");


		// data_type1 is read here rather than data; the only caller passes data_type1, so both
		// name the same list.
		setAdapter_Type2(data_type2, data_type1.get(0).getStringNoNull("name"));

		adapter_type1 = new ProductType1ListAdapter1(this, data,
				R.layout.item_product_typelist_type1, new String[] { "name" },
				new int[] { R.id.i_p_t_tv_type1 }, 0);

		lmlv_type1.setAdapter(adapter_type1);

	}

	private void setAdapter_Type2(List<JsonMap<String, Object>> data,
			String groupname) {

		// The list is cleared first, so a category with no SubCategoryList shows an empty second
		// list rather than the previous category's items.
		lmlv_type2.setAdapter(null);

		if (data != null) {
			data_type2 = data;

			adapter_type2 = new ProductType2ListAdapter1(this, data,
					R.layout.item_product_typelist_type21,
					new String[] { "name" }, new int[] { R.id.i_p_t_tv_type2 },
					0, groupname);
			lmlv_type2.setAdapter(adapter_type2);
		}

	}

	public void type1ItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		lmlv_type1.smoothScrollToPositionFromTop(position, 0);

		// After the loop, only the clicked position has IsSelect set to true.
		for (int i = 0; i < data_type1.size(); i++) {

			if (position == i) {
				data_type1.get(position).put("IsSelect", true);
			} else {
				data_type1.get(i).put("IsSelect", false);
			}

		}

		// The second list is rebuilt from the clicked category's subcategories, and its name is
		// passed to the adapter as the group name.
		data_type2 = data_type1.get(position).getList_JsonMap("SubCategoryList");
		setAdapter_Type2(data_type2,
				data_type1.get(position).getStringNoNull("name"));

		adapter_type1.setSelectPosition(position);
		adapter_type1.notifyDataSetChanged();

	}

	private void getService_PTypes() {
		loadingToast.show();

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// The request has no parameters; its tag what_getTypes routes the response in
		// callBackResult.
		getDataUtil.doPost(
				"/ProudctCategroyWebService.asmx/GetProudctCategroyList",
				what_getTypes);

	}

}
