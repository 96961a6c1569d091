package ru.norvilio.norvilio.weight;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class KatalogTest {

    private static final String MENU = "{'cafemenu': ["
            + "{'category_id': 10, 'parent': 0, 'category': 'Супы', 'photo': '', 'pos': 1, 'products': ["
            + "  {'id': 11, 'pos': 1, 'name': 'Борщ', 'photo': '', 'price': 12345, 'eqip': 1, 'port': 250, 'option': 'весовой 250'},"
            + "  {'id': 12, 'pos': 2, 'name': 'Щи', 'photo': '', 'price': 5, 'eqip': 1, 'port': 300, 'option': ''}]},"
            + "{'category_id': 20, 'parent': 10, 'category': 'Холодные супы', 'photo': '', 'pos': 3, 'products': ["
            + "  {'id': 21, 'pos': 1, 'name': 'Окрошка', 'photo': '', 'price': 9000, 'eqip': 1, 'port': 200, 'option': ''}]},"
            + "{'category_id': 30, 'parent': 0, 'category': 'Десерты', 'photo': '', 'pos': 2, 'products': []}]}";

    private TableLayout table;

    // tiles in the order they are shown, row by row
    private View tile(int index) {
        List<View> tiles = new ArrayList<>();
        for (int row = 0; row < table.getChildCount(); row++) {
            TableRow tableRow = (TableRow) table.getChildAt(row);
            for (int column = 0; column < tableRow.getChildCount(); column++) {
                tiles.add(tableRow.getChildAt(column));
            }
        }
        return tiles.get(index);
    }

    private String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsComeFirstAndNavigationFollowsTheTree() {
        new Gson().fromJson(MENU, DataResive.class).saveToBase(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        table = activity.findViewById(R.id.tableMenu);

        assertEquals("Супы", text(tile(0), R.id.tvNameGroup));
        assertEquals("3", text(tile(0), R.id.tvNum));
        assertEquals("Десерты", text(tile(1), R.id.tvNameGroup));

        tile(0).performClick();
        assertEquals("Холодные супы", text(tile(0), R.id.tvNameGroup));
        View borsch = tile(1);
        assertEquals("Борщ", text(borsch, R.id.tvProductName));
        assertEquals("123", text(borsch, R.id.tvPrice));
        assertEquals("45", text(borsch, R.id.tvPriceCop));
        assertEquals("250г", text(borsch, R.id.tvPort));
        assertEquals("250", text(borsch, R.id.tvOption));
        assertEquals("05", text(tile(2), R.id.tvPriceCop));

        tile(0).performClick();
        assertEquals("Окрошка", text(tile(0), R.id.tvProductName));
        activity.findViewById(R.id.btBack).performClick();
        assertEquals("Холодные супы", text(tile(0), R.id.tvNameGroup));
        assertEquals("Супы", ((Button) activity.findViewById(R.id.horizMenu)).getText().toString());

        activity.findViewById(R.id.btHome).performClick();
        assertEquals("Супы", text(tile(0), R.id.tvNameGroup));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btBack).getVisibility());
    }
}
