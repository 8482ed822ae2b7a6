/*
 * Dispatches taps on the menu popup by comparing the tapped row's label with localized string
 * resources and running the matching action on the activity, the tab host or the current editor.
 * The label checks run one after another without else, so the label text alone decides which
 * branches fire. After handling a tap the popup is dismissed. The switch rows and the two
 * font-size rows return early and leave it open, so a user can toggle or resize repeatedly.
 */
package com.melsavio.texteditor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.feedback.sdk.FeedbackAgent;
import com.melsavio.appupdate.AppUpdater;
import com.melsavio.texteditor.R;
import com.melsavio.texteditor.prefs.ProgressHolder;
import com.melsavio.texteditor.prefs.UpdateCallback;
import com.melsavio.texteditor.util.ToastUtils;
import com.melsavio.texteditor.widget.MelsaVioEditText;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {

	final TextEditorMenuController menu;

	MenuItemClickListener(TextEditorMenuController textEditorMenuController) {
		menu = textEditorMenuController;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The label comes from the controller's shared adapter, which holds whichever submenu was
		// filled last, not from the clicked view.
		String text = (String) (menu.adapter.getItem(position));

		// An empty or null label skips every action but still reaches the dismiss at the end.
		if (!TextUtils.isEmpty(text)) {

			if (text.equals(menu.activity.getResources().getString(R.string.new_tab))) {
				menu.activity.openNewTab();
			}

			if (text.equals(menu.activity.getResources().getString(R.string.open))) {
				menu.activity.openFileBrowser();
			}

			if (text.equals(menu.activity.getResources().getString(R.string.save))) {
				menu.activity.saveTab(-1, false);
			}

			if (text.equals(menu.activity.getResources().getString(R.string.save_as))) {
				menu.activity.openSaveAs();
			}

			if (text.equals(menu.activity.getResources().getString(R.string.print))) {
				// Editor actions such as print, undo and redo are skipped when no tab is open, but
				// the popup still closes.
				if (menu.tabHosts.getCurrentEditor() != null) {
					menu.activity.printDocument(menu.tabHosts.getCurrentEditor());
				}
			}

			if (text.equals(menu.activity.getResources().getString(R.string.quit))) {
				menu.tabHosts.closeAllTabs();
			}

			if (text.equals(menu.activity.getResources().getString(R.string.undo))) {
				if (menu.tabHosts.getCurrentEditor() != null) {
					menu.tabHosts.getCurrentEditor().undo();
				}
			}

			if (text.equals(menu.activity.getResources().getString(R.string.redo))) {
				if (menu.tabHosts.getCurrentEditor() != null) {
					menu.tabHosts.getCurrentEditor().redo();
				}
			}

			if (text.equals(menu.activity.getResources().getString(R.string.search))) {
				// Other popups are closed before the title search bar switches mode; the replace,
				// jump, charset and line-break branches use the same order.
				menu.activity.dismissPopups();
				menu.activity.titleSearchBar.showSearchMode();
			}

			if (text.equals(menu.activity.getResources().getString(R.string.replace))) {
				menu.activity.dismissPopups();
				menu.activity.titleSearchBar.showReplaceMode();
			}

			if (text.equals(menu.activity.getResources().getString(R.string.jump_menu))) {
				menu.activity.dismissPopups();
				JumpBar jumpBar = menu.activity.titleJumpBar;

				View jumpbarTitleView = jumpBar.jumpView;
				// The bar slides down from 50 pixels above its place over 200 ms, and only while
				// hidden, so a second tap does not replay the animation.
				if (jumpbarTitleView.getVisibility() != View.VISIBLE) {
					TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -50.0f, 0);
					animation.setDuration(200);

					jumpbarTitleView.setVisibility(View.VISIBLE);
					jumpbarTitleView.startAnimation(animation);
				}
				// Focusing the field and selecting all of it lets a newly typed line number
				// replace the previous one.
				if (jumpBar.jumpEditText != null) {
					jumpBar.jumpEditText.requestFocus();
					jumpBar.jumpEditText.selectAll();
				}
			}

			if (menu.activity.getResources().getString(R.string.change_charset).equals(text)) {
				menu.activity.dismissPopups();

				EncodingBar encodingBar = menu.activity.titleEncodeBar;
				// With no current editor the bar falls back to UTF-8; otherwise the spinner text
				// and the current-encoding label both get the editor's charset.
				String currentEncoding = "UTF-8";
				if (encodingBar.tabHosts.getCurrentEditor() != null) {
					currentEncoding = encodingBar.tabHosts.getCurrentEditor().getCharset();
				}
				encodingBar.encodingSpinner.setText(currentEncoding);
				encodingBar.currentEncode.setText(currentEncoding);

				View encodeBarView = encodingBar.titleView;
				if (encodeBarView.getVisibility() != View.VISIBLE) {
					TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -50.0f, 0);
					animation.setDuration(200);

					encodeBarView.setVisibility(View.VISIBLE);
					encodeBarView.startAnimation(animation);
				}
			}

			if (menu.activity.getResources().getString(R.string.change_linebreak).equals(text)) {
				menu.activity.dismissPopups();
				menu.activity.titleLineBreakBar.show();
			}

			// Switch rows return before the dismiss so the popup stays open; their switches apply
			// the change through their own listeners.
			if (text.equals(menu.activity.getResources().getString(R.string.auto_resize))) {
				return;
			}

			if (text.equals(menu.activity.getResources().getString(R.string.line_num))) {
				return;
			}


			// Sizes are in pixels and change by 4 per tap; the row returns early further down,
			// which keeps the popup open.
			if (text.equals(menu.activity.getResources().getString(R.string.inc_font))) {
				if (menu.tabHosts.getCurrentEditor() != null) {
					MelsaVioEditText currentEditor = menu.tabHosts.getCurrentEditor();
					float size = currentEditor.getTextSize();
					// The limit is checked before growing, so 148 grows to 152 and only the next
					// tap stops with the largest-font toast; the size can pass 150 by less than 4.
					if (size >= 150) {
						menu.fontMaxReached = true;
						view.setSelected(false);
						ToastUtils.show(menu.activity, menu.activity.getResources().getString(R.string.toust_largest_font));
					} else {
						currentEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + 4.0f);
					}
				}
			}

			if (text.equals(menu.activity.getResources().getString(R.string.di_font))) {
				if (menu.tabHosts.getCurrentEditor() != null) {
					MelsaVioEditText currentEditor = menu.tabHosts.getCurrentEditor();
					float size = currentEditor.getTextSize();
					// Likewise 18 shrinks to 14 and the next tap stops there, while 16 shrinks to
					// 12, below the limit, before stopping.
					if (size <= 14) {
						menu.fontMinReached = true;
						view.setSelected(false);
						ToastUtils.show(menu.activity, menu.activity.getResources().getString(R.string.toust_smallest_font));
					} else {
						currentEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 4.0f);
					}
				}
			}

			if (text.equals(menu.activity.getResources().getString(R.string.about))) {
				Intent aboutIntent = new Intent(menu.activity, AboutActivityV2.class);
				menu.activity.startActivity(aboutIntent);
			}

			if (text.equals(menu.activity.getResources().getString(R.string.status_bar))) {
				return;
			}

			if (text.equals(menu.activity.getResources().getString(R.string.response))) {
				// Opens the feedback screen and passes the feedback agent's conversation id as the
				// conversation_id extra.
				String subscriber = new FeedbackAgent(menu.activity).getConversation().getId();
				Intent responseIntent = new Intent(menu.activity, FeedbackAvtivity.class);
				responseIntent.putExtra("conversation_id", subscriber);
				menu.activity.startActivity(responseIntent);
			}

			if (text.equals(menu.activity.getResources().getString(R.string.update))) {
				// If the holder already has a dialog that is showing, it is dismissed before a new
				// spinner dialog takes its place in the holder.
				ProgressHolder progressHolder = new ProgressHolder(menu.activity);
				if (progressHolder.progressDialog != null && progressHolder.progressDialog.isShowing()) {
					progressHolder.progressDialog.dismiss();
				}
				Context updaterContext = menu.activity;
				ProgressDialog progressDialog = new ProgressDialog(updaterContext, R.style.progress_dialog);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIcon(R.mipmap.ic_launcher);
				progressDialog.setTitle(R.string.settings_check_for_update);
				progressDialog.setMessage(updaterContext.getString(R.string.update_checking_for_update));
				progressDialog.show();
				progressHolder.progressDialog = progressDialog;
				// The listener is attached before check starts so it is in place for any result
				// the check reports.
				AppUpdater instance = AppUpdater.getInstance(updaterContext);
				instance.setListener(new UpdateCallback(progressHolder, instance, updaterContext));
				instance.check(true);
			}

			if (menu.activity.getResources().getString(R.string.paste).equals(text)) {
				if (menu.tabHosts.getCurrentEditor() != null) {
					menu.tabHosts.getCurrentEditor().pasteClipboard();
				}
			}

			if (menu.activity.getResources().getString(R.string.shotcut).equals(text)) {
				Intent shotcutIntent = new Intent(menu.activity, MyShotcutKeyMappingActivity.class);
				menu.activity.startActivity(shotcutIntent);
			}

			if (menu.activity.getResources().getString(R.string.select_all).equals(text)) {
				if (menu.tabHosts.getCurrentEditor() != null) {
					menu.tabHosts.getCurrentEditor().selectAll();
				}
			}

			if (menu.activity.getResources().getString(R.string.copy).equals(text)) {
				if (menu.tabHosts.getCurrentEditor() != null) {
					menu.tabHosts.getCurrentEditor().copySelection();
				}
			}

			if (menu.activity.getResources().getString(R.string.cut).equals(text)) {
				if (menu.tabHosts.getCurrentEditor() != null) {
					menu.tabHosts.getCurrentEditor().cutSelection();
				}
			}

			if (menu.activity.getResources().getString(R.string.change_IME).equals(text)) {
				((InputMethodManager) menu.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
			}

			// The font rows reach this point after their action and return so the popup stays open
			// for repeated taps.
			if (text.equals(menu.activity.getResources().getString(R.string.inc_font))) {
				return;
			}

			if (text.equals(menu.activity.getResources().getString(R.string.di_font))) {
				return;
			}
		}
		// Every other path, including unmatched labels, closes the popup; MenuDismissListener then
		// clears the tab highlight.
		menu.popupWindow.dismiss();
	}
}
