/*
 * Stand-in for the outside banner library (com.youth.banner), written from this app's callers
 * (MyProductInfoActivity) only: loads one banner image into the ImageView the Banner made for it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Unlike the library's ImageLoader, no default createImageView here.
 */
public abstract class ImageLoader {

	/** path 为 Banner.setImages 给出的一项 */
	public abstract void displayImage(Context context, Object path, ImageView imageView);
}
