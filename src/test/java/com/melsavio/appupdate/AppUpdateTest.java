/*
 * Drives the editor's update check under Robolectric against a local server whose releases.json
 * and APK the tests write. The check runs automatically at each start and manually from the help
 * menu. Results are read from the shown dialog and toast, the NewUpdateDetectedActivity intents
 * started, the DownloadManager request and the app_update_record.json file. The offer activity is
 * built by hand from the captured intent so its buttons can be pressed.
 */
package com.melsavio.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.activity.TextEditorMainActivity;
import com.melsavio.update.ServerRule;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Publishes one release named 2.0 with a ten-byte APK. The tests show that version code 1
     * counts as up to date and 2 or more as newer.
     */
    private void release(int versionCode) throws Exception {
        // Ten characters give the 10.00 B size the offer dialog is expected to show.
        rule.write("files/editor-2.0.apk", "0123456789");
        rule.write("releases.json", "[{\"versionCode\":" + versionCode + ",\"versionName\":\"2.0\","
                + "\"description\":\"<b>Faster</b> search\",\"file\":\"editor-2.0.apk\"}]");
    }

    /** Starts the editor and lets its automatic check finish. */
    private TextEditorMainActivity start() throws Exception {
        TextEditorMainActivity activity = ServerRule.startEditor();
        ServerRule.settle();
        return activity;
    }

    /** Help, then the update entry of its menu. */
    private void helpUpdate(TextEditorMainActivity activity) throws Exception {
        activity.findViewById(R.id.help).performClick();
        // The help button opens a popup whose list holds the menu entries; the latest popup is the
        // one just opened.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list);
        String update = activity.getString(R.string.update);
        // Finds the entry by its label text rather than its position in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (update.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // The manual check shows a progress dialog at once; settle then lets the request finish
        // before the caller looks at the result.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ServerRule.settle();
    }

    private Intent offered() {
        // Drains started activities until one targets NewUpdateDetectedActivity. Others, and
        // intents without a component, are skipped. Null means no offer was made.
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !NewUpdateDetectedActivity.class.getName().equals(
                intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void manualCheckSaysUpToDate() throws Exception {
        // The version code equals the installed one, so the manual check reports up to date
        // instead of offering.
        release(1);
        helpUpdate(start());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.app_update_already_up_to_date), ShadowToast.getTextOfLatestToast());
        assertNull(offered());
    }

    @Test
    public void manualCheckOffersTheNewerReleaseAndUpdateNowDownloadsThenInstallsIt() throws Exception {
        // The editor starts before version 2 exists, so its automatic check finds nothing and only
        // the manual check below can offer it.
        TextEditorMainActivity editor = start();
        release(2);
        helpUpdate(editor);
        Intent intent = offered();
        // Robolectric records started activities without launching them, so the offer screen is
        // built from the captured intent.
        NewUpdateDetectedActivity dialog = Robolectric.buildActivity(NewUpdateDetectedActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.app_update_dlg_version_and_size, "2.0", "10.00 B"),
                ((TextView) dialog.findViewById(R.id.app_update_dlg_version_name_and_data_size)).getText().toString());
        // The description's HTML is rendered, so the bold tags do not appear in the text.
        assertTrue(((TextView) dialog.findViewById(R.id.app_update_dlg_update_msg)).getText().toString().contains("Faster search"));

        // Installs a package named like the system downloads provider before Update now; the test
        // expects the download step to run with it present.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        dialog.findViewById(R.id.app_update_dlg_btn_update_now).performClick();
        assertTrue(dialog.isFinishing());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The update code keeps the download id and the target version code in this file, and the
        // test uses the id to find the queued request.
        JSONObject record = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                new File(app.getFilesDir(), "app_update_record.json").toPath())));
        assertEquals(rule.server.baseUrl() + "/files/editor-2.0.apk",
                shadowOf(shadowOf(dm).getRequest(record.getLong("download_ref"))).getUri().toString());
        assertEquals(2, record.getInt("version_code"));

        // once downloaded, Update now hands the file to the installer, which the manifest asks to start
        shadowOf(shadowOf(dm).getRequest(record.getLong("download_ref"))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A second manual check. With the download marked successful, Update now is expected to
        // start the installer instead of downloading again.
        helpUpdate(editor);
        dialog = Robolectric.buildActivity(NewUpdateDetectedActivity.class, offered()).setup().get();
        dialog.findViewById(R.id.app_update_dlg_btn_update_now).performClick();
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
    }

    @Test
    public void manualCheckWithoutServerShowsAnError() throws Exception {
        TextEditorMainActivity editor = start();
        // Stopping the server after the start lets the automatic check finish first, so only the
        // manual check meets the network failure.
        rule.server.stop();
        helpUpdate(editor);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.app_update_error_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoCheckIsSilentWhenUpToDateAndDontRemindStopsItOfferingThatVersion() throws Exception {
        release(1);
        // Up to date at start, so the automatic check shows no offer and no toast.
        start();
        assertNull(offered());
        assertNull(ShadowToast.getLatestToast());
        release(2);
        start();
        NewUpdateDetectedActivity dialog = Robolectric.buildActivity(NewUpdateDetectedActivity.class, offered()).setup().get();
        // Without the checkbox, this only closes the offer, and the next start offers version 2
        // again.
        dialog.findViewById(R.id.app_update_dlg_btn_do_not_update).performClick();
        assertTrue(dialog.isFinishing());
        start();
        dialog = Robolectric.buildActivity(NewUpdateDetectedActivity.class, offered()).setup().get();
        ((CheckBox) dialog.findViewById(R.id.app_update_dlg_cb)).setChecked(true);
        dialog.findViewById(R.id.app_update_dlg_btn_do_not_update).performClick();
        assertTrue(dialog.isFinishing());
        start();
        assertNull(offered());
        release(3);
        // A newer version code is offered again, so the skip applies to the one version only.
        start();
        assertTrue(offered() != null);
    }
}
