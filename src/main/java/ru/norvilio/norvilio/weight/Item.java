/*
 * Holds one item as a Gson-mapped object and reads or updates it in the SQLite table items. Rows
 * are found by the siteid column, passed as a bound argument rather than pasted into the SQL.
 * getFromBase copies columns by position into this instance, and updatePrice writes only the price
 * back, to the row found the same way. Each method opens its own DatabaseHelper and closes the
 * cursor before the database.
 */
package ru.norvilio.norvilio.weight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("parent")
    @Expose
    private Integer parent;

    @SerializedName("pos")
    @Expose
    private Integer pos;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("photo")
    @Expose
    private String photo;

    @SerializedName("price")
    @Expose
    private Integer price;

    /**
     * The JSON key is eqip while the field is equip; the serialized spelling is what the JSON
     * format uses.
     */
    @SerializedName("eqip")
    @Expose
    private Integer equip;

    @SerializedName("port")
    @Expose
    private Integer port;

    @SerializedName("spec")
    @Expose
    private String spec;

    @SerializedName("option")
    @Expose
    private String option;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getParent() {
        return parent;
    }

    public void setParent(Integer parent) {
        this.parent = parent;
    }

    public Integer getPos() {
        return pos;
    }

    public void setPos(Integer pos) {
        this.pos = pos;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getEquip() {
        return equip;
    }

    public void setEquip(Integer equip) {
        this.equip = equip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Loads the first row whose siteid equals iid into this instance and returns this; on no match
     * the fields stay unchanged. Columns 2 and 3 are skipped, so parent is never set here and
     * keeps whatever value it had.
     */
    public Item getFromBase(Integer iid, Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from items where siteid = ? ",new String[] {iid.toString()} );
        if (c.moveToFirst()) {
            this.id = c.getInt(1);
            this.pos = c.getInt(4);
            this.name = c.getString(5);
            this.photo = c.getString(6);
            this.price = c.getInt(7);
            // Column 8 is port and column 9 is equip, the reverse of the field order above.
            this.port = c.getInt(8);
            this.equip = c.getInt(9);
            this.spec = c.getString(10);
            this.option = c.getString(11);
        }
        c.close();
        db.close();
        return this;
    }

    /**
     * Writes only price, to the first row whose siteid equals this.id. If no row matches, nothing
     * is inserted and the call has no effect. The row is addressed by its _id from column 0, so
     * only that one row changes even when several rows share the siteid.
     */
    public void updatePrice(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("price", this.price);
        Cursor c = db.rawQuery("select * from items where siteid = ? ", new String[]{String.valueOf(this.id)});
        if (c.moveToFirst()) {
        db.update("items", cv, "_id = ?", new String[] {String.valueOf(c.getInt(0))});
        }
        c.close();
        db.close();
    }
}
