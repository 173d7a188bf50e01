/*
 * Screen for adding a new shipping address or editing an existing one, which posts the result to
 * the user web service. onCreate reads the intent extras, and an address id in "msg1" switches the
 * screen to update mode, which pre-fills the form and keeps the stored area ids. The area is
 * picked through a chain: tapping the area row requests provinces, that reply opens a popup,
 * picking a province requests its cities, and picking a city requests its districts. Every request
 * shares callBackResult, which tells the replies apart by the integer tag passed with each call.
 * Saving checks the form, then posts to the insert or update endpoint depending on the mode.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import so.shanku.lidemall.adapter.AddressSelectAdapter;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class MyAddressEditActivity extends AymActivity {
	// 本类是个人中心->收货地址管理->添加或编辑地址
	@ViewInject(click = "selectArea", id = R.id.editaddress_rl_selectarea)
	private RelativeLayout rl_selctArea;
	@ViewInject(id = R.id.u_n_a_tv_area)
	private TextView tv_selectArea;
	@ViewInject(click = "Isdefault", id = R.id.iv_address_default)
	private ImageView btn_Isdefault;
	/**
	 * State of the default-address toggle; Isdefault flips it, update mode seeds it from the
	 * intent, and it is sent as the IsDefault value.
	 */
	private boolean isDefault = false;
	@ViewInject(id = R.id.u_n_a_et_recipient)
	private EditText et_recipient;
	@ViewInject(id = R.id.u_n_a_et_phone)
	private EditText et_phone;
	@ViewInject(id = R.id.u_n_a_et_address)
	private EditText et_address;
	@ViewInject(id = R.id.rl_address_default)
	private RelativeLayout rl_Isdefault;
	@ViewInject(click = "addNewAddress", id = R.id.u_n_a_ib_config)
	private TextView u_n_a_ib_config;

	/**
	 * Each request passes one of these as its tag, and callBackResult compares the returned tag
	 * against them to decide how to handle the reply.
	 */
	private final int what_saveInfo = 1;
	private final int what_updateInfo = 2;
	private final int what_sheng = 3;
	private final int what_shi = 4;
	private final int what_qu = 5;
	private final int what_isdefault = 6;

	// 与省市区选择有关的插件
	private TextView tv_sheng;
	private TextView tv_shi;
	private TextView tv_qu;
	private TextView tv_cancel;
	private TextView tv_sure;
	private MyLoadMoreListView lmlv_sheng;
	private MyLoadMoreListView lmlv_shi;
	private MyLoadMoreListView lmlv_qu;
	private List<JsonMap<String, Object>> data_sheng;
	private List<JsonMap<String, Object>> data_shi;
	private List<JsonMap<String, Object>> data_qu;
	private AddressSelectAdapter adapterSheng;
	private AddressSelectAdapter adapterShi;
	private AddressSelectAdapter adapterQu;
	private PopupWindow window;

	/**
	 * Index of the chosen row in data_sheng, data_shi and data_qu; -1 means nothing is chosen at
	 * that level, and the confirm button needs all three to be set.
	 */
	private int shengPos = -1;
	private int shiPos = -1;
	private int quPos = -1;

	/**
	 * Filled from the intent extras only in update mode; provinceId, cityId and districtId are
	 * also overwritten when the user confirms an area in the popup.
	 */
	private String address_id;
	private String selectAreaUpdate;
	private String detailUpdate;
	private boolean isDefaultUpdate;
	private String consigneeUpdate;
	private String phoneUpdate;
	private String provinceId;
	private String cityId;
	private String districtId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddressedit);
		Intent intent = getIntent();
		// A non-null "msg1" marks an existing address, and "msg2" to "msg9" carry its area text,
		// detail, default flag, recipient, phone and the three area ids, in that order.
		address_id = intent.getStringExtra("msg1");
		if (address_id != null) {
			selectAreaUpdate = intent.getStringExtra("msg2");
			detailUpdate = intent.getStringExtra("msg3");
			isDefaultUpdate = intent.getBooleanExtra("msg4", false);
			consigneeUpdate = intent.getStringExtra("msg5");
			phoneUpdate = intent.getStringExtra("msg6");
			provinceId = intent.getStringExtra("msg7");
			cityId = intent.getStringExtra("msg8");
			districtId = intent.getStringExtra("msg9");
		}
		// An empty id also counts as add mode; add mode hides the default toggle row and starts
		// the phone field with the logged-in user's phone.
		if (TextUtils.isEmpty(address_id)) {
			initActivityTitle(R.string.u_n_a_title, true);
			rl_Isdefault.setVisibility(View.GONE);
			et_phone.setText(LoginUtil.getUserPhone(this));
		} else {
			initActivityTitle(R.string.u_n_a_title_update, true);
			setDefaultDataForUpdate();
		}
	}

	/**
	 * The annotation on the area row binds this handler; it only starts the province request, and
	 * the popup opens when that reply arrives.
	 */
	public void selectArea(View v) {// 选择地区
		getData_sheng();
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			// The loading indicator is dismissed for every reply, success or error, before the tag
			// is examined.
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {

				// Comparing this Integer with the int constants unboxes it, so the comparison is
				// by value.
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// Any code other than "0" shows the service message and stops there, so a refused
				// save keeps the screen open.
				if (!"0".equals(code)) {
					toast.showToast(msg);
				} else if (what == what_updateInfo || what == what_saveInfo) {

					// A successful insert or update reports RESULT_OK to the caller and closes the
					// screen.
					toast.showToast(msg);
					setResult(RESULT_OK);
					finish();

				} else if (what_sheng == what) {
					// Each province row gets a "select" flag of "false" before the popup is built;
					// an empty list opens no popup.
					List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
					if (list_jsonMap.size() > 0) {
						for (JsonMap<String, Object> map : list_jsonMap) {
							map.put("select", "false");
						}
						ShowPopupWindow(list_jsonMap);
					}
				} else if (what_shi == what) {
					// Cities replace data_shi and the city adapter; an empty reply leaves the
					// previous city list on screen.
					List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
					if (list_jsonMap.size() > 0) {
						for (JsonMap<String, Object> map : list_jsonMap) {
							map.put("select", "false");
						}
						setAdapterDataToShi(list_jsonMap);
					}
				} else if (what_qu == what) {
					// Districts are handled the same way as cities, filling data_qu through
					// setAdapterDataToQu.
					List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
					if (list_jsonMap.size() > 0) {
						for (JsonMap<String, Object> map : list_jsonMap) {
							map.put("select", "false");
						}
						setAdapterDataToQu(list_jsonMap);
					}
				} else if (what_isdefault == what) {
					// Toggling the default reports RESULT_OK but does not finish, so the user can
					// keep editing.
					toast.showToast(msg);
					setResult(RESULT_OK);
				}

			} else if (flag == ACTION_ERR) {
				// On a network failure a generic network error text is shown.
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	/**
	 * A new layout and window are built on each province reply, replacing the views held in the
	 * fields. The empty BitmapDrawable background, together with focusable set to true, lets an
	 * outside touch or the back key dismiss the popup, which sits at the bottom over the submit
	 * area.
	 */
	private void ShowPopupWindow(List<JsonMap<String, Object>> dataProvince) {
		data_sheng = dataProvince;
		View details = findViewById(R.id.ll_btn_submit);
		View selectView = getLayoutInflater().inflate(R.layout.layout_select_area, null);
		tv_cancel = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_cancel);
		tv_sure = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_sure);
		tv_sheng = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_sheng);
		lmlv_sheng = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_sheng);
		setAdapterDataToSheng();
		tv_shi = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_shi);
		lmlv_shi = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_shi);
		tv_qu = (TextView) selectView.findViewById(R.id.selectarea_ppw_tv_qu);
		lmlv_qu = (MyLoadMoreListView) selectView.findViewById(R.id.selectarea_ppw_lmlv_qu);
		window = new PopupWindow(selectView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAtLocation(details, Gravity.BOTTOM, 0, 0);
		tv_cancel.setOnClickListener(ppwItemClickListener);
		tv_sure.setOnClickListener(ppwItemClickListener);
		tv_sheng.setOnClickListener(ppwItemClickListener);
		tv_shi.setOnClickListener(ppwItemClickListener);
		tv_qu.setOnClickListener(ppwItemClickListener);
		lmlv_sheng.setOnItemClickListener(ppwListViewItemClickListener);
		lmlv_shi.setOnItemClickListener(ppwListViewItemClickListener);
		lmlv_qu.setOnItemClickListener(ppwListViewItemClickListener);
	}

	private View.OnClickListener ppwItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel clears the chosen positions only while no area has been confirmed (the area
			// text is empty), so after a confirm the earlier positions survive a cancel.
			if (v.equals(tv_cancel)) {
				if (TextUtils.isEmpty(tv_selectArea.getText().toString())) {
					shengPos = -1;
					shiPos = -1;
					quPos = -1;
				}
				window.dismiss();
			} else if (v.equals(tv_sure)) {
				// Levels are checked as province, then city, then district, and only the first
				// missing one is reported.
				if (shengPos == -1) {
					toast.showToast("请选择您所在的省份");
				} else if (shiPos == -1) {
					toast.showToast("请选择您所在的城市");
				} else if (quPos == -1) {
					toast.showToast("请选择您所在的区域");
				} else {
					// The three names are joined with no separator; for example province "A", city
					// "B" and district "C" give "ABC".
					tv_selectArea.setText(data_sheng.get(shengPos).getStringNoNull("ProvinceName")
							+ data_shi.get(shiPos).getStringNoNull("CityName")
							+ data_qu.get(quPos).getStringNoNull("DistrictName"));
					// Only a confirmed area is saved; a pick cancelled later leaves these ids as they are.
					provinceId = data_sheng.get(shengPos).getStringNoNull("ProvinceID");
					cityId = data_shi.get(shiPos).getStringNoNull("CityID");
					districtId = data_qu.get(quPos).getStringNoNull("DistrictID");
					window.dismiss();
				}
			} else if (v.equals(tv_sheng)) {
				// The three header tabs only move the highlight: the tapped one turns red and the
				// other two gray, and no data is loaded.
				tv_sheng.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_red));
				tv_shi.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
				tv_qu.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
			} else if (v.equals(tv_shi)) {
				tv_shi.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_red));
				tv_sheng.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
				tv_qu.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
			} else if (v.equals(tv_qu)) {
				tv_qu.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_red));
				tv_sheng.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
				tv_shi.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
			}

		}
	};

	private AdapterView.OnItemClickListener ppwListViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.equals(lmlv_sheng)) {
				// Choosing a province clears the city and district choices, since those lists
				// belong to the old province.
				shengPos = -1;
				shiPos = -1;
				quPos = -1;
				shengPos = position;
				tv_shi.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_red));
				tv_sheng.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
				tv_qu.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
				// Whatever the tapped row held before, the two loops leave it true and every other
				// row false. If it was true, the first loop keeps it true and sets the others
				// false. If it was false, the first loop sets it false and the others true, and
				// the second loop then sets it true and the others false.
				boolean select = data_sheng.get(position).getBoolean("select");
				for (int i = 0; i < data_sheng.size(); i++) {
					if (i == position) {
						data_sheng.get(i).put("select", select);
					} else {
						data_sheng.get(i).put("select", !select);
					}
				}
				if (!select) {
					for (int i = 0; i < data_sheng.size(); i++) {
						if (i == position) {
							data_sheng.get(i).put("select", true);
						} else {
							data_sheng.get(i).put("select", false);
						}
					}
				}
				// After the redraw, the cities of the chosen province are requested, and their
				// reply goes to setAdapterDataToShi.
				adapterSheng.notifyDataSetChanged();
				JsonMap<String, Object> province = data_sheng.get(position);
				getData_shi(province.getStringNoNull("ProvinceID"));
				// Setting a null adapter empties the district list so a previous city's districts
				// do not show; the old city list stays until the new cities arrive.
				if (adapterQu != null) {
					adapterQu = null;
					lmlv_qu.setAdapter(adapterQu);
				}
			} else if (parent.equals(lmlv_shi)) {
				// Choosing a city clears only the district choice.
				shiPos = -1;
				quPos = -1;
				shiPos = position;
				tv_qu.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_red));
				tv_shi.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
				tv_sheng.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
				// Flags are rewritten only when the tapped row was not already marked; a tap on a
				// marked row still requests its districts again.
				boolean select = data_shi.get(position).getBoolean("select");
				if (!select) {
					for (int i = 0; i < data_shi.size(); i++) {
						if (i == position) {
							data_shi.get(i).put("select", true);
						} else {
							data_shi.get(i).put("select", false);
						}
					}
				}

				adapterShi.notifyDataSetChanged();
				JsonMap<String, Object> city = data_shi.get(position);
				getData_qu(city.getStringNoNull("CityID"));
			} else if (parent.equals(lmlv_qu)) {
				// District is the last level, so this tap only records the position and marks the
				// row; no request follows.
				quPos = -1;
				quPos = position;
				tv_qu.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_red));
				tv_shi.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
				tv_sheng.setBackground(getResources().getDrawable(R.drawable.layer_list_comment_bg_gray));
				boolean select = data_qu.get(position).getBoolean("select");
				if (!select) {
					for (int i = 0; i < data_qu.size(); i++) {
						if (i == position) {
							data_qu.get(i).put("select", true);
						} else {
							data_qu.get(i).put("select", false);
						}
					}
				}

				adapterQu.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Uses data_sheng, which ShowPopupWindow sets first, and shows each row's ProvinceName in the
	 * item text view.
	 */
	private void setAdapterDataToSheng() {
		adapterSheng = new AddressSelectAdapter(this, data_sheng, R.layout.item_select_address,
				new String[] { "ProvinceName" }, new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
		lmlv_sheng.setAdapter(adapterSheng);
	}

	/**
	 * Both list and adapter are replaced on each city reply, so shiPos always indexes the latest
	 * list.
	 */
	private void setAdapterDataToShi(List<JsonMap<String, Object>> data) {
		data_shi = data;
		adapterShi = new AddressSelectAdapter(this, data_shi, R.layout.item_select_address,
				new String[] { "CityName" }, new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
		lmlv_shi.setAdapter(adapterShi);
	}

	private void setAdapterDataToQu(List<JsonMap<String, Object>> data) {
		data_qu = data;
		adapterQu = new AddressSelectAdapter(this, data_qu, R.layout.item_select_address,
				new String[] { "DistrictName" }, new int[] { R.id.i_tv_select_address_name }, 0, 0, null);
		lmlv_qu.setAdapter(adapterQu);
	}

	/**
	 * Copies the intent values into the form; the area ids are not shown but are kept for the
	 * update request.
	 */
	private void setDefaultDataForUpdate() {
		et_recipient.setText(consigneeUpdate);
		et_phone.setText(phoneUpdate);
		tv_selectArea.setText(selectAreaUpdate);
		et_address.setText(detailUpdate);
		// The toggle starts from the stored default flag.
		isDefault = isDefaultUpdate;
		if (isDefaultUpdate) {
			btn_Isdefault.setImageResource(R.mipmap.address_default_on);
		} else {
			btn_Isdefault.setImageResource(R.mipmap.address_default_off);
		}
	}

	/**
	 * Each tap flips the flag and icon, then posts SetAddressDefault at once with the current
	 * address id and the new flag; the reply comes back under what_isdefault.
	 */
	public void Isdefault(View v) {
		if (isDefault) {
			btn_Isdefault.setImageResource(R.mipmap.address_default_off);
			isDefault = false;
		} else {
			btn_Isdefault.setImageResource(R.mipmap.address_default_on);
			isDefault = true;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("AddressId", address_id);
		map.put("IsDefault", isDefault);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/SetAddressDefault", "addressDefault", map, what_isdefault);
	}

	/**
	 * The save button handler sends no request unless all four fields are non-empty and the phone
	 * passes StringUtil.isMobileNO.
	 */
	public void addNewAddress(View v) {// 添加或更新新地址

		String shouhuaren = et_recipient.getText().toString();
		String dianhua = et_phone.getText().toString();
		String selectArea = tv_selectArea.getText().toString();
		String dizhi = et_address.getText().toString();
		// House number, floor or room, and postcode have no input fields here and are sent as
		// empty strings.
		String hao = "";
		String loushi = "";
		String youbian = "";
		if (TextUtils.isEmpty(shouhuaren) || TextUtils.isEmpty(dianhua) || TextUtils.isEmpty(dizhi)
				|| TextUtils.isEmpty(selectArea)) {
			toast.showToast(R.string.u_n_a_alerm_infonull);
		} else if (!StringUtil.isMobileNO(dianhua)) {
			toast.showToast(R.string.telephoneformat);
		} else {
			// The same test as in onCreate picks insert or update.
			if (TextUtils.isEmpty(address_id)) {// 添加
				getData_saveAddressInfo(shouhuaren, dianhua, hao, loushi, dizhi, youbian);
			} else {// 更新
				getData_updataAddressInfo(shouhuaren, dianhua, hao, loushi, dizhi, youbian);
			}
		}
	}

	/**
	 * Posts the edited fields with the address id to UpdateAddressById, and the reply is handled
	 * under what_updateInfo.
	 */
	private void getData_updataAddressInfo(String consignee, String phone, String hao, String loushi, String detail,
			String postCode) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("consignee", consignee);
		map.put("phone", phone);
		map.put("addressDetailP1", hao);
		map.put("addressDetailP2", loushi);
		// The ids received in the intent are sent, or those of the area confirmed since, so a
		// cancelled pick leaves the area unchanged.
		map.put("province", provinceId);
		map.put("city", cityId);
		map.put("district", districtId);
		// subDistrictId is sent as 0 in both the update and the insert request.
		map.put("subDistrictId", 0);
		map.put("detail", detail);
		map.put("postCode", postCode);
		map.put("userName", LoginUtil.getUserName(MyAddressEditActivity.this));
		map.put("id", address_id);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/UpdateAddressById", "updateadresbyid", map, what_updateInfo);
	}

	/**
	 * Posts the new address to InserAddressById without an id, and the reply is handled under
	 * what_saveInfo.
	 */
	private void getData_saveAddressInfo(String consignee, String phone, String hao, String loushi, String detail,
			String postCode) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("consignee", consignee);
		map.put("phone", phone);
		map.put("addressDetailP1", hao);
		map.put("addressDetailP2", loushi);
		// In add mode the area text is filled only by the confirm button, which also sets these ids.
		map.put("province", provinceId);
		map.put("city", cityId);
		map.put("district", districtId);
		map.put("subDistrictId", 0);
		map.put("detail", detail);
		map.put("postCode", postCode);
		map.put("userName", LoginUtil.getUserName(MyAddressEditActivity.this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/InserAddressById", "inseradres", map, what_saveInfo);
	}

	/**
	 * The province request takes no parameters, and its reply opens the popup.
	 */
	private void getData_sheng() {
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPost("/UserWebService.asmx/GetProvince", what_sheng);
	}

	/**
	 * The chosen province id is posted under "provinceId", and the reply fills the city list.
	 */
	private void getData_shi(String provinceId) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("provinceId", provinceId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetCityByProvinceID", "ProvinceID", map, what_shi);
	}

	/**
	 * The chosen city id is posted under "cityId", and the reply fills the district list.
	 */
	private void getData_qu(String cityId) {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cityId", cityId);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetDistrictByCityID", "CityID", map, what_qu);
	}
}
