package com.melsavio.appupdate;

import com.melsavio.texteditor.R;

/**
 * Aliases of the same-named layouts.
 */
public final class UpdateLayoutRes {
    public static final int new_update_detected_activity = R.layout.new_update_detected_activity;
}
