/*
 * Stand-in for the outside banner library (com.youth.banner), written from this app's callers
 * (MyProductInfoActivity) only: the page change animations Banner.setBannerAnimation accepts.
 */
package com.youth.banner;

/**
 * Only Default here; the library offers many more animations.
 */
public enum Transformer {
	/** 普通的左右滑动 */
	Default
}
