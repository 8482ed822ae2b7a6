/*
 * Copies six string resource ids from the app's R.string into constants of the update package.
 * AppUpdater uses the network error and the already-up-to-date texts when it reports to its
 * listener.
 */
package com.melsavio.appupdate;

import com.melsavio.texteditor.R;

/**
 * Aliases of the same-named strings.
 */
public final class UpdateStringRes {
    public static final int app_update_dlg_tip_file_already_downloaded = R.string.app_update_dlg_tip_file_already_downloaded;
    public static final int app_update_dlg_version_and_size = R.string.app_update_dlg_version_and_size;
    public static final int app_update_dlg_update_description = R.string.app_update_dlg_update_description;
    public static final int app_update_warn_download_manager_disabled = R.string.app_update_warn_download_manager_disabled;
    public static final int app_update_already_up_to_date = R.string.app_update_already_up_to_date;
    public static final int app_update_error_network = R.string.app_update_error_network;
}
