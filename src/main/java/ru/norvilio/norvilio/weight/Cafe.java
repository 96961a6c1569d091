/*
 * Holds the single settings row of the local SQLite database and the equipment list, and moves
 * them between this object and the database. getFromBase reads the first settings row into the
 * fields by column position. saveToBase writes the fields back to that row, or inserts one if the
 * table is empty, and then saves each Equipment. updateLabel writes only the label column. Only
 * namecafe, token and equipments carry @Expose for Gson; the other fields are filled from the
 * database or by setters. clearBase empties the items and equipment tables and leaves the settings
 * row in place.
 */
package ru.norvilio.norvilio.weight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cafe {
    @Expose
    @SerializedName("namecafe")
    private String namecafe;
    @Expose
    @SerializedName("token")
    private String token;
    /**
     * Must be non-null before saveToBase, which calls size() on it. getFromBase, setEquipments or
     * Gson parsing can supply the list.
     */
    @Expose
    @SerializedName("equipments")
    private ArrayList <Equipment> equipments;


    /**
     * These five fields are not exposed to Gson. They come from the settings row or from setters.
     */
    private String name;
	private String phone;
	private String body;
	private String idcafe;
	private String label;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdcafe() {
		return idcafe;
	}

	public void setIdcafe(String idcafe) {
		this.idcafe = idcafe;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	

	public String getBody() {
		return body;
	}

	

	public void setBody(String body) {
		this.body = body;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNamecafe() {
		return namecafe;
	}

	public void setNamecafe(String namecafe) {
		this.namecafe = namecafe;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

    public ArrayList<Equipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(ArrayList<Equipment> equipments) {
        this.equipments = equipments;
    }

    /**
     * Reads columns 1 to 7 of the first settings row by index, following the order in
     * DatabaseHelper.onCreate: 0 _id, 1 sename, 2 phone, 3 body, 4 code, 5 cid, 6 cname, 7 lab. On
     * an empty table the fields keep their current values. Returns this so calls can chain, as in
     * new Cafe().getFromBase(context).
     */
    public Cafe getFromBase (Context context) {
        DatabaseHelper appH = new DatabaseHelper(context);
        SQLiteDatabase db = appH.getReadableDatabase();

        Cursor c = db.rawQuery("select * from "+ DatabaseHelper.SETTS, null );

        if (c.moveToFirst()) {
            name = c.getString(1);
            phone =c.getString(2);
            body = c.getString(3);
            token =c.getString(4);
            idcafe = c.getString(5);
            namecafe = c.getString(6);
            label = c.getString(7);

        }
        c.close();
        db.close();

        // Replaces any list set earlier with an empty one. Equipment is not read from the database
        // here, so a following saveToBase saves no equipment unless the list is filled again.
        equipments = new ArrayList<>();



        return this;
    }

    /**
     * Upserts the first settings row, matched by its _id, or inserts when there is none. The label
     * is not in the row values, so an update leaves the stored lab column as it was, and an insert
     * leaves it null.
     */
    public void saveToBase (Context context){
        DatabaseHelper appH = new DatabaseHelper(context);
        SQLiteDatabase db = appH.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(DatabaseHelper.S_NAME, name);
        row.put(DatabaseHelper.S_PHONE, phone);
        row.put(DatabaseHelper.S_BODY, body);
        row.put(DatabaseHelper.S_CODE, token);
        row.put(DatabaseHelper.S_CID, idcafe);
        row.put(DatabaseHelper.S_CNAME, namecafe);
        Cursor c = db.rawQuery("select * from " + DatabaseHelper.SETTS, null);
        if (c.moveToFirst()) {
            db.update(DatabaseHelper.SETTS, row, "_id="+String.valueOf(c.getInt(0)), null);
        }else {
            db.insert(DatabaseHelper.SETTS, null, row);
        }

        c.close();
        db.close();

        // Equipment is saved only after the settings database is closed. Each item gets the same
        // context.
        if (equipments.size()>0){
            for (Equipment e: equipments){
                e.saveToBase(context);
            }
        }

    }
    /**
     * Uses the same first-row upsert as saveToBase but writes only the lab column. On an empty
     * table it inserts a row whose other columns are null.
     */
    public void updateLabel(Context context){

        DatabaseHelper appH = new DatabaseHelper(context);
        SQLiteDatabase db = appH.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(DatabaseHelper.S_LABEL, label);

        Cursor c = db.rawQuery("select * from " + DatabaseHelper.SETTS, null);
        if (c.moveToFirst()) {
            db.update(DatabaseHelper.SETTS, row, "_id="+String.valueOf(c.getInt(0)), null);
        }else {
            db.insert(DatabaseHelper.SETTS, null, row);
        }

        c.close();
        db.close();

    }
    /**
     * Walks a cursor over each table and deletes every row by its _id, first in items and then in
     * equipment. The settings table is not touched.
     */
    public static void clearBase (Context context){

        DatabaseHelper appH = new DatabaseHelper(context);
        SQLiteDatabase db = appH.getReadableDatabase();
        Cursor c = db.rawQuery("select * from "+ DatabaseHelper.ITEMS, null );
        if (c.moveToFirst()) {
            do {
                db.delete(DatabaseHelper.ITEMS, DatabaseHelper.I_ID + " = ?",
                        new String[] { String.valueOf(c.getInt(0))});
            } while (c.moveToNext());
        }
        c.close();
        c = db.rawQuery("select * from "+ DatabaseHelper.EQUIPMENT, null );
        if (c.moveToFirst()) {
            do {
                db.delete(DatabaseHelper.EQUIPMENT, DatabaseHelper.E_ID + " = ?",
                        new String[] { String.valueOf(c.getInt(0))});
            } while (c.moveToNext());
        }
        c.close();
        db.close();

    }

}
