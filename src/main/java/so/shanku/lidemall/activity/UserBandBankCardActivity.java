/*
 * Binds a bank card to the logged-in account. goSubmit checks that bank name, holder and card
 * number are filled and that the number passes CheckBankNumber.luhmCheck, then goBandingBankCard
 * posts them with the user name. callBackResult closes the screen only on a fully successful
 * reply.
 */
package so.shanku.lidemall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.CheckBankNumber;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 
 * 绑定银行卡
 */
public class UserBandBankCardActivity extends AymActivity {
	@ViewInject(id = R.id.user_bandcard_et_bank)
	private EditText etBank;// 开户行
	@ViewInject(id = R.id.user_bandcard_et_user)
	private EditText etUser;// 户主名

	@ViewInject(id = R.id.user_bandcard_et_number)
	private EditText etNo;// 卡号

	@ViewInject(id = R.id.user_bandcard_btn_sure, click = "goSubmit")
	private TextView btnSure;// 确认
	/**
	 * Request code passed to doPostMap and compared with reqCode in callBackResult.
	 */
	public static final int what_gosubmit = 1;// 绑定

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_bandbankcard);
		initActivityTitle(R.string.user_bankcard_list_title, true);
	}

	// 确认
	public void goSubmit(View v) {
		if (TextUtils.isEmpty(etBank.getText().toString().trim())) {
			toast.showToast(R.string.bandcard_msg_notnull_openbank);
		} else if (TextUtils.isEmpty(etUser.getText().toString().trim())) {
			toast.showToast(R.string.bandcard_msg_notnull_openuser);
		} else if (TextUtils.isEmpty(etNo.getText().toString().trim())) {
			toast.showToast(R.string.bandcard_msg_notnull_bankno);
		} else {
			String card = etNo.getText().toString().trim();
			// luhmCheck returns a string: "true" passes, "" shows the generic invalid-number
			// message, and any other text is shown as the message itself.
			if (!"true".equals(CheckBankNumber.luhmCheck(card))) {
				if ("".equals(CheckBankNumber.luhmCheck(card))) {
					toast.showToast(getResources().getString(
							R.string.bandcard_msg_false_bankno));
				} else {
					toast.showToast(CheckBankNumber.luhmCheck(card));
				}
			} else {
				goBandingBankCard(etBank.getText().toString().trim(), etNo
						.getText().toString().trim(), etUser.getText()
						.toString().trim());
			}
		}
	}

	// 去绑定银行卡
	private void goBandingBankCard(String bankName, String bankNo,
			String bankAccountName) {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		// The account comes from LoginUtil, not from a field on this screen.
		params.put("UserAccount", LoginUtil.getUserName(this));
		params.put("BankName", bankName);
		params.put("BankNo", bankNo);
		params.put("BankAccountName", bankAccountName);

		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/AddUserAccountBank", "data",
				params, what_gosubmit);

	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

		@Override
		public void resultReturn(int result_state, Object reqCode,
				SingletEntity result) {
			loadingToast.dismiss();
			if (result_state == ACTION_SUCCESS) {

				Integer what = (Integer) reqCode;
				String code = result.getCode();
				String msg = result.getMsg();
				if ("0".equals(code)) {
					// reqCode is unboxed for the comparison with the int constant.
					if (what == what_gosubmit) {
						// With code "0" but a message other than "ok", the loader is dismissed and
						// the screen stays open with no toast.
						if ("ok".equals(msg)) {
							toast.showToast(R.string.bandcard_msg_success);
							finish();
						}

					}
				} else {
					toast.showToast(msg);
				}

			} else if (result_state == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}

		}
	};
}
