/*
 * Lets the user apply to withdraw cash to a bound bank card. The balance arrives as the "msg1"
 * extra, and the card list is fetched on create; the first card fills the card fields. A popup
 * lets the user pick another card, which is taken only if its UserStatus is 1. commitMoney checks
 * the typed amount against the balance and a whole-multiple-of-ten rule before posting the
 * application. The shared callback is keyed by the Integer tag and closes the screen on success,
 * while onTextChanged keeps the amount field to at most two decimals and no stray leading zero.
 */
package so.shanku.lidemall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.SelectBankAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.ListViewNoScroll;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class MyCashoftixianActivity extends AymActivity implements TextWatcher {

	/**
	 * Tags handed to doPostMap and returned as the callback's tag to choose the reply branch.
	 */
	private final int what_bankList = 0;
	private final int what_applyCash = 1;

	/**
	 * Card rows from the server, each given a "select" flag by this class; the popup's adapter
	 * wraps this same list, so the marks persist between popups.
	 */
	private List<JsonMap<String, Object>> data_banklist;

	@ViewInject(id = R.id.user_acount_tv_user_name)
	private TextView tv_user_name;

	@ViewInject(id = R.id.user_acount_tv_bank_name)
	private TextView tv_bank_name;

	@ViewInject(id = R.id.user_acount_et_apply_money)
	private EditText et_apply_money;

	@ViewInject(id = R.id.user_acount_tv_money)
	private TextView tv_money;

	@ViewInject(id = R.id.btn_apply_money, click = "commitMoney")
	private TextView bt_apply_money;

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				// 判断返回数据是否正确
				if ("0".equals(code)) {
					if (what == what_bankList) {
						if (code.equals("0")) {
							List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
							if (list_jsonMap.size() > 0) {
								setData_bankList(list_jsonMap);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(MyCashoftixianActivity.this);

								builder.setTitle("提示").setMessage("您还没有绑定银行卡").setPositiveButton("去绑定银行卡", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(MyCashoftixianActivity.this, UserBankCardListActivity.class);
										startActivity(intent);
										MyCashoftixianActivity.this.finish();
									}
								}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										MyCashoftixianActivity.this.finish();
									}
								}).show();
							}
						} else {
							toast.showToast(msg);
						}
					} else if (what == what_applyCash) {
						// Success needs code "0" and the message "ok"; any other message with code
						// "0" leaves the screen open without a toast.
						if (code.equals("0")) {
							if ("ok".equals(msg)) {
								toast.showToast("结算成功");
								MyCashoftixianActivity.this.finish();
							}
						} else {
							toast.showToast(msg);
						}
					}
				} else {
					toast.showToast(msg);
				}
			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycash_tixian);
		initActivityTitle(R.string.cash_user_btn_apply2, true);
		// Shown as the balance; commitMoney later parses this same text with Double.parseDouble.
		tv_money.setText(getIntent().getStringExtra("msg1"));
		et_apply_money.addTextChangedListener(this);
		getData_bankList();
	}
	/**
	 * Index of the last row tapped in the popup. It starts at 0 to match the first card marked by
	 * setData_bankList and is not reset when the popup reopens.
	 */
	private int selectPos=0;
	private void setData_bankList(List<JsonMap<String, Object>> data) {
		// Marks only the first card as selected, matching the card shown in the fields below.
		for (int i = 0; i < data.size(); i++) {
			if(i==0)
		data.get(i).put("select", true);
	else
		data.get(i).put("select", false);
		}
		data_banklist = data;
		tv_bank_name.setText(data_banklist.get(0).getStringNoNull("BankName"));
		tv_user_name.setText(data_banklist.get(0).getStringNoNull("BankAccountName"));
		tv_apply_cardnum.setText(data_banklist.get(0).getStringNoNull("BankNo"));
		// tv_user_cardid receives the card's Id, which commitMoney requires and
		// getData_userconfirm sends as BankId.
		tv_user_cardid.setText(data_banklist.get(0).getStringNoNull("Id"));
 	}
	private PopupWindow ppwSelectBank;
	private BaseAdapter adapter;
	private ListViewNoScroll lvns;
	private TextView tvSure;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// selectPos changes on every tap, but the list redraws only when the tapped row was
			// not already marked.
			selectPos=position;
			boolean select = data_banklist.get(position).getBoolean("select");
			if (!select) {
				for (int i = 0; i < data_banklist.size(); i++) {
					if (i == position) {
						data_banklist.get(i).put("select", true);
					} else {
						data_banklist.get(i).put("select", false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	@ViewInject(id = R.id.tv_user_cardid)
	private TextView tv_user_cardid;
	@ViewInject(click = "getMorecardnum",id = R.id.user_acount_tv_apply_card)
	private TextView tv_apply_cardnum;

	public void getMorecardnum(View view) {
		// The popup is offered only when there is another card to switch to. Until the card list
		// has come back there is none.
		if(data_banklist != null && data_banklist.size()>1){
			showPpw();
		}else{
		Toast.makeText(getApplicationContext(), "您没有更多的银行卡可供选择!",
				Toast.LENGTH_LONG).show();
		}
	}

	// 点击页面其他区域弹出窗口消失
	private void showPpw() {
		 View details = findViewById(R.id.llgetcash);

		View view = getLayoutInflater().inflate(R.layout.ppw_getcash_selectbank,
				null);
		lvns = (ListViewNoScroll) view.findViewById(R.id.lmlv_selectbank);
		tvSure = (TextView) view.findViewById(R.id.tv_sure);
		// The adapter wraps data_banklist itself, so flag changes made by itemClickListener appear
		// after notifyDataSetChanged.
		adapter = new SelectBankAdapter(this, data_banklist, R.layout.listview_item_cardnum, new String[] { "Str" },
				new int[] { R.id.tv_item_cardnum }, 0);
		lvns.setAdapter(adapter);
		lvns.setOnItemClickListener(itemClickListener);
		tvSure.setOnClickListener(clickListener);
		// A new popup and adapter are built on every call.
		ppwSelectBank = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		ppwSelectBank.setAnimationStyle(R.style.popwindow_anim_style);
		// A background drawable together with setOutsideTouchable is what lets PopupWindow close
		// on a touch outside it.
		ppwSelectBank.setBackgroundDrawable(new BitmapDrawable());
		ppwSelectBank.setFocusable(true);
		ppwSelectBank.setOutsideTouchable(true);
		// setWindowAlpa is called with true when the popup is shown and with false on any
		// dismissal, including outside touches, so the two calls stay paired.
		ppwSelectBank.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpa(false);
			}
		});
		ppwSelectBank.showAtLocation(details, Gravity.BOTTOM, 0, 0);
		setWindowAlpa(true);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Status 1 takes the card (its Id with it) and closes the popup. Status 0 reports that
			// the card is in review and keeps the popup open.
			int status = data_banklist.get(selectPos).getInt("UserStatus");
			// Any other status leaves both the fields and the popup unchanged.
			if (status == 0) {
				toast.showToast("该银行卡正在审核中，请重新选择");
			} else if (status == 1) {
				tv_user_cardid.setText(data_banklist.get(selectPos).getStringNoNull("Id"));
				tv_apply_cardnum.setText(data_banklist.get(selectPos).getStringNoNull("BankNo"));
				tv_bank_name.setText(data_banklist.get(selectPos).getStringNoNull("BankName"));
				tv_user_name.setText(data_banklist.get(selectPos).getStringNoNull("BankAccountName"));
 				ppwSelectBank.dismiss();
			}
		}
	};
	public void commitMoney(View view) {
		// Checks run in order: empty amount, card id present, not above the balance, not zero,
		// then a whole multiple of ten. A missing card id returns without any message.
		if (TextUtils.isEmpty(et_apply_money.getText().toString())) {
			toast.showToast(R.string.apply_money2);
		} else {
			if (!TextUtils.isEmpty(tv_user_cardid.getText().toString())) {
				 double applyMoney = Double.parseDouble(et_apply_money.getText().toString());
				double balance =Double.parseDouble(tv_money.getText().toString());
				if (applyMoney>balance) {
			       toast.showToast(R.string.apply_moneymax2);
				}else{
					if (Double.parseDouble(et_apply_money.getText().toString())==0) {
					toast.showToast(R.string.apply_moneymin2);
					}else{
						if (!TextUtils.isEmpty(et_apply_money.getText().toString().trim())) {
							// string转换Integer，小数金额不符合规则
							int change_point;
							try {
								// Trace: "30" gives 30 and passes; "25" leaves a remainder of 5
								// and is rejected; "30.5" throws, becomes -1 and is rejected.
								// Decimals that onTextChanged allows therefore never pass this
								// check.
								change_point = Integer.parseInt(et_apply_money.getText().toString().trim());
							} catch (NumberFormatException e) {
								change_point = -1;
							}
							// 对输入积分规则判断
							if (change_point <= 0 || change_point % 10 != 0) {
								toast.showToast(getResources().getString(  R.string.point_change_point_rule2));
								return;
							}
						}

						// The typed text is sent unchanged as Price, with the card Id from
						// tv_user_cardid.
						getData_userconfirm(et_apply_money.getText().toString(),
								tv_user_cardid.getText().toString());
					}
				}

			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trace "12.345": 6 - 1 - 2 = 3, which is more than 2, so the text is cut at indexOf + 3
		// to "12.34". setText calls this method again with the new text, which then passes
		// untouched.
		if (s.toString().contains(".") 
				&& s.length()-1-s.toString().indexOf(".") > 2) {
			s = s.toString().subSequence(0,
					s.toString().indexOf(".") + 3);
			et_apply_money.setText(s);
			et_apply_money.setSelection(s.length());
		}
		// A lone "." becomes "0." with the cursor placed after the dot.
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			et_apply_money.setText(s);
			et_apply_money.setSelection(2);
		}

		// A leading zero followed by a digit collapses to "0": "05" becomes "0", while "0.5" is
		// kept because its second character is the dot.
		if (s.toString().startsWith("0")
				&& s.toString().trim().length() > 1
				&& !s.toString().substring(1, 2).equals(".")) {
			et_apply_money.setText(s.subSequence(0, 1));
			et_apply_money.setSelection(1);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		}

	private void getData_bankList() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", LoginUtil.getUserName(this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetUserAccountBankListByuserName", "data",map, what_bankList);
	}

	private void getData_userconfirm(String applymoney,String cardid) {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserId", LoginUtil.getUserId(this));
		// BankId is the card Id parsed as a long.
		params.put("BankId", Long.parseLong(cardid));
		params.put("Price", applymoney);
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/ApplyToCash", "data", params, what_applyCash);
	}
	 
 
}
