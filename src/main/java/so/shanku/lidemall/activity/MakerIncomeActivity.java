/*
 * Shows the logged-in user's income records and totals in two tabs, chosen by num ("1" or "2"),
 * and a withdraw button. onCreate turns on auto load-more, then sends three requests: the paged
 * income list, the totals, and withdraw eligibility. All three share callBackResult, which routes
 * each answer by the integer tag returned as obj. Switching tabs sets num, clears the list and
 * fetches both list and totals again. num is read by the requests, the adapter and the button
 * logic, so it must be set before fetching.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import so.shanku.lidemall.adapter.MakerIncomeAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.util.getdata.ShowGetDataError;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class MakerIncomeActivity extends AymActivity  {

	//数据列表加载相关
	@ViewInject(id=R.id.makerincome_view_mlmv)
	private MyLoadMoreListView makerincome_view_mlmv;
	/**
	 * Built only when page 0 loads; getData_incomeList(true) resets this and data_list to null.
	 */
	private BaseAdapter adapter_list;
	private List<JsonMap<String,Object>> data_list;

	@ViewInject(id=R.id.makerincome_tv_allmoney)
	private TextView makerincome_tv_allmoney;
	@ViewInject(id=R.id.makerincome_tv_lastmoney)
	private TextView makerincome_tv_lastmoney;
	@ViewInject(id=R.id.makerincome_tv_thismoney)
	private TextView makerincome_tv_thismoney;
	@ViewInject(id=R.id.makerincome_tv_qumiao,click="orderBarClick")
	private TextView makerincome_tv_qumiao;//趣秒
	@ViewInject(id=R.id.makerincome_tv_qumiao_view)
	private TextView makerincome_tv_qumiao_view;//趣秒
	@ViewInject(id=R.id.makerincome_tv_qudou,click="orderBarClick")
	private TextView makerincome_tv_qudou;//趣豆
	@ViewInject(id=R.id.makerincome_tv_qudou_view)
	private TextView makerincome_tv_qudou_view;//趣豆
	/**
	 * Tab selector: "1" is the first tab and "2" the second. It is sent as the "num" parameter and
	 * passed to the adapter.
	 */
	private String num="1";
	
	@ViewInject(id=R.id.makerincome_tv_commit,click="ApplyCash")
	private TextView makerincome_tv_commit;//提交
	
	/**
	 * Records the last clicked tab; it is only written, in orderBarClick.
	 */
	private TextView tv_current;//当前选中的orderbar
	
	@ViewInject(id=R.id.ll_havedata)
	private LinearLayout ll_havedata;
	@ViewInject(id=R.id.rl_nodata)
	private RelativeLayout rl_nodata;
	
	/**
	 * Read from the "msg1" extra and forwarded unchanged to the cash screen as "msg1".
	 */
	private String RechangeMoney="";
	/**
	 * Cached from the what_qian response so a switch to tab 2 can set the button without another
	 * request. It stays false until that response arrives.
	 */
	private boolean IsWithdrawDeposit=false; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maker_income);
		initActivityTitle(getResources().getString(R.string.title_activity_maker_income), true);	
		//获取数据列表加载实例
		makerincome_view_mlmv.setAutoLoadMore(true);
		makerincome_view_mlmv.openAutoCorrectCurrentPage(10);
		makerincome_view_mlmv.setLoadMoreDataListener(loadMoreDataListener);
		RechangeMoney=getIntent().getStringExtra("msg1");
		//调用数据
		getData_incomeList(true);
		//调用数据
		getInfo();	
		// Unlike the other two requests, this one shows no loading toast. Its answer decides
		// whether the withdraw button appears on tab 2.
		getData_userQian();
	}
	
	/**
	 * Bound to the commit view by its ViewInject click attribute.
	 */
	public void ApplyCash(View v){
		Intent intent =new Intent(this,MyCashoftixianActivity.class);
		intent.putExtra("msg1", RechangeMoney);
		startActivity(intent);
	}
	
	/**
	 * Fills the three totals from the first row of the totals response.
	 */
	public void setPageData(JsonMap<String,Object>jm){
		makerincome_tv_allmoney.setText(jm.getStringNoNull("TotalPoint"));
		makerincome_tv_lastmoney.setText(jm.getStringNoNull("LastMonthPoint"));
		makerincome_tv_thismoney.setText(jm.getStringNoNull("ThisMonthPoint"));
	}
	
//	6 订单栏点击
	public void orderBarClick(View v){
	// Both underlines are reset to the main color first; the clicked tab's underline is then set
	// to white, so exactly one tab stays highlighted.
	makerincome_tv_qumiao_view.setBackgroundColor(getResources().getColor(R.color.AppMainColor));	
	makerincome_tv_qudou_view.setBackgroundColor(getResources().getColor(R.color.AppMainColor));		
		switch (v.getId()) {
		case R.id.makerincome_tv_qumiao://趣秒
			if (!v.equals(tv_current)) {//切换orderbar时记录当前项
				
				tv_current=makerincome_tv_qumiao;
				
			}
			num="1";
			makerincome_tv_qumiao_view.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));	
			//调用数据
			getData_incomeList(true);	
			//调用数据
			getInfo();					
			// Always true right after the assignment, so tab 1 never shows the withdraw button.
			if (num.equals("1")) {
				makerincome_tv_commit.setVisibility(View.GONE);
			}					
			break;
		case R.id.makerincome_tv_qudou://趣豆
			if (!v.equals(tv_current)) {//切换orderbar时记录当前项
				tv_current=makerincome_tv_qudou;			
			}
			num="2";
			makerincome_tv_qudou_view.setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));	
			//调用数据
			getData_incomeList(true);	
			//调用数据
			getInfo();
			if (num.equals("2")) {
					// Uses the cached flag; if the eligibility answer has not come yet, the button
					// stays hidden.
					if (IsWithdrawDeposit==true) {
						makerincome_tv_commit.setVisibility(View.VISIBLE);
					}else{
						makerincome_tv_commit.setVisibility(View.GONE);
					}
			}			
			break;
		}	
	}
	/**
	 * Page 0 replaces the rows, toggles the empty-state layouts and builds a new adapter; later
	 * pages append and notify. "Type", "Point" and "StrCreatetime" map to the views in the same
	 * order.
	 */
	private void setAdatper_list(List<JsonMap<String,Object>>data){
		final String[] from = new String[]{"Type","Point","StrCreatetime"};
		final int[] to =new int[]{R.id.item_greenpoint_tv_type,R.id.item_greenpoint_tv_point,R.id.item_green_point_time};
		if(makerincome_view_mlmv.getCurrentPage()==0){//设置适配器
			if (data.size()<=0) {
				ll_havedata.setVisibility(View.GONE);
				rl_nodata.setVisibility(View.VISIBLE);
			}else{
				ll_havedata.setVisibility(View.VISIBLE);
				rl_nodata.setVisibility(View.GONE);
			}
			data_list=data;
			
			// num is passed so the adapter gets the current tab.
			adapter_list=new MakerIncomeAdapter(this,data_list,R.layout.item_makerincom_list,from,to,0,num);
			makerincome_view_mlmv.setAdapter(adapter_list);
		}else{//更新适配器中数据
			data_list.addAll(data);
			adapter_list.notifyDataSetChanged();
		}
	}

	/**
	 * With true, the adapter and cached rows are dropped before the request so a tab switch starts
	 * a fresh list. Load-more passes false to keep them for appending.
	 */
	private void getData_incomeList(boolean chearAllData){
		loadingToast.show();
		if(chearAllData){
			makerincome_view_mlmv.setAdapter(null);
			adapter_list=null;
			data_list=null;
		}
		Map<String, Object>params=new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		// The page number comes from the list view's getNextPage and the size from its
		// getPageSize.
		params.put("currentPage", makerincome_view_mlmv.getNextPage());
		params.put("pageSize", makerincome_view_mlmv.getPageSize());
		params.put("num", num);
		GetDataUtil getDataUtil=new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/SelectUserPointProfit", "data", params, what_oneData);
	}

	public GetDataUtil.ICallBackResult callBackResult=new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object obj, SingletEntity singletent) {
			loadingToast.dismiss();
			if(flag==ACTION_SUCCESS){
				String code=singletent.getCode();
				String msg=singletent.getMsg();
				// Routes by tag: what_oneData goes to the list, what_getInfo to the totals and
				// what_qian to withdraw eligibility.
				if(((Integer)obj).intValue()==what_oneData){//收益列表
					List<JsonMap<String, Object>> list_jsonMap=JsonParseHelper.getList_JsonMap(singletent.getInfo());
					setAdatper_list(list_jsonMap);
				}
				else if(((Integer)obj).intValue()==what_getInfo){//收益统计
					List<JsonMap<String, Object>> list_jsonMap=JsonParseHelper.getList_JsonMap(singletent.getInfo());
					// A null or empty totals result leaves the shown totals unchanged.
					if (list_jsonMap!=null&&list_jsonMap.size()>0) {
						setPageData(list_jsonMap.get(0));
					}
				}else if(((Integer)obj).intValue()==what_qian){//是否可提现
					List<JsonMap<String, Object>> list_jsonMap=JsonParseHelper.getList_JsonMap(singletent.getInfo());
					// An empty eligibility result shows the network-error message and leaves
					// IsWithdrawDeposit unchanged.
					if (list_jsonMap.size()==0) {
						ShowGetDataError.showNetError(MakerIncomeActivity.this);
					}else{
						JsonMap<String, Object> map=list_jsonMap.get(0);
						// Cached for later tab switches; the button itself is updated here only if
						// tab 2 is the current tab.
						IsWithdrawDeposit=map.getBoolean("IsWithdrawDeposit");
						
						if (num.equals("2")) {
							if (map.getBoolean("IsWithdrawDeposit")) {
								makerincome_tv_commit.setVisibility(View.VISIBLE);
							}else{
								makerincome_tv_commit.setVisibility(View.GONE);
							}
						}
					}
				}
			}else if(flag==ACTION_ERR){
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
	/**
	 * Registered in onCreate; each load-more fetches the next page without clearing, so the rows
	 * are appended.
	 */
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener=new MyLoadMoreListView.LoadMoreDataListener() {

		@Override
		public void loadMore() {
			getData_incomeList(false);
		}
	};
	/**
	 * Requests the totals for the current num; the answer is tagged what_getInfo.
	 */
	public void getInfo(){
		loadingToast.show();
		Map<String, Object>params=new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		params.put("num", num);
		GetDataUtil getDataUtil=new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/SelectUserPointProfitTotal", "data", params, what_getInfo);
	}
	/**
	 * Tags that route responses in callBackResult; each request passes one as the last argument of
	 * doPostMap and gets it back as obj.
	 */
	private final int what_oneData=1;
	private final int what_getInfo=2;
	private final int what_qian=3;
	private void getData_userQian(){
		Map<String, Object>params=new HashMap<String, Object>();
		params.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDatatUtil=new GetDataUtil(callBackResult);
		getDatatUtil.doPostMap("/UserWebService.asmx/UserInfoPointTotalCashrealName", "UserName", params, what_qian);
	}
}
