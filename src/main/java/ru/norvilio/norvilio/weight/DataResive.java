/*
 * Holds the server menu JSON under "cafemenu", which saveToBase merges into the items table. Each
 * category becomes a group row with isgroup 1, and each of its products becomes a row with isgroup
 * 0 and pid set to the category id. Both kinds are upserted by siteid: the first matching row is
 * updated, otherwise a row is inserted. Existing rows absent from the incoming data are left
 * alone. clearKatalog deletes every items row.
 */
package ru.norvilio.norvilio.weight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

//меню кафе для сохранения в базу
public class DataResive {

    /**
     * saveToBase calls size() on this list and on each category's products, so neither may be
     * null.
     */
    @Expose
    @SerializedName("cafemenu")
    private ArrayList<CafeMenu> cafemenu = null;

    public ArrayList<CafeMenu> getCafeMenu() {
        return cafemenu;
    }

    public void setCafeMenu(ArrayList<CafeMenu> cafemenu) {
        this.cafemenu = cafemenu;
    }

    public void saveToBase(Context context) {
        DatabaseHelper appH = new DatabaseHelper(context);
        SQLiteDatabase db = appH.getWritableDatabase();
        ArrayList<CafeMenu> listMenu = cafemenu;
        // One ContentValues is reused, and it is cleared before each row so a category row does
        // not carry price, port, spec or option values left from the previous product.
        ContentValues rows = new ContentValues();

        for (int i = 0; i < listMenu.size(); i++) {
            CafeMenu men = listMenu.get(i);
            rows.clear();
            rows.put(DatabaseHelper.I_SITE_ID, men.getCategoryId());
            rows.put(DatabaseHelper.I_PARENT, men.getParent());
            rows.put(DatabaseHelper.I_ISGROUP, 1);
            rows.put(DatabaseHelper.I_NAME, men.getCategory());
            rows.put(DatabaseHelper.I_PHOTO, men.getPhoto());
            rows.put(DatabaseHelper.I_POSITION, men.getPos());

            // Category and product ids share the siteid column, so equal ids from the two kinds
            // address the same row.
            Cursor c = db.rawQuery("select * from " + DatabaseHelper.ITEMS +
                            " where siteid=?",
                    new String[]{String.valueOf(men.getCategoryId())});
            if (c.moveToFirst()) {
                db.update(DatabaseHelper.ITEMS, rows, "_id=" + String.valueOf(c.getInt(0)), null);
            } else {
                db.insert(DatabaseHelper.ITEMS, null, rows);
            }
            c.close();

            ArrayList<Item> products = men.getProducts();
            for (int j = 0; j < products.size(); j++) {
                Item product = products.get(j);
                rows.clear();
                rows.put(DatabaseHelper.I_SITE_ID, product.getId());
                rows.put(DatabaseHelper.I_PARENT, men.getCategoryId());
                rows.put(DatabaseHelper.I_ISGROUP, 0);
                rows.put(DatabaseHelper.I_NAME, product.getName());
                rows.put(DatabaseHelper.I_PHOTO, product.getPhoto());
                rows.put(DatabaseHelper.I_POSITION, product.getPos());
                rows.put(DatabaseHelper.I_PRICE, product.getPrice());
                rows.put(DatabaseHelper.I_PORT, product.getPort());
                rows.put(DatabaseHelper.I_EQIP, product.getEquip());
                rows.put(DatabaseHelper.I_SPEC, product.getSpec());
                // Removes the word "весовой" and trims the rest, so "весовой 100" is stored as
                // "100". getOption must not return null.
                rows.put(DatabaseHelper.I_OPTION, product.getOption().replace("весовой","").trim());

                c = db.rawQuery("select * from " + DatabaseHelper.ITEMS +
                        " where siteid=?", new String[]{String.valueOf(product.getId())});
                if (c.moveToFirst()) {
                    db.update(DatabaseHelper.ITEMS, rows, "_id=" + String.valueOf(c.getInt(0)), null);
                } else {
                    db.insert(DatabaseHelper.ITEMS, null, rows);
                }
                c.close();
            }
        }
        // No explicit transaction is opened, so each insert or update commits on its own.
        db.close();
    }

    /**
     * Deletes items rows one by one by _id while walking a cursor over the whole table.
     */
    public static void clearKatalog (Context context){

        DatabaseHelper appH = new DatabaseHelper(context);
        SQLiteDatabase db = appH.getWritableDatabase();
        Cursor c = db.rawQuery("select * from "+ DatabaseHelper.ITEMS, null );
        if (c.moveToFirst()) {
            do {
                db.delete(DatabaseHelper.ITEMS, DatabaseHelper.I_ID + " = ?",
                        new String[] { String.valueOf(c.getInt(0))});
            } while (c.moveToNext());
        }
        c.close();
        db.close();

    }
}
