/*
 * Runs the search screen: it keeps up to ten recent search terms in SharedPreferences, shows them
 * and the server's hot searches as tag clouds, and opens a product or a shop result screen
 * depending on the chosen type. onCreate reads the intent extras, loads the history and requests
 * the hot list, and onResume may then start a search at once. Typed input, history tags and hot
 * tags all end in goSeachResult. That method records the term, saves the history, rebuilds the
 * history cloud and launches the result screen.
 */
package so.shanku.lidemall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.MyActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.getdata.GetDataConfing;
import so.shanku.lidemall.view.tagview.TagBaseAdapter;
import so.shanku.lidemall.view.tagview.TagBaseHotAdapter;
import so.shanku.lidemall.view.tagview.TagCloudLayout;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class SeachActivity extends MyActivity {

    /**
     * Request tag passed to doPost and checked in the callback to recognise the hot-search
     * response.
     */
    private static final int WHAT_GETINFO = 1;

    /**
     * Taken from extra "msg1". Empty means the receiver is unregistered in onCreate; otherwise
     * keybody is queued for an automatic search. It is forwarded unchanged as "msg1" to
     * SeachResultActivity.
     */
    private String intenttype;

    @ViewInject(id = R.id.s_et_keybod)
    private EditText et_keybod;

    /**
     * Taken from extra "msg4" and only used when intenttype is non-empty, as the key that onResume
     * searches for.
     */
    private String keybody;

    private String ShopId ;

    /**
     * Taken from extra "msg3" and forwarded as "msg3" to the product result screen.
     */
    private String ShopTypeID ;

    @ViewInject(click = "seach", id = R.id.search_btn_seach)
    private ImageButton search_btn_seach;

    @ViewInject(click = "goClear", id = R.id.search_iv_delete_history)
    private ImageView ivClear;

    @ViewInject(click = "goBack", id = R.id.search_iv_back)
    private ImageView search_iv_back;

    /**
     * Reassigned to the "SP_SEARCH_RECORD" preferences each time history is loaded or cleared;
     * goSeachResult uses its own local handles instead.
     */
    private SharedPreferences sp;

    @ViewInject(id = R.id.rl_search_history)
    private RelativeLayout rlHistory;

    @ViewInject(id = R.id.search_container_taglayout)
    private TagCloudLayout mContainer;

    @ViewInject(id = R.id.search_taglayout_item_hotsearch)
    private TagCloudLayout mContainerHot;

    private TagBaseAdapter mAdapter;
    private TagBaseHotAdapter mHotAdapter;

    /**
     * History entries, oldest first, each holding "Content" (the term) and "Key" (its type, "0"
     * product or "1" shop). setHistoryData rebuilds it from preferences, and goSeachResult appends
     * to it and drops index 0 when full.
     */
    private List<JsonMap<String, Object>> mList;
    /**
     * Hot-search entries with "Content" and "SeachType". setHotProduct only appends, so each
     * successful response adds to what is already here.
     */
    private List<JsonMap<String, Object>> hotData = new ArrayList<JsonMap<String, Object>>();

    @ViewInject(click = "seachtype", id = R.id.search_tv_select)
    private TextView search_tv_select;//搜索类型选择
    private PopupWindow popupwindown;//搜索类型弹框
    private LinearLayout ll_product, ll_shopinfo;
    private View.OnClickListener itemClick;
    /**
     * Type used for typed searches: "0" sends the term to the product results, "1" to the shop
     * results. It is set from the popup and starts as product.
     */
    private String type = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seach);

        intenttype = getIntent().getStringExtra("msg1");
        ShopId = getIntent().getStringExtra("msg2");
        ShopTypeID = getIntent().getStringExtra("msg3");
        keybody = getIntent().getStringExtra("msg4");

        // With no "msg1" extra, the inherited cart receiver is unregistered; the empty catch
        // absorbs the exception that unregisterReceiver throws when the receiver is not
        // registered.
        if (TextUtils.isEmpty(intenttype)) {
            try {
                unregisterReceiver(goShoppingCartBroadcastReceiver);
            } catch (Exception e) {

            }

        } else {
            // Queued in the application object so that onResume, which runs after onCreate,
            // performs the search.
            getMyApplication().setSearchKey(keybody);
        }
        // History must be loaded here because onResume can call goSeachResult, which iterates
        // mList, and mList is null until this runs.
        setHistoryData();
        GetHotSearchProductList();
        et_keybod.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press of Enter is handled, so one key stroke gives one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 当 event.getKeyCode() == KeyEvent.KEYCODE_ENTER 时 ，有时会出现2次调用 ，所以建议使用 event.getAction() == KeyEvent.ACTION_DOWN
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SeachActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Text in the box is checked before seach, which repeats the same check and
                    // reads the box itself.
                    if ("".equals(et_keybod.getText().toString())) {
                        toast.showToast(R.string.search_keybod_isnull);

                    } else {
                        //搜索结果页面
                        seach(et_keybod);
                    }
                }
                // Returning false leaves the key event to the EditText's default handling.
                return false;
            }
        });

    }

    //搜索类型选择
    public void seachtype(View view) {
        // A new popup and its item views are inflated on every tap, so init must run afterwards to
        // attach listeners to these new views.
        View myview = LayoutInflater.from(this).inflate(R.layout.newsearch_title_popup, null);
        ll_product = (LinearLayout) myview.findViewById(R.id.newsearch_ll_product);
        ll_shopinfo = (LinearLayout) myview.findViewById(R.id.newsearch_ll_shopinfo);
        popupwindown = new PopupWindow(myview, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // On older Android releases a PopupWindow dismisses on outside touch or Back only when it
        // has a background drawable, so an empty one is set.
        popupwindown.setBackgroundDrawable(new BitmapDrawable());
        popupwindown.setFocusable(true);
        popupwindown.setOutsideTouchable(true);
        popupwindown.showAsDropDown(search_tv_select, 0, 0);
        init();
    }

    /**
     * Each popup item sets the visible label and the type field, then closes the popup; the next
     * typed search uses that type.
     */
    public void init() {
        itemClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.newsearch_ll_product:
                        search_tv_select.setText("商品");
                        type = "0";
                        popupwindown.dismiss();
                        break;
                    case R.id.newsearch_ll_shopinfo:
                        search_tv_select.setText("店铺");
                        type = "1";
                        popupwindown.dismiss();
                        break;

                }

            }
        };
        ll_product.setOnClickListener(itemClick);
        ll_shopinfo.setOnClickListener(itemClick);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A queued key is searched once and then cleared to null, so returning to this screen does
        // not repeat it.
        String key = getMyApplication().getSearchKey();
        if (!TextUtils.isEmpty(key)) {
            et_keybod.setText(key);
            seach(et_keybod);
            getMyApplication().setSearchKey(null);
        } else {
            // Otherwise, leftover text in the box is searched again. seach empties the box after
            // launching, so this happens only if text was typed and the screen was left without
            // searching.
            if (!TextUtils.isEmpty(et_keybod.getText())) {
                seach(et_keybod);
            }
        }
        // Focus is forced onto the input and the soft keyboard is toggled each time the screen
        // resumes.
        et_keybod.setFocusable(true);
        et_keybod.setFocusableInTouchMode(true);
        et_keybod.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Asks for confirmation before deleting history. Cancel only closes the dialog, and touching
     * outside does not close it.
     */
    public void goClear(View v) {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_deletesearchrecord, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.exit_cancel);
        TextView tvSure = (TextView) view.findViewById(R.id.exit_sure);
        dialog.setContentView(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                // Clearing the whole "SP_SEARCH_RECORD" file removes both stored strings. The
                // reload then finds an empty list and hides the history block.
                sp = getSharedPreferences("SP_SEARCH_RECORD",
                        MODE_APPEND);
                sp.edit().clear().commit();
                setHistoryData();

            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The view argument is ignored. The term comes from et_keybod and the type from the popup
     * choice, and the box is emptied after the result screen is started.
     */
    public void seach(View v) {
        if (TextUtils.isEmpty(et_keybod.getText())) {
            toast.showToast(R.string.search_keybod_isnull);
        } else {

            //搜索结果页
            goSeachResult(et_keybod.getText().toString(), type);
            et_keybod.setText("");
        }
    }

    /**
     * 数据回调接口
     */
    private TagBaseAdapter.TagPositionCallBack tagPositionClick = new TagBaseAdapter.TagPositionCallBack() {
        @Override
        public void sendPos(int pos, String myType) {


            goSeachResult(mList.get(pos).getStringNoNull("Content"), myType);
        }
    };

    /**
     * History is stored as two colon-joined strings, terms and their types, at matching positions.
     * For example "shoes:bag" with "0:1:" gives two entries, shoes as product and bag as shop;
     * split drops the trailing empty piece after the last colon.
     */
    private void setHistoryData() {
        try {
            sp = getSharedPreferences("SP_SEARCH_RECORD",
                    MODE_APPEND);
            String strList = sp.getString("SP_SEARCH_RECORD_LIST", "");
            String strList2 = sp.getString("SP_SEARCH_RECORD_LISTKey", "");
            mList = new ArrayList<JsonMap<String, Object>>();

            if (!TextUtils.isEmpty(strList)) {
                String[] strArray = strList.split(":");
                String[] strArray2 = strList2.split(":");
                for (int i = 0; i < strArray.length; i++) {

                    JsonMap<String, Object> text = new JsonMap<String, Object>();
                    text.put("Content", strArray[i]);
                    text.put("Key", strArray2[i]);
                    mList.add(text);
                }
            }
            // INVISIBLE hides the history block but keeps its layout space.
            if (mList.size() > 0) {
                rlHistory.setVisibility(View.VISIBLE);
            } else {
                rlHistory.setVisibility(View.INVISIBLE);
            }

            // A new adapter is installed in both branches, so the cloud always reflects the
            // freshly built mList.
            if (mAdapter == null) {
                mAdapter = new TagBaseAdapter(this, mList,
                        R.layout.search_hot_tag, new String[]{"Content"},
                        new int[]{R.id.search_tv_tag_item}, 0, tagPositionClick);
                mContainer.setAdapter(mAdapter);
            } else {
                mAdapter = new TagBaseAdapter(this, mList,
                        R.layout.search_hot_tag, new String[]{"Content"},
                        new int[]{R.id.search_tv_tag_item}, 0, tagPositionClick);

                mContainer.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }


    /**
     * Duplicates are found by term only. A repeated term keeps its old position and stored Key,
     * while navigation still uses the keyType passed in.
     */
    private void goSeachResult(String keywords, String keyType) {
        MyLog.logMessage("点击搜索的类型是", keyType);
        boolean isRepeat = false;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getStringNoNull("Content").equals(keywords)) {
                isRepeat = true;
            }
        }
        if (!isRepeat) {
            JsonMap<String, Object> text = null;
            // History holds at most 10 entries. When full, index 0 (the oldest) is removed before
            // appending, so the size goes 10 → 9 → 10.
            if (mList.size() < 10) {
                text = new JsonMap<String, Object>();
                text.put("Content", keywords);
                text.put("Key", keyType);
                mList.add(text);
            } else {
                mList.remove(0);
                text = new JsonMap<String, Object>();
                text.put("Content", keywords);
                text.put("Key", keyType);
                mList.add(text);
            }
            // Serialisation example: entries a/0, b/0, c/1 give spList "a:b:c" and spListKey
            // "0:0:1:". The key string ends with a colon, which split discards on reload.
            String spList = "";
            String spListKey = "";
            for (int i = 0; i < mList.size(); i++) {
                if (i != mList.size() - 1) {
                    spList += mList.get(i).getStringNoNull("Content") + ":";
                    spListKey += mList.get(i).getStringNoNull("Key") + ":";
                } else {
                    spList += mList.get(i).getStringNoNull("Content");
                    spListKey += mList.get(i).getStringNoNull("Key") + ":";
                }
            }
            if (mList.size() > 0) {
                SharedPreferences sp1 = getSharedPreferences("SP_SEARCH_RECORD",
                        MODE_APPEND);
                sp1.edit()
                        .putString("SP_SEARCH_RECORD_LIST",
                                spList)
                        .commit();
                sp1.edit()
                        .putString("SP_SEARCH_RECORD_LISTKey", spListKey)
                        .commit();
            } else {
                SharedPreferences sp2 = getSharedPreferences("SP_SEARCH_RECORD",
                        MODE_APPEND);
                sp2.edit()
                        .putString("SP_SEARCH_RECORD_LIST",
                                "")
                        .commit();
                sp2.edit()
                        .putString("SP_SEARCH_RECORD_LISTKey",
                                "")
                        .commit();
            }

            if (mList.size() > 0) {
                rlHistory.setVisibility(View.VISIBLE);
            } else {
                rlHistory.setVisibility(View.INVISIBLE);
            }

            // The history cloud is rebuilt with a new adapter so the added term appears at once.
            mAdapter = new TagBaseAdapter(this, mList,
                    R.layout.search_hot_tag, new String[]{"Content"},
                    new int[]{R.id.search_tv_tag_item}, 0, tagPositionClick);
            mContainer.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        // "0" opens the product results with the keyword in "msg2" and "msg5", the origin marker
        // "mysearch" and "msg10" set to true. Any other type opens the shop search with the
        // keyword as "msg1".
        if ("0".equals(keyType)) {
            Intent intent = new Intent(SeachActivity.this, SeachResultActivity.class);
            intent.putExtra("msg1", intenttype);
            intent.putExtra("msg2", keywords);
            intent.putExtra("msg3", ShopTypeID);
            intent.putExtra("msg4", "mysearch");
            intent.putExtra("msg5", keywords);
            intent.putExtra("msg10",true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(SeachActivity.this, SearchShopActivity.class);
            intent.putExtra("msg1", keywords);
            startActivity(intent);
        }

    }

    @ViewInject(id = R.id.search_rl_hotsearch)
    private RelativeLayout search_rl_hotsearch;

    @ViewInject(id = R.id.search_iv_hotsearch)
    private ImageView search_iv_hotsearch;

    /**
     * The loading toast shown here is dismissed in the callback for every result flag.
     */
    private void GetHotSearchProductList() {
        loadingToast.show();
        GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
        getDataUtil.doPost(GetDataConfing.Action_GetHotSearchProductList, WHAT_GETINFO);
    }

    public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {


        @Override
        public void resultReturn(int flag, Object tag, SingletEntity entity) {
            loadingToast.dismiss();
            // On success with code "0", a non-empty list shows the hot section and fills it. An
            // empty list leaves visibility as it is, and any other code hides the section. A
            // network error only shows a toast.
            if (flag == ACTION_SUCCESS) {
                Integer what = (Integer) tag;
                String code = entity.getCode();
                String data = entity.getInfo();


                if (what.intValue() == WHAT_GETINFO) {
                    if ("0".equals(code)) {
                        List<JsonMap<String, Object>> dataSource = JsonParseHelper.getList_JsonMap(data);

                        if (dataSource.size() > 0) {
                            search_rl_hotsearch.setVisibility(View.VISIBLE);
                            search_iv_hotsearch.setVisibility(View.VISIBLE);
                            mContainerHot.setVisibility(View.VISIBLE);
                            setHotProduct(dataSource);

                        }

                    } else {
                        search_rl_hotsearch.setVisibility(View.GONE);
                        search_iv_hotsearch.setVisibility(View.GONE);
                        mContainerHot.setVisibility(View.GONE);

                    }
                }
            } else if (flag == ACTION_ERR) {
                toast.showToast(getString(R.string.neterror));
            }
        }
    };

    /**
     * Server field "SearchContent" becomes "Content", which the tag layout displays, and
     * "SeachType" is kept so the hot callback can choose the result screen.
     */
    private void setHotProduct(List<JsonMap<String, Object>> listData) {
        for (int i = 0; i < listData.size(); i++) {
            JsonMap<String, Object> json = new JsonMap<String, Object>();
            json.put("Content", listData.get(i).getStringNoNull("SearchContent"));
            json.put("SeachType", listData.get(i).getStringNoNull("SeachType"));
            hotData.add(json);
        }

        // Either branch installs a fresh adapter over the whole accumulated hotData list.
        if (mHotAdapter == null) {
            mHotAdapter = new TagBaseHotAdapter(this, hotData,
                    R.layout.search_hot_tag, new String[]{"Content"},
                    new int[]{R.id.search_tv_tag_item}, 0, hotTagPositionCallBack);
            mContainerHot.setAdapter(mHotAdapter);
        } else {
            mHotAdapter = new TagBaseHotAdapter(this, hotData,
                    R.layout.search_hot_tag, new String[]{"Content"},
                    new int[]{R.id.search_tv_tag_item}, 0, hotTagPositionCallBack);
            mContainerHot.setAdapter(mHotAdapter);
        }
    }

    /**
     * Hot tags carry a numeric SeachType: 2 maps to the product type "0", and every other value
     * maps to the shop type "1".
     */
    private TagBaseHotAdapter.HotTagPositionCallBack hotTagPositionCallBack = new TagBaseHotAdapter.HotTagPositionCallBack() {
        @Override
        public void sendPos(int pos, int SeachType) {
            MyLog.logMessage("qqqqqqqq", "" + SeachType);
            if(SeachType==2) {
                intoType = "0";
            }else{
                intoType = "1";
            }


            goSeachResult(hotData.get(pos).getStringNoNull("Content"), intoType);
        }
    };
    /**
     * Written only by the hot-tag callback, just before it calls goSeachResult.
     */
    String intoType ;

}
