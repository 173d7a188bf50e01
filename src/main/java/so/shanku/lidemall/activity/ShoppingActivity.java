/*
 * Shows the shopping cart as an expandable list with one group per shop and one child per cart
 * row, fed either by the application's local (signed-out) cart or by the signed-in user's server
 * cart. onResume picks the source: a non-empty local cart is uploaded to the user's cart and then
 * reloaded, otherwise the server cart is fetched directly. Every network reply arrives in
 * callBackResult, which dispatches on the what_ request codes. Loaded shop lists pass through
 * setAdapter_productList and changeState into a freshly built MyExpandableListAdapter in display
 * or edit mode. The adapter's quantity, delete and selection callbacks feed back into
 * flustZongJia, which recomputes totals, switches the empty and non-empty layouts and pushes the
 * item count to the main screen.
 */
package so.shanku.lidemall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.MyExpandableListAdapter;
import so.shanku.lidemall.adapter.MyExpandableListAdapter.AllSelectCallBack;
import so.shanku.lidemall.adapter.MyExpandableListAdapter.IChangeProNumCallBack;
import so.shanku.lidemall.adapter.MyExpandableListAdapter.IDeleteItemCallBack;
import so.shanku.lidemall.util.MyJsonMapOrList2JsonStrUtils;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 购物车界面
 *
 */
public class ShoppingActivity extends AymActivity {
	/**
	 * Shown instead of ll_notEmpty when the cart has nothing; flustZongJia, onResume and the flush
	 * reply always set the two to opposite visibility.
	 */
	@ViewInject(id = R.id.s_cart_empty)
	private LinearLayout ll_empty;
	@ViewInject(id = R.id.s_cart_notempty)
	private RelativeLayout ll_notEmpty;
	@ViewInject(click = "goShopping", id = R.id.s_ib_goshopping)
	private TextView ib_goShopping;
	/**
	 * Holds the total quantity from the adapter's getTotleAmount, not the number of rows.
	 */
	@ViewInject(id = R.id.shoppingcar_tv_count)
	private TextView tvCount;
	@ViewInject(id = R.id.s_lmlv_shopping_product)
	private ExpandableListView lmlv_productList;
	@ViewInject(id = R.id.s_tv_zongjia)
	private TextView tv_zongjia;
	@ViewInject(id = R.id.s_iv_greenlogo)
	private ImageView s_iv_greenlogo;
	@ViewInject(id = R.id.s_tv_greenpoint)
	private TextView s_tv_greenpoint;
	@ViewInject(id = R.id.s_tv_addlogo)
	private TextView s_tv_addlogo;
	/**
	 * Serves as both the checkout and the delete-selected button; changeState sets its text, and
	 * flustZongJia compares that text to pick its background colour.
	 */
	@ViewInject(id = R.id.s_ib_qujiesuan)
	private TextView bt_qujiesuan;
	@ViewInject(id = R.id.ll_moneyabout)
	private LinearLayout llBottomMoneyAbout;
	@ViewInject(click = "AddCollect", id = R.id.s_ib_addcollect)
	private TextView s_ib_addcollect;

	// adapter
	private MyExpandableListAdapter adapter_showProductList;
	/**
	 * Set in onCreate and used for the network check in onResume and for finishing on result code
	 * 2.
	 */
	private ShoppingActivity mContext;
	@ViewInject(click = "quanXuan", id = R.id.s_ib_quanxuan)
	private ImageButton ib_quanxuan;
	/**
	 * Comma-joined cart row Ids built by deleteSelect for one delete request; reset to empty
	 * before each build.
	 */
	private String shoppId = "";
	// 用于保存选中的集合的json
	private String selectProJson;
	DecimalFormat fmt = new DecimalFormat("0.00");
	// 为了不显示 null 对象 而派生的类
	MyJsonMapOrList2JsonStrUtils<String, Object> util = new MyJsonMapOrList2JsonStrUtils<String, Object>();

	/**
	 * 标识一下现在是不是在编辑状态 点击编辑之后 变为true。则在编辑状态
	 */
	private boolean isNowEdit = false;

	// 购物车编辑点击监听
	private OnClickListener editShoppingCar = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each toggle rebuilds the whole adapter through changeState, so the list is redrawn
			// in the new mode rather than patched.
			isNowEdit = !isNowEdit;
			changeState();
		}
	};

	// adapter数据更新-篡改过 开始
	private MyExpandableListAdapter.AllSelectCallBack selectcallBack = new AllSelectCallBack() {

		@Override
		public void selectItem() {
			// Selection changes only need the totals, count and all-select icon redrawn.
			flustZongJia();
		}
	};

	/**
	 * 声明了接口 这里给接口对象进行填充 用于手动调用notifydatasetchange
	 */
	private IChangeProNumCallBack callBack2 = new IChangeProNumCallBack() {
		// isJia picks the operation: -1 decrements, 1 increments, 2 sets the typed value
		// shoppingNum.
		@Override
		public void onNumChange(JsonMap<String, Object> data,
				int parentPosition, int position, int isJia, int shoppingNum) {

			// The Id is the server cart row id used by getData_updataProNumber; Amount is the
			// current quantity before the change.
			String id = data.getStringNoNull("Id");
			int num = data.getInt("Amount");

			// 记录选中集合中是否有该item
			boolean IsContains = false;
			// 移除所有的集合中该item的对象
			adapter_showProductList.integrationData.remove(data);

			// 如果这个数据是被选中的
			if (adapter_showProductList.selectData.contains(data)) {
				// Membership is remembered so the row can be put back into selectData after its
				// Amount has been rewritten.
				IsContains = true;
				// 移除选中集合中该item的对象
				adapter_showProductList.selectData.remove(data);
			}
			// 在相应的操作之后 把改价后的num set 给全集合中的对象
			switch (isJia) {
			case -1:
				// Decrement stops at 1: Amount 3 becomes 2, Amount 1 stays 1.
				if (num > 1) {
					num--;
				}
				break;

			case 1:
				// Increment is capped by Stock and by 999: Amount 4 with Stock 5 becomes 5; Amount
				// 5 with Stock 5 stays 5 and shows the shortage toast.
				if (num >= data.getInt("Stock")) {
					num = data.getInt("Stock");
					toast.showToast(getString(R.string.inventory_shortage)
							+ data.getString("ProductName")
							+ getString(R.string.inventory_shortage1)
							+ data.getInt("Stock")
							+ getString(R.string.shopping_prolist_tv_bottom1));
				} else if (num < 999) {
					num++;
				}
				break;
			case 2:
				// A typed value above Stock is clamped to Stock with the same toast: Stock 5 and
				// shoppingNum 8 give 5, shoppingNum 3 gives 3.
				if (shoppingNum > data.getInt("Stock")) {
					num = data.getInt("Stock");
					toast.showToast(getString(R.string.inventory_shortage)
							+ data.getString("ProductName")
							+ getString(R.string.inventory_shortage1)
							+ data.getInt("Stock")
							+ getString(R.string.shopping_prolist_tv_bottom1));
				} else {
					num = shoppingNum;
				}
				break;
			}
			// The row is removed from integrationData before this change and added back after it,
			// so it ends up at the end of that list and, if it was selected, of selectData too.
			data.put("Amount", num);
			// 添加到所有的集合中
			adapter_showProductList.integrationData.add(data);
			// 如果本条数据是 选中集合中标识，则刷新后需要把选中集合添加进去
			if (IsContains) {
				adapter_showProductList.selectData.add(data);
			}
			// Signed out, the change goes to the application's local cart entry (matched by
			// ProductId and ProductSKU_Id) and to the grouped copy in data_NoLogin that the list
			// shows.
			if (!LoginUtil.isLogin(ShoppingActivity.this)) {
				// 未登录的时候 修改本地 和 data_NoLogin 中的数据
				JsonMap<String, Object> local = localCartItem(data);
				if (local != null) {
					local.put("Amount", num);
				}
				List<JsonMap<String, Object>> productDataNoUser = data_NoLogin
						.get(parentPosition).getList_JsonMap("ShoppingCartList");
				// The edited child list is written back into its shop group as JSON so the group
				// keeps the new Amount.
				productDataNoUser.get(position).put("Amount", num);
				data_NoLogin.get(parentPosition).put("ShoppingCartList",
						util.listJsonMap2Json(productDataNoUser));
			} else {
				// 登录后需要修改 底层model数据：
				List<JsonMap<String, Object>> productData = data_showProductList
						.get(parentPosition).getList_JsonMap("ShoppingCartList");
				// 修改集合中 Amount 的数量 并提交一次数据到网络 并改变
				productData.get(position).put("Amount", num);
				// Signed in, the same write-back is done on data_showProductList before the server
				// is told.
				data_showProductList.get(parentPosition).put(
						"ShoppingCartList",
						util.listJsonMap2Json(productData));

				// The reply to what_updataProNumber is ignored, so the screen keeps the local
				// count whether or not the server accepted it.
				getData_updataProNumber(id, "" + num);
			}
			adapter_showProductList.notifyDataSetChanged();

			// Totals are recomputed after notifyDataSetChanged so the bottom bar matches the new
			// Amount.
			flustZongJia();
		}
	};

	// adapter数据更新-篡改过 结束

	private IDeleteItemCallBack deleteItem = new IDeleteItemCallBack() {

		@Override
		public void deleteItem(final JsonMap<String, Object> itemData,
				final int parentpos, final int position) {

			// A confirm dialog that cannot be dismissed by tapping outside but can be dismissed
			// with the back key.
			Dialog dialog = new Dialog(ShoppingActivity.this,
					R.style.MyDialogStyle);
			// 点击空白处是否消失
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			View view = LayoutInflater.from(ShoppingActivity.this).inflate(
					R.layout.layout_dialog_shoppingcar_delete, null);

			TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
			TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
			dialog.setContentView(view);

			tvCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Cancelling also resets the shopping number to 0 and refreshes the tab badge
					// when the local cart is already empty.
					dialog.cancel();
					if (ShoppingActivity.this.getMyApplication()
							.getShoppingCartNoUser().size() == 0) {
						getMyApplication().setShoppingNumber(0);
						getMyApplication().getMain()
								.flushShoppingCatrProCount("yes");
							}
				}
			});

			tvSure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.cancel();
					if (!LoginUtil.isLogin(ShoppingActivity.this)) {
						List<JsonMap<String, Object>> weidenglu = getMyApplication()
								.getShoppingCartNoUser();
						// 删掉本地购物车里这一行的那条
						weidenglu.remove(localCartItem(itemData));
						if (weidenglu.size() == 0) {
							// An emptied local cart also zeroes the signed-out cart counter.
							getMyApplication().setShoppingCarNumunlogin(0);
						}
						// onResume is called directly to rebuild the list from the changed local
						// cart.
						onResume();
					} else {
						loadingToast.show();
						Map<String, Object> params = new HashMap<String, Object>();
						// Single delete while signed in sends only this row's Id. A success reply
						// to what_deleteProNumber reloads the screen through onResume.
						params.put("SptrId", itemData.getStringNoNull("Id"));
						GetDataUtil getDataUtil = new GetDataUtil(
								callBackResult);
						getDataUtil.doPostMap(
								"/ShoppingCartWebService.asmx/DeleteShoppingCart",
								"shoppingId", params, what_deleteProNumber);
					}
				}
			});
			// The check keeps show from being called on a dialog that is already visible.
			if (!dialog.isShowing()) {
				dialog.show();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shopping2);

		// 顶部
		initActivityTitle(getString(R.string.main_tab4), false,
				R.string.shopping_prolist_tv_edit, editShoppingCar, true);

		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; the empty catch lets onCreate go on either way.
			unregisterReceiver(goShoppingCartBroadcastReceiver);
		} catch (Exception e) {

		}
		mContext = this;
		// 设置 购物车去结算监听
		bt_qujiesuan.setOnClickListener(quJieSuanClickListener);
		// Consuming every group click keeps groups from collapsing; together with expandAllGroup
		// every shop stays open.
		lmlv_productList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					/**
					 * 拒绝合上
					 */
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});

	}

	public void AddCollect(View view) {
		// 加入收藏夹代码入口点
		 toast.showToast("加入收藏夹哟");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no network, NoNetWorkActivity is started with request code 404, but the rest of
		// onResume still runs; onActivityResult repeats the loading steps when that screen returns
		// RESULT_OK.
		if (!isNetworkConnected(mContext)) {
			Intent intent2 = new Intent(this, NoNetWorkActivity.class);
			startActivityForResult(intent2, 404);
		}

		// A signed-out user is sent to the login screen with msg1 set to ReturnHomeIndex, and
		// nothing is loaded here.
		if (!LoginUtil.isLogin(this)) {
			toast.showToast(R.string.user_nologin);
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("msg1", "ReturnHomeIndex");
			startActivity(intent);
		} else {
			{
				// 每次进来都是不显示编辑
				bt_fun.setVisibility(View.INVISIBLE);
				// A null indicator hides the group expand arrow, which fits groups that never
				// collapse.
				lmlv_productList.setGroupIndicator(null);
				// 更新状态
				isNowEdit = false;
				// 进来先请求网络数据
				if (getMyApplication().getShoppingCartNoUser().size() != 0) {
					if (!LoginUtil.isLogin(this)) {
						setNoLoginData();
						if (data_NoLogin != null) {
							setAdapter_productList(data_NoLogin);
						}
					} else {
						getData_addToUserCart();
					}
				} else {
					if (LoginUtil.isLogin(this)) {
						// The local cart is cleared before fetching so the server cart is the only
						// source.
						getMyApplication().getShoppingCartNoUser().clear();
						getData_fulshUserCart();
					} else {
						bt_fun.setVisibility(View.INVISIBLE);
						ll_empty.setVisibility(View.VISIBLE);
						ll_notEmpty.setVisibility(View.INVISIBLE);
					}
				}
				// The icon starts as all-selected; flustZongJia later sets it from the adapter's
				// actual selection.
				ib_quanxuan
						.setImageResource(R.drawable.shopping_select_allyes);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 404 rerun the same loading steps as onResume; result code 2 closes this screen
		// instead.
		if (resultCode == RESULT_OK) {
			if (requestCode == 404) {
				// 每次进来都是不显示编辑
				bt_fun.setVisibility(View.INVISIBLE);
				lmlv_productList.setGroupIndicator(null);
				// 更新状态
				isNowEdit = false;
				// 进来先请求网络数据
				if (getMyApplication().getShoppingCartNoUser().size() != 0) {
					if (!LoginUtil.isLogin(this)) {
						setNoLoginData();
						if (data_NoLogin != null) {
							setAdapter_productList(data_NoLogin);
						}
					} else {
						getData_addToUserCart();
					}
				} else {
					if (LoginUtil.isLogin(this)) {
						getMyApplication().getShoppingCartNoUser().clear();
						getData_fulshUserCart();
					} else {
						bt_fun.setVisibility(View.INVISIBLE);
						ll_empty.setVisibility(View.VISIBLE);
						ll_notEmpty.setVisibility(View.INVISIBLE);
					}
				}
				ib_quanxuan
						.setImageResource(R.drawable.shopping_select_allyes);
			}
		} else if (resultCode == 2) {
			mContext.finish();
		}
	}

	/**
	 * Empty or non-empty is decided from the application's signed-in and signed-out cart lists,
	 * not from the adapter.
	 */
	public void flustZongJia() {
		if (getMyApplication().getShoppingCartHasUser().size() == 0
				&& getMyApplication().getShoppingCartNoUser().size() == 0) {
			bt_fun.setVisibility(View.INVISIBLE);
			ll_empty.setVisibility(View.VISIBLE);
			ll_notEmpty.setVisibility(View.INVISIBLE);
		} else {
			bt_fun.setVisibility(View.VISIBLE);
			ll_empty.setVisibility(View.INVISIBLE);
			ll_notEmpty.setVisibility(View.VISIBLE);
		}

		// Without an adapter everything reads zero and the badge is told "no".
		if (adapter_showProductList == null) {
			tv_zongjia.setText(getString(R.string.shopping_zongji) + "￥0.00");
			s_tv_addlogo.setVisibility(View.GONE);
			s_iv_greenlogo.setVisibility(View.GONE);
			s_tv_greenpoint.setVisibility(View.GONE);

			tvCount.setText("0");
			getMyApplication().setShoppingNumber(0);
			getMyApplication().getMain().flushShoppingCatrProCount("no");
		} else {
			tv_zongjia.setText(StringUtil.doubleToString2(adapter_showProductList
					.getTotlePrice()));
			// NumberFormat.getInstance formats with the default locale, so in an English locale
			// 1234.5 points show as "1,234.5".
			NumberFormat df = NumberFormat.getInstance();

			s_tv_greenpoint.setText(df.format(adapter_showProductList
					.getTotlePointPrice()));
			// Price 0 shows only the points; points 0 shows only the price; both non-zero show
			// price, plus sign and points. E.g. price 0 and points 120 show just the green logo
			// and 120.
			if (adapter_showProductList.getTotlePrice() == 0) {
				tv_zongjia.setVisibility(View.GONE);
				s_tv_addlogo.setVisibility(View.GONE);
				s_iv_greenlogo.setVisibility(View.VISIBLE);
				s_tv_greenpoint.setVisibility(View.VISIBLE);
			} else {
				if (adapter_showProductList.getTotlePointPrice() == 0) {
					tv_zongjia.setVisibility(View.VISIBLE);
					s_tv_addlogo.setVisibility(View.GONE);
					s_iv_greenlogo.setVisibility(View.GONE);
					s_tv_greenpoint.setVisibility(View.GONE);
				} else {
					tv_zongjia.setVisibility(View.VISIBLE);
					s_tv_addlogo.setVisibility(View.VISIBLE);
					s_iv_greenlogo.setVisibility(View.VISIBLE);
					s_tv_greenpoint.setVisibility(View.VISIBLE);
				}
			}
			// The same total quantity drives the bottom count, the application's shopping number
			// and the main screen's badge.
			tvCount.setText(adapter_showProductList.getTotleAmount() + "");

			getMyApplication().setShoppingNumber(
					adapter_showProductList.getTotleAmount());
			getMyApplication().getMain().flushShoppingCatrProCount("yes");
			// 表示即使是最后一件商品、因为选中了就可以去结算的。
			if (adapter_showProductList.getSelectData().size() > 0) {
				// The text set by changeState tells edit mode apart, so delete keeps its yellow
				// colour and checkout keeps red.
				if (bt_qujiesuan.getText().equals("删除选中")) {
					bt_qujiesuan.setBackgroundResource(R.color.color_FEC001);
				} else {
					bt_qujiesuan.setBackgroundResource(R.color.textcolorred1);
				}
				bt_fun.setVisibility(View.VISIBLE);

				if (adapter_showProductList.getSelectAll()) {
					ib_quanxuan
							.setImageResource(R.drawable.shopping_select_allyes);
				} else {
					ib_quanxuan
							.setImageResource(R.drawable.shopping_select_allno);
				}

			} else {
				// With nothing selected the button turns grey and the point figures are hidden,
				// whatever their totals.
				bt_qujiesuan.setBackgroundResource(R.color.color_999999);
				bt_fun.setVisibility(View.INVISIBLE);
				ib_quanxuan.setImageResource(R.drawable.shopping_select_allno);
				s_tv_addlogo.setVisibility(View.GONE);
				s_iv_greenlogo.setVisibility(View.GONE);
				s_tv_greenpoint.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null list is stored but no adapter is built, so the previous adapter stays on screen.
	 */
	private void setAdapter_productList(List<JsonMap<String, Object>> data) {
		data_showProductList = data;
		if (data_showProductList != null) {
			changeState();
		}
	}

	/**
	 * 这里更新了adapter
	 */
	private void updateAdapter(boolean isEdit) {
		// A new adapter is built on every call, so any selection held only in the old adapter is
		// lost.
		adapter_showProductList = new MyExpandableListAdapter(ShoppingActivity.this);
		adapter_showProductList.setShopList(data_showProductList);
		adapter_showProductList.setCallBack(callBack2, deleteItem,
				selectcallBack);
		adapter_showProductList.setIsEdit(isEdit);
		lmlv_productList.setAdapter(adapter_showProductList);
		// Signed in, the adapter's rows are appended to the application's signed-in cart list; the
		// flush reply clears that list before calling in.
		if (LoginUtil.isLogin(this)) {
			getMyApplication().getShoppingCartHasUser().addAll(
					adapter_showProductList.integrationData);
		}
		// Groups are expanded before totals are drawn so every row is visible.
		expandAllGroup();
		flustZongJia();
	}

	/**
	 * 展开所有group
	 */
	private void expandAllGroup() {
		// One group per shop entry in data_showProductList.
		for (int i = 0; i < data_showProductList.size(); i++) {
			lmlv_productList.expandGroup(i);
		}
	}

	/**
	 * 主要用来控制购物车界面编辑 成功 或者 重新刷新界面adapter时候 进行展示的文字控制
	 */
	private void changeState() {
		// Edit mode hides the money bar and turns the bottom button into delete; display mode
		// restores checkout.
		if (isNowEdit) { // 判断是处于编辑的状态 还是显示的状态
			// 编辑的状态
			updateAdapter(true);
			bt_fun.setText("完成");
			bt_qujiesuan.setText("删除选中");
			bt_qujiesuan.setBackgroundResource(R.color.color_FEC001);
			llBottomMoneyAbout.setVisibility(View.INVISIBLE);

		} else {
			// 显示的状态
			updateAdapter(false);
			bt_fun.setText("编辑");
			bt_qujiesuan.setText("去结算");
			bt_qujiesuan.setBackgroundResource(R.color.textcolorred1);
			llBottomMoneyAbout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除所选的数据
	 */
	private void deleteSelect() {
		// Same dialog setup as the single-row delete, but the confirm acts on every selected row.
		Dialog dialog = new Dialog(ShoppingActivity.this,
				R.style.MyDialogStyle);
		// 点击空白处是否消失
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(ShoppingActivity.this).inflate(
				R.layout.layout_dialog_shoppingcar_delete, null);

		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		dialog.setContentView(view);

		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		tvSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				List<JsonMap<String, Object>> weidenglu = getMyApplication()
						.getShoppingCartNoUser();
				List<JsonMap<String, Object>> scInfo = adapter_showProductList
						.getSelectData();
				if (!LoginUtil.isLogin(ShoppingActivity.this)) {
					// Rows are matched by Id. For a local cart [A, B, C] with A and B selected, A
					// is removed at i 0, i drops to -1 and returns to 0, B is then removed there,
					// and C is kept.
					for (int i = 0; i < weidenglu.size(); i++) {
						for (int j = 0; j < scInfo.size(); j++) {
							if (weidenglu.get(i).getStringNoNull("Id")
									.equals(scInfo.get(j).getStringNoNull("Id"))) {
								// 删掉后下一条移到 i 上，要从 i 再比
								weidenglu.remove(i--);
								break;
							}
						}
					}
					if (weidenglu.size() == 0) {
						getMyApplication().setShoppingCarNumunlogin(0);
					}
					// Reloads the screen from the shrunken local cart.
					onResume();
				} else {
					// 执行数据 删除
					Map<String, Object> params = new HashMap<String, Object>();
					// 只提交本次选中的条目
					shoppId = "";
					// Each Id is prepended with a trailing comma: selecting Ids 7 then 9 gives
					// "9,7,", which the substring below cuts to "9,7".
					for (JsonMap<String, Object> jsonMap : scInfo) {
						shoppId = jsonMap.getStringNoNull("Id") + ","
								+ shoppId;
					}
					// No selected rows means no request, only a hint toast.
					if (TextUtils.isEmpty(shoppId)) {
						toast.showToast(getResources().getString(
								R.string.shopping_tv_deletecontent));
					} else {
						loadingToast.show();
						shoppId = shoppId.substring(0,
								shoppId.lastIndexOf(","));
						params.put("SptrId", shoppId);
						GetDataUtil getDataUtil = new GetDataUtil(
								callBackResult);
						getDataUtil.doPostMap(
								"/ShoppingCartWebService.asmx/DeleteShoppingCart",
								"shoppingId", params, what_deleteProNumber);
					}
				}
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 逛逛 - 回主界面的首页面
	 * 
	 * @param v
	 */
	public void goShopping(View v) {
		// Switches the main screen's tab host to its first tab.
		getMyApplication().getMain().getTabHost().setCurrentTab(0);
	}

	/**
	 * 点击全选之后逻辑
	 * 
	 * @param v
	 */
	public void quanXuan(View v) {
		// 根据集合中的选择状态 进行点击事件
		if (adapter_showProductList != null) {
			// Toggles on the adapter's current state and writes selectEntire 0 or 1 on every shop
			// group so the group checkboxes follow.
			boolean isSelectAll = adapter_showProductList.getSelectAll();
			if (adapter_showProductList.getSelectAll()) {
				adapter_showProductList.addAllSelectData(false);
				isSelectAll = false;
				for (JsonMap<String, Object> data : data_showProductList) {
					data.put("selectEntire", 0);
				}
			} else {
				for (JsonMap<String, Object> data : data_showProductList) {
					data.put("selectEntire", 1);
				}
				adapter_showProductList.addAllSelectData(true);
				isSelectAll = true;
			}
			ib_quanxuan
					.setImageResource(isSelectAll ? R.drawable.shopping_select_allyes
							: R.drawable.shopping_select_allno);
			//刷新该刷新的
			adapter_showProductList.notifyDataSetChanged();
			//刷新该刷新的
			flustZongJia();
		}
	}

	/**
	 * 保证数据成功展示 清理 对这些数据的一些必要的配置
	 * 
	 */
	private void myClearData(List<JsonMap<String, Object>> data) {
		// Server rows are given the fields the adapter reads: ProductName copied from
		// ProductSaleName, Amount defaulting to "1" and ShowPrice to "0.00", then each shop's
		// child list is written back.
		for (JsonMap<String, Object> VendorMap : data) {
			List<JsonMap<String, Object>> groupData = VendorMap
					.getList_JsonMap("ShoppingCartList");
			for (JsonMap<String, Object> jsonMap : groupData) {
				jsonMap.put("ProductName",
						jsonMap.getStringNoNull("ProductSaleName"));
				jsonMap.put("Amount", jsonMap.getStringNoNull("Amount", "1"));
				jsonMap.put("ShowPrice",
						jsonMap.getStringNoNull("ProductPrice", "0.00"));
			}
			VendorMap.put("ShoppingCartList", util.listJsonMap2Json(groupData));
		}
	}

	// 没登录的情况下购物车的数据
	// 需要转换为网络请求后返回的数据形式进行展示（data_showProductList）
	private List<JsonMap<String, Object>> data_NoLogin;
	// 登录后购物车的数据
	private List<JsonMap<String, Object>> data_showProductList;

	/**
	 * 将没登录状态下购物车的数据按店铺整理到data_NoLogin集合中。
	 */
	private void setNoLoginData() {
		// Local rows are grouped by VendorId: items from vendors V1, V2, V1 give two groups, V1
		// holding two children. Every group and row is marked IsCheck true.
		data_NoLogin = new ArrayList<JsonMap<String, Object>>();
		boolean isFirstShop = true;
		for (JsonMap<String, Object> localData : getMyApplication()
				.getShoppingCartNoUser()) {
			if (isFirstShop) {
				JsonMap<String, Object> shopData = new JsonMap<String, Object>();
				shopData.put("IsCheck", true);
				shopData.put("Id", localData.getStringNoNull("VendorId"));
				shopData.put("ShopName", localData.getStringNoNull("ShopName"));
				List<JsonMap<String, Object>> sonDataList = new ArrayList<JsonMap<String, Object>>();
				localData.put("IsCheck", true);
				sonDataList.add(localData);
				shopData.put("ShoppingCartList",
						util.listJsonMap2Json(sonDataList));
				data_NoLogin.add(shopData);
				isFirstShop = false;
			} else {
				// 查看是否已有这个店铺，有就加到其子列表中。没有就new
				boolean isShopFound = false;
				// Every shop in the list is scanned, so a VendorId that appeared twice among
				// groups would receive the item in each.
				for (JsonMap<String, Object> shopItemData : data_NoLogin) {
					// 如果店铺的Id和传过来的集合对应的对象是同一字段，那么就加载到子列表中
					if (shopItemData.getStringNoNull("Id").equals(
							localData.getStringNoNull("VendorId"))) {
						isShopFound = true;
						// 与子列表的第一个商品比较，一样的商品就加1
						List<JsonMap<String, Object>> sonDataTemp = shopItemData
								.getList_JsonMap("ShoppingCartList");
						// An item joins an existing shop only if that shop already has children.
						// It is appended with its own Amount, also when its ProductSKU_Id matches
						// the first child's: showing the cart changes no count.
						if (sonDataTemp.size() > 0) {
							if (sonDataTemp
									.get(0)
									.getStringNoNull("ProductSKU_Id")
									.equals(localData
											.getStringNoNull("ProductSKU_Id"))) {
								localData.put("IsCheck", true);
								sonDataTemp.add(localData);
							} else {
								localData.put("IsCheck", true);
								sonDataTemp.add(localData);
							}
						}
						shopItemData.put("ShoppingCartList",
								util.listJsonMap2Json(sonDataTemp));
					}
				}
				// An item whose VendorId matches no existing shop starts a new group.
				if (!isShopFound) {
					JsonMap<String, Object> shopData = new JsonMap<String, Object>();
					shopData.put("IsCheck", true);
					shopData.put("Id",
							localData.getStringNoNull("VendorId"));
					shopData.put("ShopName",
							localData.getStringNoNull("ShopName"));
					List<JsonMap<String, Object>> sonDataList = new ArrayList<JsonMap<String, Object>>();
					localData.put("IsCheck", true);
					sonDataList.add(localData);
					shopData.put("ShoppingCartList",
							util.listJsonMap2Json(sonDataList));
					data_NoLogin.add(shopData);
				}
			}
		}
	}

	/**
	 * 未登录购物车（本地）中与列表这一行同一商品同一规格的那一条，没有时为 null
	 */
	private JsonMap<String, Object> localCartItem(JsonMap<String, Object> row) {
		// Linear scan over the local cart; the first entry with both ids equal wins.
		for (JsonMap<String, Object> local : getMyApplication().getShoppingCartNoUser()) {
			if (local.getStringNoNull("ProductId").equals(row.getStringNoNull("ProductId"))
					&& local.getStringNoNull("ProductSKU_Id").equals(row.getStringNoNull("ProductSKU_Id"))) {
				return local;
			}
		}
		return null;
	}

	/**
	 * 点去结算：编辑状态下删除选中的商品；否则判断selectData中是否有数据，
	 * 有则判断是否登录，未登录提示并去登录，登录则请求订单信息
	 */
	private OnClickListener quJieSuanClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// In edit mode the button always deletes the selected rows, signed in or not.
			if (isNowEdit) {
				if (!LoginUtil.isLogin(ShoppingActivity.this)) {
					deleteSelect();
				} else {
					deleteSelect();
				}
			} else { // 在登录情况下，没有选中货物，不能去结算
				// Without an adapter the click does nothing.
				if (adapter_showProductList != null) {
					if (adapter_showProductList.getSelectData().size() == 0) {
						toast.showToast(R.string.shopping_noselectpro);
					}
					// 说明选中了
					else if (!LoginUtil.isLogin(ShoppingActivity.this)) {
						// 未登录
						toast.showToast(R.string.shopping_nologin);
						Intent intent = new Intent(ShoppingActivity.this,
								UserLoginActivity.class);
						startActivity(intent);
					} else {

						// Each selected row becomes a checkout entry carrying the current user's
						// account, with its ProductName sent as ProductSaleName.
						List<JsonMap<String, Object>> data = new ArrayList<JsonMap<String, Object>>();
						for (JsonMap<String, Object> map : adapter_showProductList
								.getSelectData()) {
							JsonMap<String, Object> m = new JsonMap<String, Object>();
							m.put("ProductId", map.getStringNoNull("ProductId"));
							m.put("ProductSaleName",
									map.getStringNoNull("ProductName"));
							m.put("speStr", map.getStringNoNull("speStr"));
							m.put("ProductSKU_Id",
									map.getStringNoNull("ProductSKU_Id"));
							m.put("Amount", map.getStringNoNull("Amount"));
							m.put("UserAccount",
									LoginUtil.getUserName(ShoppingActivity.this));
							m.put("Id", map.getStringNoNull("Id"));
							data.add(m);
						}
						// The same list is also serialised into selectProJson for the order
						// screen.
						getData_getDefInfo(data);

						JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
						selectProJson = util.listJsonMap2Json(data);
					}
				}
			}

		}
	};

	// 网络请求相关
	private final int what_addToUserCart = 1, what_flushUserCart = 2,
			what_updataProNumber = 3, what_deleteProNumber = 4,
			what_getdefinfo = 5;

	/**
	 * 请求网络添加到用户的购物车，这里传递的json参数是：
	 * ShoppingCartList就是我们传递的购物车数据Amount[], ProductId[],
	 * ProductSKU_Id[],ProductSaleName[],UserAccount[],speStr[]
	 */
	private void getData_addToUserCart() {
		// Every request here shows loadingToast; callBackResult dismisses it on any reply.
		loadingToast.show();
		List<Map<String, Object>> scInfo = new ArrayList<Map<String, Object>>();
		for (JsonMap<String, Object> jm : getMyApplication()
				.getShoppingCartNoUser()) {
			Map<String, Object> m = new HashMap<String, Object>();
			// ProductId falls back to the entry's Id when ProductId is absent.
			m.put("ProductId",
					jm.getStringNoNull("ProductId", jm.getStringNoNull("Id")));
			m.put("ProductSaleName", jm.getStringNoNull("ProductName"));
			m.put("speStr", jm.getStringNoNull("speStr"));
			m.put("Amount", jm.getStringNoNull("Amount"));
			m.put("ProductSKU_Id", jm.getStringNoNull("ProductSKU_Id"));
			m.put("UserAccount", LoginUtil.getUserName(this));
			scInfo.add(m);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtil.getUserName(this));
		params.put("ShoppingCartList", scInfo);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(
				"/ShoppingCartWebService.asmx/AddShoppingCartByUserAccount",
				"userShoppingCartList", params, what_addToUserCart);

	}

	/**
	 * 请求网络刷新数据
	 */
	private void getData_fulshUserCart() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// Params_key names the reply field read as the info, matching the "data" key passed to
		// doPostMap.
		params.put("Params_key", "data");
		params.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(
				"/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount",
				"data", params, what_flushUserCart);
	}

	/**
	 * 当在登录情况下，对购物车某一项发起购买数量改变的请求
	 * 
	 * @param id
	 *            //购物车条目id
	 * @param num
	 *            // 当前数量
	 */
	private void getData_updataProNumber(String id, String num) {
		// 设置网络请求
		Map<String, Object> params = new HashMap<String, Object>();
		// Id is the server cart row id, Amount the already clamped new quantity as a string.
		params.put("Id", id);
		params.put("Amount", num);

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(
				"/ShoppingCartWebService.asmx/UpdateShoppingCartAmountById",
				"updateAmount", params, what_updataProNumber);

	}

	/**
	 * 去付款 转到 订单确认界面的请求
	 */
	private void getData_getDefInfo(List<JsonMap<String, Object>> selectPro) {
		// Checkout is requested with couponItemId and addressId "0", and the order screen receives
		// the reply info as msg3.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtil.getUserName(this));
		params.put("ShoppingCartList", selectPro);
		params.put("couponItemId", "0");
		params.put("addressId", "0");

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap(
				"/ShoppingCartWebService.asmx/AddOrderInformation", "data",
				params, what_getdefinfo);

	}

	/**
	 * flag 1 is a server reply and flag -1 a network failure; tag carries the what_ code passed to
	 * doPostMap.
	 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == 1) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();

				// 进行一次基本的错误警报 和 数量清零
				// 刷新购物车失败时，购物车数量清零
				if (!"0".equals(code)) {
					// A non-"0" code shows its message and stops, except for the cart flush, which
					// zeroes the shopping number and falls through so the empty layout is shown
					// below.
					if (what != what_flushUserCart) {
						toast.showToast(msg);
						return;
					} else {
						getMyApplication().setShoppingNumber(0);
						if (LoginUtil.isLogin(ShoppingActivity.this)) {
							getMyApplication().getMain()
									.flushShoppingCatrProCount("yes");
						}
					}
				}

				if (what == what_getdefinfo) {
					if (code.equals("0")) {
						Intent intent = new Intent(ShoppingActivity.this,
								MyShoppingAddOrderActivity.class);
						// msg1 is the selected rows' total price from the adapter at reply time.
						intent.putExtra("msg1",
								adapter_showProductList.getTotlePrice());
						intent.putExtra("msg2", selectProJson);
						intent.putExtra("msg3", entity.getInfo());
						startActivity(intent);
					}
				} else if (what == what_addToUserCart) {
					// 添加，添加成功刷新
					getMyApplication().getShoppingCartNoUser().clear();
					if (code.equals("0")) {
						getData_fulshUserCart();
					}
				} else if (what == what_flushUserCart) {
					if (code.equals("0")) {
						JsonMap<String, Object> data = JsonParseHelper.getJsonMap(entity.getInfo());
						if (data.size()>0) {
							MyLog.logMessage("购物车的刷新返回的数据是", data + "");
							/********** -数据分析- */
							List<JsonMap<String, Object>> VendorList = data.getList_JsonMap("VendorList");
							// 对购物车数量的刷新，由刷新数据的的值进行。
							if (data.getStringNoNull("Total") != null
									&& !data.getStringNoNull("Total").equals(
											"")) {
								getMyApplication().setShoppingNumber(
										Integer.parseInt(data
												.getStringNoNull("Total")));
								getMyApplication().getMain()
										.flushShoppingCatrProCount("yes");
							}
							myClearData(VendorList);
							// Cleared first because updateAdapter appends the new rows to this
							// list.
							getMyApplication().getShoppingCartHasUser().clear();
							setAdapter_productList(VendorList);
						}
					} else {
						// A failed flush leaves the empty-cart layout showing.
						bt_fun.setVisibility(View.INVISIBLE);
						ll_empty.setVisibility(View.VISIBLE);
						ll_notEmpty.setVisibility(View.INVISIBLE);
					}
				} else if (what == what_updataProNumber) {
					// updata后不刷新数据
				} else if (what == what_deleteProNumber) {
					if (code.equals("0")) {
						// A successful delete reloads the cart through onResume.
						onResume();
					}
				}
			} else if (flag == -1) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	private long exitTime = 0;

	@Override
	public void onBackPressed() {
		ExitApp();
	}

	/**
	 * 系统退出：两秒内连按两次返回键退出
	 */
	public void ExitApp() {
		// Presses less than 2000 ms apart exit: at t and t+1500 the app exits; at t and t+2500 the
		// toast shows again and the timer restarts.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.exit_tv_app),
					Toast.LENGTH_LONG).show();
			exitTime = System.currentTimeMillis();
		} else {
			exitApp();
		}
	}

	/**
	 * 退出应用程序
	 */
	public void exitApp() {
		// Killing the process ends every activity at once; System.exit follows it.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);

	}
}
