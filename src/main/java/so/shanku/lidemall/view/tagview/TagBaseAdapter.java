/*
 * Binds a list of JsonMap items to tag cells. The HasClickAdapter superclass builds or reuses each
 * row. getView then shows the item's "Content" text in the search_tv_tag_item TextView, or hides
 * the TextView when that text is empty. Tapping a tag hands its position and "Key" value to the
 * TagPositionCallBack given at construction.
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

public class TagBaseAdapter extends HasClickAdapter {
    private Context mContext;
    private TagPositionCallBack mCallBack;
    /**
     * Same list handed to the superclass; getCount and getView read it directly, so they always
     * see its current size and items.
     */
    private List<JsonMap<String, Object>> data;

    public TagBaseAdapter(Context mContext, List<JsonMap<String, Object>> data,
                          int resource, String[] from, int[] to, int defaultImgResource, TagPositionCallBack callBack) {
        super(mContext, data, resource, from, to, defaultImgResource);
        this.mContext = mContext;
        this.mCallBack = callBack;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass inflates or recycles the row first. The tag TextView is then overwritten,
        // and both visibility branches set it explicitly so a recycled row never keeps a GONE left
        // from an earlier item.
        convertView = super.getView(position, convertView, parent);

        TextView tag_btn = (TextView) convertView
                .findViewById(R.id.search_tv_tag_item);
        String txt_btn = data.get(position).getStringNoNull("Content");
        if (TextUtils.isEmpty(txt_btn)) {
            tag_btn.setVisibility(View.GONE);
        } else {
            tag_btn.setVisibility(View.VISIBLE);
            tag_btn.setText(txt_btn);
        }

        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        tag_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallBack.sendPos(position, data.get(position).getStringNoNull("Key"));
            }
        });

        return convertView;
    }

    public interface TagPositionCallBack {
        void sendPos(int pos, String tagName);
    }
}
