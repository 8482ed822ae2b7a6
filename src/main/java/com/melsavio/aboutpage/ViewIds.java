/*
 * View id constants mirroring R.id, used by the about activity to find, cast and compare views in
 * its layout. Two scrollers share the screen, the about scroller and the license scroller, and the
 * activity keeps just one of them visible at a time. Click handling compares a clicked view's id
 * against these constants, so each button's id must be unique here.
 */
package com.melsavio.aboutpage;

public final class ViewIds {
    public static final int layout_root = R.id.layout_root;
    /**
     * Hidden while the license scroller is shown, and shown again on license back or the back key.
     */
    public static final int about_scroller = R.id.about_scroller;
    /**
     * The activity registers its layout change listener on this view to size the grid.
     */
    public static final int about_main = R.id.about_main;
    public static final int about_top_area = R.id.about_top_area;
    public static final int about_back = R.id.about_back;
    public static final int about_back_right = R.id.about_back_right;
    public static final int about_application_icon = R.id.about_application_icon;
    public static final int about_application_name = R.id.about_application_name;
    public static final int about_application_about_sub = R.id.about_application_about_sub;
    public static final int about_text_version = R.id.about_text_version;
    public static final int about_btn_left = R.id.about_btn_left;
    public static final int about_btn_right = R.id.about_btn_right;
    /**
     * Tapping this entry swaps the about scroller for the license scroller.
     */
    public static final int about_license_agreement = R.id.about_license_agreement;
    public static final int about_mid_area = R.id.about_mid_area;
    public static final int other_melsavio_application_label = R.id.other_melsavio_application_label;
    /**
     * Container whose side padding the activity sets on each layout change.
     */
    public static final int layout_content_gridview = R.id.layout_content_gridview;
    /**
     * Must be a GridViewForScroll in the layout, since the activity casts it to that type.
     */
    public static final int gridview_other_melsavio_app = R.id.gridview_other_melsavio_app;
    public static final int melsavio_url = R.id.melsavio_url;
    /**
     * Read into a field late in the activity's setup; its visibility decides what the back key
     * does.
     */
    public static final int license_agreement_scroller = R.id.license_agreement_scroller;
    public static final int license_top_area = R.id.license_top_area;
    public static final int license_back = R.id.license_back;
    public static final int license_back_right = R.id.license_back_right;
    public static final int mid_area = R.id.mid_area;
    /**
     * Receives the browser license text for browser packages and the demo package.
     */
    public static final int license_agreement_info = R.id.license_agreement_info;
    public static final int app_package_name = R.id.app_package_name;
    public static final int item_position = R.id.item_position;
    public static final int is_app_already_installed = R.id.is_app_already_installed;
    public static final int image_in_gridview_item = R.id.image_in_gridview_item;
    public static final int title_in_gridview_item = R.id.title_in_gridview_item;
    public static final int introduce_in_gridview_item = R.id.introduce_in_gridview_item;
    public static final int button_in_gridview_item = R.id.button_in_gridview_item;
}
