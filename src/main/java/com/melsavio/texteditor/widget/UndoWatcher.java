/*
 * Records each change to the editor's text as an EditRecord so it can be undone and redone across
 * the file's blocks. beforeTextChanged captures, in pending, the text about to be replaced, its
 * offset inside its block and the shown blocks it reaches; onTextChanged adds the inserted text,
 * pushes the record onto undoStack and empties redoStack. undo and redo pop one stack, apply the
 * record to the editable text and push it onto the other, setting suppressRecord before their own
 * replacement so the watcher skips it. Replace-all and cut-all edits are recorded through
 * recordReplace and recordSnapshot, not by the watcher.
 */
package com.melsavio.texteditor.widget;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("InflateParams")
public final class UndoWatcher implements TextWatcher {
    /**
     * Record under construction between beforeTextChanged and onTextChanged; while an input method
     * is composing it survives several changes.
     */
    private EditRecord pending = null;

    private UndoStack undoStack = new UndoStack();
    private UndoStack redoStack = new UndoStack();

    private MelsaVioEditText editText;
    private TabIndicator changeListener;

    /**
     * One-shot flag: the next beforeTextChanged clears it and returns, so that change leaves no
     * pending record.
     */
    private boolean suppressRecord = false;
    /**
     * When set, the next recorded edit is marked isReplaceOne and editText.cancelSearch() is not called.
     * It is cleared after one use.
     */
    private boolean skipUiUpdate = false;

    public UndoWatcher(MelsaVioEditText editText, TabIndicator changeListener) {
        super();
        this.editText = editText;
        this.changeListener = changeListener;
    }


    public final String getUndoJson() {
        // Both stacks serialize as a JSON array string, as built by UndoStack.toString.
        return undoStack != null ? undoStack.toString() : "";
    }

    public final String getRedoJson() {
        return redoStack != null ? redoStack.toString() : "";
    }

    public final void setUndoJson(String jsonText) {
        // Text that fails to parse leaves the current stack in place.
        UndoStack temp = UndoStack.fromJson(jsonText);
        if (temp != null) {
            undoStack = temp;
        }

    }

    public final void setRedoJson(String jsonText) {
        UndoStack temp = UndoStack.fromJson(jsonText);
        if (temp != null) {
            redoStack = temp;
        }

    }

    public final void clearHistory() {
        undoStack.clear();
        redoStack.clear();
    }

    public final void suppressNextRecord() {
        suppressRecord = true;
    }

    public final void suppressNextUpdate() {
        skipUiUpdate = true;
    }

    /**
     * Takes the newest record off undoStack, restores its old text and moves it to redoStack.
     */
    public final void undo() {
        EditRecord temp = undoStack.pop();
        if (temp != null) {
            editText.markModified();
            if (temp.isReplaceAll) {
                // Runs the replace-all in reverse, turning the replacement back into the searched
                // text.
                SearchHighlighter.replaceAllText(editText, temp.newText.toString(), temp.oldText.toString(), this, null);
                redoStack.push(temp);
            } else if (temp.isCutAll) {
                // A cut-all record holds every block's text joined in oldText, with one length per
                // block in coverCountList, in the order of editText.getList().
                List list = editText.getList();
                List clist = temp.coverCountList;
                List shownList = editText.getShownList();
                Editable text = editText.getEditableText();
                Iterator iterator = shownList.iterator();
                // The shown blocks' markers are removed and the shown list cleared before
                // showBlock places each restored block again.
                while (iterator.hasNext()) {
                    FileTextBuffer mo = (FileTextBuffer) iterator.next();
                    text.removeSpan(mo.endMarker);
                    text.removeSpan(mo.startMarker);
                }
                editText.getShownList().clear();
                int inStartindex = 0;
                // Splits oldText by the stored lengths and writes each piece back to its block.
                // With lengths [3, 5] and oldText "abcdefgh", block 0 gets "abc" and block 1 gets
                // "defgh".
                for (int i = 0; i < clist.size(); i++) {
                    int num = (int) clist.get(i);
                    int inendindex = inStartindex + num;
                    CharSequence small = temp.oldText.subSequence(inStartindex, inendindex);
                    inStartindex = inStartindex + num;
                    FileTextBuffer mo = (FileTextBuffer) list.get(i);
                    mo.writeText(small.toString());
                    editText.showBlock(mo, true);
                }
                redoStack.push(temp);
            } else {
                try {
                    Editable text = editText.getEditableText();
                    List list = editText.getList();
                    int attachBlockIndex = temp.blockIndex;
                    List coverList = temp.coverList;
                    // An edit inside one block: show the covered blocks if its block is not shown,
                    // then swap the new text back for the old.
                    if (coverList.size() <= 1) {
                        if (!editText.containsBlockIndex(attachBlockIndex)) {
                            List laInfo = editText.blocksAt(coverList);
                            editText.showBlocks(laInfo);
                        }
                        FileTextBuffer mo = (FileTextBuffer) list.get(attachBlockIndex);
                        // The block-relative offset turns back into a text position through the
                        // block's current start. With mo.start 100, inBlockStart 4, newText "xy"
                        // and oldText "abc", positions 104 to 106 become "abc" and the cursor goes
                        // to 107.
                        int instart = mo.start + temp.inBlockStart;
                        // Keeps the watcher from recording this replacement as a new edit.
                        suppressRecord = true;
                        text.replace(instart, instart + temp.newText.length(), temp.oldText);
                        Selection.setSelection(text, instart + temp.oldText.length());
                        redoStack.push(temp);
                    } else {
                        List laInfo = editText.blocksAt(coverList);
                        editText.showBlocks(laInfo);
                        FileTextBuffer mo = (FileTextBuffer) list.get(attachBlockIndex);
                        int instart = temp.inBlockStart + mo.start;
                        // For an edit across blocks, the affected block markers are moved from the
                        // text onto a spannable copy of the old text, at the offsets given by
                        // coverCountList, so the replacement puts them back at the restored block
                        // boundaries.
                        SpannableString bounded = new SpannableString(temp.oldText);
                        int offs = 0;
                        Iterator coverIterator = coverList.iterator();
                        while (coverIterator.hasNext()) {
                            Integer blockIndex = (Integer) coverIterator.next();
                            FileTextBuffer mo1 = (FileTextBuffer) list.get(blockIndex);
                            mo1.markChanged();
                            // The length this block contributed, found by its position in
                            // coverList.
                            int num = (int) (temp.coverCountList.get(coverList.indexOf(blockIndex)));
                            int startFlags = text.getSpanFlags(mo1.startMarker);
                            int endFlags = text.getSpanFlags(mo1.endMarker);
                            // An empty block gets both markers back. Otherwise only the first
                            // covered block gets its end marker and the last its start marker,
                            // while the markers at the outer edges of the range stay in the text.
                            // With counts [4, 6], block one's end marker and block two's start
                            // marker both land at offset 4.
                            if (mo1.start == mo1.end) {
                                text.removeSpan(mo1.startMarker);
                                text.removeSpan(mo1.endMarker);
                                bounded.setSpan(mo1.startMarker, offs, offs, startFlags);
                                bounded.setSpan(mo1.endMarker, offs + num, offs + num, endFlags);
                            } else {
                                boolean isStart = coverList.indexOf(blockIndex) == 0;
                                boolean isEnd = coverList.indexOf(blockIndex) == coverList.size() - 1;
                                if (isStart) {
                                    text.removeSpan(mo1.endMarker);
                                    bounded.setSpan(mo1.endMarker, offs + num, offs + num, endFlags);
                                }
                                if (isEnd) {
                                    text.removeSpan(mo1.startMarker);
                                    bounded.setSpan(mo1.startMarker, offs, offs, startFlags);
                                }

                            }
                            offs = offs + num;
                        }
                        suppressRecord = true;
                        text.replace(instart, instart + temp.newText.length(), bounded);
                        Selection.setSelection(text, instart + temp.oldText.length());
                        redoStack.push(temp);
                    }
                } catch (Exception ex) {
                    // Any failure while restoring clears both histories.
                    this.clearHistory();
                }

            }
            editText.syncBlockSpans();
        }
    }

    /**
     * Takes the newest record off redoStack, applies its new text again and returns it to
     * undoStack with plain push, so no merging happens.
     */
    public final void redo() {
        EditRecord temp = redoStack.pop();
        if (temp != null) {
            editText.markModified();
            if (temp.isReplaceAll) {
                // Repeats the replace-all from the searched text to the replacement.
                SearchHighlighter.replaceAllText(editText, temp.oldText.toString(), temp.newText.toString(), this, null);
            } else if (temp.isCutAll) {

                List laInfo = editText.getList();
                Editable text = editText.getEditableText();
                Iterator iterator = laInfo.iterator();
                while (iterator.hasNext()) {
                    FileTextBuffer mo1 = (FileTextBuffer) iterator.next();
                    // Redoing a cut-all truncates every block and empties the whole text.
                    mo1.truncate();
                }
                suppressRecord = true;
                text.replace(0, text.length(), "");
            } else {
                Editable text = editText.getEditableText();
                suppressRecord = true;

                List list = editText.getList();
                int attachBlockIndex = temp.blockIndex;
                List coverList = temp.coverList;
                List laInfo = editText.blocksAt(coverList);
                // Shows the covered blocks before the attached block's start is read.
                editText.showBlocks(laInfo);
                FileTextBuffer mo = (FileTextBuffer) list.get(attachBlockIndex);
                int instart = temp.inBlockStart + mo.start;
                suppressRecord = true;
                // Replaces the old text's range, starting at the block start plus inBlockStart,
                // with the new text and puts the cursor after it.
                text.replace(instart, instart + temp.oldText.length(), temp.newText);
                Selection.setSelection(text, instart + temp.newText.length());
                Iterator iterator = coverList.iterator();
                while (iterator.hasNext()) {
                    Integer blockIndex = (Integer) iterator.next();
                    FileTextBuffer mo1 = (FileTextBuffer) list.get(blockIndex);
                    mo1.markChanged();
                }
            }
            undoStack.push(temp);
        }
        // syncBlockSpans runs even when redoStack was empty.
        editText.syncBlockSpans();
    }

    /**
     * Records a cut of the whole text and returns that text. It joins the text of every block in
     * editText.getList(), storing each block's length in coverCountList and truncating the block,
     * while coverList takes the indexes of the shown blocks. The record goes on undoStack with
     * empty newText, and redoStack is emptied.
     */
    public final String recordSnapshot() {
        redoStack.trimAll();
        pending = null;
        EditRecord temp = new EditRecord();

        StringBuilder span = new StringBuilder();

        List list = editText.getList();
        temp.inBlockStart = 0;

        List coverCount = new ArrayList();

        Editable text = editText.getEditableText();

        List coverList = new ArrayList();

        for (FileTextBuffer mo : (List<FileTextBuffer>) list) {
            String blockText = mo.getText(text);
            span.append(blockText);
            coverCount.add(blockText.length());
            mo.truncate();
        }

        temp.coverCountList.clear();
        temp.coverCountList.addAll(coverCount);

        List shownList = editText.getShownList();
        for (FileTextBuffer mo : (List<FileTextBuffer>) shownList) {
            coverList.add(mo.index);
        }

        temp.coverList.addAll(coverList);

        temp.isCutAll = true;
        temp.oldText = span;
        temp.newText = "";
        undoStack.mergeAndPush(temp);
        redoStack.trimAll();
        changeListener.setModified(true);
        editText.markModified();
        return span.toString();
    }

    /**
     * Records a replace-all by its searched text and replacement only; undo and redo rerun the
     * replacement through SearchHighlighter rather than replaying single edits.
     */
    public final void recordReplace(String start, String end) {
        redoStack.trimAll();
        pending = null;
        EditRecord temp = new EditRecord();
        temp.isReplaceAll = true;

        temp.oldText = start;
        temp.newText = end;
        undoStack.mergeAndPush(temp);
        changeListener.setModified(true);
        editText.markModified();
        editText.syncBlockSpans();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
        // Runs before the suppress check, so it also happens for changes that are not recorded.
        editText.syncBlockSpans();
        if (suppressRecord) {
            suppressRecord = false;
            return;
        } else {
            // edits that replace 524288 characters or more drop the whole history
            if (count < 524288) {
                // A pending record left by a composing input is reused, keeping its isComposing
                // flag.
                if (pending == null) {
                    pending = new EditRecord();
                }
                int end = start + count;
                List shownList = editText.getShownList();
                FileTextBuffer currentmo = null;
                // Picks the shown block where start lies in [mo.start, mo.end); if several match,
                // the last one wins.
                for (FileTextBuffer mo : (List<FileTextBuffer>) shownList) {
                    if (start >= mo.start && start < mo.end) {
                        currentmo = mo;
                    }
                }
                if (currentmo == null && shownList.size() > 0) {
                    FileTextBuffer lastblock = (FileTextBuffer) shownList.get(shownList.size() - 1);
                    // A change at the very end of the last shown block belongs to that block.
                    if (start == lastblock.end) {
                        currentmo = lastblock;
                    }
                }
                if (currentmo == null) {
                    // A change outside every shown block is not recorded.
                    pending = null;
                } else {
                    pending.isReplaceOne = skipUiUpdate;
                    pending.blockIndex = currentmo.index;
                    pending.start = start;
                    pending.inBlockStart = start - currentmo.start;

                    // The text about to be replaced: count characters from start.
                    pending.oldText = s.subSequence(start, end).toString();

                    // A pure insertion covers its block with a count of 0. While composing, the
                    // covered blocks are not added again.
                    if (count <= 0 && !pending.isComposing) {
                        currentmo.markChanged();
                        pending.coverList.add(currentmo.index);
                        pending.coverCountList.add(count);

                    } else if (count > 0 && !pending.isComposing) {
                        if (end > currentmo.end) {
                            // the replaced range reaches into the following blocks

                            Iterator iterator = shownList.iterator();
                            // Walks the shown blocks in order: the first covered block counts from
                            // start to its end, middle blocks count whole, and the block holding
                            // end counts up to end. With block 0 at [0, 100) and block 1 at [100,
                            // 200), start 90 and count 30 give coverList [0, 1] and counts [10,
                            // 20].
                            while (iterator.hasNext()) {
                                FileTextBuffer mo = (FileTextBuffer) iterator.next();
                                if (mo.index == currentmo.index) {
                                    currentmo.markChanged();
                                    pending.coverList.add(currentmo.index);
                                    pending.coverCountList.add(mo.end - start);
                                } else if (mo.index > currentmo.index) {
                                    mo.markChanged();
                                    pending.coverList.add(mo.index);
                                    if (end <= mo.end) {
                                        pending.coverCountList.add(end - mo.start);
                                        break;
                                    } else {
                                        pending.coverCountList.add(mo.end - mo.start);
                                    }
                                }
                            }

                        } else {
                            currentmo.markChanged();
                            pending.coverList.add(currentmo.index);
                            pending.coverCountList.add(count);
                        }
                    }
                }
            } else {
                // A replacement that large also drops the pending record, so onTextChanged records
                // nothing.
                undoStack.trimAll();
                redoStack.trimAll();
                pending = null;
            }
            // skipUiUpdate is used once here; without it the search is cancelled on every change
            // that was not suppressed.
            if (skipUiUpdate) {
                skipUiUpdate = false;
                return;
            } else {

                editText.cancelSearch();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        // Only acts when beforeTextChanged produced a pending record.
        if (pending != null) {
            if (count < 524288) {

                CharSequence span = s.subSequence(start, start + count);

                boolean havePreEdit = false;
                // A composing span on the inserted text means input is still being composed: the
                // record stays pending with empty old text, and nothing is pushed until a change
                // without one arrives.
                if (s instanceof Spannable) {
                    Spannable spannable = (Spannable) span;
                    Object[] spans = spannable.getSpans(0, spannable.length(), Object.class);
                    if (spans != null) {
                        for (int i = spans.length - 1; i >= 0; --i) {
                            Object o = spans[i];
                            int flags = spannable.getSpanFlags(o);
                            if ((flags & Spannable.SPAN_COMPOSING) != 0) {
                                havePreEdit |= true;
                                pending.isComposing = true;
                            }
                        }
                    }
                }
                if (havePreEdit) {
                    pending.isComposing = true;
                    pending.oldText = "";
                    return;
                } else {
                    // Once composing ends, oldText stays empty, so undoing composed text only
                    // removes it.
                    if (pending.isComposing) {
                        pending.oldText = "";
                    }
                    pending.newText = s.subSequence(start, start + count).toString();
                    // A change that starts elsewhere than the recorded position is dropped.
                    if (start != pending.start) {
                        // don't record;
                    } else if (pending.oldText.length() > 0 || pending.newText.length() > 0) {
                        CharSequence newSpan = pending.newText;
                        CharSequence oldSpan = pending.oldText;
                        // Replacing text with identical text is not recorded, while an insertion
                        // or a deletion, with one side empty, is.
                        boolean same = !TextUtils.isEmpty(newSpan) && !TextUtils.isEmpty(oldSpan) && newSpan.length() == oldSpan.length() && newSpan.toString().equals(oldSpan.toString());
                        if (same) {
                            // don't record;
                        } else {
                            changeListener.setModified(true);
                            // Plain push, not mergeAndPush, so each typed change is its own
                            // record.
                            undoStack.push(pending);
                            redoStack.trimAll();
                        }
                    }
                }
            } else {
                // An oversized insertion clears both histories.
                undoStack.trimAll();
                redoStack.trimAll();
            }
            // pending is cleared whether or not the change was recorded, and markModified and
            // scheduleSaveTimer still run.
            pending = null;
            if (editText != null) {
                editText.markModified();
                editText.scheduleSaveTimer();
            }
        }

        editText.syncBlockSpans();
    }

    @Override
    public void afterTextChanged(Editable v) {
        editText.syncBlockSpans();
        // Each change posts both counts, but only when the activity has a main handler.
        if (editText.activity.mainHandler != null) {
            Message msg = new Message();
            msg.arg1 = editText.getCharCount();
            // 0: word count update
            msg.what = 0;
            editText.activity.mainHandler.sendMessage(msg);

            Message msgNum = new Message();
            msgNum.arg1 = editText.getAllLines();
            // 1: line count update
            msgNum.what = 1;
            editText.activity.mainHandler.sendMessage(msgNum);
        }

    }
}
