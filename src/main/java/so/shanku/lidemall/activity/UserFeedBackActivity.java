/*
 * Sends the user's feedback together with a contact entry. confirm checks that both fields are
 * filled in. The contact is then checked as an email if it contains "@", otherwise as a mobile
 * number. After that, getData_userconfirm posts the data. callBackResult shows the server message;
 * when the code is "0" it also empties both fields and closes the screen.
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
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 *意见反馈
 */
public class UserFeedBackActivity extends AymActivity{
	/**反馈内容*/
	@ViewInject(id = R.id.etcontent)
    private EditText ed_feed_backcontact;
	/**联系方式*/
	@ViewInject(id = R.id.u_m_f_et_phones)
    private EditText ed_feed_contact;
	/**提交按钮*/
	@ViewInject(id=R.id.u_f_b_a_btnconfirm,click="confirm")
	private TextView bt_feed_confirm;
	
	/**
	 * Request tag; the reply is acted on only when this value comes back as what.
	 */
	private final static int what_commitInfo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feed_back);
		initActivityTitle(R.string.user_idea, true);
	}
	
	/**
	 * 提交按钮点击事件
	 * @param v
	 */
	public void confirm(View v){
		//判断所有的EditText是否全部填写完成
		if(TextUtils.isEmpty(ed_feed_backcontact.getText().toString())){
			// Empty feedback is reported first; the contact field is checked only after the
			// content is filled in.
			toast.showToast(R.string.user_idea_content_notnull);
		}else if(TextUtils.isEmpty(ed_feed_contact.getText().toString())){
			toast.showToast(R.string.user_more_feed_contact_notnull);
		}
		else{
			//先判断是邮箱还是手机
			String contact=ed_feed_contact.getText().toString().trim();
			// A contact with "@" gets the email check; anything else gets the mobile check. Both
			// failures show the same message and return without sending.
			if(contact.contains("@")){
				//邮箱的判断
				if(!StringUtil.getEmail(contact)){
    				toast.showToast(R.string.user_more_feed_contact_nopass);
    				return;
    			}
			}else{
				//手机号的判断
				if(!StringUtil.isMobileNO(contact)){
    				toast.showToast(R.string.user_more_feed_contact_nopass);
    				return;
    			}
			}
			// The raw field text is sent; the trimmed copy was only used for the checks.
			getData_userconfirm(ed_feed_backcontact.getText().toString(), ed_feed_contact.getText().toString());
		}
	}
	
	/**
	 * 提交反馈数据
	 */
	private void getData_userconfirm(String feedcontact,String contact){
		// Dismissed in callBackResult on both success and error.
		loadingToast.show();
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("userName", LoginUtil.getUserName(this));
    	params.put("contentInfo", feedcontact);
    	// source is always sent as the fixed string "1".
    	params.put("source", "1");
    	params.put("contactInfo", contact);    
    	GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
    	// The parameters go under the name userOpinion to AddUserOpinion.
    	getDataUtil.doPostMap("/UserWebService.asmx/AddUserOpinion" , "userOpinion", params, what_commitInfo);
	}
	
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int status, Object what, SingletEntity singletentity) {
                loadingToast.dismiss();
                if (status == ACTION_SUCCESS) {
                    Integer w = (Integer) what;
                    String code = singletentity.getCode();
                    String msg = singletentity.getMsg();
                    // Any code other than "0" shows the server message and leaves the form as it
                    // is, so the user can resend.
                    if (!"0".equals(code)) {
                        toast.showToast(msg);
                    } else {
                        // On code "0" the success message is shown, both fields are cleared and
                        // the activity finishes.
                        if (w == what_commitInfo) {
                            toast.showToast(msg);
                            ed_feed_backcontact.setText("");
                            ed_feed_contact.setText("");
                            finish();
                        }
                    }
                } else if (status == ACTION_ERR) {
                    // A network error keeps the form filled.
                    toast.showToast(getString(R.string.neterror));
                }
            }
		
	};
}
