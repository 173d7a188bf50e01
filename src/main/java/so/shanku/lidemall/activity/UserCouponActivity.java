/*
 * Shows the signed-in user's coupons, one status at a time: unused, used or expired. Tapping a
 * status tab sets the type field and calls getDataList, which posts the user name and type to the
 * coupon service. callBackResult parses the reply and hands it to setAdatper2List, which swaps in
 * a new adapter and shows the empty-state layout when nothing came back. If the device is offline
 * at start, NoNetWorkActivity opens with request code 404; its result decides whether to reload or
 * close.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import so.shanku.lidemall.adapter.MyCouponAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.ListViewNoScroll;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

    /**
     * 我的优惠券
     *
     */
    public class UserCouponActivity extends AymActivity {

        /**
         * 数据列表
         */
        private List<JsonMap<String, Object>> data;

        /**
         * 数据列表适配器
         */
        private BaseAdapter adapter;
        /**
         * 数据列表
         */
        @ViewInject(id = R.id.mycoupon_list_lvns)
        private ListViewNoScroll lvnsCouponList;
        /**
         * 没有数据时显示的layout
         */
        @ViewInject(id = R.id.rl_nodata)
        private RelativeLayout rlNoData;
        /**
         * 未使用
         */
        @ViewInject(id = R.id.mycoupon_tv_nouse, click = "typeClick")
        private TextView tvNoUse;
        /**
         * 已使用
         */
        @ViewInject(id = R.id.mycoupon_tv_used, click = "typeClick")
        private TextView tvUsed;
        /**
         * 已过期
         */
        @ViewInject(id = R.id.mycoupon_tv_overdue, click = "typeClick")
        private TextView tvOverdue;

        /**
         * The tab now selected. typeClick compares the tapped view with it, so tapping the
         * selected tab again restyles it but sends no new request.
         */
        private TextView tv_current;
        /**
         * 未使用=1，已使用=2，已过期=3
         */
        private int type = 1;

        /**
         * 得到列表数据标识
         */
        private final int what_getdatalist = 1;

        /**
         * Holds this activity; it is used for the network check and for finish in
         * onActivityResult.
         */
        private UserCouponActivity mContext;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_usercoupon);

            initActivityTitle(R.string.myuser_tv_fun_coupon, true);

            // Starts on the unused tab, matching the initial type of 1, so a first tap on that tab
            // does not load the same list twice.
            tv_current = tvNoUse;

            mContext = this;
            // When offline, the no-network screen opens with request code 404, but getDataList
            // below still runs straight away in both cases.
            if (!isNetworkConnected(mContext)) {
                Intent intent2 = new Intent(this, NoNetWorkActivity.class);
                startActivityForResult(intent2, 404);
            }
            getDataList();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode,
                                        Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // RESULT_OK from request 404 means the no-network screen came back, so the list is
            // fetched again. Result code 2 closes this screen whatever the request code was.
            if (resultCode == RESULT_OK) {
                if (requestCode == 404) {
                    getDataList();
                }
            } else if (resultCode == 2) {
                mContext.finish();
            }
        }

        /**
         * Click handler shared by all three tabs through the ViewInject click name. All tabs are
         * first reset to gray, then the tapped one is painted red. type and the request change
         * only when the tapped view differs from tv_current. Example: on unused (type 1), tapping
         * expired sets type 3 and calls getDataList with num 3.
         */
        public void typeClick(View v) {
            tvNoUse.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
            tvNoUse.setTextColor(getResources().getColor(R.color.comment_text_gray));

            tvUsed.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
            tvUsed.setTextColor(getResources().getColor(R.color.comment_text_gray));

            tvOverdue.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
            tvOverdue.setTextColor(getResources().getColor(R.color.comment_text_gray));
            int id = v.getId();
            switch (id) {
                case R.id.mycoupon_tv_nouse:
                    if (!v.equals(tv_current)) {
                        tv_current = tvNoUse;
                        type = 1;
                        getDataList();
                    }
                    tvNoUse.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
                    tvNoUse.setTextColor(getResources().getColor(R.color.AppMainColor));
                    break;
                case R.id.mycoupon_tv_used:
                    if (!v.equals(tv_current)) {
                        tv_current = tvUsed;
                        type = 2;
                        getDataList();
                    }
                    tvUsed.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
                    tvUsed.setTextColor(getResources().getColor(R.color.AppMainColor));
                    break;
                case R.id.mycoupon_tv_overdue:
                    if (!v.equals(tv_current)) {
                        tv_current = tvOverdue;
                        type = 3;
                        getDataList();
                    }
                    tvOverdue.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
                    tvOverdue.setTextColor(getResources().getColor(R.color.AppMainColor));
                    break;
            }
        }


        @SuppressWarnings({"unchecked"})
        private void setAdatper2List(List<JsonMap<String, Object>> data) {
            // An empty list (size 0) hides the list and shows rlNoData; any other size does the
            // reverse.
            this.data = data;
            if (data.size() <= 0) {
                lvnsCouponList.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                lvnsCouponList.setVisibility(View.VISIBLE);
                rlNoData.setVisibility(View.GONE);
            }
            // A new adapter is built on every response and is given the current type, so rows are
            // drawn for the selected status. The four JSON keys fill the four text view ids in the
            // same order.
            adapter = new MyCouponAdapter(this, this.data, R.layout.item_coupon_list, new String[]{"CouponName",
                    "DiscountTypeName", "StrValidateStart", "StrValidateEnd"}, new int[]{
                    R.id.item_coupon_list_tv_description, R.id.item_coupon_list_tv_money,
                    R.id.item_coupon_list_tv_start, R.id.item_coupon_list_tv_end}, 0,type);

            lvnsCouponList.setAdapter(adapter);
        }

        /**
         * 得到列表数据
         */
        private void getDataList() {
            // The loading toast is dismissed in callBackResult whatever the status.
            loadingToast.show();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userName", LoginUtil.getUserName(this));
            // num carries the tab status 1, 2 or 3 taken from type.
            map.put("num", type);
            GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
            // The tag what_getdatalist comes back as the what argument of callBackResult.
            getDataUtil.doPostMap("/UserWebService.asmx/SelectCouponItem", "data", map, what_getdatalist);
        }

        /**
         * 数据加载完成回调函数
         */
        public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
            @Override
            public void resultReturn(int status, Object what,
                                     SingletEntity singletentity) {
                loadingToast.dismiss();
                if (status == ACTION_SUCCESS) {
                    // what is the Integer tag that was passed to doPostMap.
                    int w = (Integer) what;
                    if (w == what_getdatalist) {
                        // The parsed list is passed on even when it is empty, so the empty-state
                        // layout can be shown.
                        List<JsonMap<String, Object>> data_temp = JsonParseHelper.getList_JsonMap(singletentity
                                .getInfo());
                        setAdatper2List(data_temp);
                    }
                } else if (status == ACTION_ERR) {
                    // Any status other than success or error is ignored.
                    toast.showToast(getString(R.string.neterror));
                }
            }
        };
    }
