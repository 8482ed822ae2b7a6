/*
 * Editable.Factory, reached through getInstance's static instance, that hands back a
 * SpannableStringBuilder unchanged instead of copying it, so spans such as BufferMarker stay on
 * the same object; other text is copied into a new builder.
 */
package com.melsavio.texteditor.widget;

import android.text.Editable;
import android.text.SpannableStringBuilder;

/**
 * 为EditText创建Editable的工厂
 */
public final class SpannableEditableFactory extends Editable.Factory {
    private static Editable.Factory sInstance = new SpannableEditableFactory();

    public static Editable.Factory getInstance() {
        return sInstance;
    }

    /**
     * 创建Editable
     */
    @Override
    public final Editable newEditable(CharSequence text) {
        if (text instanceof SpannableStringBuilder) {
            return (Editable)text;
        } else {
            return  new SpannableStringBuilder(text);
        }
    }
}
