/*
 * Styles one breadcrumb button in the file browser's path bar. It is a single-line TextView
 * limited to 10 ems, cut off with an ellipsis at the end, with the same padding on all four sides.
 * It also keeps a small string map of named attributes, which PathButtonClickListener reads to
 * find the directory to open.
 */
package com.melsavio.texteditor.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.texteditor.R;

import java.util.HashMap;

final class PathButton extends TextView {
    /**
     * Holds string values set through putAttribute. A later put with the same key replaces the
     * earlier value.
     */
    private HashMap tags = new HashMap();
    final FileBrowser browser;

    public PathButton(FileBrowser browser, Context context) {
        super(context);
        this.browser = browser;
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setSingleLine(true);
        // Long folder names are cut at about 10 ems and end with an ellipsis, instead of wrapping
        // or widening the button.
        setMaxEms(10);
        setEllipsize(TextUtils.TruncateAt.END);
        setLayoutParams(parms);
        setTextColor(context.getResources().getColor(R.color.text_black));
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.path_btn_text_size));
        // The path_btn_padding_top dimension is used for all four sides, not only the top.
        int padding = (int) context.getResources().getDimension(R.dimen.path_btn_padding_top);
        setPadding(padding, padding, padding, padding);
    }

    public final void putAttribute(String key, String value) {
        this.tags.put(key, value);
    }

    /**
     * Returns null for a key that was never set.
     */
    public final String getAttribute(String key) {
        return (String) this.tags.get(key);
    }
}
