/*
 * Shows the outcome of a payment from three extras: msg1 is the order number, msg2 is the success
 * flag, and msg3 is the amount. The flag picks the title, result text and message. The button
 * opens the full order list and closes this page.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;

public class ShoppingPayResultActivity extends AymActivity{

	@ViewInject(id=R.id.payresult_tv_ordernumber)
	private TextView tvOrderNum;//订单号
	@ViewInject(id=R.id.payresult_tv_money)
	private TextView tvMoney;//支付金额
	@ViewInject(id=R.id.payresult_tv_result)
	private TextView tvResult;//交易结果
	@ViewInject(id=R.id.payresult_tv_msg)
	private TextView tvMsg;//说明信息
	@ViewInject(id=R.id.payresult_btn_order,click="goOrderList")
	private TextView btnGoOrderList;//查看订单
	
	private String orderNum;
	private String payMoney;
	private boolean isSuccess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_payresult);
		
		Intent intent = getIntent();
		orderNum = intent.getStringExtra("msg1");
		// A missing msg2 extra counts as a failed payment.
		isSuccess = intent.getBooleanExtra("msg2", false);
		payMoney = intent.getStringExtra("msg3");
		if (isSuccess) {
			initActivityTitle(R.string.payresult_title_success);
		}else {
			initActivityTitle(R.string.payresult_title_failure);
		}
		
		goRefrush();
	}
	
	
	
	/**
	 * 数据刷新
	 */
	private void goRefrush(){
		
		// The order number and amount are shown exactly as passed in, with no formatting.
		tvOrderNum.setText(orderNum);
		tvMoney.setText(payMoney);
		if (isSuccess) {
			tvResult.setText(getString(R.string.payresult_title_success));
			tvMsg.setText(getString(R.string.payresult_tv_msg_success));
		}else {
			
			tvResult.setText(getString(R.string.payresult_title_failure));
			tvMsg.setText(getString(R.string.payresult_tv_msg_failure));
		}
		
	}
	
	
	public void goOrderList(View v){
		Intent intent = new Intent(this,ShoppingAllOrderListActivity.class);
		startActivity(intent);
		// Finishing means pressing back from the order list does not return to this result page.
		finish();
	}
	
	
}
