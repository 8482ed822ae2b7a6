/*
 * Shows an about screen for the hosting app, with its icon, label, version and slogan, buttons
 * that open web pages, and a grid of other apps built from parallel string arrays. onCreate sets
 * the layout, selects a statistics store, caches the scroller and grid, then init wires the
 * listeners and builds the adapter's lists after dropping the host package's own entry. A second
 * scroller holds license text, and clicks and the back key swap visibility so only one scroller
 * shows. Layout changes of the main view set the grid's column count and padding, and resume and
 * focus changes ask the adapter to refresh.
 */
package com.melsavio.aboutpage.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.aboutpage.ArrayIds;
import com.melsavio.aboutpage.DimenIds;
import com.melsavio.aboutpage.DrawableIds;
import com.melsavio.aboutpage.ViewIds;
import com.melsavio.aboutpage.LayoutIds;
import com.melsavio.aboutpage.StringIds;
import com.melsavio.aboutpage.adapter.OtherAppsAdapter;
import com.melsavio.aboutpage.browser.BrowserHelper;
import com.melsavio.aboutpage.views.GridViewForScroll;
import com.melsavio.statistics.StatsStore;
import com.melsavio.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * About page about us view
 */
public class AboutActivity extends Activity implements View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * Cached in findView; onBackPressed makes it visible again when leaving the license view.
     */
    protected ScrollView aboutScroller;
    protected GridViewForScroll gridView;
    /**
     * Assigned in init rather than findView; onBackPressed checks its visibility to choose between
     * closing the license view and ending the activity.
     */
    protected ScrollView licenseScroller;

    /**
     * Null until init builds it, which is why the resume and focus handlers test it first.
     */
    protected OtherAppsAdapter adapter;
    StatsStore tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since findView and init look views up in it and cast them.
        setContentView(LayoutIds.about_page_main);
        tracker = StatisticsManager.selectStore(
                getApplicationContext(),
                1);
        // findView runs before init because init hands the adapter to gridView, which findView
        // assigns.
        findView();
        init();
    }

    private void findView() {
        aboutScroller = (ScrollView) findViewById(ViewIds.about_scroller);
        gridView = (GridViewForScroll) findViewById(ViewIds.gridview_other_melsavio_app);
    }

    /**
     * Assumes every looked-up id exists in the layout; a missing one leaves null and the following
     * call on it throws.
     */
    private void init() {
        View back = findViewById(ViewIds.about_back);
        View backRight = findViewById(ViewIds.about_back_right);
        Button left = (Button) findViewById(ViewIds.about_btn_left);
        Button right = (Button) findViewById(ViewIds.about_btn_right);
        TextView version = (TextView) findViewById(ViewIds.about_text_version);
        TextView melsavioUrl = (TextView) findViewById(ViewIds.melsavio_url);
        TextView tvAppName = (TextView) findViewById(ViewIds.about_application_name);

        String tvAppNameStr = getAppLabel();

        String versionName = getVersionName();
        // The version name fills the about_version format argument; it is an empty string when the
        // package lookup failed.
        String versionStr = getResources().getString(StringIds.about_version, versionName);
        back.setOnClickListener(this);
        backRight.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        melsavioUrl.setOnClickListener(this);
        // Each layout change of the main view triggers onLayoutChange, which sizes the grid.
        findViewById(ViewIds.about_main).addOnLayoutChangeListener(this);

        findViewById(ViewIds.about_license_agreement).setOnClickListener(this);

        //set app icon
        String packageName = getPackageName();
        // Any package starting with the file-manager prefix is reduced to that prefix, so its
        // variants share one icon name.
        if (packageName.startsWith(getString(StringIds.filemanager_package_name_normal))) {
            packageName = getString(StringIds.filemanager_package_name_normal);
        }
        // The icon name is the last dot-separated segment; for example, a package ending in
        // .texteditor gives texteditor, and a name with no dot gives -1 + 1 = 0, keeping the whole
        // string.
        String appName = packageName.substring(packageName.lastIndexOf(".") + 1,
                packageName.length());
        // The phone browser's segment is browser_phone, so it is mapped onto the browser drawable.
        if (appName.equals("browser_phone")) {
            appName = "browser";
        }
        ImageView appIcon = (ImageView) findViewById(ViewIds.about_application_icon);
        appIcon.setImageResource(getIconResId(appName));

        tvAppName.setText(tvAppNameStr);

        TextView tvAboutSub = (TextView) findViewById(ViewIds.about_application_about_sub);
        tvAboutSub.setText(StringIds.app_slogen);

        version.setText(versionStr);


        //other app
        titles = new ArrayList<String>(Arrays.asList(
                getResources().getStringArray(ArrayIds.titles)));
        infos = new ArrayList<String>(Arrays.asList(
                getResources().getStringArray(ArrayIds.infos)));

        // PRODUCT is lowercased with an English locale, so the compare does not depend on device
        // language; for example, Android_X86 still matches.
        if ("android_x86".equals(Build.PRODUCT.toLowerCase(Locale.ENGLISH))) {
            packageNames = new ArrayList<String>(Arrays.asList(
                    getResources().getStringArray(ArrayIds.package_names_x86)));
            appUrls = new ArrayList<String>(Arrays.asList(
                    getResources().getStringArray(ArrayIds.app_urls_x86)));
        } else {
            packageNames = new ArrayList<String>(Arrays.asList(
                    getResources().getStringArray(ArrayIds.package_names)));
            appUrls = new ArrayList<String>(Arrays.asList(
                    getResources().getStringArray(ArrayIds.app_urls)));
        }

        events = new ArrayList<String>(Arrays.asList(
                getResources().getStringArray(ArrayIds.events)));
        // Icon names are resolved to ids in order; an unknown name yields 0, which is still added
        // so the indices stay aligned with the other lists.
        iconNames = getResources().getStringArray(ArrayIds.icons);
        iconIds = new ArrayList<Integer>();
        for (int i = 0; i < iconNames.length; i++) {
            iconIds.add(getResources().getIdentifier(iconNames[i], "drawable", getPackageName()));
        }

        // Drops this app from the list so it does not appear among the other apps. The same index
        // is removed from all six lists, which only works if they line up.
        int index = packageNames.indexOf(getPackageName());
        // indexOf gives -1 when the host package is not listed, and then every entry stays in the
        // grid.
        if (index != -1) {
            titles.remove(index);
            infos.remove(index);
            packageNames.remove(index);
            appUrls.remove(index);
            // index is a primitive int, so remove deletes by position here; a boxed Integer would
            // make this list remove by value instead.
            iconIds.remove(index);
            events.remove(index);
        }

        adapter = new OtherAppsAdapter(titles, infos, packageNames, appUrls, iconIds, events, this);
        gridView.setAdapter(adapter);

        licenseScroller = (ScrollView) findViewById(ViewIds.license_agreement_scroller);
        findViewById(ViewIds.license_back_right).setOnClickListener(this);
        findViewById(ViewIds.license_back).setOnClickListener(this);
        // Only browser packages and the demo package show the license entry and get the browser
        // license text; other apps keep the layout's defaults.
        if (getPackageName().startsWith("com.melsavio.browser") ||
                getPackageName().equals("com.melsavio.aboutpagedemo")) {
            findViewById(ViewIds.about_license_agreement).setVisibility(View.VISIBLE);
        }
        if (getPackageName().startsWith("com.melsavio.browser") ||
                getPackageName().equals("com.melsavio.aboutpagedemo")) {
            ((TextView) findViewById(
                    ViewIds.license_agreement_info)).setText(StringIds.browser_license_info);
        }
    }

    /**
     * Resolves a drawable by name in this package and falls back to file_large when getIdentifier
     * returns 0 for no match or throws.
     */
    private int getIconResId(String appName) {
        int result = DrawableIds.file_large;
        try {
            result = getResources().getIdentifier(appName, "drawable", getPackageName());
            if (result == 0) {
                return DrawableIds.file_large;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = DrawableIds.file_large;
        }
        return result;
    }

    /**
     * Refreshes the grid from the adapter each time the activity resumes; adapter is null only if
     * init never ran.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Refreshes the adapter on every focus change, gained or lost, so the grid can update
        // after the user returns from elsewhere; the activity's resume is not run again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Dispatches by view id; any exception from a branch, such as startActivity finding no handler
     * for the VIEW intent, is caught and shown as a toast joining two error strings.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == ViewIds.about_back || id == ViewIds.about_back_right) {
                finish();
            } else if (id == ViewIds.about_btn_left) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    String packageName = getPackageName();
                    // The phone browser opens its page through BrowserHelper and closes the about
                    // page; every other package sends a VIEW intent instead.
                    if (packageName.equals("com.melsavio.browser_phone")) {
                        BrowserHelper.openUrlInBrowser(getStringByName("browser_phone_url"));
                        finish();
                    } else {
                        // Picks the URL by package: pad browser, then file-manager prefix, then
                        // text editor, otherwise the general about URL; a file-manager variant,
                        // for example, gets file_manager_url.
                        i.setData(packageName.equals("com.melsavio.browser") ?
                                Uri.parse(getStringByName("browser_pad_url")) :
                                packageName.startsWith(
                                        getString(StringIds.filemanager_package_name_normal)) ?
                                        Uri.parse(getStringByName("file_manager_url")) :
                                        packageName.equals("com.melsavio.texteditor") ?
                                                Uri.parse(getStringByName("text_editer_url")) :
                                                Uri.parse(getStringByName("about_btn_url")));
                        startActivity(i);
                    }
            } else if (id == ViewIds.about_btn_right) {
                // Inside the browser the page opens there and the activity finishes; elsewhere a
                // system VIEW intent is sent and the about page stays open.
                if (BrowserHelper.isRunningInBrowser(this)) {
                    BrowserHelper.openUrlInBrowser("http://forum.example/");
                    finish();
                } else {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://forum.example/"));
                    startActivity(i);
                }
            } else if (id == ViewIds.melsavio_url) {
                if (BrowserHelper.isRunningInBrowser(this)) {
                    BrowserHelper.openUrlInBrowser(getStringByName("about_btn_url"));
                    finish();
                } else {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getStringByName("about_btn_url")));
                    startActivity(i);
                }
            } else if (id == ViewIds.about_license_agreement) {
                // Showing the license hides the about scroller so exactly one is visible; the
                // license back buttons and onBackPressed reverse this.
                findViewById(ViewIds.about_scroller).setVisibility(View.GONE);
                findViewById(ViewIds.license_agreement_scroller).setVisibility(View.VISIBLE);
            } else if (id == ViewIds.license_back || id == ViewIds.license_back_right) {
                findViewById(ViewIds.license_agreement_scroller).setVisibility(View.GONE);
                findViewById(ViewIds.about_scroller).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(StringIds.error_need_browser) + "\n" +
                    getString(StringIds.error_access_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the manifest version name, or an empty string if the package lookup throws.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }


    /**
     * Returns the app label; any exception, including a ClassCastException when the label is a
     * CharSequence that is not a String, leaves an empty string.
     */
    private String getAppLabel() {
        String appLabel = "";
        try {
            PackageManager pm = getPackageManager();
            appLabel = (String) pm.getApplicationLabel(
                    pm.getPackageInfo(getPackageName(), 0).applicationInfo);
        } catch (Exception e) {
        }
        return appLabel;
    }

    /**
     * Looks a string up by resource name; an unknown name makes getIdentifier return 0 and
     * getString throw, so the method returns unknown.
     */
    private String getStringByName(String key) {
        String result = "unknown";
        try {
            result = getResources().getString(
                    getResources().getIdentifier(key, "string", getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the new right edge, in the parent's coordinates, as the width: at or below the change
     * width the grid gets one column, above it two, and at or above the padding width the
     * container gets side padding. With thresholds of 600 and 900 px, for example, right = 700
     * gives two columns and no padding.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // Searched under the changed view, which is the about_main view registered in init.
        LinearLayout main = (LinearLayout) v.findViewById(ViewIds.layout_content_gridview);
        int defaultLandWidth = getResources().getDimensionPixelSize(
                DimenIds.default_land_width_to_change_gridview);

        if (right <= defaultLandWidth) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(2);
        }

        if (right >= getResources().getDimensionPixelSize(
                DimenIds.default_land_width_to_add_padding_gridview)) {
            int defaultPadding = getResources().getDimensionPixelSize(DimenIds.default_land_width_padding);
            main.setPadding(defaultPadding, 0, defaultPadding, 0);
        } else {
            main.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Back first closes the license view if it is open, and only from the about view does it end
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (licenseScroller.getVisibility() == View.VISIBLE) {
            aboutScroller.setVisibility(View.VISIBLE);
            licenseScroller.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Parallel raw lists built in init and trimmed together, so index i describes the same app in
     * every list handed to the adapter.
     */
    private List titles;
    private List infos;
    private List packageNames;
    private List appUrls;
    private List iconIds;
    private List events;
    /**
     * Icon names from the icons array; iconIds holds their resolved ids in the same order.
     */
    private String[] iconNames;
}
