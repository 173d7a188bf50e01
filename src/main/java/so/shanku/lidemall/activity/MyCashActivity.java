/*
 * Shows the signed-in user's cash account: two amounts at the top, a paged list of account records
 * below, and a title button that leads to top-up, or to login when signed out. Each onResume, and
 * each OK return from the no-network screen, sends two POSTs that share one callback. The Integer
 * tag, what_oneData or what_money, picks the branch that handles each reply. A list page either
 * starts the list afresh or is appended, depending on the list view's current page. The available
 * amount is kept so that qushenqingtixian can pass it on to the withdrawal screen.
 */
package so.shanku.lidemall.activity;

import android.app.Activity;
import android.content.Intent;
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
import so.shanku.lidemall.adapter.UserCashListAdapter;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class MyCashActivity extends AymActivity {

	@ViewInject(id = R.id.i_c_s_tv_money)
	private TextView tv_lock;
	@ViewInject(id = R.id.i_c_y_tv_money)
	private TextView tv_usable;

	@ViewInject(id = R.id.s_o_a_o_l_lmlv_myorderlist)
	private MyLoadMoreListView lmlv_mymoneyList;

	private List<JsonMap<String, Object>> data_moneylist;

	private BaseAdapter adapter_moneylist;

	private MyCashActivity mContext;

	/**
	 * Tags passed to doPostMap and handed back as the callback's tag, where they are compared
	 * after unboxing the Integer.
	 */
	private final int what_oneData = 1, what_money = 2;

	/**
	 * Called by the list view when it wants another page; false keeps the rows already shown so
	 * the new page is appended.
	 */
	private  MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		
		@Override
		public void loadMore() {
			getData_cashList(false);
		}
	};
	private View.OnClickListener gotopup=new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Top-up needs an account, so a signed-out user is sent to the login screen instead.
			if (!LoginUtil.isLogin(MyCashActivity.this)) {
				startActivity(new Intent(MyCashActivity.this, UserLoginActivity.class));
				return;
			}
			Intent intent=new Intent(MyCashActivity.this, UserCashTopupActivity.class);
		 	  startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycash);
		initActivityTitle(R.string.cash_account, true,R.drawable.topup,gotopup);
		lmlv_mymoneyList.setAutoLoadMore(true);
		lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
		lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The no-network screen is opened for a result, but the two loads below still run; a
		// RESULT_OK return with request code 404 repeats them in onActivityResult.
		if (!isNetworkConnected(mContext)) {
			Intent intent2 = new Intent(this, NoNetWorkActivity.class);
			startActivityForResult(intent2, 404);
		}
		getData_cashList(true);
		getData_moneyInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 404) {
				getData_cashList(true);
				getData_moneyInfo();
			}
		} else if (resultCode == 2) {
			mContext.finish();
		}
	}

	
	private void setAdatper_cashlist(List<JsonMap<String, Object>> data) {
		// Page 0 means a fresh load, so a new adapter is built over the given list. Later pages
		// are added to data_moneylist, the same list the adapter holds, so notifyDataSetChanged is
		// enough.
		if (lmlv_mymoneyList.getCurrentPage() == 0) {
			data_moneylist = data;
			adapter_moneylist = new UserCashListAdapter(this, data_moneylist,R.layout.item_cash_account,	
					new String[] { "StrCreatetime", "Reason" },
					new int[] { R.id.i_s_o_a_o_tv_time,R.id.i_s_o_a_o_tv_why }, 0);
			lmlv_mymoneyList.setAdapter(adapter_moneylist);
		} else {
			data_moneylist.addAll(data);
			adapter_moneylist.notifyDataSetChanged();
		}
	}
	
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// Each request shows the loading toast, and every reply dismisses it, whether it
			// succeeds or fails.
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// 判断返回数据是否正确
				if ("0".equals(code)) {
					if (what == what_oneData) {
						if (code.equals("0")) {
							List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
							// An empty page is ignored, so a reset followed by no records leaves
							// the list without an adapter.
							if (list_jsonMap.size() > 0) 
								setAdatper_cashlist(list_jsonMap);
						} else {
							toast.showToast(msg);
						}
					} else if (what == what_money) {
						List<JsonMap<String, Object>> info = JsonParseHelper.getList_JsonMap(entity.getInfo());
						if (info.size() > 0) {
							JsonMap<String, Object> data = info.get(0);
							// A blank field leaves its text view as it was; only a reply with no
							// rows at all sets both amounts to 0.00.
							if (!"".equals(data.getStringNoNull("TotalCash"))) {
								tv_usable.setText(StringUtil.StringTodouble(data.getStringNoNull("TotalCash")));
								// Kept as a Float string for the withdrawal screen, which shows it
								// and parses it as the balance; for example "100" becomes "100.0".
								TotalCash="" +(Float.valueOf(data.getStringNoNull("TotalCash")));
							}
							if (!"".equals(data.getStringNoNull("HasLockedCash"))) {
								tv_lock.setText(StringUtil.StringTodouble(data.getStringNoNull("HasLockedCash")));
							}
						} else {
							tv_usable.setText("0.00");
							tv_lock.setText("0.00");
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
	private void getData_moneyInfo() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/UserInfoUserCashAccountByUsername", "UserName",map, what_money);
	}

	private void getData_cashList(boolean chearAllData) {
		loadingToast.show();
		// A full reload drops the adapter and the held list, so setAdatper_cashlist builds them
		// again from the first page returned.
		if (chearAllData) {
			lmlv_mymoneyList.setAdapter(null);
			adapter_moneylist = null;
			data_moneylist = null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		// Page number and size come from the list view, so paging state lives there and not in
		// this activity.
		map.put("currentPage", lmlv_mymoneyList.getNextPage());
		map.put("pageSize", lmlv_mymoneyList.getPageSize());
		map.put("num", "1");
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/SelectUserCashAccount", "selectMemberInfo", map, what_oneData);
	}
     private String TotalCash="";
	/**
	 * Opens the withdrawal screen with TotalCash under "msg1"; before any money reply has arrived
	 * it still holds its initial value.
	 */
	public void qushenqingtixian(View view){
		Intent intent =new Intent(mContext, MyCashoftixianActivity.class);
 		intent.putExtra("msg1", TotalCash);
		startActivity(intent);
 	}

}
