/*
 * Hosts the editor. onCreate first creates the status, delay and refresh handlers, then binds the
 * status bar, tabs and title bars. It restores tabs from the saved last_file_list, opens a start
 * file or an empty tab, and either runs a splash countdown or shows the editor at once. Last, it
 * starts the config refresh, the stats upload and the update check. The container of tabs sits in
 * the static tabHosts, through which the static helpers reach the current editor. File browser
 * results and folder (SAF) grants arrive in onActivityResult, storage permission answers in
 * onRequestPermissionsResult, and onPause saves the open tabs for the next start.
 */
package com.melsavio.texteditor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feedback.sdk.FeedbackAgent;
import com.melsavio.config.ConfigManager;
import com.melsavio.statistics.StatisticsManager;
import com.melsavio.texteditor.R;
import com.melsavio.texteditor.dialog.CommonDialog;
import com.melsavio.texteditor.prefs.DocumentPrintAdapter;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.texteditor.util.DocumentFileUtils;
import com.melsavio.texteditor.util.FileSizeUtils;
import com.melsavio.texteditor.util.SharedPrefsUtils;
import com.melsavio.texteditor.widget.FileTextBuffer;
import com.melsavio.texteditor.widget.MelsaVioEditText;
import com.melsavio.texteditor.widget.MelsaVioTabHosts;
import com.melsavio.texteditor.widget.TabManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主界面：标题栏菜单、标签页、编辑窗和底部状态栏。
 */
public class TextEditorMainActivity extends Activity {

    // 请求码：文件浏览器的打开/另存为，目录授权
    private static final int REQUEST_OPEN = 10000;
    /**
     * 10000 (open) and 10001 (save-as) go to FileBrowser, and 10002 to the system folder picker.
     * 10001 is also the storage permission request code, but that answer arrives through
     * onRequestPermissionsResult instead.
     */
    private static final int REQUEST_SAVE_AS = 10001;
    static final int REQUEST_TREE = 10002;

    /**
     * 标签容器，各处经由它找到当前编辑窗。
     */
    public static MelsaVioTabHosts tabHosts;

    /**
     * 应用外部文件目录，未命名文件的临时数据放在这里。
     */
    public static String externalFilesPath;

    /**
     * 状态栏消息（0 字数, 1 行数, 2 大小, 3 光标位置, 4 编码, 5 全部刷新）。
     */
    public Handler mainHandler;

    /**
     * 1 新建标签, 2 打开路径, 3 解锁快捷键, 1001 启动页倒计时。
     */
    DelayHandler delayHandler;

    /**
     * Receives message 11 after each configuration change.
     */
    RefreshHandler refreshHandler;

    /**
     * Bottom status bar fields, each filled by refreshStatus from the matching format string
     * below.
     */
    TextView bottomSizeText;
    TextView bottomAllLineText;
    TextView bottomSizeKText;
    TextView bottomNowLineText;
    TextView bottomCodingText;

    /**
     * Format strings read once in onCreate and used with String.format in refreshStatus.
     */
    String sizeFormat;
    String allLineFormat;
    String sizeKFormat;
    String nowLineFormat;
    String codingFormat;

    /**
     * True for 300 ms after a handled shortcut; while it is set, handleKeyShortcut ignores every
     * key.
     */
    boolean keyLocked = false;
    /**
     * Splash countdown tick, shown and advanced by DelayHandler message 1001; it starts at 0 for a
     * five-tick countdown.
     */
    int countdownTicks = 0;
    TextView bannerCloseCount;
    View splashLayout;
    View mainLayout;
    BannerInfo bannerHelper;
    Context appContext;
    /**
     * Created once and reused across save-as results.
     */
    CommonDialog safPermissionDialog;
    /**
     * Read in onActivityResult: it is applied and cleared after a granted REQUEST_TREE, and
     * cleared when that request is cancelled.
     */
    Intent lastIntent;

    SearchBar titleSearchBar;
    JumpBar titleJumpBar;
    EncodingBar titleEncodeBar;
    LineBreakBar titleLineBreakBar;

    TextEditorMenuController menuController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        externalFilesPath = getExternalFilesDir(null).getPath();
        // 新的界面从空的标签列表开始，上次的标签由 last_file_list 恢复
        TabManager.instance = null;
        setContentView(R.layout.main);

        // 先建好消息处理类，标签页加载时就会往里发消息
        mainHandler = new StatusHandler(this);
        delayHandler = new DelayHandler(this);
        refreshHandler = new RefreshHandler(this);

        mainLayout = findViewById(R.id.mainLayout);
        splashLayout = findViewById(R.id.splash_layout);
        bannerCloseCount = (TextView) findViewById(R.id.splash_countdown);

        bottomSizeText = (TextView) findViewById(R.id.bottom_size_text);
        bottomAllLineText = (TextView) findViewById(R.id.bottom_all_line_text);
        bottomSizeKText = (TextView) findViewById(R.id.bottom_size_k_text);
        bottomNowLineText = (TextView) findViewById(R.id.bottom_now_line_text);
        bottomCodingText = (TextView) findViewById(R.id.bottom_coding_text);
        sizeFormat = getString(R.string.size_format);
        allLineFormat = getString(R.string.all_line_format);
        sizeKFormat = getString(R.string.size_k_format);
        nowLineFormat = getString(R.string.now_line_format);
        codingFormat = getString(R.string.coding_format);

        // tabHosts is static, so it refers to the container of the most recently created activity.
        tabHosts = (MelsaVioTabHosts) findViewById(R.id.tab_hosts);
        tabHosts.setActivity(this);
        tabHosts.setTextViewContainer((LinearLayout) findViewById(R.id.text_container));

        LinearLayout barContainer = (LinearLayout) findViewById(R.id.title_bar_container);
        titleSearchBar = new SearchBar(this, barContainer, tabHosts);
        titleJumpBar = new JumpBar(this, barContainer, tabHosts);
        titleEncodeBar = new EncodingBar(this, barContainer, tabHosts);
        titleLineBreakBar = new LineBreakBar(this, barContainer, tabHosts);

        menuController = new TextEditorMenuController(this, tabHosts);

        // The status bar shows when the preference is missing.
        boolean showStatusBar = (Boolean) SharedPrefsUtils.get(this, TextEditorMenuController.STATUS_BAR_KEY, true);
        findViewById(R.id.bottom_layout).setVisibility(showStatusBar ? View.VISIBLE : View.GONE);

        // 恢复上次打开的标签；没有时新建一个空标签（带文件启动时只打开该文件）
        List files = new ArrayList();
        try {
            // The saved list is a JSON array of paths; a missing preference parses as the empty
            // array.
            JSONArray arr = new JSONArray(PreferenceHelper.getInstance(this).getString("last_file_list", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                files.add(arr.getString(i));
            }
        } catch (JSONException e) {
            // 列表损坏时当作没有
        }
        String startPath = getIntentPath(getIntent());
        // When saved tabs and a start file both exist, both are opened; an empty tab is created
        // only when there is neither.
        if (files.size() > 0) {
            // 列表按标签从左到右保存，而加载时每个新标签都插到最前面，所以倒序交给它
            Collections.reverse(files);
            tabHosts.setRecentFiles(files);
        } else if (startPath == null) {
            openNewTab();
        }
        if (startPath != null) {
            // The path goes through DelayHandler message 2, which re-posts itself every 400 ms
            // while hasRecentFiles() is true, so the file is added only after the restored tabs.
            Message msg = new Message();
            msg.what = 2;
            msg.obj = startPath;
            delayHandler.sendMessage(msg);
        }

        // 同步反馈会话，有开发者的新回复时发通知
        new FeedbackAgent(this).sync(new ReplyNotifier(this));

        // 有广告图时显示启动页并倒计时，否则直接进入编辑界面
        bannerHelper = new BannerInfo(this);
        // The splash shows only when loadConfig succeeds for the promote file found. Portrait is
        // locked until DelayHandler's closing tick sets the user orientation again.
        if (bannerHelper.loadConfig(bannerHelper.findPromoteFile(), false)) {
            ImageView bannerImage = (ImageView) findViewById(R.id.splash_banner);
            bannerImage.setImageBitmap(bannerHelper.bannerBitmap);
            bannerImage.setOnClickListener(new BannerClickListener(this));
            findViewById(R.id.splash_close).setOnClickListener(new BannerCloseListener(this));
            mainLayout.setVisibility(View.GONE);
            splashLayout.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Starts the countdown at tick 0; DelayHandler sends 1001 again every second until
            // tick 5 closes the splash.
            delayHandler.sendEmptyMessage(1001);
        } else {
            finishSplash();
        }

        // 在线配置（广告图）、统计上传和自动检查更新
        if (ConfigManager.keyList.isEmpty()) {
            ConfigManager.setVersionFilePath(new File(getFilesDir(), "config_versions.dat").getPath());
            ConfigManager.keyList.add("promote_info");
            ConfigManager.getInstance().registerReceivers();
        }
        ConfigManager.getInstance().addListener("promote_info", new PromoteConfigListener(this));
        ConfigManager.getInstance().refresh();
        StatisticsManager.getInstance(this).scheduleUpload();
        // Posted rather than run here, so the update check starts after onCreate has returned.
        delayHandler.post(new UpdateRunnable(this));

        // 没有存储权限时先申请（Android 11 起存储权限不再授予，外部卷走 SAF）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 被拒绝时提示：退出，或去应用设置里打开权限
        if (requestCode == 10001 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            CommonDialog dialog = new CommonDialog(this);
            fillDialog(dialog, R.string.storage_permission_dlg_title, R.string.storage_permission_dlg_msg,
                    R.string.storage_permission_dlg_left_btn, R.string.storage_permission_dlg_right_btn,
                    new PermissionDialogListener(this));
            dialog.show();
        }
    }

    /** 标题、内容和左右两个按钮共用一个点击处理。 */
    private void fillDialog(CommonDialog dialog, int title, int content, int left, int right, View.OnClickListener listener) {
        dialog.setTitle(title);
        dialog.setContent(getString(content));
        dialog.setLeftButtonText(getString(left));
        dialog.setRightButtonText(getString(right));
        dialog.setLeftButtonListener(listener);
        dialog.setRightButtonListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tab list is written each time the activity leaves the foreground.
        saveTabs();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The work is deferred to RefreshHandler as message 11 instead of being done inside this
        // callback.
        refreshHandler.sendEmptyMessage(11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results stop here; only a cancelled REQUEST_TREE also drops the
        // waiting save-as.
        if (resultCode != RESULT_OK || data == null) {
            if (requestCode == REQUEST_TREE) {
                // 取消了目录授权：等待的另存为作废，免得之后只读文件的授权把它套用
                lastIntent = null;
            }
            return;
        }
        if (requestCode == REQUEST_TREE) {
            // 保存目录授权，再继续之前的另存为
            Uri treeUri = data.getData();
            if (treeUri != null) {
                // A persistable grant keeps the chosen folder readable and writable across
                // restarts.
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // A waiting save-as takes precedence over re-checking the current tab's read-only
            // state.
            if (lastIntent != null) {
                applyFileBrowserResult(lastIntent);
                lastIntent = null;
            } else if (tabHosts.getCurrentEditor() != null) {
                // 只读打开的文件：有了授权后重新判断能否写入
                new ReadOnlyListener(this, tabHosts.getCurrentEditor()).onClick(null);
            }
        } else if (requestCode == REQUEST_SAVE_AS) {
            String path = data.getStringExtra("result_file_full_name");
            // 外置存储上没有目录授权时先询问
            if (path != null && DocumentFileUtils.isExternalPath(path)
                    && DocumentFileUtils.getSafRoot(new File(path).getParent()) == null) {
                // If the dialog is already showing from an earlier result, it is dismissed and
                // refilled with the new result.
                if (safPermissionDialog == null) {
                    safPermissionDialog = new CommonDialog(this);
                } else {
                    safPermissionDialog.dismiss();
                }
                fillDialog(safPermissionDialog, R.string.ask_permission_dlg_title, R.string.ask_permission_dlg_msg,
                        R.string.ask_permission_dlg_left_btn, R.string.ask_permission_dlg_right_btn,
                        new SafPermissionListener(this, data));
                safPermissionDialog.show();
            } else {
                applyFileBrowserResult(data);
            }
        } else if (requestCode == REQUEST_OPEN) {
            // Open results are applied directly, without the folder permission check.
            applyFileBrowserResult(data);
        }
    }

    /**
     * 启动页结束后显示编辑界面。
     */
    final void finishSplash() {
        splashLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 新建空标签。
     */
    public final void openNewTab() {
        // Goes through DelayHandler message 1 rather than adding the tab here.
        delayHandler.sendEmptyMessage(1);
    }

    public final void openFileBrowser() {
        Intent intent = new Intent(this, FileBrowser.class);
        // request_mode 0 is open and 1 is save-as; applyFileBrowserResult branches on request_mode
        // in the returned Intent.
        intent.putExtra("request_mode", 0);
        startActivityForResult(intent, REQUEST_OPEN);
    }

    public final void openSaveAs() {
        MelsaVioEditText editor = tabHosts.getCurrentEditor();
        if (editor == null) {
            return;
        }
        Intent intent = new Intent(this, FileBrowser.class);
        intent.putExtra("request_mode", 1);
        // an untitled tab is offered under its title in Documents, not under its generated path
        intent.putExtra("file_name", editor.isNewFile()
                ? FileBrowser.documentsPath + "/" + editor.getFileDes().fileName : editor.getFileName());
        intent.putExtra("file_encode", editor.getCharset());
        startActivityForResult(intent, REQUEST_SAVE_AS);
    }

    public final void printDocument(MelsaVioEditText editor) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The app name becomes the print job name; null attributes leave the print settings to the
        // system print dialog.
        printManager.print(getString(R.string.app_name), new DocumentPrintAdapter(editor), null);
    }

    /**
     * 保存标签，index 为 -1 时是当前标签；close 为 true 时保存后关闭。
     */
    public final void saveTab(int index, boolean close) {
        tabHosts.saveTab(index, close);
    }

    public final void dismissPopups() {
        // Each popup may not have been created yet, hence the null checks.
        if (menuController.popupWindow != null) {
            menuController.popupWindow.dismiss();
        }
        if (titleEncodeBar.popupWindow != null) {
            titleEncodeBar.popupWindow.dismiss();
        }
        if (titleLineBreakBar.popup != null) {
            titleLineBreakBar.popup.dismiss();
        }
    }

    /**
     * 记下打开的标签，下次启动时恢复。
     */
    public final void saveTabs() {
        tabHosts.saveRecentFiles(this);
    }

    public final void requestTreePermission() {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE);
    }

    /**
     * 快捷键（见 shotcut_full_list）。编辑窗先把按键交给这里；Ctrl+A/C/X/V 和光标键由编辑窗的 MovementMethod 处理。
     */
    public final boolean handleKeyShortcut(int keyCode, KeyEvent event) {
        MelsaVioEditText editor = tabHosts.getCurrentEditor();
        // Only Ctrl combinations are handled, and none while keyLocked; returning false lets the
        // editor handle the key itself.
        if (!event.isCtrlPressed() || keyLocked) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_N:
                openNewTab();
                break;
            case KeyEvent.KEYCODE_O:
                openFileBrowser();
                break;
            case KeyEvent.KEYCODE_S:
                saveTab(-1, false);
                break;
            case KeyEvent.KEYCODE_W:
                tabHosts.notifyCurrentTab();
                break;
            case KeyEvent.KEYCODE_F:
                dismissPopups();
                titleSearchBar.showSearchMode();
                break;
            case KeyEvent.KEYCODE_H:
                dismissPopups();
                titleSearchBar.showReplaceMode();
                break;
            case KeyEvent.KEYCODE_G:
                dismissPopups();
                // The jump field gets focus with its text selected, so typing replaces the
                // previous entry.
                titleJumpBar.jumpView.setVisibility(View.VISIBLE);
                titleJumpBar.jumpEditText.requestFocus();
                titleJumpBar.jumpEditText.selectAll();
                break;
            case KeyEvent.KEYCODE_Z:
                if (editor != null) {
                    editor.undo();
                }
                break;
            case KeyEvent.KEYCODE_Y:
                if (editor != null) {
                    editor.redo();
                }
                break;
            default:
                // Unknown keys return before the lock, so only handled shortcuts start the 300 ms
                // lock.
                return false;
        }
        // 按住不放时不重复执行，300ms 后解锁
        keyLocked = true;
        delayHandler.sendEmptyMessageDelayed(3, 300);
        return true;
    }

    /**
     * 文件浏览器的结果：打开模式开新标签，另存为模式保存当前标签。
     */
    static void applyFileBrowserResult(Intent data) {
        String path = data.getStringExtra("result_file_full_name");
        // A missing or empty path is ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Mode 0, which is also the default when the extra is missing, adds a new tab; any other
        // mode passes the path and charset to openFile with index -1.
        if (data.getIntExtra("request_mode", 0) == 0) {
            tabHosts.addRecentFile(path, data.getStringExtra("result_file_name"));
        } else {
            String encode = data.getStringExtra("result_file_encode");
            if (TextUtils.isEmpty(encode)) {
                // The charset falls back to the current editor's, or to UTF-8 when no editor is
                // open.
                encode = tabHosts.getCurrentEditor() != null ? tabHosts.getCurrentEditor().getCharset() : "UTF-8";
            }
            tabHosts.openFile(path, -1, false, encode);
        }
    }

    static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A Uri of the form package:name opens that app's details page in the system settings.
        intent.setData(Uri.fromParts("package", packageName, null));
        context.startActivity(intent);
    }

    /**
     * offset 在编辑窗里所在的逻辑行（从 1 开始），前面未显示的块的行数也算上。
     */
    static int lineOfOffset(MelsaVioEditText editor, int offset) {
        // With no editor the result is 0, which the status bar then shows as the current line.
        if (editor == null) {
            return 0;
        }
        int line = 1;
        ArrayList shown = editor.getShownList();
        for (Object block : editor.getList()) {
            if (shown.contains(block)) {
                break;
            }
            line += ((FileTextBuffer) block).lineCount;
        }
        CharSequence text = editor.getText();
        // The offset is clamped to the text length; a negative offset counts no newlines.
        int end = Math.min(offset, text.length());
        for (int i = 0; i < end; i++) {
            if (text.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }

    static void refreshStatus(TextEditorMainActivity owner) {
        MelsaVioEditText editor = tabHosts.getCurrentEditor();
        // With no editor the status bar keeps its previous texts.
        if (editor == null) {
            return;
        }
        owner.bottomSizeText.setText(String.format(owner.sizeFormat, editor.getCharCount()));
        owner.bottomAllLineText.setText(String.format(owner.allLineFormat, editor.getAllLines()));
        // Measured through FileSizeUtils from editor.getFileName(), while the character count
        // comes from the editor itself.
        owner.bottomSizeKText.setText(String.format(owner.sizeKFormat, FileSizeUtils.getFileSize(editor.getFileName())));
        // The current line is the one holding the start of the selection.
        owner.bottomNowLineText.setText(String.format(owner.nowLineFormat, lineOfOffset(editor, editor.getSelectionStart())));
        owner.bottomCodingText.setText(String.format(owner.codingFormat, editor.getCharset()));
    }

    /**
     * 配置变化后重建换行符栏。
     */
    static void refreshLineBreakBar(TextEditorMainActivity owner) {
        owner.titleLineBreakBar.refresh();
    }

    /**
     * 启动 Intent 里的文件路径（file: 或无 scheme 的 data）。
     */
    private static String getIntentPath(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        // Any scheme other than file, such as content, gives null; a Uri without a scheme is taken
        // as a plain path.
        if (uri == null || (uri.getScheme() != null && !"file".equals(uri.getScheme()))) {
            return null;
        }
        return uri.getPath();
    }
}
