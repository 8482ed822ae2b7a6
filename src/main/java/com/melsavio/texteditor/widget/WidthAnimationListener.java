/*
 * Value-animator listener that applies each animated integer as the width of every child of the
 * widget, so all tabs share one width throughout the animation.
 */
package com.melsavio.texteditor.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

final class WidthAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final MelsaVioTabWidget widget;

    final int targetCount;

    WidthAnimationListener(MelsaVioTabWidget tabWidget, int count) {
        this.widget = tabWidget;
        this.targetCount = count;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // If the child count has changed since the animator was built, the animator is cancelled
        // and the widths are left as they are.
        if (targetCount != widget.getChildCount()) {
            animator.cancel();
            return;
        }
        int width = ((Integer)animator.getAnimatedValue()).intValue();
        int j = 0;
        while (j <= targetCount - 1) {
            View child = widget.getChildAt(j);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.width = width;
            child.setLayoutParams(layoutParams);
            j += 1;
        }
    }

}
