/*
 * Shows a star rating of five images that reads either 1 to 5 whole stars or a 1 to 10 score with
 * half stars. startNum holds the value and startSum picks the scale. setStartNum clamps the value
 * and redraws, while clicks, once setOpenChange(true) is called, set it from the star that was
 * tapped. setSum and setbigStar only change state, so they must come before setStartNum for the
 * next redraw to use them.
 */
package so.shanku.lidemall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import so.shanku.lidemall.R;

public class LayoutProductCommentStartView extends LinearLayout {
	private Context context;
	private ImageView iv_1,iv_2,iv_3,iv_4,iv_5;
	/**
	 * startNum is the shown value and startSum the scale; every constructor sets startSum to 5
	 * before init, so the first draw is always the five-point one.
	 */
	private int startNum = 0,startSum = 0;
	
	private ImageView[] iv_s = new ImageView[5];
	/**
	 * Index 0 is the filled star and index 1 the empty star; img points at one of the two sets.
	 */
	private int[] img,smallStarImgs = new int[]{R.drawable.red_start_checked,R.drawable.gray_start_nochecked},
	bigStarImgs = new int[]{R.drawable.big_red_star,R.drawable.big_gray_star};
	/**
	 * Starts false, so taps do nothing until setOpenChange(true) is called.
	 */
	private boolean isOpenChange;
	@SuppressLint("NewApi")
	public LayoutProductCommentStartView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		startSum = 5;
		init();
	}

	public LayoutProductCommentStartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		startSum = 5;
		init();
	}

	public LayoutProductCommentStartView(Context context) {
		super(context);
		this.context = context;
		startSum = 5;
		init();
	}

	private void init(){
		img = smallStarImgs;
		clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOpenChange){
					if(v.equals(iv_1)){
						startNum = 1;
					}else if(v.equals(iv_2)){
						startNum = 2;
					}else if(v.equals(iv_3)){
						startNum = 3;
					}else if(v.equals(iv_4)){
						startNum = 4;
					}else if(v.equals(iv_5)){
						startNum = 5;
					}
					if(5 < startSum){
						// On the ten-point scale, tapping the third star gives 6, which draws as
						// three full stars.
						startNum *= 2;// 十分制：点第几颗星就是几颗整星
						showTenPointStars();
					}else{
						showStars();
					}
				}
			}
		};
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_product_comment_start,this);
		iv_1 = (ImageView)findViewById(R.id.l_p_c_s_iv_1);
		iv_2 = (ImageView)findViewById(R.id.l_p_c_s_iv_2);
		iv_3 = (ImageView)findViewById(R.id.l_p_c_s_iv_3);
		iv_4 = (ImageView)findViewById(R.id.l_p_c_s_iv_4);
		iv_5 = (ImageView)findViewById(R.id.l_p_c_s_iv_5);
		iv_s[0] = iv_1;iv_s[1] = iv_2;iv_s[2] = iv_3;iv_s[3] = iv_4;iv_s[4] = iv_5;
		iv_1.setOnClickListener(clickListener);
		iv_2.setOnClickListener(clickListener);
		iv_3.setOnClickListener(clickListener);
		iv_4.setOnClickListener(clickListener);
		iv_5.setOnClickListener(clickListener);
		if(5 < startSum){
			showTenPointStars();
		}else{
			showStars();
		}
	}

	private void showStars(){
		for(int i = 0;i < 5;i ++){
			if(i < startNum){
				iv_s[i].setImageResource(img[0]);
			}else{
				iv_s[i].setImageResource(img[1]);
			}
		}
	}
	// Ten-point scale over five stars: an odd value shows a half star
	private void showTenPointStars(){
		for(int i = 0;i < 5;i ++){
			// Example: 7 gives three full stars (i < 3), a half star at index 3 and an empty star
			// at index 4; 6 gives three full stars and two empty.
			if(startNum % 2 == 0){
				if(i < startNum / 2){
					iv_s[i].setImageResource(img[0]);
				}else{
					iv_s[i].setImageResource(img[1]);
				}
			}else{
				if(i < startNum / 2){
					iv_s[i].setImageResource(img[0]);
				}else if( i == startNum / 2){
					iv_s[i].setImageResource(R.drawable.layout_product_comment_startview_start_halfchecked);
				}else{
					iv_s[i].setImageResource(img[1]);
				}
			}
		}
	}
	/**
	 * Does not redraw; the new scale shows on the next setStartNum or tap.
	 */
	public void setSum(int startSum){
		this.startSum = startSum; 
	}
	/**
	 * Has no initializer, so the assignment made in init during construction is kept.
	 */
	private OnClickListener clickListener;
	public int getStartNum(){
		return startNum;
	}
	public void setStartNum(int startNum){
		// Values below 1 become 1, so a rating can never show zero stars.
		if(startNum < 1){
			startNum = 1;
		}else if(startNum > 5){
			// Only a startSum of exactly 10 allows values above 5; such a value also turns off
			// tapping. Any other scale caps the value at 5.
			if(10 == startSum){
				isOpenChange = false;
				if(startNum > 10){
					startNum = 10;
				}
			}else{
				startNum = 5;
			}
		}
		this.startNum = startNum;
		if(5 < startSum){
			showTenPointStars();
		}else{
			showStars();
		}
	}
	public void setOpenChange(boolean isOpenChange){
		this.isOpenChange = isOpenChange; 
	}
	/**
	 * Only swaps the image set; call setStartNum afterwards to draw with the big stars.
	 */
	public void setbigStar(){
		img = bigStarImgs;
	}
}
