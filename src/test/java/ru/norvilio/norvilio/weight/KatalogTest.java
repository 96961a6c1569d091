/*
 * Stores a three-category menu directly in the base, starts the app on a landscape tablet-sized
 * screen and walks the catalogue. It checks the root groups, a group's subgroup and products, then
 * back, the breadcrumb button and home. Tiles are read in display order through TestSupport.tile.
 */
package ru.norvilio.norvilio.weight;

import static org.junit.Assert.assertEquals;
import static ru.norvilio.norvilio.weight.TestSupport.startApp;
import static ru.norvilio.norvilio.weight.TestSupport.tile;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class KatalogTest {

    /**
     * Gson reads the single-quoted JSON leniently. Only Супы and Десерты have parent 0, so they
     * are the root tiles, and Холодные супы sits under Супы through parent 10. Prices are in
     * kopecks: 12345 splits into 123 and 45, and 5 into 0 and 05.
     */
    private static final String MENU = "{'cafemenu': ["
            + "{'category_id': 10, 'parent': 0, 'category': 'Супы', 'photo': '', 'pos': 1, 'products': ["
            + "  {'id': 11, 'pos': 1, 'name': 'Борщ', 'photo': '', 'price': 12345, 'eqip': 1, 'port': 250, 'option': 'весовой 250'},"
            + "  {'id': 12, 'pos': 2, 'name': 'Щи', 'photo': '', 'price': 5, 'eqip': 1, 'port': 300, 'option': ''}]},"
            + "{'category_id': 20, 'parent': 10, 'category': 'Холодные супы', 'photo': '', 'pos': 3, 'products': ["
            + "  {'id': 21, 'pos': 1, 'name': 'Окрошка', 'photo': '', 'price': 9000, 'eqip': 1, 'port': 200, 'option': ''}]},"
            + "{'category_id': 30, 'parent': 0, 'category': 'Десерты', 'photo': '', 'pos': 2, 'products': []}]}";

    private String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsComeFirstAndNavigationFollowsTheTree() {
        // Saved before startApp so the catalogue built in onCreate already finds the menu.
        new Gson().fromJson(MENU, DataResive.class).saveToBase(RuntimeEnvironment.getApplication());
        MainActivity activity = startApp();

        assertEquals("Супы", text(tile(activity, 0), R.id.tvNameGroup));
        assertEquals("3", text(tile(activity, 0), R.id.tvNum));
        assertEquals("Десерты", text(tile(activity, 1), R.id.tvNameGroup));

        // Inside Супы the subgroup tile comes first as tile 0, followed by Борщ and Щи.
        tile(activity, 0).performClick();
        assertEquals("Холодные супы", text(tile(activity, 0), R.id.tvNameGroup));
        View borsch = tile(activity, 1);
        assertEquals("Борщ", text(borsch, R.id.tvProductName));
        assertEquals("123", text(borsch, R.id.tvPrice));
        assertEquals("45", text(borsch, R.id.tvPriceCop));
        assertEquals("250г", text(borsch, R.id.tvPort));
        assertEquals("250", text(borsch, R.id.tvOption));
        assertEquals("05", text(tile(activity, 2), R.id.tvPriceCop));

        tile(activity, 0).performClick();
        assertEquals("Окрошка", text(tile(activity, 0), R.id.tvProductName));
        // Back goes up one level to Супы, whose name the horizMenu button then shows.
        activity.findViewById(R.id.btBack).performClick();
        assertEquals("Холодные супы", text(tile(activity, 0), R.id.tvNameGroup));
        assertEquals("Супы", ((Button) activity.findViewById(R.id.horizMenu)).getText().toString());

        // Home jumps straight to the root, where the back button is hidden.
        activity.findViewById(R.id.btHome).performClick();
        assertEquals("Супы", text(tile(activity, 0), R.id.tvNameGroup));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btBack).getVisibility());
    }
}
