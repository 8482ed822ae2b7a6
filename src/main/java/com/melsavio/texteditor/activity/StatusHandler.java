/*
 * Updates the activity's bottom status bar from messages. Code 0 sets the file size, 1 the total
 * lines, 2 the size text, 3 the current line from a character offset, 4 the coding text, and 5
 * runs a full refresh. Each case formats its value with a format string held on the activity.
 */
package com.melsavio.texteditor.activity;

import android.os.Handler;
import android.os.Message;

import com.melsavio.texteditor.widget.FileTextBuffer;

/**
 * 处理{@link Message}消息
 *
 */
final class StatusHandler extends Handler {

    // 成员属性
    //--------------------------------------------------------------------------------
    /**
     * 代理Activity。
     */
    final TextEditorMainActivity owner;

    // 对外接口方法
    //--------------------------------------------------------------------------------
    // 构造函数
    StatusHandler(TextEditorMainActivity mainActivity) {
        super();
        owner = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case 0: // 更新文件大小
                // The larger of arg1 and arg2 is shown; for example, arg1 = 120 and arg2 = 300
                // displays 300.
                if (msg.arg1 >= msg.arg2) {
                    owner.bottomSizeText.setText(String.format(owner.sizeFormat, msg.arg1));
                } else {
                    owner.bottomSizeText.setText(String.format(owner.sizeFormat, msg.arg2));
                }
                break;
            case 1: // 更新总行数
                // Each line-count update also resets the static FileTextBuffer.sLastSaveMode to 0.
                FileTextBuffer.sLastSaveMode = 0;
                owner.bottomAllLineText.setText(String.format(owner.allLineFormat, msg.arg1));
                break;
            case 2:
                // Only the exact string "0.00B" is shortened to "0B"; msg.obj must be non-null
                // here, because equals is called on it.
                if (msg.obj.equals("0.00B")) {
                    msg.obj = "0B";
                }
                owner.bottomSizeKText.setText(String.format(owner.sizeKFormat, msg.obj));
                break;
            case 3:
                // The character offset in arg1 is turned into a line number by lineOfOffset on the
                // current editor.
                int line = TextEditorMainActivity.lineOfOffset(TextEditorMainActivity.tabHosts.getCurrentEditor(), msg.arg1);
                owner.bottomNowLineText.setText(String.format(owner.nowLineFormat, line));
                break;
            case 4:
                owner.bottomCodingText.setText(String.format(owner.codingFormat, msg.obj));
                break;
            case 5:
                try {
                    // Any exception from refreshStatus is swallowed, so a failed refresh leaves
                    // the old status text in place.
                    TextEditorMainActivity.refreshStatus(owner);
                } catch (Exception e) {
                    // 忽略
                }
                break;
        }
    }
}
