/*
 * Produces device and app identifiers. getMid returns a non-empty system property when one is set.
 * Otherwise it builds a string from manufacturer, model, serial number and a MAC address (Wi-Fi
 * first, then Ethernet) or the Android ID. It hashes that string through CrashUtils.md5 and toHex
 * and tries to store the result. getChannel caches the manifest channel in PrefsStore. System
 * properties are reached by reflection, and each call is wrapped in a catch.
 */
package com.melsavio.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public final class DeviceIdentity {

	/**
	 * Reads the system version code property.
	 */
	public static String getPhoenixVersionCode() {
		// This stays null only if the reflective call throws. For an unset property, get returns
		// the "0" default passed to it.
		String versionCode = null;
		try {
			versionCode = (String) com.melsavio.utils.common.ReflectUtils.invokeStatic(
					"android.os.SystemProperties", "get", new Object[] {
							"ro.phoenix.version.code", "0" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns the stored mid, or derives one from device information and
	 * stores it. Without a valid mac address and without fallback, returns "".
	 */
	public static synchronized String getMid(Context context,
			boolean allowFallback) {
		// A stored value short-circuits generation. getStoredMid returns "0" when reflection
		// fails, and because that is non-empty it becomes the mid.
		String mid = getStoredMid();
		if (!TextUtils.isEmpty(mid)) {
			Log.d("CZUpdateUtils", "Stored mid found: " + mid);
		} else {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// A value that does not match the six-pair pattern makes the code try the Ethernet
			// address instead.
			String macAddress = wifiManager.getConnectionInfo().getMacAddress();
			boolean isMacValid = isMacAddressValid(macAddress);

			if(!isMacValid){
				Log.d("CZUpdateUtils", "WiFi Mac Address invalid: " + macAddress);
				macAddress = com.melsavio.utils.device.DeviceUtils.getEthernetMacAddress();
				isMacValid = isMacAddressValid(macAddress);
				if(!isMacValid){
					Log.d("CZUpdateUtils", "Ethernet Mac Address invalid: " + macAddress);
				}
			}

			// With no valid MAC and fallback off, "" is returned and nothing is stored, so a later
			// call tries again.
			if ((isMacValid) || (allowFallback)) {
				StringBuilder rawSb = new StringBuilder();
				// The raw string looks like MAKER&MODEL&SERIAL&00:11:22:33:44:55. The serial
				// segment is left out when it is empty.
				rawSb.append(Build.MANUFACTURER).append('&')
						.append(Build.MODEL).append('&');

				String serialno = com.melsavio.statistics.crashhandler.CrashUtils.getSerialNumber();
				if (!TextUtils.isEmpty(serialno)) {
					rawSb.append(serialno).append('&');
				}

				if (isMacValid) {
					rawSb.append(macAddress);
				} else {
					Log.d("CZUpdateUtils",
							"Use android Id instead since the mac address is invalid!");
					// A null Android ID adds nothing, which leaves the string ending in '&'.
					String androidId = Settings.System.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					rawSb.append(androidId == null ? "" : androidId);
				}

				String rawInfo = rawSb.toString();
				Log.d("CZUpdateUtils", "Raw information for mid generation: "
						+ rawInfo);

				mid = TextUtils.isEmpty(rawInfo) ? null : com.melsavio.statistics.crashhandler.CrashUtils
						.toHex(com.melsavio.statistics.crashhandler.CrashUtils.md5(rawInfo.getBytes()));
				// A failure to store is ignored. The mid is still returned, but it is generated
				// again on the next call if the property stayed unset.
				try {
					com.melsavio.utils.common.ReflectUtils.invokeStatic("android.os.SystemProperties", "set",
							new Object[] { "persist.sys.phoenix.mid", mid });
				} catch (Exception e) {
				}
				Log.d("CZUpdateUtils", "Final mid: " + mid);
			} else {
				mid = "";
			}
		}
		return mid;
	}


	/**
	 * Accepts exactly six colon-separated two-digit hex groups in either case. A hyphen-separated
	 * address fails.
	 */
	private static boolean isMacAddressValid(String macAddress){
		boolean isMacValid = !TextUtils.isEmpty(macAddress)
				&& Pattern.matches(
				"[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}"
						+ ":[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}",
				macAddress);
		return isMacValid;
	}

	public static String getStoredMid() {
		// Returns the property, or "" when get returns null. "0" is returned only when reflection
		// throws.
		String mid = "0";
		try {
			mid = (String) com.melsavio.utils.common.ReflectUtils.invokeStatic(
					"android.os.SystemProperties", "get",
					new Object[] { "persist.sys.phoenix.mid" });
			if (mid != null) {
				return mid;
			}

			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mid;
	}

	/**
	 * 获取对应的渠道
	 */
	public static String getChannel(Context context) {
		// An empty cache leads to a manifest read. A null channel is put back, so the next call
		// reads the manifest again.
		String channel = PrefsStore.getString(
				context, "application_channel_cache", "");
		if (TextUtils.isEmpty(channel)) {
			channel = readChannelFromManifest(context);
			PrefsStore.putString(context, "application_channel_cache",
					channel);
		}
		return channel;
	}

	/**
	 * 从manifest中读取渠道号
	 */
	public static String readChannelFromManifest(Context context) {
		// Returns null when the package is not found, when metaData is null (caught below), or
		// when the key is absent.
		String channel = null;
		ApplicationInfo appInfo = null;

		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", "Error getting app channel", e);
			return channel;
		}
		try {
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			Log.d("CZUpdateUtils", "error get channel info for application", e);
		}

		return channel;
	}
}
