/*
 * Lists an order's items grouped by vendor. Each row shows the shop name, an editable note and a
 * nested non-scrolling list of that vendor's ShoppingCartList products. Notes are written back
 * into the vendor's own JsonMap under "Remarkdata" plus the position, as a map holding Remark, so
 * they survive view recycling. The note field's tag holds the row position and is refreshed on
 * every bind, and the text watcher reads it to know which vendor to write to. When flag is true,
 * every bind clears the shown note.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.lidemall.R;
import so.shanku.lidemall.activity.ProductInfoShopInfoActivity;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.view.ListViewNoScroll;

public class MyShoppingAddorderParentAdapter2 extends BaseAdapter {
	private Context mContext;
	private List<JsonMap<String, Object>> VendorList;
	/**
	 * Position of the note field last touched, read from its tag on finger-up; -1 until then.
	 */
	private Integer index = -1;
	/**
	 * Last non-empty note typed in row 0. It decides what an empty row-0 field saves.
	 */
	private String firstRowRemark="";//写备注用的
	private boolean flag = false;

	public MyShoppingAddorderParentAdapter2(Context context,
			List<JsonMap<String, Object>> vendorList, boolean flag) {
		super();
		mContext = context;
		VendorList = vendorList;
		this.flag = flag;

		MyLog.logMessage("数据是", "" + vendorList);
	}

	@Override
	public int getCount() {

		return VendorList.size();
	}

	@Override
	public JsonMap<String, Object> getItem(int positon) {
		return VendorList.get(positon);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_myshoppingaddorder_list_parent, null);
			viewHolder.tv_vendorname = (TextView) convertView
					.findViewById(R.id.i_s_addorder_tv_vendorname);
			viewHolder.i_s_addorder_rl_vendorname = (RelativeLayout) convertView
					.findViewById(R.id.i_s_addorder_rl_vendorname);
			viewHolder.tv_vendornote = (EditText) convertView
					.findViewById(R.id.et_vendor_note);
			viewHolder.lvns = (ListViewNoScroll) convertView
					.findViewById(R.id.i_s_o_lmlv_order_son);

			// The tag is set before the watcher is attached, so the very first text change already
			// knows its row.
			viewHolder.tv_vendornote.setTag(position);
			viewHolder.tv_vendornote.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = (Integer) v.getTag();
					}
					// Returning false lets the EditText still handle the touch and take focus.
					return false;
				}
			});
			// Created only when a row is inflated. It writes to the row in the field's current tag,
			// so a recycled view stores notes for the vendor it now shows.
			class MyTextWatcher implements TextWatcher {

				private ViewHolder mHolder;

				public MyTextWatcher(ViewHolder holder) {
					super();
					this.mHolder = holder;
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Reads the row from the tag at the moment of the change, not the position in
					// effect when the watcher was created.
					int position = (Integer) mHolder.tv_vendornote.getTag();
					try {
						// 不为空
						if (s != null && !"".equals(s.toString())) {
							// Each change stores a new Remark map in place of the old one. For
							// example, typing "ab" in row 2 stores {Remark: ab} under Remarkdata2.
							JsonMap<String, Object> Remarkdata = new JsonMap<String, Object>();
							Remarkdata.put("Remark",s.toString());
							VendorList.get(position).put("Remarkdata"+position,Remarkdata);
							if(position==0){
								firstRowRemark = s.toString();
							}
							// 为空
						} else {
							JsonMap<String, Object> Remarkdata = new JsonMap<String, Object>();
							// For row 0, an empty field keeps firstRowRemark unless that remark is
							// one character long. Deleting down to "a" and then to "" saves an
							// empty Remark. A setText("") during binding while firstRowRemark is
							// "ab" keeps "ab".
							if(position == 0){
								if(TextUtils.isEmpty(firstRowRemark)){
									Remarkdata.put("Remark","");
									VendorList.get(position).put("Remarkdata"+position,Remarkdata);
								}else{
									if(firstRowRemark.length()==1){
										Remarkdata.put("Remark","");
										VendorList.get(position).put("Remarkdata"+position,Remarkdata);
									}else{
										Remarkdata.put("Remark",firstRowRemark);
										VendorList.get(position).put("Remarkdata"+position,Remarkdata);
									}
								}
								
							}else{
								Remarkdata.put("Remark","");
								VendorList.get(position).put("Remarkdata"+position,Remarkdata);
							}
						}

					} catch (Exception e) {
						// Any exception is printed and that text change is otherwise dropped.
						e.printStackTrace();
					}

				}

			}
			viewHolder.tv_vendornote.addTextChangedListener(new MyTextWatcher(
					viewHolder));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled view now shows a different vendor, so its tag moves to this position
			// before setText below fires the existing watcher.
			viewHolder.tv_vendornote.setTag(position);
		}
		viewHolder.tv_vendornote.clearFocus();

		// The setText calls below fire the watcher, which stores the shown text back into this
		// row's map. For rows other than 0, an empty field leaves an empty Remark entry.
		JsonMap<String, Object> Remarkdata = VendorList.get(position).getJsonMap("Remarkdata" + position);
		if (Remarkdata != null && Remarkdata.size()>0) {
			viewHolder.tv_vendornote.setText(Remarkdata.getStringNoNull("Remark"));
		} else {
			viewHolder.tv_vendornote.setText("");
		}
		MyLog.logMessage("111111111111",""+flag);
		// The clearing runs after the stored note was applied. The watcher then saves an empty
		// Remark for rows other than 0.
		if (flag) {
			viewHolder.tv_vendornote.setText("");
		}
		JsonMap<String, Object> Vendordata = VendorList.get(position).getJsonMap(
				"Vendor");
		// The Vendor map must be present. Its ShopName is shown here and, together with Id, passed
		// to the shop page on tap.
		viewHolder.tv_vendorname.setText(Vendordata.getStringNoNull("ShopName"));

		viewHolder.i_s_addorder_rl_vendorname
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext,
								ProductInfoShopInfoActivity.class);

						intent.putExtra("msg1", Vendordata.getStringNoNull("ShopName"));

						intent.putExtra("msg2",
								Vendordata.getStringNoNull("Id"));

						// The shop page opens only when both ShopName and Id are non-empty.
						if (!TextUtils.isEmpty(Vendordata.getStringNoNull("ShopName"))
								&& !TextUtils.isEmpty(Vendordata.getStringNoNull("Id"))) {
							mContext.startActivity(intent);
						}
					}
				});

		List<JsonMap<String, Object>> productData = VendorList.get(position).getList_JsonMap("ShoppingCartList");

		// A new product adapter is built on every bind, over this vendor's own cart list.
		BaseAdapter adapter = new AddOrderProductAdapter(mContext, productData,
				R.layout.item_new_shopping_addrder, new String[] {"ProductSaleName","ProductPic",  "Amount" },
				new int[] { R.id.i_s_a_o_tv_productname, R.id.i_s_pl_aiv_pic1,  R.id.i_s_a_o_tv_productnum }, 0);
		viewHolder.lvns.setAdapter(adapter);

		return convertView;
	}

	/**
	 * Views cached once per inflated row and stored as that row's tag.
	 */
	class ViewHolder {
		private TextView tv_vendorname;
		private RelativeLayout i_s_addorder_rl_vendorname;
		private EditText tv_vendornote;
		private ListViewNoScroll lvns;
	}



}
