/*
 * Shows the app's about page. On creation it appends the installed version name to the version
 * label and posts the about query while a loading toast is shown. callBackResult then dismisses
 * the toast and, when the server code is "0" and the info list is not empty, fills the image and
 * the content text from the first record. The tag what_getInfo ties the request to that branch of
 * the callback.
 */
package so.shanku.lidemall.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.view.asyimgview.AsyImgView;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.getdata.GetDataConfing;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 关于我们
 * 
 */
public class UserMoreAboutActivity extends AymActivity {
	@ViewInject(id = R.id.usermore_tv_content)
	private TextView usermore_tv_content;
	@ViewInject(id = R.id.usermore_tv_desc)
	private TextView usermore_tv_desc;
	@ViewInject(id = R.id.aboutus_tv_nowversion)
	private TextView tvVersion;
	@ViewInject(id = R.id.aboutus_iv_code)
	private AsyImgView aboutus_iv_code;
	/** 获取appabout信息 */
	private final int what_getInfo = 0x01;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_more_about);
		initActivityTitle(R.string.user_about, true);
		// Appends instead of replacing, so the label's layout text stays as a prefix, e.g. that
		// prefix followed by "1.2.0".
		tvVersion.setText(tvVersion.getText() + getVersion());
		getData();
		
	}
	/**
	 * Called only from callBackResult with the first record of the info list; usermore_tv_desc is
	 * never set here.
	 */
	private void flushData(JsonMap<String, Object> json){
		aboutus_iv_code.setImgUrl(json.getStringNoNull("PicPath"));
		usermore_tv_content.setText(json.getStringNoNull("ContentInfo"));
	}
	/**
	 * Reads versionName of this package, and any exception gives the fixed fallback label, so
	 * callers always get a string.
	 */
	public String getVersion() {
		String versionName = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "未发现版本";
		}
		return versionName;
	}
	
	
	
	/** 结果回调 */
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity singletEntity) {
			// Dismissed before any branch, matching the show in getData, so failures don't leave
			// it on screen.
			UserMoreAboutActivity.this.loadingToast.dismiss();
			if (flag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;
				String code = singletEntity.getCode();
				String msg = singletEntity.getMsg();
				// Any code other than "0" shows the server's own message and leaves the views
				// unchanged.
				if (!"0".equals(code)) {
					UserMoreAboutActivity.this.toast.showToast(msg);
				} else {
					if (what == what_getInfo && code.equals("0")) {//成功,类型1
						List<JsonMap<String,Object>> list=JsonParseHelper.getList_JsonMap(singletEntity.getInfo());
						// An empty list keeps whatever the layout shows.
						if(list.size()>0){
							flushData(list.get(0));
						}
					}
				}
			} else if (flag == ACTION_ERR) {
				UserMoreAboutActivity.this.toast.showToast(getString(R.string.neterror));
			}
		}
	};
	/**
	 * 查询app关于信息
	 */
	private void getData() {
		loadingToast.show();
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		// what_getInfo is sent as the tag and comes back as tag in resultReturn, where it selects
		// the branch that parses the about info.
		getDataUtil.doPost(GetDataConfing.Action_SelectAppAbout, what_getInfo);
	}
}
