/*
 * Handles the main activity's delayed messages. Message 1 opens a new empty tab. Message 2 opens a
 * file by path, retrying every 400 ms while tabHosts.hasRecentFiles() returns true. Message 3
 * clears keyLocked, and 1001 drives the splash countdown. The countdownTicks field and the splash
 * and main layouts belong to the activity and are shared with the banner listeners, which also
 * remove 1001 to stop the countdown.
 */
package com.melsavio.texteditor.activity;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;

/**
 * {@link TextEditorMainActivity}的消息处理类
 *
 */
final class DelayHandler extends Handler {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------
    // 构造函数
    DelayHandler(TextEditorMainActivity mainActivity) {
        super();
        owner = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // A null message is ignored.
        if (msg != null) {
            File file = null;
            switch (msg.what) {
                case 1: // 新建标签
                    TextEditorMainActivity.tabHosts.addRecentFile("", "");
                    break;
                case 2:
                    Object o = msg.obj;
                    if (TextEditorMainActivity.tabHosts.hasRecentFiles()) {
                        // All queued 2 messages are dropped and a new one carrying the same obj is
                        // posted after 400 ms, so only the request being handled keeps retrying. A
                        // fresh Message is built instead of resending msg, because the Looper
                        // recycles msg after handling it.
                        this.removeMessages(2);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = o;
                        this.sendMessageDelayed(message, 400L);
                    } else {
                        // Objects that are not Strings are dropped silently; the tab name is the
                        // last path segment, for example "/sdcard/a/notes.txt" gives "notes.txt".
                        if (o != null && o instanceof String) {
                            String path = (String) o;
                            file = new File(path);
                            TextEditorMainActivity.tabHosts.addRecentFile(path, file.getName());
                        }
                    }
                    break;
                case 3:
                    owner.keyLocked = false;
                    break;
                // Splash countdown, one tick per second, showing 5 - countdownTicks. Starting from 0,
                // the label reads 5 down to 0, and the splash closes on the tick where countdownTicks
                // is 5.
                case 1001:
                {
                    if (owner.bannerCloseCount != null) {
                        owner.bannerCloseCount.setText("" + (5 - owner.countdownTicks));
                    }

                    if (owner.countdownTicks >= 5) {
                        owner.splashLayout.setVisibility(View.GONE);
                        owner.mainLayout.setVisibility(View.VISIBLE);
                        owner.delayHandler.removeMessages(1001);
                        owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        owner.finishSplash();
                    } else {
                        this.sendEmptyMessageDelayed(1001, 1000);
                    }
                    // Because the counter also increments on the closing tick, it ends above 5, so
                    // any later 1001 would take the closing branch again at once.
                    owner.countdownTicks++;
                }
                break;
                default:
                    break;
            }
        }
    }

} // end class
