/*
 * Downloads a banner image on a background thread into a temporary file and renames it to the
 * target file when BannerInfo.download reports success. When the task ends, it clears the static
 * BannerInfo.downloadTask field.
 */
package com.melsavio.texteditor.activity;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

final class BannerDownloadTask extends AsyncTask {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 所属的BannerInfo。
     */
    final BannerInfo owner;

    private String url;

    private File tempFile;

    private File targetFile;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    BannerDownloadTask(BannerInfo bi, String url, File tempFile, File targetFile) {
        super();
        owner = bi;
        this.url = url;
        this.tempFile = tempFile;
        this.targetFile = targetFile;
    }

    @Override
    protected final Object doInBackground(Object[] argArray) {
        // Downloading into tempFile first means targetFile is renamed into place only after a
        // download that returned true.
        boolean result = BannerInfo.download(url, tempFile);
        Log.d("BannerInfo", "downloadImage result = " + result);
        if (result) {
            tempFile.renameTo(targetFile);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // This runs on the main thread after doInBackground and clears the static field whatever
        // the download result was.
        BannerInfo.downloadTask = null;
    }
} // end class
