/*
 * Places a drag thumb at the editor's bottom-left corner and hit-tests touches against it.
 * Collapsed, only a third of the thumb's height sits above the bottom edge; expanded, the whole
 * thumb does.
 */
package com.melsavio.texteditor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melsavio.texteditor.R;

public final class HorizontalFastScroller {//自定义的拖动条
	MelsaVioEditText editText;
	Drawable thumbDrawable;
	int thumbTop, thumbLeft, thumbWidth, thumbHeight;
	boolean visible, dragging;
	int touchOffset, scrollState;
	public HorizontalFastScroller(Context context, MelsaVioEditText editText) {
		this.editText = editText;
		this.thumbDrawable = context.getResources().getDrawable(R.mipmap.dragbar_dark);
		this.thumbHeight = context.getResources().getDimensionPixelSize(R.dimen.hzfastscroll_thumb_height);
		this.thumbWidth = context.getResources().getDimensionPixelSize(R.dimen.hzfastscroll_thumb_width);
		this.visible = true;//默认都显示
		this.scrollState = 2;
		updateThumbBounds(false);
	}
	/**
	 * Bounds come from the editor's current height, so they must be recomputed when it changes;
	 * height 800 and thumb 60 give top 740 expanded and 780 collapsed.
	 */
	final void updateThumbBounds(boolean dragingState) {
		final int height = editText.getHeight();
		if (dragingState) {
			thumbDrawable.setBounds(0, height - thumbHeight, thumbWidth, height);
		} else {
			thumbDrawable.setBounds(0, height - (thumbHeight / 3), thumbWidth, height);
		}
	}
	/**
	 * States 0 and 2 collapse the thumb; any other state is only recorded.
	 */
	public final void setScrollState(int scrollState) {
		switch(scrollState) {
			case 0:
				updateThumbBounds(false);
			break;
			case 2:
				updateThumbBounds(false);
			break;
			default:
			break;
		}
		this.scrollState = scrollState;
	}
	/**
	 * The hit zone always uses the full thumb height, even while the thumb is collapsed.
	 */
	final boolean isTouchOnThumb(float x, float y) {
		return x >= thumbLeft && x <= thumbLeft + thumbWidth &&
		y > editText.getHeight() - thumbHeight;
	}
	
}
