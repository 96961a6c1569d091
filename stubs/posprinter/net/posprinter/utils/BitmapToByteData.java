// Stand-in for the printer maker's SDK (not served by any registry): how a picture is turned
// into black and white dots.
package net.posprinter.utils;

public class BitmapToByteData {

    public enum BmpType {
        Dithering
    }
}
