/*
 * Builds raw byte command streams for receipt printers (the Pos80 helpers) and label printers (the
 * TSC helpers), and stores printer records in the local equipment table. Every add, init and print
 * method only appends byte arrays to the shared commandList, in call order. getListCommand then
 * joins them into one array, and clearCommandList empties the queue before the next job. A label
 * job runs initPrinterLabel, then drawing commands, then addPrintLabel. A receipt job starts with
 * initPrinterPos and usually ends with addPrintCut.
 */
package ru.norvilio.norvilio.weight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class Printer {

    /**
     * A static flag, so one value is shared by every Printer instance and changed through
     * setISCONNECT.
     */
    public static boolean ISCONNECT;

    /**
     * The fields mirror equipment columns by position: id is ind (1), model is eqname (3), interf
     * (4), address is addr (5) and port (6).
     */
    private Integer id;
    private String model;
    private String interf;
    private String address;
    private String port;

    /**
     * The feed comes before the cut so the last printed line is pushed out before the paper is
     * cut.
     */
    public void addPrintCut() {
        commandList.add(DataForSendToPrinterPos80.printAndFeedLine());
        commandList.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66, 1));
    }

    /**
     * Like every add method, this only queues bytes in commandList.
     */
    public void addCashboxOpen(){
        commandList.add(DataForSendToPrinterPos80.creatCashboxContorlPulse(0,10,20));//打开钱箱     Open the mobile cash box
    }

    /**
     * Writes value little-endian, low byte first, and keeps only len bytes. For example,
     * intToBytes(300, 2) gives {0x2C, 0x01}, since 300 is 0x012C. With len 1, a value above 255
     * keeps only its low byte, so 260 becomes 4.
     */
    public static  byte[] intToBytes(int value,int len)
    {
        byte [] b=new byte[len];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (value & 0xff);
            value = value >>> 8;
        }
        return b;
    }
    /**
     * The UTF-8 round trip produces an equal string, so the bytes come out in charsetName's
     * encoding. If charsetName is unsupported, the stack trace is printed and null is returned.
     */
    public static byte[] strTobytes(String str, String charsetName){
        byte[] buff=null;
        try {
            byte[] b1 = str.getBytes("utf-8");
            String s11 = new String(b1, "utf-8");
            buff=s11.getBytes(charsetName);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return buff;
    }
    /**
     * Without this, the next getListCommand would also contain the bytes of the previous job,
     * because nothing else removes entries.
     */
    public void clearCommandList(){
        commandList.clear();
    }

    /**
     * Must be queued before addText, which encodes text as cp866 and so relies on the code page
     * selected here.
     */
    public void initPrinterPos() {
        commandList.add(DataForSendToPrinterPos80.initializePrinter());
        commandList.add(DataForSendToPrinterPos80.selectFont(0));
        commandList.add(DataForSendToPrinterPos80.selectCharacterCodePage(17)); // CP866
    }

    /**
     * Sets the label size and gap in millimetres, then a print direction chosen from the model
     * name: 0 when it contains "365", otherwise 1. model must be non-null because contains is
     * called on it. cls comes last so the drawing commands that follow start on an empty label.
     */
    public void initPrinterLabel(int width, int height, int gap) {
        commandList.add(DataForSendToPrinterTSC.sizeBymm(width, height));
        commandList.add(DataForSendToPrinterTSC.gapBymm(gap,0.0));
        if (model.contains("365")) {
            commandList.add(DataForSendToPrinterTSC.direction(0));
        } else {
            commandList.add(DataForSendToPrinterTSC.direction(1));
        }
        commandList.add(DataForSendToPrinterTSC.cls());
    }

    /**
     * Queues the TSC files command.
     */
    public void printLabelFiles(){
        commandList.add(DataForSendToPrinterTSC.files());
    }


    /**
     * Renders text black on white into a bitmap textWidth pixels wide, wrapped into lines by
     * StaticLayout. The bitmap height is the layout height, so it grows with each wrapped line.
     * textWidth must be positive, since createBitmap rejects a zero size. The result is meant for
     * addBitmapLabel.
     */
    public static Bitmap drawText(String text, int textWidth, int textSize){
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        // создаем статический лэйаут для многострочного текста, c параметрами лэйаута по умолчанию: (без доп. отступов между строками)
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        Bitmap bitmap = Bitmap.createBitmap(textWidth, staticLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(Color.WHITE);//设置背景颜色
        canvas.drawPaint(backPaint); //绘制背景颜色，使透明背景变为白色
        // The translation is zero, so the layout draws from the bitmap's top-left corner.
        canvas.save();
        canvas.translate(0, 0);
        //绘制文字
        staticLayout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    /**
     * Queues the bitmap at dot position x, y. Dithering turns its colours into black-and-white
     * dots.
     */
    public void addBitmapLabel(int x, int y, Bitmap bitmap){
        commandList.add(DataForSendToPrinterTSC.bitmap(x,y,0,bitmap, BitmapToByteData.BmpType.Dithering));
    }

    /**
     * Queues a size command, an alignment command and then the text's cp866 bytes as given, with
     * no line feed added. align "left" maps to 0, "center" to 1, any other non-empty string to 2,
     * and an empty string to 0. For example, addText("Итого", 0, "center") queues size 0,
     * alignment 1, then five bytes. scale and align must be non-null.
     */
    public  void  addText(String text, Integer scale, String align) {
        byte [] buff=strTobytes(text,"cp866");
        if (scale>0) {
            commandList.add(DataForSendToPrinterPos80.selectCharacterSize(scale));
        } else {
            commandList.add(DataForSendToPrinterPos80.selectCharacterSize(scale));
        }
        if (align.length()>0) {
            if (align.equals("left")) {
                commandList.add(DataForSendToPrinterPos80.selectAlignment(0));
            } else if (align.equals("center")) {
                commandList.add(DataForSendToPrinterPos80.selectAlignment(1));
            } else {
                commandList.add(DataForSendToPrinterPos80.selectAlignment(2));
            }
        } else {
            commandList.add(DataForSendToPrinterPos80.selectAlignment(0));
        }
        commandList.add(buff);

    }

    /**
     * Queues one TSC text command at x, y with the given font, rotation and scales.
     */
    public void addTextLabel(int x, int y, String font, int rotate, int xScale, int yScale, String ms) {
        commandList.add(DataForSendToPrinterTSC.text(x,y,font,rotate,xScale,yScale,ms));
    }


    /**
     * Queues a TSC block, which fits text ms into a width by height box with the given line
     * spacing and alignment.
     */
    public void addTextBlockLabel(int x, int y, int width, int height, String font, int rotation, int xScale, int yScale, int space, int align, String ms) {
        commandList.add(DataForSendToPrinterTSC.block(x,y,width,height,font,rotation,xScale,yScale,space,align,ms));
    }

    /**
     * Queues a filled rectangle at x, y of the given width and height.
     */
    public void addBar(int x, int y, int width, int height) {
        commandList.add(DataForSendToPrinterTSC.bar(x,y,width,height));
    }

    /**
     * Queues a TSC barcode whose symbology is named by type.
     */
    public void addBarCode(int x, int y, String type, int height, int humanreadable, int rotation, int narrow, int wide, String content) {
        commandList.add(DataForSendToPrinterTSC.barCode(x,y,type,height,humanreadable,rotation,narrow,wide,content));
    }

    /**
     * Prints one copy of the label built since initPrinterLabel. It must follow all of that
     * label's drawing commands.
     */
    public void addPrintLabel(){
        commandList.add(DataForSendToPrinterTSC.print(1));
    }

    /**
     * Centres the code, sets module size 5 and the error-correction value, stores data, then
     * prints the stored symbol. The store must come before the print command. The centred
     * alignment stays in effect until a later alignment command.
     */
    public void addQRCode(String data) {
        commandList.add(DataForSendToPrinterPos80.selectAlignment(1));
        commandList.add(DataForSendToPrinterPos80.SetsTheSizeOfTheQRCodeSymbolModule(5));

        commandList.add(DataForSendToPrinterPos80.SetsTheErrorCorrectionLevelForQRCodeSymbol(48));

        commandList.add(DataForSendToPrinterPos80.StoresSymbolDataInTheQRCodeSymbolStorageArea(data));

        commandList.add(DataForSendToPrinterPos80.PrintsTheQRCodeSymbolDataInTheSymbolStorageArea());

    }

    /**
     * Each entry is one command's bytes, in the order the add methods were called. getCommandList
     * returns this live list, and setCommandList replaces it.
     */
    private ArrayList<byte[]> commandList= new ArrayList<>();

    /**
     * Queues a barcode through raw GS commands: caption placement, caption font, bar width 3,
     * height 60, and then GS k with the CODE39 selector. The data follows, preceded by a one-byte
     * length. Alignment is not set here, so the last alignment command queued still applies.
     */
    public void addBarcode(String data) {

        byte[] buff;
        commandList.add(new byte[]{0x1D, 0x48, 0x02}); // GS H: подпись под штрихкодом
        commandList.add(new byte[]{0x1D, 0x66, 0x00}); // GS f: шрифт подписи
        commandList.add(new byte[]{0x1D, 0x77}); // GS w: ширина

        // GS w expects its value as the next byte, so intToBytes with len 1 supplies exactly one
        // byte.
        buff=intToBytes(3,1);
        commandList.add(buff);
        commandList.add(new byte[]{0x1D, 0x68}); // GS h: высота
        buff=intToBytes(60,1);
        commandList.add(buff);
        commandList.add(new byte[]{0x1D, 0x6B, 69}); // GS k: CODE39

        // длина данных, затем сами данные
        buff=intToBytes(data.length(),1);
        commandList.add(buff);
        buff=strTobytes(data,"cp866");
        commandList.add(buff);

    }

    /**
     * Joins every queued array in order. Each step copies the whole buffer built so far. An empty
     * list gives a zero-length array, and the list itself is left untouched.
     */
    public byte[] getListCommand() {
        byte[] buff = new byte[0];
        for (byte[] bb: commandList){
            buff=addAll(buff,bb);
        }
        return buff;
    }

    /**
     * Returns a new array holding array1 followed by array2. Neither input is modified.
     */
    public static byte[] addAll(final byte[] array1, byte[] array2) {
        byte[] joinedArray = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
    }

    public static String probelCheck(String str, Integer line){
        int i, j;
        int lineLength = str.length();
        if (lineLength < line) {
            j = line-lineLength;
            String probel = " ";
            for (i = 1; i < j; i++) {
                probel = probel+" ";
            }
            return probel;
        } else {
            return " ";
        }

    }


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

    public static boolean isISCONNECT() {
        return ISCONNECT;
    }

    public static void setISCONNECT(boolean ISCONNECT) {
        Printer.ISCONNECT = ISCONNECT;
    }

    public ArrayList<byte[]> getCommandList() {
        return commandList;
    }

    public void setCommandList(ArrayList<byte[]> commandList) {
        this.commandList = commandList;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Builds a new Printer for each equipment row with tip 0, reading columns by position, so it
     * depends on the table's column order. It returns an empty list when no row matches, and
     * closes the cursor and database before returning.
     */
    public static ArrayList<Printer> getFromBaseList(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        ArrayList<Printer> printers = new ArrayList<>();

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from equipment where tip= 0" , null);
        if (cursor.moveToFirst()) {
            do {
                Printer printer = new Printer();
                printer.setId(cursor.getInt(1));
                printer.setModel(cursor.getString(3));
                printer.setInterf(cursor.getString(4));
                printer.setAddress(cursor.getString(5));
                printer.setPort(cursor.getString(6));
                printers.add(printer);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return printers;
    }


    /**
     * Fills this instance from the first row with tip 0 and the given ind. If no row matches, the
     * fields are left unchanged and this is still returned. ind must be non-null.
     */
    public Printer getFromBase (Integer ind, Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from equipment where tip= 0 and ind= " + ind.toString(), null);
        if (cursor.moveToFirst()) {
            this.setId(cursor.getInt(1));
            this.setModel(cursor.getString(3));
            this.setInterf(cursor.getString(4));
            this.setAddress(cursor.getString(5));
            this.setPort(cursor.getString(6));
        }
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Works like getFromBase, but matches rows with tip 10.
     */
    public Printer getFromBaseLabel (Integer ind, Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from equipment where tip= 10 and ind= " + ind.toString(), null);
        if (cursor.moveToFirst()) {
            this.setId(cursor.getInt(1));
            this.setModel(cursor.getString(3));
            this.setInterf(cursor.getString(4));
            this.setAddress(cursor.getString(5));
            this.setPort(cursor.getString(6));
        }
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Upserts by ind. The lookup matches on ind alone, so any existing row with that ind is
     * updated through its _id (column 0) and set to tip 0, whatever its tip was. Otherwise a new
     * row is inserted.
     */
    public void saveToBase(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ind",id);
        values.put("tip",0);
        values.put("eqname",model);
        values.put("interf",interf);
        values.put("addr",address);
        values.put("port",port);
        // With a null id, the query becomes "ind = null", which matches no row in SQL, so a new
        // row is inserted.
        Cursor cursor = db.rawQuery("select * from equipment where ind = "+id,null);
        if (cursor.moveToFirst()){
            db.update("equipment",values,"_id="+String.valueOf(cursor.getInt(0)),null);
        } else {
            db.insert("equipment",null,values);
        }
        cursor.close();
        db.close();
    }


}
