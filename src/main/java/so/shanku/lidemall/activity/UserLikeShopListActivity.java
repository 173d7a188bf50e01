/*
 * Shows the followed shops of the stored user name in a paged list and lets the user unfollow one.
 * onResume and the result from NoNetWorkActivity trigger a full reload through
 * getData_userLikeShops(true), while the list's load-more listener asks for further pages with
 * false. Every request comes back through callBackResult, which routes on the request tag: list
 * pages go to setAdatper_userLikeShops to replace or extend data_shoplist. Unfollowing goes
 * through cancelAttention's confirm dialog, which stores the row's VendorId, and
 * getData_deleteUserLike then sends it with the stored user id. A successful cancel reloads the
 * whole list.
 */
package so.shanku.lidemall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import so.shanku.lidemall.adapter.ShopLikeListAdapter;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class UserLikeShopListActivity extends AymActivity
{
	/**
	 * Both tags are passed as the what argument of doPostMap and return in resultReturn, so they
	 * must differ.
	 */
	public static final int what_guangzhu = 1; // 获取关注的店铺数据
	public static final int what_deleteUserLike = 2;// 删除指定用户关注的店铺
	@ViewInject(id = R.id.u_l_p_l_lmlv_shoplist, itemClick = "shopItemClick", itemLongClick = "shopItemLongClick")
	private MyLoadMoreListView lmlv_shopList;
	private UserLikeShopListActivity mContext;

	/**
	 * The adapter's per-row cancel button opens the same confirm dialog as a long press.
	 */
	private ShopLikeListAdapter.BtnCancelLikeCallBack btnCancelLikeCallBack = new ShopLikeListAdapter.BtnCancelLikeCallBack()
	{
		@Override
		public void cancelLikeClick(int position, JsonMap<String, Object> itemData)
		{
			cancelAttention(position);
		}
	};

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult()
	{
		@Override
		public void resultReturn(final int flag, Object what, SingletEntity entity)
		{
			// Dismissed on every callback, because each request shows it before posting.
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS)
			{
				Integer tag = (Integer) what;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// List replies are shown whatever their code is, while cancel replies need code
				// "0". For example, code "1" with tag what_deleteUserLike only shows msg and does
				// not reload.
				if ("0".equals(code) || tag == what_guangzhu)
				{
					if (tag == what_guangzhu)
					{
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
						setAdatper_userLikeShops(list_jsonMap);
					}
					else if (tag == what_deleteUserLike)
					{
						// A server msg of "ok" is replaced by the localized success text. Any
						// other msg is shown as received.
						if ("ok".equals(msg)){
							toast.showToast(getString(R.string.like_shop_cancellike_success));
						}
						else
						{
							toast.showToast(msg);
						}
						// The list reloads after every cancel reply with code "0", whichever
						// message was shown.
						getData_userLikeShops(true);// 刷新调取数据
					}
				}
				else
				{
					toast.showToast(msg);
				}
			}
			else if (flag == ACTION_ERR)
			{
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	/**
	 * Backing list shared with the adapter. It is replaced on a first page, appended to later and
	 * set to null by a full reload.
	 */
	private List<JsonMap<String, Object>> data_shoplist;
	private BaseAdapter adapter_shoplist;
	/**
	 * VendorId of the row confirmed in the dialog. It is written just before
	 * getData_deleteUserLike reads it.
	 */
	private String VendorId;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;// 没有关注

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_like_shop_list);
		initActivityTitle(R.string.like_shop_title, true);
		mContext = this;

		lmlv_shopList.setAutoLoadMore(true);
		lmlv_shopList.openAutoCorrectCurrentPage(10);
		lmlv_shopList.setLoadMoreDataListener(loadMoreDataListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The reload below runs whether or not the no-network screen is started. Its result
		// arrives under request code 404.
		if (isNetworkConnected(mContext) == false)
		{
			Intent intent = new Intent(this,NoNetWorkActivity.class);
			startActivityForResult(intent, 404);
		}
		getData_userLikeShops(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK for request 404 reloads the list. Result code 2 from any started activity
		// finishes this screen.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 404)
			{
				getData_userLikeShops(true);
			}
		}
		else if (resultCode == 2)
		{
			mContext.finish();
		}
	}

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener()
	{
		@Override
		public void loadMore()
		{
			getData_userLikeShops(false);
		}
	};

	// 关注的店铺listview点击
	public void shopItemClick(AdapterView<?> adapterView, View view, int position, long l)
	{
		// The shop name and id are passed as msg1 and msg2, read by position from data_shoplist,
		// the list the adapter shows.
		Intent intent = new Intent(this, ProductInfoShopInfoActivity.class);
		intent.putExtra("msg1", data_shoplist.get(position).getString("VendorName"));
		intent.putExtra("msg2", data_shoplist.get(position).getString("VendorId"));
		startActivity(intent);
	}

	/**
	 * 更新/填充我关注的店铺列表数据
	 * @param data
	 */
	private void setAdatper_userLikeShops(List<JsonMap<String, Object>> data)
	{
		MyLog.logMessage("SSSSSS",data+"");
		// A current page of 0 treats the reply as a first page, with new data and a new adapter.
		// Any other page appends the rows and notifies the existing adapter.
		if (lmlv_shopList.getCurrentPage() == 0)
		{
			// An empty first page swaps the list for the rlNoData placeholder.
			if (data.size() <= 0)
			{
				lmlv_shopList.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			}
			else
			{
				lmlv_shopList.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_shoplist = data;
			MyLog.logMessage("DDDDDDDDD",data_shoplist+"");
			// VendorLogo, VendorName and CategoryName bind in order to the image, name and
			// description views.
			adapter_shoplist = new ShopLikeListAdapter(this, data_shoplist, R.layout.new_item_like_shop_list, new String[]{"VendorLogo", "VendorName", "CategoryName"}, new int[]{R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_desc}, R.drawable.img_def_product, 10, null, btnCancelLikeCallBack);
			lmlv_shopList.setAdapter(adapter_shoplist);
		}
		else
		{
			data_shoplist.addAll(data);
			adapter_shoplist.notifyDataSetChanged();
		}
	}

	// 关注的店铺listview长按
	public boolean shopItemLongClick(AdapterView<?> adapterView, View view, final int position, long l)
	{
		cancelAttention(position);
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}

	/**
	 * 取消关注
	 * @param position
	 */
	private void cancelAttention(final int position)
	{
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		// Back dismisses the dialog, but a touch outside it does not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.layout_dialog_cancelattention_shop, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
		TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
		dialog.setContentView(view);

		tvCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.cancel();
				// 删除关注
				VendorId = data_shoplist.get(position).getStringNoNull("VendorId");
				getData_deleteUserLike();
			}
		});
		dialog.show();
	}

	/**
	 * 获取我关注的列表
	 * @param chearAllData
	 */
	private void getData_userLikeShops(boolean chearAllData)
	{
		loadingToast.show();

		// A full reload detaches the adapter and drops both references, so the reply is rebuilt as
		// a first page.
		if (chearAllData)
		{
			lmlv_shopList.setAdapter(null);
			adapter_shoplist = null;
			data_shoplist = null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		// The page number and size come from the list view, which holds the paging state.
		map.put("currentPage", lmlv_shopList.getNextPage());
		map.put("pageSize", lmlv_shopList.getPageSize());
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetCollectVendor", "data", map, what_guangzhu);
	}

	/**
	 * 删除关注的店铺
	 */
	private void getData_deleteUserLike()
	{
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		// Cancelling a shop identifies the follow by user id and VendorId.
		map.put("UserId", LoginUtil.getUserId(this));
		map.put("VendorId", VendorId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/CancelStore", "data", map, what_deleteUserLike);
	}
}
