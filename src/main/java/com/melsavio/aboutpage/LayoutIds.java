/*
 * Layout resource ids mirroring R.layout; the about activity's content view is about_page_main.
 */
package com.melsavio.aboutpage;

public final class LayoutIds {
    public static final int about_page_main = R.layout.about_page_main;
    public static final int other_app_grid_item = R.layout.other_app_grid_item;
}
