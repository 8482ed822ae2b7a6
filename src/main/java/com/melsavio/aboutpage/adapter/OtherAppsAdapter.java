/*
 * Binds parallel lists of titles, descriptions, icons, package names, URLs and event names into
 * grid items, one item per index, and handles taps on each item's button. The constructor checks
 * up front which listed packages are installed and keeps the answers in installedFlags, which
 * getView and onClick both read by position. getView tags each button with its package name and
 * position, so the shared click handler can either launch the installed app or open the entry's
 * URL, recording a statistics event for URL visits.
 */
package com.melsavio.aboutpage.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.melsavio.aboutpage.LayoutIds;
import com.melsavio.aboutpage.StringIds;
import com.melsavio.aboutpage.ViewIds;
import com.melsavio.aboutpage.activity.AboutActivity;
import com.melsavio.aboutpage.browser.BrowserHelper;
import com.melsavio.statistics.StatisticsManager;
import com.melsavio.statistics.StatsStore;

import java.util.List;

/**
 * 显示其他应用的适配器
 */
public final class OtherAppsAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater; //用于引入grid item组件
	/**
	 * All six lists are read by the same index; getCount uses titles only, so the others must be
	 * at least as long.
	 */
	private List titles;  //图标标题
	private List iconIds;  //图标id
	private List descriptions; //图标描述文字
	private List packageNames; //包名列表
	private List urls; //url列表
	private Context context;
	private List eventNames; //统计用事件名
	StatsStore tracker;
	
	//检测列表中的应用是否已安装
	private Boolean[] installedFlags;
	
	public OtherAppsAdapter(List titles, List descriptions,
			List packageNames, List urls,
			List iconIds, List eventNames, Context context) {
		
		this.context = context;
		this.tracker = StatisticsManager.selectStore(this.context.getApplicationContext(), 1);
		this.titles = titles;
		this.descriptions = descriptions;
		this.packageNames = packageNames;
		this.urls = urls;
		this.iconIds = iconIds;
		//提取统计事件名
		this.eventNames = eventNames;
		
		/*
		 * 记录各个包名对应的应用是否已安装
		 */
		installedFlags = new Boolean[this.packageNames.size()];
		// Entries stay null unless set: index 0 is preset to true here, and later entries whose
		// package name is the string "null" are skipped by the check, so getView shows them with
		// the learn-more label.
		installedFlags[0] = true; //包名为"null"的头默认显示
		inflater = LayoutInflater.from(this.context);
		
		checkInstalledPackages();
		
	}
	
	/**
	 * 检测应用是否安装过
	 */
	private void checkInstalledPackages() {
		for (int i = 0; i < packageNames.size(); i++) {
			String packageName = (String)packageNames.get(i);
			if (packageName.equals("null")) continue;
			
			//如果有异常，说明未安装；无异常，说明已安装
			try {
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// so reaching the next line means it is present.
				context.getPackageManager().getPackageInfo(packageName, 0);
				installedFlags[i] = true;
			} catch (PackageManager.NameNotFoundException e) {
				installedFlags[i] = false;
			}
			
		}
	}
	
	@Override
	public final int getCount() {
		return titles.size();
	}
	
	@Override
	public final Object getItem(int position) {
		// Returns null for every position; bound data is read straight from the lists by index
		// instead.
		return null;
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		GridItemHolder holder = null;
		View view = convertView;
		
		// A recycled view already carries its holder in its tag, so inflation and view lookup
		// happen only the first time a view is created.
		if (view == null) {
			view = inflater.inflate(LayoutIds.other_app_grid_item, parent, false);
			holder = new GridItemHolder(this, view);
			view.setTag(holder);
		}
		else {
			holder = (GridItemHolder)convertView.getTag();
		}
		
		holder.icon.setImageResource((Integer)iconIds.get(position));
		holder.title.setText((CharSequence)titles.get(position));
		holder.introduction.setText((CharSequence)descriptions.get(position));
		// The package name and position are stored on the button because onClick is shared by all
		// items and needs them to know which entry was tapped.
		holder.button.setTag(ViewIds.app_package_name, packageNames.get(position));
		holder.button.setTag(ViewIds.item_position, (Integer)position);

		// Three states: true shows open, false shows download, null shows the learn-more label;
		// the installed tag is set only in the first two.
		if (installedFlags[position] != null) { //不检测头(在头中包名为"null")
			if (installedFlags[position] == true) {
				holder.button.setText(StringIds.open_other_app);
				holder.button.setTag(ViewIds.is_app_already_installed, Boolean.valueOf(true));
			}
			else {
				holder.button.setText(StringIds.download_other_app);
				holder.button.setTag(ViewIds.is_app_already_installed, Boolean.valueOf(false));
			}
		} else {
			holder.button.setText(StringIds.to_understand);
		}
		
		holder.button.setOnClickListener(this);
		return view;
	}
	
	/**
	 * 根据包名执行不同的动作：已安装，执行打开应用的操作；
	 * 未安装，打开应用的下载页面
	 */
	@Override
	public final void onClick(View v) {
		try {
			Button btn = (Button)v;
			String packageName = (String)btn.getTag(ViewIds.app_package_name);
			int position = (Integer)btn.getTag(ViewIds.item_position);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			if (installedFlags[position] != null) { //不检测头(在头中包名为"null")
				if (installedFlags[position] == true) {
					// Installed: the app's launch intent replaces the view intent built above.
					intent.setAction(null);
					intent = this.context.getPackageManager()
							.getLaunchIntentForPackage(packageName);
				}
				else {
					// Inside the host browser package, the URL opens in the browser's current tab
					// and this activity closes instead of starting a new one; for example, an
					// event name of notes is recorded as ABOUT:DOWNLOAD:NOTES.
					if (BrowserHelper.isRunningInBrowser(this.context)) {
						BrowserHelper.openUrlInBrowser((String)urls.get(position));
						((AboutActivity)this.context).finish();
						//添加统计
						String eventName = "ABOUT:DOWNLOAD:" + ((String)eventNames.get(position)).toUpperCase();
						tracker.record(eventName, "", "");
						return;
					}
					intent.setData(Uri.parse((String)urls.get(position)));
					//添加统计
					String eventName = "ABOUT:DOWNLOAD:" + ((String)eventNames.get(position)).toUpperCase();
					tracker.record(eventName, "", "");
				}
			} else {
				// Null flag: the same browser-or-intent choice, but the event is recorded under
				// the ABOUT:RECOM:VIEW: prefix.
				if (BrowserHelper.isRunningInBrowser(this.context)) {
					BrowserHelper.openUrlInBrowser((String)urls.get(position));
					//View事件统计
					String eventName = "ABOUT:RECOM:VIEW:" + ((String)eventNames.get(position)).toUpperCase();
					tracker.record(eventName, "", "");
					((AboutActivity)this.context).finish();
					return;
				}
				intent.setData(Uri.parse((String)urls.get(position)));
				//View事件统计
				String eventName = "ABOUT:RECOM:VIEW:" + ((String)eventNames.get(position)).toUpperCase();
				tracker.record(eventName, "", "");
			}
			
			this.context.startActivity(intent);
			
		} catch (Exception e) {
			// Any exception thrown above, such as no activity able to handle the intent, ends here
			// with a short toast joining two error strings.
			Toast.makeText(this.context, context.getString(StringIds.error_need_browser)
					+ "\n" + context.getString(StringIds.error_access_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
}
