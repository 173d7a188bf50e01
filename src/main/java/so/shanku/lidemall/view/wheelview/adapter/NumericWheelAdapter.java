/*
 * Supplies the numbers minValue through maxValue to the wheel as centred TextViews; index 0 is
 * minValue. Each text is formatted, then label is appended. Only setLabel notifies observers, so a
 * WheelView watching this adapter redraws when the label changes.
 */
package so.shanku.lidemall.view.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮的适配器：从 minValue 到 maxValue，每项按 format 显示（没有 format 时直接显示数字），后面接 label。
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private String format;
	private String label = "";
	private DataSetObservable observable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/**
	 * 每项数字后面的文字，如 "年"
	 */
	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		observable.notifyChanged();
	}

	@Override
	public int getItemsCount() {
		// Both ends are counted, so 1 to 12 gives 12 items. When maxValue is below minValue, the
		// count is zero or negative.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null, and WheelView skips those rows.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView tv = getTextView(convertView);
		int value = minValue + index;
		// format is a String.format pattern. "%02d" turns 5 into "05", and with label "月" the row
		// reads "05月".
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		tv.setText(text + label);
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView tv = getTextView(convertView);
		tv.setText("");
		return tv;
	}

	private TextView getTextView(View convertView) {
		// Reuses convertView only when it is a TextView; anything else gets a new, styled view.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setTextColor(0xFF313131);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, padding, 0, padding);
		return tv;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
