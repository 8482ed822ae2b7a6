/*
 * Compares File objects by name alone, ignoring case.
 */
package com.melsavio.texteditor.activity;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
    FileNameComparator(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }
    
    @Override
    public final int compare(Object lhs, Object rhs) {
        File first = (File) lhs;
        File second = (File) rhs;
        // For example "b.txt" sorts after "A.txt". The parent folder plays no part, so equal names
        // in different folders compare as 0.
        return first.getName().compareToIgnoreCase(second.getName());
    }

    final FileBrowser browser;
}
