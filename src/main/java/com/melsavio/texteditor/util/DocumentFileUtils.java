package com.melsavio.texteditor.util;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.melsavio.texteditor.activity.TextEditorApplication;

import java.io.File;

/**
 * Files on a removable volume are written through the storage access framework, under the folder
 * tree the user granted.
 */
public final class DocumentFileUtils {

    /**
     * True for a path on a removable volume, such as an SD card.
     */
    public static boolean isExternalPath(String path) {
        Context context = TextEditorApplication.appContext;
        if (path == null) {
            return false;
        }
        for (String volume : FileUtils.getVolumePaths(context)) {
            if (path.equals(volume) || path.startsWith(volume + "/")) {
                try {
                    return Environment.isExternalStorageRemovable(new File(volume));
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The DocumentFile for path under a persisted tree grant that holds it, or null when there is
     * no such grant or the path does not exist there.
     */
    public static DocumentFile getSafRoot(String path) {
        Context context = TextEditorApplication.appContext;
        if (path == null) {
            return null;
        }
        for (String volume : FileUtils.getVolumePaths(context)) {
            if (!path.equals(volume) && !path.startsWith(volume + "/")) {
                continue;
            }
            String relative = path.substring(volume.length());
            for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                if (!permission.isWritePermission()) {
                    continue;
                }
                Uri tree = permission.getUri();
                // A tree's document id reads "<volume name>:<folder under the volume>"
                String treeId = DocumentsContract.getTreeDocumentId(tree);
                int colon = treeId.indexOf(':');
                if (colon < 0 || !new File(volume).getName().equals(treeId.substring(0, colon))) {
                    continue;
                }
                String treeFolder = "/" + treeId.substring(colon + 1);
                if (treeFolder.endsWith("/")) {
                    treeFolder = treeFolder.substring(0, treeFolder.length() - 1);
                }
                if (!relative.equals(treeFolder) && !relative.startsWith(treeFolder + "/")) {
                    continue;
                }
                DocumentFile document = DocumentFile.fromTreeUri(context, tree);
                for (String name : relative.substring(treeFolder.length()).split("/")) {
                    if (document != null && name.length() > 0) {
                        document = document.findFile(name);
                    }
                }
                if (document != null) {
                    return document;
                }
            }
        }
        return null;
    }
}
