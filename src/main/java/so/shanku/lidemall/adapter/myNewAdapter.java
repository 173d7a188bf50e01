/*
 * Lists the shops a user has liked. Each row shows the shop logo, name and star rating, plus a
 * cancel button that hands the row's position and item to the BtnCancelLikeCallBack given at
 * construction. A row is inflated only when no view is offered for reuse, so every bind must set
 * again each field it changes.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import so.shanku.lidemall.R;
import so.shanku.lidemall.util.MyLog;
import so.shanku.lidemall.view.LayoutProductCommentStartView;

public class myNewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<JsonMap<String, Object>> data;
    private BtnCancelLikeCallBack btnCancelLikeCallBack;



    public  myNewAdapter(Context context, List<JsonMap<String, Object>> data,
                         BtnCancelLikeCallBack btnCancelLikeCallBack) {
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.btnCancelLikeCallBack = btnCancelLikeCallBack;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int i) {
        return data.get(i);
    }

    /**
     * Count, item and id all come straight from data, so a row's id is simply its position.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Reused rows skip inflation, while the view lookups below run on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.new_item_like_shop_list, null);
        }
        ImageView i_p_l_aiv_pic = (ImageView) convertView
                .findViewById(R.id.i_p_l_aiv_pic);
        MyLog.logMessage("QQQQQQQQ", data+"      "+position);
        if (!TextUtils.isEmpty(data.get(position).getStringNoNull("VendorLogo"))) {

            Picasso.with(mContext)
                    .load(data.get(position).getStringNoNull("VendorLogo"))
                    .placeholder(R.drawable.img_def_product)
                    .error(R.drawable.img_def_product)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(i_p_l_aiv_pic);

        } else {
            // Shops without a logo get the default image explicitly, and a load still pending for
            // the row is cancelled, so a reused row never shows another shop's logo.
            Picasso.with(mContext).cancelRequest(i_p_l_aiv_pic);
            i_p_l_aiv_pic.setImageResource(R.drawable.img_def_product);
        }

        TextView i_p_l_tv_name = (TextView) convertView
                .findViewById(R.id.i_p_l_tv_name);


        i_p_l_tv_name.setText(data.get(position).getStringNoNull(
                "VendorName"));

        TextView btnCancel = (TextView)convertView.findViewById(R.id.item_like_list_btncancel);
        
        // A new listener is set on each bind and captures the current position, so a reused row
        // reports its own shop. The item is read from data at click time, so the list must still
        // hold that position when the button is tapped.
        btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnCancelLikeCallBack.cancelLikeClick(position, data.get(position));
				
			}
		});
        LayoutProductCommentStartView item_like_list_shopstar = (LayoutProductCommentStartView)convertView.findViewById(R.id.item_like_list_shopstar);
        // A VendorCommon of 0 or below shows the full 5 stars; any positive value, for example 3,
        // is passed to the star view unchanged.
        int star = data.get(position).getInt("VendorCommon");
        if(star <= 0){
        	item_like_list_shopstar.setStartNum(5);
        }else{
        	item_like_list_shopstar.setStartNum(star);
        }
        
        
        return convertView;
    }
    
    public interface BtnCancelLikeCallBack{
    	void cancelLikeClick(int position, JsonMap<String, Object> item);
    }
}
