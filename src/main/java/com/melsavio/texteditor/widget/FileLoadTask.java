/*
 * Reads a file on a background thread and describes it as a list of FileTextBuffer blocks in
 * owner.fileInfo, without keeping the text itself. loadContent fixes the charset, the UTF-16 byte
 * order and the line break. It then records each block's byte offset, byte length, line count,
 * character count and whether it ends on a line break, adding the line counts to
 * fileInfo.totalCount. onPostExecute runs on the UI thread: it ends the loading state, saves
 * fileInfo when loadContent returned TRUE, and clears the editor and hides progress when an
 * encoding was passed in.
 */
package com.melsavio.texteditor.widget;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.texteditor.prefs.RegexUtils;
import com.melsavio.texteditor.util.EncodingDetector;

import java.io.File;
import java.io.RandomAccessFile;

final class FileLoadTask extends AsyncTask<Object, Object, Object> {

    /**
     * The FileLoader whose fileInfo is filled in and whose listener is told when loading ends.
     */
    final FileLoader owner;
    /**
     * Charset name to decode with; empty or null means the charset is detected from the file.
     */
    final String encoding;

    FileLoadTask(final FileLoader handler, final String enc) {
        super();
        owner = handler;
        encoding = enc;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params are ignored; all input comes from owner and encoding.
        return loadContent();
    }

    @Override
    protected final void onPostExecute(Object aBoolean) {
        // loadContent only returns Boolean.TRUE or Boolean.FALSE, so the cast and unboxing hold.
        final boolean success = (Boolean) aBoolean;
        FileLoader.finishLoading(owner);
        if (success) {
            owner.fileInfo.saveAsync();
        }
        if (owner.listener != null && !TextUtils.isEmpty(encoding)) {
            owner.listener.editText.clearAll();
            owner.listener.hideProgress();
        }

    }

    private Boolean loadContent() {
        // A fileList that already has blocks is left as it is.
        if (owner.fileInfo.fileList.size() <= 0) {
            File file = new File(owner.fileInfo.filePath);
            // A missing or zero-length file skips reading and gets one empty block in the else
            // branch below.
            if (file.exists() && file.length() > 0) {
                RandomAccessFile rf = null;
                if (isCancelled()) {
                    FileLoader.closeQuietly(rf);
                    return Boolean.FALSE;
                }
                if (TextUtils.isEmpty(encoding)) {
                    final EncodingDetector encodingDetector = new EncodingDetector();
                    owner.fileInfo.charset = encodingDetector.detect(file);
                } else {
                    owner.fileInfo.charset = encoding;
                }
                if (isCancelled()) {
                    FileLoader.closeQuietly(rf);
                    return Boolean.FALSE;
                }
                try {
                    rf = new RandomAccessFile(file, "r");
                    final long length = rf.length();
                    if (length > 0) {
                        // The byte order comes first: a plain UTF-16 name would find its BOM as a line break
                        FileLoader.detectUtf16ByteOrder(owner, new byte[]{rf.readByte(), length > 1 ? rf.readByte() : 0});
                        // Rewinds past the bytes read for the byte order, so the single-block read
                        // further down starts at offset 0.
                        rf.seek(0);
                        owner.fileInfo.lineBreak = FileLoader.detectLineEnding(owner.fileInfo.charset, file);
                    }

                    // The separator decides both where large files are cut and which matches count
                    // as lines.
                    final String separator = FileLoader.lineSeparatorFor(owner.fileInfo.lineBreak);

                    // larger files are split into blocks of about 10240 bytes, cut at a line break
                    if (length > 40960L) {

                        // One reusable read buffer; a block may keep fewer bytes than it holds,
                        // and the next read starts right after the bytes kept.
                        byte[] buf = new byte[10240];
                        long current = 0;
                        int index = 0;
                        long leftcount;
                        while (current < length) {
                            if (isCancelled()) {
                                FileLoader.closeQuietly(rf);
                                return Boolean.FALSE;
                            }
                            rf.seek(current);
                            // The rest of the file, at most 10240 bytes, becomes the last block
                            // whole; with length 50000 and current 45000 that block covers 5000
                            // bytes.
                            if (current + 10240L >= length) {
                                leftcount = length - current;
                                final byte[] temp = new byte[(int) leftcount];
                                rf.read(temp);
                                // Only the first block's bytes are handed to detectUtf16ByteOrder.
                                if (index == 0)
                                    FileLoader.detectUtf16ByteOrder(owner, temp);
                                final String temstr = new String(temp, owner.fileInfo.charset);
                                FileTextBuffer ftb = new FileTextBuffer(index, current, length - current, owner.fileInfo.tempFolder, owner.fileInfo.filePath, owner.fileInfo.charset);
                                final int count = RegexUtils.countMatches(separator, temstr);
                                owner.fileInfo.totalCount += count;
                                ftb.lineCount = count;
                                // Characters without line breaks, as load counts them
                                ftb.textLength = temstr.replaceAll("[\r\n]", "").length();
                                ftb.endsWithNewline = temstr.endsWith(separator);
                                owner.fileInfo.fileList.add(ftb);
                                // Setting current to length ends the loop.
                                current = length;
                                index++;
                            } else {
                                rf.read(buf);
                                if (index == 0)
                                    FileLoader.detectUtf16ByteOrder(owner, buf);
                                final String temstr = new String(buf, owner.fileInfo.charset);
                                final int strlen = temstr.length();
                                int lastIndex = temstr.lastIndexOf(separator);
                                // A missing break (-1) or one in the first half of the decoded
                                // text is ignored and the cut falls near the buffer's end instead.
                                // With a one-byte charset, "\n" and no break in 10240 characters,
                                // lastIndex becomes 10238 and the block keeps 10239 characters.
                                if (lastIndex <= strlen / 2) {
                                    lastIndex = strlen - 2;
                                }
                                final String newstr = temstr.substring(0, lastIndex + separator.length());
                                // The kept text is encoded again to get its byte length, so
                                // current advances only past the bytes this block really covers
                                // and the next block starts at the first byte not yet covered.
                                int btslen = newstr.getBytes(owner.fileInfo.charset).length;
                                FileTextBuffer ftb = new FileTextBuffer(index, current, btslen, owner.fileInfo.tempFolder, owner.fileInfo.filePath, owner.fileInfo.charset);
                                final int count = RegexUtils.countMatches(separator, newstr);
                                ftb.lineCount = count;
                                owner.fileInfo.totalCount += count;
                                ftb.textLength = newstr.replaceAll("[\r\n]", "").length();
                                ftb.endsWithNewline = newstr.endsWith(separator);
                                current += btslen;

                                owner.fileInfo.fileList.add(ftb);
                                index++;
                            }


                        }
                        // Large files return here; the finally block still closes the file.
                        return Boolean.TRUE;
                    }


                    if (isCancelled()) {
                        FileLoader.closeQuietly(rf);
                        return Boolean.FALSE;
                    }

                    // Files of at most 40960 bytes are read whole into a single block, so the int
                    // cast cannot overflow.
                    byte[] temp = new byte[(int) length];
                    rf.read(temp);
                    FileLoader.detectUtf16ByteOrder(owner, temp);
                    final String temstr = new String(temp, owner.fileInfo.charset);
                    FileTextBuffer ftb = new FileTextBuffer(0, 0, length, owner.fileInfo.tempFolder, owner.fileInfo.filePath, owner.fileInfo.charset);
                    final int count = RegexUtils.countMatches(separator, temstr);
                    owner.fileInfo.totalCount += count;
                    ftb.lineCount = count;
                    ftb.endsWithNewline = temstr.endsWith(separator);
                    owner.fileInfo.fileList.add(ftb);
                } catch (Exception ex) {
                    // A read or decode failure gives FALSE and drops the blocks read so far, so
                    // no session keeps a part of the file as if it were loaded.
                    owner.fileInfo.fileList.clear();
                    return Boolean.FALSE;
                } finally {
                    FileLoader.closeQuietly(rf);
                }
            } else {
                // An empty or missing file still gets one zero-length block, so this path never
                // leaves fileList empty.
                FileTextBuffer ftb = new FileTextBuffer(0, 0, 0, owner.fileInfo.tempFolder, owner.fileInfo.filePath, owner.fileInfo.charset);
                owner.fileInfo.fileList.add(ftb);
            }
        } else {
            // Blocks restored with the session are not loaded again, and its stored row is kept.
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

}
