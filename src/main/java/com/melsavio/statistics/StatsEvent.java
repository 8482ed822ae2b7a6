package com.melsavio.statistics;

import android.text.TextUtils;
import android.util.Log;

/**
 * Data structure for collecting stats item, uses 4 short JSON fields.
 */
public final class StatsEvent extends BaseStatsItem {

  /**
   * Initialize with stats item.
   *
   * @param category e_c
   * @param action   e_a
   * @param name     e_n
   * @param value    e_v
   */

  public StatsEvent(String category, String action, String name, float value) {
    try {
      put("e_c", category);
      put("e_a", action);
      // e_n is left out when name is null or empty, while e_c, e_a and e_v are always put. A
      // failure is logged and leaves a partly filled event.
      if (!TextUtils.isEmpty(name)) {
        put("e_n", name);
      }
      put("e_v", value);
    } catch (Exception e) {
      Log.e("CZStatisticsManager", "Error filling data to stats data item:", e);
    }
  }
}
