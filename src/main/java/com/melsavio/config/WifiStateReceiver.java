/*
 * Waits for a device mid after Wi-Fi state changes. Once the mid is non-empty, it cancels pending
 * retries and unregisters itself. Until then it posts a what=1 message that carries itself, and
 * ConfigHandler checks again 500 ms later.
 */
package com.melsavio.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.melsavio.update.DeviceIdentity;

final class WifiStateReceiver extends BroadcastReceiver {
    final ConfigManager manager;

    WifiStateReceiver(ConfigManager manager) {
        this.manager = manager;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!TextUtils.isEmpty(DeviceIdentity.getMid(context, false))) {
            manager.handler.removeMessages(1);
            manager.context.unregisterReceiver(this);
        } else {
            Message msg = Message.obtain(manager.handler, 1, this);
            manager.handler.sendMessageDelayed(msg, 500);
        }
    }
}
