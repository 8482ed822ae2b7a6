package com.melsavio.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import com.melsavio.utils.file.FileUtils;

/**
 * Very simple (thus fast) data store for stats data, the data file has a maximum size so you should
 * upload the data and call delete method periodically to keep it small.
 */
public final class StatsFile {

  /**
   * The file with full path
   */
  final String path;

  public StatsFile(Context context){
    // The file sits in the app's external files directory.
    this(context.getExternalFilesDir(null) + File.separator + "stats.dat");
  }

  private StatsFile(String path) {
    this.path = path;
  }

  /**
   * Read all previously saved stats data from file.
   *
   * @return The raw stats content string
   */
  public synchronized String read() {
    // A missing file reads as an empty string, not null.
    String content = "";
    String filePath = path;
    if (!TextUtils.isEmpty(filePath)) {
      File file = new File(filePath);
      if (file.exists()) {
        content = FileUtils.readString(file);
      }
    }
    return content;
  }

  /**
   * Append the specified stats content string to file.
   *
   * @param content the content to store.
   */
  public synchronized void append(String content) {
    writeToFile(content);
  }

  private synchronized void writeToFile(String content) {
    String filePath = path;
    if (!TextUtils.isEmpty(filePath)) {
      // if the file's size is too large, just clear it
      File file = new File(filePath);
      // Once the file reaches 8 * 2 * 1024 * 1024 = 16 MiB it is deleted before writing. All
      // events not yet uploaded are lost, and only the new batch remains.
      if (file.exists() && file.isFile() && file.length() >= 8 * 2 * 1024 * 1024) {
        file.delete();
      }
      try {
        // Opened in append mode, so each batch follows the earlier ones.
        FileWriter writer = new FileWriter(filePath, true);
        try {
          writer.write(content);
        } finally {
          writer.close();
        }
      } catch (IOException e) {
        Log.e("CZStatisticsManager", "Error writing file:", e);
      }
    }
  }

  /**
   * Reset the stats store.
   */
  public synchronized boolean delete() {
    String filePath = path;
    // False when the file did not exist or could not be deleted.
    return !TextUtils.isEmpty(filePath) && new File(filePath).delete();
  }

  /**
   * Retrieve last update time.
   *
   * @return last update time, or -1 if unknown
   */
  public static long readLastUpdateTime(Context context) {
    // Kept in internal storage, apart from the stats file. A missing file or any read or parse
    // failure gives -1.
    File file = new File(context.getFilesDir() + File.separator + "last_update_time.dat");
    if (file.exists()) {
      try {
        return Long.valueOf(FileUtils.readString(file));
      } catch (Exception ignored) {
      }
    }
    return -1;
  }

}
