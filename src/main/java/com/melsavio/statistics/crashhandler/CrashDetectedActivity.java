package com.melsavio.statistics.crashhandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsavio.statistics.R;

/**
 * Tells the user that the app stopped and hands the crash log to the upload. Runs in the crash
 * process, which ends when no such screen and no upload is left.
 */
public class CrashDetectedActivity extends Activity implements View.OnClickListener {
    static int activeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeCount++;
        setContentView(R.layout.crash_detected_activity);
        boolean isMainProcess = getIntent().getBooleanExtra("extra_crash_log_is_main_progress", false);
        ((TextView) findViewById(R.id.crash_detected_message)).setText(isMainProcess
                ? R.string.crash_detected_app_stopped : R.string.crash_detected_service_stopped);
        findViewById(R.id.crash_detected_close).setOnClickListener(this);
        if (getIntent().getStringExtra("extra_crash_log_file_path") != null) {
            startService(new Intent(this, CrashUploadService.class));
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeCount--;
        CrashHandler.scheduleExitCheck();
    }
}
