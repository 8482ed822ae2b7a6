package com.melsavio.texteditor.widget;

import android.view.animation.Animation;

/**
 * When an expansion that shrank the last tab ends, that tab is handed to removeAnimatedTabView. The other
 * modes need nothing at the end.
 */
final class ExpandAnimationListener implements Animation.AnimationListener {

    final TabExpandAnimation animation;

    ExpandAnimationListener(TabExpandAnimation tabExpandAnimation) {
        this.animation = tabExpandAnimation;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (this.animation.adjustLast) {
            MelsaVioTabWidget.removeAnimatedTabView(this.animation.widget, this.animation.lastChild);
        }
    }
}
