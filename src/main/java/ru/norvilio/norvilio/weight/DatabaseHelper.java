/*
 * Defines the weight.db SQLite schema through SQLiteOpenHelper. It holds the table and column name
 * constants used by the other classes and creates three tables: items, sets and equipment.
 * onCreate builds them and seeds one settings row. onUpgrade drops all three and recreates them,
 * so raising SCHEMA wipes the stored menu, settings and equipment. Readers elsewhere read columns
 * by index, so they depend on the column order written here.
 */
package ru.norvilio.norvilio.weight;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String  DATABASE_NAME = "weight.db";
	/**
	 * When the installed database has a lower version than this, opening it runs onUpgrade.
	 */
	private static final int SCHEMA = 4;
	
	static final String ITEMS = "items";
	public static final String I_ID = "_id";
	public static final String I_SITE_ID = "siteid";
	/**
	 * Products store their category's siteid here, not its _id.
	 */
	public static final String I_PARENT = "pid";
	public static final String I_ISGROUP = "isgroup";
	public static final String I_POSITION = "posit";
	public static final String I_NAME = "name";
	public static final String I_PHOTO = "photo";
	public static final String I_PRICE = "price";
	public static final String I_PORT = "port";
	public static final String I_EQIP = "eqip";
	public static final String I_SPEC = "spec";
    public static final String I_OPTION = "opt";


    static final String SETTS = "sets";
	public static final String S_ID = "_id";
	public static final String S_NAME = "sename";
	public static final String S_PHONE = "phone";
	public static final String S_BODY = "body";
	public static final String S_CODE = "code";
	public static final String S_CID = "cid";
	public static final String S_CNAME = "cname";
	public static final String S_LABEL = "lab";
    
    //--EQUIPMENT--
    static final String EQUIPMENT = "equipment";
    public static final String E_ID = "_id";
    public static final String E_INDEX = "ind";
    public static final String E_TIP = "tip";
    public static final String E_NAME = "eqname";
    public static final String E_INTERFACE = "interf";
    public static final String E_ADDRESS = "addr";
    public static final String E_PORT  = "port";

	public DatabaseHelper (Context context) {
		super(context, DATABASE_NAME, null, SCHEMA);

	
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order gives the indices used by readers: 0 _id, 1 siteid, 2 pid, 3 isgroup, 4
		// posit, 5 name, 6 photo, 7 price, 8 port, 9 eqip, 10 spec, 11 opt.
		db.execSQL("CREATE TABLE items ("+I_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +I_SITE_ID+" INTEGER, "
                +I_PARENT+" INTEGER, "
                +I_ISGROUP+" INTEGER, "
                +I_POSITION+" INTEGER, "
                +I_NAME+" TEXT, "
                +I_PHOTO+" TEXT, "
                +I_PRICE+" INTEGER, "
                +I_PORT+" INTEGER, "
                +I_EQIP+" INTEGER, "
                +I_SPEC+" TEXT, "
                +I_OPTION+" TEXT); ");
		db.execSQL("CREATE TABLE sets ("+S_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+S_NAME+" TEXT, "
				+S_PHONE+" TEXT, "
				+S_BODY+" TEXT, "
				+S_CODE+" TEXT, "
				+S_CID+" TEXT, "
				+S_CNAME 	+" TEXT, "
				+S_LABEL +" TEXT);");
		// Seeds exactly one settings row, so the first Cafe.getFromBase finds a row and saveToBase
		// updates it rather than inserting. body starts as '0', and lab is left null.
		db.execSQL("INSERT INTO "+SETTS+" ("
				+S_NAME+", "+S_PHONE+", "+S_BODY
				+", "+S_CODE+", "+S_CID+", "+S_CNAME+") "
				+"VALUES ('', '', '0', '', '', '');");

        db.execSQL("CREATE TABLE equipment ("+ E_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +E_INDEX +" INTEGER, "
                +E_TIP+" INTEGER, "
                +E_NAME+" TEXT, "
                +E_INTERFACE+" TEXT, "
                +E_ADDRESS+" TEXT, "
                +E_PORT +" TEXT); ");
	}
	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion){
		// Every table is dropped whatever oldVersion and newVersion are, and no data is migrated.
		db.execSQL("DROP TABLE IF EXISTS "+ITEMS);
		db.execSQL("DROP TABLE IF EXISTS "+SETTS);
        db.execSQL("DROP TABLE IF EXISTS "+EQUIPMENT);
		onCreate(db);
	}

}
