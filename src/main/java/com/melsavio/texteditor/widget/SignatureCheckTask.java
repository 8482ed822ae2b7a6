/*
 * Runs ReflectionHelper.checkDigest on a background thread and reads its Boolean result on the
 * main thread. When the result is true, nothing happens. When it is false, an object is created by
 * reflection, using a class name and method names that come from decodeString. It is given the
 * platform's alert title, a text chosen by the default locale's language, an OK button with no
 * click listener and a DismissFinisher as its dismiss listener. A further reflective call builds a
 * dialog, and a later call on that dialog takes android.R.color.transparent.
 */
package com.melsavio.texteditor.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.Locale;

final class SignatureCheckTask extends AsyncTask {
    final Context context;
    SignatureCheckTask(Context context) {
        this.context = context;
    }
    @Override
    protected final Object doInBackground(Object[] params) {
        return ReflectionHelper.checkDigest(context);
    }
    @Override
    protected final void onPostExecute(Object result) {
        final boolean good = (Boolean) result;
        
        final Context context0 = context;
        // Everything below runs only when checkDigest reports false.
        if (!good) {
            // 通过反射创建并显示对话框
            final Object builder = ReflectionHelper.createInstance(
                ReflectionHelper
                    .decodeString(""),
                new Class[] {}, new Object[] {});
            ReflectionHelper.invokeMethodWithArg(
                builder,
                ReflectionHelper.decodeString(""),
                android.R.string.dialog_alert_title, int.class);
            // The text is one of two decoded strings, chosen by comparing the default locale's
            // language with a third decoded string, ignoring case.
            ReflectionHelper.invokeMethodWithArg(
                builder,
                ReflectionHelper.decodeString(""),
                Locale.getDefault().getLanguage()
                    .equalsIgnoreCase(ReflectionHelper.decodeString(""))
                    ? ReflectionHelper.decodeString("")
                    : ReflectionHelper.decodeString(""), CharSequence.class);
            // The listener argument is null, so pressing OK does nothing beyond what the dialog
            // itself does.
            ReflectionHelper
                .invokeMethodWithTwoArgs(builder, ReflectionHelper
                    .decodeString(""), android.R.string.ok, int.class,
                    null, DialogInterface.OnClickListener.class);
            // Built with the context held by this task, which the constructor stores as given.
            final DismissFinisher finisher = new DismissFinisher(
                context0);
            ReflectionHelper.invokeMethodWithArg(builder,
                ReflectionHelper.decodeString(""), finisher,
                DialogInterface.OnDismissListener.class);
            final Object dialog = ReflectionHelper.invokeMethod(
                builder, ReflectionHelper.decodeString(""));
            // Reached through two chained calls starting from the dialog; the method names come
            // from decodeString.
            final Object target = ReflectionHelper.invokeMethod(ReflectionHelper
                .invokeMethod(dialog, ReflectionHelper
                    .decodeString("")), ReflectionHelper
                .decodeString(""));
            ReflectionHelper.invokeMethodWithArg(target, ReflectionHelper
                .decodeString(""), android.R.color.transparent,
                int.class);
            ReflectionHelper.invokeMethod(dialog, ReflectionHelper
                .decodeString(""));
        }
    }
}
