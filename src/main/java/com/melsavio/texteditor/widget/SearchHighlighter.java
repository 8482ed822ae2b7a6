/*
 * Finds literal text in every block of the editor, highlights the matches, and lets the user step
 * through or replace them. search starts a SearchTask, which fills matchGroups with one MatchGroup
 * per block, keyed by block index, with offsets relative to the block. When the task ends,
 * refreshHighlights attaches spans in the shown blocks, locateCurrentMatch picks a match near the
 * cursor, and the callback is told. The current match is the pair currentGroupIndex and
 * currentMatchIndex, both -1 when none is chosen, and navigateMatch and replaceNext move or
 * consume it. cancelSearch resets all of this; SearchTask and the callbacks read and write these
 * fields directly.
 */
package com.melsavio.texteditor.widget;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.SparseArray;

import com.melsavio.texteditor.R;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class SearchHighlighter {
    /**
     * Static, and set by each constructor; MatchRange reads it for its span colour, so a
     * SearchHighlighter must exist before any MatchRange is created.
     */
    static Context appContext = null;

    UndoWatcher undoWatcher;
    MelsaVioEditText editText;
    SearchCallback listener;
    /**
     * Position in the current group's match list, or -1 when no match is current.
     */
    private int currentMatchIndex = -1;
    /**
     * Key of the group holding the current match, or -1; it is also used as a position in the
     * editor's getList().
     */
    private int currentGroupIndex = -1;
    /**
     * Marks only the current match; applyAtCurrent removes it before placing it again, so at most
     * one match carries it.
     */
    private BackgroundColorSpan highlightSpan = null;
    /**
     * True from search until cancelSearch or a finished replace-all; refreshHighlights does
     * nothing while it is false.
     */
    boolean searching = false;
    /**
     * Block index to MatchGroup. The loops below call get(i) for i from 0 to size()-1, so they
     * treat the keys as running without gaps from 0.
     */
    SparseArray matchGroups = new SparseArray();
    private SearchTask searchTask = null;
    /**
     * The query the stored matches belong to; clearHighlights empties it, after which countMatches
     * returns 0.
     */
    String searchText = null;

    // Collects every match of the pattern inside one block of the editor
    static void collectMatches(SearchHighlighter highlighter, FileTextBuffer fileTextBuffer, Pattern pattern) {
        MatchGroup matchGroup = new MatchGroup(highlighter, (byte) 0);
        matchGroup.index = fileTextBuffer.index;
        // Offsets found here are relative to the block's own text; refreshHighlights adds the
        // block start to place the spans.
        String text = fileTextBuffer.getText(highlighter.editText.getEditableText());
        if (!TextUtils.isEmpty(text)) {
            try {
                Matcher matcher = pattern.matcher(text);
                while (matcher.find()) {
                    MatchRange matchRange = new MatchRange((byte) 0);
                    matchRange.groupIndex = fileTextBuffer.index;
                    matchRange.start = matcher.start();
                    matchRange.end = matcher.end();
                    matchGroup.matches.add(matchRange);
                }
            } catch (PatternSyntaxException e) {
            }
        }
        // A group is stored even for an empty block or one without matches, so each block searched
        // has an entry.
        highlighter.matchGroups.put(fileTextBuffer.index, matchGroup);
    }

    public SearchHighlighter(Context context, MelsaVioEditText editText, UndoWatcher undoWatcher) {
        appContext = context.getApplicationContext();
        // The current match gets its own colour resource, separate from the colour of the other
        // matches.
        this.highlightSpan = new BackgroundColorSpan(appContext.getResources().getColor(R.color.text_bg_hl_f));
        this.editText = editText;
        this.undoWatcher = undoWatcher;
    }

    public final void search(String query, SearchCallback searchCallback) {
        this.searching = true;
        // A fresh search runs when the query is empty or different, or when no groups are stored;
        // otherwise the call goes to refreshSearch, which steps to the next match. refreshSearch
        // calls back here only in cases that take this branch, so the two cannot recurse
        // endlessly.
        if (TextUtils.isEmpty(query) || !query.equals(this.searchText) || this.matchGroups.size() <= 0) {
            cancelSearch();
            // cancelSearch cleared the flag, so it is set again.
            this.searching = true;
            this.searchText = query;
            this.listener = searchCallback;
            // An empty query clears everything and reports finished at once, without starting a
            // task.
            if (TextUtils.isEmpty(this.searchText)) {
                if (this.listener != null) {
                    this.listener.onSearchFinished();
                    return;
                }
                return;
            } else {
                if (this.searchTask != null) {
                    this.searchTask.cancel(true);
                    this.searchTask = null;
                }
                // Results arrive through the task's onPostExecute, which then calls the listener's
                // onSearchFinished.
                this.searchTask = new SearchTask(this, (byte) 0);
                this.searchTask.execute(new Object[0]);
                return;
            }
        }
        refreshSearch(query, searchCallback);
    }

    public final void refreshSearch(String query, SearchCallback searchCallback) {
        // An empty query does nothing, and the callback is not called.
        if (!TextUtils.isEmpty(query)) {
            this.listener = searchCallback;
            if (this.matchGroups.size() <= 0 || !query.equals(this.searchText)) {
                search(query, searchCallback);
                return;
            }
            // With stored matches for the same query the current match advances by one;
            // navigateMatch does nothing while no group is current.
            if (countMatches(query) > 0) {
                navigateMatch(true);
            }
            if (searchCallback != null) {
                searchCallback.onSearchRefreshed();
            }
        }
    }

    /**
     * Total over all groups. It is 0 unless query is exactly the text the stored matches came from.
     */
    public final int countMatches(String query) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(this.searchText) || !this.searchText.equals(query) || this.matchGroups.size() <= 0) {
            return 0;
        }
        int size = 0;
        for (int i = 0; i < this.matchGroups.size(); i++) {
            // get(i) is a key lookup, so this sum covers every group only when the keys run from 0
            // to size()-1.
            size += ((MatchGroup) this.matchGroups.get(i)).matches.size();
        }
        return size;
    }

    /**
     * Replaces the current match. The index is not advanced: the replaced match is
     * removed from its group and the following one slides into its slot. Once past the group's end
     * it moves to the next group with matches, wrapping to the first.
     */
    final void replaceNext(String replacement) {
        // locateCurrentMatch only acts when the group index is -1, so a group that is set while
        // the match index is -1 leads to no replacement.
        if (this.currentGroupIndex < 0 || this.currentMatchIndex < 0) {
            locateCurrentMatch();
        }
        if (this.currentGroupIndex >= 0 && this.currentMatchIndex >= 0) {
            int groupIndex = Math.max(this.currentGroupIndex, 0);
            int matchIndex = this.currentMatchIndex;
            MatchGroup matchGroup = (MatchGroup) this.matchGroups.get(groupIndex);
            if (matchGroup == null) {
                return;
            }
            int size = matchGroup.matches.size();
            // Example: group 0 holds two matches and the current match is (0,0). One call replaces
            // the first and leaves the second at index 0, the next call replaces that one, and a
            // third call finds the group empty and moves on.
            if (size <= 0 || matchIndex >= size) {
                boolean found = false;
                // look for the next group that still has matches
                for (int i = groupIndex + 1; i < this.matchGroups.size(); i++) {
                    if (((MatchGroup) this.matchGroups.get(i)).matches.size() > 0) {
                        groupIndex = i;
                        matchIndex = 0;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // wrap around to the first group that has matches
                    for (int i = 0; i <= groupIndex; i++) {
                        if (((MatchGroup) this.matchGroups.get(i)).matches.size() > 0) {
                            groupIndex = i;
                            matchIndex = 0;
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    this.currentGroupIndex = groupIndex;
                    this.currentMatchIndex = matchIndex;
                    applyAtCurrent(true, replacement);
                }
            } else {
                this.currentGroupIndex = groupIndex;
                this.currentMatchIndex = matchIndex;
                applyAtCurrent(true, replacement);
            }
        }
        // The snackbar appears on every call, with an empty message; its action undoes through
        // undoWatcher.
        Snackbar snackbar = Snackbar.make(this.editText, "", Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.snacabar_action_cancel, new ReplaceUndoListener(this));
        snackbar.show();
    }

    /**
     * Replaces query with replacement in every block, not only shown ones. Returns true only when
     * a replacement ran, that is when query is non-empty and differs from replacement; the listener is
     * notified in every case.
     */
    public static boolean replaceAllText(MelsaVioEditText melsaVioEditText, String query, String replacement, UndoWatcher undoWatcher, OnReplaceDoneListener onReplaceDoneListener) {
        boolean replaced = false;
        if (TextUtils.isEmpty(query)) {
            if (onReplaceDoneListener != null) {
                onReplaceDoneListener.onReplaceDone();
            }
        } else if (!query.equals(replacement)) {
            Iterator it = melsaVioEditText.getList().iterator();
            while (it.hasNext()) {
                ((FileTextBuffer) it.next()).replaceAll(melsaVioEditText.getEditableText(), query, replacement, undoWatcher);
            }
            if (onReplaceDoneListener != null) {
                onReplaceDoneListener.onReplaceDone();
            }
            replaced = true;
        } else if (onReplaceDoneListener != null) {
            onReplaceDoneListener.onReplaceDone();
        }
        return replaced;
    }

    public final void cancelSearch() {
        this.searching = false;
        // cancel(true) may interrupt the task; clearHighlights below then removes the spans and
        // resets the search state.
        if (this.searchTask != null) {
            this.searchTask.cancel(true);
            this.searchTask = null;
        }
        clearHighlights();
    }

    final void clearHighlights() {
        Editable editableText = this.editText.getEditableText();
        List shownList = this.editText.getShownList();
        // Match spans are removed only for shown blocks, and the current-match span only when some
        // block is shown; the state reset below happens either way.
        if (shownList.size() > 0) {
            Iterator it = shownList.iterator();
            while (it.hasNext()) {
                FileTextBuffer fileTextBuffer = (FileTextBuffer) it.next();
                if (fileTextBuffer != null) {
                    int i = fileTextBuffer.index;
                    MatchGroup matchGroup = (MatchGroup) this.matchGroups.get(i);
                    // A group whose stored index differs from the block's index is left alone.
                    if (matchGroup != null && i == matchGroup.index && matchGroup.matches.size() > 0) {
                        Iterator rangeIt = matchGroup.matches.iterator();
                        while (rangeIt.hasNext()) {
                            editableText.removeSpan(((MatchRange) rangeIt.next()).span);
                        }
                    }
                }
            }
            editableText.removeSpan(this.highlightSpan);
        }
        // Emptying searchText makes countMatches return 0 and makes the next search start fresh.
        this.searchText = "";
        this.matchGroups.clear();
        this.currentMatchIndex = -1;
        this.currentGroupIndex = -1;
    }

    /**
     * Attaches each match's span at editor offsets: a block starting at 100 with a match at 3..7
     * gets a span over 103..107. SPAN_EXCLUSIVE_EXCLUSIVE means text typed at either edge
     * stays outside the span. Does nothing once the search is no longer running.
     */
    public final void refreshHighlights() {
        if (this.matchGroups.size() <= 0 || !this.searching) {
            return;
        }
        Iterator it = this.editText.getShownList().iterator();
        while (it.hasNext()) {
            FileTextBuffer fileTextBuffer = (FileTextBuffer) it.next();
            int i = fileTextBuffer.index;
            MatchGroup matchGroup = (MatchGroup) this.matchGroups.get(i);
            if (matchGroup != null && matchGroup.matches.size() > 0) {
                Iterator rangeIt = matchGroup.matches.iterator();
                while (rangeIt.hasNext()) {
                    MatchRange matchRange = (MatchRange) rangeIt.next();
                    int start = matchRange.start + fileTextBuffer.start;
                    int end = matchRange.end + fileTextBuffer.start;
                    // Removing the span and setting it again moves it to the block's current
                    // position, which may have shifted since the last call.
                    this.editText.getEditableText().removeSpan(matchRange.span);
                    this.editText.getEditableText().setSpan(matchRange.span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    final void locateCurrentMatch() {
        // Runs only while no group is current, so an existing current match is kept.
        if (this.currentGroupIndex < 0) {
            int selectionStart = this.editText.getSelectionStart();
            List shownList = this.editText.getShownList();
            Iterator it = shownList.iterator();
            FileTextBuffer fileTextBuffer = null;
            while (it.hasNext()) {
                FileTextBuffer candidate = (FileTextBuffer) it.next();
                // Start is inclusive and end exclusive; a cursor outside every shown block falls
                // back to the first shown block.
                if (selectionStart >= candidate.start && selectionStart < candidate.end) {
                    fileTextBuffer = candidate;
                    break;
                }
            }
            if (fileTextBuffer == null) {
                fileTextBuffer = (FileTextBuffer) shownList.get(0);
            }
            // If the chosen block has no stored group, no match is picked.
            MatchGroup matchGroup = (MatchGroup) this.matchGroups.get(fileTextBuffer.index);
            if (matchGroup != null) {
                // The pick is the block's first match, not the first match after the cursor.
                // Example: the cursor block and the next block have no matches and the block after
                // that has three, so its first match becomes current; with none later, the scan
                // wraps from group 0 up to the cursor block.
                boolean found = matchGroup.matches.size() > 0;
                if (found) {
                    this.currentGroupIndex = matchGroup.index;
                    this.currentMatchIndex = 0;
                }
                // The forward scan runs only when there are keys after the cursor block.
                if (!found && fileTextBuffer.index < this.matchGroups.size() - 1) {
                    int i = fileTextBuffer.index + 1;
                    boolean foundNext = found;
                    while (true) {
                        if (i >= this.matchGroups.size()) {
                            break;
                        }
                        MatchGroup nextGroup = (MatchGroup) this.matchGroups.get(i);
                        if (nextGroup.matches.size() > 0) {
                            this.currentMatchIndex = 0;
                            this.currentGroupIndex = nextGroup.index;
                            foundNext = true;
                            break;
                        }
                        i++;
                    }
                    found = foundNext;
                }
                if (!found && fileTextBuffer.index >= 0) {
                    for (int i2 = 0; i2 <= fileTextBuffer.index; i2++) {
                        MatchGroup wrappedGroup = (MatchGroup) this.matchGroups.get(i2);
                        if (wrappedGroup != null && wrappedGroup.matches != null && wrappedGroup.matches.size() > 0) {
                            this.currentMatchIndex = 0;
                            this.currentGroupIndex = wrappedGroup.index;
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    // The picked match gets the current-match span and the cursor, without being
                    // replaced.
                    applyAtCurrent(false, "");
                }
            }
        }
    }

    /**
     * replace true puts replacement over the current match; false only highlights it. Span positions are
     * read live because edits since the search may have shifted the text. A span that is not
     * attached reports -1 and the match is skipped. The group key doubles as the position in
     * getList().
     */
    private void applyAtCurrent(boolean replace, String replacement) {
        if (this.currentGroupIndex >= 0 && this.currentGroupIndex < this.matchGroups.size() && this.currentMatchIndex >= 0) {
            MatchGroup matchGroup = (MatchGroup) this.matchGroups.get(this.currentGroupIndex);
            if (matchGroup != null && this.currentMatchIndex < matchGroup.matches.size()) {
                MatchRange matchRange = (MatchRange) matchGroup.matches.get(this.currentMatchIndex);
                FileTextBuffer fileTextBuffer = (FileTextBuffer) this.editText.getList().get(this.currentGroupIndex);
                this.editText.getEditableText().removeSpan(this.highlightSpan);
                // showBlock runs before the span positions are read below.
                if (!this.editText.hasBlockIndex(this.currentGroupIndex)) {
                    this.editText.showBlock(fileTextBuffer, true);
                }
                Editable editableText = this.editText.getEditableText();
                int spanStart = editableText.getSpanStart(matchRange.span);
                int spanEnd = editableText.getSpanEnd(matchRange.span);
                if (spanStart >= 0 && spanEnd > spanStart) {
                    if (replace) {
                        this.undoWatcher.suppressNextUpdate();
                        editableText.replace(spanStart, spanEnd, replacement);
                        // The block's later matches move with the text, so refreshHighlights puts
                        // their spans back over them.
                        int shift = replacement.length() - (spanEnd - spanStart);
                        // Example: replacing a match at 4..7 with two characters gives a shift of
                        // -1, so a later match at 10..13 becomes 9..12; earlier matches keep their
                        // offsets.
                        for (MatchRange later : (List<MatchRange>) matchGroup.matches) {
                            if (later.start >= matchRange.end) {
                                later.start += shift;
                                later.end += shift;
                            }
                        }
                        editableText.removeSpan(matchRange.span);
                        // Removing the match from its group leaves currentMatchIndex pointing at
                        // the next match of the same group.
                        int i = matchRange.groupIndex;
                        MatchGroup ownerGroup = (MatchGroup) this.matchGroups.get(i);
                        if (ownerGroup != null && ownerGroup.matches.contains(matchRange)) {
                            ownerGroup.matches.remove(matchRange);
                        }
                        // Once the last match anywhere is gone the search is cancelled, which
                        // removes the current-match span and sets both indices to -1.
                        int size = 0;
                        for (int i2 = 0; i2 < this.matchGroups.size(); i2++) {
                            size += ((MatchGroup) this.matchGroups.get(i2)).matches.size();
                        }
                        if (size <= 0) {
                            cancelSearch();
                        }
                    } else {
                        // Highlight only: the current-match span covers the match's live range.
                        editableText.setSpan(this.highlightSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // After a replace this is the start of the inserted text.
                    this.editText.setSelection(spanStart);
                }
            }
        }
    }

    /**
     * Steps forward, or back when forward is false. Past a group's end it goes to the first match of the
     * next group with matches, wrapping to the first. Before a group's start it goes to the last
     * match of the previous such group, wrapping to the last. With no matches anywhere the current
     * match stays unchanged.
     */
    final void navigateMatch(boolean forward) {
        // Nothing moves without a current group; locateCurrentMatch must pick one first.
        if (this.currentGroupIndex < 0) {
            return;
        }
        if (this.currentMatchIndex < 0) {
            this.currentMatchIndex = 0;
        }
        if (forward) {
            int groupIndex = Math.max(this.currentGroupIndex, 0);
            int matchIndex = this.currentMatchIndex + 1;
            MatchGroup matchGroup = (MatchGroup) this.matchGroups.get(groupIndex);
            if (matchGroup == null) {
                return;
            }
            int size = matchGroup.matches.size();
            // Example with group 0 (two matches), group 1 (none) and group 2 (three): forward from
            // (0,1) gives index 2, which is past the end, so group 1 is skipped and (2,0) becomes
            // current.
            if (size <= 0 || matchIndex >= size) {
                boolean found = false;
                // look for the next group that has matches
                for (int i = groupIndex + 1; i < this.matchGroups.size(); i++) {
                    if (((MatchGroup) this.matchGroups.get(i)).matches.size() > 0) {
                        groupIndex = i;
                        matchIndex = 0;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // wrap around to the first group that has matches
                    for (int i = 0; i <= groupIndex; i++) {
                        if (((MatchGroup) this.matchGroups.get(i)).matches.size() > 0) {
                            groupIndex = i;
                            matchIndex = 0;
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    return;
                }
            }
            this.currentGroupIndex = groupIndex;
            this.currentMatchIndex = matchIndex;
            applyAtCurrent(false, "");
            return;
        }
        int groupIndex = Math.max(this.currentGroupIndex, 0);
        int matchIndex = this.currentMatchIndex - 1;
        MatchGroup matchGroup = (MatchGroup) this.matchGroups.get(groupIndex);
        if (matchGroup == null) {
            return;
        }
        // Example with the same groups: back from (2,0) gives -1, group 1 is empty, so (0,1), the
        // last match of group 0, becomes current.
        if (matchGroup.matches.size() <= 0 || matchIndex < 0) {
            boolean found = false;
            // look back for the previous group that has matches
            for (int i = groupIndex - 1; i >= 0; i--) {
                MatchGroup previous = (MatchGroup) this.matchGroups.get(i);
                if (previous.matches.size() > 0) {
                    matchIndex = previous.matches.size() - 1;
                    groupIndex = i;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // wrap around to the last group that has matches
                for (int i = this.matchGroups.size() - 1; i >= 0; i--) {
                    MatchGroup last = (MatchGroup) this.matchGroups.get(i);
                    if (last.matches.size() > 0) {
                        matchIndex = last.matches.size() - 1;
                        groupIndex = i;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return;
            }
        }
        this.currentGroupIndex = groupIndex;
        this.currentMatchIndex = matchIndex;
        applyAtCurrent(false, "");
    }
}
