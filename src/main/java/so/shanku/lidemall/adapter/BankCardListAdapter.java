/*
 * Lists bank cards. The base HasClickAdapter binds the mapped fields, then getView sets a status
 * image from UserStatus. It also fills the bank name, card number, account holder and creation
 * time from the row's JsonMap.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.lidemall.R;

public class BankCardListAdapter extends HasClickAdapter {
    private List<JsonMap<String, Object>> data;

    private static int selectId = -1;

    public void setSelected(int id){
        selectId = id;
        notifyDataSetChanged();
    }

    public BankCardListAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to, int defaultImgResource) {
        super(context, data, resource, from, to, defaultImgResource);
        // The unchecked cast requires every element of the list to be a JsonMap, or reading a row
        // throws a ClassCastException.
        this.data = (List<JsonMap<String, Object>>) data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        //状态
        ImageView ivStatus = (ImageView) view.findViewById(R.id.user_bankcard_list_iv_status);
        int status = data.get(position).getInt("UserStatus");
        // Only statuses 0, 1 and 2 have an image. For any other value the ImageView keeps whatever
        // it showed before, which for a recycled row is another card's status.
        switch (status){
            case 0:
                ivStatus.setImageResource(R.drawable.status_shenhezhong);
                break;
            case 1:
                ivStatus.setImageResource(R.drawable.status_yitongguo);
                break;
            case 2:
                ivStatus.setImageResource(R.drawable.status_weitongguo);
                break;
        }

        // 名称
        TextView tvBankName = (TextView) view.findViewById(R.id.user_bankcard_list_tv_name);
        // The four text fields are overwritten on every bind, so a recycled row never shows text
        // left over from another card.
        tvBankName.setText(data.get(position).getStringNoNull("BankName"));

        // 卡号
        TextView tvNumber = (TextView) view.findViewById(R.id.user_bankcard_list_tv_number);
        tvNumber.setText(data.get(position).getStringNoNull("BankNo"));

        // 开户人
        TextView tvUser = (TextView) view.findViewById(R.id.user_bankcard_list_tv_openuser);
        tvUser.setText(data.get(position).getStringNoNull("BankAccountName"));

        // 时间
        TextView tvTime = (TextView) view.findViewById(R.id.user_bankcard_list_tv_opendate);
        tvTime.setText(data.get(position).getStringNoNull("CreateTimeStr"));

        return view;
    }
}
