/*
 * Backs a two-level shopping cart list in which each group is a shop map, and that map's
 * ShoppingCartList holds the item maps shown as children. Selection lives in an IsCheck flag on
 * every group map and item map. It is mirrored in integrationData, a flat list of all items, and
 * in selectData, the checked items, which the total methods sum. Row views carry their positions
 * in tags, and one shared click listener reads them back to toggle selection, open a shop or
 * product screen, or hand quantity changes and deletions to the caller's callbacks. setShopList
 * must run before the list is shown, and setCallBack before any click, because data and the
 * callbacks are used without null checks.
 */
package so.shanku.lidemall.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.json.JsonMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import so.shanku.lidemall.MyApplication;
import so.shanku.lidemall.R;
import so.shanku.lidemall.activity.MyProductInfoActivity;
import so.shanku.lidemall.activity.ProductInfoShopInfoActivity;
import so.shanku.lidemall.util.MyJsonMapOrList2JsonStrUtils;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.util.StringUtil;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * The caller's own list, stored by reference: selection toggles and addAllSelectData write
     * into these maps and reorder entries of this same list, so the caller sees every change.
     */
    private List<JsonMap<String, Object>> data;
    private MyJsonMapOrList2JsonStrUtils<String, Object> util = null;
    /**
     * Receives quantity changes. The operation code is -1 for the row minus button and 1 for the
     * row plus button, both with count 1, and 2 for the dialog's confirm button with the typed
     * count.
     */
    private IChangeProNumCallBack callBack;
    private IDeleteItemCallBack deleteCallBack;
    /**
     * Called after each group or item checkbox click, once the flags, selectData and the redraw
     * request are all done, so the callee can read totals right away.
     */
    private AllSelectCallBack selectcallBack;
    /**
     * 记录所有子商品选中状态的容器
     */
    public List<JsonMap<String, Object>> integrationData;
    /**
     * 记录选中的商品列表
     */
    public List<JsonMap<String, Object>> selectData;
    /**
     * Chooses which of the two child sub-layouts getChildView shows; it takes effect only when the
     * rows are next redrawn.
     */
    private boolean isEdit;
    /**
     * Working quantity for the number dialog: the plus and minus buttons parse the text field into
     * it, change it, and showPronum writes it back.
     */
    int pronum;
    EditText et_product_pronum;
    ImageView iv_pronum_jian;
    ImageView iv_pronum_jia;
    ImageView bt_quxiao;
    ImageView bt_queding;
    TextView tv_price;
    TextView tv_pronum;
    Dialog numDialog;
    MyApplication app;

    /**
     * Only stores the context and helpers. No data is set here, so getGroupCount would fail on a
     * null list until setShopList is called.
     */
    public MyExpandableListAdapter(Context mContext) {
        this.mContext = mContext;
        util = new MyJsonMapOrList2JsonStrUtils<String, Object>();
        app = new MyApplication();
    }

    /**
     * Setting the list also rebuilds integrationData and selectData from the IsCheck flags already
     * present, so a fresh cart keeps its checked items without any extra call.
     */
    public void setShopList(List<JsonMap<String, Object>> data) {
        this.data = data;
        flushSelectData(data);
    }

    public void setCallBack(IChangeProNumCallBack callBack, IDeleteItemCallBack deleteCallBack, AllSelectCallBack selectcallBack) {
        this.callBack = callBack;
        this.deleteCallBack = deleteCallBack;
        this.selectcallBack = selectcallBack;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each call re-reads ShoppingCartList from the group map rather than from a cached list.
        return data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false, so they are only valid
        // until the data changes.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final ChildViewHolder holder;
        // Standard view-holder reuse: views are looked up once per inflated row, and every later
        // call only rebinds data, so every field set below must be set again for each position.
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shoppingcart_product_list, parent, false);
            holder.ll_shop = (LinearLayout) convertView.findViewById(R.id.i_s_pl_ll_shop);
            holder.pl_aiv_pic = (ImageView) convertView.findViewById(R.id.i_s_pl_aiv_pic);
            holder.tvChild = (TextView) convertView.findViewById(R.id.i_s_pl_tv_proname);
            holder.tvDel = (ImageView) convertView.findViewById(R.id.shopping_iv_delete);
            holder.ivCheckGood = (ImageView) convertView.findViewById(R.id.i_s_iv_xuanze);
            holder.llEditStatus = (LinearLayout) convertView.findViewById(R.id.item_edit_false);
            holder.llGoodInfo = (LinearLayout) convertView.findViewById(R.id.item_edit_true);
            holder.ivAdd = (ImageView) convertView.findViewById(R.id.i_s_pl_iv_pronum_jia);
            holder.ivReduce = (ImageView) convertView.findViewById(R.id.i_s_pl_iv_pronum_jian);
            holder.tvPriceNew = (TextView) convertView.findViewById(R.id.i_s_pl_tv_proprice);
            holder.shopping_ll_isxiajia = (LinearLayout) convertView.findViewById(R.id.shopping_ll_isxiajia);
            holder.tvNum = (TextView) convertView.findViewById(R.id.i_s_pl_tv_pronum);
            holder.shopping_ll_point = (LinearLayout) convertView.findViewById(R.id.shopping_ll_point);
            holder.shopping_tv_addlogo = (TextView) convertView.findViewById(R.id.shopping_tv_addlogo);
            holder.shopping_iv_pointlogo = (ImageView) convertView.findViewById(R.id.shopping_iv_pointlogo);
            holder.shopping_tv_pointprice = (TextView) convertView.findViewById(R.id.shopping_tv_pointprice);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // item_edit_true is shown while editing and item_edit_false otherwise, so the two are
        // never visible together.
        if (isEdit) {
            holder.llEditStatus.setVisibility(View.GONE);
            holder.llGoodInfo.setVisibility(View.VISIBLE);
        } else {
            holder.llEditStatus.setVisibility(View.VISIBLE);
            holder.llGoodInfo.setVisibility(View.GONE);
        }
        JsonMap<String, Object> goods = data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition);
        boolean isChildSelected = goods.getBoolean("IsCheck");
        // Glide is called only for a non-empty picture address. Caching is off and a tenth-size
        // thumbnail loads first, with the default product image as placeholder and on error.
        if (!TextUtils.isEmpty(goods.getStringNoNull("ProductPic"))) {
            Glide.with(mContext)
                    .load(goods.getStringNoNull("ProductPic")).placeholder(R.drawable.img_def_product).error(R.drawable.img_def_product)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .thumbnail(0.1f)
                    .into(holder.pl_aiv_pic);
        }
        String proprice = goods.getStringNoNull("ShowPrice");
        // ShowPrice is shown through StringUtil.StringTodouble2, while the points price is shown
        // as raw text.
        holder.tvPriceNew.setText(StringUtil.StringTodouble2(proprice));
        holder.shopping_tv_pointprice.setText(goods.getStringNoNull("PointPrice"));
            // PriceType picks the price display: 1 shows only the money price, 2 shows money and
            // points together with shopping_tv_addlogo, and 3 shows only the points block.
            if (goods.getInt("PriceType" ) == 1) {
                holder.tvPriceNew.setVisibility(View.VISIBLE);
                holder.shopping_ll_point.setVisibility(View.GONE);
            } else if (goods.getInt("PriceType")  == 2) {
                holder.tvPriceNew.setVisibility(View.VISIBLE);
                holder.shopping_ll_point.setVisibility(View.VISIBLE);
                holder.shopping_tv_addlogo.setVisibility(View.VISIBLE);
            } else if (goods.getInt("PriceType")  == 3) {
                holder.tvPriceNew.setVisibility(View.GONE);
                holder.shopping_ll_point.setVisibility(View.VISIBLE);
                holder.shopping_tv_addlogo.setVisibility(View.GONE);
        }
        // The check image mirrors the item's IsCheck flag, which the click listener flips, so
        // redrawing is what makes a toggle visible.
        holder.ivCheckGood.setImageResource(isChildSelected ? R.drawable.shopping_select_allyes
                : R.drawable.shopping_select_allno);
        String num = goods.getStringNoNull("Amount");
        String goodName = goods.getStringNoNull("ProductName");
        // Each clickable view gets the same "group,child" text tag. For example, the second item
        // of the fourth shop gets "3,1", and the listener splits it at the comma to find the item
        // again.
        holder.ivCheckGood.setTag(groupPosition + "," + childPosition);
        holder.tvChild.setText(goodName);
        holder.tvNum.setText(num);
        if (goods.getStringNoNull("ProductStatus").equals("online")) {

            holder.shopping_ll_isxiajia.setVisibility(View.GONE);
        } else if (goods.getStringNoNull("ProductStatus").equals("offline")) {
            holder.shopping_ll_isxiajia.setVisibility(View.VISIBLE);
        }


        holder.ivAdd.setTag(groupPosition + "," + childPosition);
        holder.ivReduce.setTag(groupPosition + "," + childPosition);
        holder.tvNum.setTag(groupPosition + "," + childPosition);
        holder.tvDel.setTag(groupPosition + "," + childPosition);
        holder.ll_shop.setTag(groupPosition + "," + childPosition);

        // One listener serves every clickable view in the row and tells them apart by view id.
        holder.tvNum.setOnClickListener(listener);
        holder.ivCheckGood.setOnClickListener(listener);
        holder.tvDel.setOnClickListener(listener);
        holder.ivAdd.setOnClickListener(listener);
        holder.ivReduce.setOnClickListener(listener);
        holder.llGoodInfo.setOnClickListener(listener);
        holder.ll_shop.setOnClickListener(listener);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group and child counts come straight from the shop list, so they change as soon as the
        // caller edits data, before notifyDataSetChanged.
        return data.get(groupPosition).getList_JsonMap("ShoppingCartList").size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
       return data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            // Group rows use the same view-holder reuse as child rows, so each binding below runs
            // on every call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_group_view, parent,false);
            holder.vendorName = (TextView) convertView.findViewById(R.id.i_s_o_tv_vendorname);
            holder.groupView = convertView.findViewById(R.id.i_s_o_tv_vendor_view);
            holder.i_s_o_rl_vendorname = (RelativeLayout) convertView.findViewById(R.id.i_s_o_rl_vendorname);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.i_s_o_a_xuanze);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.vendorName.setText(data.get(groupPosition).getStringNoNull("ShopName"));

        // The extra view is hidden for the first shop and shown for all others. Both branches are
        // needed because recycled rows can move between positions.
        if (groupPosition == 0) {
            holder.groupView.setVisibility(View.GONE);
        } else {
            holder.groupView.setVisibility(View.VISIBLE);
        }
        // Tapping the shop header opens the shop screen with the shop name as msg1 and the shop Id
        // as msg2.
        holder.i_s_o_rl_vendorname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProductInfoShopInfoActivity.class);
                intent.putExtra("msg1", data.get(groupPosition).getStringNoNull("ShopName"));
                intent.putExtra("msg2", data.get(groupPosition).getStringNoNull("Id"));
                // The screen opens only when both name and Id are non-empty; otherwise the tap
                // does nothing.
                if (!TextUtils.isEmpty(data.get(groupPosition).getStringNoNull("ShopName"))
                        && !TextUtils.isEmpty(data.get(groupPosition).getStringNoNull("Id"))) {
                    mContext.startActivity(intent);
                }
            }
        });
        // A shop map without an IsCheck key is drawn as unchecked here.
        boolean selectEntire = data.get(groupPosition).getBoolean("IsCheck", false);
        if (selectEntire) {
            holder.selectImg.setImageResource(R.drawable.shopping_select_allyes);
        } else if (!selectEntire) {
            holder.selectImg.setImageResource(R.drawable.shopping_select_allno);
        }
        // The group checkbox tag is the bare group index as an Integer, and the listener reads it
        // back through String.valueOf and parseInt.
        holder.selectImg.setTag(groupPosition);
        holder.selectImg.setOnClickListener(listener);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list itself, so all row actions go through the
        // listeners on the inner views.
        return false;
    }

    /**
     * Holds the views of one shop header row, stored as the row's tag so recycled rows skip the id
     * lookups.
     */
    class GroupViewHolder {
        TextView vendorName;
        View groupView;
        RelativeLayout i_s_o_rl_vendorname;
        ImageView selectImg;
    }

    /**
     * Holds the views of one cart item row. tvGoodsParam and shopping_iv_pointlogo are declared,
     * but getChildView never binds them.
     */
    class ChildViewHolder {
        LinearLayout ll_shop;
        ImageView pl_aiv_pic;
        ImageView ivCheckGood;
        TextView tvChild;
        TextView tvGoodsParam;
        ImageView tvDel;
        LinearLayout llEditStatus;
        LinearLayout llGoodInfo;
        ImageView ivAdd;
        ImageView ivReduce;
        TextView tvPriceNew;
        LinearLayout shopping_ll_isxiajia;
        TextView tvNum;
        LinearLayout shopping_ll_point;
        TextView shopping_tv_addlogo;
        ImageView shopping_iv_pointlogo;
        TextView shopping_tv_pointprice;
    }

    /**
     * Shared handler for every clickable view: it switches on the view id and finds the data
     * through the position tag set while binding.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.i_s_o_a_xuanze:
                    // A group checkbox toggles the whole shop and all its items, then redraws and
                    // tells the caller.
                    int groupIndex = Integer.parseInt(String.valueOf(v.getTag()));
                    groupClick((ImageView) v, groupIndex);
                    notifyDataSetChanged();
                    selectcallBack.selectItem();
                    break;
                case R.id.i_s_iv_xuanze:
                    String tag = String.valueOf(v.getTag());
                    // Child actions run only when the tag holds a comma, that is, only on views
                    // that were bound with a "group,child" tag.
                    if (tag.contains(",")) {
                        String[] s = tag.split(",");
                        int groupPosition = Integer.parseInt(s[0]);
                        int childPosition = Integer.parseInt(s[1]);
                        // The item's stored IsCheck is inverted and passed to selectProduct, which
                        // writes the new value and updates the shop flag and selectData.
                        boolean IsCheck = data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition)
                                .getBoolean("IsCheck");
                        if (!IsCheck) {
                            IsCheck = true;
                        } else {
                            IsCheck = false;
                        }
                        selectProduct(data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition),
                                childPosition, groupPosition, IsCheck);
                        notifyDataSetChanged();
                        selectcallBack.selectItem();
                    }
                    break;
                case R.id.i_s_pl_ll_shop:
                    String shopTag = String.valueOf(v.getTag());
                    // Tapping the item area opens the product screen with the product name as msg1
                    // and the product Id as msg2.
                    if (shopTag.contains(",")) {
                        String[] s = shopTag.split(",");
                        int groupPosition = Integer.parseInt(s[0]);
                        int childPosition = Integer.parseInt(s[1]);
                        Intent intent = new Intent(mContext, MyProductInfoActivity.class);
                        intent.putExtra("msg1",
                                data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition)
                                        .getString("ProductName"));
                        intent.putExtra("msg2",
                                data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition)
                                        .getString("ProductId"));
                        mContext.startActivity(intent);
                    }
                    break;
                case R.id.i_s_pl_iv_pronum_jian:
                    String minusTag = String.valueOf(v.getTag());
                    if (minusTag.contains(",")) {
                        String[] s = minusTag.split(",");
                        int groupPosition = Integer.parseInt(s[0]);
                        int childPosition = Integer.parseInt(s[1]);
                        // The row minus button sends operation -1 with count 1. The list is
                        // redrawn at once, so any change to Amount has to be made inside the
                        // callback to show up in this pass.
                        callBack.onNumChange(
                                data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition),
                                groupPosition, childPosition, -1, 1);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.i_s_pl_tv_pronum:
                    String numTag = String.valueOf(v.getTag());
                    if (numTag.contains(",")) {
                        String[] s = numTag.split(",");
                        int groupPosition = Integer.parseInt(s[0]);
                        int childPosition = Integer.parseInt(s[1]);
                        // Tapping the quantity text opens the number dialog for this item instead
                        // of changing the count directly.
                        showNumDialog(groupPosition, childPosition);
                    }
                    break;
                case R.id.i_s_pl_iv_pronum_jia:
                    String plusTag = String.valueOf(v.getTag());
                    if (plusTag.contains(",")) {
                        String[] s = plusTag.split(",");
                        int groupPosition = Integer.parseInt(s[0]);
                        int childPosition = Integer.parseInt(s[1]);
                        // The row plus button sends operation 1 with count 1. No stock check is
                        // made here, unlike the dialog's plus button.
                        callBack.onNumChange(
                                data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition),
                                groupPosition, childPosition, 1, 1);
                        notifyDataSetChanged();
                    }
                    break;

                case R.id.shopping_iv_delete:
                    String deleteTag = String.valueOf(v.getTag());
                    if (deleteTag.contains(",")) {
                        String[] s = deleteTag.split(",");
                        int groupPosition = Integer.parseInt(s[0]);
                        int childPosition = Integer.parseInt(s[1]);
                        // Deletion is left entirely to the caller. No redraw is requested here, so
                        // the callback must update data and notify the adapter.
                        deleteCallBack.deleteItem(
                                data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition),
                                groupPosition, childPosition);
                    }
                    break;

                default:
                    break;
            }
        }
    };
//显示修改数量的dialog
    private void showNumDialog(final int groupPosition, final int childPosition) {
        // The dialog views are kept in fields, so each call replaces those of any earlier dialog.
        // showPronum() always writes to the latest one.
        numDialog = new Dialog(mContext, R.style.loginDialogTheme);
        // Tapping outside does not close the dialog, but the back key does, and so does the cancel
        // image.
        numDialog.setCanceledOnTouchOutside(false);
        numDialog.setCancelable(true);

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shoppingcart_pronum, null);
        et_product_pronum = (EditText) view.findViewById(R.id.i_s_et_product_pronum);
        iv_pronum_jian = (ImageView) view.findViewById(R.id.i_s_iv_pronum_jian);
        iv_pronum_jia = (ImageView) view.findViewById(R.id.i_s_iv_pronum_jia);
        bt_quxiao = (ImageView) view.findViewById(R.id.i_s_bt_quxiao);
        bt_queding = (ImageView) view.findViewById(R.id.i_s_bt_queding);
        tv_price = (TextView) view.findViewById(R.id.i_s_tv_price);
        tv_pronum = (TextView) view.findViewById(R.id.i_s_tv_pronum);
        numDialog.setContentView(view);
        // The dialog starts with the item's formatted price and current Amount. The separate
        // quantity label is hidden because the edit field shows the count.
        tv_price.setText(StringUtil.StringTodouble2(data.get(groupPosition).getList_JsonMap("ShoppingCartList")
                .get(childPosition).getStringNoNull("ShowPrice")));
        et_product_pronum.setText(data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition)
                .getStringNoNull("Amount"));
        tv_pronum.setVisibility(View.GONE);
        // Plus is capped by the item's Stock. With Stock 5, a field of 7 or 5 becomes 5 and shows
        // the shortage message, and a field of 4 becomes 5. Below Stock it also stops at 999, so
        // with Stock 2000 a field of 999 stays 999.
        iv_pronum_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空的件数按 0 算
                pronum = TextUtils.isEmpty(et_product_pronum.getText()) ? 0 : Integer.parseInt(et_product_pronum.getText().toString());
                if (pronum >= data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition)
                        .getInt("Stock")) {
                    pronum = data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition)
                            .getInt("Stock");
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.inventory_shortage)
                                    + data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition)
                                    .getString("ProductName")
                                    + mContext.getString(R.string.inventory_shortage1)
                                    + data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition)
                                    .getInt("Stock")
                                    + mContext.getString(R.string.shopping_prolist_tv_bottom1), Toast.LENGTH_SHORT).show();
                } else if (pronum < 999) {
                    pronum = pronum + 1;
                }
                showPronum();
            }
        });
        iv_pronum_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus never goes below 1 from a higher count. A typed 0 or a cleared field stays 0.
                pronum = TextUtils.isEmpty(et_product_pronum.getText()) ? 0 : Integer.parseInt(et_product_pronum.getText().toString());
                // Example: a field of 3 becomes 2, and a field of 1 stays 1.
                if (pronum > 1) {
                    pronum = pronum - 1;
                }
                showPronum();
            }
        });
        bt_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numDialog.cancel();
            }
        });
        bt_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends operation 2 with the typed count, and closes the dialog only if
                // that count is at least 1. An empty field or 0 leaves the dialog open and sends
                // nothing.
                if (!"".equals(et_product_pronum.getText().toString())) {
                    pronum = Integer.parseInt(et_product_pronum.getText().toString());
                    if (pronum > 0) {
                        callBack.onNumChange(
                                data.get(groupPosition).getList_JsonMap("ShoppingCartList").get(childPosition),
                                groupPosition, childPosition, 2, pronum);
                        numDialog.cancel();
                    }
                }
            }
        });
        numDialog.show();
    }

    /**
     * Writes the working quantity back into whichever dialog was opened last.
     */
    public void showPronum() {
        et_product_pronum.setText(pronum + "");
    }

    /**
     * Implemented by the caller to apply a quantity change; the meaning of operation and count is
     * set out on the callBack field.
     */
    public interface IChangeProNumCallBack {
        void onNumChange(JsonMap<String, Object> item, int groupPosition, int childPosition, int operation, int count);
    }

    /**
     * Implemented by the caller to remove the given item, which is passed along with its group and
     * child positions.
     */
    public interface IDeleteItemCallBack {
        void deleteItem(JsonMap<String, Object> item, int groupPosition, int childPosition);
    }

    /**
     * Signals that the selection changed, so the caller can refresh totals or the select-all
     * state.
     */
    public interface AllSelectCallBack {
        void selectItem();
    }

    /**
     * 当数据源变化时，需要更新selectData
     **/
    public void flushSelectData(List<JsonMap<String, Object>> data) {
        // Both lists are replaced, not cleared, so any list reference obtained earlier from
        // getSelectData stops being updated after this call.
        selectData = new ArrayList<JsonMap<String, Object>>();
        integrationData = new ArrayList<JsonMap<String, Object>>();
        // Flattens all shops in group order. For two shops with 2 and 3 items, integrationData
        // holds five entries: the first shop's items at 0 and 1, then the second shop's at 2 to 4.
        for (int i = 0; i < data.size(); i++) {
            List<JsonMap<String, Object>> groupData = data.get(i).getList_JsonMap("ShoppingCartList");
            integrationData.addAll(groupData);
        }
        // Only items whose IsCheck is true go into selectData; an item without the key counts as
        // unchecked.
        for (int m = 0; m < integrationData.size(); m++) {
            if (integrationData.get(m).getBoolean("IsCheck", false)) {
                addSelectData(m);
            }
        }
    }

    /**
     * 将所有 被标记为选中的 子商品记录到  选中列表
     */
    public void addSelectData(int dataPosition) {
        // The index refers to integrationData, not to a position within a shop.
        selectData.add(integrationData.get(dataPosition));
    }

    /**
     * Returns the live list itself, not a copy, and flushSelectData swaps it for a new one.
     */
    public List<JsonMap<String, Object>> getSelectData() {
        return selectData;
    }

    /**
     * 标记所有选项的状态，并且更新selectData
     */
    public void addAllSelectData(boolean IsCheck) {
        // Sets one IsCheck value on every shop and on every item, then rebuilds both selection
        // lists from the result.
        for (int i = 0; i < data.size(); i++) {
            JsonMap<String, Object> VendorMap = data.get(i);
            VendorMap.put("IsCheck", IsCheck);
            List<JsonMap<String, Object>> product_List = VendorMap.getList_JsonMap("ShoppingCartList");
            for (int j = 0; j < product_List.size(); j++) {
                product_List.get(j).put("IsCheck", IsCheck);
            }
            // Removing at i and adding back at i keeps the list size and order the same, so the
            // loop index stays valid while each shop map is rewritten.
            data.remove(i);
            // The changed item list is stored again through util.listJsonMap2Json under
            // ShoppingCartList, the same key every reader uses.
            VendorMap.put("ShoppingCartList", util.listJsonMap2Json(product_List) );
            data.add(i, VendorMap);
        }
        // The selection lists are rebuilt only after every shop is rewritten, so selectData comes
        // from the stored lists as they are now.
        flushSelectData(data);
    }


    /**
     * Toggles one shop and pushes the new value to all of its items, to their entries in
     * integrationData and to selectData. Its own image is updated at once, before the redraw.
     */
    private void groupClick(ImageView selectImg, int groupPosition) {
        // 更新父布局的显示，更新父布局中子的checkBox值，更新最终存储值（integrationData，selectData）
        boolean groupCheck = data.get(groupPosition).getBoolean("IsCheck", true);
        if (!groupCheck) {
            groupCheck = true;
        } else {
            groupCheck = false;
        }
        selectImg.setImageResource(groupCheck ? R.drawable.shopping_select_allyes
                : R.drawable.shopping_select_allno);
        data.get(groupPosition).put("IsCheck", groupCheck);// 标记父选项的选中状态

        // For each item of the shop, the first integrationData entry with the same Id is updated,
        // and any selectData entry with that Id is removed before it is added again. This keeps
        // each Id in selectData at most once.
        List<JsonMap<String, Object>> productData = data.get(groupPosition).getList_JsonMap("ShoppingCartList");
        for (JsonMap<String, Object> jsonMap : productData) {
            String Id = jsonMap.getStringNoNull("Id");
            //更新页面数据
            Iterator<JsonMap<String, Object>> iterator = integrationData.iterator();
            JsonMap<String, Object> map;
            // The break after the first match means that with duplicate Ids only the first entry
            // is updated.
            while (iterator.hasNext()) {
                map = iterator.next();
                if (map.getStringNoNull("Id").equals(Id)) {
                    map.put("IsCheck", groupCheck);
                    break;
                }
            }
            //更新最终数据
            iterator = selectData.iterator();
            while (iterator.hasNext()) {
                map = iterator.next();
                if (map.getStringNoNull("Id").equals(Id)) {
                    // The remove is made on the list, not through the iterator, so the break right
                    // after it is required: calling next() again on an ArrayList iterator after
                    // that would throw ConcurrentModificationException.
                    selectData.remove(map);
                    break;
                }
            }
            // The item map from the shop list itself is what gets added to selectData, so the
            // totals read this map's Amount and prices.
            jsonMap.put("IsCheck", groupCheck);
            if (groupCheck) {
                selectData.add(jsonMap);
            }
        }
        // The updated items are stored back through util.listJsonMap2Json, as in addAllSelectData.
        data.get(groupPosition).put("ShoppingCartList", util.listJsonMap2Json(productData));
    }


    /**
     * Updates one item's flag in integrationData and in selectData, matched by Id, and also sets
     * it on the map passed in.
     */
    public void changeSelectData(JsonMap<String, Object> product_data, boolean IsCheck) {
        String Id = product_data.getStringNoNull("Id");
        //记录数据到当前内存中
        Iterator<JsonMap<String, Object>> iterator = integrationData.iterator();
        JsonMap<String, Object> map;
        while (iterator.hasNext()) {
            map = iterator.next();
            // Only the first entry with a matching Id is changed; an Id that appears nowhere
            // leaves integrationData as it was.
            if (map.getStringNoNull("Id").equals(Id)) {
                map.put("IsCheck", IsCheck);
                break;
            }
        }
        //记录数据到最终数据
        iterator = selectData.iterator();
        while (iterator.hasNext()) {
            map = iterator.next();
            if (map.getStringNoNull("Id").equals(Id)) {
                // As in groupClick, stopping right after the list-level remove keeps the iterator
                // from being used again.
                selectData.remove(map);
                break;
            }
        }
        // Removing and then re-adding only when checked means that repeated checks of the same Id
        // never add it twice.
        product_data.put("IsCheck", IsCheck);
        if (IsCheck) {
            selectData.add(product_data);
        }
    }

    /**
     * 选中某一产品
     */
    public void selectProduct(JsonMap<String, Object> pro_data, int position, int parentPos, boolean IsCheck) {
        //更新所有相关数据源
        changeSelectData(pro_data, IsCheck);
        //获取父选项下的商品列表
        List<JsonMap<String, Object>> productData = data.get(parentPos).getList_JsonMap("ShoppingCartList");
        // The flag is also written by position, because the map at that position may not be the
        // one passed to changeSelectData.
        productData.get(position).put("IsCheck", IsCheck);
        // The parent is marked checked only when no child is left unchecked.
        if (IsCheck) {
            //选中：检查是不是所有子选项都被选中了，如果所有子选项被选中，标记父选项为选中
            boolean hasUnchecked = false;
            // Example: with items checked, checked and unchecked, hasUnchecked becomes true and
            // the shop flag is not touched. Checking that third item leaves none unchecked, so the
            // shop is marked checked.
            for (JsonMap<String, Object> map : productData) {
                if (!map.getBoolean("IsCheck", false)) {
                    hasUnchecked = true;
                }
            }
            if (!hasUnchecked) {
                data.get(parentPos).put("IsCheck", true);
            }
        } else {
            // Clearing any single item always clears the shop flag.
            if (data.get(parentPos).getBoolean("IsCheck", false)) {
                data.get(parentPos).put("IsCheck", false);
            }
        }
        // The shop's item list is stored back after every change, in the same way groupClick does.
        data.get(parentPos).put("ShoppingCartList", util.listJsonMap2Json(productData));
    }

    /**
     * 获取购物车总金额
     */
    public double getTotlePrice() {
        // Logs the whole selected list before summing.
        MyLog.logMessage("AAAAAAAA", selectData + "");
        double totle = 0;
        for (JsonMap<String, Object> j : selectData) {
            // Each selected line is rounded to two decimals before it is added, so the total is a
            // sum of rounded line prices. Example: ShowPrice 19.999 and Amount 3 give 59.997,
            // which formats as "60.00" and adds 60.0. Amount goes through the same format, so 3
            // becomes 3.0. The format always writes a decimal point, whatever the device's
            // language, so parseDouble can read it back.
            totle+= Double.parseDouble( new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(j.getDouble("ShowPrice") * Double.parseDouble( new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(j.getInt("Amount"))) ));
        }
        return totle;
    }

    //积分总金额
    public double getTotlePointPrice() {
        MyLog.logMessage("BBBBBBBBB", selectData + "");
        double totle = 0;
        for (JsonMap<String, Object> j : selectData) {
            // Uses the same per-line rounding as getTotlePrice, with PointPrice in place of
            // ShowPrice. Example: PointPrice 12.5 and Amount 2 give 25.00, which adds 25.0. With
            // nothing selected the result is 0.
            totle+= Double.parseDouble( new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(j.getDouble("PointPrice") * Double.parseDouble( new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(j.getInt("Amount"))) ));
        }
        return totle;
    }

    public int getTotleAmount() {
        int total = 0;
        // Sums the raw Amount of each selected item with no rounding. An empty selection gives 0.
        for (JsonMap<String, Object> map : selectData) {
            total += map.getInt("Amount");
        }
        return total;
    }

    /**
     * 判断是否所有包含的子项为选中
     */
    public boolean getSelectAll() {
        // Returns false at the first item without a true IsCheck. An empty cart has no items to
        // fail the test, so it returns true.
        for (int i = 0; i < integrationData.size(); i++) {
            boolean selectAll = integrationData.get(i).getBoolean("IsCheck", false);
            if (!selectAll) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only stores the flag; the caller must call notifyDataSetChanged for visible rows to switch
     * layouts.
     */
    public void setIsEdit( boolean isEdit) {
        this.isEdit = isEdit;
    }
}
