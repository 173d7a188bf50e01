/*
 * Shows the products of one home-page channel. onCreate takes the channel name and id from the
 * msg1 and msg2 extras, titles the screen with the name and requests the list. Each request posts
 * the ChannelId under the data key. callBackResult parses the reply and passes it to
 * setAdapter_ProductList, which replaces the list on page 0 and appends to it on later pages.
 * Tapping a row opens the product detail screen with that row's Title and Id.
 */
package so.shanku.lidemall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.HomePageProductListAdapter;
import so.shanku.lidemall.view.MyLoadMoreListView;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 主页商品列表
 */
public class HomepageProductActivity extends AymActivity {

    /** 界面获取到的参数--栏目名称 */
    private String plateInfoName;
    /** 界面获取到的参数--栏目ID */
    private String plateInfoId;

    /**
     * itemClick names pruductItemClick, which is called with the tapped row position.
     */
    @ViewInject(id = R.id.homepageproduct_lmlv_productlist, itemClick = "pruductItemClick")
    private MyLoadMoreListView lmlv_pruductList;

    /**
     * Only one of the two containers is visible: rlNoData when the first page comes back empty,
     * rl_havedata otherwise.
     */
    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rlNoData;
    @ViewInject(id = R.id.rl_havedata)
    private FrameLayout rl_havedata;
    private HomePageProductListAdapter adapter_pruductList;
    /**
     * The list the adapter was built on. Later pages are appended into this same object so the
     * adapter sees them.
     */
    private List<JsonMap<String, Object>> data_pruductList;

    @ViewInject(click = "goToView", id = R.id.l_p_iv_totop)
    private ImageView l_p_iv_totop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_product);

        Intent intent = getIntent();
        plateInfoName = intent.getStringExtra("msg1");
        plateInfoId = intent.getStringExtra("msg2");

        initActivityTitle(plateInfoName, true);

        getData_prductList();
    }

    public void goToView(View v) {
        // Jumps the list back to the first row.
        lmlv_pruductList.setSelection(0);
    }

    /**
     * 加载更多数据
     */
    private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {

        @Override
        public void loadMore() {
            // Requests another batch. setAdapter_ProductList appends it when the list's current
            // page is past 0.
            getData_prductList();
        }
    };

    /**
     * 给商品信息列表绑定数据
     *
     * @param newData
     */
    private void setAdapter_ProductList(List<JsonMap<String, Object>> newData) {
        // Page 0 means a fresh load: visibility follows whether the data is empty, and a new
        // adapter replaces any old one.
        if (lmlv_pruductList.getCurrentPage() == 0) {
            if (newData.size() <= 0) {
                rl_havedata.setVisibility( View.GONE );
                rlNoData.setVisibility( View.VISIBLE );
            } else {
                rl_havedata.setVisibility( View.VISIBLE );
                rlNoData.setVisibility( View.GONE );
            }
            data_pruductList = newData;
            adapter_pruductList = new HomePageProductListAdapter(this, data_pruductList,
                    R.layout.item_homepage_product_list,
                    new String[]{"Path", "Title", "ShowPrice"}, new int[]{
                    R.id.homepageproduct_aiv_pic,
                    R.id.homepageproduct_tv_name,
                    R.id.homepageproduct_tv_price},
                    R.drawable.img_def_product);
            lmlv_pruductList.setAdapter(adapter_pruductList);
        } else {
            // Appends in place and notifies the existing adapter instead of building a new one.
            data_pruductList.addAll(newData);
            adapter_pruductList.notifyDataSetChanged();
        }
    }

    /**
     * 商品栏目列表item点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    public void pruductItemClick(AdapterView<?> parent, View view,
                                 int position, long id) {
        Intent intent = new Intent(this, MyProductInfoActivity.class);
        intent.putExtra("msg1", data_pruductList.get(position).getString("Title"));
        // The product id is read from the Id key and passed as msg2.
        intent.putExtra("msg2", data_pruductList.get(position).getString("Id"));
        startActivity(intent);
    }

    /**
     * 获取商品列表数据
     */
    private final int what_getPrductList = 101;

    private void getData_prductList() {
        loadingToast.show();
        Map<String, Object> map = new HashMap<String, Object>();
        // Only ChannelId is sent, and the map is posted under the form key data.
        map.put("ChannelId", plateInfoId);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ProudctWebService.asmx/GetAdContentByPinDaoIdList",
                "data", map, what_getPrductList);
    }

    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {

        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {

            // The loading toast is dismissed for both outcomes. On a network error the current
            // list stays as it is.
            loadingToast.dismiss();

            if (flag == ACTION_SUCCESS) {
                int what = (Integer) tag;
                String code = entity.getCode();
                String msg = entity.getMsg();

                switch (what) {
                    case what_getPrductList:
                        List<JsonMap<String, Object>> data_prductList = JsonParseHelper
                                .getList_JsonMap(entity.getInfo());
                        // No code check is made here; whatever the info string parses to is bound.
                        setAdapter_ProductList(data_prductList);
                        break;
                }

            } else if (flag == ACTION_ERR) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

}
