/*
 * Dismisses the splash when its close button is tapped: it swaps the splash layout for the main
 * layout, ends the splash and restores the user's orientation.
 */
package com.melsavio.texteditor.activity;

import android.content.pm.ActivityInfo;
import android.view.View;

final class BannerCloseListener implements View.OnClickListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    BannerCloseListener(TextEditorMainActivity mainActivity) {
        super();
        owner = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        owner.splashLayout.setVisibility(View.GONE);
        owner.mainLayout.setVisibility(View.VISIBLE);
        // Removing 1001 stops DelayHandler's countdown, which would otherwise later hide the
        // splash and call finishSplash again.
        owner.delayHandler.removeMessages(1001);
        owner.finishSplash();
        owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

} // end class
