package com.melsavio.texteditor.util;

public final class DebugFlags {
    // Whether screens report their sessions to the statistics service
    public static boolean statisticsEnabled = true;
}
