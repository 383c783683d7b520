/*
 * Prints one bitmap as a single-page photo PDF for the Android print framework. onLayout keeps the
 * chosen print attributes, which onWrite later needs to size the PDF page, so onWrite relies on a
 * prior layout. onWrite draws the bitmap with the matrix from the shared BitmapPrinter, then
 * streams the PDF to the framework's file descriptor.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prints one bitmap as a one-page document, placed on the page as its {@link BitmapPrinter} says.
 */
public class BitmapPrintAdapter extends PrintDocumentAdapter {
    public final BitmapPrinter printer;
    public final String jobName;
    public final Bitmap bitmap;
    /** Scale mode of this job (a BitmapPrinter.SCALE_MODE_*); 0 uses the printer's. */
    public final int scaleMode;
    /**
     * Set by onLayout and read by onWrite; null before the first layout.
     */
    public PrintAttributes attributes;

    public BitmapPrintAdapter(BitmapPrinter printer, String jobName, Bitmap bitmap, int scaleMode) {
        this.printer = printer;
        this.jobName = jobName;
        this.bitmap = bitmap;
        this.scaleMode = scaleMode;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
            CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        attributes = newAttributes;
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName != null ? jobName : "print")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(1)
                .build();
        // True only when the attributes differ from the previous ones, so the framework asks for a
        // new write just then.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
            CancellationSignal cancellationSignal, WriteResultCallback callback) {
        PrintedPdfDocument pdf = new PrintedPdfDocument(printer.context, attributes);
        try {
            PdfDocument.Page page = pdf.startPage(1);
            Canvas canvas = page.getCanvas();
            RectF content = new RectF(page.getInfo().getContentRect());
            // For example, a 1000x500 bitmap in a 500x500 content rect in fit mode scales by
            // min(0.5, 1) = 0.5 to 500x250 and, centred, shifts down by 125.
            canvas.drawBitmap(bitmap, printer.getMatrix(bitmap, content, scaleMode), null);
            pdf.finishPage(page);
            // Checked after drawing but before anything is written to the destination.
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                return;
            }
            FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
            try {
                pdf.writeTo(out);
            } finally {
                out.close();
            }
            // Reports all pages, whatever ranges were asked for, since the document has only one.
            callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
        } catch (IOException e) {
            Logger.error("BitmapPrintAdapter", e);
            callback.onWriteFailed(e.getMessage());
        } finally {
            pdf.close();
        }
    }
}
