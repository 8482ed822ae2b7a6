/*
 * A test ContentProvider that serves one local folder through DocumentsContract calls. Document
 * ids have the form folder-name:relative-path. file maps an id back to a File under root, and uri
 * builds a tree document URI from a File, so query, call and openFile all resolve through that
 * pair. root must be set before any call.
 */
package com.melsavio.texteditor.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** The system's documents provider as a tree grant on the card reaches it: the files under one folder. */
public class CardDocuments extends ContentProvider {
    /**
     * Every document id resolves under this folder. It is static so a test can set it before the
     * provider is reached.
     */
    static File root;

    private static File file(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        // Drops everything up to the first colon, so card:notes/a.txt maps to root/notes/a.txt; an
        // id without a colon is taken whole.
        return new File(root, id.substring(id.indexOf(':') + 1));
    }

    private static Uri uri(Uri tree, File file) {
        // Strips root's path and a leading slash. With root /tmp/card, /tmp/card/notes/a.txt gives
        // the id card:notes/a.txt, and root itself gives card:.
        String path = file.getPath().substring(root.getPath().length()).replaceFirst("^/", "");
        return DocumentsContract.buildDocumentUriUsingTree(tree, root.getName() + ":" + path);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A children URI lists the folder's entries; any other URI describes the one document.
        File[] files = uri.getPath().endsWith("/children") ? file(uri).listFiles() : new File[] {file(uri)};
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File f : files) {
            // Folders report the directory MIME type and files text/plain, and every row carries
            // the same write and create flags.
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, DocumentsContract.getDocumentId(uri(uri, f)))
                    .add(Document.COLUMN_DISPLAY_NAME, f.getName())
                    .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain")
                    .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE);
        }
        return cursor;
    }

    /** The create, rename and delete calls of DocumentsContract. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri");
        File file = file(uri);
        // A created file goes inside the given folder, while a rename target is a sibling with the
        // new display name.
        File to = method.endsWith("createDocument") ? new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME))
                : new File(file.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME, ""));
        try {
            // The method name is matched by suffix. A false result from the file operation becomes
            // an IOException, which is rethrown unchecked because call cannot throw checked
            // exceptions.
            if (method.endsWith("createDocument") && !to.createNewFile()
                    || method.endsWith("renameDocument") && !file.renameTo(to)
                    || method.endsWith("deleteDocument") && !file.delete()) {
                throw new IOException(method + " " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        // The resulting document's URI goes back under the key uri, built against the same tree.
        out.putParcelable("uri", uri(uri, to));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the mapped file directly, with the mode string such as rw turned into open flags.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, since root is static and set from outside.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The remaining ContentProvider methods return null or zero without touching any files.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
