/*
 * Counts non-overlapping matches of a regular expression in text, returning 0 for a null or empty
 * pattern or for one that fails to compile.
 */
package com.melsavio.texteditor.prefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class RegexUtils {

    public static int countMatches(String regex, CharSequence text) {
        int count = 0;
        if (regex != null && regex.length() > 0) {
            try {
                Matcher matcher = Pattern.compile(regex).matcher(text);
                // Each find starts after the previous match, and an empty match moves on by one
                // character, so "a*" on "bb" matches three times.
                while (matcher.find()) {
                    count++;
                }
            } catch (PatternSyntaxException e) {
                ;
            }
        }

        return count;
    }
}
