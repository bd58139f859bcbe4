/*
 * Sets the caption whenever the image changes and draws it centred at the bottom, in room reserved
 * by bottom padding.
 */
package com.braretix.intelem.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * 只靠图片显示的按钮：图片下方写出与图片资源同名的字符串（如 R.drawable.btn_back 配 R.string.btn_back），
 * 没有同名字符串或换成别的图片时不写字
 */
public class WordImageButton extends ImageButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String word;

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12sp converted to pixels, so the caption follows the user's font size setting.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	@Override
	public void setImageResource(int resId) {
		// getIdentifier gives 0 when no string shares the drawable's entry name, which means no
		// caption.
		int id = getResources().getIdentifier(getResources().getResourceEntryName(resId), "string", getContext().getPackageName());
		super.setImageResource(resId);
		showWord(id == 0 ? null : getResources().getString(id));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		showWord(null);
	}

	private void showWord(String word) {
		this.word = word;
		// Reserves one line of font spacing below the image; this call also sets the other
		// paddings to zero.
		setPadding(0, 0, 0, word == null ? 0 : (int) paint.getFontSpacing());
		setMinimumWidth(word == null ? 0 : (int) paint.measureText(word));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (word != null) {
			// The baseline sits one descent above the bottom, so descenders end at the view's
			// edge.
			canvas.drawText(word, getWidth() / 2f, getHeight() - paint.descent(), paint);
		}
	}
}
