/*
 * Builds request payloads from the stored settings. id_cafe, token and body are exposed to Gson
 * under idcafe, token and body; myIp, date and ver are set but not exposed. getCode copies the
 * stored token as it is, while getToken replaces it with an MD5 hash of today's date joined to the
 * stored code. Both read the settings through new Cafe().getFromBase, so every call opens the
 * database.
 */
package ru.norvilio.norvilio.weight;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodeSend {
    @Expose
    @SerializedName("idcafe")
    private String id_cafe;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("body")
    private String body;
    private String myIp;
    private String date;//дата сеанса
    private String ver; //версия программы.const

    public String getId_cafe() {
        return id_cafe;
    }

    public void setId_cafe(String id_cafe) {
        this.id_cafe = id_cafe;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String code) {
        this.token = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMyIp() {
        return myIp;
    }

    public void setMyIp(String myIp) {
        this.myIp = myIp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Copies the id, body and token of the settings row unchanged. myIp is fixed to "0" and date
     * is the current time in yyyy-MM-dd HH:mm:ss.
     */
    public static CodeSend getCode (Context context){

        CodeSend pak = new CodeSend();
        Cafe cafe = new Cafe().getFromBase(context);
        pak.id_cafe = cafe.getIdcafe();
        pak.body = cafe.getBody();
        pak.token = cafe.getToken();

        pak.myIp = "0";
        pak.date = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        pak.ver = "1.24";

        return pak;

    }
    //токен: MD5 от текущей даты и кода, дополненный нулями до 32 символов
    public static CodeSend getToken (Context context){

        CodeSend pak = new CodeSend();
        Cafe cafe = new Cafe().getFromBase(context);
        String code = cafe.getToken();
        // The input is the eight-digit yyyyMMdd date followed by the code, so the hash changes
        // when the device's calendar day changes.
        String codeToday = DateUtils.getCurrentDate("yyyyMMdd")+ code;
        MessageDigest md = null;
        try { md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {    e.printStackTrace();}
        // Passing length() as the byte count hashes every byte only when each character encodes to
        // one byte, as with digits and ASCII letters.
        md.update(codeToday.getBytes(), 0, codeToday.length());
        // Signum 1 keeps the number non-negative. toString(16) drops leading zeros, so a digest
        // whose first byte is 0x0a yields 31 hex digits, len becomes 1, and the loop prepends one
        // "0" to reach 32.
        String md5 = new BigInteger(1, md.digest()).toString(16);
        int len = 32 - md5.length();
        for (int i = 0; i < len; ++i) md5 = "0" + md5;
        pak.id_cafe = cafe.getIdcafe();
        pak.body = cafe.getBody();
        pak.token = md5;

        pak.myIp = "0";
        pak.date = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        pak.ver = "1.24";

        return pak;

    }


}
