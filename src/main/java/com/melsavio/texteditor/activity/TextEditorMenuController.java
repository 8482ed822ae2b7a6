/*
 * Builds the title bar's five menu tabs and one shared popup list, and refills that list with a
 * different submenu on each tab click. One MenuAdapter and one PopupWindow serve every submenu, so
 * each click clears the adapter before adding its labels. The popup's dismiss listener removes the
 * tab highlight. The file submenu depends on whether the current editor is read-only, and the more
 * submenu on whether its file is new. The view submenu keeps viewMenuItems in step with the
 * adapter so the jump item can be added or removed while the popup is open.
 */
package com.melsavio.texteditor.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.util.KeyboardUtils;
import com.melsavio.texteditor.widget.MelsaVioEditText;
import com.melsavio.texteditor.widget.MelsaVioTabHosts;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 控制菜单的显示
 */
public final class TextEditorMenuController implements View.OnClickListener {

	/**
	 * Shared-preferences key for the status bar's visibility, written by StatusBarCheckListener
	 * and read by MenuAdapter to seed its switch.
	 */
	public static String STATUS_BAR_KEY = "STATUSBAR";

	final TextEditorMainActivity activity;
	final MelsaVioTabHosts tabHosts;
	LinearLayout bottomLayout;

	PopupWindow popupWindow = null;
	/**
	 * Labels of the file submenu, rebuilt by buildFileMenu each time the files tab is clicked.
	 */
	private ArrayList menuItems = new ArrayList();
	/**
	 * Mirror of the view submenu as shown; updateJumpMenuItem tests this list rather than the
	 * adapter, so both must change together.
	 */
	private ArrayList viewMenuItems = new ArrayList();
	private View.OnKeyListener keyListener = new MenuKeyListener(this);

	private View titleView;
	TextView filesView;
	TextView editView;
	TextView viewsView;
	TextView moreView;
	TextView helpView;

	/**
	 * Holds whichever submenu was shown last; MenuItemClickListener reads labels from it by
	 * position.
	 */
	ArrayAdapter adapter = null;

	// Set when the font size limit is reached
	boolean fontMinReached;
	boolean fontMaxReached;

	public TextEditorMenuController(TextEditorMainActivity act, MelsaVioTabHosts tabs) {
		activity = act;
		tabHosts = tabs;
		bottomLayout = (LinearLayout) activity.findViewById(R.id.bottom_layout);
		titleView = activity.findViewById(R.id.title_top_view);

		filesView = (TextView) titleView.findViewById(R.id.files);
		filesView.setFocusable(true);
		filesView.setOnClickListener(this);

		editView = (TextView) titleView.findViewById(R.id.edit);
		editView.setOnClickListener(this);

		viewsView = (TextView) titleView.findViewById(R.id.views);
		viewsView.setOnClickListener(this);

		moreView = (TextView) titleView.findViewById(R.id.more);
		moreView.setOnClickListener(this);

		helpView = (TextView) titleView.findViewById(R.id.help);
		helpView.setOnClickListener(this);

		titleView.findViewById(R.id.new_icon).setOnClickListener(new NewIconClickListener(this));
		titleView.findViewById(R.id.new_icon_r).setOnClickListener(new NewIconRightClickListener(this));

		// The file labels built here are not added yet; the adapter starts empty and is filled on
		// each tab click.
		buildFileMenu();
		adapter = new MenuAdapter(this, activity, new ArrayList());

		View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.menu_view, null);
		view.setBackgroundResource(R.mipmap.common_popup_bg);
		// The main layout passed here is replaced as content by the inflated menu view on the next
		// line.
		popupWindow = new PopupWindow(activity.findViewById(R.id.mainLayout));
		popupWindow.setContentView(view);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MenuItemClickListener(this));
		listView.setOnKeyListener(keyListener);
		// Focusable lets the list receive key events for MenuKeyListener; the empty bitmap
		// background lets outside touches and back presses dismiss the popup on older platform
		// versions.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new MenuDismissListener(this));
	}

	/**
	 * A read-only editor drops the save and save-as entries; with no editor open the full list is
	 * used.
	 */
	private void buildFileMenu() {
		boolean isReadOnly = tabHosts.getCurrentEditor() != null ? tabHosts.getCurrentEditor().getReadOnly() : false;
		menuItems.clear();

		if (isReadOnly) {
			String[] stringArray = {activity.getResources().getString(R.string.new_tab), activity.getResources().getString(R.string.open), activity.getResources().getString(R.string.print), activity.getResources().getString(R.string.quit)};
			Collections.addAll(menuItems, stringArray);
		} else {
			String[] stringArray = {activity.getResources().getString(R.string.new_tab), activity.getResources().getString(R.string.open), activity.getResources().getString(R.string.save), activity.getResources().getString(R.string.save_as), activity.getResources().getString(R.string.print), activity.getResources().getString(R.string.quit)};
			Collections.addAll(menuItems, stringArray);
		}
	}

	/**
	 * Fills the edit submenu the same way the edit tab does, but leaves every tab unhighlighted
	 * and anchors the popup to the window's bottom-left, 5 pixels in, instead of under a tab.
	 */
	public final void showEditMenu() {
		clearTabSelection();
		adapter.clear();
		String[] stringArray = {activity.getResources().getString(R.string.undo), activity.getResources().getString(R.string.redo), activity.getResources().getString(R.string.cut), activity.getResources().getString(R.string.copy), activity.getResources().getString(R.string.paste), activity.getResources().getString(R.string.search), activity.getResources().getString(R.string.replace), activity.getResources().getString(R.string.select_all)};
		adapter.addAll(stringArray);
		popupWindow.showAtLocation(titleView, Gravity.BOTTOM | Gravity.LEFT, 5, 5);
	}

	@Override
	public final void onClick(View v) {
		// Each case clears all highlights, marks its own tab, empties the shared adapter and adds
		// its labels before showing the popup under the clicked tab, shifted 9 pixels left.
		switch (v.getId()) {
			case R.id.files:
				clearTabSelection();
				filesView.setSelected(true);
				adapter.clear();

				buildFileMenu();
				adapter.addAll(menuItems);

				popupWindow.showAsDropDown(v, -9, 0);
				break;
			case R.id.edit:
				clearTabSelection();
				editView.setSelected(true);
				adapter.clear();

				String[] stringArray = {activity.getResources().getString(R.string.undo), activity.getResources().getString(R.string.redo), activity.getResources().getString(R.string.cut), activity.getResources().getString(R.string.copy), activity.getResources().getString(R.string.paste), activity.getResources().getString(R.string.search), activity.getResources().getString(R.string.replace), activity.getResources().getString(R.string.select_all)};

				adapter.addAll(stringArray);

				popupWindow.showAsDropDown(v, -9, 0);
				break;
			case R.id.views:
				clearTabSelection();
				viewsView.setSelected(true);
				adapter.clear();
				viewMenuItems.clear();

				String[] viewItems = {activity.getResources().getString(R.string.auto_resize), activity.getResources().getString(R.string.line_num), activity.getResources().getString(R.string.jump_menu), activity.getResources().getString(R.string.inc_font), activity.getResources().getString(R.string.di_font), activity.getResources().getString(R.string.status_bar)};
				Collections.addAll(viewMenuItems, viewItems);

				adapter.addAll(viewMenuItems);

				// Runs after the labels are added so the jump item, listed third, is removed at
				// once when the current editor hides line numbers.
				updateJumpMenuItem();

				popupWindow.showAsDropDown(v, -9, 0);
				break;
			case R.id.more:
				clearTabSelection();
				moreView.setSelected(true);
				adapter.clear();
				// A new file gets no charset entry, only line-break and input-method. With no
				// current editor the method returns early: no popup opens, the keyboard is not
				// hidden, and the more tab stays highlighted over an empty adapter.
				String[] strings = null;
				if (tabHosts != null) {
					MelsaVioEditText currentEditor = tabHosts.getCurrentEditor();
					if (currentEditor != null) {
						if (currentEditor.isNewFile()) {
							strings = new String[]{activity.getResources().getString(R.string.change_linebreak), activity.getResources().getString(R.string.change_IME)};
						} else {
							strings = new String[]{activity.getResources().getString(R.string.change_charset), activity.getResources().getString(R.string.change_linebreak), activity.getResources().getString(R.string.change_IME)};
						}
						adapter.addAll(strings);
						popupWindow.showAsDropDown(v, -9, 0);
						break;
					}
				}
				return;
			case R.id.help:
				clearTabSelection();
				helpView.setSelected(true);
				adapter.clear();
				String[] helpItems = {activity.getResources().getString(R.string.about), activity.getResources().getString(R.string.response), activity.getResources().getString(R.string.update), activity.getResources().getString(R.string.shotcut)};
				adapter.addAll(helpItems);
				popupWindow.showAsDropDown(v, -9, 0);
				break;
		}
		// Reached after any submenu is shown, and also for a view id no case matches.
		KeyboardUtils.hideKeyboard(activity, titleView);
	}

	/**
	 * Unhighlights all five tabs; called before one tab is highlighted and when the popup closes.
	 */
	final void clearTabSelection() {
		viewsView.setSelected(false);
		editView.setSelected(false);
		filesView.setSelected(false);
		moreView.setSelected(false);
		helpView.setSelected(false);
	}

	/**
	 * Adds or removes the jump label to match the current editor's line-number state and keeps
	 * viewMenuItems and the adapter in step; with no editor, line numbers count as hidden.
	 */
	final void updateJumpMenuItem() {
		MelsaVioEditText currentEditor = tabHosts.getCurrentEditor();
		boolean isShow = false;
		if (currentEditor != null) {
			isShow = currentEditor.getShownLineNumber();
		}

		String jumpMenu = activity.getResources().getString(R.string.jump_menu);
		if (isShow) {
			if (!viewMenuItems.contains(jumpMenu)) {
				// Index 2 puts the jump label after the auto-resize and line-number rows, so
				// [auto, line, larger, smaller, status] becomes [auto, line, jump, larger,
				// smaller, status]; the contains checks stop it from being added or removed twice.
				viewMenuItems.add(2, jumpMenu);
				adapter.insert(jumpMenu, 2);
			}
		} else {
			if (viewMenuItems.contains(jumpMenu)) {
				viewMenuItems.remove(jumpMenu);
				adapter.remove(jumpMenu);
			}
		}
	}

}
