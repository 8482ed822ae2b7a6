/*
 * Grows one tab view from zero width to a target width while shrinking other tabs to make room. In
 * adjustLast mode only the last child shrinks, by exactly the amount the new view grows, and
 * ExpandAnimationListener removes that child when the animation ends. In adjustOthers mode every
 * child from index 1 on moves together from its former width toward newWidth. The constructor
 * reads the width of child 1 as the shared starting width of the shrinking tabs, so the widget
 * needs at least two children when the animation is built.
 */
package com.melsavio.texteditor.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class TabExpandAnimation extends Animation {
    /**
     * This is the child that was last when the animation was built; it is shrunk in adjustLast
     * mode and handed on for removal at the end.
     */
    View lastChild;

    final MelsaVioTabWidget widget;

    /**
     * When true, only lastChild shrinks, and this mode takes precedence over adjustOthers.
     */
    boolean adjustLast;

    private Animation.AnimationListener listener = new ExpandAnimationListener(this);

    private int newWidth;

    /**
     * Width of child 1 at construction, used as the starting width of every tab that shrinks.
     */
    private int otherTabWidth;

    private int targetWidth;

    private View view;

    private int startWidth;

    private boolean adjustOthers;

    public TabExpandAnimation(MelsaVioTabWidget tabWidget, View view, int newWidth,
            boolean adjustOthers, boolean adjustLast) {
        this.widget = tabWidget;
        this.adjustOthers = adjustOthers;
        this.adjustLast = adjustLast;
        this.view = view;

        // Growth always starts at zero, so the view is collapsed at once, before the first frame
        // runs.
        this.startWidth = 0;
        this.targetWidth = newWidth;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Without layout params nothing else is set up, including the end listener, and each frame
        // in applyTransformation also does nothing.
        if (params != null) {
            params.width = this.startWidth;
            view.setLayoutParams(params);
            setAnimationListener(this.listener);
            int childCount = tabWidget.getChildCount();
            this.otherTabWidth = tabWidget.getChildAt(1).getLayoutParams().width;
            this.newWidth = newWidth;
            int lastIndex = childCount - 1;
            this.lastChild = tabWidget.getChildAt(lastIndex);
        }
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Example: with a target of 200 at interpolated time 0.25, widthChange is 50, so the
            // new view is 50 wide; in adjustLast mode a last child starting at 200 drops to 150,
            // keeping the pair's summed width.
            float widthChange = (targetWidth - startWidth) * interpolatedTime;
            params.width = (int) (startWidth + widthChange);
            view.setLayoutParams(params);
            if (adjustLast) {
                ViewGroup.LayoutParams lastChildParams = lastChild.getLayoutParams();
                if (lastChildParams != null) {
                    int lastChildNewWidth = (int) (otherTabWidth - widthChange);
                    lastChildParams.width = lastChildNewWidth;
                    lastChild.setLayoutParams(lastChildParams);
                }
            } else if (adjustOthers) {
                int childCount = widget.getChildCount();
                if (childCount > 1) {
                    // The other tabs move linearly from otherTabWidth to newWidth and all share
                    // one width; for example, going from 300 to 200 gives 250 at half time.
                    float otherTabWidthChange = (otherTabWidth - newWidth) * interpolatedTime;
                    for (int i = 1; ; i += 1) {
                        if (i >= childCount) {
                            break;
                        }
                        View childView = widget.getChildAt(i);
                        ViewGroup.LayoutParams childParams = childView.getLayoutParams();
                        int newChildWidth = (int) (otherTabWidth - otherTabWidthChange);
                        childParams.width = newChildWidth;
                        childView.setLayoutParams(childParams);
                    }
                }
            }
        }
    }

}
