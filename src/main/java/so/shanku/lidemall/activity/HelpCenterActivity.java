/*
 * Shows the help center screen: a row that opens the new-user guide and a customer-service row
 * whose phone number comes from the server. When the screen is created, getCustomerPhone posts a
 * config request, and callBackResult receives the reply on the shared callback. The reply fills
 * CustomerServiceCall and the phone and description labels. Once the number is set, tapping the
 * customer row opens doCall's confirmation dialog, which can hand the number to the phone dialer.
 */
package so.shanku.lidemall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import so.shanku.lidemall.util.getdata.ShowGetDataError;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class HelpCenterActivity extends AymActivity {
    @ViewInject(click = "ItemClick",id =R.id.helpcenter_rl_newhand)private RelativeLayout helpcenter_rl_newhand;
    @ViewInject(click = "ItemClick",id =R.id.helpcenter_rl_customer)private RelativeLayout helpcenter_rl_customer;
    @ViewInject(id =R.id.usermore_tv_customerphone)private TextView usermore_tv_customerphone;
    @ViewInject(id =R.id.usermore_tv_customedesc)private TextView usermore_tv_customedesc;

    Dialog dialog;
    /**
     * Stays empty until the config reply arrives; ItemClick ignores the customer row while it is
     * empty, so the dialog cannot open without a number.
     */
    private String CustomerServiceCall="";
    /**
     * Sent as the request tag in doPostMap and returned as tag in resultReturn, where it picks the
     * branch that handles the reply.
     */
    private final  int what_phone = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        initActivityTitle(getResources().getString(R.string.myuser_tv_helpcenter),true);
        // Starts the request as soon as the layout and title are set, so the labels fill in after
        // the reply arrives.
        getCustomerPhone();

    }

    public void ItemClick(View view){
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.helpcenter_rl_newhand: //注册规则（新手指引）
                intent = new Intent(this, RegisterProtocolActivity.class);
                intent.putExtra("msg1",2);
                startActivity(intent);
                break;
            case R.id.helpcenter_rl_customer:
				if(!TextUtils.isEmpty(CustomerServiceCall)){
					doCall();
				}
                break;
        }
    }

    public void doCall() {
        // The dialog object is made once and reused, but its content view is inflated again on
        // every call, so each call binds the listeners to fresh views.
        if(dialog==null){
            dialog = new Dialog(this,R.style.MyDialogStyle);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        View view=LayoutInflater.from(this).inflate(R.layout.layout_dialog_is_back,null);
        TextView tvTitle= (TextView) view.findViewById(R.id.total_text);
        tvTitle.setText(CustomerServiceCall);
        TextView tvCancel= (TextView) view.findViewById(R.id.exit_cancel);
        TextView tvSure= (TextView) view.findViewById(R.id.exit_sure);
        tvSure.setText(getResources().getString(R.string.dialog_tv_call));
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        // Sets the dialog to 80% of the display width, e.g. a 1080 px wide display gives 864.
        lp.width = (int) (w * 0.8);
        dialogWindow.setAttributes(lp);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Opens the dialer with the number filled in, using the value CustomerServiceCall
                // holds when the button is tapped.
                Uri uri = Uri.parse("tel:" + CustomerServiceCall);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.cancel();
            }
        });
        // Avoids calling show again on a dialog that is already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public GetDataUtil.ICallBackResult callBackResult=new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            // The loading toast shown in getCustomerPhone is dismissed on every result, success or
            // error.
            loadingToast.dismiss();
            if(flag == ACTION_SUCCESS){
               // Unboxes the tag given to doPostMap; here it is what_phone.
               int what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                // Only code "0" is handled; any other code leaves the labels and
                // CustomerServiceCall as they were, with no message.
                if("0".equals(code)){
                    switch (what){
                        case what_phone:

                            List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());

                            // An empty info list is reported as a network error, and the customer
                            // row stays inactive.
                            if(list_jsonMap.size()==0){

                                ShowGetDataError.showNetError(HelpCenterActivity.this);
                            }else {
                                // Only the first entry is read; any further entries are ignored.
                                JsonMap<String, Object> info = list_jsonMap.get(0);
                                CustomerServiceCall=info.getStringNoNull("Value");
                                usermore_tv_customerphone.setText(CustomerServiceCall);
                                // Uses the server description when it is not empty, otherwise a
                                // fixed string resource.
                                if(!TextUtils.isEmpty(info.getStringNoNull("Description"))) {

                                    usermore_tv_customedesc.setText(info.getStringNoNull("Description"));
                                }else {
                                    usermore_tv_customedesc.setText(getResources().getString(R.string.user_customerphone));
                                }
                            }
                            break;

                    }

                }

            }else if(flag == ACTION_ERR){
                // Shows a toast for ACTION_ERR; any other flag value does nothing beyond
                // dismissing the loading toast.
                toast.showToast(getString(R.string.neterror));
            }

        }
    };
    private void getCustomerPhone() {
        loadingToast.show();
        Map<String, Object> params=new HashMap<String, Object>();
        // Asks the GetConfig service for the entry under the key "contactphone"; the reply arrives
        // in callBackResult.
        params.put("Key","contactphone");
        GetDataUtil getDataUtil=new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/GetConfig", "data", params, what_phone);
    }
}
