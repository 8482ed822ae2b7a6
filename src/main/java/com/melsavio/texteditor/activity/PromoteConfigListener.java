/*
 * Receives config update callbacks. For the "promote_info" category only, it builds a new
 * BannerInfo for the activity and loads the file at filePath into it; every other category is only
 * logged.
 */
package com.melsavio.texteditor.activity;

import android.text.TextUtils;
import android.util.Log;

import com.melsavio.config.ConfigListener;

import java.io.File;

final class PromoteConfigListener implements ConfigListener {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------

    PromoteConfigListener(TextEditorMainActivity mainActivity) {
        super();
        owner = mainActivity;
    }

    @Override
    public final void onConfigUpdated(String category, int version, String filePath) {
        Log.d("MainActivity", "onConfigUpdated name = " + category + " version = " + version + " filePath = " + filePath);
        // TextUtils.equals accepts a null category, which simply fails to match.
        if (TextUtils.equals(category, "promote_info")) {
            new BannerInfo(owner).loadConfig(new File(filePath), true);
        }
    }

} // end class
