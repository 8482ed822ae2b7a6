package com.melsavio.statistics;

import org.json.JSONObject;

/**
 * A stats item is a JSON object: put adds a field and toString gives the JSON text.
 */
public abstract class BaseStatsItem extends JSONObject {
}
