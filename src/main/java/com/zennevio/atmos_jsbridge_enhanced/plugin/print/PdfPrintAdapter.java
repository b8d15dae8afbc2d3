package com.zennevio.atmos_jsbridge_enhanced.plugin.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF 适配器
 */
public class PdfPrintAdapter extends PrintDocumentAdapter {

    private Context context;
    private String filePath;

    private int pageCount = 1;
    private PdfDocument pdfDocument;
    private PrintAttributes printAttributes;

    /**
     * PDF 文件的Bitmap
     */
    private List<Bitmap> bitmaps;

    /**
     * the width of PDF page
     */
    private int pageWidth;

    /**
     * the height of PDF page
     */
    private int pageHeight;

    public PdfPrintAdapter(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    /**
     * 判断页数范围
     *
     * @param pageRanges 页数范围
     * @param page       页数
     * @return true 在范围内
     */
    private boolean isPageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {

        pdfDocument = new PrintedPdfDocument(context, newAttributes);
        printAttributes = newAttributes;

        // Page size in points, taken from A4
        // Page size is always ISO A4 in points (mils × 72 / 1000). With integer division this
        // gives 8267 → 595 wide and 11692 → 841 high. Multiplying before dividing keeps the
        // precision.
        pageHeight = PrintAttributes.MediaSize.ISO_A4.getHeightMils() * 72 / 1000;
        pageWidth = PrintAttributes.MediaSize.ISO_A4.getWidthMils() * 72 / 1000;

        // Cancellation is checked only after the PdfDocument is created and before any pages are
        // rendered.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Render every PDF page into a bitmap
        try {

            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(new File(
                    filePath), ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer pdfRenderer = null;
            if (fileDescriptor != null) {
                pdfRenderer = new PdfRenderer(fileDescriptor);
            }
            bitmaps = new ArrayList<>();
            PdfRenderer.Page currentPage = null;
            // A PDF with no pages gives pageCount 0, and layout fails below.
            pageCount = pdfRenderer.getPageCount();
            if (pageCount > 0) {
                for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
                    // PdfRenderer allows only one open page at a time, so the previous page must
                    // be closed before openPage.
                    if (null != currentPage) {
                        currentPage.close();
                    }
                    // Use `openPage` to open a specific page in PDF.
                    currentPage = pdfRenderer.openPage(i);
                    //加载高清晰度图片，不然打印的PDF不清晰，当然照片尺寸越大，PDF打印出来的越清晰，当然也不能太大，会报内存异常
                    Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth() * 2, currentPage.getHeight() * 2,
                            Bitmap.Config.ARGB_8888);
                    // Important: the destination bitmap must be ARGB (not RGB).
                    currentPage.render(bitmap, null, null,
                            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // The list index equals the page index, which drawPage relies on.
                    bitmaps.add(bitmap);
                }
            }
            // The loop leaves the last page open, so it is closed here.
            if (null != currentPage) {
                currentPage.close();
            }
            if (null != fileDescriptor) {
                fileDescriptor.close();
            }
            if (null != pdfRenderer) {
                pdfRenderer.close();
            }
        } catch (FileNotFoundException e) {
            // A file that cannot be opened or read as a PDF fails the layout, so nothing is printed.
            e.printStackTrace();
            callback.onLayoutFailed(e.toString());
            return;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            callback.onLayoutFailed(e.toString());
            return;
        }

        if (pageCount > 0) {
            // Passing true reports the content as changed, so the framework calls onWrite again.
            callback.onLayoutFinished(
                    new PrintDocumentInfo.Builder("PDF")
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .setPageCount(pageCount)
                            .build(),
                    true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // A write after an earlier write of the same layout starts a fresh document.
        if (pdfDocument == null) {
            pdfDocument = new PrintedPdfDocument(context, printAttributes);
        }
        // Page indices start at 0, the same numbering PageRange uses.
        for (int i = 0; i < pageCount; i++) {
            if (isPageInRange(pageRanges, i)) {

                // PageInfo sizes are in points, matching the A4 values computed in onLayout.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();

                PdfDocument.Page page = pdfDocument.startPage(newPage);

                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    // The document is discarded on cancel. The next onLayout or onWrite creates a
                    // fresh one.
                    pdfDocument.close();
                    pdfDocument = null;
                    return;
                }
                drawPage(page, i);
                pdfDocument.finishPage(page);
            }
        }

        try {
            pdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // The document is closed and cleared even when writing fails; the next onWrite starts
            // a fresh one with the attributes of the last layout.
            pdfDocument.close();
            pdfDocument = null;
        }
        callback.onWriteFinished(pageRanges);
    }

    private void drawPage(PdfDocument.Page page, int pageIndex) {
        Canvas canvas = page.getCanvas();
        // When bitmaps is null, the page is finished blank.
        if (bitmaps != null) {
            Paint paint = new Paint();
            Bitmap bitmap = bitmaps.get(pageIndex);
            // Example: a 595-point-wide PDF page is rendered at 2×, giving a 1190-pixel bitmap, so
            // the scale is 595 / 1190 = 0.5. The same factor is applied to both axes, which keeps
            // the aspect ratio.
            float scale = (float) pageWidth / (float) bitmap.getWidth();  //页面宽度除以位图的宽度就是缩放大小
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);//设置缩放的倍数
            canvas.drawBitmap(bitmaps.get(pageIndex), matrix, paint);
        }
    }
}
