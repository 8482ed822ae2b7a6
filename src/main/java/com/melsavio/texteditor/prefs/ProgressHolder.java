/*
 * Keeps the application context and a ProgressDialog slot, which is null until assigned and which
 * UpdateCallback dismisses.
 */
package com.melsavio.texteditor.prefs;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressHolder {
    private Context context;
    public ProgressDialog progressDialog;

    public ProgressHolder(Context context) {
        this.context = context.getApplicationContext();
    }
}
