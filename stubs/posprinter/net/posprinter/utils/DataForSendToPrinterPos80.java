// Stand-in for the printer maker's SDK (not served by any registry): the ESC/POS commands that
// Printer calls, each returning the command's bytes.
package net.posprinter.utils;

import java.nio.charset.StandardCharsets;

public class DataForSendToPrinterPos80 {
    private static final byte ESC = 0x1B, GS = 0x1D;

    // ESC @
    public static byte[] initializePrinter() {
        return new byte[]{ESC, 0x40};
    }

    // LF
    public static byte[] printAndFeedLine() {
        return new byte[]{0x0A};
    }

    // GS V m n: cut mode m (65, 66 feed n and cut)
    public static byte[] selectCutPagerModerAndCutPager(int m, int n) {
        return new byte[]{GS, 0x56, (byte) m, (byte) n};
    }

    // ESC p m t1 t2: pulse to cash drawer pin m
    public static byte[] creatCashboxContorlPulse(int m, int t1, int t2) {
        return new byte[]{ESC, 0x70, (byte) m, (byte) t1, (byte) t2};
    }

    // ESC M n
    public static byte[] selectFont(int n) {
        return new byte[]{ESC, 0x4D, (byte) n};
    }

    // ESC t n
    public static byte[] selectCharacterCodePage(int n) {
        return new byte[]{ESC, 0x74, (byte) n};
    }

    // GS ! n: width and height multipliers
    public static byte[] selectCharacterSize(int n) {
        return new byte[]{GS, 0x21, (byte) n};
    }

    // ESC a n: 0 left, 1 centre, 2 right
    public static byte[] selectAlignment(int n) {
        return new byte[]{ESC, 0x61, (byte) n};
    }

    // GS ( k pL pH cn fn ...: the QR code functions (cn 49)
    private static byte[] qrFunction(int fn, byte[] params) {
        int len = params.length + 2;
        byte[] out = new byte[len + 5];
        out[0] = GS;
        out[1] = 0x28;
        out[2] = 0x6B;
        out[3] = (byte) (len & 0xFF);
        out[4] = (byte) (len >> 8);
        out[5] = 49;
        out[6] = (byte) fn;
        System.arraycopy(params, 0, out, 7, params.length);
        return out;
    }

    // function 167: module size n dots
    public static byte[] SetsTheSizeOfTheQRCodeSymbolModule(int n) {
        return qrFunction(67, new byte[]{(byte) n});
    }

    // function 169: error correction level n (48 L, 49 M, 50 Q, 51 H)
    public static byte[] SetsTheErrorCorrectionLevelForQRCodeSymbol(int n) {
        return qrFunction(69, new byte[]{(byte) n});
    }

    // function 180: store the data
    public static byte[] StoresSymbolDataInTheQRCodeSymbolStorageArea(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        byte[] params = new byte[bytes.length + 1];
        params[0] = 48;
        System.arraycopy(bytes, 0, params, 1, bytes.length);
        return qrFunction(80, params);
    }

    // function 181: print the stored symbol
    public static byte[] PrintsTheQRCodeSymbolDataInTheSymbolStorageArea() {
        return qrFunction(81, new byte[]{48});
    }
}
