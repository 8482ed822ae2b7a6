/*
 * Holds one undoable edit: where it starts in the whole text and inside its block, the text it
 * replaced and the text it inserted, which blocks it covered with character counts, and flags for
 * the kind of edit. The two static helpers turn an integer list into a JSON array of strings and
 * back.
 */
package com.melsavio.texteditor.widget;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class EditRecord {
    int start;
    int inBlockStart;
    int blockIndex;
    CharSequence oldText;
    CharSequence newText;

    List coverList = new ArrayList();
    List coverCountList = new ArrayList();


    boolean isComposing = false;
    boolean isReplaceAll = false;
    boolean isReplaceOne = false;
    boolean isCutAll = false;


    static String listToJson(List list) {
        JSONArray mJsonArray = new JSONArray();

        // Each value is stored as its decimal string, which jsonToIntList parses back.
        for (Integer value : (List<Integer>) list) {
            mJsonArray.put(String.valueOf(value));
        }

        return mJsonArray.toString();
    }

    static List jsonToIntList(String js) {
        List result = new ArrayList();

        try {
            JSONArray array = new JSONArray(js);
            int count = array.length();

            for(int i = 0; i < count; ++i) {
                String temp = array.getString(i);
                if(!TextUtils.isEmpty(temp)) {
                    // A non-numeric entry throws and ends the loop, but the entries read before it
                    // are still returned.
                    result.add(Integer.valueOf(Integer.valueOf(temp).intValue()));
                }
            }
        } catch (Exception ex) {
        }

        return result;
    }
}
