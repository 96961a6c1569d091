/*
 * Drives the settings screen against a ShopServer that serves files from stubs/shop. Its address
 * goes into the norvilio.server property that Controller.getServer reads. Each test opens
 * settings, then either reloads with a saved token or registers through TestSupport.register, and
 * runs the main looper until the wait dialog closes. The checks cover the stored data, the toasts
 * and the requests the server saw.
 */
package ru.norvilio.norvilio.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static ru.norvilio.norvilio.weight.TestSupport.register;
import static ru.norvilio.norvilio.weight.TestSupport.startApp;
import static ru.norvilio.norvilio.weight.TestSupport.tile;
import static ru.norvilio.norvilio.weight.TestSupport.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import ru.norvilio.stubs.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(Path.of("stubs", "shop"));
        // Set before any activity starts, since Controller reads the property on every getApi
        // call.
        System.setProperty("norvilio.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("norvilio.server");
    }

    /**
     * Writes the cafe id and token straight to the base, as a successful registration leaves them.
     */
    private void saveCafe(String id, String code) {
        Cafe cafe = new Cafe().getFromBase(context);
        cafe.setIdcafe(id);
        cafe.setToken(code);
        cafe.saveToBase(context);
    }

    private MainActivity openSettings() {
        MainActivity activity = startApp();
        activity.findViewById(R.id.btSettings).performClick();
        // Idling runs the pending fragment transaction, so the settings views exist when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Once a download has begun, the latest dialog is the wait dialog, and closeAlert closes it on
     * the success and failure paths of both downloads.
     */
    private static boolean waitDialogClosed() {
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void reloadSavesSettingsEquipmentAndMenu() throws Exception {
        saveCafe("1", "demo-code-0001");
        MainActivity activity = openSettings();
        activity.findViewById(R.id.btReload).performClick();
        waitFor(SettingsTest::waitDialogClosed);

        assertEquals("Демо кафе", new Cafe().getFromBase(context).getNamecafe());
        assertEquals("9101", Equipment.getFromBaseListByTip(20, context).get(0).getPort());
        assertEquals("LP-365", new Printer().getFromBaseLabel(1, context).getModel());
        // The first tile shows Салаты because downloadMenu rebuilds the catalogue after saving the
        // new menu.
        assertEquals("Салаты", ((TextView) tile(activity, 0).findViewById(R.id.tvNameGroup)).getText().toString());
    }

    @Test
    public void refusedTokenLeavesTheDatabaseAndClosesTheDialog() throws Exception {
        saveCafe("1", "not-the-code");
        // An old menu is stored first so the test can tell that a failed download keeps it, since
        // downloadSettings returns before clearBase.
        new Gson().fromJson("{'cafemenu': [{'category_id': 5, 'parent': 0, 'category': 'Старое', 'photo': '',"
                + " 'pos': 1, 'products': []}]}", DataResive.class).saveToBase(context);
        MainActivity activity = openSettings();
        activity.findViewById(R.id.btReload).performClick();
        waitFor(SettingsTest::waitDialogClosed);

        assertEquals("Старое", CafeMenu.getListMenuName(context).get(0).getCategory());
        assertEquals(1, CafeMenu.getListMenuName(context).size());
        assertEquals(0, Equipment.getFromBaseList(context).size());
        assertEquals("Ошибка загрузки настроек", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightPasswordSavesTheTokenAndDownloadsTheSettings() throws Exception {
        MainActivity activity = openSettings();
        register(activity, "1", "demo");
        // Registration is followed by the settings and menu download, so the wait needs both a
        // closed dialog and a stored menu.
        waitFor(() -> waitDialogClosed() && !CafeMenu.getListMenuName(context).isEmpty());

        Cafe cafe = new Cafe().getFromBase(context);
        assertEquals("demo-code-0001", cafe.getToken());
        // The entered "9001234567" is stored as "+79001234567".
        assertEquals("+79001234567", cafe.getPhone());
        assertEquals("Демо кафе", cafe.getNamecafe());
    }

    @Test
    public void cyrillicPasswordIsHashedWhole() throws Exception {
        MainActivity activity = openSettings();
        register(activity, "7", "пароль-семь");
        waitFor(() -> waitDialogClosed() && !CafeMenu.getListMenuName(context).isEmpty());

        // The token "code-0007" shows that the server accepted this Cyrillic password for cafe 7.
        assertEquals("code-0007", new Cafe().getFromBase(context).getToken());
    }

    @Test
    public void refusedRegistrationClosesTheDialogAndSavesNoToken() throws Exception {
        // the stand-in's refusal, then an error status (the server has no such path)
        for (String url : new String[]{server.url(), server.url() + "/none"}) {
            System.setProperty("norvilio.server", url);
            // Reset so the wait below sees only this round's toast.
            ShadowToast.reset();
            MainActivity activity = openSettings();
            register(activity, "1", "guess");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

            assertEquals("Ошибка связи. Проверьте пароль", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // A cafe record without a saved token reads it as an empty string.
            assertEquals("", new Cafe().getFromBase(context).getToken());
        }
    }

    @Test
    public void emptyOrZeroPasswordSendsNothing() throws Exception {
        MainActivity activity = openSettings();
        for (String password : new String[]{"", "0"}) {
            Dialog dialog = register(activity, "1", password);
            // The same dialog staying the latest one shows that no wait dialog opened, so OK sent
            // nothing for "" or "0".
            assertSame(dialog, ShadowDialog.getLatestDialog());
        }
        // The pause gives any stray request time to reach the server before its log is checked.
        Thread.sleep(200);
        assertNull(server.requests.get("/shop/regcook/"));
    }

    private int background(MainActivity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void chosenLabelSizeIsKept() {
        int green = context.getColor(R.color.lightGreen);
        // tvLabel2 stores "1", which readWeight turns into 30 mm labels, and tvLabel1 stores "",
        // which gives 40 mm. The choice is read in a second activity, so it must come from the
        // base.
        openSettings().findViewById(R.id.tvLabel2).performClick();
        MainActivity reopened = openSettings();
        assertEquals("1", reopened.labelSize);
        assertEquals(green, background(reopened, R.id.tvLabel2));
        assertEquals(context.getColor(R.color.lightRed), background(reopened, R.id.tvLabel1));

        reopened.findViewById(R.id.tvLabel1).performClick();
        reopened = openSettings();
        assertEquals("", reopened.labelSize);
        assertEquals(green, background(reopened, R.id.tvLabel1));
    }
}
