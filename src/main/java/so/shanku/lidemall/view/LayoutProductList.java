package so.shanku.lidemall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import so.shanku.lidemall.R;

/**
 * 商品列表的主体：上面是排序栏（默认、销量、价格），下面是商品列表（l_p_lmlv_productsshow）、回到顶部按钮
 * 和没有数据时的提示。点排序时通过 IFlushDataCallBack 把排序类型和方向交给调用方重新取数据。
 * <p>
 * 排序类型：1 销量，2 默认（上架先后），3 价格。isSequence 为 true 时升序。价格每点一次换一次方向，
 * 第一次为升序；默认和销量都是降序。
 */
public class LayoutProductList extends LinearLayout {

	/**
	 * 排序变了的回调
	 */
	public interface IFlushDataCallBack {
		void fulshData(int type, boolean isSequence);
	}

	private static final int TYPE_SALES = 1;
	private static final int TYPE_DEFAULT = 2;
	private static final int TYPE_PRICE = 3;

	private IFlushDataCallBack callBack;
	private TextView tvDefault;
	private TextView tvSaleNum;
	private TextView tvPrice;
	private int type = TYPE_DEFAULT;
	private boolean isSequence = false;

	public LayoutProductList(Context context) {
		super(context);
		init(context);
	}

	public LayoutProductList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_product_list, this, true);
		tvDefault = (TextView) findViewById(R.id.l_p_tv_sort_default);
		tvSaleNum = (TextView) findViewById(R.id.l_p_tv_sort_salenum);
		tvPrice = (TextView) findViewById(R.id.l_p_tv_sort_price);
		tvDefault.setOnClickListener(sortClick);
		tvSaleNum.setOnClickListener(sortClick);
		tvPrice.setOnClickListener(sortClick);
		showSort();
	}

	public void setCallBack(IFlushDataCallBack callBack) {
		this.callBack = callBack;
	}

	private View.OnClickListener sortClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == tvPrice) {
				// 价格：再点一次换方向
				isSequence = type == TYPE_PRICE ? !isSequence : true;
				type = TYPE_PRICE;
			} else {
				int newType = v == tvSaleNum ? TYPE_SALES : TYPE_DEFAULT;
				if (newType == type) {
					return;
				}
				type = newType;
				isSequence = false;
			}
			showSort();
			if (callBack != null) {
				callBack.fulshData(type, isSequence);
			}
		}
	};

	/** 当前排序的文字用主色，价格后面标出方向 */
	private void showSort() {
		int selected = getResources().getColor(R.color.AppMainColor);
		int normal = getResources().getColor(R.color.color_555555);
		tvDefault.setTextColor(type == TYPE_DEFAULT ? selected : normal);
		tvSaleNum.setTextColor(type == TYPE_SALES ? selected : normal);
		tvPrice.setTextColor(type == TYPE_PRICE ? selected : normal);
		tvPrice.setText(type == TYPE_PRICE ? (isSequence ? "价格↑" : "价格↓") : "价格");
	}
}
