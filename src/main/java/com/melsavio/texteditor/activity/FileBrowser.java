/*
 * Lets the user browse storage to pick a file to open, or to choose a folder, name and encoding
 * for a save-as. The "request_mode" extra picks the mode, and onCreate shows the matching layout.
 * showDirectory rebuilds the breadcrumb buttons and the file list for a folder. showRecentFiles
 * swaps in the recent-files list read from preferences. Helper listener classes call the static
 * openDirectory, selectEncoding and showRecentFiles with this activity. They share fields such as
 * currentPath, fileAdapter and sdCardPath. Choosing a file in open mode returns its path through
 * the launching intent and finishes the activity.
 */
package com.melsavio.texteditor.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.texteditor.util.Charsets;
import com.melsavio.texteditor.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * File Browser View Activity
 */
public class FileBrowser extends ListActivity {

	/**
	 * These paths are computed once, when the class loads, from the primary external storage root.
	 */
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
	public static final String documentsPath = externalStoragePath + "/" + "Documents";
	static final String downloadPath = externalStoragePath + "/" + "Download";

	public static final String tempPath = Environment.getExternalStorageDirectory().getPath()+ "/czettmp";

	/**
	 * Static, so the value found by findSdCardPath persists across instances of this activity;
	 * when it is empty, showDirectory builds the breadcrumb from internal storage only.
	 */
	public static String sdCardPath;

	/**
	 * Holds FileItem objects built by showRecentFiles; it is cleared each time that list is
	 * rebuilt.
	 */
	ArrayList recentList = new ArrayList(); //最近访问文件列表

	String currentPath = ""; 	// 当前浏览中的目录

	private ArrayList currentFiles; //当前列表文件 ( 文件对象列表)

	/**
	 * When above zero, showDirectory scrolls the new list back to this position, or one step
	 * earlier if the list is now too short.
	 */
	private int selectionIndex; //当前列表上下文件索引偏移

	LinearLayout pathButtonsLayout; //路径按钮 (SCROLL) 父视图

	FileListAdapter fileAdapter; //当前浏览目录文件列表 适配器

	/**
	 * 0 means open mode; any other value switches onCreate to the save-as layout.
	 */
	int requestMode = 0;

	EditText filenameInput;

	private View.OnClickListener titleClickListener = new TabClickListener(this);

	//顶部当前打开目录按钮
	TextView openTitleView;
	//当前打开目录按钮下方线条 背景置灰/蓝
	View openTitleUnderline;

	// 顶部最近访问按钮 点击后作用当前目录也可选择以前访问的文件
	TextView recentTitleView;
	View recentTitleUnderline;

	//路径按钮列表(水平SCROLL 父视图)
	View pathScrollView;
	//空文件/文件夹提示 需要的时候显示
	View emptyView;

	SaveAsEncodingAdapter menuAdapter;

	/**
	 * Only the save-as branch of onCreate creates this popup, so it stays null in open mode.
	 */
	PopupWindow menuPopup = null;

	TextView encodingView; //编码选择 按钮

	View cleanButton;

	private List menuItems = new ArrayList();

	Intent intent;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.mipmap.common_popup_bg);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//重要

		// requestWindowFeature has to come before setContentView; Android rejects feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.file_bowsers);

		getListView().setFastScrollEnabled(true);

		//路径按钮列表(水平SCROLL视图)
		pathButtonsLayout = (LinearLayout) findViewById(R.id.pathButtons); //路径按钮 父视图?

		//编码选择
		encodingView = (TextView)findViewById(R.id.encode_spinner_saveas);
		encodingView.setOnClickListener(new ShowMenuClickListener(this));

		//文件名输入框
		filenameInput = (EditText) findViewById(R.id.editTextFilename);
		filenameInput.setOnEditorActionListener(new FileNameEditorActionListener(this));

		// 当前目录 title按钮
		View openBowserView = findViewById(R.id.title_open_bowser);
		//当前目录 title 文字
		openTitleView = (TextView)findViewById(R.id.title_bowser);
		//当前目录 title 背景
		openTitleUnderline = findViewById(R.id.title_bowser_bot);
		openTitleView.setTextColor(getResources().getColor(R.color.text_blue));
		openTitleUnderline.setBackgroundColor(getResources().getColor(R.color.line_blue));
		openBowserView.setOnClickListener(titleClickListener); //当前目录 title 监听

		//最近访问 title 按钮
		View recentView = findViewById(R.id.title_open_recent);
		recentTitleView = (TextView)findViewById(R.id.title_recent);
		recentTitleUnderline = findViewById(R.id.title_recent_bot);
		recentTitleView.setTextColor(getResources().getColor(R.color.text_black));
		recentTitleUnderline.setBackgroundColor(getResources().getColor(R.color.white));
		recentView.setOnClickListener(titleClickListener); //最近访问 title 监听

		//水平路径滚动按钮列表父视图
		pathScrollView = findViewById(R.id.horizontalScrollView1); //水平SCROLL视图
		pathScrollView.setVisibility(View.VISIBLE);

		//空文件/目录提示视图(当前浏览目录无可显示文件时显示 此时SCROLL视图不显示)
		emptyView = findViewById(R.id.empty); //空文件/文件夹提示

		intent = getIntent();

		String filename = intent.getStringExtra("file_name"); //初始文件打开填充
		String fileEncode = intent.getStringExtra("file_encode"); //初始文件打开填充
		requestMode = intent.getIntExtra("request_mode", 0); //获取主Activity 发来的请求模式 默认0 - 打开
		// The parent folder of the passed file becomes the starting folder, but in open mode the
		// branch below replaces it with Documents.
		if (!TextUtils.isEmpty(filename)) {
			File file = new File(filename);
			currentPath = file.getParent(); //初始路径
			filenameInput.setText(file.getName()); // 设置文件名输入框显示
			encodingView.setText(fileEncode); //设置编码类型按钮显示
		}

		// 保存 (另存为模式)
		View saveFileNameLayout = findViewById(R.id.save_file_name); //保存文件名对话框 布局
		View saveFileEncodeLayout = findViewById(R.id.save_file_encode); //保存编码类型对话框 布局

		// 打开 (普通模式)
		View okLinearLayout = findViewById(R.id.okLinearLayout); //打开文件对话框 布局
		okLinearLayout.setVisibility(View.VISIBLE);
		saveFileNameLayout.setVisibility(View.GONE);
		saveFileEncodeLayout.setVisibility(View.GONE);

		TextView btnGo = (TextView) findViewById(R.id.btnOK); //OK 按钮
		View saveTitle = findViewById(R.id.title_Save); //保存模式 使用的TITLE
		View openTitle = findViewById(R.id.title); //打开/其它模式 使用的TITLE
		//打开 模式
		if (requestMode == 0) {
			// Open mode always starts in internal storage/Documents and creates that folder if it
			// is missing.
			currentPath = documentsPath;
			ensureDirectory(currentPath); //确保当前浏览目录存在
			okLinearLayout.setVisibility(View.VISIBLE);
			saveFileNameLayout.setVisibility(View.GONE);
			saveFileEncodeLayout.setVisibility(View.INVISIBLE);
			saveTitle.setVisibility(View.GONE);
			openTitle.setVisibility(View.VISIBLE);

		} else { // 如果不是打开模式(另存为 模式）
			if (!TextUtils.isEmpty(filename)) {
				File file = new File(filename);
				currentPath = file.getParent(); //初始路径
				String sourceFileName = file.getName();
				filenameInput.setText(sourceFileName);
				filenameInput.requestFocus();
				// Preselects the name up to the first dot so typing replaces only the base name.
				// For "notes.tar.gz" the selection is 0 to 5, "notes"; a name with no dot is
				// selected whole.
				if (!TextUtils.isEmpty(sourceFileName)) {
					int fileNameLength = sourceFileName.length();
					int index = fileNameLength;
					if (sourceFileName.contains(".")) {
						index = sourceFileName.indexOf(".");
					}
					filenameInput.setSelection(0, index);
				}
			}
			saveFileNameLayout.setVisibility(View.VISIBLE);
			saveFileEncodeLayout.setVisibility(View.VISIBLE);
			saveTitle.setVisibility(View.VISIBLE);
			openTitle.setVisibility(View.GONE);
			btnGo.setText(R.string.save);

			menuItems.clear();
			// The popup offers exactly the entries of Charsets.encodings, in that order.
			Collections.addAll(menuItems, Charsets.encodings);
			menuAdapter = new SaveAsEncodingAdapter(this, this, menuItems);
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			View view = inflater.inflate(R.layout.menu_view, null);
			view.setBackgroundResource(R.mipmap.common_popup_bg);

			View mMainView = findViewById(R.id.mainLayout);
			menuPopup = new PopupWindow(mMainView);
			menuPopup.setContentView(view);
			menuPopup.setWidth(LayoutParams.WRAP_CONTENT);
			menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
			ListView menuList = (ListView)view.findViewById(R.id.list);
			menuList.setAdapter(menuAdapter);
			menuList.setOnItemClickListener(new SaveAsEncodingClickListener(this));
			menuPopup.setFocusable(true);
			menuPopup.setOutsideTouchable(true);
			menuPopup.setBackgroundDrawable(new BitmapDrawable());
		}


		//打开/另存为 OK 按钮
		btnGo.setOnClickListener(new OpenFileClickListener(this));

		TextView cancelButton = (TextView) findViewById(R.id.btncancel); //取消按钮
		cancelButton.setOnClickListener(new CancelClickListener(this));

		cleanButton = findViewById(R.id.btnclean);
		cleanButton.setOnClickListener(new ClearRecentClickListener(this));

		// Has to run before showDirectory, because the breadcrumb and the shortcut entries depend
		// on sdCardPath.
		findSdCardPath(this);

		// 载入目录文件列表
		showDirectory(new File(currentPath));
	}

	static void openDirectory(FileBrowser browser, File file) {
		browser.showDirectory(file);
	}

	/**
	 * 显示选中的编码并关闭编码菜单
	 */
	static void selectEncoding(FileBrowser browser, String encoding) {
		browser.encodingView.setText(encoding);
		browser.menuPopup.dismiss();
	}

	/**
	 * 载入最近访问文件列表
	 */
	static void showRecentFiles(FileBrowser browser) {
		// Cleared first so that repeated calls do not stack up duplicate entries.
		browser.recentList.clear();
		ArrayList<String> recentPaths = new ArrayList<>();
		String json = PreferenceHelper.getInstance(browser).getString("recent_file_list", "");
		// The preference holds a JSON array of path strings. Blank and repeated paths are skipped
		// while the first-seen order is kept. A malformed array is ignored, leaving whatever was
		// read before the error.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray array = new JSONArray(json);
				int length = array.length();
				if (length > 0) {
					for (int index = 0; index < length; index++) {
						String recentPath = array.getString(index);
						if (!TextUtils.isEmpty(recentPath) && !recentPaths.contains(recentPath)) {
							recentPaths.add(recentPath);
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		for (String recentPath : recentPaths) {
			if (!TextUtils.isEmpty(recentPath)) {
				File file = new File(recentPath);
				// Only paths that still exist as regular files are listed; deleted files and
				// folders drop out silently.
				if (file.exists() && file.isFile()) {
					FileItem fileItem = new FileItem(browser, file);
					browser.recentList.add(fileItem);
				}
			}
		}
		// The breadcrumb is cleared because the recent list has no folder path of its own.
		browser.pathButtonsLayout.removeAllViews();
		browser.fileAdapter = new FileListAdapter(browser, browser, browser.recentList);
		browser.setListAdapter(browser.fileAdapter);
		// The empty-view hint is attached only when nothing survived; showDirectory detaches it
		// again and hides the clean button.
		if (browser.recentList == null || browser.recentList.size() <= 0) {
			browser.getListView().setEmptyView(browser.emptyView);
		}
		browser.cleanButton.setVisibility(View.VISIBLE);
	}

	private static void findSdCardPath(Context context) {
		// Keeps the last volume whose path is not under the primary storage root; if there is
		// none, sdCardPath keeps its earlier value.
		ArrayList<String> volumePaths = FileUtils.getVolumePaths(context);
		for (String path : volumePaths) {
			if (!path.startsWith(externalStoragePath)) {
				sdCardPath = path;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Check, if a public directory actually exists, and if not, then try to
	 * create it.
	 * 
	 * @param name
	 *            name of the directory to check/create.
	 * 
	 * @return true, if the directory exists, false otherwise.
	 */
	public static boolean ensureDirectory(String name) {
		// Returns true for an existing folder. A missing one is created with mkdir, so it succeeds
		// only when the parent already exists. A regular file with that name gives false.
		File dir = new File(name);
		if (dir.exists() && dir.isDirectory()) {
			return true;
		} else if (!dir.exists()) {
			return dir.mkdir();
		} else {
			return false;
		}
	}

	/**
	 * 显示指定路径目录文件内容
	 * 
	 * @param file
	 * 加载文件列表 优化
	 */
	@SuppressLint("InflateParams")
	private void showDirectory(File file) {

		// Resets the state that showRecentFiles leaves behind before the folder view is rebuilt.
		cleanButton.setVisibility(View.GONE); //最近访问清楚按钮
		getListView().setEmptyView(null); // 清除空文件列表显示
		emptyView.setVisibility(View.GONE); //空文件/目录提示不显示

		//变更当前显示目录路径按钮
		String path;
		try {
			// The canonical form resolves "." and ".." so that the prefix checks below compare
			// normalized paths; if that fails, only "/./" segments are collapsed.
			path = file.getCanonicalPath();
		} catch (IOException e) {
			path = file.getPath().replace("/./", "/");
		}
		currentPath = path; //更新当前浏览目录

		pathButtonsLayout.removeAllViews(); //清除原有按钮
		StringBuilder pathBuilder = new StringBuilder();

		int position = 1;
		if(TextUtils.isEmpty(sdCardPath)){
		}else {
			// A folder on the SD card gets a root button named after the card's folder, and
			// position becomes 0 to mark the card as the base.
			if (currentPath.startsWith(sdCardPath)) {
				PathButton myButton = new PathButton(this,this);
				myButton.setText(new File(sdCardPath).getName());
				myButton.putAttribute("path", sdCardPath); //按钮绑定对应路径
				myButton.setOnClickListener(new PathButtonClickListener(this, (byte) 0));
				pathButtonsLayout.addView(myButton);
				path = currentPath.substring(sdCardPath.length()); //当前按钮对应路径
				pathBuilder.append(sdCardPath);
				position = 0;
			}
		}
		if(position == 1){
			// Any folder outside both the card and primary storage is replaced by Documents, so
			// the browser never shows that outside folder.
			if (!currentPath.startsWith(externalStoragePath)) {
				try {
					path = new File(documentsPath).getCanonicalPath();
				} catch (IOException e) {
					path = documentsPath.replaceAll("/./", "/");
				}
				currentPath = path;
			}
			PathButton myButton = new PathButton(this,this);
			myButton.setText(R.string.internal_storage);
			myButton.putAttribute("path", externalStoragePath); //按钮绑定对应路径
			myButton.setOnClickListener(new PathButtonClickListener(this, (byte) 0));
			pathButtonsLayout.addView(myButton);
			// The part after the root is split into one button per segment. For example, with root
			// "/storage/emulated/0" and folder ".../Documents/notes", the remainder
			// "/Documents/notes" gives the segments "", "Documents" and "notes". The empty segment
			// is skipped, and the others become buttons bound to ".../Documents" and
			// ".../Documents/notes".
			path = currentPath.substring(externalStoragePath.length()); //当前按钮对应路径
			pathBuilder.append(externalStoragePath);
		}

		// 添加新按钮及路径数据
		String[] list = path.split(File.separator);
		for (String name : list) {
			PathButton myButton = new PathButton(this,this);
			if (!TextUtils.isEmpty(name)) {
				myButton.setText(name);
				if (name.equals(File.separator)) {
					pathBuilder.append(File.separator);
				} else {
					pathBuilder.append(File.separator).append(name);
				}

				myButton.putAttribute("path", pathBuilder.toString()); //按钮绑定对应路径
				myButton.setOnClickListener(new PathButtonClickListener(this, (byte) 0));
				// An arrow is placed before every segment button, because the root button is
				// always added first.
				if (pathButtonsLayout.getChildCount() > 0) { //父布局有子对象
					View arrow = getLayoutInflater().inflate(R.layout.arraw_image, null);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_VERTICAL;
					pathButtonsLayout.addView(arrow, params);
				}
				pathButtonsLayout.addView(myButton);
			}
		}
		// 列出当前指定路径下的文件或文件夹
		currentFiles = listSortedFiles(currentPath);
		if (currentFiles != null) {
			// Each shortcut is inserted at index 0, so at the storage root the final order is SD
			// card, Download, Documents, then the real entries, where these folders can appear
			// again.
			boolean hasDocuments = ensureDirectory(documentsPath); //生成内置存储/Documents 目录
			boolean hasDownload = ensureDirectory(downloadPath); //生成内置存储/Download 目录
			//到达内置存储目录添加一个额外子文件夹/Documents用于快速选择文件保存目录
			if (hasDocuments && currentPath.equals(externalStoragePath)) {
				File documents = new File(documentsPath);
				FileItem fileItem = new FileItem(this, documents, (byte) 0);
				currentFiles.add(0, fileItem);
			}
			//到达内置存储目录添加一个额外子文件夹/Download 用于快速选择文件保存目录
			if (hasDownload && currentPath.equals(externalStoragePath)) {
				File download = new File(downloadPath);
				FileItem fileItem = new FileItem(this, download, (byte) 0);
				currentFiles.add(0, fileItem);
			}
			//到达内置存储目录 添加一个额外子文件夹/sdCard/*** 用于快速选择文件保存目录
			if (position == 1 && currentPath.equals(externalStoragePath) && !TextUtils.isEmpty(sdCardPath)) {
				File sdcard = new File(sdCardPath);
				FileItem fileItem = new FileItem(this, sdcard, (byte) 0);
				currentFiles.add(0, fileItem);
			}
			// At the root of the SD card, an entry leading back to internal storage is put at the
			// top.
			if (position == 0 && currentPath.endsWith(sdCardPath)) {
				File external = new File(externalStoragePath);
				FileItem fileItem = new FileItem(this, external, (byte) 0);
				currentFiles.add(0, fileItem);
			}
			 // If building the adapter runs out of memory, the error is swallowed and the previous
			 // list stays on screen.
			 try {
			fileAdapter = new FileListAdapter(this, this, currentFiles);

			setListAdapter(fileAdapter);
			if (selectionIndex > 0) {//上次操作有垂直偏移恢复偏移
				if (currentFiles.size() > selectionIndex) {
					this.setSelection(selectionIndex);
				} else {
					selectionIndex--;
					if (selectionIndex < currentFiles.size()) {
						this.setSelection(selectionIndex);
					}
				}
			} 
			 } catch (OutOfMemoryError e) {
			 }
		}
	}

	/**
	 * 文件列表 点击监听
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Items come from whichever adapter is current, so this handles taps in both the folder
		// view and the recent-files view.
		FileItem item = (FileItem) fileAdapter.getItem(position);

		File file = item.file;
		if (file.isDirectory()) {
			showDirectory(file); //点击目录 重新载入当前目录文件显示
		} else {
			if (requestMode == 0) { //普通模式
				// The result extras are put on the intent that started this activity, and that
				// intent is returned with RESULT_OK.
				intent.putExtra("result_file_full_name", file.getPath());
				intent.putExtra("result_file_name", file.getName());
				setResult(RESULT_OK, intent);
				finish();
			} else { //另存为 模式
				filenameInput.setText(file.getName());
			}
		}
	}

	/**
	 * 将字节数转成 友好显示GB/MB/KB
	 * @param fileSize
	 * @return
	 */
	public static String formatFileSize(long fileSize) {

		// 如果文件大小>1GB以G为单位，否则<1GB大于1MB以M为单位；<1MB大于1KB以K位换算单位
		DecimalFormat df = new DecimalFormat("0.00");

		// 1 k=1024字节（byte）
		// 1 m=1024kB
		// 1 g=1024m
		String strResult;

		double doubleResult;

		// Each unit applies only when the size is strictly above one of it: 1024 bytes gives 1.0
		// KB, which is not above 1, so the output is "1024.00 B", while 1536 bytes gives "1.50
		// KB". The formatting uses the default locale's decimal separator.
		doubleResult = (double)fileSize / (1024 * 1024 * 1024);
		if (doubleResult > 1) {
			strResult = " G";
		} else {
			doubleResult = (double)fileSize / (1024 * 1024);
			if (doubleResult > 1) {
				strResult = " M";
			} else {
				doubleResult = (double)fileSize / 1024;
				if (doubleResult > 1) {
					strResult = " KB";
				} else {
					doubleResult = fileSize;
					strResult = " B";
				}
			}
		}
		return df.format(doubleResult) + strResult;
	}

	/**
	 * 列出指定路径(目录或文件)下文件，转换成对象列表并排序
	 * 
	 * @param path
	 * @return List
	 */
	private ArrayList listSortedFiles(String path) {
		ArrayList lists = new ArrayList();
		ArrayList listFolders = new ArrayList();
		// listFiles returns null when the path is not a readable folder, and that null is passed
		// on to the caller.
		File[] files = new File(path).listFiles();

		if (files == null) {
			return null;
		} else {
			for (File file : files) {
				if (file.isDirectory()) {
					listFolders.add(file);
				} else {
					lists.add(file);
				}
			}
			// Folders and files are sorted separately with the same comparator, and all folders
			// are placed before all files.
			FileNameComparator comparator = new FileNameComparator(this);

			Collections.sort(lists, comparator);
			Collections.sort(listFolders, comparator);

			ArrayList items = new ArrayList();

			for (Object object : listFolders) {
				FileItem item = new FileItem(this, (File) object);
				items.add(item);
			}
			for (Object object : lists) {
				FileItem item = new FileItem(this, (File) object);
				items.add(item);
			}
			return items;
		}
	}

}
