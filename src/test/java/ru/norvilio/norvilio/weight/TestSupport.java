package ru.norvilio.norvilio.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

final class TestSupport {

    // starts the app as Android would: Picasso's provider first, then MainActivity
    static MainActivity startApp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Runs the main looper, with its clock, until done holds (the server and devices answer on
    // their own threads).
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    // the catalogue's tiles in the order they are shown, row by row
    static View tile(MainActivity activity, int index) {
        TableLayout table = activity.findViewById(R.id.tableMenu);
        List<View> tiles = new ArrayList<>();
        for (int row = 0; row < table.getChildCount(); row++) {
            TableRow tableRow = (TableRow) table.getChildAt(row);
            for (int column = 0; column < tableRow.getChildCount(); column++) {
                tiles.add(tableRow.getChildAt(column));
            }
        }
        return tiles.get(index);
    }

    // fills the registration form for the cafe and answers the password dialog
    static AlertDialog register(MainActivity activity, String cafeId, String password) {
        activity.findViewById(R.id.btReg).performClick();
        ((EditText) activity.findViewById(R.id.etCafeId)).setText(cafeId);
        ((EditText) activity.findViewById(R.id.etRegPhone)).setText("9001234567");
        activity.findViewById(R.id.btRegistr).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        FrameLayout custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(password);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
