/*
 * Builds a popup from one inflated layout with a title, a text body, a content container and three
 * buttons that start hidden. At construction it asks, by reflection, whether a switch is on. If
 * the switch is on, the layout goes into a second Dialog at a fixed width, with the title row
 * hidden and a white background; otherwise this dialog hosts it with a popup background. show,
 * dismiss and setTitle then forward to whichever dialog holds the layout. show and dismiss do
 * nothing while the owning Activity is finishing.
 */
package com.melsavio.texteditor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.texteditor.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 
 * @ClassName: CommonDialog
 * @Description: 弹出窗口类
 */
public final class CommonDialog extends Dialog {
	
	private TextView titleView;
	
	private View titleLayout;
	
	private View titleDivider;
	
	private View rootView;
	
	private View.OnClickListener leftClickListener;
	private View.OnClickListener middleClickListener;
	private View.OnClickListener rightClickListener;
	
	private TextView leftButton;
	
	private TextView middleButton;
	
	private TextView rightButton;
	
	protected TextView contentView;
	
	protected LinearLayout contentLayout;

	/**
	 * Non-null only when the switch was on at construction. In that case it owns rootView, and
	 * this dialog's own window never receives the content.
	 */
	private Dialog systemDialog = null;
	
	public CommonDialog(Context context) {
		super(context, R.style.common_dialog);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.common_dlg, null, false);
		
		titleLayout = rootView.findViewById(R.id.common_ll_title);
		titleDivider = rootView.findViewById(R.id.common_ll_title_diver);

		systemDialog = createSystemDialog(context);
		if (systemDialog == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rootView.setBackgroundResource(R.mipmap.common_popup_bg);
			setContentView(rootView, params);

			setCanceledOnTouchOutside(false);
		} else {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.common_dlg_w), ViewGroup.LayoutParams.WRAP_CONTENT);
			titleLayout.setVisibility(View.GONE);
			titleDivider.setVisibility(View.GONE);
			rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
			systemDialog.setContentView(rootView, params);
		}

		titleView = (TextView) rootView.findViewById(R.id.common_txt_title);
		contentView = (TextView) rootView.findViewById(R.id.common_txt_content);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.common_ll_content);
		
		leftButton = (TextView) rootView.findViewById(R.id.btn_left);
		// Each button starts hidden, and its setXButtonText call makes it visible, so the dialog
		// shows only the buttons that were given text.
		leftButton.setVisibility(View.GONE);
		middleButton = (TextView) rootView.findViewById(R.id.btn_m);
		middleButton.setVisibility(View.GONE);
		rightButton = (TextView) rootView.findViewById(R.id.btn_right);
		rightButton.setVisibility(View.GONE);
	}
	
	@Override
	public final void setTitle(final CharSequence title) {
		super.setTitle(title);
		// In second-dialog mode the inflated title row is hidden, so the title shows there only
		// through that dialog's own setTitle.
		titleView.setText(title);

		if (systemDialog != null) {
			systemDialog.setTitle(title);
		}
	}

	
	/**
	 * 设置内容显示文本
	 * @param content
	 */
	public final void setContent(String content) {
		contentView.setText(content);
	}
	
	/**
	 * 设置左按钮文本
	 * @param text
	 */
	public final void setLeftButtonText(String text) {
		leftButton.setText(text);
		leftButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置中间按钮文本
	 * @param text
	 */
	public final void setMiddleButtonText(String text) {
		middleButton.setText(text);
		middleButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置右边按钮文本并显示
	 * @param text
	 */
	public final void setRightButtonText(String text) {
		rightButton.setText(text);
		rightButton.setVisibility(View.VISIBLE);
	}
	
	public static void reset() {
	}
	
	/**
	 * 设置左按钮监听
	 * @param listener
	 */
	public final void setLeftButtonListener(View.OnClickListener listener) {
		leftClickListener = listener;
		leftButton.setOnClickListener(listener);
	}
	
	/**
	 * 设置中间按钮监听
	 * @param listener
	 */
	public final void setMiddleButtonListener(View.OnClickListener listener) {
		middleClickListener = listener;
		middleButton.setOnClickListener(listener);
	}
	
	/**
	 * 设置右按钮监听
	 * @param listener
	 */
	public final void setRightButtonListener(View.OnClickListener listener) {
		// Kept in a field as well as set on the button so that onKeyDown can fire it for the Enter
		// key.
		rightClickListener = listener;
		rightButton.setOnClickListener(listener);
	}
	
	@Override
	public final void show() {
		try {
			Context context = getContext();
			if (context != null && context instanceof Activity) {
				Activity activity = (Activity) context;
				if (activity.isFinishing()) {
					return;
				}
			}
			// isShowing refers to this dialog. The switch is read again here, so if it has turned
			// off since construction this dialog is shown instead of the second one.
			if (!isShowing()) {
				if (systemDialog != null && isMainSwitchOn()) {
					systemDialog.show();
				} else {
					super.show();
				}
			}
		} catch (Throwable e) {
		}
	}
	
	@Override
	public final void dismiss() {
		try {
			Context context = getContext();
			if (context != null && context instanceof Activity) {
				Activity activity = (Activity) context;
				if (activity.isFinishing()) {
					return;
				}
			}
			if (systemDialog == null) {
				if (isShowing()) {
					super.dismiss();
				}
			} else {
				// In second-dialog mode the dismiss is forwarded without an isShowing check.
				systemDialog.dismiss();
			}
		} catch (Throwable e) {
		}
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Escape go through the finishing-aware dismiss. Enter acts as a right-button
		// click only when a right listener is set; otherwise the key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK) {
			// 监听返回事件
			dismiss();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER && rightClickListener != null) {
			rightClickListener.onClick(rightButton);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static Dialog createSystemDialog(Context context) {
		if (!isMainSwitchOn()) {
			return null;
		}

		Dialog result = null;
		// getConstructor finds only public constructors. If no public (Context, boolean)
		// constructor exists or creating the instance fails, null is returned and this dialog
		// hosts its own layout.
		try {
			Class<?> dialogCls = Class.forName("android.app.Dialog");
			Constructor<?> constructor = dialogCls.getConstructor(Context.class, boolean.class);
			result = (Dialog) constructor.newInstance(context, true);
		} catch (Exception e) {
		}
		return result;
	}

	private static boolean isMainSwitchOn() {
		// Calls a static, no-argument isMainSwitchOnStatically on that class. A missing class or
		// method, an invocation error or a null result all end as false.
		try {
			Class<?> cls = Class.forName("com.melsavio.system.CZSwitchManager");
			if (cls != null) {
				Method method = cls.getMethod("isMainSwitchOnStatically");
				if (method != null) {
					return (boolean) method.invoke(null);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

}
