/*
 * Shows the user's total points and a paged list of point records, and opens the cash-out screen.
 * Each resume sends two separate requests: one for user info, which supplies UserTotalPoint, and
 * one for the first page of records, sent after clearing the list. MyLoadMoreListView keeps the
 * paging state, and its loadMore listener asks for the next page without clearing. setAdatper_list
 * then either rebuilds the adapter for page 0 or appends to the existing data. The cash amount
 * arrives in the intent extra "msg3" and is passed on as "msg1" to MyCashoftixianActivity.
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

/**
 * 我的好物点
 * 
 */

public class GreenPointActivity extends AymActivity {
	@ViewInject(id = R.id.greenpoint_tv_point)
	private TextView greenpoint_tv_point;// 我的分数总点
	@ViewInject(id = R.id.greenpoint_lmlv_myintegrallist)
	private MyLoadMoreListView greenpoint_lmlv_myintegrallist;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rl_nodata;
	private List<JsonMap<String, Object>> data_list;
	private BaseAdapter adapter_list;
	/**
	 * Overwritten in onCreate from the "msg3" extra; getStringExtra gives null if that extra is
	 * absent.
	 */
	private String RechangeMoney = ""; // 可以提现的的钱
	private boolean IsWithdrawDeposit;
	private final int what_oneData = 1, what_pointTotal = 2;
	@ViewInject(id = R.id.greenpoint_tv_commit, click = "ApplyCash")
	private TextView greenpoint_tv_commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_point);
		initActivityTitle(getResources().getString(R.string.title_activity_green_point), true);
		greenpoint_lmlv_myintegrallist.setAutoLoadMore(true);
		greenpoint_lmlv_myintegrallist.openAutoCorrectCurrentPage(10);
		// Scrolling to the end calls getData_pointList(false), so later pages are appended.
		greenpoint_lmlv_myintegrallist.setLoadMoreDataListener(loadMoreDataListener);
		RechangeMoney = getIntent().getStringExtra("msg3");

	}

	private void getData_pointTotal() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetUserInfoByuserName", "userInfo", params, what_pointTotal);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests share the one loading toast, and each reply dismisses it, so it hides at
		// the first reply.
		getData_pointTotal();
		getData_pointList(true);
	}

	/** 申请提现 */
	public void ApplyCash(View v) {
		Intent intent = new Intent(this, MyCashoftixianActivity.class);
		intent.putExtra("msg1", RechangeMoney);
		startActivity(intent);
	}

	/** 设置适配器 */
	private void setAdatper_list(List<JsonMap<String, Object>> data) {
		// Page 0 is treated as a fresh load: the empty view is chosen and the adapter rebuilt.
		// Later pages are appended to data_list and the existing adapter is told to redraw.
		if (greenpoint_lmlv_myintegrallist.getCurrentPage() == 0) {
			if (data.size() <= 0) {
				greenpoint_lmlv_myintegrallist.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.VISIBLE);
			} else {
				greenpoint_lmlv_myintegrallist.setVisibility(View.VISIBLE);
				rl_nodata.setVisibility(View.GONE);
			}
			data_list = data;
			adapter_list = new GreenPointAdapter(this, data_list, R.layout.item_greenpoint_integral, new String[] { "Type", "Point", "StrCreatetime" }, new int[] { R.id.item_greenpoint_tv_type, R.id.item_greenpoint_tv_point, R.id.item_green_point_time }, 0);
			greenpoint_lmlv_myintegrallist.setAdapter(adapter_list);
		} else {
			// Depends on data_list and adapter_list set by an earlier page-0 reply;
			// getData_pointList(true) sets both to null.
			data_list.addAll(data);
			adapter_list.notifyDataSetChanged();
		}
	}

	/** 请求积分记录列表 */
	private void getData_pointList(boolean chearAllData) {
		loadingToast.show();
		if (chearAllData) {
			// Dropping the adapter and data makes the next reply build the list from scratch.
			greenpoint_lmlv_myintegrallist.setAdapter(null);
			adapter_list = null;
			data_list = null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		// Page number and size come from the list view, so requests follow its paging state.
		params.put("currentPage", greenpoint_lmlv_myintegrallist.getNextPage());
		params.put("pageSize", greenpoint_lmlv_myintegrallist.getPageSize());
		params.put("num", "1");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/SelectMemberInfoCredit", "selectMemberInfo", params, what_oneData);
	}

	/** 数据访问结果返回 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				// Record replies are used without checking the code, unlike the total-point reply
				// below.
				if (what.intValue() == what_oneData) {
					List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
					setAdatper_list(list_jsonMap);
				} else if (what.intValue() == what_pointTotal) {
					if ("0".equals(code)) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
						// Code "0" with an empty info list is reported through
						// ShowGetDataError.showNetError.
						if (list_jsonMap.size() == 0) {
							ShowGetDataError.showNetError(GreenPointActivity.this);
						} else {
							JsonMap<String, Object> info = list_jsonMap.get(0);
							// Only the first entry's UserTotalPoint is shown.
							greenpoint_tv_point.setText(info.getStringNoNull("UserTotalPoint"));
						}
					}
				}
			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	/** 加载更多 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// false keeps the loaded rows, so this page's reply is appended to them.
			getData_pointList(false);
		}
	};

}
