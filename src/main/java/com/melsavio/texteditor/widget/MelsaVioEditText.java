/*
 * Shows a large text file in an EditText as a sliding window of consecutive FileTextBuffer blocks
 * taken from the session's full block list. As the cursor nears an edge it appends or prepends a
 * neighbouring block, and once more than three are shown it drops the far one if the cursor is far
 * enough from it. Block boundaries live as marker spans in the editable, and syncBlockSpans copies
 * them into each block's start and end fields. Drawing adds a line-number gutter offset by the
 * lines of blocks before the window, plus vertical and horizontal scroll thumbs. Undo, search,
 * loading, saving and file state go to helpers that setupFile creates, so setupFile must run
 * before those features are used.
 */
package com.melsavio.texteditor.widget;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.support.v4.provider.DocumentFile;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.melsavio.texteditor.R;
import com.melsavio.texteditor.activity.TextEditorMainActivity;
import com.melsavio.texteditor.db.TextEditorProvider;
import com.melsavio.texteditor.dialog.CommonDialog;
import com.melsavio.texteditor.prefs.PreferenceHelper;
import com.melsavio.texteditor.prefs.RegexUtils;
import com.melsavio.texteditor.util.DocumentFileUtils;
import com.melsavio.texteditor.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class MelsaVioEditText extends EditText {
	/**
	 * Static, so every editor instance shares it. Block loading, appending, removal and showBlock
	 * all synchronize on it, and showBlock re-enters it through appendBlock and removeBlock, which
	 * Java monitors allow.
	 */
	private static final Object lock = new Object();
	/**
	 * True keeps the text wrapped to the view width; setAutoResize(false) turns on horizontal
	 * scrolling and lets updateHorizontalScroll enable the horizontal thumb.
	 */
	private boolean autoResize = true;
	private boolean showLineNumbers = false;
	/**
	 * Extra pixels added to the measured digit width when updateLineNumberPadding sizes the
	 * gutter.
	 */
	private int lineNumberPadding = 0;
	/**
	 * The shared text paint is set back to this colour after the gutter digits are drawn in
	 * lineNumberColor, so the body text keeps its own colour.
	 */
	private int textColor;  // 文字的颜色
	private int lineNumberColor;

	/**
	 * undoHandler, fileReader, fileSaver and searchManager stay null until setupFile builds them;
	 * the methods that use them assume that call has happened.
	 */
	public UndoWatcher undoHandler;
	public FileLoader fileReader;  //文件读取
	public EditorFileManager fileSaver;
	private SearchHighlighter searchManager;
	/**
	 * Session state read here: path, charset, line-break mode, the new, changed and read-only
	 * flags, the temp folder and the block list that blockList aliases.
	 */
	EditorSession fileInfo = null; //文件信息
	TabIndicator editorState;//编辑器状态
	/**
	 * Computed as visible height over line height only while it is not positive, in onDraw or
	 * onConfigurationChanged; once set it is not recomputed.
	 */
	private int visibleLineCount = 0; //可见行数
	private int firstVisibleLine = 0; //可见的第一行
	/**
	 * Current gutter width in pixels, already included in the left padding;
	 * updateLineNumberPadding shifts the padding by the change in this value.
	 */
	private int lineNumberWidth = 0;  //行数固定的宽度
	/**
	 * Number of file lines held by the blocks before the first shown block, so the gutter can show
	 * file-wide numbers; getLineNumStart sets it.
	 */
	private int lineNumberStart = 0;
	/**
	 * lineNumberStart plus the line counts of the shown blocks; its digit count sizes the gutter.
	 */
	private int lineNumberEnd = 0;
	/**
	 * Horizontal extent of the content in pixels. It is the horizontal scroll range and the right
	 * limit when ensureCursorVisible clamps the cursor.
	 */
	private int contentRight = 0; //右边内容

	ProgressDialog waitDialog;
	CommonDialog permissionDialog;
	/**
	 * Last selection start reported to the activity, so onSelectionChanged posts only when the
	 * start moves.
	 */
	private int lastSelectionStart;
	public TextEditorMainActivity activity;

	private FastScroller verticalFastScroller; //垂直滚动条
	private HorizontalFastScroller horizontalFastScroller; //水平滚动条

	/**
	 * Every block of the file in order. A block's index is used as its position here, as
	 * loadNextBlock reads blockList.get(index + 1). setupFile replaces this list with the
	 * session's own list object.
	 */
	private ArrayList blockList = new ArrayList();
	/**
	 * Consecutive run of blocks whose text is currently in the editable, in file order. It is a
	 * subset of blockList, and having fewer entries than blockList means part of the file is not
	 * loaded.
	 */
	private ArrayList shownBlockList = new ArrayList();

	/**
	 * Layout line of the selection end. updateCurrentLine refreshes it before ensureCursorVisible,
	 * canPageDown and canPageUp read it.
	 */
	private int currentLine = 0;
	/**
	 * Main-looper handler that holds this view through a WeakReference. It receives codes 1 and 2
	 * from scheduleScrollDown and scheduleScrollUp, 3 from clearContent and resetShownBlocks, 4
	 * with an offset from scheduleSelectionAt, and 5 from scheduleSyncMessage.
	 */
	private final EditTextHandler handler = new EditTextHandler(new WeakReference(this), Looper.getMainLooper(), (byte) 0);


	/**
	 * Each constructor calls initialize after the superclass has set up the view.
	 */
	public MelsaVioEditText(Context context) {
		super(context);
		initialize(context);
	}

	public MelsaVioEditText(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		initialize(context);
	}

	public MelsaVioEditText(Context context, AttributeSet paramAttributeSet, int defStyleAttr) {
		super(context, paramAttributeSet, defStyleAttr);
		initialize(context);
	}

	public MelsaVioEditText(Context context, AttributeSet paramAttributeSet, int defStyleAttr, int defStyleRes) {
		super(context, paramAttributeSet, defStyleAttr, defStyleRes);
		initialize(context);
	}

	private void initialize(Context context){
		this.lineNumberPadding = context.getResources().getDimensionPixelSize(R.dimen.edit_text_line_number_left_padding);

		// The vertical thumb is created up front; onDraw later turns it off when the text has
		// fewer lines than fit on screen.
		setFastScrollEnabled(true);
		// The editable factory and movement method are installed before any text is set, so later
		// setText calls build their buffer through that factory.
		setEditableFactory(SpannableEditableFactory.getInstance());
		setMovementMethod(EditorMovementMethod.getInstance());
		textColor = context.getResources().getColor(R.color.text_black);
		lineNumberColor = context.getResources().getColor(R.color.text_grey);
		new  SignatureCheckTask(context).execute();
		// Restores the size saved by setTextSize(int, float) and applies it in pixels. A
		// non-positive value falls back to the current size, and applying it saves that size
		// again.
		float savedSize = PreferenceHelper.getInstance(context).getFloat("CZ_Text_size");
		if(savedSize <= 0){
			savedSize = getTextSize();
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, savedSize);
	}

	/**
	 * Wires the per-file helpers. The undo watcher is created and attached as a text listener
	 * first because SearchHighlighter receives it. blockList then becomes the session's fileList
	 * object itself, so a change to one is a change to the other, which resetFile relies on when
	 * it clears the session list.
	 */
	public final void setupFile(String filePath, TabIndicator tabindictor, EditorTab tabview){
		this.editorState = tabindictor;
		this.undoHandler = new UndoWatcher(this, this.editorState);
		this.addTextChangedListener(this.undoHandler);

		this.searchManager = new SearchHighlighter(this.getContext(), this, this.undoHandler);
		this.fileInfo = new EditorSession(this.getContext(), this, filePath, this.editorState);

		this.fileReader = new FileLoader(this, tabview);
		this.fileSaver = new EditorFileManager( this.getContext(), this, this.editorState);

		this.blockList = this.fileInfo.fileList;
	}

	public EditorSession getFileDes(){
		return fileInfo;
	}

	public void setActivity(TextEditorMainActivity activity){
		this.activity = activity;
	}

	public UndoWatcher getUndoHandler(){
		return undoHandler;
	}

	public FileLoader getFileReader(){
		return fileReader;
	}

	public final void finishEditing(){
		// Asks the activity to save all tabs; setActivity must have been called first.
		this.activity.saveTabs();
	}
	
	@Override
	protected boolean getDefaultEditable() {
		// Returning true makes the view keep an Editable buffer, which every span, insert and
		// delete below requires.
		return true;
	}

	@Override
	protected MovementMethod	getDefaultMovementMethod(){
		// The same instance that initialize installs; onKeyPreIme calls this method directly to
		// route keys through that movement method.
		return EditorMovementMethod.getInstance();
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent paramAccessibilityEvent)	{
		// Reports this class name to accessibility services instead of the inherited one; the
		// node-info override below does the same.
		super.onInitializeAccessibilityEvent(paramAccessibilityEvent);
		paramAccessibilityEvent.setClassName(MelsaVioEditText.class.getName());
	}

	@Override
	public void	onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo paramAccessibilityNodeInfo){
		super.onInitializeAccessibilityNodeInfo(paramAccessibilityNodeInfo);
		paramAccessibilityNodeInfo.setClassName(MelsaVioEditText.class.getName());
	}


	@Override
	protected void onDraw(Canvas canvas){
		int allLineCount = getLineCount();
		int i = getLineHeight();

		// firstVisibleLine is refreshed every frame here, and updateHorizontalScroll also uses it
		// for its line range.
		this.firstVisibleLine = getTopLine();
		if (this.visibleLineCount <= 0){
			this.visibleLineCount = (getVisibleHeight() / i);
		}

		// The vertical thumb exists only while at least a screenful of lines is present. Disabling
		// drops the scroller object, and it is rebuilt if the text grows again.
		if (this.visibleLineCount <= getLineCount()){
			setFastScrollEnabled(true);
		}else {
			setFastScrollEnabled(false);
		}

		// Resizes the gutter on every frame from lineNumberEnd. Loading or dropping a block that
		// changes the digit count of the last line number therefore changes the left padding.
		if (this.shownBlockList.size() > 0){
			updateLineNumberPadding(this.lineNumberEnd);
		}

		new Paint().setStrokeWidth(1.0F);
		// Gutter pass: the numbers are drawn in lineNumberColor with the shared text paint, which
		// is set back to textColor afterwards.
		if ((getLayout() != null) && (this.showLineNumbers)){
			Paint p = getPaint();
			p.setColor(this.lineNumberColor);
			float tSize = p.getTextSize();
			int drawLineStart = this.firstVisibleLine - 5;
			if (drawLineStart <= 0){
				drawLineStart = 0;
			}

			int drawLineEnd = (int)(this.firstVisibleLine + 2.0D + this.visibleLineCount * 2.5D);
			if (drawLineEnd > allLineCount){
				drawLineEnd = allLineCount;
			}
			int lineNum = 0;
			// The loop starts at 0 rather than at drawLineStart because lineNum must count every
			// logical line above the drawn range to give each label the right number.
			for (int paintLoop = 0;paintLoop < drawLineEnd;paintLoop++){
				String lineStr = ".";
				if (isLineEndingAt(paintLoop - 1)){
					lineStr = String.valueOf(this.lineNumberStart + ++lineNum);
				}

				if ((paintLoop >= drawLineStart) && (paintLoop < drawLineEnd)){
					// The baseline is the middle of the line box plus half the text size, which
					// centres the digits on the row.
					int tMarginTopY = (int)(((getLayout().getLineTop(paintLoop) + getLayout().getLineBottom(paintLoop)) / 2 + 1.0F * tSize / 2.0F));
					int strWidth = (int)p.measureText(lineStr);
					// Right-aligns the label against lineNumberWidth and adds scrollX so the
					// gutter stays in place while the text scrolls sideways; a negative x is
					// clamped to 0.
					int tMarginTop = this.lineNumberWidth - strWidth + getScrollX();
					if (tMarginTop < 0){
						tMarginTop = 0;
					}

					canvas.drawText(lineStr, tMarginTop, tMarginTopY, p);
				}

			}

			p.setColor(this.textColor);
		}

		// The text is drawn after the gutter, and the thumbs after the text so they sit on top.
		// Each thumb is translated by the scroll offset so it stays at a fixed screen position,
		// and the translation is undone before the next one.
		super.onDraw(canvas);
		if (this.verticalFastScroller != null){
			FastScroller scroll = this.verticalFastScroller;
			int viewWidth = scroll.editText.getScrollY() + scroll.thumbTop;
			int viewLeft = scroll.editText.getScrollX();
			canvas.translate(viewLeft, viewWidth);
			scroll.thumbDrawable.draw(canvas);
			canvas.translate(-viewLeft, -viewWidth);
		}

		if (this.horizontalFastScroller != null){
			HorizontalFastScroller tempFastScroller = this.horizontalFastScroller;
			int scrollY = tempFastScroller.editText.getScrollY();
			int scrillX = tempFastScroller.editText.getScrollX() + tempFastScroller.thumbLeft;
			canvas.translate(scrillX, scrollY);
			tempFastScroller.thumbDrawable.draw(canvas);
			canvas.translate(-scrillX, -scrollY);
		}
	}

	@Override
	public boolean moveCursorToVisibleOffset()
	{
		// Reports success without moving the cursor; the cursor clamping this view relies on is
		// done in ensureCursorVisible.
		return true;
	}

	
	public final boolean ensureCursorVisible(){
		// Keeps the cursor inside the viewport. It picks the line to clamp to, then the character
		// range of that line between scrollX and scrollX plus the content width, and moves the
		// selection end into that range. Returns true when the selection moved or there is no
		// layout, and false otherwise.
		boolean tFlag = true;
		if(getLayout() != null) {
			int pos = getSelectionEnd();			
			int line = getLayout().getLineForOffset(pos);			
			int top = getLayout().getLineTop(line);			
			int bottom = getLayout().getLineTop(line + 1);			
			int wrappedHeight = getBottom() - getTop() - getExtendedPaddingTop() - getExtendedPaddingBottom();			
			int newTop = 0 + getScrollY();			
			int lineForVertical;			
			// If the cursor line is above the scroll position, or its bottom is below the
			// viewport, a line inside the viewport is looked up by vertical position; otherwise
			// the cursor's own line is kept.
			if(top < newTop + 0)				
				lineForVertical = getLayout().getLineForVertical(bottom - top + (newTop += 0));			
			else if(bottom > wrappedHeight + newTop + 0)				
				lineForVertical = getLayout().getLineForVertical((wrappedHeight + newTop + 0) - (bottom - top));			
			else				
				lineForVertical = line;
			
			// Width used for the right limit: contentRight minus the view's left edge and its
			// compound left and right paddings.
			int selectRight = 0 + (this.contentRight - getLeft() - getCompoundPaddingLeft() - getCompoundPaddingRight());
			int offsetForHorizontal = 0 + getScrollX();		
			int selectLeft = getLayout().getOffsetForHorizontal(lineForVertical, offsetForHorizontal);		
			selectRight = getLayout().getOffsetForHorizontal(lineForVertical, selectRight + offsetForHorizontal);		
			int tempSelection = pos;		
			// An offset before the first visible character moves to that character, and an offset
			// after the last visible character moves to that one.
			if(pos < selectLeft){
				tempSelection = selectLeft;			
			}else if(pos > selectRight){				
				tempSelection = selectRight;			
			}
		  
			if(tempSelection != pos) {
				Selection.setSelection(getText(), tempSelection);
				boolean lineDown = lineForVertical >= line;				
				if(getLayout() != null) {
					int lineNum = getLayout().getLineCount();
					updateCurrentLine();				
					if(lineDown && currentLine >= 60 * lineNum / 100) {					
						scheduleScrollDown();				
					}				
					if(!lineDown && currentLine <= 40 * lineNum / 100) {					
						scheduleScrollUp();				
					}			
				}			
				return true;
			}
			
			// When the cursor did not move but some blocks are hidden, the viewport position alone
			// decides. A bottom line at or past 80 percent schedules a down message, and a top
			// line within the first 10 percent schedules an up message.
			if(getLayout() != null && blockList.size() > shownBlockList.size()){				
				int lineNum = getLayout().getLineCount();									
				if(getBottomLine() >= 80 * lineNum / 100) {					
					scheduleScrollDown();				
				}else if(getTopLine() <= 10 * lineNum / 100) {					
					scheduleScrollUp();				
				}			
			}
			tFlag = false;
		} 
		
		return tFlag;
	}

	public void setFastScrollEnabled(boolean enabled){
		// Creates the vertical scroller lazily and reuses it; turning it off puts it in state 0
		// before the reference is dropped.
		if (enabled){
			if (this.verticalFastScroller == null){
				this.verticalFastScroller = new FastScroller(this.getContext(), this);
			}
		}else if (this.verticalFastScroller != null){
			this.verticalFastScroller.setState(0);
			this.verticalFastScroller = null;
		}
	}

	public void setHozFastScrollerEnable(boolean flag) {
		// Same pattern for the horizontal scroller, which updateHorizontalScroll and setAutoResize
		// switch on and off.
		if(flag) {
			if (this.horizontalFastScroller == null) {
				this.horizontalFastScroller = new HorizontalFastScroller(this.getContext(), this);
			}
		} else if (this.horizontalFastScroller != null) {
			this.horizontalFastScroller.setScrollState(0);
			this.horizontalFastScroller = null;
		}
	}

	public int getTopLine(){
		// Line index from the scroll position: (scrollY - top padding) / line height + 1, floored
		// at 0. With scrollY 500, top padding 20 and line height 40 this gives 480 / 40 + 1 = 13.
		int scrollY = getScrollY();
		int height = getLineHeight();
		int line = (scrollY - getPaddingTop()) / height + 1;
		if (line <= 0) {
			line = 0;
		}
		return line;
	}

	public int getBottomLine(){
		// Computes (visible height + scrollY) / line height + 1, capped at lineCount - 1. With
		// visible height 800, scrollY 400 and line height 40 this is 31, which becomes 24 for a
		// 25-line text. With no layout, getLineCount is 0 and the result is -1.
		int bottomLine = 0;
		int scrollBottom = getVisibleHeight() + getScrollY();
		int height = getLineHeight();
		bottomLine = scrollBottom / height + 1;
		int lineCount = getLineCount();
		if (bottomLine >= lineCount){
			bottomLine = lineCount - 1;
		}
		return bottomLine;
	}

	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event)	{
		// When no modifier remains after masking out the 0x7000 bits, the four listed key codes
		// are reported as handled without any action, so the stock shortcut code never sees them;
		// anything else goes to the superclass.
		boolean bool = true;
		int i = event.getMetaState();
		if ((KeyEvent.metaStateHasNoModifiers(i & ~0x7000))){
			switch (keyCode){
				case 29:	
				case 31:	
				case 50:	
				case 52:
					return bool;
				default:
					break;
			}			
		}
		bool = super.onKeyShortcut(keyCode, event);
		return bool;
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent){
		// Thumb drags are handled before the text view sees the event, the vertical thumb first
		// and then the horizontal one. Whenever a thumb consumes an event, any fling from the
		// movement method is stopped and true is returned; events no thumb takes fall through to
		// super.onTouchEvent.
		int bool = 0;
		if ((this.verticalFastScroller != null)){
			FastScroller scroll = this.verticalFastScroller;
			MotionEvent touchEvent;
			// A down on the thumb while the scroller is in a positive state enters state 3, the
			// drag state that every later branch checks, and returns at once.
			if ((scroll.state > 0) && (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) && (scroll.isTouchOnThumb(paramMotionEvent.getX(), paramMotionEvent.getY()))){
				scroll.setState(3);
				scroll.updateBounds(true);
				bool = 1;
			}
			if (bool != 0){
				if ((getMovementMethod() instanceof EditorMovementMethod)){
					EditorMovementMethod.stopFling(this, getEditableText());
				}
				return true;
			}
			int action = paramMotionEvent.getAction();
			if (action == MotionEvent.ACTION_DOWN){
				if (scroll.isTouchOnThumb(paramMotionEvent.getX(), paramMotionEvent.getY())){
					bool = 1;
					scroll.setState(3);
					scroll.updateBounds(true);
					// Feeding ACTION_CANCEL to the text view ends the press it
					// already saw, so the drag does not also select text.
					touchEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
					scroll.editText.onTouchEvent(touchEvent);
					touchEvent.recycle();
				}
			}else if (action == MotionEvent.ACTION_UP){
				// On release after a drag the scroller goes to state 2. The cursor lands at the
				// start of the top line if the thumb ended below savedThumbTop, otherwise at the
				// start of the bottom line. ensureCursorVisible then clamps it and may schedule
				// block loading.
				if (scroll.state == 3){
					scroll.setState(2);
					if (scroll.savedThumbTop < scroll.thumbTop){
						MelsaVioEditText edit = scroll.editText;
						bool = edit.getTopLine();
						bool = edit.getLayout().getLineStart(bool);
						Selection.setSelection(edit.getText(), bool);
					}else{
						MelsaVioEditText edit = scroll.editText;
						bool = edit.getBottomLine();
						bool = edit.getLayout().getLineStart(bool);
						Selection.setSelection(edit.getText(), bool);
					}
					scroll.editText.ensureCursorVisible();
					bool = 1;
				}
			}else if ((action == MotionEvent.ACTION_MOVE) && (scroll.state == 3)){
				action = scroll.editText.getHeight();
				int y = (int)paramMotionEvent.getY() - scroll.thumbHeight / 2; 
				if (y < 0){
					y = 0;
				}else if (scroll.thumbHeight + y > action){
					y = action - scroll.thumbHeight;
				}
				if (Math.abs(scroll.thumbTop - y) < 2){
					bool = 1;
				}else{
					scroll.thumbTop = y;
					y = (int)((float)scroll.thumbTop / (action - scroll.thumbHeight) * scroll.editText.getLineCount());
					EditText edit = scroll.editText;
					// The cursor is set to that line's start. Any exception from the lookup or the
					// selection is dropped, and the move still counts as handled.
					try{
						y = edit.getLayout().getLineStart(y);
						Selection.setSelection(edit.getEditableText(), y, y);
						edit.requestFocus();
					}catch (Exception localException){}
				}
				bool = 1;
			}
			if (bool != 0){
				if ((getMovementMethod() instanceof EditorMovementMethod)){
					EditorMovementMethod.stopFling(this, getEditableText());
				}
				return true;
			}

		}

		if ((this.horizontalFastScroller != null)){
			HorizontalFastScroller scroll = this.horizontalFastScroller;
			// Horizontal thumb: the same down and up handling as the vertical one, except that
			// releasing does not move the cursor.
			if ((scroll.scrollState > 0) && (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) && (scroll.isTouchOnThumb(paramMotionEvent.getX(), paramMotionEvent.getY()))){
				scroll.setScrollState(3);
				scroll.updateThumbBounds(true);
				bool = 1;
			}
			if (bool != 0){
				if ((getMovementMethod() instanceof EditorMovementMethod)){
					EditorMovementMethod.stopFling(this, getEditableText());
				}
				return true;
			}
			int action = paramMotionEvent.getAction();
			if (action == MotionEvent.ACTION_DOWN){
				if (scroll.isTouchOnThumb(paramMotionEvent.getX(), paramMotionEvent.getY())){
					bool = 1;
					scroll.setScrollState(3);
					scroll.updateThumbBounds(true);
					MotionEvent touchEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
					scroll.editText.onTouchEvent(touchEvent);
					touchEvent.recycle();
				}
			}else if (action == MotionEvent.ACTION_UP){
				if (scroll.scrollState == 3){
					scroll.setScrollState(2);
					bool = 1;
				}
			}else if ((action == MotionEvent.ACTION_MOVE) && (scroll.scrollState == 3)){
				// Maps the thumb's fraction of its travel onto contentRight and scrolls there,
				// keeping scrollY. With width 800, thumb 200 and finger at 500, x is 400 and the
				// fraction is 400 / 600, so contentRight 3000 scrolls to 2000.
				action = scroll.editText.getWidth();
				int x = (int)paramMotionEvent.getX() - scroll.thumbWidth / 2; 
				if (x < 0){
					x = 0;
				}else if (scroll.thumbWidth + x > action){
					x = action - scroll.thumbWidth;
				}
				if (Math.abs(scroll.thumbLeft - x) < 2){
					bool = 1;
				}else{
					// the scroll itself is not consumed, the event still reaches the text view
					scroll.thumbLeft = x;
					float f = (float)scroll.thumbLeft / (action - scroll.thumbWidth);
					action = scroll.editText.getContentRight();
					x = scroll.editText.getScrollX();
					int y = scroll.editText.getScrollY();
					scroll.editText.scrollTo((int)(f * action), y);
				}
			}
			if (bool != 0){
				if ((getMovementMethod() instanceof EditorMovementMethod)){
					EditorMovementMethod.stopFling(this, getEditableText());
				}
				return true;
			}

		}

		return super.onTouchEvent(paramMotionEvent);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		// When wrapping, contentRight depends on the view size, so it is recomputed first. Then
		// the vertical thumb is pinned to the right edge and the horizontal one to the bottom
		// edge, each a third of its size thick.
		updateHorizontalScroll();
		if (this.verticalFastScroller != null){
			FastScroller scroll = this.verticalFastScroller;
			if (scroll.thumbDrawable != null){
				scroll.thumbDrawable.setBounds(-scroll.thumbWidth / 3 + w, 0, w, scroll.thumbHeight);
			}
		}
		if (this.horizontalFastScroller != null){
			HorizontalFastScroller scroll = this.horizontalFastScroller;
			if (scroll.thumbDrawable != null){
				scroll.thumbDrawable.setBounds(0, -scroll.thumbHeight / 3 + h, scroll.thumbWidth, h);
			}
		}
	}

	@Override
	protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert){
		super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
		// Keeps the vertical thumb in step with scrolling unless it is being dragged: thumbTop =
		// (view height - thumb height) * scrollY / (layout height - visible height). With view
		// 1000, thumb 100, layout 10000 and visible 1000, scrollY 4500 gives 900 * 4500 / 9000 =
		// 450.
		if ((this.verticalFastScroller != null) && (getLayout() != null)){
			FastScroller scroll = this.verticalFastScroller;
			int viewHeight = getVisibleHeight();
			int bottom = getLayout().getHeight();
			if ((scroll.lastPosition != bottom) && (viewHeight > 0)){
				scroll.lastPosition = bottom;
			}
			viewHeight = bottom - viewHeight;
			if ((viewHeight > 0) && (scroll.state != 3)){
				scroll.thumbTop = ((scroll.editText.getHeight() - scroll.thumbHeight) * vert / viewHeight);
			}
			// Removing and re-sending message 1 on every scroll means it is delivered only once
			// scrolling has paused for 500 ms.
			scroll.handler.removeMessages(1);
			scroll.handler.sendEmptyMessageDelayed(1, 500L);
			scroll.updateBounds(true);
			if (vert != scroll.touchOffset){
				scroll.touchOffset = vert;
			}
		}
		if ((this.horizontalFastScroller != null) && (getLayout() != null)){
			HorizontalFastScroller scroll = this.horizontalFastScroller;
			// For the horizontal scroller, its thumbTop field holds contentRight here. dragging is
			// set when contentRight is at least the view width, by integer division.
			int viewWidth = getVisibleWidth();
			int bottom = this.contentRight;

			if ((scroll.thumbTop != bottom) && (viewWidth > 0)){
				scroll.thumbTop = bottom;
				scroll.dragging = scroll.thumbTop / viewWidth > 0;
			}
			// thumbLeft follows horiz over the scrollable width, contentRight minus the view
			// width. While no drag is in progress, any change of horiz puts the scroller in state
			// 2.
			if ((bottom - viewWidth > 0) && (scroll.scrollState != 3)){
				scroll.thumbLeft = ((scroll.editText.getWidth() - scroll.thumbWidth) * horiz / (bottom - viewWidth));
				if (scroll.visible){
					scroll.updateThumbBounds(false);
					scroll.visible = false;
				}
			}
			if (horiz != scroll.touchOffset){
				scroll.touchOffset = horiz;
				if (scroll.scrollState != 3){
					scroll.setScrollState(2);
				}
			}
		}
		// contentRight is refreshed after the thumbs were placed, so the thumbs use the value from
		// before this scroll.
		updateHorizontalScroll();
	}

	@Override
	public void setTextSize(float size){
		// super.setTextSize(float) forwards to the two-argument overload below, so sizes set this
		// way are also clamped and persisted.
		super.setTextSize(size);
	}

	@Override
	public boolean onTextContextMenuItem(int id){
		// Menu items go through handleContextMenuItem so that whole-file cut and copy, plain-text
		// paste and the block refresh apply.
		return handleContextMenuItem(id);
	}

	/**
	 * Handles select-all, cut, copy and paste; any
	 * other id returns false. Any exception falls back to the stock handler. Afterwards block
	 * offsets and line numbers are refreshed, since the text may have changed.
	 */
	private boolean handleContextMenuItem(int id){
		boolean i;
		try	{
			ClipData tClipData = null;
			// The clipboard is read before anything else so paste can put the user's original clip
			// back afterwards.
			ClipboardManager tClipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			tClipData = tClipboard.getPrimaryClip();
			Editable edit = getText();
			boolean tFlag = false;
			// tFlag is true only when the selection runs from 0 to the end of the shown text: with
			// 500 characters, 0..500 sets it and 0..499 does not. When blocks are also hidden, it
			// switches cut and copy to the whole file.
			int tStart = Selection.getSelectionStart(edit);
			if (tStart == 0){
				tStart = Selection.getSelectionEnd(edit);
				if (tStart == edit.length()){
					tFlag = true;
				}
			}
			switch (id){
				case android.R.id.selectAll:
					i = (super.onTextContextMenuItem(id));
					break;
				case android.R.id.cut:	
					// Whole-file cut: the string from recordSnapshot is taken and
					// suppressNextRecord is called before the stock cut runs. That string then
					// replaces whatever the stock cut put on the clipboard.
					if((tFlag) && (this.blockList.size() > this.shownBlockList.size())) {

						String editText = undoHandler.recordSnapshot();
						undoHandler.suppressNextRecord();
						super.onTextContextMenuItem(id);
						tClipboard.setPrimaryClip(ClipData.newPlainText(null, editText));
						i = true;
					} else {
						i = (super.onTextContextMenuItem(id));
					}
					break;
				case android.R.id.copy:	
					int copyStart = getSelectionStart();
					int copyEnd = getSelectionEnd();
					// Whole-file copy joins every block in blockList in order, each read through
					// getText against the current editable, and overwrites the stock copy's clip
					// with the result.
					if (( tFlag) && (this.blockList.size() > this.shownBlockList.size())){
						StringBuilder builder = new StringBuilder();
						for (FileTextBuffer buff : (ArrayList<FileTextBuffer>)this.blockList){
							 builder.append(buff.getText(getText()));
						}
						super.onTextContextMenuItem(id);
						tClipboard.setPrimaryClip(ClipData.newPlainText(null, builder));
						i = true;
					}else{
						i = (super.onTextContextMenuItem(id));
					}
					try{
						setSelection(copyStart, copyEnd);					
					}catch(Exception e){
						//跳过删除只读区间选择报错
					}
					
					// The toast is shown on both copy paths, whatever the stock copy returned.
					Toast.makeText(getContext(), R.string.copy_toast, Toast.LENGTH_SHORT).show();
					break;
				case android.R.id.paste:	
					// paste the clip as plain text, then put the original clip back
					boolean restoreClip = true;
					// Each item is coerced to plain text with coerceToText, and a new clip is
					// built with the same description, so the stock paste inserts text without
					// styling. An empty or missing clip is pasted as it is and is not restored.
					if (tClipData != null){
						ArrayList localArrayList = new ArrayList();
						for (int i1 = 0;i1 < tClipData.getItemCount();i1++){
							ClipData.Item item = tClipData.getItemAt(i1);
							CharSequence tCharSequence = item.coerceToText(getContext());
							localArrayList.add(new ClipData.Item(tCharSequence.toString()));
						}
						if (localArrayList.size() > 0){
							ClipData tTempClipData = new ClipData(tClipData.getDescription(), (ClipData.Item)localArrayList.get(0));
							for (int i2 = 1;i2 < localArrayList.size();i2++){
								tTempClipData.addItem((ClipData.Item)localArrayList.get(i2));
							}
							tClipboard.setPrimaryClip(tTempClipData);
						}else{
							restoreClip = false;
						}
					}else{
						restoreClip = false;
					}
					// The stock paste reads the temporary plain clip; restoring the original
					// afterwards leaves the user's clipboard as it was.
					i = (super.onTextContextMenuItem(id));
					if (restoreClip){
						tClipboard.setPrimaryClip(tClipData);
					}
					break;
				default:
					i = false;
					break;	
				
			}
		}catch (Exception localException1){
			// On any exception the stock handler runs for the same id, so a failure in the custom
			// path still performs the plain action.
			i = (super.onTextContextMenuItem(id));
		}

		// Runs after every id, unknown ones included, because cut and paste shift block markers
		// and change line counts.
		syncBlockSpans();
		getLineNumStart();
		return i;
	}

	@Override
	public void setTextSize(int unit, float size){
		// Sizes at or below 2 become 2. The raw value is saved under CZ_Text_size whatever the
		// unit, and initialize applies the saved value in pixels.
		if (size <= 2.0F){
			size = 2.0F;
		}
		PreferenceHelper.getInstance(getContext()).putFloat("CZ_Text_size", size);
		super.setTextSize(unit, size);
	}

	private int getLineNumStart(){
		// Sums the lineCount of every block before the first shown block, using that block's index
		// into blockList. A first shown index of 3 with earlier blocks of 100, 120 and 90 lines
		// gives 310. With at most one block, or none shown, the start is 0. Every path refreshes
		// lineNumberEnd before returning.
		this.lineNumberStart = 0;
		if (this.blockList.size() <= 1){
			recalcLineNumberEnd();
			return this.lineNumberStart;
		}

		if ((this.shownBlockList != null) && (this.shownBlockList.size() > 0)){
			FileTextBuffer block = (FileTextBuffer)this.shownBlockList.get(0);
			if ((block != null) && (block.index > 0)){
				for (int i = 0;i < block.index;i++){
					FileTextBuffer previous = (FileTextBuffer)this.blockList.get(i);
					this.lineNumberStart += previous.lineCount;
				}
				recalcLineNumberEnd();
				return this.lineNumberStart;
			}
			recalcLineNumberEnd();
			return this.lineNumberStart;
		}

		recalcLineNumberEnd();
		return this.lineNumberStart;
	}

	private boolean isLineEndingAt(int line)	{
		// Tells whether a layout line closes a logical line. A negative line counts as true so the
		// first row is numbered, and an empty line, which can only be the last one, is false.
		// Otherwise the line must end in a newline. Needs a layout.
		boolean isEmptyString = true;		
		if (line < 0){
			return isEmptyString;
		}
		Layout tLayout = getLayout();
		int i = tLayout.getLineStart(line);
		int j = tLayout.getLineEnd(line);		
		String lineText = getEditableText().subSequence(i, j).toString();
		isEmptyString = TextUtils.isEmpty(lineText);		
		if (isEmptyString)
			return false;
		
		return lineText.endsWith("\n");
	}

	private void recalcLineNumberEnd()	{
		// lineNumberStart plus every shown block's lineCount, for example 310 + 100 + 80 = 490;
		// the value is left unchanged when nothing is shown.
		if (this.shownBlockList.size() > 0){
			this.lineNumberEnd = this.lineNumberStart;
			for (FileTextBuffer localFileDes : (ArrayList<FileTextBuffer>)this.shownBlockList){
				this.lineNumberEnd += localFileDes.lineCount;
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration paramConfiguration){
		super.onConfigurationChanged(paramConfiguration);
		int i = getLineHeight();
		// visibleLineCount is filled only while still unset, so a rotation that changes the height
		// does not refresh an existing value.
		if (this.visibleLineCount <= 0){
			this.visibleLineCount = (getVisibleHeight() / i);
		}
	}

	/**
	 * Sizes the gutter from the digit count of lastLineNumber using "9"s, e.g. 150 gives the width of
	 * "999" plus lineNumberPadding; six or more digits all use six. Left padding changes only by
	 * the difference from the previous gutter width, so other padding is kept. With numbers off,
	 * the width drops to 0.
	 */
	private void updateLineNumberPadding(int lastLineNumber){
		// Without a layout the width is a single "9" with no padding added.
		int i = 0;
		if (this.showLineNumbers){
			Paint p = getPaint();
			Layout l = getLayout();
			i = (int)p.measureText("9");
			if(l != null) {
				if (lastLineNumber <= 9) {
					i = (int) p.measureText("9") + this.lineNumberPadding;
				} else if (lastLineNumber <= 99){
					i = (int) p.measureText("99") + this.lineNumberPadding;
				} else if (lastLineNumber <= 999){
					i = (int) p.measureText("999") + this.lineNumberPadding;
				} else if (lastLineNumber <= 9999){
					i = (int) p.measureText("9999") + this.lineNumberPadding;
				} else if (lastLineNumber <= 99999){
					i = (int) p.measureText("99999") + this.lineNumberPadding;
				} else{
					i = (int) p.measureText("999999") + this.lineNumberPadding;
				}
			}
		}
		if (i != this.lineNumberWidth){
			setPadding(i - this.lineNumberWidth + getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
			this.lineNumberWidth = i;
		}
	}

	public final boolean isNewFile(){
		return this.fileInfo.isNew;
	}

	public String getFileName(){
		return this.fileInfo.filePath;
	}

	public final void undo(){
		this.undoHandler.undo();
	}

	public final void redo(){
		this.undoHandler.redo();
	}

	public void setAutoResize(boolean autoResize){
		// Wrapping and horizontal scrolling are opposites: turning autoResize off enables both the
		// horizontal thumb and horizontal scrolling.
		this.autoResize = autoResize;
		setHozFastScrollerEnable(!this.autoResize);
		setHorizontallyScrolling(!autoResize);
	}

	public boolean getAutoResize(){
		return this.autoResize;
	}

	public void setShownLineNumber(boolean shown){
		this.showLineNumbers = shown;
		// The range is recomputed before the width so the gutter is sized for the current window;
		// invalidate then redraws the numbers.
		getLineNumStart();
		updateLineNumberPadding(this.lineNumberEnd);
		invalidate();
	}

	public boolean getShownLineNumber(){
		return this.showLineNumbers;
	}

	@Override
	public void setSelection(int start, int end){
		int oldStart = getSelectionStart();
		int oldEnd = getSelectionEnd();
		// Calls Selection.setSelection only when the range differs. Offsets are not clamped, so
		// out-of-range values throw; the copy path and selectToDocStart/End catch that.
		if ((oldStart != start) || (oldEnd != end)){
			Selection.setSelection(getText(), start, end);
		}
	}

	@Override
	public void setSelection(int position) {
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start != position || end != position) {
			Selection.setSelection(this.getText(), position);
		}
	}
	
	@Override
	public void selectAll(){
		// Goes through handleContextMenuItem so block positions and line numbers are refreshed
		// after the stock select-all.
		handleContextMenuItem(android.R.id.selectAll);
	}

	public boolean hasSelection()	{
		boolean bool = false;
		// Returns false for empty text, for a negative start (no selection) and for a collapsed
		// cursor.
		if (getText().length() <= 0){
			return bool;
		}
		int i = getSelectionStart();
		int j = getSelectionEnd();
		
		if (i < 0){
			return bool;
		}

		bool = i == j ? false : true;
		
		return bool;
	}

	public final void copySelection(){
		// Copy and cut need a non-empty selection; paste below does not.
		if (!hasSelection()){
			return;
		}
		handleContextMenuItem(android.R.id.copy);
	}

	public final void cutSelection(){
		if (!hasSelection()){
			return;
		}
		handleContextMenuItem(android.R.id.cut);
	}

	public final void pasteClipboard(){
		handleContextMenuItem(android.R.id.paste);
	}

	public int getVisibleHeight(){
		int i = 0;
		Layout l = getLayout();
		// Returns 0 until a layout exists; otherwise it is the view height without the extended
		// top and bottom paddings.
		if (l == null){
			return i;
		}
		i = getBottom() - getTop() - getExtendedPaddingBottom() - getExtendedPaddingTop();
		return i;
	}

	public int getVisibleWidth(){
		// Full view width including padding; onScrollChanged compares contentRight against it.
		return getRight() - getLeft();
	}

	public final void goToFirstBlock(){
		// Shows the first block with trimming and puts the cursor at offset 0. If that block is
		// already shown, showBlock does nothing and only the cursor moves.
		showBlock((FileTextBuffer)this.blockList.get(0), true);
		Selection.setSelection(getEditableText(), 0, 0);
	}

	public final void goToLastBlock(){
		showBlock((FileTextBuffer)this.blockList.get(this.blockList.size() - 1), true);
		int i = getEditableText().length();
		Selection.setSelection(getEditableText(), i, i);
	}

	public final void insertTab(){
		Editable editable = getEditableText();
		int cursorStart = getSelectionEnd();
		// Inserts a tab at the selection end without replacing a selection. A missing selection
		// (-1) or an offset beyond the text does nothing.
		if ((cursorStart < 0) || (cursorStart > editable.length())){
			return;
		}
	
		editable.insert(cursorStart, "\t");

	}

	public final boolean extendSelectionUp(){
		return Selection.extendUp(getText(), getLayout());
	}

	public final boolean moveCursorUp(){
		Editable editable = getText();
		Layout l = getLayout();
		boolean bool = true;
		int tLine = l.getLineForOffset(Selection.getSelectionEnd(editable));
		// On the first layout line the cursor does not move; instead the previous block may be
		// loaded, and true is returned.
		if (tLine == 0){
			autoLoadBlocks(false);
		} else{			
			bool = Selection.moveUp(editable, l);
		}
		return bool;
	}

	public final boolean moveCursorDown(){
		boolean flag = true;
		Editable editable = getText();
		Layout l = getLayout();
		int tLine = l.getLineForOffset(Selection.getSelectionEnd(editable));
		// On the last layout line the next block may be loaded instead of moving the cursor, and
		// true is returned.
		if (tLine == getLineCount() - 1) {
			autoLoadBlocks(true);
		}else {
			flag = Selection.moveDown(editable, l);
		}
		return flag;
	}

	public final boolean selectToDocStart()	{
		CharSequence editable = getText();
		try{
			// Selects from 0 to the current selection end, within the shown text only; errors are
			// swallowed and true is returned either way.
			setSelection(0, Selection.getSelectionEnd(editable));
		}catch (Exception localException){}
		return true;
		
	}

	public final boolean selectToDocEnd()	{
		CharSequence editable = getText();
		
		try{
			int start = Selection.getSelectionStart(editable);
			setSelection(start, editable.length());
		}catch (Exception localException){}
		return true;

	}

	public final boolean extendSelectionDown()	{
		boolean bool = true;
		Editable editable = getText();
		Layout l = getLayout();
		int tLine = l.getLineForOffset(Selection.getSelectionEnd(editable));
		// Like moveCursorDown, but it extends the selection instead of moving the cursor.
		if(tLine == getLineCount() - 1) {
			this.autoLoadBlocks(true);
		}else {
		  	bool = Selection.extendDown(editable, l);
		}
	  	return bool;
	}

	/**
	 * Pages up when up is set, else down; extend extends the selection. The cursor moves one screen
	 * minus one line (20 visible gives 19), clamped to the layout, then a block may load in that
	 * direction. Single-line text is left as is.
	 */
	public final boolean pageCursor(boolean up, boolean extend)	{
		Layout tLayout = getLayout();		
		int lineCount = tLayout.getLineCount();
		if (lineCount <= 1){
			return true;
		}
		// The line height comes from the first two layout lines, which is why single-line text
		// returns early.
		int tLineHeight = tLayout.getLineTop(1) - tLayout.getLineTop(0);		
		int visibleLine = getVisibleHeight() / tLineHeight;		
		int tLine = tLayout.getLineForOffset(Selection.getSelectionEnd(getEditableText()));		
		int moveOffset = visibleLine - 1;		
		if(up){						
			moveOffset = -moveOffset;
		}
		 
		tLine += moveOffset;
		
		if(tLine < 0) {
			tLine = 0;
		}else if(tLine >= lineCount) {
			tLine = lineCount - 1;
		}
		 
		int tempLine = tLayout.getLineStart(tLine);		
		if(extend) {
			Selection.extendSelection(getEditableText(), tempLine);
		} else {
			Selection.setSelection(getEditableText(), tempLine, tempLine);
		}
		
		// autoLoadBlocks(!up) checks the edge the page moved toward: it may load the next block
		// after paging down and the previous block after paging up.
		autoLoadBlocks(!up);
		return true;
	}

	public final boolean hasBlockIndex(int index)	{
		// Linear scan of the shown blocks by index; containsBlockIndex below does the same.
		for (FileTextBuffer tBuff : (ArrayList<FileTextBuffer>)this.shownBlockList){
			if (tBuff.index == index){
				return true;
			}
		}
		return false;
	}

	public ArrayList getShownList() {
		// Returns the live list itself, so a caller that changes it changes the editor's state;
		// getList does the same for blockList.
		return this.shownBlockList;
	}
  
	public ArrayList getList() {
		return this.blockList;
	}
  
	public void setShownList(ArrayList blocks) {
		// Replaces the list's contents in place, keeping the same list object; the editable text
		// is not touched.
		this.shownBlockList.clear();
		this.shownBlockList.addAll(blocks);
	}
  
	public final boolean isModified() {
		return this.fileInfo.isChanged;
	}
  
	public final void goToLine(String lineNumber) {
		int targetLine;
		// Jumps to a 1-based line of the whole file. A value that does not parse becomes
		// Integer.MAX_VALUE and sends the cursor to the end, and 1 or less shows the first block
		// at offset 0. The cursor is placed through a delayed handler message, not directly.
		if (TextUtils.isEmpty(lineNumber))
			return; 
		try {
			int li = Integer.valueOf(lineNumber).intValue() - 1;
			targetLine = li;
		} catch (Exception localException) {
			targetLine = 2147483647;
		} 
		if (targetLine <= 0)
			targetLine = 0; 
		if (targetLine <= 0) {
			FileTextBuffer tBuff = (FileTextBuffer)this.blockList.get(0);
			showBlock(tBuff, true);
			scheduleSelectionAt(0);
			return;
		} 
		// Each shown block is handed the current editable through saveEditable before the line
		// counts are summed.
		for (FileTextBuffer tBuff : (ArrayList<FileTextBuffer>)this.shownBlockList) {
			if (tBuff != null)
				tBuff.saveEditable(getEditableText()); 
		} 
		FileTextBuffer closeBuff = null;
		int line = 0;
		// Finds the first block whose running line total reaches the target. With blocks of 100,
		// 120 and 90 lines, input "150" (target 149) stops at the second block, where the total is
		// 220.
		Iterator<FileTextBuffer> iterator = this.blockList.iterator();
		while (iterator.hasNext()) {
			FileTextBuffer buff = iterator.next();
			line += buff.lineCount;
			if (targetLine <= line) {
				this.blockList.indexOf(buff);
				closeBuff = buff;
				break;
			} 
		}
		// With a single block, that block is chosen whatever the loop found.
		if (this.blockList.size() == 1)
			closeBuff = (FileTextBuffer)this.blockList.get(this.blockList.size() - 1); 
		// Past the last line, the last two blocks are shown, the second-to-last one with trimming,
		// and the cursor goes to the end.
		if (closeBuff == null) {
			closeBuff = (FileTextBuffer)this.blockList.get(this.blockList.size() - 1);
			if (this.blockList.size() > 1) {
				FileTextBuffer endBuff = (FileTextBuffer)this.blockList.get(this.blockList.size() - 2);
				showBlock(endBuff, true);
				showBlock(closeBuff, false);
			} else {
				showBlock(closeBuff, true);
			} 
			scheduleSelectionAt(getText().length());
			return;
		} 
		showBlock(closeBuff, true);
		int beginLineNumber = getLineNumStart();
		if (targetLine <= beginLineNumber) {
			scheduleSelectionAt(0);
			return;
		} 
		Layout tLayout = getLayout();
		int lc = tLayout.getLineCount();
		int tlineNum = 0;
		for (int i = 1; i < lc; i++) {
			if (isLineEndingAt(i - 1))
				if (beginLineNumber + ++tlineNum == targetLine) {
					int offset = tLayout.getLineEnd(i - 1);
					scheduleSelectionAt(offset);
					return;
				}  
		} 
		// If the layout ran out before the target, the last block is shown and the cursor goes to
		// the end.
		FileTextBuffer endBuff = (FileTextBuffer)this.blockList.get(this.blockList.size() - 1);
		showBlock(endBuff, true);
		scheduleSelectionAt(getText().length());
	}
  	
	private void scheduleSelectionAt(int position) {
		// Posts code 4 with the offset in arg1, to be delivered 100 ms later.
		Message msg = new Message();
		msg.arg1 = position;
		msg.what = 4;
		this.handler.sendMessageDelayed(msg, 100L);
	}
  
	public final void cancelSearch() {
		if (this.searchManager != null)
			this.searchManager.cancelSearch(); 
	}
  
	public final void searchAndSelect(String query, SearchCallback callback) {
		this.searchManager.search(query, callback);
	}

	public final void findNext(String query){
		// Refreshes the search for the query with no callback.
		this.searchManager.refreshSearch(query, null);
	}

	public final void findPrevious(String query){
		SearchHighlighter tSearchHighl = this.searchManager;
		if (TextUtils.isEmpty(query)){
			return;
		}
		// Any listener from an earlier call is cleared first. If the same query already has match
		// groups and matches remain, it moves with navigateMatch(false); otherwise, or when the
		// query changed, it starts a new search.
		tSearchHighl.listener = null;
		if ((tSearchHighl.matchGroups.size() > 0) && (query.equals(tSearchHighl.searchText))){
			if (tSearchHighl.countMatches(query) > 0){
				tSearchHighl.navigateMatch(false);
			}
		}else{
			tSearchHighl.search(query, null);
		}
	}

	public final int countMatches(String query){
		return this.searchManager.countMatches(query);
	}

	public final boolean replaceOnce(String query, String replacement){
		SearchHighlighter tSearchHighl = this.searchManager;
		boolean bool = true;
		if (TextUtils.isEmpty(query)){
			return false;
		}
		// A new query starts a search whose PendingReplaceCallback carries the replacement. The
		// same query replaces the next match while matches remain, and otherwise ends the search.
		// Only an empty query returns false.
		if (!query.equals(tSearchHighl.searchText)){
			PendingReplaceCallback callback = new PendingReplaceCallback(tSearchHighl, query, replacement);
			
			tSearchHighl.search(query, callback);
		}else{
			
			if (tSearchHighl.countMatches(query) > 0){
				tSearchHighl.replaceNext(replacement);
			}else{
				tSearchHighl.cancelSearch();
			}
		}
		return bool;
	}

	public final boolean replaceAll(String query, String replacement, OnReplaceDoneListener listener){
		SearchHighlighter tSearchHighl = this.searchManager;
		boolean bool = true;
		// An empty query reports completion to the listener at once and returns false; otherwise
		// the search runs with a ReplaceAllCallback that holds the listener.
		if (TextUtils.isEmpty(query)){
			if (listener != null)
				listener.onReplaceDone();
			return false;
		}
		ReplaceAllCallback tReplaceCallback = new ReplaceAllCallback(tSearchHighl, query, replacement, listener);
		tSearchHighl.search(query, tReplaceCallback);
		
		return bool;
	}

	public final String getLineText(int line){
		// Text of one layout line, including its trailing newline if it has one; needs a layout.
		int i = getLayout().getLineStart(line);
		int j = getLayout().getLineEnd(line);
		String lineText = getText().subSequence(i, j).toString();
		return lineText;
	}

	public int getContentRight(){
		return this.contentRight;
	}

	private void updateHorizontalScroll(){
		// Sets contentRight and the horizontal thumb. Wrapped text uses the view width minus the
		// right padding and never needs the thumb. Otherwise only the lines from firstVisibleLine
		// - 1 across visibleLineCount lines are measured, about one screen, and the thumb is
		// enabled when the widest of them exceeds the view width.
		if (this.autoResize){
			contentRight = getWidth() - getPaddingRight();
			setHozFastScrollerEnable(false);
		} else{
			Layout editLayout = this.getLayout();
			int start = Math.max(this.firstVisibleLine - 1, 0);
			int end = Math.min(this.firstVisibleLine - 1 + this.visibleLineCount, this.getLineCount() - 1);
			int maxWidth = 0;
			for(int loop = start; loop <= end; ++loop) {
				maxWidth = (int)Math.max((float)maxWidth, editLayout.getLineRight(loop));
			}
			this.contentRight = maxWidth;
			boolean toEnable = this.contentRight > this.getWidth() ? true : false;
			this.setHozFastScrollerEnable(toEnable);
		}
	}

	@Override
	public int getMaxWidth() {		
		// Replaces TextView's maximum-width setting with the widest line of the whole layout,
		// measured with getLineRight; it needs a layout and walks every line.
		Layout editLayout = this.getLayout();
		int lastLine = editLayout.getLineCount() - 1;
		int maxWidth = 0;		
		for(int loop = 0; loop <= lastLine; ++loop) {			
			maxWidth = (int)Math.max((float)maxWidth, editLayout.getLineRight(loop));
		}
		
		return maxWidth;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {		
		boolean bRet = true;		
		KeyEvent.DispatcherState tDispatcherState = this.getKeyDispatcherState();       
		// Key downs other than the arrows go first to activity shortcuts, then to the
		// movement method, before the IME sees them. Tracking is started so the matching up event
		// is paired.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
			if(activity != null) {
				if(activity.handleKeyShortcut(keyCode, event)) {
					if(tDispatcherState != null) {
						tDispatcherState.startTracking(event, this);
					}
					
					return bRet;
				}
			}
			
			if(this.getDefaultMovementMethod().onKeyDown(this, this.getText(), keyCode, event)) {
				if(tDispatcherState != null) {
					tDispatcherState.startTracking(event, this);
				}
				
				return bRet;
			}
		}else if(event.getAction() == KeyEvent.ACTION_UP) {
			if(tDispatcherState != null) {
				tDispatcherState.handleUpEvent(event);
			}
		}      
		
		// The method returns false for key downs that neither the activity nor the movement method
		// takes, and for every up event after the dispatcher state handles it, so normal key
		// dispatch and the IME still run for them.
		bRet = false;		
		return bRet;	
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event){	
		// For sources with the 2 flag set, a scroll axis value below 0 moves the cursor one line
		// down and any other value one line up, and the event is consumed; everything else goes to
		// the superclass.
		if ((event.getSource() & 2) != 0) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_SCROLL:
					if(event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0){
						Selection.moveDown(this.getText(), this.getLayout());
					}else{
						Selection.moveUp(this.getText(), this.getLayout());
					}
					return true;
				default:
					break;					
			}			
		}
		
		return super.onGenericMotionEvent(event);	
	}

	public final void showSaveDialog(){		
		// Needs activity to be set; both buttons share one FileActionClickListener.
		CommonDialog dialog = new CommonDialog(activity);		
		dialog.setTitle(activity.getResources().getString(R.string.save_dlg_title));
		dialog.setCancelable(true);
		String content = activity.getResources().getString(R.string.save_dlg_msg2);		
		dialog.setContent(content);
		String rightBtnString = activity.getResources().getString(R.string.yes);
		dialog.setRightButtonText(rightBtnString);
		String midBtnString = activity.getResources().getString(R.string.not_save);		
		dialog.setMiddleButtonText(midBtnString);		
		FileActionClickListener listener = new FileActionClickListener(this, dialog);	
		dialog.setRightButtonListener(listener );
		dialog.setMiddleButtonListener(listener );
		dialog.show();
	}

	private int updateCurrentLine(){
		Layout tLayout = getLayout();
		// Returns 0 without touching currentLine when there is no layout.
		if (tLayout == null){
			return 0;
		}
		int selectionEnd = Selection.getSelectionEnd(getEditableText());
		currentLine = tLayout.getLineForOffset(selectionEnd);		
		return currentLine;
	}

	private void autoLoadBlocks(boolean down){
		Layout l = getLayout();
		if (l == null || this.blockList.size() <= this.shownBlockList.size()){
			return;
		}
		int lineCount = l.getLineCount();
		if (down){
			if (getBottomLine() >= 80 * lineCount / 100){
				loadNextBlock(true);
			}
		} else if (getTopLine() <= 10 * lineCount / 100){
			loadPreviousBlock(true);
		}
	}

	private boolean canPageDown() {
		boolean res = false;
		Layout l = getLayout();
		if(l != null) {
			int lineCount = l.getLineCount();
			if(lineCount > 1) {
				updateCurrentLine();			
				int lastBottom = currentLine;			
				int lineHeight = l.getLineTop(1) - l.getLineTop(0);			
				int visibleLine = getVisibleHeight() / lineHeight;			
				int c = 3 * visibleLine + lastBottom;			
				if(c <= lineCount) {				
					res = true;	
				} 
			}
		}		
		return res;
	}

	private boolean canPageUp() {
		boolean res = false;
		Layout l = getLayout();
		
		if(l != null) {
			int lineCount = l.getLineCount();                                             
		      
			if(lineCount > 1) {
				updateCurrentLine();
				int lastTop = currentLine;                        
				int lineHeight = l.getLineTop(1) - l.getLineTop(0);                      
				int visibleLine = getVisibleHeight() / lineHeight;                       
				int c = 3 * visibleLine;
				int r = lastTop - c;               
				
				if(r >= 0) {                            
					res = true;                
				}            
			} 
		} 
		return res;
	}

	private void showWaitDialog() {
		// Reuses one progress dialog per view. It needs activity to be set, and nothing in this
		// class dismisses it.
		if (this.waitDialog != null) {
			this.waitDialog.show();
		} else {
			this.waitDialog = new ProgressDialog(this.activity, R.style.progress_dialog);
			this.waitDialog.setProgressStyle(0);
			this.waitDialog.setIcon(R.mipmap.ic_launcher);
			this.waitDialog.setTitle(R.string.wait_title);
			this.waitDialog.setIndeterminate(true);
			this.waitDialog.setProgressStyle(0);
			this.waitDialog.setCancelable(true);
			this.waitDialog.show();
		} 
	}

	private void scheduleSyncMessage() {
		// Posts code 5 after 150 ms; each load call posts one, whether or not a block was loaded.
		this.handler.sendEmptyMessageDelayed(5, 150L);
	}

	private void scheduleScrollDown() {
		// Removing a pending message before sending means repeated calls leave one message, due
		// 100 ms after the latest call; scheduleScrollUp does the same with code 2.
		if(this.handler.hasMessages(1)) {
			this.handler.removeMessages(1);
		}		
		this.handler.sendEmptyMessageDelayed(1, 100L);
	}

	private void scheduleScrollUp() {
		if(this.handler.hasMessages(2)) {
			this.handler.removeMessages(2);
		}		
		this.handler.sendEmptyMessageDelayed(2, 100L);
	}

	void loadNextBlock(boolean showWait) {
		// Appends the block that follows the last shown one, under the lock, and keeps the cursor
		// offset. If more than three blocks are then shown and the cursor is at least three
		// screens below the top, the first block's text is cut from the editable and handed back
		// to it with saveText.
		synchronized (lock) {
			if (shownBlockList.size() > 0) {
				// Positions are synced first so the last block's markers are current before it is
				// read.
				syncBlockSpans();
				FileTextBuffer b1 = (FileTextBuffer)shownBlockList.get(shownBlockList.size() - 1);
				int k = b1.index;
				Editable editable = getEditableText();
				int pos = Selection.getSelectionEnd(editable);
				boolean bool = false;
				// Runs only when the last shown block has a successor in blockList.
				if(k >= 0 && k < blockList.size() - 1){
					if(showWait) {
						showWaitDialog();
					}
					editable.removeSpan(b1.endMarker);
					int loaded = editable.length();
					// With SPAN_MARK_MARK text inserted at this offset goes after the marker.
					// Re-setting the old last block's end marker this way keeps it on the boundary
					// while the next block is appended.
					editable.setSpan(b1.endMarker, loaded, loaded, Spanned.SPAN_MARK_MARK);
					FileTextBuffer b = (FileTextBuffer)blockList.get(k + 1);
					b.load();
					undoHandler.suppressNextRecord();
					editable.append(b.text);
					shownBlockList.add(b);
					bool = true;
					editable.removeSpan(b.endMarker);
					int appended = editable.length();
					// With SPAN_POINT_POINT the marker moves past text inserted at its offset,
					// so typing at the very end of the document grows the last shown block.
					editable.setSpan(b.endMarker, appended, appended, Spanned.SPAN_POINT_POINT);
					Selection.setSelection(editable, pos);
				}

				if(bool) {
					if(shownBlockList.size() > 3 && canPageUp()) {
						b1 = (FileTextBuffer)shownBlockList.get(0);
						// The cut runs from 0 to the end marker of the first shown block; the
						// deletion shifts everything left, and the remaining markers move with it.
						int end0 = getEditableText().getSpanEnd(b1.endMarker);
						SearchHighlighter search = this.searchManager;
						String text = editable.subSequence(0, end0).toString();
						editable.removeSpan(b1.startMarker);
						editable.removeSpan(b1.endMarker);
						undoHandler.suppressNextRecord();
						editable.delete(0, end0);
						shownBlockList.remove(b1);
						b1.saveText(text);
					}
					
					// lineNumberStart moves to the new first block, spans are copied into the
					// blocks, and highlights are redone if a search is active.
					lineNumberStart = getLineNumStart();
					syncBlockSpans();
					if(searchManager.searching) {
						searchManager.refreshHighlights();
					}
					// Sends the counts again, now that shownBlockList matches the text
					undoHandler.afterTextChanged(editable);
				}

				scheduleSyncMessage();

			}
		}

		return ;
	}

	void loadPreviousBlock( boolean showWait ){
		// Works like loadNextBlock toward the start: the previous block is inserted at offset 0.
		// If more than three blocks are then shown and the cursor is three screens from the end,
		// the last block is cut.
		synchronized (lock) {
			if (this.shownBlockList.size() > 0) {
				FileTextBuffer b1 = (FileTextBuffer)this.shownBlockList.get(0);
				int k = b1.index;
				Editable editable = getEditableText();
				boolean bool = false;
				if(k > 0 && k < this.blockList.size()) {
					if(showWait) {
						showWaitDialog();
					}
					
					FileTextBuffer b = (FileTextBuffer)this.blockList.get(k - 1);
				    b.load();
				    // The old first block's start marker is lifted before the insert and set again
				    // at the end of the inserted text with SPAN_MARK_MARK, so it marks the
				    // boundary between the two blocks.
				    editable.removeSpan(b1.startMarker);
				    undoHandler.suppressNextRecord();
				    editable.insert(0, b.text);
				    this.shownBlockList.add(0, b);
				    int pos = b.text.length();
				    editable.setSpan(b1.startMarker, pos, pos, Spanned.SPAN_MARK_MARK);
				    bool = true;
				}

				if(bool) {
					if(this.shownBlockList.size() > 3) {
						if(canPageDown()) {
							int size = this.shownBlockList.size();
							b1 = (FileTextBuffer)this.shownBlockList.get(size - 1);
							FileTextBuffer b2 = (FileTextBuffer)this.shownBlockList.get(size - 2);
							SearchHighlighter search = this.searchManager;
							// The cut runs from the second-to-last block's end to the last block's
							// end. The second-to-last block's end marker is then set again at the
							// new text end with SPAN_POINT_POINT, so that block grows when text is
							// typed at the end.
							int beg = b2.getEndPosition(editable);
							int end = b1.getEndPosition(editable);
							String text = editable.subSequence(beg, end).toString();
							editable.removeSpan(b1.startMarker);
							editable.removeSpan(b1.endMarker);
							undoHandler.suppressNextRecord();
							editable.delete(beg, end);
							this.shownBlockList.remove(b1);
							editable.removeSpan(b2.endMarker);
							int loaded = editable.length();
							editable.setSpan(b2.endMarker, loaded, loaded, Spanned.SPAN_POINT_POINT);
							b1.saveText(text);
						}
					}
					
					this.lineNumberStart = getLineNumStart();
					syncBlockSpans();
					if(this.searchManager.searching) {
						this.searchManager.refreshHighlights();
					}
					undoHandler.afterTextChanged(editable);
				}

				scheduleSyncMessage();
			}
		}
	}

	public final void syncBlockSpans(){
		// Copies each shown block's marker positions into its start and end fields; a block whose
		// start or end position is negative keeps its old values.
		Editable tMark = getEditableText();
		Iterator<FileTextBuffer> iterator = this.shownBlockList.iterator();
		while(iterator.hasNext()){
			FileTextBuffer block = iterator.next();
			int beginPoint = block.getStartPosition(tMark);
			int tBegin = block.getEndPosition(tMark);
			if(beginPoint < 0 || tBegin < 0){
				continue;
			}
			block.start = beginPoint;
			block.end = tBegin;
		}
	}

	public int getCharCount() {
		ArrayList list = new ArrayList();
		list.addAll(this.getList());
		// removeAll drops the shown blocks from the copy, leaving only the hidden ones.
		list.removeAll(this.getShownList());
		int mAllSize = 0;
		if(list.size() != 0) {
			mAllSize = 0;
			Iterator<FileTextBuffer> mIterator = list.iterator();
			while(mIterator.hasNext()) {
				FileTextBuffer fileBuffer = mIterator.next();
				mAllSize += fileBuffer.getTextLength();
			}
		}
		// Hidden blocks count by getTextLength. Shown text counts after \r\n and \r become \n,
		// minus one per newline, so "ab\r\ncd" becomes "ab\ncd", which is 5 characters minus 1
		// newline, 4.
		String text = this.getEditableText().toString();
		String temp = text.replaceAll("\r\n|\r","\n");
		int index = temp.length();
		int occur = RegexUtils.countMatches("\n", temp);
		index = index - occur;
		int sumAll = index + mAllSize;
		return sumAll;
	}

	public int getAllLines() {
		int lines = 0;
		ArrayList list = new ArrayList();
		list.addAll(this.getList());
		list.removeAll(this.getShownList());
		int hiddenLines = 0;
		if(list.size() != 0) {
			hiddenLines = 0;
			Iterator mIterator = list.iterator();
			while(mIterator.hasNext()) {
				FileTextBuffer fileBuffer = (FileTextBuffer)mIterator.next();
				hiddenLines += fileBuffer.lineCount;
			}
		}
		// Counts logical lines the way the gutter does: a layout line counts when it is the first
		// one or follows a newline, so wrapping adds nothing. Hidden blocks add their lineCount.
		int countLine = 0;
		while(lines < this.getLineCount()) {
			if(this.isLineEndingAt(lines -1)) {
				++countLine;
			}
			lines++;
		}
		countLine += hiddenLines;
		return countLine;
	}
	
	public final boolean containsBlockIndex( int index ){
		for ( FileTextBuffer b : (ArrayList<FileTextBuffer>)this.shownBlockList ){
			if ( b.index == index ){
				return true;
			}
		}
		return false;
	}	

	private void appendBlock( FileTextBuffer block ){
		synchronized (lock) {
			Editable editable = getEditableText();
			int lastLen = 0;
			// The old last block's end marker is set again with SPAN_MARK_MARK so the appended
			// text does not push it. The new block's end marker then goes at the text end with
			// SPAN_POINT_POINT so it grows with typing at the end.
			if(this.shownBlockList.size() > 0) {
				FileTextBuffer b2 = (FileTextBuffer)this.shownBlockList.get(this.shownBlockList.size() - 1);
				editable.removeSpan(b2.endMarker);
				lastLen = editable.length();
				editable.setSpan(b2.endMarker, lastLen, lastLen, Spanned.SPAN_MARK_MARK);
			}
		  
			block.load();
			this.undoHandler.suppressNextRecord();
			editable.append(block.text);
			this.shownBlockList.add(block);
			editable.removeSpan(block.endMarker);
			lastLen = editable.length();
			editable.setSpan(block.endMarker, lastLen, lastLen, Spanned.SPAN_POINT_POINT);
			syncBlockSpans();
		}
	}

	private void removeBlock(final FileTextBuffer block){
		synchronized (lock){
			// Cuts one shown block's text out of the editable and gives it back to the block with
			// saveText; blocks that are not shown are ignored. The range depends on where the
			// block sits: the whole text when it is alone, 0 to its end when first, the previous
			// end to its end when last, and its own start to end otherwise.
			if (!this.shownBlockList.contains(block)){
				return;
			}
			SearchHighlighter search = this.searchManager;
			Editable editable = this.getEditableText();
			int size = this.shownBlockList.size();
			if (size == 1){
				String text = this.getText().toString();
				editable.removeSpan(block.startMarker);
				editable.removeSpan(block.endMarker);
				this.undoHandler.suppressNextRecord();
				editable.delete(0, text.length());
				this.shownBlockList.remove(block);
				block.saveText(text);
			}else{
				boolean first = block.index == ((FileTextBuffer)this.shownBlockList.get(0)).index;
				boolean b2 = block.index == ((FileTextBuffer)this.shownBlockList.get(size - 1)).index;
				if (first){
					int end = block.getEndPosition(editable);
					String text = editable.subSequence(0, end).toString();
					editable.removeSpan(block.startMarker);
					editable.removeSpan(block.endMarker);
					this.undoHandler.suppressNextRecord();
					editable.delete(0, end);
					this.shownBlockList.remove(block);
					block.saveText(text);
				}else if (b2){
					// When the last block goes, the previous block's end marker is moved to the
					// new end with SPAN_POINT_POINT so that block becomes the one that grows.
					FileTextBuffer buff = (FileTextBuffer)this.shownBlockList.get(size - 2);
					int start = buff.getEndPosition(editable);
					int end = block.getEndPosition(editable);
					String text = editable.subSequence(start, end).toString();
					editable.removeSpan(block.startMarker);
					editable.removeSpan(block.endMarker);
					this.undoHandler.suppressNextRecord();
					editable.delete(start, end);
					this.shownBlockList.remove(block);
					editable.removeSpan(buff.endMarker);
					end = editable.length();
					editable.setSpan(buff.endMarker, end, end, Spanned.SPAN_POINT_POINT);
					block.saveText(text);
				}else{
					int start = block.getStartPosition(editable);
					int end = block.getEndPosition(editable);
					String text = editable.subSequence(start, end).toString();
					editable.removeSpan(block.startMarker);
					editable.removeSpan(block.endMarker);
					this.undoHandler.suppressNextRecord();
					editable.delete(start, end);
					this.shownBlockList.remove(block);
					block.saveText(text);
				}
			}
			syncBlockSpans();
		}
	}

	/**
	 * Shows a block. If it is adjacent to the shown range it is prepended or appended; any other
	 * block replaces the whole shown range. When trim is true and more than three blocks
	 * end up shown, the block at the far end is dropped if the cursor is far enough from it. Null,
	 * negative-index and already-shown blocks are ignored.
	 */
	public final void showBlock( FileTextBuffer blockToShow, boolean trim ){
		int i;
		synchronized (lock) {
			if ((blockToShow == null) || (blockToShow.index < 0) || (this.shownBlockList.contains(blockToShow))){
				return;
			}

			if (this.shownBlockList.size() > 0){
				FileTextBuffer beginBlock = (FileTextBuffer)this.shownBlockList.get(0);
				FileTextBuffer endBlock = (FileTextBuffer)this.shownBlockList.get(this.shownBlockList.size() - 1);
				if (blockToShow.index == beginBlock.index - 1){
					// Re-entering the same lock is allowed. The old first block's start marker is
					// set again at the end of the inserted text, as in loadPreviousBlock.
					synchronized (lock){
						
					
						Editable editable = getEditableText();
						FileTextBuffer oldFirst = null;
						if (this.shownBlockList.size() > 0){
							oldFirst = (FileTextBuffer)this.shownBlockList.get(0);
							editable.removeSpan(oldFirst.startMarker);
						}

						blockToShow.load();
						this.undoHandler.suppressNextRecord();
						editable.insert(0, blockToShow.text);
						this.shownBlockList.add(0, blockToShow);
						if (oldFirst != null){
							int lastLen = blockToShow.text.length();
							editable.setSpan(oldFirst.startMarker, lastLen, lastLen, Spanned.SPAN_MARK_MARK);
						}
						syncBlockSpans();
					}
								
					// The trim drops endBlock, read before the insert, cutting from the end of the
					// block before it; that block then gets the SPAN_POINT_POINT end marker.
					if (trim && this.shownBlockList.size() > 3 && canPageDown()) {
						SearchHighlighter search = this.searchManager;
						Editable editable = getEditableText();
						int size = this.shownBlockList.size();
						FileTextBuffer b2 = (FileTextBuffer)this.shownBlockList.get(size - 2);
						int start = b2.getEndPosition(editable);
						int end = endBlock.getEndPosition(editable);
						String text = editable.subSequence(start, end).toString();
						editable.removeSpan(endBlock.startMarker);
						editable.removeSpan(endBlock.endMarker);
						undoHandler.suppressNextRecord();
						editable.delete(start, end);
						shownBlockList.remove(endBlock);
						editable.removeSpan(b2.endMarker);
						end = editable.length();
						editable.setSpan(b2.endMarker, end, end, Spanned.SPAN_POINT_POINT);
						endBlock.saveText(text);
					}
					
					syncBlockSpans();
					this.lineNumberStart = getLineNumStart();
					if (this.searchManager.searching) {
				  		this.searchManager.refreshHighlights();
					}
					// Sends the counts again, now that shownBlockList matches the text
					this.undoHandler.afterTextChanged(getEditableText());
					return;
				  
				}
				  
				if (blockToShow.index == endBlock.index + 1) {	
					// appendBlock does the insert; with trim, the first block is then cut from 0
					// to its end marker.
					appendBlock(blockToShow);
					
					if (trim && this.shownBlockList.size() > 3 && canPageUp()) {
						SearchHighlighter search = this.searchManager;
						Editable editable = getEditableText();
						int end = editable.getSpanEnd(beginBlock.endMarker);
						String text = editable.subSequence(0, end).toString();
						editable.removeSpan(beginBlock.startMarker);
						editable.removeSpan(beginBlock.endMarker);
						undoHandler.suppressNextRecord();
						editable.delete(0, end);
						shownBlockList.remove(beginBlock);
						beginBlock.saveText(text);
					}
					
					syncBlockSpans();
					this.lineNumberStart = getLineNumStart();
					if (this.searchManager.searching) {
						this.searchManager.refreshHighlights();
					}
					this.undoHandler.afterTextChanged(getEditableText());
					return;
				}

				// The shown list is copied first because removeBlock removes from shownBlockList,
				// and removing entries while iterating that list would throw
				// ConcurrentModificationException.
				ArrayList<FileTextBuffer> tFileList = new ArrayList<FileTextBuffer>();				
				for(FileTextBuffer block : (ArrayList<FileTextBuffer>)shownBlockList){				
					tFileList.add(block);				
				}
				
				for(FileTextBuffer block : tFileList){				
					removeBlock(block);
				}
				
				// With every old block removed, the target block is appended on its own.
				appendBlock(blockToShow);
				syncBlockSpans();
				this.lineNumberStart = getLineNumStart();
				if (this.searchManager.searching) {
					searchManager.refreshHighlights();
				}

			}else{
				appendBlock(blockToShow);
				syncBlockSpans();
				i = getLineNumStart();
				lineNumberStart = i;
				if (this.searchManager.searching) {
					searchManager.refreshHighlights();
				}
			}
			i = getLineNumStart();
			lineNumberStart = i;
		}
		// Reached on the replace path and the empty-window path; the prepend and append paths call
		// afterTextChanged themselves and return early.
		this.undoHandler.afterTextChanged(getEditableText());
		return;
	}

	public final List blocksAt(List indices){
		// Maps each index to blockList.get(index); an index outside the list throws.
		ArrayList localArrayList = new ArrayList();		
		Iterator iterator = indices.iterator();
		while	(iterator.hasNext()) {
			Integer integer = (Integer)iterator.next();
			localArrayList.add(this.blockList.get(integer.intValue()));
		}
		return localArrayList;
	}

	public final void showBlocks(List blocks){
		Iterator localIterator = blocks.iterator();
		while	(localIterator.hasNext()) {
			FileTextBuffer localFileDes = (FileTextBuffer)localIterator.next();
			// Blocks are shown without trimming, so a run of adjacent blocks given in order all
			// end up in the window.
			showBlock(localFileDes, false);
		}
	}

	public void setReadOnly(boolean readOnly){
		this.fileInfo.isReadOnly = readOnly;
	}

	public boolean getReadOnly(){
		return this.fileInfo.isReadOnly;
	}
  
	public final boolean needsSdCardPermission() {
		boolean bool = false;
		// Only on API 19 and up: true when DocumentFileUtils treats the path as external and no
		// storage-access root is found for its parent folder.
		if(Build.VERSION.SDK_INT >= 19) {
			String tFilePath = this.getFileName();			
			if(DocumentFileUtils.isExternalPath(tFilePath)) {
				File tFile = new File(tFilePath);				
				String tFileStr = tFile.getParent();				
				DocumentFile documentFile = DocumentFileUtils.getSafRoot(tFileStr);				
				if(documentFile == null) {				
					bool = true;				
				}			
			}
		}
		return bool;
	}
  
	/**
	 * The file stays read-only while permission is missing. explain shows the explanation
	 * dialog; otherwise permission is requested directly.
	 */
	public final void updateReadOnlyState( boolean explain ){
		if (this.needsSdCardPermission()) {
			this.setReadOnly(true);
			if (explain) {
				Context localContext = this.activity;
				// One dialog is kept and dismissed before it is set up again, so repeated calls do
				// not stack dialogs.
				if (this.permissionDialog == null) {
					this.permissionDialog = new CommonDialog(localContext);
				}else {
					this.permissionDialog.dismiss();
				}
				this.permissionDialog.setTitle(R.string.ask_permission_dlg_title);
				this.permissionDialog.setCancelable(false);
				this.permissionDialog.setContent(localContext.getResources().getString(R.string.ask_permission_dlg_msg));
				this.permissionDialog.setLeftButtonText(localContext.getResources().getString(R.string.ask_permission_dlg_left_btn));
				String tRightString = localContext.getResources().getString(R.string.ask_permission_dlg_right_btn);
				this.permissionDialog.setRightButtonText(tRightString);
				ReadOnlyClickListener listener = new ReadOnlyClickListener(this);
				this.permissionDialog.setLeftButtonListener(listener);
				this.permissionDialog.setRightButtonListener(listener);
				CommonDialog.reset();
				this.permissionDialog.show();
				return;
			}
			// Without explain, the activity's tree permission request is made directly.
			this.activity.requestTreePermission();
			return;
		}
		// Clears the read-only flag whenever no permission is needed, including a flag set through
		// setReadOnly by other callers.
		this.setReadOnly(false);
	}
  
	public final void saveFile( String path, int code, boolean close, String encoding, OnTabSaveListener listener ) {
		EditorFileManager tFileManager = this.fileSaver;
		// Sends a code 4 message carrying the encoding to the activity, then stores the path,
		// charset and callback on the file manager before choosing how to write.
		Message m = new  Message();
		m.obj = encoding;
		m.what = 4;
		m.arg1 = 1;
		tFileManager.editText.activity.mainHandler.sendMessage(m);
		tFileManager.filePath = path;
		tFileManager.charset = encoding;
		tFileManager.callback = listener;
		boolean sameCharset = false;
		// sameCharset records whether the requested charset matches the current one, ignoring case.
		if (tFileManager.fileDescriptor.charset.equalsIgnoreCase(encoding)) {
			sameCharset = true;
		}
		
		// Low space only shows a toast; the save continues.
		if (!FileUtils.hasEnoughSpace()) {
			Toast.makeText(tFileManager.context, R.string.not_enough_space, Toast.LENGTH_SHORT).show();
		}
		
		// Edits that cannot be put aside would be missing from the file: the save fails.
		if (!tFileManager.notifyShownListUpdated()) {
			tFileManager.saveFailed(close);
			return;
		}
		boolean isExternal = DocumentFileUtils.isExternalPath(path);
		File document = new File(path);
		// An existing target is deleted before the new content is written, once no block reads from it.
		if (document.exists()) {
			tFileManager.fileDescriptor.copyBlocksFrom(path);
			document.delete();
		}		
		
		DocumentFile documentFile = null;
		// A path on external storage with a storage-access root is written through a newly created
		// DocumentFile; any other path, external ones without a root included, is written by path.
		// Both writers get the requested encoding, the block list and the line-break mode, and
		// their callback gets sameCharset.
		if (isExternal) {
			documentFile = DocumentFileUtils.getSafRoot(document.getParent());
		}
		
		if (isExternal && documentFile != null) {
			DocumentFile tempFile = documentFile.createFile("text/plain", document.getName());
			SaveDoneCallback tMessage = new SaveDoneCallback(tFileManager, code, close, path, sameCharset);
			ArrayList fileList = tFileManager.fileDescriptor.fileList;
			String charset = encoding;
			int lineBreak = tFileManager.fileDescriptor.lineBreak;
			(new FileWriteTask(tempFile, fileList, charset, lineBreak, tMessage)).execute(new CharSequence[] { "" });
		} else {
			SaveFileCallback tWriteCallBack = new SaveFileCallback(tFileManager, path, code, close, sameCharset);
			ArrayList fileList = tFileManager.fileDescriptor.fileList;
			String charset = tFileManager.fileDescriptor.charset;
			int lineBreak = tFileManager.fileDescriptor.lineBreak;			
			(new FilePathWriteTask(path, fileList, encoding, lineBreak, tWriteCallBack)).execute(new CharSequence[] { "" });
		}
	}
  
	public final void saveWithBackup(boolean closeTab, OnTabSaveListener listener) {
		// Writes to a sibling named with a trailing ~ first, for example notes.txt~ beside
		// notes.txt, and leaves the swap to RenameAndSaveCallback or SaveAsCallback. Unlike
		// saveFile, it keeps the session's charset.
		EditorFileManager tFileManager = this.fileSaver;
		tFileManager.callback = listener;
		if (!FileUtils.hasEnoughSpace()) {
			Toast.makeText(tFileManager.context, R.string.not_enough_space, Toast.LENGTH_SHORT).show();
		}
		
		// As in saveFile, a failed shown-list update ends the save through saveFailed.
		if (!tFileManager.notifyShownListUpdated()) {
			tFileManager.saveFailed(closeTab);
			return;
		}
		String tFilePath = tFileManager.fileDescriptor.filePath;
		boolean isExternal = DocumentFileUtils.isExternalPath(tFilePath);
		File localFile = new File(tFilePath);
		DocumentFile root = null;
		if (isExternal) {
			root = DocumentFileUtils.getSafRoot(localFile.getParent());
		}
		
		if ((!isExternal) || (root == null)){
			String tempFileName = tFilePath + "~";
			RenameAndSaveCallback tFileCallback = new RenameAndSaveCallback(tFileManager, tempFileName, tFilePath, closeTab);
			ArrayList fileData = tFileManager.fileDescriptor.fileList;
			String charSet = tFileManager.fileDescriptor.charset;
			int lineBreak = tFileManager.fileDescriptor.lineBreak;
			(new FilePathWriteTask(tempFileName, fileData, charSet, lineBreak, tFileCallback)).execute(new CharSequence[] { "" });
		}else{
			String tempFileName = localFile.getName() + "~";
			DocumentFile documentFile = root.createFile("text/plain", tempFileName);
			SaveAsCallback tFileCallback = new SaveAsCallback(tFileManager, closeTab, tFilePath, documentFile, localFile);
			ArrayList fileData = tFileManager.fileDescriptor.fileList;
			String charSet = tFileManager.fileDescriptor.charset;
			int lineBreak = tFileManager.fileDescriptor.lineBreak;
			(new FileWriteTask(documentFile, fileData, charSet, lineBreak, tFileCallback)).execute(new CharSequence[] { "" });
		}
	}
  
	public final void reopenFile(){
		// Deletes the session's files, then stops the loader; discardFile below cancels the
		// loader's task instead.
		this.fileInfo.deleteFiles();
		this.fileReader.stopLoading();
	}
  
	public final void discardFile(){
		this.fileInfo.deleteFiles();
		this.fileReader.cancelTask();
	}
  
	public final void resetEditor()	{
		// Cancels any search, releases the loader, pushes the shown list to the file manager and
		// saves the session asynchronously.
		if (this.searchManager != null)
		this.searchManager.cancelSearch(); 
		FileLoader.release();
		this.fileSaver.notifyShownListUpdated();
		this.fileInfo.saveAsync();
	}
  
	public final void clearContent(){
		// An empty editor is reset to "" and handler code 3 is posted 200 ms later; otherwise the
		// session is restored and the loader is told the file status.
		if (getText().length() <= 0){
			this.undoHandler.suppressNextRecord();
			setText("");
			this.handler.sendEmptyMessageDelayed(3, 200L);
			return;
		}else{
			this.fileInfo.restore();
			this.fileReader.notifyFileStatus();
		}
	}
  
	public final void clearAll() {
	    // Empties the text, the undo history and the shown list, then resetShownBlocks loads the
	    // first block again, or posts code 3 when the file has no blocks.
	    this.undoHandler.suppressNextRecord();
	    setText("");
	    this.undoHandler.clearHistory();
	    this.shownBlockList.clear();
	    resetShownBlocks();
	}
  
	final void resetShownBlocks() {
		// Three cases. Blocks listed as shown are cleared from the list and shown again one by one
		// without trimming. With none shown, the first block is appended directly with its end
		// marker. With no blocks at all, code 3 is posted after 200 ms and the session is left
		// alone. The first two cases end by restoring the session and notifying the loader.
		if (this.shownBlockList.size() > 0 ) {
			ArrayList tList = new ArrayList();
			tList.addAll(this.shownBlockList);
			this.shownBlockList.clear();
			showBlocks(tList);
			setSelection(0);
		}else if(this.blockList.size() > 0 ){
			FileTextBuffer tFileBuff = (FileTextBuffer)this.blockList.get(0);
			tFileBuff.load();
			Editable editable = getEditableText();
			this.undoHandler.suppressNextRecord();
			editable.append(tFileBuff.text);
			editable.removeSpan(tFileBuff.endMarker);
			int textLen = editable.length();
			editable.setSpan(tFileBuff.endMarker, textLen, textLen, Spanned.SPAN_POINT_POINT);
			this.shownBlockList.add(tFileBuff);
			syncBlockSpans();			
			int startLine = getLineNumStart();
			setSelection(0);
		}else{
			this.handler.sendEmptyMessageDelayed(3, 200L);
			return;
		}
		this.fileInfo.restore();
		this.fileReader.notifyFileStatus();
	}
  
	public final void backupFile() {
		// Renames the current file to its path with $$ and the current milliseconds appended, then
		// records the session as a new, changed file at that path, flags the tab and saves the
		// session asynchronously.
		EditorFileManager tFileManager = this.fileSaver;
		String tFilePath = tFileManager.fileDescriptor.filePath;
		String backupFilePath = tFilePath + "$$" + System.currentTimeMillis();
		tFileManager.fileDescriptor.copyBlocksFrom(tFilePath);
		TextEditorProvider.renameFile(tFileManager.context, tFilePath, backupFilePath);
		tFileManager.fileDescriptor.filePath = backupFilePath;
		tFileManager.fileDescriptor.isNew = true;
		tFileManager.fileDescriptor.isChanged = true;
		tFileManager.tabView.setModified(tFileManager.fileDescriptor.isChanged);
		tFileManager.fileDescriptor.saveAsync();
	}
  
	public String getCharset(){
		return this.fileInfo.charset;
	}
  
	public final void markModified() {
		this.fileInfo.isChanged = true;
	}
  
	public final boolean canChangeCharset(String charset) {
		EditorSession tSession = this.fileInfo;
		// True for a non-empty charset that differs from the current one on a file that is not
		// new; needsCharsetConfirm below also requires unsaved changes.
		boolean canChange = !TextUtils.isEmpty(charset) && !charset.equals(tSession.charset) && !tSession.isNew;
		return canChange;
	}
  
	public final boolean needsCharsetConfirm(String charset){
		EditorSession sessionInfo = this.fileInfo;
		boolean modified = !TextUtils.isEmpty(charset) && !charset.equals(sessionInfo.charset) && !sessionInfo.isNew && sessionInfo.isChanged;
		return modified;
	}
	
	public final void resetFile(String charset) {
		// Clears the session's block list, which blockList refers to as well, recreates the temp
		// folder, clears the modified flag and reloads the file with the given charset.
		EditorSession sessionInfo = this.fileInfo;
		sessionInfo.fileList.clear();
		if(!TextUtils.isEmpty(sessionInfo.tempFolder)) {
			FileUtils.deleteFolder(sessionInfo.tempFolder);
		}
		
		sessionInfo.ensureTempFolder();
		sessionInfo.isChanged = false;
		sessionInfo.tabIndicator.setModified(sessionInfo.isChanged);
		this.fileReader.reload(charset);
	}
  
	public final void scheduleSaveTimer() {
		// Restarts a 3-second timer: any pending 50005 message is dropped first, so only the last
		// of several rapid calls fires.
		EditorFileManager fileManager = this.fileSaver;
		fileManager.handler.removeMessages(50005);
		fileManager.handler.sendEmptyMessageDelayed(50005, 3000L);
	}

	public int getLineBreak(){
		return this.fileInfo.lineBreak;
	}

	public void setLineBreak( int lineBreak ){
		// Changing the line-break mode counts as an edit: the session is marked changed and the
		// tab shows it.
		this.fileInfo.isChanged = true;
		this.fileInfo.lineBreak = lineBreak;
		this.editorState.setModified(true);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd){
		super.onSelectionChanged(selStart, selEnd);
		// Posts code 3 with the new start only when the start changed, so moving only the
		// selection end sends nothing; activity must be set.
		if (this.lastSelectionStart != selStart){
			this.lastSelectionStart = selStart;
			if (this.activity.mainHandler != null){
				Message msg = new Message();
				msg.arg1 = selStart;
				msg.what = 3;
				this.activity.mainHandler.sendMessage(msg);
			}
		}
	}
  
}
