/*
 * Weighs a product end to end. A scale on port 9101 answers 250, a label printer on 9100 records
 * the bytes it gets, and the base holds one group with Оливье at price 18000 and port 100. Each
 * test saves the equipment it needs, taps the product's photo and reads the printed label as text.
 */
package ru.norvilio.norvilio.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.norvilio.norvilio.weight.TestSupport.startApp;
import static ru.norvilio.norvilio.weight.TestSupport.tile;
import static ru.norvilio.norvilio.weight.TestSupport.waitFor;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import ru.norvilio.stubs.Devices;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class WeighTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Devices scale;
    private Devices.LabelPrinter printer;

    @Before
    public void startDevices() throws Exception {
        scale = new Devices.Scale(9101, 250);
        printer = new Devices.LabelPrinter(9100);
        new Gson().fromJson("{'cafemenu': [{'category_id': 100, 'parent': 0, 'category': 'Салаты', 'photo': '',"
                + " 'pos': 1, 'products': [{'id': 1001, 'pos': 1, 'name': 'Оливье', 'photo': '', 'price': 18000,"
                + " 'eqip': 1, 'port': 100, 'option': 'весовой'}]}]}", DataResive.class).saveToBase(context);
    }

    @After
    public void stopDevices() throws Exception {
        scale.close();
        printer.close();
    }

    private void saveEquipment(int id, int tip, String port) {
        Equipment equipment = new Equipment();
        equipment.setId(id);
        equipment.setTip(tip);
        equipment.setModel("LP-58");
        equipment.setInterf("1");
        equipment.setAddress("127.0.0.1");
        equipment.setPort(port);
        equipment.saveToBase(context);
    }

    private void tapProduct() {
        MainActivity activity = startApp();
        tile(activity, 0).performClick();
        // Tile 0 opens the only group, and inside it tile 0 is Оливье, whose photo tap leads to
        // weighing.
        tile(activity, 0).findViewById(R.id.ivProduct).performClick();
    }

    private String label() {
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte counts, which the
        // offset check relies on.
        return new String(printer.received(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void tappedProductIsWeighedAndItsLabelPrinted() throws Exception {
        // Equipment 1 is on the printer's port and matches the product's eqip 1. Equipment 2 has
        // tip 20, which readWeight takes as a scale.
        saveEquipment(1, 10, "9100");
        saveEquipment(2, 20, "9101");
        tapProduct();
        waitFor(() -> label().contains("PRINT 1\r\n"));
        assertTrue(label().startsWith("SIZE 58.0 mm,40.0 mm\r\nGAP 2.0 mm,0.0 mm\r\n"));
        assertTrue(label().contains("BITMAP 16,16,"));
        assertTrue(label().contains(",\"250 g\"\r\n"));
        // 18000 × 250 / 100 = 45000 kopecks, printed as 450.00, on a 40 mm label because labelSize
        // starts as "".
        assertTrue(label().contains(",\"450.00 RUB\"\r\n"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Оливье: 250 г, 450.00 руб.", ShadowToast.getTextOfLatestToast());

        Cafe cafe = new Cafe().getFromBase(context);
        cafe.setLabel("1");
        cafe.updateLabel(context);
        // Counting the bytes already printed lets the next check look only at the second label,
        // which is 30 mm once the label code is "1".
        int printed = label().length();
        tapProduct();
        waitFor(() -> label().indexOf("PRINT 1", printed) > 0);
        assertTrue(label().substring(printed).startsWith("SIZE 58.0 mm,30.0 mm\r\n"));
    }

    @Test
    public void withoutAScaleOrALabelPrinterNothingIsSent() throws Exception {
        tapProduct();
        // Both refusals toast at once on the main thread, so no wait is needed.
        assertEquals("Весы не настроены", ShadowToast.getTextOfLatestToast());
        saveEquipment(2, 20, "9101");
        tapProduct();
        assertEquals("Принтер этикеток не настроен", ShadowToast.getTextOfLatestToast());
        // The pause lets any stray connection reach the printer before it is checked for zero
        // bytes.
        Thread.sleep(200);
        assertEquals(0, printer.received().length);
    }
}
