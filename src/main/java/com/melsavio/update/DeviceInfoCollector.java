/*
 * Builds the JSON string that describes this device and app. It adds the mid, version data, a
 * channel for ordinary apps, a device_info object and the SdkConfig extras, then calls fillExtras
 * so a subclass can add its own data. SdkConfig must already be built. A JSONException is logged
 * and the partial object is still returned. A RuntimeException from the extras check or from an
 * unbuilt config reaches the caller.
 */
package com.melsavio.update;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCollector {
    public final String buildJson(Context context) {
        JSONObject result = new JSONObject();
        try {
            // Fallback is on, so a device with no valid MAC still gets a mid based on the Android
            // ID.
            result.put("mid", DeviceIdentity.getMid(context, true));

            // For the "android" package, the system version property replaces the app version, and
            // no channel is sent.
            if("android".equals(context.getPackageName())) {
                result.put("version", DeviceIdentity.getPhoenixVersionCode());
            } else {
                result.put("version", com.melsavio.statistics.crashhandler.CrashUtils.getVersionName(context));
                result.put("version_code", com.melsavio.statistics.crashhandler.CrashUtils.getVersionCode(context));

                // channel: the official-site build keeps the cached channel,
                // other builds refresh the cache when the manifest channel differs
                String channel = null;
                if ("official_site".equals(DeviceIdentity.readChannelFromManifest(context))) {
                    channel = DeviceIdentity.getChannel(context);
                } else {
                    // getChannel fills an empty cache from the manifest first. For example, with
                    // cache "a" and manifest "b", channelChanged is true, so "b" is sent and
                    // cached.
                    String oldChannel = DeviceIdentity.getChannel(context);
                    boolean channelChanged = false;
                    if (!TextUtils.isEmpty(oldChannel)) {
                        if (!oldChannel.equals(DeviceIdentity.readChannelFromManifest(context))) {
                            channelChanged = true;
                        }
                    } else {
                        channelChanged = true;
                    }
                    if (channelChanged) {
                        channel = DeviceIdentity.readChannelFromManifest(context);
                        PrefsStore.putString(context, "application_channel_cache", channel);
                    } else {
                        channel = DeviceIdentity.getChannel(context);
                    }
                }
                result.put("channel", channel);

            }
            result.put("device_info", buildDeviceInfo(context));

            // With no extras, the null value makes JSONObject.put remove "extra", so the key is
            // left out.
            JSONObject extraObject = null;
            Map extras = SdkConfig.getInstance().extras;
            if (!extras.isEmpty()) {
                // More than five entries throws a RuntimeException that the JSONException handler
                // does not catch, so buildJson fails.
                if (extras.size() > 5) {
                    throw new RuntimeException("Extra map size larger than 5");
                }
                extraObject = new JSONObject(extras);
            }
            result.put("extra", extraObject);
        } catch (JSONException e) {
            Log.e("CZUpdateQuery", "Error to json String", e);
        }
        // This runs after every standard key and even after a logged JSONException, so a subclass
        // can overwrite any field.
        fillExtras(result);
        return result.toString();
    }

    /**
     * A no-op hook; subclasses add or replace keys in the finished object.
     */
    protected void fillExtras(JSONObject info) {
    }

    private static JSONObject buildDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("device", Build.DEVICE);
            info.put("product", Build.PRODUCT);
            info.put("sdk_int", Build.VERSION.SDK_INT);

            // Wi-Fi is checked before mobile, and "unknown" covers every other case.
            String net = "unknown";
            if (com.melsavio.utils.network.NetworkUtils.isWifiConnected(context)) {
                net = "wifi";
            } else if (com.melsavio.utils.network.NetworkUtils.isMobileConnected(context)) {
                net = "mobile";
            }
            info.put("net_type", net);

            Locale l = Locale.getDefault();
            String language = l.getLanguage();
            String country = l.getCountry();
            // Produces a value such as "en_US". An empty country gives "en_".
            info.put("lang", language.trim() + "_" + country.trim());

            // The DeviceUtils screen size is preferred, then display metrics, then "0x0".
            Point point = com.melsavio.utils.device.DeviceUtils.getScreenSize(context);
            String resolution;
            if (point != null) {
                resolution = point.x + "x" + point.y;
            } else {
                Resources resources = context.getResources();
                DisplayMetrics dMetrics = resources.getDisplayMetrics();
                if (dMetrics == null) {
                    resolution = "0x0";
                } else {
                    resolution = dMetrics.widthPixels + "x" + dMetrics.heightPixels;
                }
            }
            info.put("resolution", resolution);

            Resources resources = context.getResources();
            DisplayMetrics dMetrics = resources.getDisplayMetrics();
            // The pattern keeps two decimals, so 1.5 becomes "1.50" and 3.0 becomes "3.00".
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            info.put("density", String.valueOf(decimalFormat.format(dMetrics.density)));

        } catch (JSONException e) {
            Log.e("CZUpdateQuery", "Error reading device info", e);
        }
        return info;
    }
}
