/*
 * Keeps EditRecords last-in first-out while holding the combined length of their old and new text
 * to at most 524288 characters. push adds a record and then drops the oldest ones until the total
 * fits; a single record of that size or more empties the stack instead of being stored. pop and
 * the eviction loop both subtract what they remove, keeping the running total in step. toString
 * and fromJson turn the stack into a JSON array and back, the restore pushing records oldest
 * first.
 */
package com.melsavio.texteditor.widget;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UndoStack {
	private ArrayList items = new ArrayList();
	/**
	 * Sum of oldText and newText lengths over all items; push replaces null texts with empty
	 * strings so every record can be counted.
	 */
	private int totalLength = 0;

	public UndoStack() {
		totalLength = 0;
	}

	/**
	 * Returns null on an empty stack.
	 */
	public final EditRecord pop() {
		EditRecord edit = null;
		int count = items.size();
		if (count > 0) {
			edit = (EditRecord) items.get(count - 1);
			items.remove(count - 1);
			int lengthChanged = edit.newText.length() + edit.oldText.length();
			totalLength = totalLength - lengthChanged;
		}
		return edit;
	}

	/**
	 * Pops every record on top that is a replace-one edit with the same old and new text as edit,
	 * then pushes edit. For [A, R, R] with both R matching, the result is [A, edit]; the first
	 * non-match is pushed back, and a null from an empty stack is ignored by push.
	 */
	public final void mergeAndPush(EditRecord edit) {
		if (edit != null) {
			while (true) {
				EditRecord top = this.pop();
				if (top != null && top.isReplaceOne && top.oldText.equals(edit.oldText) && top.newText.equals(edit.newText)) {
					continue;
				} else {
					this.push(top);
					break;
				}
			}
			this.push(edit);
		}
	}

	public final void push(EditRecord edit) {
		if (edit != null) {
			// Empty strings in place of null keep the length sums here and in pop from throwing.
			if (edit.newText == null)
				edit.newText = "";
			if (edit.oldText == null)
				edit.oldText = "";
			int lengthChanged = edit.newText.length() + edit.oldText.length();
			// the stack holds at most 524288 characters of old and new text
			if (lengthChanged < 524288) {
				totalLength = totalLength + lengthChanged;
				items.add(edit);
				// The oldest records sit at index 0 and go first. With a total of 524000, pushing
				// a record of length 1000 gives 525000, and old records are removed until the
				// total is 524288 or less.
				boolean trimmed = false;
				do {
					trimmed = false;
					if (totalLength <= 524288) {
						break;
					}
					if (items.size() > 0) {
						EditRecord temp = (EditRecord) (items.get(0));
						items.remove(0);
						totalLength = totalLength - temp.newText.length() - temp.oldText.length();
						trimmed = true;
					}
				} while (trimmed);

			} else {
				// The oversized record is not stored either, so the stack ends up empty.
				this.trimAll();
			}
		}
	}

	public final void clear() {
		items.clear();
		totalLength = 0;
	}

	public final void trimAll() {
		items.removeAll(items);
		totalLength = 0;
	}

	@Override
	public final String toString() {
		try {
			JSONArray jsonArray = new JSONArray();

			// Each record becomes a JSON object whose string form is one array element, with its
			// integer lists nested as JSON strings; fromJson reads the same keys, including the
			// spelling "inBlockstart".
			for (EditRecord record : (ArrayList<EditRecord>) items) {
				JSONObject json = new JSONObject();
				json.put("start", record.start);
				json.put("inBlockstart", record.inBlockStart);
				json.put("blockIndex", record.blockIndex);
				json.put("mCoverList", EditRecord.listToJson(record.coverList));
				json.put("mCoverCountList", EditRecord.listToJson(record.coverCountList));
				json.put("oldtext", record.oldText);
				json.put("newtext", record.newText);
				json.put("isComposing", record.isComposing);
				json.put("isReplaceAll", record.isReplaceAll);
				json.put("isReplaceOne", record.isReplaceOne);
				json.put("isCutAll", record.isCutAll);
				String text = json.toString();
				if (!TextUtils.isEmpty(text)) {
					jsonArray.put(text);
				}

			}
			return jsonArray.toString();
		} catch (Exception ex) {
			// Any failure gives an empty string instead of partial JSON.
			return "";
		}
	}

	/**
	 * Returns null when the text is not a JSON array or any record lacks a key or has the wrong
	 * type, so one bad record loses the whole stack.
	 */
	public static UndoStack fromJson(String jsonText) {
		try {
			JSONArray records = new JSONArray(jsonText);
			UndoStack result = new UndoStack();
			int count = records.length();

			for (int i = 0; i < count; ++i) {
				JSONObject json = new JSONObject(records.getString(i));
				EditRecord record = new EditRecord();
				record.start = json.getInt("start");
				record.inBlockStart = json.getInt("inBlockstart");
				record.blockIndex = json.getInt("blockIndex");
				record.coverList = EditRecord.jsonToIntList(json.getString("mCoverList"));
				record.coverCountList = EditRecord.jsonToIntList(json.getString("mCoverCountList"));
				record.oldText = json.getString("oldtext");
				record.newText = json.getString("newtext");
				record.isComposing = json.getBoolean("isComposing");
				record.isReplaceAll = json.getBoolean("isReplaceAll");
				record.isReplaceOne = json.getBoolean("isReplaceOne");
				record.isCutAll = json.getBoolean("isCutAll");
				// push applies the size limit again while restoring.
				result.push(record);
			}

			return result;
		} catch (Exception ex) {
			return null;
		}
	}
}
