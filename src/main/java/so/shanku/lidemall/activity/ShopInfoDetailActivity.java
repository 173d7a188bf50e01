/*
 * Shows a shop's detail page for the store id passed in the "msg1" extra, and lets the user add or
 * remove the shop as a favourite. getData_ShopHomeTemplate fetches the shop, goShopLike adds the
 * favourite, and cancelShopLike removes it after a confirmation dialog. All three requests report
 * to the shared callBackResult, which routes each response by its what code. The flag field holds
 * the current favourite state: setData fills it from the server, a successful add or cancel flips
 * it, and the shop is then reloaded so the page matches the server again.
 */
package so.shanku.lidemall.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.LayoutProductCommentStartView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 店铺详情
 */
public class ShopInfoDetailActivity extends AymActivity {
	@ViewInject(id = R.id.shopinfodetail_iv_logo)
	private AsyImgView iv_logo;// 店铺图像
	@ViewInject(id = R.id.shopinfo_ll_name)
	private TextView tv_name;// 店铺名
	@ViewInject(id = R.id.shopinfodetail_tv_all)
	private TextView tv_all;// 全部商品
	@ViewInject(id = R.id.shopinfodetail_tv_hot)
	private TextView tv_hot;// 热卖商品
	@ViewInject(id = R.id.shopinfodetail_tv_new)
	private TextView tv_new;// 新品商品
	@ViewInject(id = R.id.shopinfodetail_tv_address)
	private TextView tv_address;// 店铺地址
	@ViewInject(id = R.id.shopinfodetail_tv_time)
	private TextView tv_time;// 营业时间
	@ViewInject(id = R.id.shopinfodetail_tv_phone)
	private TextView tv_phone;// 店铺电话
	@ViewInject(id = R.id.shopinfodetail_tv_produce)
	private TextView tv_produce;// 主营商品及总供货点
	@ViewInject(id = R.id.shopinfodetail_tv_shopfeatures)
	private TextView tv_shopfeatures;// 店铺特色
	@ViewInject(id = R.id.shopinfodetail_tv_isfocus)
	private TextView tv_isfocus;// 是否收藏
	@ViewInject(id = R.id.productinfoshopinfo_iv_isfocus)
	private ImageView iv_isfocus;// 是否收藏
	@ViewInject(id = R.id.ishopinfo_lpcs_evaluation)
	private LayoutProductCommentStartView evaluation;// 评分
	/**
	 * Request codes passed as the tag to doPostMap and handed back to callBackResult, which uses
	 * them to tell the responses apart.
	 */
	private final int what_ShopHomeTemplate = 1;// 获取店铺信息
	private final int what_LikeShop = 2;// 收藏店铺
	private final int what_CancelLikeShop = 3;// 取消收藏店铺
	/**
	 * The click attribute names ShopLike as the handler for taps on this layout, so renaming that
	 * method breaks the binding.
	 */
	@ViewInject(click = "ShopLike", id = R.id.shopinfodetail_ll_isfocus)
	private LinearLayout shopinfodetail_ll_isfocus;
	/**
	 * True when the server reports the shop as favourited. ShopLike reads it to choose cancel or
	 * add, and it stays false until the first load succeeds.
	 */
	private boolean flag;// 点击收藏或取消收藏
	private String shopId;//针对的店铺的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info_detail);
		initActivityTitle(R.string.shopinfo_detail, true);
		// With a null or empty id, no fetch is made and the views keep their layout defaults.
		shopId=getIntent().getStringExtra("msg1");
		if(shopId!=null&&!shopId.equals(""))
		getData_ShopHomeTemplate();
	}
	@SuppressLint("ResourceAsColor")
	private void setData(JsonMap<String,Object>data){
		// Each of the two branches sets the same three visuals that the add and cancel success
		// paths set, so the button always matches flag.
		flag=data.getBoolean("IsAddVendor");
		if(flag){
			tv_isfocus.setText(getString(R.string.like_shop_cancellike2));
			tv_isfocus.setTextColor(getResources().getColor(R.color.AppMainColor));
			shopinfodetail_ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_focs_shape);
		}else{
			tv_isfocus.setText(getString(R.string.shopinfo_add));
			tv_isfocus.setTextColor(getResources().getColor(R.color.TextColorBlack));
			shopinfodetail_ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_isfocus_shape);
		}
		// A score of zero or below shows five stars. For example, Score 3 shows 3 stars and Score
		// 0 shows 5.
		int star = data.getInt("Score");
		if (star <= 0) {
			evaluation.setStartNum(5);
		} else {
			evaluation.setStartNum(star);
		}	
		tv_all.setText(data.getStringNoNull("allProductNum"));
		tv_hot.setText(data.getStringNoNull("hotProductNum"));
		tv_new.setText(data.getStringNoNull("newProductNum"));
		tv_address.setText(data.getStringNoNull("LegalAdress"));
		// The label string is prefixed to the raw server value, and the same is done for
		// VendorInfo below.
		tv_time.setText(getResources().getString(R.string.shopdetail_tv_time)+data.getStringNoNull("BusinessTime"));
		tv_phone.setText(data.getStringNoNull("LegalNumber"));
		tv_produce.setText(getResources().getString(R.string.shopinfo_shopproduce)+data.getStringNoNull("VendorInfo"));
		tv_shopfeatures.setText(data.getStringNoNull("ShopFeatures"));
		tv_name.setText(data.getStringNoNull("ShopName"));
		iv_logo.setImgUrl(data.getStringNoNull("WapLogoPath"));			
	}
	/**
	 * The single handler for all three requests in this activity. The tag is the Integer what code
	 * given to doPostMap.
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int repostflag, Object tag,
				SingletEntity entity) {
			// Dismissed before any branching, so the loading indicator ends on success, server
			// error and network failure alike.
			loadingToast.dismiss();
			if (repostflag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// A non-"0" code shows the server's message whatever request it answers.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else if (what == what_ShopHomeTemplate) {
					/*
					 * 店铺信息
					 */
					if (code.equals("0")) {
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(entity.getInfo());
						if (data.size() > 0 && data != null && data.size() > 0) {
							// Only the first record of the returned list is shown.
							setData(data.get(0));
						}
					} else {
						toast.showToast(msg);
					}
				} else if (what == what_CancelLikeShop) {
					/*
					 * 取消收藏店铺
					 */
					if ("ok".equals(msg) && "ok".equals(msg)) {
						toast.showToast(getString(R.string.shopdetail_cancellike_success));
						tv_isfocus.setText(getString(R.string.shopinfo_add));
						tv_isfocus.setTextColor(getResources().getColor(R.color.TextColorBlack));
						shopinfodetail_ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_isfocus_shape);
						// Flipping flag makes the next tap add the favourite again. The reload
						// then refreshes the counts and the server state.
						flag = false;
						//修改关注数量
						getData_ShopHomeTemplate();
					}
				} else if (what == what_LikeShop) {
					/*
					 * 收藏店铺
					 */
					if ("ok".equals(msg)) {
						toast.showToast(getString(R.string.shopdetail_golike_success));
						tv_isfocus.setText(getString(R.string.like_shop_cancellike2));
						tv_isfocus.setTextColor(getResources().getColor(R.color.AppMainColor));
						shopinfodetail_ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_focs_shape);
						// Setting flag makes the next tap go through the cancel dialog.
						flag = true;
						getData_ShopHomeTemplate();
					}
				}
			} else if (repostflag == ACTION_ERR) {
				// ACTION_ERR is the failed-call case, which shows a generic network error.
				toast.showToast(getString( R.string.neterror));
			}
		}
	};
	/*
	 * 收藏或取消收藏
	 */
	public void ShopLike(View v) {
		// A user who is not logged in is sent to login and no request is made.
		if (!LoginUtil.isLogin(this)) {
			toast.showToast(R.string.shopping_nologin);
			Intent intent = new Intent(ShopInfoDetailActivity.this,
					UserLoginActivity.class);
			startActivity(intent);
		} else {
			if (flag) {
				cancelShopLike();
			} else {
				goShopLike();
			}
		}
	}
	/**
	 * 获取店铺信息
	 */
	private void getData_ShopHomeTemplate() {
		// Shown here and dismissed in callBackResult.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("storeID", shopId);
		// A guest sends an empty userName. A logged-in user's name lets the server report
		// IsAddVendor for that user.
		if (!LoginUtil.isLogin(this)) {
			params.put("userName", "");
		} else {
			params.put("userName",LoginUtil.getUserName(this));
		}
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShopWebService.asmx/ShopInfo", "data", params,
				what_ShopHomeTemplate);
	}
	/**
	 * 收藏店铺
	 */
	private void goShopLike() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		// The add request identifies the user by userName, while the cancel request below uses
		// UserId.
		map.put("VendorId", shopId);
		map.put("userName", LoginUtil
				.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/Bookmark", "data", map,
				what_LikeShop);
	}
	/**
	 * The cancel request is sent only after the user confirms in the dialog. The cancel button
	 * just closes it.
	 */
	private void cancelShopLike(){
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		// Touching outside does not close the dialog, but the back key still does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater
				.from(this)
				.inflate(
						R.layout.layout_dialog_cancelattention_shop, null);
		final TextView tv_cancel = (TextView) view
				.findViewById(R.id.exit_cancel);
		final TextView tv_sure = (TextView) view
				.findViewById(R.id.exit_sure);
		dialog.setContentView(view);
		/*
		 * 按键监听器
		 */
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is closed before the request starts, so it cannot be confirmed twice
				// while the request runs.
				dialog.cancel();
				loadingToast.show();
				Map<String,Object>map=new HashMap<String, Object>();
				map.put("VendorId", shopId);
				map.put("UserId", LoginUtil
						.getUserId(ShopInfoDetailActivity.this));
				GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
				getDataUtil.doPostMap("/UserWebService.asmx/CancelStore", "data", map,
						what_CancelLikeShop);
			}
		});
		dialog.show();
	}
}
