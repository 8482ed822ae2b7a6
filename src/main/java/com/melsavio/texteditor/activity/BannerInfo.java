/*
 * Reads a banner configuration file (JSON with "enable", "link" and "img") and keeps the banner's
 * click link, image URL and version, which is taken from the config file name. If the banner is
 * enabled, loadConfig tries to decode the cached image file "banner_img" from the app's files
 * directory, and if the file is missing or cannot be decoded it starts a single background
 * download through startDownload. If the banner is disabled, both the cached image and its ".tmp"
 * file are deleted. findPromoteFile finds the config file to pass to loadConfig, and download
 * performs the HTTP fetch.
 */
package com.melsavio.texteditor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melsavio.utils.file.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerInfo {

    /**
     * Shared by all instances: startDownload creates a new task only while this is null, so a
     * second call does nothing while a task is held here.
     */
    static BannerDownloadTask downloadTask;

    final File filesDir;
    private final String packageName;
    private boolean enabled;
    private String link;
    private String imageUrl;
    /**
     * Taken from the config file name by parseVersion; 0 when the name carries no numeric version.
     */
    int version;

    /**
     * Set only when loadConfig decodes the cached image; it is not cleared when the banner is
     * disabled.
     */
    Bitmap bannerBitmap;

    public BannerInfo(Context context) {
        filesDir = context.getFilesDir();
        packageName = context.getPackageName();
    }

    public final String getLinkWithRef() {
        String linkWithRef = link;
        try {
            Uri uri = Uri.parse(link);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("ref", packageName);
            linkWithRef = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BannerInfo", "", e);
        }
        return linkWithRef;
    }

    /**
     * Returns true only when the banner is enabled, forceDownload is false and the cached image
     * decodes into bannerBitmap. Every other path returns false, and some of them start a
     * download.
     */
    public final synchronized boolean loadConfig(final File file, boolean forceDownload) {
        Log.d("BannerInfo", "loadConfig forceDownload = " + forceDownload + " file = " + file);
        boolean result = false;
        if (file != null && file.exists() && file.isFile()) {
            try {
                String json = FileUtils.readString(file);
                try {
                    // If the JSON is malformed or lacks a key, the exception is logged and
                    // enabled, link and imageUrl keep the values from the last successful load.
                    JSONObject object = new JSONObject(json);
                    boolean enable = object.getBoolean("enable");
                    String link = object.getString("link");
                    String img = object.getString("img");
                    enabled = enable;
                    this.link = link;
                    imageUrl = img;
                    Log.d("BannerInfo", "enable = " + enable + " link = " + link + " img = " + img);
                } catch (JSONException e) {
                    Log.e("BannerInfo", "", e);
                }
                // Runs even when the JSON failed to parse, so the version always follows the file
                // name.
                version = parseVersion(file);
                if (enabled) {
                    if (forceDownload) {
                        // forceDownload skips the cache check and fetches the image again, even
                        // when a cached copy exists.
                        startDownload();
                        result = false;
                    } else {
                        File bannerFile = new File(filesDir, "banner_img");
                        if (bannerFile.exists() && bannerFile.isFile()) {
                            Log.d("TEST", " = = bannerImageFile: " + bannerFile.getAbsolutePath());
                            Bitmap bitmap = BitmapFactory.decodeFile(bannerFile.getAbsolutePath());
                            if (bitmap != null) {
                                bannerBitmap = bitmap;
                                result = true;
                            } else {
                                // A file that exists but does not decode as a bitmap counts as
                                // missing, so it is downloaded again.
                                startDownload();
                                result = false;
                            }
                        } else {
                            startDownload();
                            result = false;
                        }
                    }
                } else {
                    // A disabled banner removes both the finished image and any partial ".tmp"
                    // download, so an old image is not shown if the banner is enabled again.
                    File bannerFile = new File(filesDir, "banner_img");
                    File tempFile = new File(filesDir, "banner_img.tmp");
                    bannerFile.delete();
                    tempFile.delete();
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BannerInfo", "", e);
            }
        }
        return result;
    }

    /**
     * Returns the first regular file in the files directory whose name matches the "promote_info"
     * prefix filter, in the order File.list gives. It returns null when the directory is missing,
     * nothing matches, or every match is a directory.
     */
    public final File findPromoteFile() {
        File file = null;
        if (filesDir.exists()) {
            String[] list = filesDir.list(new PrefixFilenameFilter("promote_info"));
            if (list != null && list.length > 0) {
                int length = list.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    File candidate = new File(filesDir, list[i]);
                    if (candidate.exists() && candidate.isFile()) {
                        file = candidate;
                        break;
                    }
                    i++;
                }
            }
        }
        return file;
    }

    private void startDownload() {
        File bannerFile = new File(filesDir, "banner_img");
        File tempFile = new File(filesDir, "banner_img.tmp");
        // only one download runs at a time
        if (downloadTask == null) {
            // The task is given a ".tmp" target as well as the final file, so the download is
            // written to a separate file from the cached image.
            downloadTask = new BannerDownloadTask(this, imageUrl, tempFile, bannerFile);
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Returns true only on HTTP 200 when FileUtils.writeStream reports success. Any other status,
     * and any exception (bad URL, a connect timeout after 10 seconds, an I/O error), gives false.
     * The connection is always disconnected in finally.
     */
    static boolean download(String fileUrl, File targetFile) {
        boolean result = false;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                result = FileUtils.writeStream(inputStream, targetFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("BannerInfo", "Error connecting server..", e);
            result = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    // The version is the last "_#_"-separated part of a "*.config" file name.
    private static int parseVersion(File file) {
        int version = 0;
        String name = file.getName();
        if (name.endsWith(".config")) {
            // Strips the 7-character ".config" suffix. For example, "promote_info_#_12.config"
            // gives the base "promote_info_#_12", whose last "_#_" part is "12", so the version is
            // 12. "banner.config" gives "banner", which does not parse, so the version is 0.
            String baseName = name.substring(0, name.length() - 7);
            String[] split = baseName.split("_#_");
            String versionStr = split != null && split.length > 0 ? split[split.length - 1] : "";
            try {
                version = Integer.parseInt(versionStr);
            } catch (Exception e) {
                // not a number: version stays 0
            }
        }
        return version;
    }
}
