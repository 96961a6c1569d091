/*
 * Represents a menu category that is filled either by Gson from server JSON or by static queries
 * on the local items table. In that table, rows with isgroup=1 are categories and other rows point
 * to their category through pid. The queries read columns by index: 1 siteid, 2 pid, 3 isgroup, 4
 * posit, 5 name, 6 photo, 7 price, following DatabaseHelper.onCreate. getFullList builds
 * categories with their products, getListMenuName lists categories alone, and
 * getProductListByCategory lists non-group items under one parent.
 */
package ru.norvilio.norvilio.weight;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CafeMenu {
    @Expose
    @SerializedName("category_id")
    private Integer categoryId;
    @Expose
    @SerializedName("parent")
    private Integer parent;
    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("photo")
    private String photo;
    @Expose
    @SerializedName("pos")
    private Integer pos;
    /**
     * Stays null unless set by Gson, setProducts or getFullList. getListMenuName leaves it null.
     */
    @Expose
    @SerializedName("products")
    private ArrayList<Item> products = null;

    private Integer numObjects;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns an int from an Integer field, so when categoryId was never set, for example JSON
     * without category_id, unboxing throws NullPointerException.
     */
    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public Integer getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public ArrayList<Item> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Item> products) {
        this.products = products;
    }

    public Integer getNumObjects() {
        return numObjects;
    }



    public void setNumObjects(int numObjects) {
        this.numObjects = numObjects;
    }

    /**
     * First loads all group rows ordered by posit, each holding only id, position and name. It
     * then runs one query per category, so N categories cost N+1 queries. db1 is closed only after
     * that loop because the loop reuses it.
     */
    public static ArrayList<CafeMenu> getFullList (Context context, Integer pid){
        DatabaseHelper appH1 = new DatabaseHelper(context);
        SQLiteDatabase db1 = appH1.getReadableDatabase();

        Cursor c1 = db1.rawQuery("select * from "+
                DatabaseHelper.ITEMS + " where isgroup= "+String.valueOf(1) +
                " " +  " order by posit asc " , null);
        ArrayList <CafeMenu> catMenu = new ArrayList<>();

        if (c1.moveToFirst()) {
            do {
                CafeMenu mymenu = new CafeMenu();
                mymenu.setCategoryId(c1.getInt(1));
                mymenu.setPos(c1.getInt(4));
                mymenu.setCategory(c1.getString(5));
                catMenu.add(mymenu);
            } while (c1.moveToNext());
        }

        c1.close();

        for (CafeMenu menu: catMenu){

            // Matches pid against the category's siteid from column 1, the value DataResive stores
            // as I_PARENT for products. isgroup is not filtered here, so sub-category rows under
            // this category are listed too, ordered by name.
            Cursor c2 = db1.rawQuery("select * from "+
                    DatabaseHelper.ITEMS + " where pid=?" +
                    " " +  " order by name " ,
                    new String[] {String.valueOf(menu.getCategoryId())});
            ArrayList <Item> prodMenu = new ArrayList<>();

            if (c2.moveToFirst()) {
                do {
                    // Products built here carry only id and name. Price, photo and position stay
                    // unset.
                    Item myitem = new Item();
                    myitem.setId(c2.getInt(1));
                    myitem.setName(c2.getString(5));
                    prodMenu.add(myitem);
                } while (c2.moveToNext());
            }

            c2.close();

            menu.products = prodMenu;

        }
        db1.close();



        return catMenu;
    }
    /**
     * A null str throws NullPointerException. A negative maxlength always takes the cut branch,
     * and substring then throws.
     */
    public static String shortName (String str, int maxlength){
        // Strings longer than maxlength are cut to maxlength characters, e.g. length 12 with
        // maxlength 8 gives 8 characters.
        if (str.length()>maxlength) return str.substring(0, maxlength);
        else return str;
    }

    /**
     * Returns category rows only, ordered by posit, with parent and photo filled. products stays
     * null on every returned menu.
     */
    public static ArrayList<CafeMenu> getListMenuName (Context context) {
        DatabaseHelper appH1 = new DatabaseHelper(context);
        SQLiteDatabase db1 = appH1.getReadableDatabase();

        Cursor c1 = db1.rawQuery("select * from "+
                DatabaseHelper.ITEMS + " where isgroup=?  order by posit asc " ,
                new String[] {String.valueOf(1)} );
        ArrayList <CafeMenu> menu = new ArrayList<>();

        if (c1.moveToFirst()) {
            do {
                CafeMenu mymenu = new CafeMenu();
                mymenu.setCategoryId(c1.getInt(1));
                mymenu.setParent(c1.getInt(2));
                mymenu.setPos(c1.getInt(4));
                mymenu.setCategory(c1.getString(5));
                mymenu.setPhoto(c1.getString(6));

                menu.add(mymenu);

            }while (c1.moveToNext());
        }
        c1.close();
        db1.close();

        return menu;

    }
    /**
     * Selects rows whose pid equals the given id, ordered by posit. A null pid is bound as the
     * text "null".
     */
    public static ArrayList<Item> getProductListByCategory (Integer pid, Context context) {
        DatabaseHelper appH1 = new DatabaseHelper(context);
        SQLiteDatabase db1 = appH1.getReadableDatabase();

        Cursor c1 = db1.rawQuery("select * from "+
                DatabaseHelper.ITEMS + " where pid=?  order by posit asc ",
                new String[] {String.valueOf(pid) }
        );
        ArrayList<Item> prod = new ArrayList<>();

        if (c1.moveToFirst()) {
            do {
                // Column 3 is isgroup, so sub-categories under the same parent are skipped.
                if (c1.getInt(3) == 0) { //only non group
                    Item item = new Item();
                    item.setId(c1.getInt(1));
                    item.setPos(c1.getInt(4));
                    item.setName(c1.getString(5));
                    item.setPhoto(c1.getString(6));
                    // Column 7 is the integer price column.
                    item.setPrice(c1.getInt(7));
                    prod.add(item);
                }
            }while (c1.moveToNext());
        }
        c1.close();
        db1.close();

        return prod;

    }
}
