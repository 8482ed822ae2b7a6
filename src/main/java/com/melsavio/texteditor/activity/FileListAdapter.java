/*
 * Builds one row of the file browser list for each FileItem, with an icon, a title and a size. Row
 * views are reused through a FileListViewHolder stored as the view's tag. Special directory items
 * whose path equals one of FileBrowser's static folder paths get their own icon and a localized
 * title. Other directories, text files and all remaining files get generic icons. Only
 * non-directories show a size.
 */
package com.melsavio.texteditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.texteditor.R;

import java.io.File;
import java.util.List;

final class FileListAdapter extends ArrayAdapter {
    private Bitmap folderIcon;
    private Bitmap desktopIcon;
    private Bitmap fileIcon;
    private Bitmap folderDocIcon;
    private Bitmap folderDownIcon;
    private Bitmap textIcon;
    private FileListViewHolder viewHolder;
    private LayoutInflater inflater;
    final FileBrowser browser;
    /**
     * The suffix match is case-sensitive, so "a.txt", "A.TXT" and "x.log" get the text icon, but
     * "a.Txt" and "a.LOG" do not.
     */
    private String[] textExtensions = new String[]{".txt", ".TXT", ".log"};

    /**
     * All six icons are decoded once here and shared by every row, rather than decoded on each
     * getView call.
     */
    public FileListAdapter(FileBrowser browser, Context context, List objects) {
        super(context, R.layout.file_list, objects);
        this.browser = browser;
        this.inflater = LayoutInflater.from(context);
        Resources res = context.getResources();
        this.folderIcon = BitmapFactory.decodeResource(res, R.mipmap.folder);
        this.textIcon = BitmapFactory.decodeResource(res, R.mipmap.tt);
        this.fileIcon = BitmapFactory.decodeResource(res, R.mipmap.file);
        this.folderDocIcon = BitmapFactory.decodeResource(res, R.mipmap.folder_doc);
        this.folderDownIcon = BitmapFactory.decodeResource(res, R.mipmap.folder_down);
        this.desktopIcon = BitmapFactory.decodeResource(res, R.mipmap.desktop);
    }

    @Override
    @SuppressLint({"InflateParams"})
    public final View getView(int position, View convertView, ViewGroup parent) {
        FileItem item = (FileItem) getItem(position);
        File file = item.file;
        String filename = file.getName();
        // A new row inflates the layout and stores its holder as the tag. A recycled row reads the
        // holder back, which assumes every convertView came from this method.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.file_list, null);
            this.viewHolder = new FileListViewHolder(this, (byte) 0);
            this.viewHolder.title = (TextView) convertView.findViewById(R.id.f_title);
            this.viewHolder.size = (TextView) convertView.findViewById(R.id.f_text);
            this.viewHolder.icon = (ImageView) convertView.findViewById(R.id.f_icon);
            convertView.setTag(this.viewHolder);
        } else {
            this.viewHolder = (FileListViewHolder) convertView.getTag();
        }
        String type = "unknown";
        for (String extension : this.textExtensions) {
            if (file.getName().endsWith(extension)) {
                type = "txt";
                break;
            }
        }
        this.viewHolder.title.setText(filename);
        boolean isDir = file.isDirectory();
        // Special paths are checked in order and the first match wins. A path matching none of
        // them falls through to the ".desktop" name check, which also applies to non-special
        // items.
        if (isDir) {
            if (item.special && FileBrowser.documentsPath.equals(file.getPath())) {
                this.viewHolder.icon.setImageBitmap(this.folderDocIcon);
                this.viewHolder.title.setText(R.string.my_doc);
            } else if (item.special && FileBrowser.downloadPath.equals(file.getPath())) {
                this.viewHolder.icon.setImageBitmap(this.folderDownIcon);
                this.viewHolder.title.setText(R.string.my_download);
            } else if (item.special && FileBrowser.externalStoragePath.equals(file.getPath())) {
                this.viewHolder.icon.setImageBitmap(this.folderDocIcon);
                this.viewHolder.title.setText(R.string.internal_storage);
            } else if (item.special && FileBrowser.sdCardPath.equals(file.getPath())) {
                this.viewHolder.icon.setImageBitmap(this.folderDocIcon);
                File sdFile = new File(FileBrowser.sdCardPath);
                // The SD card entry is titled with the last path component, not a string resource.
                // For example, "/storage/ABCD-1234" shows "ABCD-1234".
                this.viewHolder.title.setText(sdFile.getName());
            } else if (filename.equals(".desktop")) {
                this.viewHolder.icon.setImageBitmap(this.desktopIcon);
                this.viewHolder.title.setText(R.string.my_desktop);
            } else {
                this.viewHolder.icon.setImageBitmap(this.folderIcon);
            }
        } else if ("txt".equals(type)) {
            this.viewHolder.icon.setImageBitmap(this.textIcon);
        } else {
            this.viewHolder.icon.setImageBitmap(this.fileIcon);
        }
        StringBuilder sb = new StringBuilder();
        // The ".." parent entry gets no size text at all. Other files show a formatted length, or
        // "0 B" when File.length() returns 0, which it also does for files that cannot be read.
        if (!"..".equals(filename)) {
            if (file.length() > 0) {
                sb.append(FileBrowser.formatFileSize(file.length()));
            } else {
                sb.append("0 B");
            }
        }
        // Directories always show an empty size, so the text built above is used only for files.
        this.viewHolder.size.setText(isDir ? "" : sb.toString());
        return convertView;
    }
}
