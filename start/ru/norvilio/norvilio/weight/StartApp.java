package ru.norvilio.norvilio.weight;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static View firstTile(MainActivity activity) {
        TableLayout table = activity.findViewById(R.id.tableMenu);
        for (int row = 0; row < table.getChildCount(); row++) {
            if (((TableRow) table.getChildAt(row)).getChildCount() > 0) {
                return ((TableRow) table.getChildAt(row)).getChildAt(0);
            }
        }
        return null;
    }

    private static void save(MainActivity activity, String file) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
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
            Robolectric.setupContentProvider(PicassoProvider.class);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            activity.findViewById(R.id.btSettings).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.btReg).performClick();
            ((EditText) activity.findViewById(R.id.etCafeId)).setText("1");
            activity.findViewById(R.id.btRegistr).performClick();
            AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
            FrameLayout custom = password.findViewById(androidx.appcompat.R.id.custom);
            ((EditText) custom.getChildAt(0)).setText("demo");
            password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> !CafeMenu.getListMenuName(activity).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
            ImageView photo = firstTile(activity).findViewById(R.id.ivGroup);
            waitFor(() -> photo.getDrawable() != null);

            save(activity, "target/screen-catalogue.png");

            firstTile(activity).performClick();
            waitFor(() -> ((ImageView) activity.findViewById(R.id.ivProduct)).getDrawable() != null);
            save(activity, "target/screen-group.png");
            activity.findViewById(R.id.ivProduct).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("The app showed: " + ShadowToast.getTextOfLatestToast());
            System.out.println("The label printer received " + printer.received().length + " bytes");
        } finally {
            server.stop();
        }
    }
}
