/*
 * Lays out tab views in a row of equal width and keeps track of which one is selected. The host
 * sets maxWidth, and from it the widget derives how many tabs fit, each at least half the
 * dimension width, and the shared width itemWidth. Adding a tab animates widths, and removing one
 * animates the view shrinking before it is taken out. dispatchDraw resets margins and backgrounds
 * on every frame and draws the selected tab last. Selection changes reach the OnTabChangeListener
 * only when the caller asks for a callback.
 */
package com.melsavio.texteditor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.melsavio.texteditor.R;

import java.util.ArrayList;
import java.util.List;

public class MelsaVioTabWidget extends LinearLayout {
    /**
     * -1 means no tab is selected, which setCurrentTab sets for an out-of-range index.
     */
    private int selectedIndex = 0;
    private int tabMargin = 0;
    /**
     * Preferred tab width from resources. minTabWidth is half of it, and itemWidth is the width
     * currently given to each tab.
     */
    private int tabWidth = 0;
    private int minTabWidth = 0;
    private int maxWidth = 0;
    private int itemWidth = 0;
    private OnTabChangeListener tabSelectionListener;

    private Runnable updateRunnable = new ScrollCheckRunnable(this);

    /**
     * Largest number of tabs the strip holds, maxWidth / minTabWidth. It stays 0 until a positive
     * maxWidth arrives.
     */
    private int maxChildCount = 0;

    // Removes the view without running the remove animation.
    static void removeTabView(MelsaVioTabWidget widget, View view) {
        widget.superRemoveView(view);
    }

    // Removes the view without running the remove animation.
    static void removeAnimatedTabView(MelsaVioTabWidget widget, View view) {
        widget.superRemoveView(view);
    }

    static void scheduleWidthUpdate(MelsaVioTabWidget widget) {
        // Each call cancels a pending width update and schedules it again after 300 ms.
        widget.postWidthUpdate(300L);
    }

    public MelsaVioTabWidget(Context context) {
        super(context);
        readDimensions(context);
    }

    public MelsaVioTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDimensions(context);
    }

    public void setMaxWidth(int maxWidth) {
        // Setting the same width again does nothing, so layout passes with an unchanged width cost
        // nothing.
        if (this.maxWidth == maxWidth) {
            return;
        }
        this.maxWidth = maxWidth;
        minTabWidth = tabWidth / 2;
        if (this.maxWidth > 0) {
            // For example, maxWidth 856 with tabWidth 240 gives minTabWidth 120 and room for 7
            // tabs. A width of 0 or less keeps the old count.
            maxChildCount = this.maxWidth / minTabWidth;
        }
        int childCount = getChildCount();
        int maxCount = getMaxChildCount();
        if (childCount <= 0) {
            return;
        }
        // With more room than tabs, the manager puts its tab views back and the current tab is
        // selected again with a callback.
        if (maxCount > childCount) {
            TabManager.getInstance().attachTabViews();
            setCurrentTab(TabManager.getInstance().currentIndex, true);
        } else if (maxCount < childCount) {
            // The extra views are gathered first and removed afterwards, because removing while
            // walking by index would shift the indices still to be visited.
            List<View> removedViews = new ArrayList<View>();
            for (int i = maxCount; i < childCount; i++) {
                View childView = getChildAt(i);
                if (childView != null) {
                    removedViews.add(childView);
                }
            }
            for (View v : removedViews) {
                if (v != null) {
                    // super.removeView skips the animated removal in this class's override.
                    super.removeView(v);
                }
            }
            setCurrentTab(TabManager.getInstance().currentIndex, true);
        }
        // The shared width is recomputed and a width update is posted after 100 ms.
        itemWidth = computeTabWidth(getChildCount());
        postWidthUpdate(100);
    }

    public int getMaxChildCount() {
        return maxChildCount;
    }

    private void readDimensions(Context context) {
        tabWidth = context.getResources().getDimensionPixelSize(R.dimen.tabstrip_item_width);
        tabMargin = context.getResources().getDimensionPixelSize(
                R.dimen.tabstrip_item_margin);
        setFocusable(true);
    }

    public void setCurrentTabNoCallBack(int index) {
        setCurrentTab(index, false);
    }

    public final void setCurrentTab(int index, boolean callBack) {
        // An out-of-range index clears the selection. The listener hears of it, with that index,
        // only if a tab was selected before.
        if (index < 0 || index >= getChildCount()) {
            if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
                getChildAt(selectedIndex).setSelected(false);
                getChildAt(selectedIndex).setBackgroundResource(R.mipmap.tab_large_normal);
                selectedIndex = -1;
                if (callBack && tabSelectionListener != null) {
                    tabSelectionListener.onTabSelected(index);
                }
            }
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
            getChildAt(selectedIndex).setSelected(false);
            getChildAt(selectedIndex).setBackgroundResource(R.mipmap.tab_large_normal);
        }
        selectedIndex = index;
        // The first tab gets no left margin, so the strip starts flush with its edge.
        if (selectedIndex == 0) {
            LayoutParams selectedViewNeedsMarginParams = (LayoutParams) getChildAt(
                    selectedIndex).getLayoutParams();
            selectedViewNeedsMarginParams.leftMargin = 0;
            getChildAt(selectedIndex).setLayoutParams(selectedViewNeedsMarginParams);
        }
        getChildAt(selectedIndex).setSelected(true);
        getChildAt(selectedIndex).setBackgroundResource(R.mipmap.tab_large_focus);

        if (callBack) {
            if (tabSelectionListener != null) {
                tabSelectionListener.onTabSelected(index);
            }
        }

    }

    public final void addTabAtStart(View view) {
        int totalCount = getChildCount();
        // The strip counts as full when it already holds maxChildCount tabs and that count is at
        // least 2.
        boolean fullSize = maxChildCount <= totalCount && 2 <= maxChildCount;
        super.addView(view, 0);
        itemWidth = computeTabWidth(getChildCount());
        view.setOnClickListener(tabClickListener);
        if (fullSize) {
            // When full, the width is computed for one tab fewer, so tabs do not shrink past the
            // visible count.
            totalCount = getChildCount() - 1;
        } else {
            totalCount = getChildCount();
        }
        int viewCount = getChildCount();
        // The last tab's current width is the width before this insert, which tells whether the
        // others must be resized.
        int oldWidth = ((LayoutParams) getChildAt(viewCount -1).getLayoutParams()).width;
        itemWidth = computeTabWidth(totalCount);
        boolean animateAll = itemWidth != oldWidth;
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.width = itemWidth;
        view.setLayoutParams(params);
        // Other tabs are resized only when the width changed and the strip was not full.
        animateAll = animateAll && !fullSize;
        // A single tab is not animated.
        if (getChildCount() >= 2) {
            TabExpandAnimation anim = new TabExpandAnimation(this, view,itemWidth,animateAll,fullSize);
            anim.setDuration(250);
            view.startAnimation(anim);
        }

    }

    @Override
    public void addView(View view) {
        // A view that is already a child is ignored.
        if (indexOfChild(view) >= 0) {
            return;
        }
        int totalCount = getChildCount();
        boolean fullSize = maxChildCount <= totalCount && 2 <= maxChildCount;
        // With the strip full, the view only receives the shared width and is not attached.
        if (fullSize) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.width = itemWidth;
            view.setLayoutParams(params);
            return;
        }
        int lastWidth = itemWidth;
        // The new view starts at the last tab's width, or at itemWidth when the strip was empty.
        if (totalCount > 0) {
            lastWidth = ((LayoutParams) getChildAt(totalCount - 1).getLayoutParams()).width;
        }
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params != null) {
            params.rightMargin = 0;
            view.setLayoutParams(params);
        }
        view.setFocusable(true);
        view.setClickable(true);
        super.addView(view);
        view.setOnClickListener(tabClickListener);
        // needsWidthUpdate also recalculates itemWidth for the new count, and reports whether any
        // tab now differs from it.
        boolean animateAll = needsWidthUpdate();
        params = (LayoutParams) view.getLayoutParams();
        params.width = lastWidth;
        view.setLayoutParams(params);
        if (getChildCount() >= 2) {
            // The existing tabs are resized before the new tab's own width animation starts.
            if (animateAll) {
                animateTabWidths();
            }
            WidthAnimation anim = new WidthAnimation(this, view, 0, itemWidth);
            anim.setDuration(250);
            view.startAnimation(anim);
        }
    }

    private void postWidthUpdate(long delay) {
        removeCallbacks(updateRunnable);
        postDelayed(updateRunnable, delay);
    }

    final void animateTabWidths() {
        int childCount = getChildCount();
        // Every tab is assumed to share the last tab's width, so the animation starts from it.
        // Nothing runs when that width already equals itemWidth.
        int lastWidth = getChildAt(childCount - 1).getLayoutParams().width;

        if (lastWidth != itemWidth) {
            ValueAnimator anim = ValueAnimator.ofInt(lastWidth,
                    itemWidth);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(250);
            anim.addUpdateListener(new WidthAnimationListener(this,
                    childCount));
            anim.start();
        }
    }

    private int computeTabWidth(int totalCount) {
        int width = tabWidth;
        if (totalCount < 2) {
            width = tabWidth;
        } else {
            // Spreads maxWidth over the tabs, with one margin between each pair, then clamps the
            // result to between minTabWidth and tabWidth. For example, maxWidth 856, margin 8 and
            // 5 tabs gives (856 + 8) / 5 - 8 = 172 - 8 = 164.
            width = (this.maxWidth + tabMargin) / totalCount - tabMargin;
            if (width > tabWidth) {
                width = tabWidth;
            }
            if (width < minTabWidth) {
                width = minTabWidth;
            }
        }
        return width;
    }

    final boolean needsWidthUpdate() {
        int childCount = getChildCount();
        // With fewer than two tabs, the width is the full tabWidth and no update is needed.
        if (childCount < 2) {
            itemWidth = tabWidth;
            return false;
        }
        itemWidth = computeTabWidth(childCount);
        for (int i = 0; i < childCount; i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            if (params.width != itemWidth) {
                return true;
            }
        }
        return false;
    }

    void setTabSelectionListener(OnTabChangeListener listener) {
        this.tabSelectionListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int childCount = getChildCount();
        long drawingTime = getDrawingTime();
        View child;
        LayoutParams params;
        // Unselected tabs are drawn from last to first, and the selected one is skipped here so it
        // can be drawn last, above its neighbours.
        for (int i = childCount - 1; i >= 0; i--) {
            if (i != selectedIndex) {
                child = getChildAt(i);
                params = (LayoutParams) child.getLayoutParams();
                if (params != null) {
                    // Every tab but the last gets a right margin; the last gets none, so the row
                    // ends flush.
                    if (i != childCount - 1) {
                        params.rightMargin = tabMargin;
                    } else {
                        params.rightMargin = 0;
                    }
                    child.setLayoutParams(params);
                }
                child.setSelected(false);
                child.setBackgroundResource(R.mipmap.tab_large_normal);
                drawChild(canvas, child, drawingTime);
            } else {
                child = getChildAt(selectedIndex);
                params = (LayoutParams) child.getLayoutParams();
                if (selectedIndex == childCount -1) {
                    params.rightMargin = 0;
                } else {
                    params.rightMargin = tabMargin;
                }
                child.setLayoutParams(params);
            }
        }
        // With no valid selection, no tab is drawn on top.
        if (selectedIndex < 0 || selectedIndex >= childCount) {
            return;
        }
        child = getChildAt(selectedIndex);
        childCount = childCount - 1;
        if (child != null) {
            if (selectedIndex == childCount) {
                params = (LayoutParams) child.getLayoutParams();
                if (params != null) {
                    params.rightMargin = 0;
                    child.setLayoutParams(params);
                }
            }
            child.setSelected(true);
            child.setBackgroundResource(R.mipmap.tab_large_focus);
            drawChild(canvas, child, drawingTime);
        }
    }

    @Override
    public void removeView(View view) {
        // The selection goes back to the first tab whenever a tab is removed.
        selectedIndex = 0;
        int childCount = getChildCount();
        if (childCount > 0) {
            View lastView = getChildAt(childCount - 1);
            LayoutParams params = (LayoutParams) lastView.getLayoutParams();
            if (params != null) {
                params.rightMargin = 0;
                lastView.setLayoutParams(params);
            }
        }
        int width = view.getLayoutParams().width;
        // The view's width is animated from its current size down to minus one margin, so the gap
        // beside it closes as well. The view is not removed here; the animation listener receives
        // both the widget and the view.
        WidthAnimation anim = new WidthAnimation(this, view, width,
                -tabMargin);
        anim.setDuration(250);
        anim.setAnimationListener(new TabRemoveAnimationListener(this, view));
        view.startAnimation(anim);
    }

    private void superRemoveView(View view) {
        super.removeView(view);
    }

    private View.OnClickListener tabClickListener = new TabClickListener(this);
}
