/*
 * Singleton that drives online config refresh. registerReceivers hooks the screen-on and
 * connectivity broadcasts to refresh; refresh allows one update per eight hours and posts an
 * UpdateTask on the background handler, guarded by the updating flag. The last update time is
 * cached in memory and persisted under storageDir. getVersion lazily loads a name-to-version table
 * from versionFilePath. Listeners are kept per config name and are called after an update saves
 * their config.
 */
package com.melsavio.config;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import com.melsavio.update.BackgroundThread;
import com.melsavio.update.DeviceIdentity;
import com.melsavio.update.SdkConfig;
import com.melsavio.utils.file.FileUtils;

public final class ConfigManager {

    /**
     * Used as the storage directory when the package name contains "android".
     */
    public static String configDir = "/data/system/melsavio/online_config/";
    /**
     * 本地所有在使用的配置项的名称
     */
    public static final List keyList = new ArrayList();

    /**
     * Fixed once at class load, which requires SdkConfig to already hold a context; the app branch
     * ends with a separator so that file names can be appended directly.
     */
    public static String storageDir = SdkConfig.getInstance().context.getPackageName().contains("android")?
            configDir:
            SdkConfig.getInstance().context.getFilesDir().getAbsolutePath() + File.separator;

    /**
     * Built from storageDir at class load, so changing storageDir later does not move this file.
     */
    public static String lastUpdateFile = storageDir + "last_update_time.config";
    private static volatile ConfigManager instance = null;
    private static String appVersionFilePath;
    /**
     * Null until the first getVersion call fills it.
     */
    private ConcurrentHashMap versionCache;

    public static String setVersionFilePath(String path) {
        appVersionFilePath = path;
        return path;
    }

    /**
     * Double-checked locking with keyList as the lock; the volatile field ensures other threads
     * see a fully built instance.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (keyList) {
                if (instance == null) instance = new ConfigManager();
            }
        }
        return instance;
    }

    public static ConfigOptions newOptions() {
        return new ConfigOptions();
    }

    /**
     * Maps a config name to an ArrayList of ConfigListener; it is created by the first addListener
     * call.
     */
    ConcurrentHashMap listeners;

    private ConfigManager() {
    }

    /**
     * Screen-on and connectivity changes both reach refresh through ScreenReceiver. The Wi-Fi
     * receiver is added only while no mid is stored, and it unregisters itself once a mid appears.
     */
    public final void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        screenReceiver = new ScreenReceiver(this);
        context.registerReceiver(screenReceiver, intentFilter);
        if (TextUtils.isEmpty(DeviceIdentity.getStoredMid())) {
            context.registerReceiver(new WifiStateReceiver(this), new IntentFilter(
                    WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
    }

    /**
     * 添加一个回调
     */
    public final void addListener(String name, ConfigListener listener) {
        // Empty names and null listeners are ignored, and a listener already registered for the
        // name is not added a second time.
        if (TextUtils.isEmpty(name) || listener == null) return;
        if (listeners == null) {
            listeners = new ConcurrentHashMap();
        }
        ArrayList listList = (ArrayList) listeners.get(name);
        if (listList == null) {
            listList = new ArrayList();
            listList.add(listener);
            listeners.put(name, listList);
        } else if (!listList.contains(listener)) {
            listList.add(listener);
        }

    }

    private ScreenReceiver screenReceiver;
    /**
     * True while an UpdateTask is queued or running; the task sets it back to false when it ends.
     */
    final AtomicBoolean updating = new AtomicBoolean(false);
    Context context = SdkConfig.getInstance().context;

    /**
     * Evaluated when the instance is created, so in other packages the version file path must be set before the
     * first getInstance call.
     */
    private String versionFilePath = SdkConfig.getInstance().context.getPackageName().contains("android")?
            "/system/etc/cz_built_in_config_versions.dat":appVersionFilePath;

    /**
     * The file is read into a new map, published as versionCache once filled. Each line is
     * "name version" split on one space, e.g. "ads 3" maps ads to 3. A bad number stops reading,
     * so later lines are lost. Unknown names get 0.
     */
    public final int getVersion(String name) {
        if (versionCache == null) {
            ConcurrentHashMap versions = new ConcurrentHashMap();
            File file = new File(versionFilePath);
            if (file.exists()) {
                BufferedReader reader = null;
                FileReader fileReader = null;
                try {
                    fileReader = new FileReader(file);
                    reader = new BufferedReader(fileReader);
                    String line = reader.readLine();
                    while (line != null) {
                        line = line.trim();
                        if (!TextUtils.isEmpty(line)) {
                            String[] kv = line.split(" ");
                            if (kv != null && kv.length >= 2) {
                                versions.put(kv[0].trim(), Integer.valueOf(kv[1].trim()));
                            }
                        }
                        line = reader.readLine();
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        reader.close();
                        fileReader.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Set even when the file is missing or unreadable, so the load is not retried and
            // every name then reads 0.
            versionCache = versions;
        }
        Integer v = (Integer) versionCache.get(name);
        if (v != null) return v.intValue();
        return 0;
    }

    public final void refresh() {
        if (updating.get() || context == null) {
            //如果此时正在进行更新动作，无视本次refresh调用
            return;
        }

        //相距上次更新时间超过8个小时，允许进行此次更新动作
        final long lastUpdate = readLastUpdate();
        final boolean allowUpdate;
        // No recorded time (-1) always allows an update.
        if (lastUpdate < 0) {
            allowUpdate = true;
        } else {
            long currentTime = System.currentTimeMillis();
            // A clock earlier than the stored time also allows an update. Otherwise more than
            // 28800000 ms (8 hours) must have passed, e.g. with last 0, now 28800001 allows and
            // 28800000 does not.
            allowUpdate = currentTime < lastUpdate ||
                    (currentTime - lastUpdate) > 28800000;
        }

        if (allowUpdate) {
            // Only the caller that flips the flag posts a task, so two concurrent refresh calls
            // that both pass the checks queue a single update.
            if (updating.compareAndSet(false, true)) {
                BackgroundThread.getHandler().post(new UpdateTask(this));
            }
        }
    }

    /**
     * Created when the instance is built, so it binds to the Looper of the thread that first calls
     * getInstance.
     */
    Handler handler = new ConfigHandler(this);

    /**
     * -1 means not yet loaded; only positive values are served from memory.
     */
    private long lastUpdateTime = -1;

    /**
     * A missing file or unparseable content returns -1 and leaves the cache unset, so the file is
     * read again on the next call.
     */
    private synchronized long readLastUpdate() {
        if (lastUpdateTime > 0) {
            return lastUpdateTime;
        }
        final File file = new File(lastUpdateFile);
        if (file.exists()) {
            try {
                String content = FileUtils.readString(file);
                final long result = Long.valueOf(content);
                lastUpdateTime = result;
                return result;
            } catch (Exception e) {

            }
        }
        return -1;
    }

    /**
     * Updates the in-memory value before writing the file, and creates storageDir first if it is
     * absent; it shares the monitor with readLastUpdate.
     */
    synchronized void writeLastUpdate(long time) {
        lastUpdateTime = time;
        final File sd = new File(storageDir);
        if (!sd.exists()) {
            sd.mkdirs();
        }
        final File file = new File(lastUpdateFile);
        FileUtils.writeString(String.valueOf(time), file);
    }
}
