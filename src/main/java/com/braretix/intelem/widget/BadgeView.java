/*
 * A TextView badge that takes its target's place in the parent by wrapping the target in a new
 * FrameLayout and adding itself on top. Callers set its text and toggle it with show and hide.
 */
package com.braretix.intelem.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** 角标：贴在目标控件角上的 TextView，显示调用方设置的文字（条数） */
public class BadgeView extends TextView {

	/** 把目标控件放进一个 FrameLayout，角标叠在它上面，开始时隐藏 */
	public BadgeView(Context context, View target) {
		super(context);
		// The target must already be attached to a ViewGroup parent; otherwise the cast fails, or
		// a null parent throws.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// Reusing the target's index and layout params keeps the surrounding layout unchanged; the
		// badge is added last so it draws above the target.
		parent.addView(container, index, lp);
		container.addView(target);
		container.addView(this);
		setBadgePosition(2);
		setVisibility(View.GONE);
	}

	/** 1 左上, 2 右上, 3 左下, 4 右下, 5 居中, 6 右侧居中, 7 上方居中 */
	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case 1:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case 3:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case 4:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case 5:
			gravity = Gravity.CENTER;
			break;
		case 6:
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		case 7:
			gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			break;
		default:
			// Any value other than 1 and 3 to 7, including 2, gives top right.
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
