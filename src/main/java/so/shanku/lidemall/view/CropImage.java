package so.shanku.lidemall.view;

import android.content.Intent;
import android.net.Uri;

/**
 * 图片裁剪：交给系统的裁剪界面。
 */
public class CropImage {

	/**
	 * 裁剪 uri 指向的图片，1:1，输出 150x150，结果以 "data" 返回。
	 */
	public static Intent getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150); // 输出图片大小
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		return intent;
	}
}
