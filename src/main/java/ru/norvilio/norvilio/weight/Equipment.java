/*
 * Holds one piece of equipment as a Gson-mapped object and copies it to and from the SQLite table
 * equipment. The three static readers and getFromBase each open a fresh DatabaseHelper, run a
 * select, and map columns 1 to 6 of each row by position onto id, tip, model, interf, address and
 * port. They then close the cursor and the database. saveToBase goes the other way, matching on
 * the ind column and either updating or inserting. Column 0 is read only as the row key for
 * updates, so every reader depends on the table's column order.
 */
package ru.norvilio.norvilio.weight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Equipment {
    /**
     * Stored in the column ind, not in the row key _id; saveToBase looks rows up by this value.
     */
    @Expose

    @SerializedName("id")
    private Integer id;

    /**
     * Written to the column eqname.
     */
    @SerializedName("model")
    @Expose
    private String model;

    @SerializedName("interf")
    @Expose
    private String interf;

    /**
     * Written to the column addr.
     */
    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("port")
    @Expose
    private String port;

    /**
     * Filter key for getFromBaseListByTip and, together with ind, for getFromBase.
     */
    @SerializedName("tip")
    @Expose
    private Integer tip;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getInterf() {
        return interf;
    }

    public void setInterf(String interf) {
        this.interf = interf;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Integer getTip() {
        return tip;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }

    /**
     * Returns every row whose tip equals the argument, mapped by position; an empty table or no
     * match gives an empty list, never null. The number is pasted into the SQL text, so a null tip
     * yields the condition tip= null, which matches no row.
     */
    public static ArrayList<Equipment> getFromBaseListByTip(Integer tip, Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<Equipment> equipmentlist = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // делаем запрос данных из таблицы equipment, получаем Cursor
        Cursor c = db.rawQuery("select * from equipment where tip= " + tip, null);
        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (c.moveToFirst()) {
            do {
                Equipment em = new Equipment();
                // Index 1 is ind, not the row key in column 0; this same index map is repeated in
                // every reader, so a change in one must be made in all of them.
                em.setId(c.getInt(1));
                em.setTip(c.getInt(2));
                em.setModel(c.getString(3));
                em.setInterf(c.getString(4));
                em.setAddress(c.getString(5));
                em.setPort(c.getString(6));
                equipmentlist.add(em);
            } while (c.moveToNext());
        }
        // The cursor is closed before the database it came from.
        c.close();
        db.close();
        return equipmentlist;
    }

    /**
     * Works like getFromBaseListByTip but filters on interf; the integer is written unquoted into
     * the SQL, so it only matches rows whose stored interf compares equal to that number.
     */
    public static ArrayList<Equipment> getFromBaseListByInterf(Integer interf, Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<Equipment> equipmentlist = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // делаем запрос данных из таблицы equipment, получаем Cursor
        Cursor c = db.rawQuery("select * from equipment where interf= " + interf, null);
        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (c.moveToFirst()) {
            do {
                Equipment em = new Equipment();
                em.setId(c.getInt(1));
                em.setTip(c.getInt(2));
                em.setModel(c.getString(3));
                em.setInterf(c.getString(4));
                em.setAddress(c.getString(5));
                em.setPort(c.getString(6));
                equipmentlist.add(em);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return equipmentlist;
    }



    /**
     * Fills this instance from the first row with the given tip and ind and returns it for
     * chaining. With no match the fields keep their old values, so the return value does not tell
     * a miss from a hit. A null iind throws NullPointerException from toString before the query
     * runs.
     */
    public Equipment getFromBase(Integer itip, Integer iind, Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // делаем запрос данных из таблицы equipment, получаем Cursor
        Cursor c = db.rawQuery("select * from equipment where tip = " + itip + " and ind= "+ iind.toString() , null);
        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (c.moveToFirst()) {
                    this.setId(c.getInt(1));
                    this.setTip(c.getInt(2));
                    this.setModel(c.getString(3));
                    this.setInterf(c.getString(4));
                    this.setAddress(c.getString(5));
                    this.setPort(c.getString(6));
        }
        c.close();
        db.close();
        return this;
    }

    /**
     * Upserts this object keyed by ind: if a row with ind equal to id exists, the first such row
     * is updated through its _id, otherwise a new row is inserted. With id null the lookup becomes
     * ind = null, which matches nothing, so a new row is inserted.
     */
    public void saveToBase(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
       SQLiteDatabase db = dbHelper.getWritableDatabase();
            // подготовим данные для вставки в виде пар: наименование столбца - значение
            ContentValues cv = new ContentValues();
            // Column names differ from the JSON names: model goes to eqname and address goes to
            // addr.
            cv.put("ind", this.id);
            cv.put("tip", this.tip);
            cv.put("eqname", this.model);
            cv.put("interf", this.interf);
            cv.put("addr", this.address);
            cv.put("port", this.port);
            Cursor c = db.rawQuery("select * from equipment where ind = " + this.id, null);
            if (c.moveToFirst()) {
                    // Only the first match is updated; any further rows with the same ind are left
                    // as they are.
                    db.update("equipment", cv, "_id=" + String.valueOf(c.getInt(0)), null);
            } else {
                db.insert("equipment", null, cv);
            }
            c.close();
            db.close();
    }


    /**
     * Returns all rows of equipment in the order SQLite yields them, since the query has no ORDER
     * BY.
     */
    public static ArrayList<Equipment> getFromBaseList(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<Equipment> equipmentlist = new ArrayList<Equipment>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // делаем запрос всех данных из таблицы equipment, получаем Cursor
        Cursor c = db.rawQuery("select * from equipment", null);
        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (c.moveToFirst()) {
            do {
                Equipment em = new Equipment();
                em.setId(c.getInt(1));
                em.setTip(c.getInt(2));
                em.setModel(c.getString(3));
                em.setInterf(c.getString(4));
                em.setAddress(c.getString(5));
                em.setPort(c.getString(6));
                equipmentlist.add(em);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return equipmentlist;
    }
}
