package com.melsavio.statistics;

/**
 * Simple and thread safe stats storage interface, the data is simply the stats events' JSON
 * presentations, The interface requires the implementations do the optimization for persistence
 * operation, i.e, avoiding for instance, persisting every event to disk one by one which causes
 * severe IO performance problems.
 */
public interface StatsStore {

  /**
   * Read all previously saved stats data with a toString() JSON array presentation.
   *
   * @return raw events log
   */
  String read();

  /**
   * Reset the stats store.
   */
  boolean reset();

  /**
   * Get the date and time when this stats store has uploaded to server last time.
   *
   * @return last upload time or value less than 0 if this stats store is never uploaded.
   */
  long getLastTime();

  /**
   * Set the time and date when this stats store is uploaded to server successfully.
   *
   * @param lastTime last upload time
   */
  void setLastTime(long lastTime);

  /**
   * Record the specified triple component of a stats event to store. The 'value' field will be set
   * to 0.
   *
   * @param category category name
   * @param action   action name
   * @param name     app or software or module name or null
   */
  void record(String category, String action, String name);
}
