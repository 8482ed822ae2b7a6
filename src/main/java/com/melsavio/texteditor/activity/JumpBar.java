/*
 * Builds the hidden "go to line" bar and adds it to the given container. The bar's edit-action
 * listener and its OK button both pass the typed text to the current editor's goToLine and then
 * hide the bar. The close button only hides it. The listeners read jumpView, jumpEditText and
 * tabHosts from this object, so these fields must stay valid while the bar is in use.
 */
package com.melsavio.texteditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.widget.MelsaVioTabHosts;

@SuppressLint("InflateParams")
final class JumpBar {
    private Activity activity;
    View jumpView;
    LayoutInflater inflater;
    LinearLayout container;
    MelsaVioTabHosts tabHosts;
    EditText jumpEditText;

    public JumpBar(Activity activity,
                   LinearLayout container, MelsaVioTabHosts tabHosts) {
        this.jumpEditText = null;
        this.activity = activity;
        this.container = container;
        this.tabHosts = tabHosts;
        this.inflater = this.activity.getLayoutInflater();
        // The bar starts as GONE. The listeners only animate it away when it is visible, so code
        // outside this class is expected to make it visible.
        this.jumpView = this.inflater.inflate(R.layout.title_jump, null);
        this.jumpView.setVisibility(View.GONE);
        // jumpEditText is null until init runs, so init must come before clearFocus. An empty
        // title leaves the field's current text unchanged.
        init("");
        this.jumpEditText.clearFocus();
        this.container.addView(this.jumpView);
    }

    /**
     * Looks up the views again and attaches fresh listeners each time it is called. A non-empty
     * textTitle replaces the field's text.
     */
    final void init(String textTitle) {
        this.jumpEditText = (EditText) this.jumpView.findViewById(R.id.jump_edit_text);
        if (!TextUtils.isEmpty(textTitle)) {
            this.jumpEditText.setText(textTitle);
        }
        this.jumpEditText.setOnEditorActionListener(new JumpEditorActionListener(this));
        TextView okTextView = (TextView) this.jumpView.findViewById(R.id.jump_ok);
        this.jumpView.findViewById(R.id.title_jump_close).setOnClickListener(new JumpCloseListener(this));
        okTextView.setOnClickListener(new JumpOkListener(this));
    }
}
