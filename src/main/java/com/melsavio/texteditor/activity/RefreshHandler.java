/*
 * Combines refresh requests for the owning activity's line-break bar into one rebuild. The
 * no-argument Handler constructor binds it to the looper of the thread that creates it.
 */
package com.melsavio.texteditor.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Acts only on message 11, which rebuilds the line-break bar.
 */
final class RefreshHandler extends Handler{

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------
    // 构造函数
    RefreshHandler(TextEditorMainActivity mainActivity) {
        super();
        owner = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 11:
                // Removing the queued 11s first turns a burst into a single rebuild; for example,
                // three 11s sent together run refreshLineBreakBar once.
                removeMessages(11);
                TextEditorMainActivity.refreshLineBreakBar(owner);
                break;
            default:
                // 不关注的消息
                break;
        }
    }
} // end class
