package com.melsavio.appupdate;

import com.melsavio.texteditor.R;

/**
 * Aliases of the same-named bools.
 */
public final class UpdateBoolRes {
    public static final int app_update_dlg_show_app_icon = R.bool.app_update_dlg_show_app_icon;
}
