package com.brareza.Zxing.Demo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.activity.MyProductInfoActivity;
import so.shanku.lidemall.util.getdata.GetDataQueue;
import so.shanku.lidemall.util.getdata.ShowGetDataError;

public class MainActivity extends MyActivity {
	
	private TextView http;
	private TextView title;
	private String erweima;
	/** 用于儲存Context */
	Context context;
	
	private LinearLayout ll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_soumiao);
		context = this;
		// The "code" extra is expected to be present, because the branches below call indexOf on
		// it directly.
		this.erweima = getIntent().getStringExtra("code");
		
		http = (TextView) findViewById(R.id.a_m_sm_http);
		title = (TextView) findViewById(R.id.a_m_sm_title);
		ll = (LinearLayout) findViewById(R.id.erwei);
		
		if(erweima.indexOf("MEBKM:TITLE:")>-1){
			title.setText(this.erweima.substring(12, this.erweima.indexOf(";")));
			// 网址到下一个分号为止，不带书签码结尾的分号
			String url = this.erweima.substring(this.erweima.indexOf("URL:")+4, this.erweima.length());
			http.setText(url.indexOf(";") > -1 ? url.substring(0, url.indexOf(";")) : url);
			
			http.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// 网址自带协议时原样打开，没有时按http打开
					Uri content_url = Uri.parse(http.getText().toString());
					if (content_url.getScheme() == null) {
						content_url = Uri.parse("http://" + http.getText().toString());
					}
					intent.setData(content_url);
					startActivity(intent);
				}
			});
		}else if(this.erweima.indexOf("http://") ==0){
			title.setVisibility(View.GONE);
			http.setText(this.erweima);
			http.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://"+http.getText().toString().substring(7));
					intent.setData(content_url);
					startActivity(intent);
				}
			});
			
		}else {
			// With no link to show, the link area is hidden and the raw scan result is treated as
			// a product code.
			ll.setVisibility(View.GONE);
			getProductId(erweima);
		}
	}

	/** 扫码 获取产品ID
	 * @param pnCode   扫码后的结果
	 */
	private void getProductId(String pnCode) {
		loadingToast.show();
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("Params_key", "pnCode");params.put("pnCode", pnCode);
		GetDataQueue queue=new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductIdByPnCode");
		queue.setParamsNoJson(params);
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {		

				// Network failure shows a network error, while a reply that ShowGetDataError
				// rejects stops here; either way the loading toast is dismissed at the end.
				if(entity.isOk()) {
					if(ShowGetDataError.isOkAndCodeIsNot1(MainActivity.this, entity.getInfo())){
						JsonMap<String, Object> map = JsonParseHelper.getJsonMap(entity.getInfo());
						String code = map.getString("Info");
						Log.i("222", code+"");
						int i1 = code.indexOf(']');
						// The "Info" value is expected to look like "[123...]"; the text between
						// the first character and the first ']' is used, so "[123]" yields "123".
						String strn = code.substring(1,i1);
						Log.i("222", strn+"");
						godetail(strn);
					}
				} else {
					ShowGetDataError.showNetError(MainActivity.this);
				}
				loadingToast.dismiss();
			}

			// The product id goes in "msg2" with an empty "msg1", and finish() keeps this scan
			// screen off the back stack.
			private void godetail(String strn) {
				Intent intent = new Intent(context,MyProductInfoActivity.class);
				intent.putExtra("msg1",  "");
				intent.putExtra("msg2",  strn);
				startActivity(intent);
				finish();
			}
		});
		getDataUtil.getData(queue);
	}
	
}
