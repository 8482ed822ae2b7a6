package com.melsavio.aboutpage;

/**
 * Aliases of the same-named array ids. The activity reads titles, infos, package names, URLs,
 * icons and events as parallel lists and removes the same index from each. All of them, in both
 * the x86 and normal variants, must have the same length and order.
 */
public final class ArrayIds {
    public static final int app_urls = R.array.app_urls;
    public static final int app_urls_x86 = R.array.app_urls_x86;
    public static final int events = R.array.events;
    public static final int icons = R.array.icons;
    public static final int infos = R.array.infos;
    public static final int package_names = R.array.package_names;
    public static final int package_names_x86 = R.array.package_names_x86;
    public static final int titles = R.array.titles;
}
