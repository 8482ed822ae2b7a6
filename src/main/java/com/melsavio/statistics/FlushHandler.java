/*
 * Runs on the looper it is given, and on message 1 drains the owner's pending buffer and persists
 * it as one comma-terminated string.
 */
package com.melsavio.statistics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

final class FlushHandler extends Handler {

  final BaseStatsStore owner;

  FlushHandler(BaseStatsStore owner,Looper looper){
    super(looper);
    this.owner=owner;
  }

  @Override
  public final void handleMessage(Message msg) {
    if (msg.what == 1) {
      // copy the to be persisted data from buffer and clear the buffer
      ArrayList batch = null;
      // Copying and clearing under the lock record uses means events added during persist land in
      // the next batch, never lost or written twice.
      synchronized (owner.pending) {
        if (owner.pending.size() > 0) {
          batch = new ArrayList(owner.pending);
          owner.pending.clear();
        }
      }
      // persist if we have data
      if (batch != null) {
        if (batch.size() > 0) {
          StringBuilder sb = new StringBuilder();
          for (StatsEvent event : (ArrayList<StatsEvent>) batch) {
            // Each event gets a trailing comma, so two events give "{a},{b},"; the upload later
            // strips the last comma.
            sb.append(event.toString()).append(',');
          }
          owner.persist(sb.toString());
        }
      }
    }
  }
}
