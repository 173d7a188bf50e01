/*
 * Binds hot-search tag items to cells the same way TagBaseAdapter does. The superclass builds or
 * reuses each row, the item's "Content" fills the search_tv_tag_item TextView or hides it when
 * empty, and a tap goes to the HotTagPositionCallBack. The difference is what a tap reports: an
 * integer search type instead of a string key.
 */
package so.shanku.lidemall.view.tagview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.HasClickAdapter;

/**
 * 热搜标签的适配器
 */
public class TagBaseHotAdapter extends HasClickAdapter {
    private Context mContext;
    private List<JsonMap<String, Object>> data;
    /**
     * Receives every tap; it is called without a null check, so it must be supplied.
     */
    private HotTagPositionCallBack hotTagPositionCallBack;

    public TagBaseHotAdapter(Context mContext, List<JsonMap<String, Object>> data,
                             int resource, String[] from, int[] to, int defaultImgResource,
                             HotTagPositionCallBack hotTagPositionCallBack) {
        super(mContext, data, resource, from, to, defaultImgResource);
        this.mContext = mContext;
        this.data = data;
        this.hotTagPositionCallBack = hotTagPositionCallBack;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass binds the row first; visibility is then set in both branches so a
        // recycled row does not stay hidden.
        convertView = super.getView(position, convertView, parent);
        TextView tag_btn = (TextView) convertView
                .findViewById(R.id.search_tv_tag_item);
        final String txt_btn = data.get(position).getStringNoNull("Content");

        if (TextUtils.isEmpty(txt_btn)) {
            tag_btn.setVisibility(View.GONE);
        } else {
            tag_btn.setVisibility(View.VISIBLE);
            tag_btn.setText(txt_btn);
        }

        tag_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike TagBaseAdapter, this reports the item's integer "SeachType" value rather
                // than a string key. The position is captured per bind, so it matches the row's
                // current item.
                hotTagPositionCallBack.sendPos(position, data.get(position).getInt("SeachType"));
            }
        });

        return convertView;
    }

    public interface HotTagPositionCallBack {
        void sendPos(int pos, int searchType);
    }
}
