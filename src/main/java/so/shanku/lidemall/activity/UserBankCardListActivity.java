/*
 * Shows the signed-in user's bound bank cards and lets them add or delete one. Each load posts the
 * user name to the bank list service with tag what_getlist; the shared callBackResult turns the
 * reply into a list, and setData2Adatper rebuilds the adapter and switches between the list and
 * the empty view. The title-bar add button opens the binding screen for request 1, and coming back
 * reloads the list. A long press asks for confirmation and then posts a delete request tagged
 * what_deleteBank, whose success also reloads.
 */
package so.shanku.lidemall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import so.shanku.lidemall.adapter.BankCardListAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 描述：个人中心-绑定银行卡列表
 */
public class UserBankCardListActivity extends AymActivity {

    @ViewInject(id = R.id.user_bankcard_lmlv_list, itemClick = "ItemClick", itemLongClick = "ItemLongClick")
    private MyLoadMoreListView lmlv_BankCardList;

    /**
     * Replaced wholesale by setData2Adatper on every load; the long-press handler indexes it by
     * position, so it must be the same list the adapter shows.
     */
    private List<JsonMap<String, Object>> data_BankCardlist;
    private BaseAdapter adapter_BankCardlist;

    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;

    /**
     * Request code 1 is the one onActivityResult reacts to.
     */
    private View.OnClickListener addBankCardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserBankCardListActivity.this, UserBandBankCardActivity.class);
            startActivityForResult(intent, 1);
        }
    };
    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
        @Override
        public void loadMore() {
            getData();
        }
    };
    private String Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bankcard_list);
        // The trailing arguments put the add icon in the title bar and bind addBankCardClick to
        // it.
        initActivityTitle(R.string.user_bankcard_list_title, true, R.drawable.add, addBankCardClick);
        // The row position maps straight into data_BankCardlist, and that card's "Id" value is
        // what the delete request later sends.
        lmlv_BankCardList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                deleteBank(data_BankCardlist.get(position).getStringNoNull("Id"));
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list every time the screen comes
        // back to the front, including the first time.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 reloads the list on both OK and canceled results, so a card added on the
        // binding screen shows up however that screen closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    getData();
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    getData();
                    break;
            }
        }
    }

    /**
     * 描述：列表条目点击事件
     */
    public void ItemClick(AdapterView<?> parent, View view, int position,
                          long id) {


    }

    /**
     * An empty list hides the list view and shows rl_nodata; a non-empty one does the reverse. A
     * new BankCardListAdapter is built each time, binding the four keys in order to the four
     * TextViews, e.g. BankName to the name view and BankNo to the number view.
     */
    private void setData2Adatper(List<JsonMap<String, Object>> data) {
        if (data.size() <= 0) {
            lmlv_BankCardList.setVisibility(View.GONE);
            rlNoData.setVisibility(View.VISIBLE);
        } else {
            lmlv_BankCardList.setVisibility(View.VISIBLE);
            rlNoData.setVisibility(View.GONE);
        }
        data_BankCardlist = data;
        adapter_BankCardlist = new BankCardListAdapter(this, data_BankCardlist,
                R.layout.item_bankcard_list,
                new String[]{"BankName", "BankNo", "BankAccountName", "CreateTimeStr"},
                new int[]{R.id.user_bankcard_list_tv_name,
                        R.id.user_bankcard_list_tv_number,
                        R.id.user_bankcard_list_tv_openuser,
                        R.id.user_bankcard_list_tv_opendate}, 0);
        lmlv_BankCardList.setAdapter(adapter_BankCardlist);
    }

    /**
     * 描述：获取数据
     */
    private void getData() {
        // callBackResult dismisses this loading toast on both success and network error.
        loadingToast.show();
        Map<String, Object> map = new HashMap<>();
        map.put("userName", LoginUtil.getUserName(this));
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The what_getlist tag comes back as the tag argument of resultReturn, which is how one
        // callback tells list replies from delete replies.
        getDataUtil.doPostMap("/UserWebService.asmx/GetUserAccountBankListByuserName", "data", map, what_getlist);
    }

    /**
     * 描述：数据返回的接口
     */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            if (flag == ACTION_SUCCESS) {
                int what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();

                // A list reply is shown whatever its code, so it reaches setData2Adatper even when
                // code is not "0". A delete reply needs code "0"; any other reply with a bad code
                // only shows its message.
                if ("0".equals(code) || what == what_getlist) {
                    if (what == what_getlist) {
                        List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());
                        setData2Adatper(list_jsonMap);
                    } else if (what == what_deleteBank) {
                        toast.showToast(msg);
                        // After a successful delete the whole list is fetched again instead of
                        // removing the row locally.
                        getData();
                    }
                } else {
                    toast.showToast(msg);
                }
            } else if (flag == ACTION_ERR) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    /**
     * Request tags read back in callBackResult: 1 for the list load, 2 for a delete.
     */
    public static final int what_getlist = 1;
    public static final int what_deleteBank = 2;

    /**
     * 删除卡片
     */
    private void deleteBank(final String BankId) {
        // Touches outside the dialog don't close it, but the back key and either button do.
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_dialog_cancelorder, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
        TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
        TextView cancle_tv_title = (TextView) view
                .findViewById(R.id.cancle_tv_title);
        cancle_tv_title.setText(getResources().getString(R.string.delete_bank));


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
                // The dialog closes before the request goes out. BankId is the Id captured from
                // the long-pressed row, and the reply is handled under what_deleteBank.
                dialog.cancel();
                loadingToast.show();
                Map<String, Object> map = new HashMap<>();
                map.put("BankId", BankId);
                GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
                getDataUtil.doPostMap("/UserWebService.asmx/DeleteUserAccountBank", "data", map, what_deleteBank);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
