/*
 * Shows the security-center menu and opens the matching screen for whichever of the five rows is
 * tapped. Every row is bound to ItemClick through its ViewInject click attribute, and ItemClick
 * picks the target screen by switching on the view id.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;

public class SafeCenterActivity extends AymActivity {
	@ViewInject(click = "ItemClick", id = R.id.safecenter_ll_bandingbank)
	private RelativeLayout llBandingBank;// 银行卡绑定

	@ViewInject(click = "ItemClick", id = R.id.safecenter_ll_changephone)
	private RelativeLayout llChangePhone;// 更改手机绑定

	@ViewInject(click = "ItemClick", id = R.id.safecenter_ll_updatepwd)
	private RelativeLayout llUpdatePwd;// 更改密码
	
	@ViewInject(click = "ItemClick", id = R.id.safecenter_rl_address)
	private RelativeLayout safecenter_rl_address;// 收货地址
	
	@ViewInject(click = "ItemClick", id = R.id.safecenter_ll_paypwd)
	private RelativeLayout safecenter_ll_paypwd;// 支付密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safecenter);
		initActivityTitle(R.string.safecenter_title2, true);
	}

	/**
	 * Each case builds its own explicit Intent, so the empty one made first remains only when no
	 * id matches, and then nothing is started. The address row passes "UserActivity" as both msg1
	 * and msg3 to the recipient screen.
	 */
	public void ItemClick(View view) {
		int id = view.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.safecenter_ll_updatepwd:// 更换密码
			intent = new Intent(SafeCenterActivity.this,
					UpdatePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.safecenter_ll_changephone:// 更换绑定手机
			intent = new Intent(SafeCenterActivity.this,
					ChangePhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.safecenter_ll_bandingbank:// 银行卡绑定
			intent = new Intent(SafeCenterActivity.this,
					UserBankCardListActivity.class);
			startActivity(intent);
			break;
		case R.id.safecenter_rl_address://收货地址
			intent = new Intent(SafeCenterActivity.this, ShoppingUserRecipientActivity.class);
			intent.putExtra("msg1" , "UserActivity" );
			intent.putExtra("msg3" , "UserActivity" );
			startActivity(intent);
			break;
		case R.id.safecenter_ll_paypwd://支付密码
			intent = new Intent(SafeCenterActivity.this, UpdatePayPwdActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
