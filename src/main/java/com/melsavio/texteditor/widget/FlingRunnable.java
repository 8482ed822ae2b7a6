package com.melsavio.texteditor.widget;

import android.content.Context;
import android.text.Layout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Responsible for fling behavior. Use {@link #startFling(TextView, int)} to initiate a fling. Each frame of the fling is handled in {@link #run()}. A
 * FlingRunnable will keep re-posting itself until the fling is done.
 */
final class FlingRunnable implements Runnable {
	/**
	 * Tracks the decay of a fling scroll
	 */
	private final Scroller scroller;

	/**
	 * 3 means a fling is running and -1 means idle. run() acts only on 3.
	 */
	int flingState = -1;

	private TextView target = null;

	/**
	 * Last Y position
	 */
	private int lastY;

	FlingRunnable(final Context context) {
		scroller = new Scroller(context);
	}

	void startFling(final TextView target, final int velocityY) {
		this.target = target;

		int startX = this.target.getScrollX();
		int startY = this.target.getScrollY();
		lastY = startY;
		// Vertical only: x velocity is 0, and y is clamped in run() against the layout height.
		scroller.fling(startX, startY, 0, velocityY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
		flingState = 3;
		this.target.post(this);
	}

	void stop() {
		flingState = -1;

		if (this.target != null) {
			this.target.removeCallbacks(this);
			((MelsaVioEditText) this.target).ensureCursorVisible();
			this.target = null;
		}
	}

	@Override
	public void run() {
		switch (flingState) {
			case 3: {
				TextView txt = this.target;
				Scroller scr = this.scroller;

				boolean more = scr.computeScrollOffset();
				int x = scr.getCurrX();
				int y = scr.getCurrY();

				Layout layout = txt.getLayout();
				// Largest scroll Y. Example: layout height 5000, view height 800 and padding 40
				// give 5000 - 760 = 4240.
				int maxY = layout.getHeight() - (txt.getHeight() - (txt.getTotalPaddingTop() + txt.getTotalPaddingBottom()));
				maxY = Math.min(y, maxY);
				maxY = Math.max(0, maxY);
				ScrollUtil.scrollClamped(this.target, x, maxY);

				int delta = lastY - maxY;
				// Stops once the scroller finishes or the clamped position stops moving, as at the
				// top or bottom.
				if (!more || delta == 0) {
					stop();
				} else {
					txt.invalidate();
					lastY = maxY;
					txt.post(this);
				}
			}
			break;
			default:
				break;
		}

	}

}
