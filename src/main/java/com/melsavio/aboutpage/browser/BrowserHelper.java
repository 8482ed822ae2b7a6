/*
 * Helpers for running inside one host browser package: a package-name check, and a reflective call
 * that loads a URL in the host's current tab.
 */
package com.melsavio.aboutpage.browser;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 浏览器相关的Helper类
 */
public final class BrowserHelper {

  /**
   * 在宿主浏览器中打开URL
   */
  public static void openUrlInBrowser(String url) {
		// 通过反射调用浏览器当前标签页的loadCurrentTab
		Class<?> clazz;
		Object mTabManager;
		Method method_loadCurrentTab;

		try {
			clazz = Class.forName("org.chromium.chrome.shell.ui.MelsaVioActivity");
			Field field = clazz.getField("mTabManager");
			field.setAccessible(true);
			// Reading with a null receiver means the field is static; any reflection failure along
			// the way is swallowed, so the URL is then silently not opened.
			mTabManager = field.get(null);

			method_loadCurrentTab = mTabManager.getClass().getDeclaredMethod("loadCurrentTab", String.class);
			method_loadCurrentTab.setAccessible(true);
			method_loadCurrentTab.invoke(mTabManager, url);
		}
		catch (Exception e) {
		}
	}

	public static boolean isRunningInBrowser(Context context) {
		return context.getPackageName().equals("com.melsavio.browser_phone");
	}
}
