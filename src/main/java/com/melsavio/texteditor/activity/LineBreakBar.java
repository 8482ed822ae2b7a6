/*
 * Builds the line break bar. It shows the current editor's line break mode and lets the user pick
 * MAC, UNIX or WINDOWS from a popup list. The mode number is used as an index into lineBreakNames
 * and items, so the editor's getLineBreak must return 0, 1 or 2. The spinner opens the popup, and
 * a picked item only changes the spinner text. The OK listener applies the spinner's name to the
 * editor, and the close listener only hides the bar. The listeners read the package-private fields
 * spinner, popup, adapter, items and barView.
 */
package com.melsavio.texteditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.widget.MelsaVioTabHosts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
final class LineBreakBar {
    private Activity activity;
    View barView;
    private TextView currentText;
    private LayoutInflater inflater;
    private LinearLayout container;
    TextView spinner;
    MelsaVioTabHosts tabHosts;
    List items;

    /**
     * The array order sets the numeric modes: MAC is 0, UNIX is 1 and WINDOWS is 2.
     * LineBreakOkListener maps names back to numbers with the same array.
     */
    static String[] lineBreakNames = new String[]{"MAC", "UNIX", "WINDOWS"};
    PopupWindow popup;
    ArrayAdapter adapter;

    public LineBreakBar(Activity activity,
                        LinearLayout container, MelsaVioTabHosts tabHosts) {
        this.popup = null;
        this.items = new ArrayList();
        this.adapter = null;
        this.activity = activity;
        this.container = container;
        this.tabHosts = tabHosts;
        this.inflater = this.activity.getLayoutInflater();
        this.barView = this.inflater.inflate(R.layout.title_linebreak, null);
        this.barView.setVisibility(View.GONE);
        setupViews();
        this.container.addView(this.barView);
    }

    /**
     * Replaces the bar view with a newly inflated one in the same container and rebuilds its
     * listeners and popup. The old view's visibility is kept, so a visible bar stays visible.
     */
    public final void refresh() {
        int wasShowing = 0;
        if (this.barView != null) {
            if (this.barView.getVisibility() == View.VISIBLE) {
                wasShowing = 1;
            }
        }
        if (this.barView != null) {
            this.container.removeView(this.barView);
        }
        this.barView = this.inflater.inflate(R.layout.title_linebreak, null);
        this.container.addView(this.barView);
        setupViews();
        // addView runs before setupViews, so the new view is briefly visible before this line
        // applies the saved visibility.
        this.barView.setVisibility((wasShowing != 0) ? View.VISIBLE : View.GONE);
    }

    public final void show() {
        if (this.tabHosts.getCurrentEditor() != null) {
            int mode = this.tabHosts.getCurrentEditor().getLineBreak();
            // Both labels are set from the editor's current mode, which drops any earlier
            // selection in the spinner that was not applied.
            this.spinner.setText((CharSequence) this.items.get(mode));
            this.currentText.setText((CharSequence) this.items.get(mode));
        }
        View view = this.barView;
        // The slide-down from 50 pixels above runs only when the bar is not already visible, so
        // repeated calls do not replay it.
        if (view.getVisibility() != View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -50.0f, 0.0f);
            animation.setDuration(200);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    /**
     * Hides the bar at once, without animation. It returns true only if the bar was visible.
     */
    public final boolean hide() {
        boolean shown = false;
        if (this.barView.getVisibility() == View.VISIBLE) {
            this.barView.setVisibility(View.GONE);
            shown = true;
        }
        return shown;
    }

    private void setupViews() {
        int mode;
        this.currentText = (TextView) this.barView.findViewById(R.id.current_linebreak);
        if (this.tabHosts.getCurrentEditor() != null) {
            mode = this.tabHosts.getCurrentEditor().getLineBreak();
        } else {
            // Without an open editor, the labels default to index 0, "MAC".
            mode = 0;
        }
        // Clearing first keeps the list at exactly three names, because setupViews runs again on
        // each refresh.
        this.items.clear();
        Collections.addAll(this.items, lineBreakNames);
        this.spinner = (TextView) this.barView.findViewById(R.id.linebreak_spinner);
        this.spinner.setOnClickListener(new LineBreakSpinnerListener(this));
        ((TextView) this.barView.findViewById(R.id.linebreak_ok)).setOnClickListener(new LineBreakOkListener(this));
        this.spinner.setText((CharSequence) this.items.get(mode));
        this.currentText.setText((CharSequence) this.items.get(mode));
        this.barView.findViewById(R.id.title_linebreak_close).setOnClickListener(new LineBreakCloseListener(this));
        this.adapter = new LineBreakAdapter(this, this.activity, this.items);
        LayoutInflater inflater = LayoutInflater.from(this.activity.getApplicationContext());
        View root = inflater.inflate(R.layout.menu_view, null);
        root.setBackgroundResource(R.mipmap.common_popup_bg);
        // A new popup and adapter are created on every call, so after refresh the listeners reach
        // the new ones through the bar's fields.
        this.popup = new PopupWindow(this.activity.findViewById(R.id.mainLayout));
        this.popup.setContentView(root);
        this.popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listview = (ListView) root.findViewById(R.id.list);
        listview.setAdapter(this.adapter);
        listview.setOnItemClickListener(new LineBreakItemClickListener(this));
        // Focusable and outside-touchable, together with a non-null background, let a tap outside
        // the popup or the back key dismiss it.
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        this.popup.setBackgroundDrawable(new BitmapDrawable());
    }
}
