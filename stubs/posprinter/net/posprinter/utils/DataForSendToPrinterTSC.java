// Stand-in for the printer maker's SDK (not served by any registry): the TSPL commands that
// Printer calls, each returning the command line's bytes (lines end in CRLF).
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class DataForSendToPrinterTSC {
    private static final Charset CHARSET = Charset.forName("cp866");

    private static byte[] line(String command) {
        return (command + "\r\n").getBytes(CHARSET);
    }

    public static byte[] sizeBymm(double width, double height) {
        return line("SIZE " + width + " mm," + height + " mm");
    }

    public static byte[] gapBymm(double m, double n) {
        return line("GAP " + m + " mm," + n + " mm");
    }

    public static byte[] direction(int n) {
        return line("DIRECTION " + n);
    }

    public static byte[] cls() {
        return line("CLS");
    }

    public static byte[] files() {
        return line("FILES");
    }

    public static byte[] text(int x, int y, String font, int rotation, int xMultiplication, int yMultiplication,
                              String content) {
        return line("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMultiplication + ","
                + yMultiplication + ",\"" + content + "\"");
    }

    public static byte[] block(int x, int y, int width, int height, String font, int rotation, int xMultiplication,
                               int yMultiplication, int space, int align, String content) {
        return line("BLOCK " + x + "," + y + "," + width + "," + height + ",\"" + font + "\"," + rotation + ","
                + xMultiplication + "," + yMultiplication + "," + space + "," + align + ",\"" + content + "\"");
    }

    public static byte[] bar(int x, int y, int width, int height) {
        return line("BAR " + x + "," + y + "," + width + "," + height);
    }

    public static byte[] barCode(int x, int y, String type, int height, int humanReadable, int rotation,
                                 int narrow, int wide, String content) {
        return line("BARCODE " + x + "," + y + ",\"" + type + "\"," + height + "," + humanReadable + ","
                + rotation + "," + narrow + "," + wide + ",\"" + content + "\"");
    }

    public static byte[] print(int copies) {
        return line("PRINT " + copies);
    }

    // BITMAP x,y,width in bytes,height,mode,data: a row of bits a line, bit 0 prints a dot.
    // The grey picture is made black and white by error diffusion (Floyd-Steinberg).
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapToByteData.BmpType type) {
        // The type argument is never read here, so every picture is dithered; the printer SDK's
        // own method uses the type to choose between dithering and a plain threshold.
        int width = bitmap.getWidth(), height = bitmap.getHeight(), widthBytes = (width + 7) / 8;
        float[][] grey = new float[height][width];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = bitmap.getPixel(col, row);
                grey[row][col] = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
            }
        }
        byte[] data = new byte[widthBytes * height];
        java.util.Arrays.fill(data, (byte) 0xFF);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                float old = grey[row][col];
                float now = old < 128 ? 0 : 255;
                float error = old - now;
                if (now == 0) {
                    data[row * widthBytes + col / 8] &= (byte) ~(0x80 >> (col % 8));
                }
                if (col + 1 < width) grey[row][col + 1] += error * 7 / 16;
                if (row + 1 < height) {
                    if (col > 0) grey[row + 1][col - 1] += error * 3 / 16;
                    grey[row + 1][col] += error * 5 / 16;
                    if (col + 1 < width) grey[row + 1][col + 1] += error / 16;
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = ("BITMAP " + x + "," + y + "," + widthBytes + "," + height + "," + mode + ",")
                .getBytes(CHARSET);
        out.write(head, 0, head.length);
        out.write(data, 0, data.length);
        out.write('\r');
        out.write('\n');
        return out.toByteArray();
    }
}
