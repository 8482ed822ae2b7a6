/*
 * Builds the search-and-replace bar by inflating title_search, hidden, into the given container,
 * wiring each button and input to its listener, and serving as the editor's search and replace
 * callback. Search and replace-all are driven by message codes on a SearchHandler bound to the
 * main looper. Codes 1001 and 1004 start a search, and 1000 is posted one second later to show a
 * wait dialog unless a completion callback removes it first. The handler reaches the bar only
 * through a WeakReference, while the listeners hold it directly. Search mode and replace mode
 * switch two child views inside one searchView.
 */
package com.melsavio.texteditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.util.ShowKeyboardTask;
import com.melsavio.texteditor.util.ToastUtils;
import com.melsavio.texteditor.widget.MelsaVioTabHosts;
import com.melsavio.texteditor.widget.OnReplaceDoneListener;
import com.melsavio.texteditor.widget.SearchCallback;

import java.lang.ref.WeakReference;

/**
 * 顶上的搜索栏
 *
 */
final class SearchBar implements OnReplaceDoneListener, SearchCallback {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 主Activity实例。
     */
    Activity activity;

    /**
     * 总容器
     */
    LinearLayout container;

    /**
     * 标签容器，用于找到当前编辑窗
     */
    MelsaVioTabHosts tabHosts;

    /**
     * Inflater
     */
    LayoutInflater inflater;

    /**
     * 搜索UI
     */
    View searchView;

    /**
     * 显示搜索UI的UI
     */
    View searchModeView;

    /**
     * 显示替换UI的view
     */
    View replaceModeView;

    /**
     * 输入搜索内容的输入框
     */
    EditText searchInput;

    /**
     * 输入替换内容的输入框
     */
    EditText replaceInput;

    /**
     * 替换按钮
     */
    View replaceButton;
    
    /**
     * 回主线程消息处理类。
     */
    final SearchHandler handler;

    /**
     * 等待进度条
     */
    ProgressDialog waitDialog;
    
    /**
     * 按钮的点击响应事件。
     */
    private View.OnClickListener clickListener;

    // 对外接口方法
    //--------------------------------------------------------------------------------
    @SuppressLint("InflateParams")
    public SearchBar(Activity activity, LinearLayout container, MelsaVioTabHosts tabHosts) {
        // The handler is created before bindViews and holds this bar weakly; the main looper makes
        // its messages run on the UI thread whichever thread builds the bar.
        handler = new SearchHandler(new WeakReference<SearchBar>(this), Looper.getMainLooper());
        // One ActionClickListener is shared by the four arrow and replace buttons, and it tells
        // them apart by view id.
        clickListener = new ActionClickListener(this);
        // The wait dialog is built lazily by SearchHandler on the first 1000 message and is then
        // reused.
        waitDialog = null;

        this.activity = activity;
        this.container = container;
        this.tabHosts = tabHosts;

        inflater = this.activity.getLayoutInflater();

        // With a null root, the inflated view's own layout attributes are not applied, and addView
        // below gives it the container's default layout params.
        searchView = inflater.inflate(R.layout.title_search, null);
        searchView.setVisibility(View.GONE);

        // bindViews needs searchView inflated and tabHosts set, since it looks up children and
        // counts matches.
        bindViews();

        searchModeView.setVisibility(View.VISIBLE);
        replaceModeView.setVisibility(View.GONE);

        // The bar is added once here; after that only its visibility changes.
        this.container.addView(searchView);
    }

    @Override
    public final void onSearchFinished() {
        // Removing 1000 first stops the wait dialog from appearing when the search finishes within
        // SHOW_WAIT_TIMEOUT; dismissWaitDialog handles the case where it is already showing.
        handler.removeMessages(1000);
        dismissWaitDialog();

        // Replace is enabled only when countMatches() returns a positive value for the current
        // search text. The same value is formatted into search_res.
        int index = tabHosts.countMatches(searchInput.getText().toString());
        replaceButton.setEnabled(index > 0);

        String searchString = activity.getResources().getString(
                R.string.search_res, index);
        ToastUtils.show(activity, searchString);
        searchInput.requestFocus();
    }

    @Override
    public final void onSearchRefreshed() {
        // Same enable-and-dismiss work as onSearchFinished, but with no toast and no focus change.
        handler.removeMessages(1000);
        int index = tabHosts.countMatches(
                searchInput.getText().toString());
        replaceButton.setEnabled(index > 0);
        dismissWaitDialog();
    }

    @Override
    public final void onReplaceDone() {
        handler.removeMessages(1000);
        dismissWaitDialog();
    }

    /**
     * 搜索是显示状态么？
     */
    public final boolean isSearchVisible() {
        return searchView.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示搜索栏，切换到搜索模式。
     */
    public final void showSearchMode() {
        // The mode views are switched before the slide-in, so the bar appears already in the right
        // mode.
        searchModeView.setVisibility(View.VISIBLE);
        replaceModeView.setVisibility(View.GONE);

        // Sliding in only while hidden means switching mode on a visible bar does not replay the
        // animation.
        if (!isSearchVisible()) {
            slideIn(searchView);
        }
        searchInput.requestFocus();
    }

    /**
     * 显示搜索栏，切换到替换模式。
     * 
     */
    public final void showReplaceMode() {
        searchModeView.setVisibility(View.GONE);
        replaceModeView.setVisibility(View.VISIBLE);

        if (!isSearchVisible()) {
            slideIn(searchView);
        }
        replaceInput.requestFocus();

        Context context = activity.getApplicationContext();
        EditText editText=replaceInput;
        if (context != null && editText != null) {
            // The keyboard task is posted 500 ms later, after the 200 ms slide-in has finished.
            editText.postDelayed(new ShowKeyboardTask(
                    context, editText), SearchBarConstants.SHOW_DELAY);
        }
    }

    // 内部逻辑方法
    //--------------------------------------------------------------------------------
    /**
     * 进入页面，执行一次从布局加载View。
     */
    final void bindViews() {
        searchModeView = searchView.findViewById(R.id.only_search_right);
        replaceModeView = searchView.findViewById(R.id.replace_right);
        searchInput = (EditText) searchView.findViewById(R.id.edit_text_sraech);
        searchInput.setOnEditorActionListener(new SearchKeyListener(this));

        replaceInput = (EditText) searchView.findViewById(R.id.edit_text_replace);
        replaceInput.setOnEditorActionListener(new ReplaceEditorActionListener(this));

        ((ImageButton) searchView.findViewById(R.id.search_arrow_up)).setOnClickListener(
                clickListener);
        ((ImageButton) searchView.findViewById(R.id.search_arrow_down)).setOnClickListener(
                clickListener);
        ((TextView) searchView.findViewById(R.id.replace_one)).setOnClickListener(clickListener);
        ((TextView) searchView.findViewById(R.id.replace_all)).setOnClickListener(clickListener);

        searchView.findViewById(R.id.only_search_search_btn).setOnClickListener(
                new SearchButtonListener(this));

        replaceButton = searchView.findViewById(R.id.only_search_replace_btn);

        // Replace is enabled only if countMatches gives a positive count for the search box's text
        // at bind time.
        int index = tabHosts.countMatches(
                searchInput.getText().toString());
        replaceButton.setEnabled(index > 0);

        replaceButton.setOnClickListener(new ShowReplaceListener(this));

        searchView.findViewById(R.id.title_search_close)
                .setOnClickListener(new CloseSearchListener(this));
    }

    /**
     * 隐藏搜索栏。
     */
    final void hideSearch() {
        // All pending search messages (1001, 1004) and any pending dialog message (1000) are
        // removed, so nothing fires for a bar that has been hidden.
        handler.removeMessages(1001);
        handler.removeMessages(1004);
        handler.removeMessages(1000);
        searchView.setVisibility(View.GONE);
        searchInput.setText("");
        replaceInput.setText("");
        // Closing the bar also cancels the search in the current editor, if there is one.
        if (tabHosts.getCurrentEditor() != null) {
            tabHosts.getCurrentEditor().cancelSearch();
        }
        dismissWaitDialog();
    }
    
    /**
     * 从上方滑动展示。
     */
    private static void slideIn(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // Float arguments give absolute pixel offsets, so the view slides down from 50 pixels
            // above its place over ANIM_DURATION_MILS (200 ms).
            TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F,
                    -50.0F, 0.0F);
            animation.setDuration(SearchBarConstants.ANIM_DURATION_MILS);
            // Visibility is set before startAnimation so the view is drawn during the animation.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    /**
     * Removing 1000 here also keeps a dialog that is not yet shown from appearing; the dialog
     * object is kept, not cleared, so SearchHandler can show it again.
     */
    private void dismissWaitDialog() {
        handler.removeMessages(1000);
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

} // end class
