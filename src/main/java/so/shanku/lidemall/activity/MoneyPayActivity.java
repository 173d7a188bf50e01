/*
 * Hosts a web payment page for one order in a WebView and turns its final redirect into an
 * outcome. onCreate reads the order number, amount and flag from extras, sets up the WebView,
 * builds the send URL, shows loading, loads the page and installs the client. The client
 * intercepts every navigation. On the success or error result page, an order payment (empty flag)
 * goes to ShoppingPayResultActivity; a prestore (non-empty flag) shows a toast and finishes. The
 * back button walks web history first.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.MyLog;

public class MoneyPayActivity extends AymActivity {
	@ViewInject(id=R.id.webView)
	private WebView webView;
	
	private String orderNum;//订单号
	private String payMoney;//订单总金额
	private String url;//连接
	/**
	 * getStringExtra replaces the initial "" and may give null. TextUtils.isEmpty treats null and
	 * "" alike, so a missing extra means order payment.
	 */
	private String flag ="";//当flag 不是null为预存标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_pay);
		initActivityTitle(getResources().getString(R.string.title_activity_money_pay), true);
		

		//接受参数
		orderNum=getIntent().getStringExtra("msg1");
		payMoney=getIntent().getStringExtra("msg2");
		flag = getIntent().getStringExtra("msg3");
		
		
		initWebView();
		setUrl();
		loadingToast.show();
		webView.loadUrl(url);
		initPageViewListener();
		
		// Returning true consumes every long press, so the WebView's default long-press handling
		// never runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
	}

	//webView 设置
	private void initWebView() {
		//js当前html
		webView.getSettings().setJavaScriptEnabled(true);
		//禁止访问文件
		webView.getSettings().setAllowFileAccess(false);
		//不显示缩放控件
		webView.getSettings().setBuiltInZoomControls(false);
		//不使用viewport
		webView.getSettings().setUseWideViewPort(false);
		//缩小内容以适应屏幕宽度
		webView.getSettings().setLoadWithOverviewMode(true);
	}
	
	//加载界面变化监听器
	protected void initPageViewListener() {
		//设置view界面变化监听器
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Called for each finished page, balancing the show done before the first load.
				loadingToast.dismiss();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Result pages are matched by substring with indexOf, so a URL with extra text
				// around these still matches.
				String success="http://pay.example/KuaiQianPay/show.aspx?msg=success";
				String error="http://pay.example/KuaiQianPay/show.aspx?msg=error";
				MyLog.logMessage("快钱拦截到的链接是快钱拦截到的链接是",url);
				if(TextUtils.isEmpty(flag)){//为空时为订单支付
					if(url.indexOf(success)>-1){
						//跳转支付结果
						goResult(true);
						return true;
					}else if(url.indexOf(error)>-1){
						goResult(false);
						return true;
					}
				}else{
					if(url.indexOf(success)>-1){
						toast.showToast("预存成功");
						finish();
						return true;
					}else if(url.indexOf(error)>-1){
						toast.showToast("预存失败");
						finish();
						return true;
					}
				}
				
				
				// Any other URL is loaded in this same WebView; returning true marks the
				// navigation as handled here.
				view.loadUrl(url);
				return true;
			}
			
			
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks web history first. With no history left, order payment reports
				// failure through goResult and prestore shows the failure toast; then the screen
				// closes.
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					if(TextUtils.isEmpty(flag)){
						goResult(false);
					}else{
						toast.showToast("预存失败");
					}
					finish();
				}
			}
		});
	}
	
	//设置链接
	public void setUrl() {
		// Built from the order number only; payMoney is not sent and is only forwarded to the
		// result screen.
		url="http://pay.example/KuaiQianPay/send.aspx?OrderNum="+orderNum;
		MyLog.logMessage("快钱支付的链接是", url);
		
	}
	
	//跳转支付结果
	private void goResult(boolean isSuccess){
		// Passes order number, success flag and amount as "msg1" to "msg3", then finishes so back
		// does not return to the payment page.
		Intent intent = new Intent(this, ShoppingPayResultActivity.class);
		intent.putExtra("msg1", orderNum);//订单编号
		intent.putExtra("msg2", isSuccess);//是否成功
		intent.putExtra("msg3", payMoney);//金额
		startActivity(intent);
		finish();
	}

}
