/*
 * Runs as a Robolectric test in native graphics mode, so views draw real pixels that save writes
 * out as PNG files. The server address is set before the activity starts. The scale and printer
 * are opened in try-with-resources and close when the run ends, and the server stops in finally
 * even if a wait times out.
 */
package ru.norvilio.norvilio.weight;

import static org.robolectric.Shadows.shadowOf;
import static ru.norvilio.norvilio.weight.TestSupport.register;
import static ru.norvilio.norvilio.weight.TestSupport.startApp;
import static ru.norvilio.norvilio.weight.TestSupport.tile;
import static ru.norvilio.norvilio.weight.TestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;

import ru.norvilio.stubs.Devices;
import ru.norvilio.stubs.ShopServer;

/**
 * The app's start here: Robolectric launches MainActivity against the stand-ins in stubs/ (the shop
 * server, the scale and the label printer), registers the demo cafe from the settings screen as a
 * user would, and saves the catalogue screen to target/screen-catalogue.png; then it opens the first
 * group (target/screen-group.png), weighs its first product and prints what the app showed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static void save(MainActivity activity, String file) throws Exception {
        // One second of main-looper clock lets pending layout and image loads finish before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // The decor view covers the whole window, so its size gives the screenshot size; if it
        // were not laid out, a zero width would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);
    }

    @Test
    public void start() throws Exception {
        ShopServer server = new ShopServer(Path.of("stubs", "shop"));
        System.setProperty("norvilio.server", server.url());
        try (Devices scale = new Devices.Scale(9101, 250);
             Devices.LabelPrinter printer = new Devices.LabelPrinter(9100)) {
            MainActivity activity = startApp();
            activity.findViewById(R.id.btSettings).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            register(activity, "1", "demo");
            // Registration triggers a download, and a stored menu plus a closed wait dialog mark
            // its end.
            waitFor(() -> !CafeMenu.getListMenuName(activity).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
            ImageView photo = tile(activity, 0).findViewById(R.id.ivGroup);
            // Group photos load asynchronously, so the screenshot waits until the first one is
            // set.
            waitFor(() -> photo.getDrawable() != null);
            save(activity, "target/screen-catalogue.png");

            tile(activity, 0).performClick();
            waitFor(() -> ((ImageView) activity.findViewById(R.id.ivProduct)).getDrawable() != null);
            save(activity, "target/screen-group.png");
            // Tapping the product weighs it on the scale at 250 g and sends the label to the
            // printer on port 9100.
            activity.findViewById(R.id.ivProduct).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("The app showed: " + ShadowToast.getTextOfLatestToast());
            System.out.println("The label printer received " + printer.received().length + " bytes");
        } finally {
            server.stop();
        }
    }
}
