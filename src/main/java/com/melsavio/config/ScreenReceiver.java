/*
 * Receives the screen-on and connectivity broadcasts and asks for a refresh only while a network
 * is available; refresh still applies its eight-hour limit.
 */
package com.melsavio.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsavio.utils.network.NetworkUtils;

final class ScreenReceiver extends BroadcastReceiver {

    final ConfigManager manager;

    ScreenReceiver(ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(manager.context)) manager.refresh();
    }
}
