package com.melsavio.texteditor.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melsavio.texteditor.R;

/**
 * 标题栏指示器
 *
 *
 */
public final class TabIndicator {

    /**
     * Tab header holding a title, a modified marker and a close button inflated from
     * tab_indicator. The setters store the title and the modified mark, then queue an update on the
     * handler instead of changing views directly.
     */
    String title = "";

    boolean modified = false;

    TabIndicatorCallback callback;

    final View view;

    final View titleChView;

    final TextView titleView;

    private final ImageButton closeButton;

    private Handler handler = new ViewUpdateHandler(this);

    public TabIndicator(Context context, ViewGroup parent) {
        LayoutInflater systemService = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = systemService.inflate(R.layout.tab_indicator, parent, false);
        this.titleChView = this.view.findViewById(R.id.tabbar_item_title_ch);
        this.titleView = ((TextView) this.view.findViewById(R.id.tabbar_item_title));
        this.titleView.setTextColor(Color.BLACK);
        this.titleView.setSingleLine(true);
        this.closeButton = ((ImageButton) this.view.findViewById(R.id.tabbar_item_close));
        this.closeButton.setOnClickListener(new CloseClickListener(this));
    }

    public final void setTitle(String title) {
        this.title = title;
        this.handler.sendEmptyMessage(301);
    }

    /**
     * Reads the displayed text, not the title field written by setTitle.
     */
    public final String getTitle() {
        return this.titleView.getText().toString();
    }

    public final void setModified(boolean modified) {
        this.modified = modified;
        this.handler.sendEmptyMessage(302);
    }

}
