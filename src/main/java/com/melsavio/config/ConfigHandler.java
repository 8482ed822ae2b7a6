/*
 * Handles the delayed what=1 message: once a non-empty mid is available, it drops pending retries
 * and unregisters the receiver carried in msg.obj; otherwise the message is just consumed.
 */
package com.melsavio.config;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melsavio.update.DeviceIdentity;

final class ConfigHandler extends Handler {
    final ConfigManager manager;
    ConfigHandler(ConfigManager manager){
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {

        if(!TextUtils.isEmpty(DeviceIdentity.getMid(manager.context, false)))        {
            removeMessages(1);
            if(msg.obj != null) manager.context.unregisterReceiver((BroadcastReceiver) msg.obj);
        }

    }
}
