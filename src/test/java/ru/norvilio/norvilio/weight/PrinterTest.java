/*
 * Checks the printer's command buffer and its storage. One test builds a receipt and compares
 * every byte produced. The other saves a printer twice under one id and reads it back.
 */
package ru.norvilio.norvilio.weight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits of each int, so values above 0x7F such
     * as 0x97 become single bytes.
     */
    private static byte[] bytes(int... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int value : values) {
            out.write(value);
        }
        return out.toByteArray();
    }

    @Test
    public void receiptCommandsGiveTheirEscPosBytes() {
        Printer printer = new Printer();
        printer.initPrinterPos();
        printer.addText("Чек", 0, "center");
        printer.addBarcode("12345");
        printer.addQRCode("AB");
        printer.addPrintCut();
        // The expected bytes follow the call order above, init first and cut last. Reordering the
        // calls or changing any encoding breaks the match.
        assertArrayEquals(bytes(
                0x1B, 0x40, 0x1B, 0x4D, 0, 0x1B, 0x74, 17,
                0x1D, 0x21, 0, 0x1B, 0x61, 1, 0x97, 0xA5, 0xAA,
                0x1D, 0x48, 2, 0x1D, 0x66, 0, 0x1D, 0x77, 3, 0x1D, 0x68, 60, 0x1D, 0x6B, 69, 5, '1', '2', '3', '4', '5',
                0x1B, 0x61, 1,
                0x1D, 0x28, 0x6B, 3, 0, 49, 67, 5,
                0x1D, 0x28, 0x6B, 3, 0, 49, 69, 48,
                0x1D, 0x28, 0x6B, 5, 0, 49, 80, 48, 'A', 'B',
                0x1D, 0x28, 0x6B, 3, 0, 49, 81, 48,
                0x0A, 0x1D, 0x56, 66, 1), printer.getListCommand());
    }

    @Test
    public void savedPrinterIsReadBackAndUpdatedInPlace() {
        Context context = RuntimeEnvironment.getApplication();
        // A tip 20 row is saved first so the test can check that saving the printer leaves it
        // alone.
        Equipment scale = new Equipment();
        scale.setId(9);
        scale.setTip(20);
        scale.saveToBase(context);
        Printer printer = new Printer();
        printer.setId(3);
        printer.setModel("RP-80");
        printer.setInterf("1");
        printer.setAddress("127.0.0.1");
        printer.setPort("9200");
        printer.saveToBase(context);
        assertEquals("9200", new Printer().getFromBase(3, context).getPort());

        printer.setModel("RP-58");
        // Saving under id 3 again keeps the list at one printer and replaces the model, so
        // saveToBase updates rather than inserts.
        printer.saveToBase(context);
        assertEquals(1, Printer.getFromBaseList(context).size());
        assertEquals(1, Equipment.getFromBaseListByTip(20, context).size());
        assertEquals("RP-58", new Printer().getFromBase(3, context).getModel());
    }
}
