/*
 * Finishes the dialog's host screen when the dialog is dismissed, but only if the stored context
 * is an Activity; with any other context, dismissal does nothing.
 */
package com.melsavio.texteditor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class DismissFinisher implements DialogInterface.OnDismissListener {
    final Context context;

    DismissFinisher(Context context) {
        this.context = context;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.context instanceof Activity) {
            ((Activity) this.context).finish();
        }
    }
}
