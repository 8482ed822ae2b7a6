/*
 * Shows the new-version dialog built from extras in the launching intent and reports the user's
 * decision to the updater when it closes. onCreate fills in the version, download size and
 * description and wires both buttons to onClick, which sets userChoice and finishes. finish is
 * overridden so that every close, including back or the download-manager warning, hands userChoice
 * and two intent flags to AppUpdater; when no button has set it, the default 2, skip this time, is
 * reported.
 */
package com.melsavio.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.texteditor.activity.FileBrowser;

/**
 * 在显示检测到新版本时，向用户展示的dialog。
 */
public class NewUpdateDetectedActivity extends Activity
        implements View.OnClickListener {

    /**
     * 用户选择：1 立即更新，2 本次不更新，3 不再提示。
     */
    private int userChoice = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UpdateLayoutRes.new_update_detected_activity);

        // Resolves this app's own launcher activity to borrow its icon; if none resolves, the icon
        // view is left as the layout defines it.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(getPackageName());
        ResolveInfo defaultLauncherActivity = getPackageManager().resolveActivity(mainIntent,
                0);
        if (null != defaultLauncherActivity) {
            ImageView appIcon = (ImageView) findViewById(
                    UpdateIdRes.app_update_dlg_app_icon);
            boolean useLauncherIcon = getResources().getBoolean(
                    UpdateBoolRes.app_update_dlg_show_app_icon);
            if (useLauncherIcon) {
                appIcon.setImageResource(defaultLauncherActivity.activityInfo.getIconResource());
            } else {
                // 图标闲置，重新调整对应的布局。
                RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) appIcon.getLayoutParams();
                // When the boolean resource turns the launcher icon off, the icon's right margin
                // is zeroed so the unused icon slot leaves no extra gap.
                lp.rightMargin = 0;
            }
        }

        Intent intent = getIntent();
        String versionName = intent
                .getStringExtra("app_update_version_name");
        // A missing size extra defaults to 0 bytes; when the file is already downloaded, a tip
        // string is appended to the formatted size before both go into the version line.
        String dataSize = FileBrowser.formatFileSize(intent.getLongExtra(
                "app_update_download_size", 0));
        boolean fileDownloaded = intent.getBooleanExtra(
                "app_update_file_already_downloaded", false);
        if (fileDownloaded) {
            dataSize += getString(
                    UpdateStringRes.app_update_dlg_tip_file_already_downloaded);
        }

        String updateDescription = intent
                .getStringExtra("app_update_update_description");
        String versionAndSize = getString(
                UpdateStringRes.app_update_dlg_version_and_size, versionName, dataSize);
        TextView tvVersionAndSize = (TextView) findViewById(
                UpdateIdRes.app_update_dlg_version_name_and_data_size);
        tvVersionAndSize.setText(versionAndSize);
        // The description extra is parsed as HTML and then inserted into a formatted string
        // resource.
        updateDescription = getString(UpdateStringRes.app_update_dlg_update_description,
                Html.fromHtml(updateDescription));
        ((TextView) findViewById(UpdateIdRes.app_update_dlg_update_msg))
                .setText(updateDescription);
        ((TextView) findViewById(UpdateIdRes.app_update_dlg_update_msg))
                .setMovementMethod(ScrollingMovementMethod.getInstance());

        Button btnSkip = (Button) findViewById(UpdateIdRes.app_update_dlg_btn_do_not_update);
        Button btnUpdate = (Button) findViewById(UpdateIdRes.app_update_dlg_btn_update_now);
        btnSkip.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnUpdate.requestFocus();
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putBoolean(
                "app_update_file_already_downloaded",
                intent.getBooleanExtra("app_update_file_already_downloaded", false));
        bundle.putBoolean("app_update_is_delta_update",
                intent.getBooleanExtra("app_update_is_delta_update", false));
        // Reports before super.finish; both flags are copied from the launching intent, defaulting
        // to false when absent.
        AppUpdater.getInstance(this).notifyResult(userChoice, bundle);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == UpdateIdRes.app_update_dlg_btn_update_now) {
            // 检查系统的下载管理器是不是enable的
            boolean dmEnabled;
            PackageManager pm = getPackageManager();
            // Only the three disabled states count as off; default, enabled and any other value
            // count as on.
            int downloadManagerEnableSetting = pm
                    .getApplicationEnabledSetting("com.android.providers.downloads");
            switch (downloadManagerEnableSetting) {
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                    dmEnabled = false;
                    break;
                default:
                    dmEnabled = true;
                    break;
            }
            // With the download manager off, a warning dialog is shown and the method returns
            // early, so userChoice keeps its prior value and both OK and cancel close the activity
            // through finish.
            if (!dmEnabled) {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                };
                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                        .setMessage(
                                UpdateStringRes.app_update_warn_download_manager_disabled)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setOnCancelListener(cancelListener).show();
            }
            if (!dmEnabled) {
                return;
            }
            userChoice = 1;
        } else {
            // Any click other than update-now is treated as skip; the checkbox picks between 3,
            // never remind, and 2, skip this time.
            boolean dontNoticeThisVersionAnyMore = ((CheckBox) findViewById(
                    UpdateIdRes.app_update_dlg_cb)).isChecked();
            if (dontNoticeThisVersionAnyMore) {
                userChoice = 3;
            } else {
                userChoice = 2;
            }
        }
        finish();
    }

}
