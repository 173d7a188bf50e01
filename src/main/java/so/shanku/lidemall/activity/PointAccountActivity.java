/*
 * Shows the user's unused point total and a paged list of point records, and fetches both again
 * every time the screen resumes. onResume sends two POST requests that share callBackResult, and
 * the integer tag of each request decides which branch handles its response. List responses go to
 * setAdatper_list, which rebuilds the adapter for the first page and appends rows for later pages.
 * Load-more requests the next page without clearing anything. The "msg1" extra is read in onCreate
 * and passed on unchanged when the withdrawal screen is opened.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.GreenPointAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.util.getdata.ShowGetDataError;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class PointAccountActivity extends AymActivity {

	@ViewInject(id = R.id.greenpoint_tv_point)
	private TextView greenpoint_tv_point;

	@ViewInject(id = R.id.greenpoint_lmlv_myintegrallist)
	private MyLoadMoreListView greenpoint_lmlv_myintegrallist;

	@ViewInject(id = R.id.greenpoint_tv_commit, click = "ApplyCash")
	private TextView greenpoint_tv_commit;

	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;

	/**
	 * Filled from the launching intent's "msg1" extra, and forwarded as "msg1" by ApplyCash.
	 */
	private String RechangeMoney = "";

	private List<JsonMap<String, Object>> data_list;
	private BaseAdapter adapter_list;

	/**
	 * Request tags passed as the last argument of doPostMap and read back in callBackResult to
	 * tell the list response from the total response.
	 */
	private final int what_oneData = 1;
	private final int what_pointTotal = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_account);

		initActivityTitle(
				getResources().getString(R.string.title_activity_point_account),
				true);

		greenpoint_lmlv_myintegrallist.setAutoLoadMore(true);
		greenpoint_lmlv_myintegrallist.openAutoCorrectCurrentPage(10);
		// The listener calls getData_pointList(false), so each extra page is appended to the rows
		// already shown.
		greenpoint_lmlv_myintegrallist
				.setLoadMoreDataListener(loadMoreDataListener);
		Intent intent = getIntent();
		RechangeMoney = intent.getStringExtra("msg1");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every resume, not once, so coming back from the withdrawal screen reloads
		// the total and rebuilds the list.
		getData_pointTotal();
		getData_pointList(true);
	}

	/**
	 * Click handler bound to greenpoint_tv_commit through its ViewInject annotation.
	 */
	public void ApplyCash(View v) {
		Intent intent = new Intent(PointAccountActivity.this,
				MyCashoftixianActivity.class);
		intent.putExtra("msg1", RechangeMoney);
		startActivity(intent);
	}

	private void setAdatper_list(List<JsonMap<String, Object>> data) {

		// A current page of 0 means the first batch, which replaces the rows and the adapter; any
		// later page is appended. For example, an empty first page hides the list and shows
		// rlNoData.
		if (greenpoint_lmlv_myintegrallist.getCurrentPage() == 0) {

			if (data.size() <= 0) {
				greenpoint_lmlv_myintegrallist.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				greenpoint_lmlv_myintegrallist.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}

			data_list = data;
			// The keys Type, Point and StrCreatetime fill the three row views in the same order.
			adapter_list = new GreenPointAdapter(this, data_list,
					R.layout.item_point_integral, new String[] { "Type",
							"Point", "StrCreatetime" },
					new int[] { R.id.item_greenpoint_tv_type,
							R.id.item_greenpoint_tv_point,
							R.id.item_green_point_time }, 0);
			greenpoint_lmlv_myintegrallist.setAdapter(adapter_list);

		} else {
			// Appending relies on data_list and adapter_list having been set by an earlier
			// first-page response.
			data_list.addAll(data);
			adapter_list.notifyDataSetChanged();
		}
	}


	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {

			// Both requests show the same loadingToast, so the first response to arrive hides it
			// whatever the outcome.
			loadingToast.dismiss();

			if (flag == ACTION_SUCCESS) {

				// The tag is the Integer what_* value given to doPostMap.
				int what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();

				if (what == what_oneData) {

					// The list response is parsed without checking code, unlike the total
					// response.
					List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
							.getList_JsonMap(entity.getInfo());
					setAdatper_list(list_jsonMap);

				} else if (what == what_pointTotal) {

					// Only code "0" updates the total; any other code leaves the shown value
					// unchanged.
					if ("0".equals(code)) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap(entity.getInfo());

						// A success code with an empty info list is reported as a network error.
						if (list_jsonMap.size() == 0)
							ShowGetDataError.showNetError(PointAccountActivity.this);
						else {
							JsonMap<String, Object> aty_data = list_jsonMap
									.get(0);
							greenpoint_tv_point.setText(aty_data
									.getStringNoNull("UnUsedPoint"));

						}

					}

				}

			} else if (flag == ACTION_ERR) {

				toast.showToast(getString(R.string.neterror));

			}
		}
	};

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			// Passing false keeps the existing adapter and rows so the new page is added to them.
			getData_pointList(false);
		}
	};

	private void getData_pointTotal() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(PointAccountActivity.this));

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil
				.doPostMap("/UserWebService.asmx/SelectUserMallPointTotal",
						"data", params, what_pointTotal);

	}

	private void getData_pointList(boolean chearAllData) {
		loadingToast.show();

		// A full reload first detaches and drops the old adapter and rows, so the old list is not
		// shown while the new first page loads.
		if (chearAllData) {
			greenpoint_lmlv_myintegrallist.setAdapter(null);

			adapter_list = null;
			data_list = null;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(PointAccountActivity.this));
		// The page number and page size come from the list view, so the server's paging follows
		// the list's own counter. "num" is always sent as "1".
		params.put("currentPage", greenpoint_lmlv_myintegrallist.getNextPage());
		params.put("pageSize", greenpoint_lmlv_myintegrallist.getPageSize());
		params.put("num", "1");

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(
				"/UserWebService.asmx/SelectUserMallPointDetail", "data",
				params, what_oneData);

	}
}
