/*
 * Stand-in for the outside badge library (com.readystatesoftware.viewbadger), written from this
 * app's callers (MainActivity) only: a small TextView drawn over a corner of a target view. The
 * target is moved into a FrameLayout that takes its place in its parent, and the badge is laid
 * over it there. The badge starts hidden.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	/** 右上角 */
	public static final int POSITION_TOP_RIGHT = 2;

	private final GradientDrawable background = new GradientDrawable();
	private int badgeMarginH;
	private int badgeMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		background.setCornerRadius(8 * density);
		background.setColor(Color.RED);
		setBackground(background);
		setTextColor(Color.WHITE);
		int padH = (int) (5 * density);
		setPadding(padH, 0, padH, 0);
		setVisibility(GONE);
		attachTo(target);
	}

	private void attachTo(View target) {
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		applyPosition();
	}

	/** 只有 POSITION_TOP_RIGHT */
	public void setBadgePosition(int position) {
		// The position argument is ignored, so the badge always sits at the top right.
		// Viewbadger's BadgeView also places it at the top left, bottom left, bottom right or
		// center.
		applyPosition();
	}

	/** 与目标控件右边、上边的距离（像素） */
	public void setBadgeMargin(int horizontal, int vertical) {
		badgeMarginH = horizontal;
		badgeMarginV = vertical;
		applyPosition();
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
		setBackground(background);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	private void applyPosition() {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.rightMargin = badgeMarginH;
			lp.topMargin = badgeMarginV;
			setLayoutParams(lp);
		}
	}
}
