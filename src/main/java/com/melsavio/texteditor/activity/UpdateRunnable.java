/*
 * When run, checks for an app update for the owning activity by calling
 * AppUpdater.getInstance(owner).check(false).
 */
package com.melsavio.texteditor.activity;

import com.melsavio.appupdate.AppUpdater;

final class UpdateRunnable implements Runnable {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    UpdateRunnable(TextEditorMainActivity mainActivity) {
        super();
        owner = mainActivity;
    }

    @Override
    public final void run() {
        AppUpdater.getInstance(owner).check(false);
    }

} // end class
