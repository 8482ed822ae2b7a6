/*
 * Prints the text of a MelsaVioEditText through the Android print framework. onLayout stores the
 * print attributes, converts the page size to points, scales the editor's text to fit the page
 * width, and derives the lines per page and the page count. onWrite then draws each requested page
 * into a new PDF document through drawPage and writes that document to the destination. onLayout
 * must run before onWrite, because onWrite uses the paint, page size, line metrics and attributes
 * that onLayout stores.
 */
package com.melsavio.texteditor.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.melsavio.texteditor.widget.MelsaVioEditText;

import java.io.FileOutputStream;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class DocumentPrintAdapter extends PrintDocumentAdapter {
    Context context;
    public PdfDocument pdfDocument;
    private MelsaVioEditText editor;
    private Paint paint;
    /**
     * Holds only until the first layout replaces it.
     */
    public int pageCount = 4;
    private int linesPerPage = 0;
    private int marginLeft = 40;
    private int marginRight = 30;
    private int marginTop = 50;
    private int marginBottom = 20;
    private float textSize = 10;
    private int maxWidth = 0;
    private int scaledLineHeight;
    private int pageWidthPts;
    private int pageHeightPts;
    private PrintAttributes printAttributes;

    public DocumentPrintAdapter(MelsaVioEditText editor) {
        this.editor = editor;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle metadata) {
        // Each write makes its own document from these and closes it, so a layout leaves none open.
        printAttributes = newAttributes;

        // Media sizes are in thousandths of an inch and PDF points are 1/72 inch; A4 at 8268 by
        // 11693 mils gives 595 by 841 points after integer division.
        pageHeightPts = newAttributes.getMediaSize().getHeightMils() * 72 / 1000;
        pageWidthPts = newAttributes.getMediaSize().getWidthMils() * 72 / 1000;
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        textSize = editor.getTextSize();
        paint = new Paint(editor.getPaint());
        paint.setColor(Color.BLACK);

        int count = 0;
        if (editor.length() < 0) {
            pageCount = 0;
        } else {
            //总行数
            int lineCount = editor.getLineCount();
            maxWidth = editor.getMaxWidth();

            int lineHeight = editor.getLineHeight();
            float factor = 1.0f;
            int lineContentWidth = (pageWidthPts - marginLeft - marginRight);
            // The text only shrinks and never grows: on A4 the content width is 525 points, and an
            // editor width of 1050 gives a factor of 2, halving both text size and line height.
            if (maxWidth > lineContentWidth) {
                factor = maxWidth / (float) lineContentWidth;
            }
            paint.setTextSize(textSize / factor);
            scaledLineHeight = (int) (lineHeight / factor);
            // With a scaled line height of 20 on A4, (841 - 50 - 20) / 20 gives 38 lines per page,
            // and the leftover space stays blank.
            linesPerPage = (pageHeightPts - marginTop - marginBottom) / scaledLineHeight;
            //总页数
            count = lineCount / linesPerPage + 1;
            // The added 1 turns 100 lines into 3 pages; an exact multiple such as 76 lines also
            // gives 3 pages, the last one empty; the total is capped at 49.
            if (count >= 50) {
                count = 49;
            }
            pageCount = count;
        }

        if (pageCount > 0) {
            PrintDocumentInfo.Builder builder =
                    new PrintDocumentInfo.Builder("print_output.pdf");
            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
            builder.setPageCount(pageCount);
            // Passing true tells the framework the layout changed, so it asks for a new write.
            callback.onLayoutFinished(builder.build(), true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        pdfDocument = new PrintedPdfDocument(context, printAttributes);
        // Goes through every laid-out page index and keeps only those inside some requested range;
        // PageRange bounds are zero-based and inclusive.
        for (int i = 0; i < pageCount; i++) {
            boolean inPageRange = false;
            pageRangeLoop:
            for (PageRange range : pages) {
                if (i >= range.getStart() && i <= range.getEnd()) {
                    inPageRange = true;
                    break pageRangeLoop;
                }
            }
            if (!inPageRange) {
                continue;
            }

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidthPts, pageHeightPts, i).create();
            if (pageInfo == null) {
                continue;
            }

            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            // Cancellation is checked after each page is started; the partial document is closed
            // and nothing is written.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                pdfDocument.close();
                pdfDocument = null;
                return;
            }

            drawPage(page, i);
            pdfDocument.finishPage(page);
        }

        // The finally block closes the document on both success and failure, and onWriteFinished
        // reports the requested ranges back unchanged.
        try {
            pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            pdfDocument.close();
            pdfDocument = null;
        }
        callback.onWriteFinished(pages);
    }

    private void drawPage(PdfDocument.Page page, int currentPageNum) {
        Canvas canvas = page.getCanvas();

        int y = marginTop;
        int x = marginLeft;

        int lineEnd = editor.getLineCount();
        int lineBegin = linesPerPage * currentPageNum;
        int lineLast = Math.min(lineEnd, (currentPageNum + 1) * linesPerPage);
        for (int i = lineBegin; i < lineLast; ++i) {
            String line = editor.getLineText(i);
            // The y given to drawText is the baseline, so the first line's baseline sits at the
            // top margin and each later line is one scaled line height lower.
            canvas.drawText(line, x, y + scaledLineHeight * (i - lineBegin), paint);
        }
    }
}
