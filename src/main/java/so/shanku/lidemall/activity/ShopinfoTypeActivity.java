/*
 * Lists a store's product categories, fetched from ShopTypeContents for the store id in the "msg1"
 * extra. Tapping a category, or the all-products row, opens SeachResultActivity with extras
 * describing the search. setData stores the fetched list in the data field, and the item click
 * handler indexes that same list by position.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.ShopinfoTypeAdapter;
import so.shanku.lidemall.view.ListViewNoScroll;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 店铺分类
 *
 */
public class ShopinfoTypeActivity extends AymActivity {
   /**
    * The click attribute binds taps on this row to allProduct by name.
    */
   @ViewInject(click="allProduct",id=R.id.shopinfotype_rl_allproduct)
   private RelativeLayout rl_all;//查看全部商品
   @ViewInject(id=R.id.shopinfotype_listview_item)
   private ListViewNoScroll listViewNoScroll;
   /**
    * Tag that callBackResult checks to recognise the category response.
    */
   private final int what_ShopTypeContents=110;
   /**
    * Stays null until a non-empty list arrives. Item clicks read from it, which is safe because
    * the adapter is only set along with it.
    */
   private List<JsonMap<String, Object>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopinfo_type);
		initActivityTitle(R.string.shopinfo_type_title, true);
		String shopId=getIntent().getStringExtra("msg1");
		getData_ShopinfoType(shopId);
		listViewNoScroll.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				//分类查看商品	
				Intent intent=new Intent(ShopinfoTypeActivity.this,SeachResultActivity.class);
				// The shop id is forwarded as msg1. Both msg3 and msg6 carry the category id, msg4
				// "type" marks a category search, and msg5 carries the category name.
				intent.putExtra("msg1", getIntent().getStringExtra("msg1"));//shopid
				intent.putExtra("msg2", "");
				intent.putExtra("msg3", data.get(position).getStringNoNull("ShopTypeID"));//typeid
				intent.putExtra("msg4", "type");
				intent.putExtra("msg5", data.get(position).getStringNoNull("ShopTypeName"));
				intent.putExtra("msg6", data.get(position).getStringNoNull("ShopTypeID"));
				intent.putExtra("msg10",false);
				startActivity(intent);
				
			}
			
		});
	}  
	/*
	 * 全部商品
	 */
	public void allProduct(View view){
		Intent intent=new Intent(ShopinfoTypeActivity.this,SeachResultActivity.class);
		intent.putExtra("msg1", getIntent().getStringExtra("msg1"));//shopid
		intent.putExtra("msg2", "");//serach
		intent.putExtra("msg3", "");
		intent.putExtra("msg4", "alltype");//类型
		// msg5 forwards this activity's own msg2 extra, unlike the category path, which uses the
		// category name.
		intent.putExtra("msg5", getIntent().getStringExtra("msg2"));
		startActivity(intent);
	}
	/**
	 * 获取店铺分类信息
	 */
	private void getData_ShopinfoType(String storeId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("storeID", storeId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShopWebService.asmx/ShopTypeContents",
				"ShopVendorID", params, what_ShopTypeContents);
	}
	/**
	 * 商品分类信息
	 */
	public void setData(List<JsonMap<String, Object>> allData) {
		// An empty list leaves both the adapter and data untouched, so the list shows nothing.
		if(allData.size()>0){
			data=allData;
			// Binds each record's ShopTypeName to the shopinfo_tv_type view of the item layout.
			BaseAdapter adaper_sonList = new ShopinfoTypeAdapter(this, allData,
					R.layout.shopinfotype_listview_typeitem, new String[] { "ShopTypeName" },
					new int[] { R.id.shopinfo_tv_type }, 0);
					listViewNoScroll.setAdapter(adaper_sonList);
		}
	}
	/**
	 * callBackResult
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int repostflag, Object tag,
				SingletEntity entity) {
			loadingToast.dismiss();
			if (repostflag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Any non-"0" code shows the server's message and skips the list.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else if (what == what_ShopTypeContents) {
					/*
					 * 店铺分类信息
					 */
					if (code.equals("0")) {
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						// A non-empty result replaces the list through setData.
						if (data.size() > 0){
							if (data != null
									&& data.size() > 0) {
								setData(data);
							}
						}
					} else {
						toast.showToast(msg);
					}
				}
			} else if (repostflag == ACTION_ERR/* 接口调用异常 */) {
				// ACTION_ERR marks a failed call and shows the generic network error.
				toast.showToast(getString( R.string.neterror));
			}
		}
	};
}
