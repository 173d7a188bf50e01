/*
 * Shows one product's detail page and lets the user pick a spec, set a quantity, add the item to a
 * cart, toggle a favorite and share. Every server call goes through GetDataUtil with an integer
 * tag. The single callBackResult routes each response by that tag: the product load fills the page
 * through flustProductInfo, and a spec change fills price, stock and SKU through flustSpecInfo.
 * The spec popup is rebuilt each time it opens, and its views, the spec list specData and the
 * count proNum are fields shared by the click listeners, the adapter callback and the cart code.
 * Adding to the cart posts to the server when logged in and otherwise merges into a cart list kept
 * by the application object; on success both paths show the same dialog.
 */
package so.shanku.lidemall.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.MainActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.ProductInfoGridViewSpecAdapter;
import so.shanku.lidemall.adapter.ProductInfoListViewSpecAdapter;
import so.shanku.lidemall.util.MyJsonMapOrList2JsonStrUtils;
import so.shanku.lidemall.util.StringUtil;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.lidemall.view.LayoutProductCommentStartView;
import so.shanku.lidemall.view.LayoutProductInfoInfoShowView;
import so.shanku.lidemall.view.ListViewNoScroll;
import so.shanku.lidemall.view.ScreenUtil;
import so.shanku.lidemall.view.ScrollViewContainer;
import so.shanku.lidemall.view.SharePopWindows;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 商品详情
 */
public class MyProductInfoActivity extends AymActivity {
    /**
     * Passed as the last goShare argument by the itemsOnClick case for the
     * productinfo_ppw_share_ll_myqq view; the other cases pass the literals 0, 1 and 4.
     */
    private static final int QQ = 3;
    //主页表_商品规格_购物车_收藏
    public static final int
            what_getProductInfo = 1,
            what_getProudctInfoByByproidandSpec = 2,
            what_addShoppingCart = 3,
            what_addUserLike = 4,
            what_flushUserCart = 5;
    /**
     * These tags are given to doPostMap and come back as the tag in callBackResult, which compares
     * them to pick a branch, so every value must stay distinct. what_getShoppingNum is private
     * while the others are public.
     */
    private final int what_getShoppingNum = 6;

    /**
     * Confirmation dialog shown before removing a favorite. Confirm calls getData_addUserLike, the
     * same request that adds one, then at once sets productLikeFlag to 0 and shows the unfilled
     * icon. The response only shows the server message and changes neither. Touching outside does
     * not close the dialog, but the back key does because it is cancelable.
     */
    private void showsubmint(){
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);// 点击外部不关闭
        dialog.setCancelable(true);
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_cancelattention, null);
        TextView tvCancel = (TextView) dialog_view.findViewById(R.id.exit_cancel);
        TextView tvSure = (TextView) dialog_view.findViewById(R.id.exit_sure);
        dialog.setContentView(dialog_view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                onResume();
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                getData_addUserLike();
                productLikeFlag=0;
                ivLike.setImageResource(R.drawable.product_info_shoucang);
            }
        });
        dialog.show();
    }

    /**
     * One handler serves every request in this activity. It dismisses loadingToast first, then on
     * ACTION_SUCCESS unboxes the tag that was passed to doPostMap to choose a branch. Wherever
     * code is checked, "0" is treated as success. The spec-detail branch ignores code and uses
     * only the first item of info. On ACTION_ERR only a network-error toast appears, and other
     * flag values do nothing beyond the dismissal.
     */
    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
        @Override
        public void resultReturn(int flag, Object tag, SingletEntity obj) {
            loadingToast.dismiss();
            if (flag == ACTION_SUCCESS) {// 请求成功
                Integer what = (Integer) tag;
                String code = obj.getCode();
                String msg = obj.getMsg();
                String info = obj.getInfo();
                if (what == what_getProductInfo) {
                    // Any code other than "0" hides the scroll content, the back-to-top button and
                    // the bottom bar, and shows rl_nodata. The title is set again without the
                    // share button.
                    if (!"0".equals(code)) {//没有数据
                        myproductinfo_view_myscollview.setVisibility(View.GONE);
                        myproductinfo_iv_totop.setVisibility(View.GONE);
                        productinfo_ll_bottom.setVisibility(View.GONE);
                        rl_nodata.setVisibility(View.VISIBLE);
                        initActivityTitle(R.string.product_info_title, true);
                    } else {
                        // On success the share button and the content views come back. Only the
                        // first product in the returned list is applied, and an empty list leaves
                        // the views visible but unfilled.
                        initActivityTitle(R.string.product_info_title, true, R.drawable.share, share);
                        myproductinfo_view_myscollview.setVisibility(View.VISIBLE);
                        myproductinfo_iv_totop.setVisibility(View.VISIBLE);
                        productinfo_ll_bottom.setVisibility(View.VISIBLE);
                        rl_nodata.setVisibility(View.GONE);
                        List<JsonMap<String, Object>> l = JsonParseHelper.getList_JsonMap(obj.getInfo());
                        if (l.size() > 0) {
                            flustProductInfo(l.get(0));
                        }
                    }
                } else if (what == what_getProudctInfoByByproidandSpec) {
                    // No code check here: the first item of the list is applied to both the popup
                    // and the page, and an empty list changes nothing.
                    List<JsonMap<String, Object>> l = JsonParseHelper.getList_JsonMap(info);
                    if (l.size() > 0) {
                        flustSpecInfo(l.get(0));
                    }

                } else if (what == what_addShoppingCart) {
                    if (!"0".equals(code)) {
                        toast.showToast(msg);
                    } else {
                        // The server add succeeded, so the badge count is fetched again and the
                        // success dialog opens. When logged in, showsuccess also requests the cart
                        // list itself.
                        getShoppingCartNum();
                        showsuccess();
                    }

                } else if (what == what_addUserLike) {
                    // Both outcomes show the server message; the like icon and productLikeFlag
                    // were already changed before the request.
                    if (!"0".equals(code)) {
                        toast.showToast(msg);
                    } else {
                        toast.showToast(msg);
                    }

                } else if (what == what_flushUserCart) {
                    if (!"0".equals(code)) {
                        toast.showToast(msg);
                    } else {
                        // Reads the nested "Info" object. The count is written only when LoginUtil
                        // reports no login at the time of the response, and only if Total is
                        // non-empty. A non-numeric Total makes Integer.parseInt throw out of this
                        // callback.
                        JsonMap<String, Object> jm = JsonParseHelper.getJsonMap_JsonMap(obj.getInfo(), "Info");
                        if(!LoginUtil.isLogin(MyProductInfoActivity.this)){
                            if(jm.getStringNoNull("Total")!=null&&!jm.getStringNoNull("Total").equals("")){
                                getMyApplication().setShoppingCarNum(Integer.parseInt(jm.getStringNoNull("Total")));
                                getMyApplication().getMain().flushShoppingCatrProCount("yes");
                            }
                        }
                    }
                }else if(what==what_getShoppingNum){
                    if ("0".equals(code)) {
                        // Takes ShopCartNum from the first returned item, stores it on the
                        // application and asks the main activity to refresh its badge. A non-"0"
                        // code or an empty list changes nothing.
                        List<JsonMap<String, Object>> l = JsonParseHelper.getList_JsonMap(obj.getInfo());
                        if (l.size() > 0) {
                            getMyApplication().setShoppingNumber(l.get(0).getInt("ShopCartNum"));
                            getMyApplication().getMain().flushShoppingCatrProCount("yes");
                        }
                    }
                }
            } else if (flag == ACTION_ERR) {// 网络错误
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    /**
     * 获取购物车数量
     */
    private void getShoppingCartNum() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", LoginUtil.getUserId(this));
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        // The user id comes from LoginUtil, and the reply is handled by the what_getShoppingNum
        // branch of callBackResult.
        getDataUtil.doPostMap("/ShopWebService.asmx/GetUserShopCartNum", "data", params, what_getShoppingNum);
    }
    // 轮播图
    private List<JsonMap<String, Object>> dataProImgs;
    TextView ppw_productinfo_tv_greenpoint;
    private TextView ppwTvPrice;
    ImageView ppw_productinfo_iv_greenlogo;
    private  String PointPrice;
    /**
     * Set from the product or spec response. The values 1, 2 and 3 each pick a different set of
     * visible price, marker, logo and point views, and any other value leaves the visibilities
     * unchanged.
     */
    private int PriceType;
    private TextView ppwTvStock;
    private ImageView ivClose;
    private TextView tvSure;
    private ImageView haveDataMinus;
    private ImageView haveDataAdd;
    private TextView haveDataNum;
    private ImageView noDataMinus;
    private ImageView noDataAdd;
    private TextView noDataNum;
    private LinearLayout llNoData;
    private LinearLayout llHaveData;
    private LinearLayout llChoose;
    private String imgUrl;
    private ImageView aivPic;
    private TextView ppwTvChoose;
    private ListViewNoScroll specLmlv;
    private BaseAdapter adapter;
    /**
     * Replaced by a new PopupWindow on every opening; the listeners dismiss whichever one was
     * shown last.
     */
    private PopupWindow ppwSelectSpec;
    /**
     * Mode of the latest popup: true when it was opened from the spec row, false when opened from
     * the add-to-cart button. Only in true mode does dismissing the popup copy the choice into
     * tvSelectSpec.
     */
    private boolean Isselect=true;
    private TextView ppw_productinfo_tv_addlogo;
    /**
     * Holds ShowPrice after StringUtil.StringTodouble. The popup formats it again with
     * StringTodouble2 when it opens.
     */
    private String price;
    private String VendorId,SKU_Id;
    private String numComm;
    private String pruductId;
    /**
     * Stock kept as a decimal string built from getInt, so Integer.parseInt in the stepper and
     * cart code accepts it. It is null until the product has loaded.
     */
    private String stock;
    /**
     * Product JSON from the last load. The offline cart clones it, and getData_addShoppingCart
     * reads ProductName from it.
     */
    private JsonMap<String, Object> productInfo;
    //背景布局
    private LinearLayout ll_temp;
    private Context mContext;
    private boolean isSelectSpec = false;

    /**
     * 规格选择
     *
     * @param v
     */
    public void goSelectSpec(View v) {
        // A click on the spec row opens the popup in spec mode.
        showPpwSelectSpec(true);
    }

    /**
     * 显示规格选择弹窗
     *
     * @param choose true为规格选择，false为加入购物车
     */
    private void showPpwSelectSpec(boolean choose) {
        // Builds a new popup view on every call and reassigns every popup view field, so the
        // listeners and flustSpecInfo always act on the most recently shown popup. It needs
        // specData, which only flustProductInfo sets, so a successful product load must come
        // first.
        Isselect=choose;
        View parent = findViewById(R.id.productinfo_ll_bottom);//设置layout在PopupWindow中显示的位置
        View view = getLayoutInflater().inflate(R.layout.ppw_productinfo_selectspec, null);

        llNoData = ((LinearLayout) view.findViewById(R.id.ll_nodata));
        llHaveData = ((LinearLayout) view.findViewById(R.id.ll_havedata));
        llChoose = ((LinearLayout) view.findViewById(R.id.ll_choose));
        // With specs, the have-data stepper and the choice row show. Without specs, the no-data
        // stepper shows and the choice row is INVISIBLE, so it keeps its space.
        if (specData.size() > 0) {
            llHaveData.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
            llChoose.setVisibility(View.VISIBLE);
        } else {
            llNoData.setVisibility(View.VISIBLE);
            llHaveData.setVisibility(View.GONE);
            llChoose.setVisibility(View.INVISIBLE);
        }

        ppwTvPrice = ((TextView) view.findViewById(R.id.productinfo_ppw_tv_price));
        ppwTvPrice.setText(StringUtil.StringTodouble2(price));
        ppwTvStock = (TextView) view.findViewById(R.id.productinfo_ppw_tv_kucun_num);
        ppwTvStock.setText(stock + "件");
        ppw_productinfo_tv_addlogo = ((TextView) view.findViewById(R.id.ppw_productinfo_tv_addlogo));
        ppw_productinfo_iv_greenlogo = ((ImageView) view.findViewById(R.id.ppw_productinfo_iv_greenlogo));
        ppw_productinfo_tv_greenpoint = ((TextView) view.findViewById(R.id.ppw_productinfo_tv_greenpoint));
        ppw_productinfo_tv_greenpoint.setText(PointPrice);

        // Maps the price type in the same way as flustProductInfo and flustSpecInfo. Type 1 shows
        // only the price; type 2 shows the price, the add marker, the logo and the points; type 3
        // hides the price and the marker and shows the logo and the points.
        if(PriceType==1){
            ppwTvPrice.setVisibility(View.VISIBLE);
            ppw_productinfo_tv_addlogo.setVisibility(View.GONE);
            ppw_productinfo_iv_greenlogo.setVisibility(View.GONE);
            ppw_productinfo_tv_greenpoint.setVisibility(View.GONE);
        }else if(PriceType==2){
            ppwTvPrice.setVisibility(View.VISIBLE);
            ppw_productinfo_tv_addlogo.setVisibility(View.VISIBLE);
            ppw_productinfo_iv_greenlogo.setVisibility(View.VISIBLE);
            ppw_productinfo_tv_greenpoint.setVisibility(View.VISIBLE);
        }else if(PriceType==3){
            ppwTvPrice.setVisibility(View.GONE);
            ppw_productinfo_tv_addlogo.setVisibility(View.GONE);
            ppw_productinfo_iv_greenlogo.setVisibility(View.VISIBLE);
            ppw_productinfo_tv_greenpoint.setVisibility(View.VISIBLE);
        }
        aivPic = ((ImageView) view.findViewById(R.id.productinfo_ppw_aiv));
        // NO_CACHE and NO_STORE mean the image is neither read from nor kept in Picasso's memory
        // cache. An empty imgUrl leaves the image the layout already has.
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.with(this).load(imgUrl).
                    placeholder(R.drawable.img_def_product).//设置默认图片,在加载之前显示
                    error(R.drawable.img_def_product).//设置错误图片,在加载失败时显示
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).//设置不缓存
                    into(aivPic);
        }
        ppwTvChoose = ((TextView) view.findViewById(R.id.productinfo_ppw_tv_choose));
        // ppwTvChoose must be assigned before this call, because the call writes the current
        // choice text into it. isFirstSetSpec is false here unless an item click has set it since
        // the last dismiss, so opening normally sends no spec request.
        setHaveChoose();
        specLmlv = ((ListViewNoScroll) view.findViewById(R.id.productinfo_ppw_lmlv));

        ivClose = ((ImageView) view.findViewById(R.id.productinfo_ppw_iv_close));
        tvSure = ((TextView) view.findViewById(R.id.productinfo_ppw_tv_sure));
        haveDataMinus = ((ImageView) view.findViewById(R.id.productinfo_ppw_tv_num_jian));
        haveDataAdd = ((ImageView) view.findViewById(R.id.productinfo_ppw_tv_num_jia));
        haveDataNum = ((TextView) view.findViewById(R.id.productinfo_ppw_tv_num));
        noDataMinus = ((ImageView) view.findViewById(R.id.productinfo_ppw_nodata_tv_num_jian));
        noDataAdd = ((ImageView) view.findViewById(R.id.productinfo_ppw_nodata_tv_num_jia));
        noDataNum = ((TextView) view.findViewById(R.id.productinfo_ppw_nodata_tv_num));

        ivClose.setOnClickListener(ppwSelectSpecClickListener);
        tvSure.setOnClickListener(ppwSelectSpecClickListener);
        haveDataMinus.setOnClickListener(ppwChangeNumClickListener);
        haveDataAdd.setOnClickListener(ppwChangeNumClickListener);
        noDataMinus.setOnClickListener(ppwChangeNumClickListener);
        noDataAdd.setOnClickListener(ppwChangeNumClickListener);

        // proNum is reset from the freshly inflated stepper text, so a count chosen in an earlier
        // popup is not carried over. That text must parse as an integer.
        if (specData.size() > 0) {
            proNum = Integer.parseInt(haveDataNum.getText().toString().trim());
        } else {
            proNum = Integer.parseInt(noDataNum.getText().toString().trim());
        }

        // Gives the list to specLmlv, which was found just above. specData is assigned the same
        // list again.
        setData2Spec(specData);


        // The popup is focusable, has a background drawable and accepts outside touches, so a tap
        // outside or the back key dismisses it and runs the listener below.
        ppwSelectSpec = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ppwSelectSpec.setAnimationStyle(R.style.popwindow_anim_style);
        ppwSelectSpec.setBackgroundDrawable(new BitmapDrawable());
        ppwSelectSpec.setFocusable(true);
        ppwSelectSpec.setOutsideTouchable(true);
        ppwSelectSpec.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the flag means the next popup's first setHaveChoose sends no spec
                // request.
                isFirstSetSpec = false;
                setWindowAlpa(false);
                // In spec mode the choice shown in the popup becomes the page summary even when
                // the user just closes the popup. In add-to-cart mode only the confirm button
                // updates it.
                if (Isselect) {
                    if (specData.size() > 0) {
                        tvSelectSpec.setText("已选规格:" + ppwTvChoose.getText().toString().trim());
                        isSelectSpec = true;
                    }
                }
            }
        });

        // Shown at the bottom, anchored to the bottom bar. The window then dims, and onDismiss
        // brings it back.
        ppwSelectSpec.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setWindowAlpa(true);

    }

    /**
     * 跳转登录
     *
     * @param v
     */
    public void goLogin(View v) {
        Intent goLogin = new Intent(this, UserLoginActivity.class);
        // Request code 1. onActivityResult does not act on it, so nothing reloads after login.
        startActivityForResult(goLogin, 1);
    }

    /**
     * 加入购物车
     *
     * @param v
     */
    public void addToShoppingCar(View v) {
        // Opens the popup in add-to-cart mode; the add itself happens through the popup's confirm
        // button.
        showPpwSelectSpec(false);
    }

    /**
     * 规格选择部分 选择弹出窗口关闭
     */
    private View.OnClickListener ppwSelectSpecClickListener = new ppwSelectSpecClickListener();

    //当前商品数量
    private int proNum = 1;


    /**
     * Handles the popup's close and confirm buttons, comparing the clicked view with the views of
     * the current popup.
     */
    class ppwSelectSpecClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.equals(ivClose)) {
                ppwSelectSpec.dismiss();

            } else if (v.equals(tvSure)) {
                // With specs, confirm first copies the choice into the page summary. Both branches
                // then either send the user to log in, leaving the popup open, or add to the cart
                // and dismiss.
                if (specData.size() > 0) {
                    tvSelectSpec.setText("已选规格:" + ppwTvChoose.getText().toString().trim());
                    isSelectSpec = true;
                    if (!LoginUtil.isLogin(MyProductInfoActivity.this)) {
                        toast.showToast(R.string.user_nologin);
                        goLogin(v);
                    } else {
                        goAddToShoppingCar();
                        ppwSelectSpec.dismiss();
                    }

                } else {
                    if (!LoginUtil.isLogin(MyProductInfoActivity.this)) {
                        toast.showToast(R.string.user_nologin);
                        goLogin(v);
                    } else {
                        goAddToShoppingCar();
                        ppwSelectSpec.dismiss();
                    }

                }
            }

        }
    }

    /**
     * 数量变化监听
     */
    private View.OnClickListener ppwChangeNumClickListener = new ppwChangeNumClickListener();

    /**
     * Reads the count from the visible stepper text, then keeps it within 1..stock. Example: with
     * stock "3" and text "3", plus leaves 3; with text "1", minus leaves 1. With stock "0", plus
     * never raises 1.
     */
    class ppwChangeNumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {


            if (specData.size() > 0) {
                proNum = Integer.parseInt(haveDataNum.getText().toString().trim());
                if (v.equals(haveDataMinus)) {
                    if (proNum > 1) {
                        proNum--;
                    }

                } else if (v.equals(haveDataAdd)) {
                    if (proNum < Integer.parseInt(stock)) {
                        proNum++;
                    }

                }
                haveDataNum.setText(proNum + "");
            } else {
                proNum = Integer.parseInt(noDataNum.getText().toString().trim());
                if (v.equals(noDataMinus)) {
                    if (proNum > 1) {
                        proNum--;
                    }

                } else if (v.equals(noDataAdd)) {
                    if (proNum < Integer.parseInt(stock)) {
                        proNum++;
                    }

                }
                noDataNum.setText(proNum + "");

            }

        }
    }

    /**
     * 将JsonMap列表转成json
     */
    private MyJsonMapOrList2JsonStrUtils util = new MyJsonMapOrList2JsonStrUtils();

    /**
     * The adapter binds each group's "Name" to item_tv_spec_name and forwards value clicks to
     * itemClickListenerCallBack. specLmlv must already be set.
     */
    private void setData2Spec(List<JsonMap<String, Object>> list) {
        specData = list;
        adapter = new ProductInfoListViewSpecAdapter(this, list, R.layout.item_productinfo_select_spec_listview,
                new String[]{"Name"},
                new int[]{R.id.item_tv_spec_name}, 0, itemClickListenerCallBack);
        specLmlv.setAdapter(adapter);
    }

    /**
     * Receives the group index and the index of the value inside that group. An unchecked value
     * becomes the only checked one in its group. Clicking a value that is already checked changes
     * nothing but still refreshes the list and, because isFirstSetSpec is set, sends a spec
     * request.
     */
    private ProductInfoGridViewSpecAdapter.ItemClickListenerCallBack itemClickListenerCallBack = new ProductInfoGridViewSpecAdapter.ItemClickListenerCallBack() {
        @Override
        public void sendData(int parent_pos, int son_pos) {
            boolean flag = specData.get(parent_pos).getList_JsonMap("svLst").get(son_pos).getBoolean("IsChecked");

            if (!flag) {
                List<JsonMap<String, Object>> ts = new ArrayList<>();
                List<JsonMap<String, Object>> ex = specData.get(parent_pos).getList_JsonMap("svLst");
                for (int i = 0; i < ex.size(); i++) {
                    if (i == son_pos) {
                        ex.get(i).put("IsChecked", true);
                    } else {
                        ex.get(i).put("IsChecked", false);
                    }

                }
                // The updated values go back under "svLst" as the string from listJsonMap2Json.
                // setHaveChoose reads them with getList_JsonMap right after.
                specData.get(parent_pos).put("svLst", util.listJsonMap2Json(ex));
            }
            adapter.notifyDataSetChanged();
            isFirstSetSpec = true;
            setHaveChoose();
        }
    };

    /**
     * Choice text built in flustProductInfo from the server's pre-checked values. It is only
     * appended to, and getData_addShoppingCart uses it as the proName suffix when no popup has
     * been opened.
     */
    String initText = "";
    //是否由用户选择规格触发，为true时请求当前规格信息
    private boolean isFirstSetSpec = false;
    /**
     * Comma-terminated ids of the first checked value in each group, sent as Spec by getSpec.
     */
    private String specIds = "";

    /**
     * Rebuilds the choice text and specIds from specData, taking in each group the first value
     * whose IsChecked is true; a group with nothing checked adds nothing. Example: "Red" checked
     * with Id 11 and "S" checked with Id 21 give the text "Red S " and specIds "11,21,". The
     * matching SKU is fetched only when isFirstSetSpec is true.
     */
    private void setHaveChoose() {
        specIds = "";
        String text = "";
        for (int i = 0; i < specData.size(); i++) {
            List<JsonMap<String, Object>> skuLst = specData.get(i).getList_JsonMap("svLst");
            for (int m = 0; m < skuLst.size(); m++) {
                if (skuLst.get(m).getBoolean("IsChecked")) {
                    text = text + skuLst.get(m).getStringNoNull("Name") + " ";
                    specIds = specIds + skuLst.get(m).getStringNoNull("Id") + ",";
                    break;
                }
            }
        }
        ppwTvChoose.setText(text);
        if (isFirstSetSpec) {
            getSpec();
        }

    }

    /**
     * Posts the product id and specIds. The reply reaches flustSpecInfo through the
     * what_getProudctInfoByByproidandSpec branch.
     */
    private void getSpec() {
        loadingToast.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("proId", pruductId);
        map.put("Spec", specIds);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ProudctWebService.asmx/GetProductByproidandSpec", "data", map, what_getProudctInfoByByproidandSpec);
    }

    /**
     * Applies the detail for the chosen spec combination: stock, price, image, SKU id and price
     * type. It writes both popup views and page views, so it needs the views from
     * showPpwSelectSpec; it is reached only after a spec click in an open popup.
     */
    private void flustSpecInfo(JsonMap<String, Object> info) {
        stock = info.getInt("Stock") + "";
        ppwTvStock.setText(stock + "件");
        price = StringUtil.StringTodouble(info.getStringNoNull("ShowPrice"));
        imgUrl = info.getStringNoNull("ProductPic");
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.with(this).load(imgUrl).
                    placeholder(R.drawable.img_def_product).//设置默认图片,在加载之前显示
                    error(R.drawable.img_def_product).//设置错误图片,在加载失败时显示
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).//设置不缓存
                    into(aivPic);
        }
        //显示当前规格的sku
        SKU_Id = info.getStringNoNull("ProductSKU_Id");

        PriceType=info.getInt("PriceType");
        PointPrice = info.getStringNoNull("PointPrice");
        ppw_productinfo_tv_greenpoint.setText(info.getStringNoNull("PointPrice"));
        tv_proPrice.setText(StringUtil.StringTodouble2(info.getStringNoNull("ShowPrice")));
        ppwTvPrice.setText(StringUtil.StringTodouble2(info.getStringNoNull("ShowPrice")));
        productinfo_tv_greenpoint.setText(info.getStringNoNull("PointPrice"));
        if(PriceType==1){
            ppwTvPrice.setVisibility(View.VISIBLE);
            ppw_productinfo_tv_addlogo.setVisibility(View.GONE);
            ppw_productinfo_iv_greenlogo.setVisibility(View.GONE);
            ppw_productinfo_tv_greenpoint.setVisibility(View.GONE);
            tv_proPrice.setVisibility(View.VISIBLE);
            productinfo_tv_addlogo.setVisibility(View.GONE);
            productinfo_iv_greenlogo.setVisibility(View.GONE);
            productinfo_tv_greenpoint.setVisibility(View.GONE);
        }else if(PriceType==2){
            ppwTvPrice.setVisibility(View.VISIBLE);
            ppw_productinfo_tv_addlogo.setVisibility(View.VISIBLE);
            ppw_productinfo_iv_greenlogo.setVisibility(View.VISIBLE);
            ppw_productinfo_tv_greenpoint.setVisibility(View.VISIBLE);
            tv_proPrice.setVisibility(View.VISIBLE);
            productinfo_tv_addlogo.setVisibility(View.VISIBLE);
            productinfo_iv_greenlogo.setVisibility(View.VISIBLE);
            productinfo_tv_greenpoint.setVisibility(View.VISIBLE);
        }else if(PriceType==3){
            ppwTvPrice.setVisibility(View.GONE);
            ppw_productinfo_tv_addlogo.setVisibility(View.GONE);
            ppw_productinfo_iv_greenlogo.setVisibility(View.VISIBLE);
            ppw_productinfo_tv_greenpoint.setVisibility(View.VISIBLE);
            tv_proPrice.setVisibility(View.GONE);
            productinfo_tv_addlogo.setVisibility(View.GONE);
            productinfo_iv_greenlogo.setVisibility(View.VISIBLE);
            productinfo_tv_greenpoint.setVisibility(View.VISIBLE);
        }
        // A MarketPrice of 0 hides the struck-through original price. Any other value is formatted
        // with StringTodouble2 and shown struck through.
        if (info.getDouble("MarketPrice") != 0) {
            tv_proYuanjia.setText(StringUtil.StringTodouble2(info.getStringNoNull("MarketPrice")));
            StringUtil.setStrikeTrue(tv_proYuanjia);
            tv_proYuanjia.setVisibility(View.VISIBLE);
        } else {
            tv_proYuanjia.setVisibility(View.GONE);
        }
    }

    /**
     * 设置窗口透明度，弹窗显示时变暗
     *
     * @param isopen
     */
    @Override
    @SuppressLint("NewApi")
    public void setWindowAlpa(boolean isopen) {
        // Dims the whole activity window by animating its alpha over 400 ms, from 1.0 to 0.5 when
        // opening and back when closing. The same attributes object is changed and applied again
        // on each frame. Below Honeycomb nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window window = getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ValueAnimator animator;
            if (isopen) {
                animator = ValueAnimator.ofFloat(1.0f, 0.5f);
            } else {
                animator = ValueAnimator.ofFloat(0.5f, 1.0f);
            }
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    lp.alpha = (Float) animation.getAnimatedValue();
                    window.setAttributes(lp);
                }
            });
            animator.start();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myproductinfo_new);
        initActivityTitle(R.string.product_info_title, true, R.drawable.share, share);
        myproductinfo_view_myscollview.smoothScrollTo(0, 0);
        Intent intent = getIntent();
        // Product name and id arrive as the "msg1" and "msg2" extras. Every later product request
        // sends this id as proId.
        pruductName = intent.getStringExtra("msg1");
        pruductId = intent.getStringExtra("msg2");

        mContext = this;

        // 添加一个倒计时
        timer = new Timer();
        // timerTask is null on first creation, so a FulstTimerTask is created and run every second
        // after a one-second delay. onDestroy cancels the timer.
        if (timerTask == null) {
            timerTask = new FulstTimerTask();
        }
        timer.schedule(timerTask, 1000, 1000);
        // The offline screen is opened with request code 404, and onActivityResult reloads the
        // product when it returns RESULT_OK. The request below is still sent.
        if (!isNetworkConnected(mContext)) {
            Intent goNoNetWork = new Intent(this, NoNetWorkActivity.class);
            startActivityForResult(goNoNetWork, 404);
        }
        // The banner height is set to the screen width, so the carousel is square across the full
        // width.
        ViewGroup.LayoutParams linearParams = mBanner.getLayoutParams(); //取轮播控件当前的布局参数
        linearParams.height = ScreenUtil.getScreenWidth(this);// 轮播高度设为屏幕宽度
        mBanner.setLayoutParams(linearParams); //使设置好的布局参数应用到轮播控件
        getProductInfoData();

    }

    /**
     * Binds the floating button and routes its click to goTopView, which scrolls the page back to
     * the top.
     */
    @ViewInject(id = R.id.myproductinfo_iv_totop, click = "goTopView")
    private ImageView myproductinfo_iv_totop;

    public void goTopView(View view) {
        myproductinfo_view_myscollview.smoothScrollTo(0, 0);
    }

    private boolean isDown = false;
    private FulstTimerTask timerTask;
    private Timer timer;
    private long time;
    private boolean isFulshGuangGao = true;


    @Override
    protected void onDestroy() {
        // Cancels the timer so its task no longer runs after the activity is destroyed.
        if (timer != null) {
            timer.cancel();

        }
        super.onDestroy();
    }

    @ViewInject(id = R.id.myproductinfo_view_myscollview)
    private ScrollView myproductinfo_view_myscollview;

    @ViewInject(id = R.id.productinfo_ll_bottom)
    private LinearLayout productinfo_ll_bottom;
    @ViewInject(id = R.id.rl_nodata)
    private RelativeLayout rl_nodata;



    /**
     * Uses reflection to reach WebView's mWebViewCore field, then that type's mBrowserFrame, then
     * its static sConfigCallback. When that object exists, its mWindowManager field is replaced
     * with the given manager. A missing field or any other exception is swallowed and nothing
     * changes.
     */
    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {

        }
    }

    /**
     * Success dialog after an add. The cart choice starts MainActivity, finishes this screen and
     * selects tab 2 on the main activity held by the application; the other choice only finishes
     * this screen. Cart counts are updated as soon as the dialog shows, before the user picks
     * either choice.
     */
    private void showsuccess() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);// 点击外部不关闭
        dialog.setCancelable(true);
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_goshoppingcar, null);
        TextView tvGoShoppingCar = (TextView) dialog_view.findViewById(R.id.tv_goshoppingcar);
        TextView tvVisitAgain = (TextView) dialog_view.findViewById(R.id.tv_visitagain);
        dialog.setContentView(dialog_view);
        tvGoShoppingCar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                Intent goMainActivity = new Intent(MyProductInfoActivity.this, MainActivity.class);
                startActivity(goMainActivity);
                MyProductInfoActivity.this.finish();
                getMyApplication().getMain().getTabHost().setCurrentTab(2);
            }

        });

        tvVisitAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                finish();
            }

        });
        dialog.show();
        // Without login, the offline count is copied from getShoppingCatrProCount. With login, the
        // server cart list is requested.
        if (!LoginUtil.isLogin(this)) {
            getMyApplication().setShoppingCarNumunlogin(getMyApplication().getShoppingCatrProCount());
        } else {
            getData_fulshUserCart();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    // 轮播部分
    List<String> mBannerImgs;

    @ViewInject(id = R.id.banner)
    private Banner mBanner;
    @ViewInject(id = R.id.productinfo_ll_view)
    private LinearLayout productinfo_ll_view;


    /**
     * Fills the page from the product JSON. The whole body sits in one try block, so an exception
     * at any step logs a stack trace and leaves all later fields and views unset. A productPicList
     * whose string form is "null" counts as no product: a toast shows and the screen finishes.
     */
    private void flustProductInfo(JsonMap<String, Object> imfo) {

        try {
            productInfo = imfo;

            SKU_Id = imfo.getStringNoNull("ProductSKU_Id");

            if ("null".equals(imfo.get("productPicList").toString())) {
                toast.showToast(R.string.tv_nodata);
                finish();
            } else {

                // Banner paths come from each picture's "Path" and are loaded by
                // BannerImageLoader, with autoplay every 3000 ms.
                mBannerImgs = new ArrayList<>();
                List<JsonMap<String, Object>> l = imfo.getList_JsonMap("productPicList");
                for (int i = 0; i < l.size(); i++) {
                    mBannerImgs.add(l.get(i).getStringNoNull("Path"));
                }

                //轮播图
                mBanner.setBannerStyle(1)
                        .setImageLoader(new BannerImageLoader())
                        .setImages(mBannerImgs)
                        .setBannerAnimation(Transformer.Default)
                        .isAutoPlay(true)
                        .setDelayTime(3000)
                        .setIndicatorGravity(6)
                        //banner设置方法全部调用完毕时最后调用
                        .start();
                imgUrl = imfo.getStringNoNull("ProductPic");


                pruductName = imfo.getStringNoNull("SalesName");
                tv_proName.setText(pruductName);
                productinfo_tv_salenum.setText("已售" + imfo.getStringNoNull("SalesNum"));
                // price keeps the StringTodouble form for the popup, while the page shows the
                // StringTodouble2 form.
                price = StringUtil.StringTodouble(imfo.getStringNoNull("ShowPrice"));
                tv_proPrice.setText(StringUtil.StringTodouble2(imfo.getStringNoNull("ShowPrice")));
                productinfo_tv_greenpoint.setText(imfo.getStringNoNull("PointPrice"));
                PointPrice= imfo.getStringNoNull("PointPrice");

                PriceType=imfo.getInt("PriceType");
                if(PriceType==1){
                    tv_proPrice.setVisibility(View.VISIBLE);
                    productinfo_tv_addlogo.setVisibility(View.GONE);
                    productinfo_iv_greenlogo.setVisibility(View.GONE);
                    productinfo_tv_greenpoint.setVisibility(View.GONE);
                }else if(PriceType==2){
                    tv_proPrice.setVisibility(View.VISIBLE);
                    productinfo_tv_addlogo.setVisibility(View.VISIBLE);
                    productinfo_iv_greenlogo.setVisibility(View.VISIBLE);
                    productinfo_tv_greenpoint.setVisibility(View.VISIBLE);
                }else if(PriceType==3){
                    tv_proPrice.setVisibility(View.GONE);
                    productinfo_tv_addlogo.setVisibility(View.GONE);
                    productinfo_iv_greenlogo.setVisibility(View.VISIBLE);
                    productinfo_tv_greenpoint.setVisibility(View.VISIBLE);
                }
                if (imfo.getDouble("MarketPrice") != 0) {
                    tv_proYuanjia.setText(StringUtil.StringTodouble2(imfo.getStringNoNull("MarketPrice")));
                    StringUtil.setStrikeTrue(tv_proYuanjia);
                    tv_proYuanjia.setVisibility(View.VISIBLE);
                } else {
                    tv_proYuanjia.setVisibility(View.GONE);
                }

                //商品评论
                numComm = imfo.getStringNoNull("totalSum", "0");
                tvEvaluateNum.setText(numComm + getString(R.string.product_info_comment));
                if (numComm.equals("0")) {
                    rlGoEvaluate.setVisibility(View.GONE);
                } else {
                    rlGoEvaluate.setVisibility(View.VISIBLE);
                }
                // A Score of 0 or less shows five stars; any other score is used as the star
                // count.
                int star = imfo.getInt("Score");
                if (star <= 0) {
                    rbStar.setStartNum(5);
                } else {
                    rbStar.setStartNum(star);
                }

                //商铺
                VendorId = imfo.getStringNoNull("VendorId");
                if (!TextUtils.isEmpty(imfo.getStringNoNull("ShopMainImage"))) {
                    Picasso.with(this).load(imfo.getStringNoNull("ShopMainImage")).
                            placeholder(R.drawable.img_def_product).//设置默认图片,在加载之前显示
                            error(R.drawable.img_def_product).//设置错误图片,在加载失败时显示
                            memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).//设置不缓存
                            into(aivShopIcon);
                }
                tvShopName.setText(imfo.getStringNoNull("StoreName"));

                // Loads the product description page for pruductId into sv_info.
                sv_info.loadUrl("http://shopapi.example/ProductDetail.aspx?proId=" + pruductId);
                // userAttentionCount sets the like icon, filled for 1, and becomes
                // productLikeFlag. Integer.parseInt throws on an empty or non-numeric value, and
                // the catch then skips the stock and spec setup below.
                ivLike.setImageResource((Integer.parseInt(imfo.getStringNoNull("userAttentionCount")) == 1) ? R.drawable.product_info_shoucang_yes : R.drawable.product_info_shoucang);
                productLikeFlag = Integer.parseInt(imfo.getStringNoNull("userAttentionCount"));

                // Stock and specData are set after the like state, so if anything above throws
                // they keep their values from an earlier load, or stay null on the first one.
                stock = imfo.getInt("Stock") + "";
                //规格选项
                specData = imfo.getList_JsonMap("SpecLst");
                if (specData.size() > 0) {
                    rlSelectSpec.setVisibility(View.VISIBLE);

                    for (int i = 0; i < specData.size(); i++) {
                        List<JsonMap<String, Object>> skuLst = specData.get(i).getList_JsonMap("svLst");
                        for (int m = 0; m < skuLst.size(); m++) {
                            if (skuLst.get(m).getBoolean("IsChecked")) {
                                initText = initText + skuLst.get(m).getStringNoNull("Name") + " ";
                                specIds = specIds + skuLst.get(m).getStringNoNull("Id") + ",";
                                break;
                            }
                        }
                    }
                    // With no value pre-checked, the row prompts the user to choose a spec.
                    if (initText.length() > 0) {
                        tvSelectSpec.setText("已选规格:" + initText);
                    } else {
                        tvSelectSpec.setText("请选择规格");
                    }

                    // shoptag is non-empty exactly when the server sent a pre-checked spec;
                    // either way goAddToShoppingCar adds the chosen count.
                    shoptag = initText;
                } else {
                    // Without specs the spec row is hidden, and the popup will show the no-data
                    // stepper.
                    rlSelectSpec.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        //开始轮播
        super.onStart();
        // Autoplay runs only while the screen is visible: it starts here and stops in onStop.
        mBanner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        //结束轮播
        super.onStop();
        mBanner.stopAutoPlay();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for a new product: the extras are read again and the product
        // reloads. The page views are overwritten when the new response arrives.
        super.onNewIntent(intent);
        pruductName = intent.getStringExtra("msg1");
        pruductId = intent.getStringExtra("msg2");
        getProductInfoData();
        StringUtil.setStrikeTrue(tv_proYuanjia);
    }


    //Banner图片载入
    public class BannerImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object img_path, ImageView imageView) {
            // Banner items are the String paths built in flustProductInfo. They load at high
            // priority with the banner placeholder and skip Picasso's memory cache.
            String mPath = (String) img_path;
            Picasso.with(context).
                    load(mPath)
                    .placeholder(R.drawable.img_def_guanggao)
                    .error(R.drawable.img_def_guanggao)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)//设置不缓存
                    .priority(Picasso.Priority.HIGH)
                    .into(imageView);
        }

    }


    private void getProductInfoData() {
        // The login name is sent along with the product id. The reply is handled under
        // what_getProductInfo, and loadingToast stays up until a response arrives.
        loadingToast.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", LoginUtil.getUserName(this));
        map.put("proId", pruductId);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ProudctWebService.asmx/GetProductById", "productId", map, what_getProductInfo);

    }


    @ViewInject(id = R.id.productinfo_sv)
    private LayoutProductInfoInfoShowView sv_info;
    @ViewInject(id = R.id.productinfo_iv_greenlogo)
    private ImageView productinfo_iv_greenlogo;



    private String pruductName;

    // 商品标题
    @ViewInject(id = R.id.productinfo_tv_productname)
    private TextView tv_proName;
    // 添加积分的标识
    @ViewInject(id = R.id.productinfo_tv_addlogo)
    private TextView productinfo_tv_addlogo;
    // 绿色积分数值
    @ViewInject(id = R.id.productinfo_tv_greenpoint)
    private TextView productinfo_tv_greenpoint;
    // 商品当前价格
    @ViewInject(id = R.id.productinfo_tv_price)
    private TextView tv_proPrice;
    // 商品原价
    @ViewInject(id = R.id.productinfo_tv_oldprice)
    private TextView tv_proYuanjia;
    // 已售的标示
    @ViewInject(id = R.id.productinfo_tv_salenum)
    private TextView productinfo_tv_salenum;


    //规格选择
    @ViewInject(id = R.id.productinfo_rl_selectspec, click = "goSelectSpec")
    private RelativeLayout rlSelectSpec;
    @ViewInject(id = R.id.productinfo_tv_selectspec)
    private TextView tvSelectSpec;

    //评论部分
    @ViewInject(id = R.id.productinfo_rl_evaluate, click = "goComment")
    private RelativeLayout rlGoEvaluate;
    @ViewInject(id = R.id.productinfo_tv_evaluate_num)
    private TextView tvEvaluateNum;
    @ViewInject(id = R.id.productinfo_rb_shopstar)
    private LayoutProductCommentStartView rbStar;

    //商铺部分
    @ViewInject(id = R.id.productinfo_rl_shop, click = "goShopInfo")
    private RelativeLayout rlGoShopInfo;
    @ViewInject(id = R.id.productinfo_aiv_shopicon)
    private ImageView aivShopIcon;
    @ViewInject(id = R.id.productinfo_tv_shopname)
    private TextView tvShopName;


    /**
     * 跳转评论
     *
     * @param v
     */
    public void goComment(View v) {
        // Before the product has loaded, numComm is null, which is not "0", so the comment screen
        // opens with the product id.
        if ("0".equals(numComm)) {
            toast.showToast("此商品暂时无人评论哦");
        } else {
            Intent intent = new Intent(this, ProductEvaluateActivity.class);
            intent.putExtra("msg1", pruductId);
            startActivity(intent);
        }
    }

    /**
     * 跳转商铺
     *
     * @param v
     */
    public void goShopInfo(View v) {
        // Passes the shop name from the view and VendorId. The shop screen starts only when both
        // are non-empty.
        Intent intent = new Intent(this, ProductInfoShopInfoActivity.class);
        intent.putExtra("msg1", tvShopName.getText().toString());
        intent.putExtra("msg2", VendorId);
        if (!TextUtils.isEmpty(VendorId) && !TextUtils.isEmpty(tvShopName.getText().toString())) {
            startActivity(intent);
        }

    }

    /**
     * Both the row and the icon route clicks to goLike.
     */
    @ViewInject(id = R.id.ll_productinfo_like, click = "goLike")
    private LinearLayout llLike;
    @ViewInject(id = R.id.iv_productinfo_like, click = "goLike")
    private ImageView ivLike;
    /**
     * 1 when the product is a favorite, as parsed from userAttentionCount or as set by goLike and
     * showsubmint.
     */
    private int productLikeFlag = 0;

    /**
     * 跳转收藏
     *
     * @param v
     */
    public void goLike(View v) {
        // Without login, the login screen starts without a request code. Otherwise a flag of 1
        // asks for confirmation before removing, and any other value adds at once, setting flag 1
        // and the filled icon before the reply arrives.
        if (!LoginUtil.isLogin(this)) {
            toast.showToast(R.string.shopping_nologin);
            Intent goLogin = new Intent(this, UserLoginActivity.class);
            startActivity(goLogin);
        } else {
            if (productLikeFlag ==1) {
                showsubmint();

            } else {
                getData_addUserLike();
                productLikeFlag=1;
                ivLike.setImageResource(R.drawable.product_info_shoucang_yes);
                Log.i("一定要看到哟！","关注啦");
            }
        }
    }

    @ViewInject(id = R.id.ll_productinfo_shoppingcar, click = "goShoppingCart")
    private LinearLayout llShoppingCar;
    @ViewInject(id = R.id.iv_productinfo_shoppingcar, click = "goShoppingCart")
    private ImageView ivShoppingCar;

    /**
     * 跳转购物车
     *
     * @param v
     */
    public void goShoppingCart(View v) {
        // Switches the main activity's tab to index 2 and broadcasts the
        // GoShoppingCartBroadcastReceiver action. This screen is not finished.
        getMyApplication().getMain().getTabHost().setCurrentTab(2);
        Intent broadcast = new Intent("GoShoppingCartBroadcastReceiver");
        sendBroadcast(broadcast);
    }

    /**
     * The button opens the popup in add-to-cart mode through addToShoppingCar.
     */
    @ViewInject(id = R.id.btn_productinfo_addtoshoppingcar, click = "addToShoppingCar")
    private TextView btnAddToShoppingCar;
    /**
     * The shop icon and row, like rlGoShopInfo, open goShopInfo.
     */
    @ViewInject(id = R.id.iv_productinfo_shop, click = "goShopInfo")
    private ImageView ivShop;
    @ViewInject(id = R.id.ll_productinfo_shop, click = "goShopInfo")
    private LinearLayout llShop;


    /**
     * 加入购物车
     */
    private void goAddToShoppingCar() {
        // stock must be set and numeric. A value of zero or less blocks the add with an
        // out-of-stock toast. Without login, the product goes into the application's own cart list
        // and the success dialog opens; with login, the server request is sent.
        if (Integer.parseInt(stock) <= 0) {
            toast.showToast(R.string.product_info_addshoppingcarterror_kucun_wuhuo);
        } else {
            if (!LoginUtil.isLogin(this)) {
                // The copy drops SpecLst, blanks productPicList and gains the cart fields: the
                // current SKU_Id, Amount from proNum, ProductId from Id and ShopName from
                // StoreName.
                JsonMap<String, Object> temp = (JsonMap<String, Object>) productInfo.clone();
                temp.remove("SpecLst");
                temp.put("productPicList", "");
                temp.put("ProductSKU_Id", SKU_Id);
                temp.put("Amount", proNum);
                temp.put("ProductId", temp.getStringNoNull("Id"));
                temp.put("ShopName", temp.getStringNoNull("StoreName"));
                String nowProId = temp.getStringNoNull("ProductId");
                List<JsonMap<String, Object>> scnu = getMyApplication().getShoppingCartNoUser();
                boolean flag = false;
                // Offline cart merge. An entry matches only when both ProductId and ProductSKU_Id
                // equal this product's, so each SKU of one product is its own cart line. On a
                // match, Amount is written into that entry of the list returned by
                // getShoppingCartNoUser(), and nothing new is added. With no match, the prepared
                // copy is appended after the loop.
                for (JsonMap<String, Object> jm : scnu) {
                    if (nowProId.equals(jm.getStringNoNull("ProductId"))
                            && temp.getStringNoNull("ProductSKU_Id").equals(jm.getStringNoNull("ProductSKU_Id"))) {
                        flag = true;
                        int oldNum = jm.getInt("Amount", 0);
                        // The stepper value is added whether or not a spec was pre-checked: an
                        // existing Amount 2 plus a stepper showing 3 gives 5.
                        if (specData.size() > 0) {
                            if (shoptag == null || shoptag.equals("")) {
                                oldNum += Integer.parseInt(haveDataNum.getText().toString().trim());
                            } else {
                                oldNum += Integer.parseInt(haveDataNum.getText().toString().trim());
                            }
                        } else {
                            if (shoptag == null || shoptag.equals("")) {
                                oldNum += Integer.parseInt(noDataNum.getText().toString().trim());
                            } else {
                                oldNum += Integer.parseInt(noDataNum.getText().toString().trim());
                            }
                        }
                        jm.put("Amount", oldNum);
                        break;
                    }
                }
                if (!flag) {
                    getMyApplication().addShoppingCartNoUser(temp);
                }
                showsuccess();
            } else {
                getData_addShoppingCart();
            }
        }
    }

    /**
     * Spec groups from the last product load, each with its values under "svLst". The adapter
     * callback edits these maps in place.
     */
    private List<JsonMap<String, Object>> specData;
    /**
     * Copy of initText, taken by flustProductInfo only when the loaded product has specs.
     */
    private String shoptag;


    /**
     * proName is the product name plus the popup's choice text once any popup has been opened,
     * otherwise plus initText when it is non-empty. SKU_Id is the id from the last product or spec
     * response, and Amount is proNum.
     */
    private void getData_addShoppingCart() {
        loadingToast.show();
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("proId", pruductId);
        if (ppwTvChoose != null) {
            map.put("proName", productInfo.getStringNoNull("ProductName") + ppwTvChoose.getText().toString().trim());
        } else {
            if (initText.length() > 0) {
                map.put("proName",productInfo.getStringNoNull("ProductName") + initText);
            } else {
                map.put("proName",productInfo.getStringNoNull("ProductName"));
            }
        }
        map.put("SKU_Id", SKU_Id);
        map.put("Amount", proNum);
        map.put("UserAccount", LoginUtil.getUserName(this));

        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/AddShoppingCart", "addShopping", map, what_addShoppingCart);

    }

    /**
     * Used both to add a favorite and, through showsubmint, to remove one. The reply only shows
     * the server message.
     */
    private void getData_addUserLike() {
        loadingToast.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", LoginUtil.getUserName(this));
        map.put("proId", pruductId);
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/UserWebService.asmx/AddUserAttention", "userInfo", map, what_addUserLike);

    }

    /**
     * Sends the login name as both userName and userAccount. The reply runs the what_flushUserCart
     * branch.
     */
    private void getData_fulshUserCart() {
        loadingToast.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userName", LoginUtil.getUserName(this));
        map.put("userAccount", LoginUtil.getUserName(this));
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPostMap("/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount", "data", map, what_flushUserCart);
    }

    /**
     * 从无网络界面返回后重新加载商品数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the offline screen reloads the product. Other results, including the
        // login screen's request code 1, are ignored here.
        if(resultCode==RESULT_OK&&requestCode==404){
            getProductInfoData();
        }
    }

    private SharePopWindows sharePop;
    /**
     * Share button in the title bar. Each click opens a new SharePopWindows at the bottom, dims
     * the window and brings it back on dismiss.
     */
    private View.OnClickListener share=new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            sharePop = new SharePopWindows(MyProductInfoActivity.this, itemsOnClick);
            sharePop.showAtLocation(MyProductInfoActivity.this.getLayoutInflater().inflate(R.layout.activity_myproductinfo, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            setWindowAlpa(true);
            sharePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpa(false);
                }
            });
        }
    };
    /**
     * 分享
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Dismisses the share popup, then shares the download link with the app name and the
        // share_content text. The productinfo_ppw_share_ll_circle case passes title and content in
        // the opposite order to the others. The last goShare argument is 0, 1, QQ or 4 depending
        // on the clicked view, and any other id shares nothing.
        @Override
        public void onClick(View v) {
            sharePop.dismiss();
            String linkUrl = "http://shopapi.example/DownLoad.aspx";
            String content = getResources().getString(R.string.app_name);//内容
            String sharetitle=getResources().getString(R.string.share_content);
            switch (v.getId()) {
                case R.id.productinfo_ppw_share_ll_wechat:
                    getMyApplication().goShare(MyProductInfoActivity.this, content,sharetitle, linkUrl, 1, "", 0);
                    break;
                case R.id.productinfo_ppw_share_ll_circle:
                    getMyApplication().goShare(MyProductInfoActivity.this, sharetitle,content, linkUrl, 1, "", 1);
                    break;
                case R.id.productinfo_ppw_share_ll_myqq:
                    getMyApplication().goShare(MyProductInfoActivity.this,content,sharetitle, linkUrl, 1, "", QQ);
                    break;
                case R.id.productinfo_ppw_share_ll_sina:
                    getMyApplication().goShare(MyProductInfoActivity.this, content,sharetitle, linkUrl, 1, "", 4);
                    break;

            }

        }
    };

    public ScrollViewContainer.OnUpPullHintListener upPullHintListener=new ScrollViewContainer.OnUpPullHintListener() {
        @Override
        public void onUpPullHintListener(int flag) {
        }
    };
}
