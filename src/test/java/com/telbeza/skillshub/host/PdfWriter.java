/*
 * Records each started page as a white ARGB bitmap that callers draw on through the page's canvas,
 * then on writeTo serialises all recorded pages into one minimal PDF. The output is built in
 * memory in this order: header, catalog, page tree, three objects per page (page dictionary,
 * content stream, image), an xref table of byte offsets and a trailer. The pages list and closed
 * flag are shared by all calls; once close runs, startPage, finishPage and writeTo throw
 * IllegalStateException.
 */
package com.telbeza.skillshub.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the device's PDF writer, which has no native library here: each page is drawn
 * into a bitmap of its size and written as one compressed image on a page of that size.
 */
@Implements(PdfDocument.class)
public class PdfWriter {

    @RealObject
    private PdfDocument document;
    /**
     * Bitmaps in startPage order; index i becomes the (i+1)th page of the written PDF.
     */
    private final List<Bitmap> pages = new ArrayList<>();
    private boolean closed;

    @Implementation
    protected Page startPage(PageInfo info) {
        check();
        Bitmap bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // A new bitmap is fully transparent, and writeTo drops alpha, so without this fill any
        // undrawn area would come out black.
        bitmap.eraseColor(Color.WHITE);
        pages.add(bitmap);
        // Page is built by reflection around a canvas on the bitmap, so whatever the caller draws
        // on page.getCanvas() lands in the recorded bitmap.
        return ReflectionHelpers.callConstructor(Page.class,
                ClassParameter.from(Canvas.class, new Canvas(bitmap)), ClassParameter.from(PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(Page page) {
        // The bitmap was already recorded in startPage, so a page that is never finished is still
        // written.
        check();
    }

    @Implementation
    protected void close() {
        // Closing the document's CloseGuard keeps the guard from reporting the document as leaked.
        closed = true;
        ((dalvik.system.CloseGuard) ReflectionHelpers.getField(document, "mCloseGuard")).close();
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        check();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        // Object numbers are fixed: catalog 1, page tree 2, and for page i the page is 3+3i, its
        // contents 4+3i and its image 5+3i; two pages give "3 0 R 6 0 R ".
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int width = page.getWidth(), height = page.getHeight();
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Contents "
                    + (4 + 3 * i) + " 0 R /Resources << /XObject << /Page " + (5 + 3 * i) + " 0 R >> >> >>");
            // The cm matrix scales the image's unit square to the full page size, and q/Q save and
            // restore the graphics state around it.
            byte[] draw = ("q " + width + " 0 0 " + height + " 0 0 cm /Page Do Q").getBytes(StandardCharsets.US_ASCII);
            stream(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflated = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = page.getPixel(x, y);
                        // Three bytes per pixel, rows top to bottom, matching DeviceRGB at 8 bits
                        // per component.
                        deflated.write(new byte[] {(byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)});
                    }
                }
            }
            stream(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + pixels.size() + " >>",
                    pixels.toByteArray());
        }
        // Byte position of the xref table, written after startxref.
        int table = pdf.size();
        // The count is one more than the objects because entry 0 is the free-list head.
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        // Each entry is exactly 20 bytes, as the xref format requires.
        for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
        write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + table + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private void check() {
        if (closed) throw new IllegalStateException("document is closed!");
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] data) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\nstream\n");
        pdf.write(data);
        write(pdf, "\nendstream\nendobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.US_ASCII));
    }
}
