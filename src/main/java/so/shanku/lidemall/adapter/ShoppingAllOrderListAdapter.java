/*
 * Renders each parent order in the user's order list. Up to two action buttons are taken from the
 * colon-separated ShowButton field. The row also shows the status text and a cash and/or points
 * total chosen by PriceType. A nested non-scrolling list holds the order's products, parsed from
 * the OrderdetailList JSON string. A vendor-name tap opens the shop page. A tap on any product
 * opens OrderDetailActivity for the parent OrderNum. Both action buttons report to an
 * IBtnFunClickCallBack, which only the third constructor sets.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.activity.OrderDetailActivity;
import so.shanku.lidemall.activity.ProductInfoShopInfoActivity;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.view.ListViewNoScroll;

public class ShoppingAllOrderListAdapter extends HasClickAdapter {
	private Context context;
	/**
	 * Set only by the second constructor. The base class also receives it.
	 */
	private int resId = 0;
	/**
	 * Only the third constructor assigns this. The button listeners call it without a null check,
	 * so screens whose rows can show buttons need that constructor.
	 */
	private IBtnFunClickCallBack btnFunClickCallBack;
	private List<JsonMap<String, Object>> data;
	public ShoppingAllOrderListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.context = context;
		this.data = (List<JsonMap<String, Object>>) data;
	}

	/**
	 * Passes the resId and click listener through to HasClickAdapter, and leaves
	 * btnFunClickCallBack unset.
	 */
	public ShoppingAllOrderListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener clickListener) {
		super(context, data, resource, from, to, defaultImgResource, resId,
				clickListener);
		this.data = (List<JsonMap<String, Object>>) data;
		this.context = context;
		this.resId = resId;
	}
	
	public ShoppingAllOrderListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defaultImgResource,IBtnFunClickCallBack btnFunClickCallBack) {
		super(context, data, resource, from, to, defaultImgResource);
		this.context = context;
		this.data = (List<JsonMap<String, Object>>) data;
		this.btnFunClickCallBack = btnFunClickCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// 按钮1
		TextView btnFun1 = (TextView)v.findViewById(R.id.i_s_o_btn_function1);
		// 按钮2
		TextView btnFun2 = (TextView)v.findViewById(R.id.i_s_o_btn_function2);
		
		// Expected form is one or two action keys joined by ':', for example "IsPay:IsCancel".
		String temp = data.get(position).getStringNoNull("ShowButton");
		if (!TextUtils.isEmpty(temp)) {
			// String.split drops trailing empty strings. "IsPay:IsCancel" gives two tokens.
			// "IsPay:" gives one. ":" gives zero, which falls to the branch that hides both
			// buttons.
			String[] ShowButton = temp.split(":");
			// With more than two tokens, only the first two are read.
			if (ShowButton.length > 1) {
				// The first token labels btnFun1. A key not listed here leaves the button's text
				// as it was, which in a recycled row is the previous order's label.
				if ("IsSalesReturn".equals(ShowButton[0])) { 
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
				} else if ("IsReturnGoods".equals(ShowButton[0])) {
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returngoods));
				} else if ("IsRefundMoney".equals(ShowButton[0])) { 
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
				} else if ("IsArefundDetails".equals(ShowButton[0])){
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
				} else if ("IsCinfirmReceipt".equals(ShowButton[0])){
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
				} else if ("IsSeeLogistics".equals(ShowButton[0])) {
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
				} else if ("IsShowReject".equals(ShowButton[0])) {
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
				} else if ("IsCancel".equals(ShowButton[0])) {
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_cancelorder)); 
				} else if ("IsPay".equals(ShowButton[0])) {
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_paynow));
				} else if ("IsShowEvaluate".equals(ShowButton[0])) {
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_evaluate));
				} else if ("IsGoEvaluate".equals(ShowButton[0])) {
					btnFun1.setText(context.getString(R.string.shopping_allorder_item_parent_btn_evaluate2));
				}
				// The second token labels btnFun2, using the same key-to-string mapping as the
				// first.
				if ("IsSalesReturn".equals(ShowButton[1])) { 
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
				} else if ("IsReturnGoods".equals(ShowButton[1])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returngoods));
				} else if ("IsRefundMoney".equals(ShowButton[1])) { 
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
				} else if ("IsArefundDetails".equals(ShowButton[1])){ 
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
				} else if ("IsCinfirmReceipt".equals(ShowButton[1])){
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
				} else if ("IsSeeLogistics".equals(ShowButton[1])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
				} else if ("IsShowReject".equals(ShowButton[1])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
				} else if ("IsCancel".equals(ShowButton[1])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_cancelorder)); 
				} else if ("IsPay".equals(ShowButton[1])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_paynow));
				} else if ("IsShowEvaluate".equals(ShowButton[1])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_evaluate));
				} else if ("IsGoEvaluate".equals(ShowButton[1])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_evaluate2));
				}
				btnFun1.setVisibility(View.VISIBLE);
				btnFun2.setVisibility(View.VISIBLE);
			} else if (ShowButton.length == 1) {
				// A single action goes on btnFun2, not btnFun1, so the lone button keeps the
				// second button's position while btnFun1 is hidden.
				if ("IsSalesReturn".equals(ShowButton[0])) { 
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturngoods));
				} else if ("IsReturnGoods".equals(ShowButton[0])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returngoods));
				} else if ("IsRefundMoney".equals(ShowButton[0])) { 
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_applyreturnmoney));
				} else if ("IsArefundDetails".equals(ShowButton[0])){ 
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_returnmoneydetail));
				} else if ("IsCinfirmReceipt".equals(ShowButton[0])){
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_receivegoods));
				} else if ("IsSeeLogistics".equals(ShowButton[0])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_seelogistical));
				} else if ("IsShowReject".equals(ShowButton[0])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_rejectreason));
				} else if ("IsCancel".equals(ShowButton[0])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_cancelorder)); 
				} else if ("IsPay".equals(ShowButton[0])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_paynow));
				} else if ("IsShowEvaluate".equals(ShowButton[0])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_evaluate));
				} else if ("IsGoEvaluate".equals(ShowButton[0])) {
					btnFun2.setText(context.getString(R.string.shopping_allorder_item_parent_btn_evaluate2));
				}
				btnFun1.setVisibility(View.GONE);
				btnFun2.setVisibility(View.VISIBLE);
			} else {
				// Reached only when the split yields no tokens, such as ShowButton ":".
				btnFun1.setVisibility(View.GONE);
				btnFun2.setVisibility(View.GONE);
			}
		} else {
			// An empty or missing ShowButton shows no action buttons.
			btnFun1.setVisibility(View.GONE);
			btnFun2.setVisibility(View.GONE);
		} 
		//  订单状态
		TextView tvStatus = (TextView)v.findViewById(R.id.i_s_o_iv_status);
		tvStatus.setText(data.get(position).getStringNoNull("StrOrderStatus"));
		// 交易总金额
		TextView tv_realtotal = (TextView)v.findViewById(R.id.i_s_o_tv_realtotal);
		// RealTotal passes through StringUtil.StringTodouble2 before display.
		tv_realtotal.setText(StringUtil.StringTodouble2(data.get(position).getStringNoNull("RealTotal")));
		// 加号
		TextView i_s_o_tv_addlogo = (TextView)v.findViewById(R.id.i_s_o_tv_addlogo);
		// 绿点logo
		ImageView i_s_o_iv_greenlogo = (ImageView)v.findViewById(R.id.i_s_o_iv_greenlogo);
		// 绿点数量
		TextView i_s_o_tv_greenpoint = (TextView)v.findViewById(R.id.i_s_o_tv_greenpoint);
		i_s_o_tv_greenpoint.setText(data.get(position).getStringNoNull("PointPrice"));
		// PriceType 1 shows only the cash total. Type 2 shows the total, a plus sign and the
		// green-point amount. Type 3 shows only the points. Any other value leaves the
		// visibilities from the row's previous binding.
		if(data.get(position).getInt("PriceType")==1){
			tv_realtotal.setVisibility(View.VISIBLE);
			i_s_o_tv_addlogo.setVisibility(View.GONE);
			i_s_o_iv_greenlogo.setVisibility(View.GONE);
			i_s_o_tv_greenpoint.setVisibility(View.GONE);
		}else if(data.get(position).getInt("PriceType")==2){
			tv_realtotal.setVisibility(View.VISIBLE);
			i_s_o_tv_addlogo.setVisibility(View.VISIBLE);
			i_s_o_iv_greenlogo.setVisibility(View.VISIBLE);
			i_s_o_tv_greenpoint.setVisibility(View.VISIBLE);
		}else if(data.get(position).getInt("PriceType")==3){
			tv_realtotal.setVisibility(View.GONE);
			i_s_o_tv_addlogo.setVisibility(View.GONE);
			i_s_o_iv_greenlogo.setVisibility(View.VISIBLE);
			i_s_o_tv_greenpoint.setVisibility(View.VISIBLE);
		}
		// 商店名称
		TextView tv_vendorname = (TextView)v.findViewById(R.id.i_s_o_tv_vendorname);
		// The shop page receives the vendor name as "msg1" and the vendor id as "msg2".
		tv_vendorname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductInfoShopInfoActivity.class);
				intent.putExtra("msg1", data.get(position).getStringNoNull("VendorName"));
				intent.putExtra("msg2", data.get(position).getStringNoNull("VendorId"));
				context.startActivity(intent);
			}
		});
		// 按钮1 点击
		btnFun1.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Both buttons share one callback. The clicked view is passed so the receiver can
				// tell which button, and so which action, was tapped.
				btnFunClickCallBack.btnFunClick(v, position, data.get(position));
			}
		});
		// 按钮2 点击
		btnFun2.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				btnFunClickCallBack.btnFunClick(v, position, data.get(position));
			}
		});
		// --------  子订单List  ------
		// 获取子订单List
		String jsonStr = data.get(position).getStringNoNull("OrderdetailList");
		// 子订单List
		ListViewNoScroll lvns = (ListViewNoScroll) v.findViewById(R.id.i_s_o_lmlv_order_son);
		// The child list is parsed from the JSON string again, and a new child adapter is built,
		// on every bind of the parent row.
		List<JsonMap<String, Object>> sonData = JsonParseHelper.getList_JsonMap(jsonStr);

		// Maps the product image path, name, quantity and actual price to the sub-order item
		// layout. Missing images use the default product drawable.
		BaseAdapter adaper_sonList = new ShoppingSonOrderListAdapter(context,
				sonData, R.layout.item_new_shopping_addrder,
				new String[]{"Path", "ProductName", "Amount",
						"FactPrice"}, new int[]{
				R.id.i_s_pl_aiv_pic1, R.id.i_s_a_o_tv_productname,
				R.id.i_s_a_o_tv_productnum,
				R.id.i_s_a_o_tv_productprice},
				R.drawable.img_def_product);
		lvns.setAdapter(adaper_sonList);
		// subPosition is ignored. Tapping any product line opens the detail page of the whole
		// parent order.
		lvns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int subPosition, long id) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				// Uses getString rather than getStringNoNull, so a missing OrderNum may reach the
				// detail activity as null.
				intent.putExtra("msg1", data.get(position).getString("OrderNum"));
				context.startActivity(intent);
			}
		});
		// --------  子订单List END ------
		return v;
	}
	
	// 功能按钮点击回调接口
	public interface IBtnFunClickCallBack {
		/**
		 * v is the tapped button, position is the parent row, and item is that row's order map.
		 */
		void btnFunClick(View v, int position, JsonMap<String, Object> item);
	}
}
