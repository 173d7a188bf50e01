package so.shanku.lidemall.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 红包明细列表：类型、红包、时间按 from/to 填入。
 */
public class RedPointAdapter extends HasClickAdapter {

	public RedPointAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}
