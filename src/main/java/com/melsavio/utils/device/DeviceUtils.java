package com.melsavio.utils.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.view.WindowManager;

import com.melsavio.utils.file.FileUtils;

import java.io.File;

/**
 * Device facts that the Android API does not give directly.
 */
public final class DeviceUtils {

    /**
     * The MAC address of eth0, or null without a wired interface.
     */
    public static String getEthernetMacAddress() {
        String mac = FileUtils.readString(new File("/sys/class/net/eth0/address"));
        return mac == null ? null : mac.trim();
    }

    /**
     * The real size of the default display.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * A debuggable build uploads its statistics at every start, not only after the interval.
     */
    public static boolean shouldForceUpload(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
