/*
 * Re-exposes drawable resource ids as int constants mirroring R.drawable. The about activity
 * mostly resolves app icons by name at runtime with getIdentifier, so a drawable's file name must
 * match the last segment of the package name it stands for.
 */
package com.melsavio.aboutpage;

public final class DrawableIds {
    public static final int app_recommend_button = R.drawable.app_recommend_button;
    public static final int app_recommend_button_focus = R.drawable.app_recommend_button_focus;
    public static final int arrow_left = R.drawable.arrow_left;
    public static final int browser = R.drawable.browser;
    public static final int buttonr_left_forcus = R.drawable.buttonr_left_forcus;
    public static final int buttonr_left_hover = R.drawable.buttonr_left_hover;
    public static final int buttonr_left_normal = R.drawable.buttonr_left_normal;
    public static final int buttonr_left_pushed = R.drawable.buttonr_left_pushed;
    public static final int buttonr_right_forcus = R.drawable.buttonr_right_forcus;
    public static final int buttonr_right_hover = R.drawable.buttonr_right_hover;
    public static final int buttonr_right_normal = R.drawable.buttonr_right_normal;
    public static final int buttonr_right_pushed = R.drawable.buttonr_right_pushed;
    public static final int common_about_page_button_selector = R.drawable.common_about_page_button_selector;
    /**
     * Fallback icon the about activity shows when no drawable matches the app's derived name or
     * the lookup throws.
     */
    public static final int file_large = R.drawable.file_large;
    public static final int filemanager = R.drawable.filemanager;
    /**
     * Launcher icon id, kept alongside the named app drawables.
     */
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int left_btn_bg = R.drawable.left_btn_bg;
    public static final int phoenixos = R.drawable.phoenixos;
    public static final int right_btn_bg = R.drawable.right_btn_bg;
    public static final int texteditor = R.drawable.texteditor;
}
