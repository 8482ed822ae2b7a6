package com.melsavio.statistics;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import com.melsavio.update.BackgroundThread;

/**
 * Abstract base class of StatsStore, ensures thread safety and reduces IO operations by draining
 * from memory buffered events in a background thread.
 */
public abstract class BaseStatsStore implements StatsStore {

  /**
   * Application context
   */
  protected Context context = null;

  /**
   * Give 10 seconds pause for pending stats data to accumulate a considerable size before storing
   */
  private static final int DRAIN_DELAY_MS = 10 * 1000;
  /**
   * The number of pending stats events at which they are persisted immediately
   */
  private static final int DRAIN_THRESHOLD = 100;

  /**
   * Buffer pending stats events before persisting to underlying store
   */
  ArrayList pending = new ArrayList();

  BaseStatsStore(Context ctx) {
    // Only the application context is kept, so a store held in a static field does not hold on to
    // an activity.
    context = ctx.getApplicationContext();
  }

  /**
   * Drains run on the shared background thread, so persist() never runs on the thread that calls
   * record().
   */
  private Handler drainer = new FlushHandler(this,
      BackgroundThread.getInstance().getLooper());

  /**
   * Record the specified triple component of a stats event to store. The 'value' field will be set
   * to 0.
   *
   * @param category category name
   * @param action   action name
   * @param name     app or software or module name or null
   */
  final public void record(String category, String action, String name) {
    synchronized (pending) {
      pending.add(createEvent(category, action, name, 0));
      // throttle the log writes
      synchronized (pending) {
        int numPending = pending.size();
        // At 100 buffered events, a waiting delayed drain is replaced by an immediate one. Below
        // that, the first event schedules one drain 10 s later and later events reuse it. Events
        // are therefore written in batches, at most about 10 s after the first one.
        if (numPending >= DRAIN_THRESHOLD) {
          drainer.removeMessages(1);
          drainer.sendEmptyMessage(1);
        } else if (numPending > 0 && !drainer.hasMessages(1)) {
          drainer.sendEmptyMessageDelayed(1, DRAIN_DELAY_MS);
        }
      }
    }
  }

  /**
   * Create new stats event with the specified field values
   *
   * @param category category name
   * @param action   action name
   * @param name     app or software or module name or null
   * @param value    value
   * @return new stats event
   */
  protected StatsEvent createEvent(String category, String action, String name,
      float value) {
    // Subclasses override this to add fields to every recorded event.
    return new StatsEvent(category, action, name, value);
  }

  /**
   * Persist the specified string events to underlying store for unlimited time.
   *
   * @param events pending stats events
   */
  abstract void persist(String events);
}
