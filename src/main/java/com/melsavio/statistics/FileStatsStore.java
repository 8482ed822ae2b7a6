/*
 * A StatsStore backed by a StatsFile: flushed event batches are appended to the file, read returns
 * its whole contents and reset deletes it. The last upload time lives in a separate file in the
 * app's files directory.
 */
package com.melsavio.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import com.melsavio.utils.file.FileUtils;

/**
 * A file based stats store, do not use this class directly, use selectStore(3) method instead.
 */
public final class FileStatsStore extends BaseStatsStore {

  private final StatsFile file;

  public FileStatsStore(Context context) {
    super(context);
    file = new StatsFile(context);
  }

  @Override
  final void persist(String events) {
    if (!TextUtils.isEmpty(events)) {
      file.append(events);
    }
  }

  @Override
  public final String read() {
    return file.read();
  }

  @Override
  public final boolean reset() {
    return file.delete();
  }

  @Override
  public final long getLastTime() {
    return StatsFile.readLastUpdateTime(context);
  }

  @Override
  public final void setLastTime(long lastTime) {
    // Same path that StatsFile.readLastUpdateTime reads, so getLastTime returns this value.
    FileUtils.writeString(String.valueOf(lastTime),
        new File(context.getFilesDir() + File.separator + "last_update_time.dat"));
  }

}
