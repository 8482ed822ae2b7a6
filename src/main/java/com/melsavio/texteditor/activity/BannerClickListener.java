/*
 * Opens the promotion banner's link when the splash banner is tapped. It first closes the splash
 * the same way BannerCloseListener does, then stores a preference flag keyed by the banner
 * version.
 */
package com.melsavio.texteditor.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;

import com.melsavio.texteditor.prefs.PreferenceHelper;

final class BannerClickListener implements View.OnClickListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    BannerClickListener(TextEditorMainActivity mainActivity) {
        super();
        owner = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // Closes the splash like the countdown and the close button do, restoring user orientation.
        owner.splashLayout.setVisibility(View.GONE);
        owner.mainLayout.setVisibility(View.VISIBLE);
        owner.delayHandler.removeMessages(1001);
        owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        owner.finishSplash();

        // The link comes from the activity's banner helper, and ACTION_VIEW lets the system pick
        // an app that can open it.
        String link = owner.bannerHelper.getLinkWithRef();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        owner.startActivity(intent);
        // The key joins a fixed prefix with the banner version, so a click is recorded separately
        // for each banner version.
        PreferenceHelper.getInstance(owner.appContext).putBoolean("CLICK:BANNER:VERSION" + owner.bannerHelper.version);
    }

} // end class
