/*
 * Pairs a File with the FileBrowser that lists it. The special flag, which only the three-argument
 * constructor sets to true, lets FileListAdapter give well-known folders their own icon and title.
 */
package com.melsavio.texteditor.activity;

import java.io.File;

final class FileItem {
    boolean special;
    File file;
    final FileBrowser browser;

    public FileItem(FileBrowser browser, File file) {
        this.browser = browser;
        this.special = false;
        this.file = file;
        this.special = false;
    }

    /**
     * The byte argument is ignored. It only selects this constructor, which marks the item as
     * special.
     */
    public FileItem(FileBrowser browser, File file, byte x) {
        this.browser = browser;
        this.special = false;
        this.file = file;
        this.special = true;
    }
}
