package net.rennelia.brac.bmfpoerptup.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Prints text the printer has no font for (Bengali): each line is drawn with the chosen typeface
 * into an image 384 dots wide and sent as a raster (GS v 0).
 */
public class ReceiptWriter {
    static final int WIDTH = 384;
    static final int LINE_HEIGHT = 32;

    private final PrinterConnection printer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap line;
    private Canvas canvas;
    private boolean dirty;

    public ReceiptWriter(PrinterConnection printer) {
        this.printer = printer;
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        newCanvas();
    }

    private void newCanvas() {
        line = Bitmap.createBitmap(WIDTH, LINE_HEIGHT, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(line);
        canvas.drawColor(Color.WHITE);
        dirty = false;
    }

    public void setFont(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /**
     * Draws text on the current line, placed at x by the alignment.
     */
    public void printColumn(String text, int x, Paint.Align align) {
        paint.setTextAlign(align);
        canvas.drawText(text, x, LINE_HEIGHT - 8, paint);
        dirty = true;
    }

    /**
     * Sends the current line, if anything was drawn on it.
     */
    public void endLine() {
        if (dirty)
            printer.write(raster(line));
        newCanvas();
    }

    /**
     * A thin rule across the paper.
     */
    public void printRule() {
        Bitmap rule = Bitmap.createBitmap(WIDTH, 8, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(rule);
        c.drawColor(Color.WHITE);
        c.drawRect(0, 3, WIDTH, 5, paint);
        printer.write(raster(rule));
    }

    /**
     * Feeds the paper by the given number of dots.
     */
    public void feed(int dots) {
        printer.write(new byte[]{0x1B, 0x4A, (byte) dots});
    }

    /**
     * Prints text word-wrapped to the paper's width.
     */
    public void printFooter(String text) {
        paint.setTextAlign(Paint.Align.LEFT);
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = current.length() == 0 ? word : current + " " + word;
            if (current.length() > 0 && paint.measureText(next) > WIDTH) {
                printColumn(current.toString(), 0, Paint.Align.LEFT);
                endLine();
                next = word;
            }
            current = new StringBuilder(next);
        }
        printColumn(current.toString(), 0, Paint.Align.LEFT);
        endLine();
    }

    static byte[] raster(Bitmap image) {
        int widthBytes = image.getWidth() / 8;
        int height = image.getHeight();
        byte[] data = new byte[8 + widthBytes * height];
        byte[] head = {0x1D, 0x76, 0x30, 0, (byte) widthBytes, 0, (byte) (height & 0xFF), (byte) (height >> 8)};
        System.arraycopy(head, 0, data, 0, 8);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = image.getPixel(x, y);
                if (Color.alpha(pixel) > 127 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384)
                    data[8 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        return data;
    }
}
