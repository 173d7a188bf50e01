/*
 * Points-detail list adapter that adds nothing to HasClickAdapter. Rows are filled only through
 * the from/to mapping, and no row control reports clicks.
 */
package so.shanku.lidemall.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 积分明细列表：类型、积分、时间按 from/to 填入。
 */
public class GreenPointAdapter extends HasClickAdapter {

	public GreenPointAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
	}
}
