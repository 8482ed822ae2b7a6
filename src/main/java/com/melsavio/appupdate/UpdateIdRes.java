/*
 * Gives the update package its own constants for the six view ids of the update dialog layout,
 * each copied from the app's R.id, so code here can name them without importing the app's R class.
 */
package com.melsavio.appupdate;

import com.melsavio.texteditor.R;

/**
 * Aliases of the same-named view ids of new_update_detected_activity.
 */
public final class UpdateIdRes {
    public static final int app_update_dlg_app_icon = R.id.app_update_dlg_app_icon;
    public static final int app_update_dlg_version_name_and_data_size = R.id.app_update_dlg_version_name_and_data_size;
    public static final int app_update_dlg_update_msg = R.id.app_update_dlg_update_msg;
    public static final int app_update_dlg_btn_do_not_update = R.id.app_update_dlg_btn_do_not_update;
    public static final int app_update_dlg_btn_update_now = R.id.app_update_dlg_btn_update_now;
    public static final int app_update_dlg_cb = R.id.app_update_dlg_cb;
}
