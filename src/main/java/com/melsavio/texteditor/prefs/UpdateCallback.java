/*
 * Listener for an AppUpdater check that ends the check on every outcome. Each of the three
 * callbacks logs under the UpdateHelper tag, dismisses the holder's progress dialog if it is
 * showing, and detaches itself by setting the updater's listener to null. Errors and up-to-date
 * results also show the given tip as a short toast; a found update is only logged.
 */
package com.melsavio.texteditor.prefs;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.melsavio.appupdate.AppUpdater;
import com.melsavio.appupdate.UpdateInfo;
import com.melsavio.appupdate.UpdateListener;

public final class UpdateCallback implements UpdateListener {
    final Context context;
    final ProgressHolder holder;
    final AppUpdater updater;

    public UpdateCallback(ProgressHolder holder, AppUpdater updater, Context context) {
        this.holder = holder;
        this.updater = updater;
        this.context = context;
    }

    @Override
    public final void onError(int errorCode, String tip) {
        Log.d("UpdateHelper", "onError errCode = " + errorCode + " tip = " + tip);
        // The dialog may never have been assigned or may already be closed, and both checks skip
        // dismiss in those cases.
        if (this.holder.progressDialog != null && this.holder.progressDialog.isShowing()) {
            this.holder.progressDialog.dismiss();
        }

        this.updater.setListener(null);
        Toast.makeText(this.context, tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onAlreadyUpToDate(String tip) {
        Log.d("UpdateHelper", "onAlreadyUpToData tip = " + tip);
        if (this.holder.progressDialog != null && this.holder.progressDialog.isShowing()) {
            this.holder.progressDialog.dismiss();
        }

        this.updater.setListener(null);
        Toast.makeText(this.context, tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onUpdateFound(UpdateInfo info) {
        Log.d("UpdateHelper", "onUpdateFound cfur = " + info);
        // info may be null, so its fields are logged only when it is present.
        if (info != null) {
            Log.d("UpdateHelper", "onUpdateFound = " + info.description + " " + info.versionName + " " + info.downloadUrl);
        }

        if (this.holder.progressDialog != null && this.holder.progressDialog.isShowing()) {
            this.holder.progressDialog.dismiss();
        }

        this.updater.setListener(null);
    }
}
