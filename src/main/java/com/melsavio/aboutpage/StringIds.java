/*
 * String resource ids mirroring R.string, read by the about activity for labels, the version line,
 * error toasts and package-name checks. That activity also fetches the URL strings by their
 * resource names at runtime, so those names must stay exactly as written or lookups fall back to
 * the text unknown.
 */
package com.melsavio.aboutpage;

public final class StringIds {
    public static final int app_name = R.string.app_name;
    public static final int hello_world = R.string.hello_world;
    public static final int about_btn_left = R.string.about_btn_left;
    public static final int about_btn_right = R.string.about_btn_right;
    public static final int settings_about = R.string.settings_about;
    public static final int other_melsavio_application = R.string.other_melsavio_application;
    /**
     * Format string; the activity fills its argument with the version name, which is empty if the
     * lookup failed.
     */
    public static final int about_version = R.string.about_version;
    public static final int tips = R.string.tips;
    public static final int error_access_fail = R.string.error_access_fail;
    public static final int error_need_browser = R.string.error_need_browser;
    public static final int about_btn_url = R.string.about_btn_url;
    public static final int to_understand = R.string.to_understand;
    public static final int download_other_app = R.string.download_other_app;
    public static final int open_other_app = R.string.open_other_app;
    public static final int app_slogen = R.string.app_slogen;
    public static final int browser_phone_url = R.string.browser_phone_url;
    public static final int browser_pad_url = R.string.browser_pad_url;
    public static final int file_manager_url = R.string.file_manager_url;
    public static final int text_editer_url = R.string.text_editer_url;
    /**
     * Package name used when running in the x86-style product builds, alongside the normal one
     * below.
     */
    public static final int filemanager_package_name_in_phoenixos = R.string.filemanager_package_name_in_phoenixos;
    /**
     * The activity treats any package starting with this value as the file manager, both for its
     * icon and its left-button URL.
     */
    public static final int filemanager_package_name_normal = R.string.filemanager_package_name_normal;
    public static final int license_agreement = R.string.license_agreement;
    /**
     * Text shown in the license view only for browser packages and the demo package.
     */
    public static final int browser_license_info = R.string.browser_license_info;
}
