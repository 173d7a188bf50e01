/*
 * Shows the signed-in user's saved delivery addresses from the server and lets the user add, edit,
 * delete or make one the default, or pick one to return to the caller. The extras msg1 to msg3
 * choose the mode: ordering, where a picked address id goes back in msg4, or user management,
 * where a tap opens the edit page. Every server request goes through callBackResult, tagged with
 * one of the what_ constants, and a list reply rebuilds the adapter through
 * setAdatper_shouHuoRenList. The list is fetched again after each change, on a successful add or a
 * network retry, and on every onResume.
 */
package so.shanku.lidemall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import so.shanku.lidemall.adapter.HasClickAdapter;
import so.shanku.lidemall.adapter.ShoppingUserRecipientAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.ListViewNoScroll;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 我的所有收件人信息地址
 *
 */
public class ShoppingUserRecipientActivity extends AymActivity {
    /**
     * Shown instead of the list when the server returns an empty address list.
     */
    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;

    /**
     * Set to true once a set-default request succeeds.
     */
    private boolean hasSetDefault = false;

    /**
     * The annotation sends row taps to ListViewItemClick by name.
     */
    @ViewInject(id = R.id.s_u_r_lmlv_recipient_list, itemClick = "ListViewItemClick")
    private ListViewNoScroll lmlv_shouhuaren;

    private ShoppingUserRecipientActivity mContext;

    /**
     * Built again on every list reply and null until the first one arrives. finish() depends on
     * that null to skip setting a result.
     */
    private ShoppingUserRecipientAdapter adapter_shouhuaren;
    /**
     * Tags given to each request and read back in callBackResult to decide how to handle the
     * reply.
     */
    public static final int what_dizhi = 1;
    public static final int what_deletedizhi = 2;
    public static final int what_isdefault = 3;

    /**
     * The latest list from the server. Row positions from the ListView and from the adapter
     * callbacks index into it.
     */
    private List<JsonMap<String, Object>> data_shouhuaren;

    @ViewInject(id = R.id.s_u_r_lmlv_recipient_btnadd, click = "addAddress")
    private Button btn_addAddress;

    /**
     * From extra msg1. The value "UserActivity" selects user-management mode, which changes the
     * adapter's resId and how setDefaultAddress acts on an address that is already default.
     */
    private String activity_parameter;
    /**
     * From extra msg2. Outside user-management mode, a value of "0" makes onCreate open the
     * new-address page straight away.
     */
    private String addrIdFromAddorder;
    /**
     * Read by ListViewItemClick: "Order" returns the tapped id, and "UserActivity" opens the edit
     * page.
     */
    private String intentFlag; // 用于区分进入该界面的标识，是订单确认界面，还是用户管理界面
    /**
     * Filled in by itemEditcallBack for the row whose button was last tapped. addressId is the id
     * that the delete request sends.
     */
    private boolean isDefault;
    private String addressId;

    /**
     * Title-bar add button. Request code 1 makes onActivityResult reload the list once the new
     * address is saved.
     */
    private View.OnClickListener addAddressClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ShoppingUserRecipientActivity.this,
                    MyAddressEditActivity.class);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Given to the adapter for the choose image. Calling finish() here lets the overridden
     * finish() return the adapter's selected row in msg4.
     */
    private HasClickAdapter.ItemOneViewClickListener clickListener2 = new HasClickAdapter.ItemOneViewClickListener() {

        @Override
        public void onClick(View v, int position) {
            adapter_shouhuaren.notifyDataSetChanged();
            finish();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_user_recipient_list);
        // The title bar gets the add drawable, wired to addAddressClick.
        initActivityTitle(R.string.s_u_r_recipient_info, true,
                R.drawable.add, addAddressClick);

        mContext = this;

        Intent intent = getIntent();
        activity_parameter = intent.getStringExtra("msg1");
        addrIdFromAddorder = intent.getStringExtra("msg2");
        intentFlag=intent.getStringExtra("msg3");
        // 如果是从订单详情点击跳转过来的，并且没有收货地址，则自动跳转至新建地址界面
        if (!"UserActivity".equals(activity_parameter) && addrIdFromAddorder.equals("0")) {
            goNewAddress();
        }

        // When offline, the no-network page opens with code 404. The list request below is still
        // sent.
        if (!isNetworkConnected(mContext)) {
            Intent intent2 = new Intent(ShoppingUserRecipientActivity.this,
                    NoNetWorkActivity.class);
            startActivityForResult(intent2, 404);
        }
        // onResume also reloads the list, so the list is requested from both places on first
        // start.
        getData_ShouHuoRenList();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An added address (code 1) and a network retry (code 404) both need a fresh list from the
        // server. An address saved on the page that opened by itself (code 2) closes this page.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                getData_ShouHuoRenList();
            } else if (requestCode == 404) {
                getData_ShouHuoRenList();
            } else if (requestCode == 2) {

                mContext.finish();
            }
        }

    }

    /**
     * Request code 2 makes onActivityResult close this page after the new address is saved.
     */
    public void goNewAddress() {
        Intent intent = new Intent(ShoppingUserRecipientActivity.this,
                MyAddressEditActivity.class);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onResume() {
        // Reloads the list each time this page comes back into view, so changes made on the edit
        // page opened by startActivity show up.
        getData_ShouHuoRenList();
        super.onResume();
    }

    /**
     * Once an adapter exists, the result always holds msg4: the id of the selected row, or "0"
     * when nothing is selected. For example, selectPosition 2 returns the id of the third row. If
     * no list ever arrived, no result is set here.
     */
    @Override
    public void finish() {
        if (adapter_shouhuaren != null) {
            int selectPosition = adapter_shouhuaren.getSelectPosition();
            if (selectPosition != -1) {
                Intent intent = getIntent();
                intent.putExtra("msg4", data_shouhuaren.get(selectPosition)
                        .getStringNoNull("id"));
                setResult(RESULT_OK, intent);
            }else {
                Intent intent = getIntent();
                intent.putExtra("msg4", "0");
                setResult(RESULT_OK, intent);
			}
        }
        super.finish();
    }

    /**
     * Tapping a row returns it in Order mode and opens the edit page with its fields in
     * UserActivity mode. Any other intentFlag does nothing.
     */
    public void ListViewItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        if ("Order".equals(intentFlag)) {
            Intent intent = getIntent();
            intent.putExtra("msg4", data_shouhuaren.get(position)
                    .getStringNoNull("id"));
            setResult(RESULT_OK, intent);
            // Calls super.finish() directly so the overridden finish() cannot replace msg4 with
            // the adapter's selection.
            super.finish();
        } else if ("UserActivity".equals(intentFlag)) {
            Intent intent = new Intent(ShoppingUserRecipientActivity.this,
                    MyAddressEditActivity.class);
            // 地址ID
            intent.putExtra("msg1", data_shouhuaren.get(position)
                    .getString("id"));
            // The address fields are added only when the row has an id.
            if (data_shouhuaren.get(position).getString("id") != null) {
                String consigneeAddress = data_shouhuaren.get(position)
                        .getStringNoNull("consigneeAddress");
                String detail = data_shouhuaren.get(position).getStringNoNull(
                        "detail");
                // The area part is everything in front of detail. For consigneeAddress "A B C 5
                // Main St" with detail "5 Main St", indexOf gives 6 and msg2 becomes "A B C ".
                // This relies on detail appearing inside consigneeAddress.
                String selectArea = consigneeAddress.substring(0,
                        consigneeAddress.indexOf(detail));
                intent.putExtra("msg2", selectArea);
                // 详细地址
                intent.putExtra("msg3", detail);
                // 是否默认
                intent.putExtra("msg4", data_shouhuaren.get(position)
                        .getBoolean("isDefault"));
                // 收件人
                intent.putExtra("msg5", data_shouhuaren.get(position)
                        .getStringNoNull("consignee"));
                // 电话
                intent.putExtra("msg6", data_shouhuaren.get(position)
                        .getStringNoNull("phone"));
                // 省
                intent.putExtra("msg7", data_shouhuaren.get(position)
                        .getStringNoNull("province"));
                // 市
                intent.putExtra("msg8", data_shouhuaren.get(position)
                        .getStringNoNull("city"));
                // 区
                intent.putExtra("msg9", data_shouhuaren.get(position)
                        .getStringNoNull("district"));
            }
            // 进行界面跳转
            startActivity(intent);
        }
    }

    public void chooiceInfo(View v) {

    }

    /**
     * A null list leaves the current adapter and views as they are. A non-null list, even an empty
     * one, always gets a new adapter.
     */
    private void setAdatper_shouHuoRenList(
            List<JsonMap<String, Object>> data)

    {
        data_shouhuaren = data;
        if (data_shouhuaren != null) {
            // The adapter receives 1 in user-management mode and 0 otherwise.
            int resId = 0;
            if ("UserActivity".equals(activity_parameter)) {
                resId = 1;
            }
            // 判断数据是否为为空
            if (data_shouhuaren.size() <= 0) {
                lmlv_shouhuaren.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                lmlv_shouhuaren.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }
            // The three keys fill the three TextViews in the same order: name, phone, address.
            adapter_shouhuaren = new ShoppingUserRecipientAdapter(
                    ShoppingUserRecipientActivity.this, data_shouhuaren,
                    R.layout.item_shopping_user_recipient, new String[]{
                    "consignee", "phone",
                    "consigneeAddress"},

                    new int[]{
                            R.id.i_s_u_r_i_tv_recipient_name,
                            R.id.i_s_u_r_i_tv_recipient_phone,
                            R.id.i_s_u_r_i_tv_recipient_address},
                    resId,
                    // 为选中图片设置id
                    R.id.i_s_u_r_i_ib_chooice, clickListener2,
                    itemEditcallBack);

            lmlv_shouhuaren.setAdapter(adapter_shouhuaren);
        }
    }

    /**
     * 设置默认收货地址
     *
     * @param addressId
     *            地址ID
     * @param isDefault
     *            是否是默认地址
     */
    protected void setDefaultAddress(String addressId, boolean isDefault) {
        // 如果不是默认地址，则将此地址设置为默认地址
        if (isDefault) {// 放弃修改
            // Outside user-management mode, tapping set-default on an address that is already
            // default closes the page, so finish() returns the selected row.
            if (!"UserActivity".equals(activity_parameter)) {
                finish();
            }
        } else {
            // Only IsDefault true is ever sent. The reply comes back with what_isdefault.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("AddressId",
                    addressId);
            map.put("IsDefault", true);

            // The request is sent only when the address is not yet default.
            GetDataUtil dataUtil = new GetDataUtil(callBackResult);
            dataUtil.doPostMap("/UserWebService.asmx/SetAddressDefault",
                    "addressDefault", map, what_isdefault);
        }

    }

    /**
     * The adapter reports a row position and whether set-default (true) or delete (false) was
     * tapped. The row's id and default flag are saved to fields first, because the delete request
     * reads addressId later.
     */
    private ShoppingUserRecipientAdapter.callbackForPosition itemEditcallBack = new ShoppingUserRecipientAdapter.callbackForPosition() {

        @Override
        public void sendPosition(int pos, boolean isSetDef) {
            addressId = data_shouhuaren
                    .get(pos)
                    .getStringNoNull("id");
            isDefault = data_shouhuaren.get(pos).getBoolean(
                    "isDefault");
            if (isSetDef) {
                setDefaultAddress(addressId, isDefault);
            } else {

                // Confirmation before deleting. Touching outside does not close it, but the back
                // key does.
                final Dialog dialog = new Dialog(
                        ShoppingUserRecipientActivity.this,
                        R.style.MyDialogStyle);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                View view = LayoutInflater.from(ShoppingUserRecipientActivity.this).inflate(
						R.layout.layout_dialog_deleteaddress, null);
                TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
                TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
                dialog.setContentView(view);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                tvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Deletes the address saved in addressId. The reply reloads the list.
                        getData_deleteShouHuoRen();
                    }
                });
                if (!dialog.isShowing()) {
                    dialog.show();
                }

            }
        }
    };

    /**
     * 获取收货人列表数据的方法
     */
    private void getData_ShouHuoRenList() {
        // The loading toast stays up until callBackResult dismisses it, whatever the outcome.
        loadingToast.show();
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("userName", LoginUtil.getUserName(this));
        GetDataUtil dataUtil = new GetDataUtil(callBackResult);
        dataUtil.doPostMap("/UserWebService.asmx/GetAddresslistByUsername",
                "addressbyuserid", requestMap, what_dizhi);
    }

    private void getData_deleteShouHuoRen() {
        loadingToast.show();
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("Id", addressId);
        GetDataUtil dataUtil = new GetDataUtil(callBackResult);
        dataUtil.doPostMap("/UserWebService.asmx/DeleteAddressById",
                "addressId", requestMap, what_deletedizhi);
    }

    /**
     * flag 1 means a reply arrived and flag -1 means a network failure. Inside a reply, code "0"
     * means success, and any other code shows the server's message.
     */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            if (flag == 1) {
                // The tag is the what_ value given to doPostMap. It is unboxed when compared with
                // the int constants.
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();
                if ("0".equals(code)) {

                    if (what == what_dizhi) {
                        List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
                                .getList_JsonMap(entity.getInfo());
                        setAdatper_shouHuoRenList(list_jsonMap);
                        if (!"UserActivity".equals(activity_parameter)
                                && hasSetDefault) {
                        }

                    } else if (what == what_deletedizhi) {
                        toast.showToast(msg);
                        getData_ShouHuoRenList();

                    } else if (what == what_isdefault) {
                        // Sets an OK result with no data. Once an adapter exists, finish() later
                        // replaces it with the msg4 intent.
                        setResult(RESULT_OK);
                        getData_ShouHuoRenList();
                        hasSetDefault = true;
                    }

                } else {
                    toast.showToast(msg);

                }
            } else if (flag == -1) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    /**
     * Bottom add button, set up by the annotation. It behaves like the title-bar add button, with
     * request code 1.
     */
    public void addAddress(View view) {
        Intent intent = new Intent(ShoppingUserRecipientActivity.this,
                MyAddressEditActivity.class);
        startActivityForResult(intent, 1);
    }
}
