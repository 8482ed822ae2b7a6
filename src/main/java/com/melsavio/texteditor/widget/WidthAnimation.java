/*
 * Linearly resizes one view's width from fromValue to toValue through its layout params. The
 * constructor applies the start width at once, so the view never shows its old size before the
 * first frame.
 */
package com.melsavio.texteditor.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 标题栏动画效果
 *
 *
 */
final class WidthAnimation extends Animation {

    final MelsaVioTabWidget widget;

    private int fromValue;

    private int toValue;

    private View view;

    private int mode = 1; // 1 width, 2 height;

    public WidthAnimation(MelsaVioTabWidget tabWidget, View view, int fromVal, int toVal) {
        this.widget = tabWidget;
        this.view = view;
        this.mode = 1;
        this.fromValue = fromVal;
        this.toValue = toVal;
        // Without layout params the view is left as it is, and each frame does nothing either.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (mode == 1) {
                params.width = fromVal;
            } else if (mode == 2) {
                params.height = fromVal;
            }
            view.setLayoutParams(params);
        }
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (mode == 1) {
                // Example: going from 100 to 300, time 0.5 gives 200; the cast truncates
                // fractional pixels.
                params.width = ((int) (fromValue + interpolatedTime * (toValue - fromValue)));
            } else if (mode == 2) {
                params.height = ((int) (fromValue + interpolatedTime * (toValue - fromValue)));
            }
            view.setLayoutParams(params);
        }
    }
}
