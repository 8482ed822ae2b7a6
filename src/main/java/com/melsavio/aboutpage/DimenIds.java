/*
 * Re-exposes the package's dimension resource ids as int constants, each equal to its R.dimen
 * entry. The about activity reads three of them when its main view is laid out, so changing these
 * values moves the points where the other-apps grid switches column count and gains side padding.
 */
package com.melsavio.aboutpage;

public final class DimenIds {
    public static final int activity_horizontal_margin = R.dimen.activity_horizontal_margin;
    public static final int activity_vertical_margin = R.dimen.activity_vertical_margin;
    public static final int about_main_other_app_item_height = R.dimen.about_main_other_app_item_height;
    public static final int about_main_other_app_layout_padding = R.dimen.about_main_other_app_layout_padding;
    public static final int default_land_width_to_add_padding_gridview = R.dimen.default_land_width_to_add_padding_gridview;
    /**
     * Right-edge limit in pixels: at or below it the about activity shows the grid in one column,
     * above it two.
     */
    public static final int default_land_width_to_change_gridview = R.dimen.default_land_width_to_change_gridview;
    /**
     * Side padding applied to the grid's container once the right edge reaches the add-padding
     * width.
     */
    public static final int default_land_width_padding = R.dimen.default_land_width_padding;
    public static final int item_margin_top = R.dimen.item_margin_top;
    public static final int icon_margin_right = R.dimen.icon_margin_right;
    public static final int left_btn_padding_left = R.dimen.left_btn_padding_left;
    public static final int left_btn_padding_right = R.dimen.left_btn_padding_right;
    public static final int right_btn_padding_left = R.dimen.right_btn_padding_left;
    public static final int right_btn_padding_right = R.dimen.right_btn_padding_right;
}
