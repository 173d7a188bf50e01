/*
 * Shows the items of one channel, fetched from a web service, and opens a detail screen when an
 * item is tapped. onCreate reads the title and channel id from the intent extras, sets the title,
 * then posts the request. The shared callback dismisses the loading toast, parses the returned
 * info into JSON maps and passes them to setAdapter_ShopList. That method either builds a new
 * adapter and toggles the empty-state layout, or appends rows to the existing list. The to-top
 * button scrolls back to the first row.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.HomePageShopListAdapter;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class HomepageShopListActivity extends AymActivity {
	//商品列表
	@ViewInject(id=R.id.homepageshoplist_lmlv_productlist,itemClick="pruductItemClick")
	private MyLoadMoreListView lmlv_shopList;
	private HomePageShopListAdapter adapter_shopList;
	private List<JsonMap<String, Object>> data_shopList;
	/**
	 * Request tag passed to doPostMap and returned as obj in callBackResult, which uses it to tell
	 * which request answered.
	 */
	private final int what_getShopList=101;
	@ViewInject(id=R.id.rl_nodata)
	private RelativeLayout rlNoData;
	@ViewInject(id=R.id.rl_havedata)
	private FrameLayout rl_havedata;
	
	/**
	 * Used only as the screen title; read from the "msg1" extra.
	 */
	private String plateInfoName;
	private String plateInfoId;//板块id
	//回回顶部按钮
	@ViewInject(id=R.id.l_p_iv_totop,click="goToView")
	private ImageView l_p_iv_totop;

	//初始化控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_shop_list);
		//接收参数
		Intent intent=getIntent();
		plateInfoName=intent.getStringExtra("msg1");
		plateInfoId=intent.getStringExtra("msg2");
		//控件初始化
		initActivityTitle(plateInfoName,true);

		getData_shopList();

	}

	/**
	 * Bound to the to-top image by its ViewInject click attribute; selecting position 0 jumps to
	 * the first row.
	 */
	public void goToView(View v){
		lmlv_shopList.setSelection(0);
		
	}
	
	
	//给商品列表加载适配器
	private void setAdapter_ShopList(List<JsonMap<String, Object>> newData){		
		// Keys and view ids pair up by position: "Path" goes to the picture, "Title" to the name
		// and "BusinessCategory" to the description.
		final String[] from=new String[]{"Path","Title", "BusinessCategory"};
		final int[] to=new int[]{R.id.i_p_l_aiv_pic,R.id.i_p_l_tv_name,R.id.i_p_l_tv_desc};

		// Page 0 replaces the rows and adapter. An empty result there hides the list and shows the
		// no-data layout. Later pages only append and notify.
		if(lmlv_shopList.getCurrentPage()==0){//设置适配器
			if (newData.size()<=0) {
				rl_havedata.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			} else {
				rl_havedata.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_shopList=newData;
			adapter_shopList=new HomePageShopListAdapter(this,data_shopList,R.layout.item_homepage_shop_list,from,to,R.drawable.img_def_product);
			lmlv_shopList.setAdapter(adapter_shopList);
		}else{//更新适配器中数据
			// Relies on data_shopList having been set by an earlier page-0 call.
			data_shopList.addAll(newData);
			adapter_shopList.notifyDataSetChanged();
		}
	}
	public void pruductItemClick(AdapterView<?>parent, View view, int position, long id){
		Intent intent=new Intent(this,ProductInfoShopInfoActivity.class);
		intent.putExtra("msg1", data_shopList.get(position).getString("Title"));
		intent.putExtra("msg2", data_shopList.get(position).getString("Id"));
		// The detail screen opens only when both Id and Title are non-empty; otherwise the tap
		// does nothing. The row position is used directly as the index into data_shopList.
		if (TextUtils.isEmpty(data_shopList.get(position).getString("Id"))||TextUtils.isEmpty(data_shopList.get(position).getString("Title"))) {
			
		} else {
		startActivity(intent);
		}
	}
	//回调
	public GetDataUtil.ICallBackResult callBackResult=new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object obj, SingletEntity singletent) {
			// Dismissed on every result, success or error, to balance the show in
			// getData_shopList.
			loadingToast.dismiss();
			if(flag==ACTION_SUCCESS){
				String code=singletent.getCode();
				String msg=singletent.getMsg();
				// obj is the tag given to doPostMap, so it is unboxed and compared with
				// what_getShopList.
				if(((Integer)obj).intValue()==what_getShopList){//查询某一条商品分类的子列表
					List<JsonMap<String, Object>> data_shop=JsonParseHelper.getList_JsonMap(singletent.getInfo());
					setAdapter_ShopList(data_shop);
				}

			}else if(flag==ACTION_ERR){
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
	//发送请求
	private void getData_shopList(){
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		//频道id
		map.put("ChannelId", plateInfoId);
		GetDataUtil getDataUtil=new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ProudctWebService.asmx/GetAdContentByPinDaoIdList", "data", map, what_getShopList);
	}

	//商品列表加载更多监听器
	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener=new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// Sends the same ChannelId-only request; whether rows replace or append is decided in
			// setAdapter_ShopList from the list's current page.
			getData_shopList();
		}
	};

}
