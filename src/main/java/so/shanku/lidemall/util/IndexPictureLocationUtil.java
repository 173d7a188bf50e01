/*
 * Converts between dp and pixels using the display density, and scales heights from a
 * 750-unit-wide design to a given width as height * width / 750, truncated to int.
 */
package so.shanku.lidemall.util;

import android.content.Context;

public class IndexPictureLocationUtil {
	//dp转换为像素
	public static int dip2px(Context context, float dpValue){    
		final float scale = context.getResources().getDisplayMetrics().density;     
		// Adding 0.5 before the cast rounds to the nearest pixel for positive input: 9 dp at
		// density 1.5 gives 13.5 + 0.5, which becomes 14.
		return (int) (dpValue * scale + 0.5f);
	} 
	//像素转换成dp
	public static int px2dip(Context context, float pxValue) {    
		final float scale = context.getResources().getDisplayMetrics().density;     
		return (int) (pxValue / scale + 0.5f); 
	} 
	public int getHeight(float screenSize){
		//400 * 750
		
		return (int) ((400 * screenSize) / 750);
	}
	public int getHeight2(float screenSize){
		//750 * 750
		
		return (int) ((screenSize));
	}
	public int getFirstImgHight(float screenSize){
		//250 * 750
		
		return (int) ((250 * screenSize) / 750);
	}
	public int getTwoImgHight(float screenSize){
		//225 * 750
		
		return (int) ((225 * screenSize) / 750);
	}
	public int getOneFloorMiddleHight(float screenSize){
		//130 * 750
		
		return (int) ((130 * screenSize) / 750);
	}
	public int getTwoFloorHight(float screenSize){
		//260 * 750
		
		return (int) ((260 * screenSize) / 750);
	}
	public int getNineFloorHight(float screenSize){
		//170 * 750
		
		return (int) ((170 * screenSize) / 750);
	}
	public int getBulterBackground(float screenSize){
		
		return (int) ((240 * screenSize) / 750);
	}
	
}
