/*
 * Fills rows of the user's followed-shops list. Each row gets a shop name, a logo loaded through
 * Picasso, a star rating and a cancel-follow button. The base HasClickAdapter does the generic
 * field binding and the resId click wiring. This class then overwrites those views per row. Taps
 * on the cancel button go to the BtnCancelLikeCallBack supplied at construction, together with the
 * row's position and data map. That callback must be non-null, because it is called without a
 * check.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.view.LayoutProductCommentStartView;

public class ShopLikeListAdapter extends HasClickAdapter {
	private Context mContext;
	/**
	 * Stored only here. The base class receives the same id for its own click handling.
	 */
	private int resId = 0;

	private List<JsonMap<String, Object>> data;
	/**
	 * Invoked directly from the cancel button's click handler, so it must not be null.
	 */
	private BtnCancelLikeCallBack btnCancelLikeCallBack;

	public ShopLikeListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, int defaultImgResource,
			int resId, ItemOneViewClickListener clickListener,
			BtnCancelLikeCallBack btnCancelLikeCallBack) {
		super(context, data, resource, from, to, defaultImgResource,
				resId, clickListener);
		// Unchecked cast. Every element must be a JsonMap.
		this.data = (List<JsonMap<String, Object>>) data;
		this.resId = resId;
		this.btnCancelLikeCallBack = btnCancelLikeCallBack;
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
        // 商店名称 name
		TextView tvName = (TextView) v.findViewById(R.id.i_p_l_tv_name);
		tvName.setText(data.get(position).getStringNoNull("VendorName"));
        // 取消关注 btn
		TextView btnCancel = (TextView) v.findViewById(R.id.item_like_list_btncancel);

		// A new listener is set on each bind, capturing this call's position. A recycled row
		// therefore reports its current item, not the item it first showed.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnCancelLikeCallBack.cancelLikeClick(position, data.get(position));
			}
		});
		// Logs the raw logo value before the empty check.
		MyLog.logMessage("WWWWWWWWWWW",data.get(position).getString("VendorLogo"));
        // 商店 Logo img
		ImageView ivPic = (ImageView) v.findViewById(R.id.i_p_l_aiv_pic);

		if (!TextUtils.isEmpty(data.get(position).getStringNoNull("VendorLogo"))) {
			// Both memory policies make Picasso skip reading from and writing to its memory cache,
			// so each bind requests the logo again. The placeholder shows while loading and on
			// error.
			Picasso.with(mContext).load(data.get(position).getStringNoNull("VendorLogo")).placeholder(R.drawable.img_def_product).error(R.drawable.img_def_product)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
					into(ivPic);
		} else {
			// The default is set explicitly, and a load still pending for the row is cancelled,
			// because a recycled ImageView may still hold or receive the previous row's logo.
			Picasso.with(mContext).cancelRequest(ivPic);
			ivPic.setImageResource(R.drawable.img_def_product);
		}

		LayoutProductCommentStartView item_like_list_shopstar = (LayoutProductCommentStartView) v.findViewById(R.id.item_like_list_shopstar);
		// A rating of 0 or below is shown as the full five stars rather than as none.
		int star = data.get(position).getInt("VendorCommon");
		if (star <= 0) {
			item_like_list_shopstar.setStartNum(5);
		} else {
			item_like_list_shopstar.setStartNum(star);
		}
		return v;
	}

	public interface BtnCancelLikeCallBack {
		void cancelLikeClick(int pos, JsonMap<String, Object> item);
	}

}
