/*
 * Shows a two-level shop catalogue as a grid of tiles, read from the local SQLite table items.
 * checkLevelMenu loads the groups and products whose pid equals the chosen level into fields,
 * counts the children of each group, records the chain of ancestors and works out how many table
 * rows each list needs. onCreateView and updateKatalog then turn those fields into TableRows,
 * eight tiles per row, groups first and products after. Tapping a group reloads the fields for
 * that group and rebuilds the grid, and tapping a product image hands the item to
 * MainActivity.readWeight. Group and product grids are built by the same code in both places, so a
 * change to one must be copied to the other.
 */
package ru.norvilio.norvilio.weight;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class KatalogFragment extends Fragment {
    /**
     * Parent id of the level on show, with 0 for the top level; checkLevelMenu keeps it equal to
     * the last level loaded.
     */
    public int categoryIndex;
    private static final String ARG_PARAM1 = "categoryIndex";
    private CafeMenu cafeMenu;
    /**
     * categories holds the groups of the current level in posit order, and menuIndexes holds the
     * ancestor chain, starting at the current group and ending at the group just below the top
     * level.
     */
    private ArrayList<CafeMenu> categories, menuIndexes;
    private LayoutInflater ltInflater;
    private ArrayList<MenuButton> menuButtons;
    private Integer widthview;
    private Integer widthtab;
    private String[] dataArray;
    private Button btMenu, btHome, btBack;
    private TableLayout tabLayout;
    private Item product;
    private ArrayList<Item> products;
    /**
     * Table rows needed for groups and for products, worked out by checkLevelMenu by rounding up
     * from the list sizes.
     */
    private int rowCategory;
    private int rowProducts;
    private int numCategories;
    private int numProducts;
    private Editable searchCode;

    private MainActivity mainActivity;
    private OnFragmentInteractionListener mListener;
    SQLiteDatabase db;
    private DatabaseHelper databaseHelper;
    Cursor query;
    private Context context;

    /**
     * COLUMNS sets the tiles per row and divides the table width, and STRLEN caps the length of
     * names shown beside a photo.
     */
    int ROWS = 4, COLUMNS = 8, STRLEN = 28;

    public KatalogFragment() {
        // Required empty public constructor
    }

    /**
     * The category index travels as a String and is parsed with Integer.valueOf in onCreate and
     * onCreateView, so it must hold digits only or a NumberFormatException is thrown.
     */
    public static KatalogFragment newInstance(String categoryIndex) {
        KatalogFragment fragment = new KatalogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, categoryIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Loading the level here fills the lists before onCreateView, which builds the first
            // grid from them without a query of its own when there are no arguments.
            categoryIndex = Integer.valueOf(getArguments().getString(ARG_PARAM1));
        } else {
            categoryIndex = 0;
        }
        // Needs a MainActivity host: the cast fails for any other activity, and later product taps
        // write to its product field.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        //        Построение базы
        databaseHelper = new DatabaseHelper(context);
        menuIndexes = new ArrayList<>();

        checkLevelMenu(categoryIndex);
        // A placeholder only; onCreateView replaces it with the inflated layout's width.
        widthview = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The level from the arguments is loaded again on every view creation, so a recreated view
        // shows that level and not the last one navigated to.
        if (getArguments() != null) {
            categoryIndex = Integer.valueOf(getArguments().getString(ARG_PARAM1));
            checkLevelMenu(categoryIndex);
        } else {
            categoryIndex = 0;
        }

        View view = inflater.inflate(R.layout.fragment_katalog, container, false);

        //        размер табицы
        widthview = view.getLayoutParams().width;
        // Width of one tile, for example 800 / 8 = 100; integer division drops any remainder.
        widthtab = widthview / COLUMNS;
        //        строим таблицу
        tabLayout = view.findViewById(R.id.tableMenu);
        tabLayout.removeAllViews();
        tabLayout.setShrinkAllColumns(true);
        tabLayout.setStretchAllColumns(true);

        //        меню
        btMenu = view.findViewById(R.id.horizMenu);
        btMenu.setText("главное меню");
        btHome = view.findViewById(R.id.btHome);
        // Home and Back start hidden because a fresh view is drawn as the main menu; updateKatalog
        // shows them once a group has been entered.
        btHome.setVisibility(View.INVISIBLE);
        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });


        btBack = view.findViewById(R.id.btBack);
        btBack.setVisibility(View.INVISIBLE);

        // Builds the group rows: tile positions run row by row, so with 19 groups row 2, column 2
        // is position 18 and the last row has only 3 tiles.
        for (int rowIndex = 0; rowIndex < rowCategory; rowIndex++) {
            TableRow tableRow = new TableRow(tabLayout.getContext());
            tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int index = 0; index < COLUMNS; index++) {
                int numPoz = COLUMNS * rowIndex + index;
                if (numPoz < numCategories) {
                    CafeMenu cafeMenu = categories.get(numPoz);
                    View item = inflater.inflate(R.layout.menu_item, tableRow, false);
                    item.getLayoutParams().width = widthtab;
                    TextView textView = item.findViewById(R.id.tvNameGroup);

                    TextView numObjects = item.findViewById(R.id.tvNum);
                    numObjects.setText(cafeMenu.getNumObjects().toString());
                    ImageView imageView = item.findViewById(R.id.ivGroup);
                    // With a photo the name is cut to STRLEN characters and kept to two lines
                    // beside the image; without one the full name may use four lines over a
                    // coloured block.
                    if (cafeMenu.getPhoto().length() > 0) {
                        String url = Controller.getServer() + cafeMenu.getPhoto();
                        Picasso.get().load(url).into(imageView);
                        textView.setText(shortName(cafeMenu.getCategory(), STRLEN));
                        textView.setMaxLines(2);
                    } else {
                        textView.setText(cafeMenu.getCategory());
                        textView.setMaxLines(4);
                        // Picks one of ten background colours by position, so position 13 gets
                        // back3 and neighbouring tiles differ.
                        int cn = numPoz % 10;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                            setBackground(imageView, cn);
                    }
                    // The listener captures this tile's own cafeMenu local, which shadows the
                    // field, so each tile opens its own group.
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkLevelMenu(cafeMenu.getCategoryId());
                            updateKatalog();
                        }
                    });
                    tableRow.addView(item, index);
                }
            }
            // Rows go at indexes 0 to rowCategory - 1, so the product rows added later can start
            // at rowCategory.
            tabLayout.addView(tableRow, rowIndex);
        }

        for (int rowIndex = 0; rowIndex < rowProducts; rowIndex++) {
            TableRow tableRow = new TableRow(tabLayout.getContext());
            tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int index = 0; index < COLUMNS; index++) {
                int numPoz = COLUMNS * rowIndex + index;
                if (numPoz < numProducts) {
                    Item product = products.get(numPoz);
                    View item = inflater.inflate(R.layout.product_item, tableRow, false);
                    item.getLayoutParams().width = widthtab;
                    TextView tvProname = item.findViewById(R.id.tvProductName);
                    ImageView imageView = item.findViewById(R.id.ivProduct);
                    if (product.getPhoto().length() > 0) {
                        String url = Controller.getServer() + product.getPhoto();
                        Picasso.get().load(url).into(imageView);
                        tvProname.setText(shortName(product.getName(), STRLEN));
                        tvProname.setMaxLines(2);
                    } else {
                        tvProname.setMaxLines(4);
                        tvProname.setText(product.getName());
                        int cn = numPoz % 10;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            setBackground(imageView, cn);
                            // Products without a photo also get a blank bitmap over the colour,
                            // but only on the same API levels that get the colour.
                            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blank));
                        }
                    }

                    TextView price = item.findViewById(R.id.tvPrice);
                    TextView priceCop = item.findViewById(R.id.tvPriceCop);
                    TextView port = item.findViewById(R.id.tvPort);
                    TextView itemOption = item.findViewById(R.id.tvOption);
                    itemOption.setText(product.getOption());
                    // Price is stored in minor units: 12345 shows as 123 and 45, and 1205 as 12
                    // and 05 thanks to the two-digit zero padding.
                    price.setText(String.valueOf(product.getPrice() / 100));
                    priceCop.setText(String.format("%02d", product.getPrice() % 100));
                    port.setText(product.getPort() + "г");
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is set first so that it already holds the tapped item when
                            // readWeight is called.
                            mainActivity.product = product;
                            mainActivity.readWeight();
                        }
                    });
                    tableRow.addView(item, index);
                }
            }
            // Product rows are placed after all group rows by offsetting their index by
            // rowCategory.
            tabLayout.addView(tableRow, rowCategory + rowIndex);
        }
        return view;
    }

    //    выбираем из базы группы и товары текущего уровня
    private void checkLevelMenu(int enterIndex) {


        // Reloads everything for level enterIndex: its groups and products, each group's child
        // count, the ancestor chain and the row counts. Every grid build reads only these fields,
        // so this must run before onCreateView or updateKatalog draws a new level.
        categoryIndex = enterIndex;

        db = databaseHelper.getReadableDatabase();
        // Rows come back in posit order, and the type test below splits them into groups and
        // products while keeping that order in each list.
        query = db.rawQuery("select * from items where pid=? " +
                " order by posit asc ", new String[]{String.valueOf(enterIndex)});
        categories = new ArrayList<>();
        products = new ArrayList<>();
        if (query.moveToFirst()) {
            do {
                // Column 3 equal to 1 marks a group; any other value is read as a product with
                // price, port, equip, spec and option in columns 7 to 11.
                if (query.getInt(3) == 1) {
                    cafeMenu = new CafeMenu();
                    cafeMenu.setCategoryId(query.getInt(1));
                    cafeMenu.setParent(query.getInt(2));
                    cafeMenu.setPos(query.getInt(4));
                    cafeMenu.setCategory(query.getString(5));
                    cafeMenu.setPhoto(query.getString(6));
                    categories.add(cafeMenu);
                } else {
                    product = new Item();
                    product.setId(query.getInt(1));
                    product.setPos(query.getInt(4));
                    product.setName(query.getString(5));
                    product.setPhoto(query.getString(6));
                    product.setPrice(query.getInt(7));
                    product.setPort(query.getInt(8));
                    product.setEquip(query.getInt(9));
                    product.setSpec(query.getString(10));
                    product.setOption(query.getString(11));
                    products.add(product);

                }
            } while (query.moveToNext());
        }
        query.close();
//        Количество объектов в группе
        for (CafeMenu cm : categories
        ) {
            // Counts only the direct children of the group, groups and products alike, for the
            // number shown on its tile.
            query = db.rawQuery("select * from items where pid=?", new String[]{String.valueOf(cm.getCategoryId())});
            cm.setNumObjects(query.getCount());
            query.close();
        }
//        цепочка родителей
        menuIndexes.clear();
        // Walks upward from the current level, loading the row with siteid equal to enterIndex and
        // moving to its parent. For example level 15 with parent 7, whose parent is 0, gives a
        // chain of the rows for 15 and 7. The walk stops at 0 or at the first id with no row.
        while (enterIndex > 0)
        {
            query = db.rawQuery("select * from items where siteid=?", new String[]{String.valueOf(enterIndex)});
            if (query.moveToFirst()) {

                CafeMenu pArr = new CafeMenu();
                pArr.setCategoryId(query.getInt(1));
                pArr.setCategory(query.getString(5));
                pArr.setParent(query.getInt(2));
                menuIndexes.add(pArr);
                enterIndex = pArr.getParent();
                query.close();

            } else {
                // родитель не найден в базе
                break;
            }
        }
        query.close();
        // The database is closed after each load, so each call opens it again through the helper.
        db.close();

        // определяем количество элементов
        numCategories = categories.size();
        numProducts = products.size();
        // вычисляем количество строк для групп и товаров
        int cs = numCategories;
        rowCategory = 0;
        rowProducts = 0;
        if (cs > 0) {
            // Ceiling division by COLUMNS: 19 groups give 19 / 8 = 2 with remainder 3, so 3 rows;
            // an empty list gives 0 rows and draws nothing.
            rowCategory = cs / COLUMNS;
            if (cs % COLUMNS > 0) rowCategory++;
        }
        cs = numProducts;

        if (cs > 0) {
            rowProducts = cs / COLUMNS;
            if (cs % COLUMNS > 0) rowProducts++;
        }
    }
    public void goHome(){
        // Level 0 is the top of the tree, so this loads the main menu and rebuilds the grid.
        checkLevelMenu(0);
        updateKatalog();
    }


    //    обновить интерфейс
    public void reNewKatalog() {
        // Reloads the level already on show, so changes in the database appear without leaving the
        // level.
        checkLevelMenu(categoryIndex);
        updateKatalog();
    }

    //   изменение интерфейса
    public void updateKatalog() {

        // Depends on the view and the buttons set up in onCreateView; before that getView returns
        // null and this fails.
        View view = getView();
        ltInflater = getLayoutInflater();
        tabLayout = view.findViewById(R.id.tableMenu);
        tabLayout.removeAllViews();
        tabLayout.setShrinkAllColumns(true);
        tabLayout.setStretchAllColumns(true);

        //        кнопки навигации
        int menuCount = menuIndexes.size();
        // A non-empty chain means a group is open: the title shows the last chain entry, the
        // ancestor just below the top level, and both navigation buttons appear.
        if (menuCount > 0) {
            btHome.setVisibility(View.VISIBLE);
            btBack.setVisibility(View.VISIBLE);
            btMenu.setText(menuIndexes.get(menuCount - 1).getCategory());
            // menuIndexes.get(0) is the group now open, so its parent is one level up; the
            // listener is set again on each rebuild and reads the chain when tapped.
            btBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkLevelMenu(menuIndexes.get(0).getParent());
                    updateKatalog();
                }
            });
        } else {
            btHome.setVisibility(View.INVISIBLE);
            btMenu.setText("главное меню");
            btBack.setVisibility(View.INVISIBLE);
        }



        // строим группы
        for (int rowIndex = 0; rowIndex < rowCategory; rowIndex++) {
            TableRow tableRow = new TableRow(tabLayout.getContext());
            tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int index = 0; index < COLUMNS; index++) {
                int numPoz = COLUMNS * rowIndex + index;

                if (numPoz < numCategories) {
                    CafeMenu cafeMenu = categories.get(numPoz);

                    View item = ltInflater.inflate(R.layout.menu_item, tableRow, false);
                    item.getLayoutParams().width = widthtab;
                    TextView textView = item.findViewById(R.id.tvNameGroup);
                    TextView numObjects = item.findViewById(R.id.tvNum);
                    numObjects.setText(cafeMenu.getNumObjects().toString());

                    ImageView imageView = item.findViewById(R.id.ivGroup);
                    if (cafeMenu.getPhoto().length() > 0) {
                        String url = Controller.getServer() + cafeMenu.getPhoto();
                        Picasso.get().load(url).into(imageView);
                        textView.setText(shortName(cafeMenu.getCategory(), STRLEN));
                        textView.setMaxLines(2);
                    } else {
                        textView.setText(cafeMenu.getCategory());
                        textView.setMaxLines(4);
                        int cn = numPoz % 10;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                            setBackground(imageView, cn);
                    }
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkLevelMenu(cafeMenu.getCategoryId());
                            updateKatalog();
                        }
                    });
                    tableRow.addView(item, index);
                }
            }
            tabLayout.addView(tableRow, rowIndex);
        }

        for (int rowIndex = 0; rowIndex < rowProducts; rowIndex++) {
            TableRow tableRow = new TableRow(tabLayout.getContext());
            tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int index = 0; index < COLUMNS; index++) {
                int numPoz = COLUMNS * rowIndex + index;

                if (numPoz < numProducts) {
                    Item product = products.get(numPoz);
                    View item = ltInflater.inflate(R.layout.product_item, tableRow, false);
                    item.getLayoutParams().width = widthtab;
                    TextView tvProname = item.findViewById(R.id.tvProductName);
                    ImageView imageView = item.findViewById(R.id.ivProduct);
                    if (product.getPhoto().length() > 0) {
                        String url = Controller.getServer() + product.getPhoto();
                        Picasso.get().load(url).into(imageView);
                        tvProname.setText(shortName(product.getName(), STRLEN));
                        tvProname.setMaxLines(2);
                    } else {
                        tvProname.setMaxLines(4);
                        tvProname.setText(product.getName());
                        int cn = numPoz % 10;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {

                            setBackground(imageView, cn);
                            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blank));
                        }
                    }

                    TextView price = item.findViewById(R.id.tvPrice);
                    TextView priceCop = item.findViewById(R.id.tvPriceCop);
                    TextView port = item.findViewById(R.id.tvPort);
                    TextView itemOption = item.findViewById(R.id.tvOption);
                    itemOption.setText(product.getOption());
                    price.setText(String.valueOf(product.getPrice() / 100));
                    priceCop.setText(String.format("%02d", product.getPrice() % 100));
                    port.setText(product.getPort() + "г");
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mainActivity.product = product;
                            mainActivity.readWeight();
                        }
                    });
                    tableRow.addView(item, index);
                }
            }
            tabLayout.addView(tableRow, rowCategory + rowIndex);
        }
    }

    /**
     * Maps 0 to 9 onto the colours back0 to back9; any other value leaves the background
     * unchanged, and the callers always pass a position modulo 10.
     */
    private void setBackground(View iv, int cn) {
        switch (cn) {
            case 0:
                iv.setBackgroundColor(getResources().getColor(R.color.back0));
                break;
            case 1:
                iv.setBackgroundColor(getResources().getColor(R.color.back1));
                break;
            case 2:
                iv.setBackgroundColor(getResources().getColor(R.color.back2));
                break;
            case 3:
                iv.setBackgroundColor(getResources().getColor(R.color.back3));
                break;
            case 4:
                iv.setBackgroundColor(getResources().getColor(R.color.back4));
                break;
            case 5:
                iv.setBackgroundColor(getResources().getColor(R.color.back5));
                break;
            case 6:
                iv.setBackgroundColor(getResources().getColor(R.color.back6));
                break;
            case 7:
                iv.setBackgroundColor(getResources().getColor(R.color.back7));
                break;
            case 8:
                iv.setBackgroundColor(getResources().getColor(R.color.back8));
                break;
            case 9:
                iv.setBackgroundColor(getResources().getColor(R.color.back9));
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws, so the
        // fragment cannot run without one.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the two forwarding methods stop calling the activity once the fragment is
        // detached.
        mListener = null;
    }

    public void sendMessage(String str) {
        if (mListener != null) {
            // Plain messages use the same callback as basket entries, with the first two arguments
            // null and the text in the third.
            mListener.onFragmentInteraction(null, null, str);
        }
    }

    public void toBasket(String id, String name, String zena) {
        if (mListener != null) {
            mListener.onFragmentInteraction(id, name, zena);
        }
    }

    //    обрезать строку
    public String shortName(String str, int cutStr) {
        // A null name throws NullPointerException at length(); names at or under the limit are
        // returned unchanged.
        String cutName = str;
        if (cutName.length() > cutStr) {
            // Keeps cutStr characters: with STRLEN 28, a 40-character name becomes 28 characters.
            cutName = cutName.substring(0, cutStr);
        }
        return cutName;
    }

    /**
     * Callback the host activity must provide, receiving position, name and zena strings from
     * toBasket, or only a message string from sendMessage.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String position, String name, String zena);
    }

}
