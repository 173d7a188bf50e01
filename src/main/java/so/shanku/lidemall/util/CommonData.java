/*
 * Two parallel static arrays for the index menu, one of drawable ids and one of string ids, paired
 * by position. Both hold eight entries, so an added or reordered item must change both arrays at
 * the same index or icons and labels will no longer match.
 */
package so.shanku.lidemall.util;

import so.shanku.lidemall.R;

public class CommonData {
	/** 首页图片添加 **/
	public static int[] indexMenuPic = new int[]{
		R.drawable.index_info,
		R.drawable.index_information,
		R.drawable.activity_center,
		R.drawable.stone_recom,
		R.drawable.stone_bills,
		R.drawable.citiao,
		R.drawable.target_mall,
		R.drawable.botique};
	public static int[] indexMenuName = new int[]{
		R.string.key_index_information,
		R.string.index_menu_trade,
		R.string.index_menu_activity,
		R.string.index_menu_recommend,
		R.string.index_menu_auction,
		R.string.index_menu_premier,
		R.string.index_menu_classified,
		R.string.index_menu_conservation};
}
