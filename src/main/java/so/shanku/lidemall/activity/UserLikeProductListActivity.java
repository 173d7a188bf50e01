/*
 * Shows the followed products of the stored user name in a paged list and lets the user unfollow
 * one. onResume and the result from NoNetWorkActivity trigger a full reload through
 * getData_userLikeProducts(true), while the list's load-more listener asks for further pages with
 * false. Every request posts to the server and comes back through callBackResult, which routes on
 * the request tag: list pages go to setAdatper_userLikeProducts, which either replaces or appends
 * to data_productlist. Unfollowing goes through cancelAttention's confirm dialog, which stores the
 * row's Id before getData_deleteUserLike sends it, and a successful delete reloads the whole list.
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
import so.shanku.lidemall.adapter.ProductLikeListAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class UserLikeProductListActivity extends AymActivity
{
	/**
	 * Both tags are passed as the what argument of doPostMap and come back in resultReturn, so
	 * they must differ from each other.
	 */
	public static final int what_guangzhu = 1; // 获取关注的商品数据
	public static final int what_deleteUserLike = 2;// 删除指定用户关注的商品
	@ViewInject(id = R.id.u_l_p_l_lmlv_productlist, itemClick = "pruductItemClick", itemLongClick = "pruductItemLongClick")
	private MyLoadMoreListView lmlv_productList;
	private UserLikeProductListActivity mContext;

	/**
	 * The adapter's per-row cancel button leads to the same confirm dialog as a long press.
	 */
	private ProductLikeListAdapter.BtnCancelLikeCallBack btnCancelLikeCallBack = new ProductLikeListAdapter.BtnCancelLikeCallBack()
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
			// Dismissed on every callback, success or error, because each request shows it first.
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS)
			{
				Integer tag = (Integer) what;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// List replies pass whatever their code is, while delete replies need code "0": a
				// reply with code "1" and tag what_guangzhu still fills the list, but code "1"
				// with tag what_deleteUserLike only shows msg.
				if ("0".equals(code) || tag == what_guangzhu)
				{
					if (tag == what_guangzhu)
					{
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
						setAdatper_userLikeProducts(list_jsonMap);
					}
					else if (tag == what_deleteUserLike)
					{
						toast.showToast(msg);
						// A full reload rather than a local removal, so the list is rebuilt from
						// the server's first page.
						getData_userLikeProducts(true);// 刷新调取数据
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
	 * Backing list shared with the adapter. It is replaced on a first page, appended to on later
	 * pages and set to null by a full reload.
	 */
	private List<JsonMap<String, Object>> data_productlist;
	private BaseAdapter adapter_productlist;
	/**
	 * Id of the row confirmed in the dialog. It is written just before getData_deleteUserLike
	 * reads it.
	 */
	private String Id;
	@ViewInject(id = R.id.rl_nodata)
	private RelativeLayout rlNoData;// 没有关注

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_like_product_list);
		initActivityTitle(R.string.user_like_product_title, true);
		mContext = this;

		// Auto load-more calls loadMoreDataListener, which fetches the next page without clearing.
		lmlv_productList.setAutoLoadMore(true);
		lmlv_productList.openAutoCorrectCurrentPage(10);
		lmlv_productList.setLoadMoreDataListener(loadMoreDataListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The reload below runs whether or not the no-network screen is opened. Request code 404
		// marks that screen's result in onActivityResult.
		if (isNetworkConnected(mContext) == false)
		{
			Intent intent = new Intent(this,NoNetWorkActivity.class);
			startActivityForResult(intent, 404);
		}
		getData_userLikeProducts(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK for request 404 reloads the list. Result code 2 from any started activity
		// closes this screen.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 404)
			{
				getData_userLikeProducts(true);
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
			getData_userLikeProducts(false);
		}
	};

	// 关注的商品listview点击
	public void pruductItemClick(AdapterView<?> adapterView, View view, int position, long l)
	{
		// The product name and id are passed as msg1 and msg2. They are read by position from
		// data_productlist, the same list the adapter shows.
		Intent intent = new Intent(this, MyProductInfoActivity.class);
		intent.putExtra("msg1", data_productlist.get(position).getString("ProductName"));
		intent.putExtra("msg2", data_productlist.get(position).getString("ProductId"));
		startActivity(intent);
	}

	/**
	 * 更新/填充我关注的商品列表数据
	 * @param data
	 */
	private void setAdatper_userLikeProducts(List<JsonMap<String, Object>> data)
	{
		// A current page of 0 means this reply is a first page: it replaces the data and builds a
		// new adapter. Otherwise the rows are appended and the existing adapter is notified.
		if (lmlv_productList.getCurrentPage() == 0)
		{
			// An empty first page hides the list and shows the rlNoData placeholder instead.
			if (data.size() <= 0)
			{
				lmlv_productList.setVisibility(View.GONE);
				rlNoData.setVisibility(View.VISIBLE);
			}
			else
			{
				lmlv_productList.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);
			}
			data_productlist = data;
			// The keys Path, ProductName and price map in order onto the image, name and price
			// views.
			adapter_productlist = new ProductLikeListAdapter(this, data_productlist, R.layout.item_like_product_list, new String[]{"Path", "ProductName", "price"}, new int[]{R.id.i_p_l_aiv_pic, R.id.i_p_l_tv_name, R.id.i_p_l_tv_price}, R.drawable.img_def_product, 10, null, btnCancelLikeCallBack);
			lmlv_productList.setAdapter(adapter_productlist);
		}
		else
		{
			data_productlist.addAll(data);
			adapter_productlist.notifyDataSetChanged();
		}
	}

	// 关注的商品listview长按
	public boolean pruductItemLongClick(AdapterView<?> adapterView, View view, final int position, long l)
	{
		cancelAttention(position);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/**
	 * 取消关注
	 * @param position
	 */
	private void cancelAttention(final int position)
	{
		// Back dismisses the dialog, but a touch outside it does not.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.layout_dialog_cancelattention, null);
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
				Id = data_productlist.get(position).getStringNoNull("Id");
				getData_deleteUserLike();
			}
		});
		dialog.show();
	}

	/**
	 * 获取我关注商品的列表
	 * @param chearAllData
	 */
	private void getData_userLikeProducts(boolean chearAllData)
	{
		loadingToast.show();

		// A full reload detaches the adapter and drops both list references, so the reply is
		// rebuilt as a first page.
		if (chearAllData)
		{
			lmlv_productList.setAdapter(null);
			adapter_productlist = null;
			data_productlist = null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		// Page number and page size come from the list view, so the paging state lives there and
		// not in this activity.
		map.put("currentPage", lmlv_productList.getNextPage());
		map.put("pageSize", lmlv_productList.getPageSize());

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetUserAttention", "data", map, what_guangzhu);
	}

	/**
	 * 删除关注的商品
	 */
	private void getData_deleteUserLike()
	{
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Id", Id);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// Only the follow record's Id is sent. The reply returns with tag what_deleteUserLike.
		getDataUtil.doPostMap("/UserWebService.asmx/DeleteUserAttentionById", "data", map, what_deleteUserLike);
	}
}
