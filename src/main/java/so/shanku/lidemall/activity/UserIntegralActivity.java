/*
 * Shows the user's points total and a paged history of point records for either the last month or
 * the last three months. onResume sets up the load-more list, selects the one-month tab, and
 * requests both the first history page and the total. Both requests share callBackResult, which
 * tells them apart by their what tag. History pages go through setAdatper_integrallist, which
 * replaces or extends the list. The total is written into tv_usable.
 */
package so.shanku.lidemall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.UserIntegralListAdapter;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 个人中心--->我的积分页面
 */
public class UserIntegralActivity extends AymActivity{
	/**
	 * 数据列表
	 */
	@ViewInject(id=R.id.s_o_a_o_l_lmlv_myintegrallist)
	private MyLoadMoreListView lmlv_integralList;
	/**标题的最右侧的控件点击事件*/
	private View.OnClickListener exchangeClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			
		}
	};
	//积分总额消息
	private final int what_integralTotal=0;
	//一个月订单
	private final int what_oneData=1;
	//三个月订单
	private final int what_threeData=2;
	/**
	 * 当前正在查看的界面
	 */
	private TextView tv_current;
	/**
	 * 个人中心积分总额的展示
	 */
	@ViewInject(id=R.id.i_c_y_tv_integral)
	private TextView tv_usable;
	/**
	 * The one-month tab; its clicks go to oneMonthOrders.
	 */
	@ViewInject(id=R.id.s_o_a_o_l_tv_onemonth,click="oneMonthOrders")
	private TextView l_tv_onemonth;
	@ViewInject(id=R.id.s_o_a_o_l_tv_threemonth,click="threeMonthOrders")
	private TextView l_tv_threemonth;
	
	/**
	 * The adapter and its backing list. getData_integralList(true) sets both to null, and the next
	 * page-0 response rebuilds them.
	 */
	private BaseAdapter adapter_integrallist;
	private List<JsonMap<String, Object>> data_integrallist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myintegral);
		initActivityTitle(R.string.user_tv_myjifen, true,R.drawable.u_intengral_exchange1, exchangeClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//获取接口中所有的数据
		lmlv_integralList.setAutoLoadMore(true);
		lmlv_integralList.openAutoCorrectCurrentPage(10);
		lmlv_integralList.setLoadMoreDataListener(loadMoreDataListener);
		// Requests are chosen from tv_current, so it must be set before the first
		// getData_integralList call.
		tv_current=l_tv_onemonth;
		// onResume runs every time the screen returns, so the history is cleared and reloaded and
		// the tab goes back to one month each time.
		getData_integralList(true);
		// The total is requested alongside the list; each request shows the loading toast, and the
		// first reply dismisses it.
		getData_integralTotal();
	}
	
	/**
	 * 填充订单数据(分订单和加载更多订单)
	 */
	@SuppressWarnings("unchecked")
    private void setAdatper_integrallist(List<JsonMap<String, Object>> data) {
    	// Page 0 means a fresh list, so the adapter is rebuilt. Later pages are appended to
    	// data_integrallist and the existing adapter is refreshed.
    	if (lmlv_integralList.getCurrentPage() == 0) {
			this.data_integrallist = data;
			// StrCreatetime and Type fill the time and reason text views.
			adapter_integrallist = new UserIntegralListAdapter(this, this.data_integrallist, R.layout.item_user_integral, new String[] { "StrCreatetime", "Type"},
					new int[] { R.id.i_s_o_a_o_tv_time, R.id.i_s_o_a_o_tv_why }, 0);
			lmlv_integralList.setAdapter(adapter_integrallist);
		} else {
			// New rows are added to the same list the adapter wraps, so notifyDataSetChanged
			// redraws them in place.
			data_integrallist.addAll(data);
			adapter_integrallist.notifyDataSetChanged();
		}
    }
    
    /**
     * 分页ListView加载更多
     */
    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
        @Override
        public void loadMore() {
            // false keeps the rows already loaded, so the next page is added below them.
            getData_integralList(false);
        }
    };
	
	
	
	/**
     * 一个月订单
     * 
     * @param v
     */
    public void oneMonthOrders(View v) {
        // Tapping the selected tab does nothing. Otherwise the backgrounds swap and the list
        // reloads from a clear state.
        if (!v.equals(tv_current)) {
        	l_tv_onemonth.setBackgroundResource(R.drawable.order_all_select);
        	l_tv_threemonth.setBackgroundResource(R.drawable.order_all_unselect);
            tv_current = l_tv_onemonth;
            getData_integralList(true);
        }
    }

    /**
     * 三个月订单
     * 
     * @param v
     */
    public void threeMonthOrders(View v) {
        // Mirrors oneMonthOrders for the three-month range.
        if (!v.equals(tv_current)) {
        	l_tv_onemonth.setBackgroundResource(R.drawable.order_all_unselect);
        	l_tv_threemonth.setBackgroundResource(R.drawable.order_all_select);
            tv_current = l_tv_threemonth;
            getData_integralList(true);
        }
    }
	
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		
		@Override
		@SuppressWarnings({ "unchecked" })
		public void resultReturn(int status, Object what, SingletEntity singletentity) {
				loadingToast.dismiss();
				if (status==ACTION_SUCCESS) {
					 Integer w = (Integer) what;
	                 String code = singletentity.getCode();
	                 String msg = singletentity.getMsg();
	                // A non-"0" code shows the server message, whichever request it answers.
	                if (!"0".equals(code)) {
	                    toast.showToast(msg);
	                } else {
	                	if (w == what_oneData) {
	                		if (code.equals("0")) {
	                			List<JsonMap<String, Object>> data_temp = JsonParseHelper.getList_JsonMap(singletentity.getInfo());
	                			// An empty page is never passed to setAdatper_integrallist. After a
	                			// tab switch with no records, the list stays cleared.
	                			if(data_temp.size()>0){
	                				MyLog.logMessage("个人中心积分列表的数据是",data_temp+"");
	    							setAdatper_integrallist(data_temp);
	    						}
	                		}
	                	} else if (w == what_threeData) {
	                		// Three-month pages follow the same rule as one-month pages: an empty
	                		// result leaves the list as it is.
	                		List<JsonMap<String, Object>> data_temp = JsonParseHelper.getList_JsonMap(singletentity.getInfo());
	                		if(data_temp.size()>0){
	            				MyLog.logMessage("个人中心积分列表的数据是",data_temp+"");
								setAdatper_integrallist(data_temp);
							}
						}else if (w == what_integralTotal) {
							// The total is read from the first item's TotalPoint; an empty reply
							// shows "0".
							if (code.equals("0")) {
								List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(singletentity.getInfo());
								if (data.size() > 0) {
									JsonMap<String, Object> map = data.get(0);
									 tv_usable.setText(map.getStringNoNull("TotalPoint"));
								}else{
									tv_usable.setText("0");
								}
							}	
						}
	                }
	            } else if (status == ACTION_ERR) {
	                toast.showToast(getString(R.string.neterror));
	            }
		}
	}; 

	
	/**
	 * 获取积分的金额
	 */
	private void getData_integralTotal(){
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/UserInfoPointTotalCashrealName" , "UserName" ,map, what_integralTotal);
	}
	
	/**
     * 获取订单列表数据
     */
    private void getData_integralList(boolean chearAllData) {
    	// Dismissed by the first reply that reaches callBackResult.
    	loadingToast.show();
        if (chearAllData) {
            // Clearing removes the adapter and list, so the next response builds them fresh
            // instead of appending.
            lmlv_integralList.setAdapter(null);
            adapter_integrallist = null;
            data_integrallist = null;
        }
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", LoginUtil.getUserName(this));
        // The page number and page size come from the list view's own paging state.
        params.put("currentPage", lmlv_integralList.getNextPage());
		params.put("pageSize", lmlv_integralList.getPageSize());
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);

		// The tab picks both num and the tag on the same endpoint: one month sends "1" with
		// what_oneData, three months sends "2" with what_threeData.
		if (tv_current.equals(l_tv_onemonth)){
			params.put("num","1");
			getDataUtil.doPostMap("/UserWebService.asmx/SelectMemberInfoCredit" , "selectMemberInfo", params, what_oneData);
		}else if (tv_current.equals(l_tv_threemonth)) {
			params.put("num","2");
			getDataUtil.doPostMap("/UserWebService.asmx/SelectMemberInfoCredit" , "selectMemberInfo", params, what_threeData);
		}
    }
	
}
