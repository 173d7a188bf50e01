/*
 * Shows the user's point totals and a paged history of point entries. Each time the screen
 * resumes, onResume sends two requests: getData_pointTotal for the totals and
 * getData_pointList(true) for the first page of history. The load-more listener asks for further
 * pages. Both requests share callBackResult, which tells the replies apart by their tag and either
 * fills the two total views or passes the rows to setAdatper_list. That method switches between
 * the list and the empty-state view on a first page and appends rows on later pages.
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
import so.shanku.lidemall.adapter.RedPointAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.util.getdata.ShowGetDataError;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 我的积分页面
 */
public class RedPointActivity extends AymActivity {
	@ViewInject(id = R.id.redpoint_lmlv_myintegrallist)
	private MyLoadMoreListView redpoint_lmlv_myintegrallist;
	@ViewInject(id = R.id.redpoint_tv_point)
	private TextView redpoint_tv_point;
	@ViewInject(id = R.id.redpoint_tv_pointing)
	private TextView redpoint_tv_pointing;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rl_nodata;
	
	/**
	 * Request tags: what_oneData marks a history page, and what_pointTotal marks the totals reply.
	 */
	private final int what_oneData = 1;
	private final int what_pointTotal = 2;
	/**
	 * History rows; set to null on a full reload and replaced by the next first-page response.
	 */
	private List<JsonMap<String, Object>> data_list;
	private BaseAdapter adapter_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_point);
		initActivityTitle(getResources().getString(R.string.title_activity_red_point),true);
		redpoint_lmlv_myintegrallist.setAutoLoadMore(true);
		redpoint_lmlv_myintegrallist.openAutoCorrectCurrentPage(10);
		redpoint_lmlv_myintegrallist.setLoadMoreDataListener(loadMoreDataListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes both totals and history whenever the screen comes back, for
		// example after returning from UserCashTopupActivity opened by goTop.
		getData_pointTotal();
		getData_pointList(true);	
	}
	
	public void goTop(View view){
		Intent intent = new Intent(this,UserCashTopupActivity.class);
		startActivity(intent);
	}
	
	private void setAdatper_list(List<JsonMap<String, Object>> data) {
		// A reply counts as the first page when the list reports current page 0. An empty first
		// page hides the list and shows rl_nodata.
		if (redpoint_lmlv_myintegrallist.getCurrentPage() == 0) {
			// 判断后台返回的集合
			if (data.size() <= 0) {
				redpoint_lmlv_myintegrallist.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.VISIBLE);
			} else {
				redpoint_lmlv_myintegrallist.setVisibility(View.VISIBLE);
				rl_nodata.setVisibility(View.GONE);
			}
			data_list = data;
			// RedPointAdapter binds Type, Point and StrCreatetime to the type, point and time
			// views of each row.
			adapter_list = new RedPointAdapter(this, data_list,
					R.layout.item_redpoint_integral, new String[] { "Type",
							"Point","StrCreatetime" }, new int[] { R.id.item_redpoint_tv_type,
							R.id.item_redpoint_tv_point,R.id.item_red_point_time}, 0);
			 redpoint_lmlv_myintegrallist.setAdapter(adapter_list);
		} else {
			// Later pages are added to the list the adapter already holds, so notifyDataSetChanged
			// shows them.
			data_list.addAll(data);
			adapter_list.notifyDataSetChanged();
		}
	}
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@SuppressWarnings("unchecked")
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// Both requests show the same loading toast, and a reply to either one dismisses it.
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {

				Integer what = (Integer) tag;
				String code = entity.getCode();// 状态代码
				Object infoObj = entity.getInfo();// 对应的json串
				// The tag tells the list response (what_oneData) from the totals response
				// (what_pointTotal).
				if (what == what_oneData) {
					List<JsonMap<String, Object>> data = JsonParseHelper
							.getList_JsonMap(infoObj);
					setAdatper_list(data);
				} else if (what == what_pointTotal) {
					// Totals are read only when the code is "0". An empty result is reported
					// through ShowGetDataError; otherwise the first row fills the two labels, with
					// YJHTotalPoint going to redpoint_tv_pointing and RedTotalPoint to
					// redpoint_tv_point.
					if ("0".equals(code)) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(infoObj);
						if (list_jsonMap.size()==0) {
							ShowGetDataError.showNetError(RedPointActivity.this);
						} else {
							JsonMap<String, Object> jsonMap = list_jsonMap.get(0);
							redpoint_tv_pointing.setText(jsonMap.getStringNoNull("YJHTotalPoint")); 
							redpoint_tv_point.setText(jsonMap.getStringNoNull("RedTotalPoint")); 
						}
					}
				}
			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
	
	/**
	 * chearAllData true drops the adapter and rows so the next reply rebuilds them; false keeps
	 * them for appending.
	 */
	private void getData_pointList(boolean chearAllData){
		loadingToast.show();
		if (chearAllData) {
			redpoint_lmlv_myintegrallist.setAdapter(null);
			adapter_list = null;
			data_list = null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		// Page index and size come from the list view and the user name from LoginUtil. The map is
		// posted under "selectMemberInfo".
		params.put("currentPage",redpoint_lmlv_myintegrallist.getNextPage());
		params.put("pageSize", redpoint_lmlv_myintegrallist.getPageSize());
		params.put("num", "1");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(
				"/UserWebService.asmx/SelectRedPointDetail",
				"selectMemberInfo", params, what_oneData);
	}
	
	/**
	 * Sends only the user name, under the "userInfo" key, with what_pointTotal as the tag.
	 */
	private void getData_pointTotal() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(
				"/UserWebService.asmx/GetUserInfoByuserName",
				"userInfo", params, what_pointTotal);
	}
	
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		
		@Override
		public void loadMore() {
			getData_pointList(false);		
		}
	};
	
}
