/*
 * Builds an inline bar, inflated from title_encode and appended to the parent layout, that lets
 * the user pick a charset for the current editor. init wires the parts together. The spinner
 * TextView opens a PopupWindow listing every entry of Charsets.encodings, and picking a row only
 * writes its name into the spinner. OK then passes that name to the tab hosts, while close just
 * hides the bar. The listeners read the bar's package fields directly, so init must set them
 * before any click arrives.
 */
package com.melsavio.texteditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.util.Charsets;
import com.melsavio.texteditor.widget.MelsaVioTabHosts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public final class EncodingBar {
    TextView encodingSpinner;
    TextView currentEncode;
    LinearLayout parentLayout;
    MelsaVioTabHosts tabHosts;
    LayoutInflater inflater;
    View titleView;
    EncodingAdapter encodingAdapter;
    PopupWindow popupWindow = null;
    /**
     * Filled in init, handed to the adapter by reference, and checked by the OK listener before a
     * charset is applied.
     */
    List encodings = new ArrayList();

    private Activity activity;

    public EncodingBar(Activity activity, LinearLayout parentLayout, MelsaVioTabHosts tabHosts) {
        this.activity = activity;
        this.parentLayout = parentLayout;
        this.tabHosts = tabHosts;
        this.inflater = this.activity.getLayoutInflater();
        this.titleView = this.inflater.inflate(R.layout.title_encode, null);
        // The bar starts hidden; the close and OK listeners hide it again.
        this.titleView.setVisibility(View.GONE);
        // init looks up every child view inside titleView, so titleView must be inflated before
        // this call.
        init();
        this.parentLayout.addView(this.titleView);
    }

    final void init() {
        this.currentEncode = (TextView) this.titleView.findViewById(R.id.current_encode);
        String charset;
        if (this.tabHosts.getCurrentEditor() != null) {
            charset = this.tabHosts.getCurrentEditor()
                    .getCharset();
        } else {
            // With no open editor, both the current label and the spinner fall back to UTF-8.
            charset = "UTF-8";
        }
        // Clearing first means a repeated call to init does not append duplicate names.
        this.encodings.clear();
        Collections.addAll(this.encodings, Charsets.encodings);
        this.encodingSpinner = (TextView) this.titleView.findViewById(R.id.encode_spinner);
        this.encodingSpinner.setOnClickListener(new ShowDropdownListener(this));
        ((TextView) this.titleView.findViewById(R.id.encode_ok)).setOnClickListener(new EncodeOkListener(this));
        this.encodingSpinner.setText(charset);
        this.currentEncode.setText(charset);
        this.titleView.findViewById(R.id.title_encode_close).setOnClickListener(new EncodeCloseListener(this));
        this.encodingAdapter = new EncodingAdapter(this, this.activity, this.encodings);
        View menuView = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.menu_view, null);
        menuView.setBackgroundResource(R.mipmap.common_popup_bg);
        // The popup is positioned later by showAsDropDown under the spinner, not at this view.
        this.popupWindow = new PopupWindow(this.activity.findViewById(R.id.mainLayout));
        this.popupWindow.setContentView(menuView);
        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) menuView.findViewById(R.id.list);
        listView.setAdapter(this.encodingAdapter);
        listView.setOnItemClickListener(new EncodingItemClickListener(this));
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        // A non-null background is what lets outside-touch dismissal work on older platform
        // releases.
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
}
