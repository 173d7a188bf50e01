/*
 * Shows a shop's home page: the shop name and id are read from intent extras msg1 and msg2, the
 * shop home template is requested from a web service, and a successful reply fills the header,
 * follow state, score, banner and a product grid. The grid is built by flattening up to three
 * product floors. All three network requests share callBackResult, and the integer tag given to
 * doPostMap tells the replies apart. The isLike field is set by refulsh and by follow or unfollow
 * replies, and it decides which request the follow button sends. onNewIntent swaps in the new
 * intent so that later reads of its extras and the reload see the new shop; a repeating timer task
 * runs once a second and is cancelled in onDestroy.
 */
package so.shanku.lidemall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.SmallShopDetailAdapter;
import so.shanku.lidemall.util.TitlePopup;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.GridViewNoScroll;
import so.shanku.lidemall.view.LayoutProductCommentStartView;
import so.shanku.lidemall.view.MyGallery;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 商品详情---店铺详情 
 */
public class ProductInfoShopInfoActivity extends MyActivity {
	/**
	 * These four views form two pairs: the no-data title and panel, and the have-data title and
	 * scroll view. callBackResult shows one pair and hides the other, depending on the result code
	 * of the shop home request.
	 */
	@ViewInject(id = R.id.productinfo_rl_nodata_title) private RelativeLayout productinfo_rl_nodata_title;
	@ViewInject(id = R.id.rl_nodata) private RelativeLayout rl_nodata;
	@ViewInject(id = R.id.scrollView1) private ScrollView scrollView1;
	@ViewInject(id = R.id.productinfo_ll_havedata_title) private LinearLayout productinfo_ll_havedata_title;

	/**
	 * Views whose annotation names ItemClick send their clicks to that method, which switches on
	 * the view id.
	 */
	@ViewInject(click = "ItemClick",id = R.id.productinfo_iv_back) private ImageView productinfo_iv_back;
	@ViewInject(id = R.id.productinfo_tv_title) private TextView productinfo_tv_title;
	
	@ViewInject(id = R.id.shopinfo_iv_logo) private ImageView iv_logo;

	@ViewInject(id = R.id.shopinfo_iv_sign) private AsyImgView iv_sign;
	@ViewInject(id = R.id.shopinfo_ll_name) private TextView ll_name;

	@ViewInject(click = "ItemClick",id = R.id.shopinfo_iv_more) private ImageView iv_more;
	@ViewInject(click = "ItemClick",id = R.id.shopinfo_iv_back) private ImageView shopinfo_iv_back;
	@ViewInject(click = "ItemClick",id = R.id.shopinfo_iv_type) private ImageView iv_moretype;

	@ViewInject(click = "ItemClick",id = R.id.productinfoshopinfo_ll_isfocus) private LinearLayout productinfoshopinfo_ll_isfocus;
	
	@ViewInject(id = R.id.shopinfo_tv_like) private TextView tvShopLike;
	
	@ViewInject(id = R.id.shopinfo_et_keybod) private EditText et_keybod;

	@ViewInject(click = "ItemClick",id = R.id.shopinfo_btn_seach) private ImageButton ib_seach;
	@ViewInject(id = R.id.shopinfo_ll_shopintroduce) private TextView ll_shopintroduce;
	@ViewInject(id = R.id.shopinfo_g_guanggao) private MyGallery g_guanggao;
	@ViewInject(id = R.id.shopinfo_ll_guanggao_zhishiqi) private LinearLayout ll_guanggao;
	
	@ViewInject(id = R.id.shopinfo_newgoods_gv) private GridViewNoScroll newgoods_gv;

	private SmallShopDetailAdapter adapter;
	
	/**
	 * The star view is fed the shop's Score in refulsh.
	 */
	@ViewInject(id = R.id.ishopinfo_lpcs_evaluation) private LayoutProductCommentStartView evaluation;// 评分的View
	
	/**
	 * The timer is created in onCreate and recreated in onNewIntent, because a scheduled TimerTask
	 * cannot be scheduled again; it is cancelled in onDestroy.
	 */
	private Timer timer;
	private FulstTimerTask timerTask;

	/**
	 * shopname and ShopId hold extras msg1 and msg2 of the current intent. ShopId is sent as
	 * StoreID or VendorId in every request.
	 */
	private String shopname;
	private String ShopId;
	
	/**
	 * This is the same flattened list that is handed to the grid adapter, so a grid position
	 * indexes it directly. Filler entries are copies of a floor's first product, so tapping one
	 * opens that product.
	 */
	private List<JsonMap<String, Object>> goodsdata;
	
	private TitlePopup titlePopup;

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent _intent = new Intent(ProductInfoShopInfoActivity.this, MyProductInfoActivity.class);
			_intent.putExtra("msg1", goodsdata.get(position).getString("ProductName"));
			_intent.putExtra("msg2", goodsdata.get(position).getString("ProductContentID"));
			startActivity(_intent);
		}
	};
	
	/**
	 * Follow state of the current user for this shop. It is set from IsCollection on load and
	 * flipped only by an "ok" reply to follow or unfollow.
	 */
	private boolean isLike;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info_shopinfo); 
		shopname=getIntent().getStringExtra("msg1");
		ShopId=getIntent().getStringExtra("msg2");
		productinfo_tv_title.setText(shopname);
        
        timer = new Timer();
        if (timerTask == null) {
			timerTask = new FulstTimerTask();
		}
		// The task first runs after a delay of 1000 ms and then repeats every 1000 ms.
		timer.schedule(timerTask, 1000L, 1000L);
		
		// This call returns at once, and the page is filled later in callBackResult.
		getData_ShopHomeTemplate();
		
		et_keybod.setOnKeyListener(new View.OnKeyListener() {//监听键盘
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter produces both a down and an up event, so checking ACTION_DOWN runs the
				// search once per press. Returning false lets the key event carry on to the field.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				       imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				       if ("".equals(et_keybod.getText().toString())) {
				    	   toast.showToast(R.string.search_keybod_isnull);
				       }else {
				    	   goSeachResult(et_keybod.getText().toString());
						}
				}
				return false;
			}
		});
	}

	/*基本点击事件*/ 
	public void ItemClick(View view) {
		int id = view.getId();
		Intent _intent = new Intent();
		switch (id) {
		case R.id.productinfo_iv_back:
			finish();
			break;
		case R.id.shopinfo_iv_back:
		    finish();
			break;
		// The search button applies the same empty-text rule as the Enter key before it runs the
		// search.
		case R.id.shopinfo_btn_seach:
			if (TextUtils.isEmpty(et_keybod.getText())) {
				toast.showToast(R.string.search_keybod_isnull);
			}else {
				goSeachResult(et_keybod.getText().toString());
			}
			break;
		case R.id.shopinfo_iv_type:
			Intent intent_type = new Intent(ProductInfoShopInfoActivity.this, ShopinfoTypeActivity.class);
			// These extras are swapped compared with this activity's own: the shop id goes out as
			// msg1 and the shop name as msg2.
			intent_type.putExtra("msg1", getIntent().getStringExtra("msg2"));
			intent_type.putExtra("msg2", getIntent().getStringExtra("msg1"));
			intent_type.putExtra("msg10", false);
			startActivity(intent_type);
			break;
		case R.id.shopinfo_iv_more:
			titlePopup = new TitlePopup(ProductInfoShopInfoActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,getIntent().getStringExtra("msg2"));
			titlePopup.show(view);
			break;
		// Toggles follow state. A user who is not logged in is sent to the login screen instead;
		// when isLike is true, unfollowing first asks for confirmation.
		case R.id.productinfoshopinfo_ll_isfocus:
			// 关注,点击事件
			if (LoginUtil.isLogin(ProductInfoShopInfoActivity.this)) {
				if (isLike) {
					cancelShopLike();
				}else {
					goShopLike();
				}
			}else {
				toast.showToast(R.string.shopping_nologin);
				_intent = new Intent(ProductInfoShopInfoActivity.this,UserLoginActivity.class);
				startActivity(_intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 跳转到店铺内搜索
	 * @param keybod
	 */
	public void goSeachResult(String keybod) {
		Intent intent = new Intent(ProductInfoShopInfoActivity.this, SeachResultActivity.class);
		// msg1 and msg3 both carry the shop id, because ShopId is read from the msg2 extra. msg4
		// "search" selects keyword mode in the result screen.
		intent.putExtra("msg1", getIntent().getStringExtra("msg2"));
		intent.putExtra("msg2", keybod.trim()); 
		intent.putExtra("msg3", ShopId);//店铺ID
		intent.putExtra("msg4", "search"); 
		intent.putExtra("msg5",shopname);
		startActivity(intent);
		// The box is cleared after the result screen is launched, so returning here shows an empty
		// field.
		et_keybod.setText("");
	}
	/**
	 * view 事件  跳转到所有商品
	 * @param vew
	 */
	public void intoAllProduct(View vew) { 
		// Opens the results in "alltype" mode with an empty keyword and an empty msg3. Only msg1
		// carries the shop id.
		Intent _intent = new Intent(ProductInfoShopInfoActivity.this, SeachResultActivity.class);
		_intent.putExtra("msg1", getIntent().getStringExtra("msg2"));
		_intent.putExtra("msg2", "");
		_intent.putExtra("msg3", ""); 
		_intent.putExtra("msg4", "alltype");  
		_intent.putExtra("msg5", getIntent().getStringExtra("msg1"));
		startActivity(_intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 换成新的 intent，类型、更多、搜索、全部商品读到的都是新店铺
		setIntent(intent);
		shopname=intent.getStringExtra("msg1");
		ShopId=intent.getStringExtra("msg2");
		productinfo_tv_title.setText(shopname);
		
		// 已调度过的任务不能再次调度,重建定时器和任务
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new FulstTimerTask();
		timer.schedule(timerTask, 1000L, 1000L);
		
		getData_ShopHomeTemplate();
	}
	@SuppressWarnings("deprecation")
	private void refulsh(JsonMap<String, Object> data) {
		isLike=data.getBoolean("IsCollection");
		if (isLike) {
			tvShopLike.setText(getString(R.string.like_shop_cancellike2));
			tvShopLike.setTextColor(getResources().getColor(R.color.AppMainColor));
			productinfoshopinfo_ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_focs_shape);
		}else {
			tvShopLike.setText(getString(R.string.like_shop_golike));
			tvShopLike.setTextColor(getResources().getColor(R.color.TextColorBlack));
			productinfoshopinfo_ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_isfocus_shape);
		}
		
		 
		ll_name.setText(data.getStringNoNull("StoreName"));
		ll_shopintroduce.setText(data.getStringNoNull("ShopFeature"));
		// Unlike the main image below, this URL is set even when it is empty.
		iv_sign.setImgUrl(data.getStringNoNull("UrlLink"));
		// The logo is loaded only for a non-empty URL. With both memory policies set, Picasso
		// skips its memory cache on read and on write, so every load fetches again.
		if (!TextUtils.isEmpty(data.getStringNoNull("ShopMainImage"))) {
			Picasso.with(this)
			.load(data.getStringNoNull("ShopMainImage"))
			.placeholder(R.drawable.img_def_product)
			.error(R.drawable.img_def_product)
			.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
			.into(iv_logo);
		}
		
		// A missing or non-positive score shows full marks: 0 shows 5 stars, while 3 shows 3.
		int star = data.getInt("Score");
		if (star <= 0) {
			evaluation.setStartNum(5);
		} else {
			evaluation.setStartNum(star);
		}
		
		flushGuangGao(data.getList_JsonMap("Banner"), ll_guanggao,g_guanggao,1);
		
		//填充新品数据
		List<JsonMap<String, Object>> F1Productdata = new ArrayList<JsonMap<String, Object>>();
		// This list is always passed to the adapter empty.
		List<JsonMap<String, Object>> _data_list = new ArrayList<JsonMap<String, Object>>();
		// Walks floors 1 to 3, reading keys such as F1ProductContents and F1TitleType from
		// HomeContents.
		for (int i = 0; i < 3; i++) {
			String _ProductContents= "F"+(i+1)+"ProductContents";
			String _TitleType= "F"+(i+1)+"TitleType";
			List<JsonMap<String, Object>> _dataProduct = data.getJsonMap("HomeContents").getList_JsonMap(_ProductContents);
			
			// Every product is tagged type 0 and stamped with its floor's title before the first
			// two are given types 1 and 2.
			for (JsonMap<String, Object> jsonMap : _dataProduct) {
				jsonMap.put("type", 0);
				jsonMap.put("TitleType",data.getJsonMap("HomeContents").getStringNoNull(_TitleType));
			}
			// Empty floors add nothing. A non-empty floor is padded to an even count so it fills
			// whole rows of the grid.
			if (_dataProduct.size() != 0) {
				_dataProduct.get(0).put("type", 1);
				if (_dataProduct.size() > 1) {
					_dataProduct.get(1).put("type" , 2);
				}
				// A lone product gets a copy tagged type 4 with a blank title, which brings the
				// size to 2, so the next padding step skips it. Example: one item becomes types
				// 1,4.
				if (1 == _dataProduct.size()) {
					JsonMap<String, Object> _map = new JsonMap<String, Object>();
					Set<String> set = _dataProduct.get(0).keySet();
					Iterator<String> it = set.iterator();
					// Copying key by key makes a new map, so changing type and TitleType on the
					// copy leaves the first product unchanged.
					while (it.hasNext()) {
						String key = it.next();
						_map.put(key, _dataProduct.get(0).get(key));
					}
					_dataProduct.add(_map);
					_dataProduct.get(_dataProduct.size()-1).put("type", 4);
					_dataProduct.get(_dataProduct.size()-1).put("TitleType", "     ");
				}
				// An odd count of three or more gets a type 3 copy of the first product. Example:
				// three items become types 1,2,0,3, while four items stay 1,2,0,0.
				if (1 == _dataProduct.size() % 2) {
					JsonMap<String, Object> _map = new JsonMap<String, Object>();
					Set<String> set = _dataProduct.get(0).keySet();
					Iterator<String> it = set.iterator();
					while (it.hasNext()) {
						String key = it.next();
						_map.put(key, _dataProduct.get(0).get(key));
					}
					_dataProduct.add(_map);
					_dataProduct.get(_dataProduct.size()-1).put("type", 3);
					_dataProduct.get(_dataProduct.size()-1).put("TitleType", "     ");
				}
				F1Productdata.addAll(_dataProduct);
			}
		}
		setclassfiyadapter(F1Productdata, newgoods_gv,_data_list);
		// Scrolls the page to a vertical offset of 20 pixels once it has been refilled.
		scrollView1.smoothScrollTo(0, 20);
		
		newgoods_gv.setOnItemClickListener(listener);
	}

	/**
	 * Stores the list in goodsdata so the item click listener indexes the same data, and builds a
	 * new adapter that binds ProductName to the item text view.
	 */
	private void setclassfiyadapter(List<JsonMap<String, Object>>  data,GridViewNoScroll v,List<JsonMap<String, Object>> _data_list) {
		goodsdata=data;
		adapter = new SmallShopDetailAdapter(this, data,
				R.layout.item_smallshop_goods_adapter, new String[] {
						"ProductName" }, new int[] {R.id.smallshop_goods_tx_item_icon},R.drawable.img_def_product,_data_list);
		v.setAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops its repeating task once the activity is gone.
		if(timer != null){
            timer.cancel();
        }
		super.onDestroy();
	}
	
	/**
	 * 接口返回结果处理
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity result) {
			// flag 1 means the server answered and tag carries the request id given to doPostMap.
			// flag -1 means a network failure.
			loadingToast.dismiss();
			if(flag == ACTION_SUCCESS){
				Integer what = (Integer) tag;
				String _Code = result.getCode();
				String _Msg = result.getMsg();
				// Code "0" means success. A failed shop load switches to the no-data layout, while
				// a failed follow or unfollow shows the server message.
				if (!"0".equals(_Code)) {
					if (what == what_ShopHomeTemplate) {
						productinfo_rl_nodata_title.setVisibility(View.VISIBLE);
						rl_nodata.setVisibility(View.VISIBLE);
						productinfo_ll_havedata_title.setVisibility(View.GONE);
						scrollView1.setVisibility(View.GONE);
					}else {
						toast.showToast(_Msg);
					}
				}else {
					if (what == what_ShopHomeTemplate) {
						productinfo_rl_nodata_title.setVisibility(View.GONE);
						rl_nodata.setVisibility(View.GONE);
						productinfo_ll_havedata_title.setVisibility(View.VISIBLE);
						scrollView1.setVisibility(View.VISIBLE);
						// Only the first record of the parsed list is used. An empty list leaves
						// the have-data layout shown but unfilled.
						List<JsonMap<String, Object>> _data = JsonParseHelper.getList_JsonMap(result.getInfo());
						if (_data.size() > 0 && _data != null) {
							if (_data.size() > 0) {
								refulsh(_data.get(0));
							}
						}
					}else if (what == what_LikeShop) {
						// Only the message "ok" changes the button and isLike; any other message
						// leaves the UI unchanged and shows no toast.
						if ("ok".equals(_Msg)) {
							toast.showToast(getString(R.string.like_shop_golike_success));
							tvShopLike.setText(getString(R.string.like_shop_cancellike2));
							tvShopLike.setTextColor(getResources().getColor(R.color.AppMainColor));
							productinfoshopinfo_ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_focs_shape);
							isLike=true;
						}
					}else if (what == what_CancelLikeShop) {
						if ("ok".equals(_Msg)) {
							toast.showToast(getString(R.string.like_shop_cancellike_success));
							tvShopLike.setText(getString(R.string.like_shop_golike));
							tvShopLike.setTextColor(getResources().getColor(R.color.TextColorBlack));
							productinfoshopinfo_ll_isfocus.setBackgroundResource(R.drawable.shopinfodetail_isfocus_shape);
							isLike=false;
						}
						
					}
				}
			}else if(flag == ACTION_ERR){
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
	/**
	 * These ids are passed to doPostMap and come back as tag in callBackResult, so each value must
	 * stay distinct.
	 */
	private final int what_ShopHomeTemplate=1;
	private final int what_LikeShop=2;
	private final int what_CancelLikeShop=3;

	/**
	 * Asks for confirmation before unfollowing. The dialog ignores touches outside it but can be
	 * closed with back, and the request is sent only from the confirm button.
	 */
	private void cancelShopLike() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelattention_shop, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		dialog.setContentView(view);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				loadingToast.show();
				Map<String , Object> map = new HashMap<String, Object>();
				map.put("VendorId", ShopId);
				map.put("UserId", LoginUtil.getUserId(ProductInfoShopInfoActivity.this));
				GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
				// Unfollow identifies the user by UserId, while follow and the home template send
				// userName.
				getDataUtil.doPostMap("/UserWebService.asmx/CancelStore", "data", map, what_CancelLikeShop);
			}
		});
		dialog.show();
	}
	
	/**
	 * Loads the shop page for the current ShopId, passing the user name so the reply's
	 * IsCollection can reflect this user.
	 */
	private void getData_ShopHomeTemplate() {
		loadingToast.show();
		Map<String , Object> map = new HashMap<String, Object>();
		map.put("StoreID", ShopId);
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/ShopWebService.asmx/ShopHomeTemplate", "data", map, what_ShopHomeTemplate);
	}
	
	/**
	 * Sends the follow request at once, with no confirmation; the reply is handled under
	 * what_LikeShop.
	 */
	private void goShopLike() {
		loadingToast.show();
		Map<String , Object> map = new HashMap<String, Object>();
		map.put("VendorId", ShopId);
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/Bookmark", "data", map, what_LikeShop);
	}
}
