/*
 * Binds the user's saved recipient addresses. Each row marks the default address with a checked or
 * unchecked drawable beside its label. Three taps act outside the adapter: the label and the
 * delete text report the position to the callbackForPosition given at construction, and the edit
 * text starts MyAddressEditActivity with the address fields as extras. The list is read by
 * position on every bind and click, and getSelectPosition scans it to find the default.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.lidemall.R;
import so.shanku.lidemall.activity.MyAddressEditActivity;

public class ShoppingUserRecipientAdapter extends HasClickAdapter {

	private Context context;

	private List<JsonMap<String, Object>> data;
	private int defaultImgResource;

	private int selectPosition;
	private callbackForPosition cb;

	/**
	 * Scans the whole list and overwrites selectPosition on each match, so the last row whose
	 * isDefault is true wins; with no match, or an empty list, it returns -1. Example: isDefault
	 * true at indexes 1 and 3 gives 3.
	 */
	public int getSelectPosition() {
		selectPosition = -1;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getBoolean("isDefault")) {
				selectPosition = i;
			}
		}
		return selectPosition;
	}



	public ShoppingUserRecipientAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener itemOneViewClickListener,
			callbackForPosition cb) {
		super(context, data, resource, from, to, defaultImgResource, resId,
				itemOneViewClickListener);
		this.context = context;
		this.data = data;
		this.defaultImgResource = defaultImgResource;
		this.cb = cb;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		ImageView view = (ImageView) v
				.findViewById(R.id.i_s_u_r_i_ib_chooice);

		TextView tv_isdefault = (TextView) v
				.findViewById(R.id.address_tv_text_isdefault);

		if (data.get(position).getBoolean("isDefault")) {
			Drawable drawable = context.getResources().getDrawable(
					R.mipmap.newshoppingok);
			// setCompoundDrawables draws nothing for a drawable without bounds, so bounds are
			// first set to the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_isdefault.setCompoundDrawables(drawable, null, null, null);

		} else {
			Drawable drawable = context.getResources().getDrawable(
					R.mipmap.register_nocheck);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_isdefault.setCompoundDrawables(drawable, null, null, null);
		}

		tv_isdefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cb.sendPosition(position, true);
			}
		});

		TextView tv_edit = (TextView) v
				.findViewById(R.id.address_tv_bianji);
		tv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyAddressEditActivity.class);
	
				// Without an id, only msg1 is sent and the edit screen receives no address fields.
				intent.putExtra("msg1", data.get(position).getString("id"));

				if (data.get(position).getString("id") != null) {
					String consigneeAddress = data.get(position).getStringNoNull("consigneeAddress");
					String detail = data.get(position).getStringNoNull("detail");
					// The area is everything in consigneeAddress before detail: for "Region Street
					// 5" and detail "Street 5" it is "Region ". detail must occur in
					// consigneeAddress, otherwise indexOf gives -1 and substring throws; an empty
					// detail gives an empty area.
					String selectArea = consigneeAddress.substring(0,
							consigneeAddress.indexOf(detail));
	
					intent.putExtra("msg2", selectArea);
					intent.putExtra("msg3", detail);
					intent.putExtra("msg4", data.get(position).getBoolean(
							"isDefault"));
					intent.putExtra("msg5", data.get(position).getStringNoNull("consignee"));
					intent.putExtra("msg6",
							data.get(position).getStringNoNull("phone"));
					intent.putExtra("msg7",
							data.get(position).getStringNoNull("province"));
					intent.putExtra("msg8",
							data.get(position).getStringNoNull("city"));
					intent.putExtra("msg9",
							data.get(position).getStringNoNull("district"));
				}
				context.startActivity(intent);
			}
		});

		TextView tv_delete = (TextView) v
				.findViewById(R.id.address_tv_shanchu);
		tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Delete taps use the same callback as default taps, so the receiver can tell them
				// apart only by the false flag.
				cb.sendPosition(position, false);
			}
		});

		return v;
	}

	public interface callbackForPosition {// 自定义一个接口

		/**
		 * isDefaultTap is true for a default-address tap and false for a delete tap.
		 */
		void sendPosition(int selectPosition, boolean isDefaultTap);

	}
}
