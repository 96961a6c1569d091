/*
 * Builds the device registration request from the cafe record saved on the device. It copies the
 * id, phone, body and name; the token stays null until setToken fills it. Gson writes each field
 * under its SerializedName key.
 */
package ru.norvilio.norvilio.weight;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//запрос регистрации устройства
public class AskRegistration {
    @Expose
    @SerializedName("idcafe")
    private String idcafe;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("body")
    private String body;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("token")
    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Reads the cafe from the base on each call, so the request carries whatever was saved last.
     */
    public static AskRegistration getFromBase(Context context) {
        Cafe cafe = new Cafe().getFromBase(context);
        AskRegistration ask = new AskRegistration();
        ask.idcafe = cafe.getIdcafe();
        ask.phone = cafe.getPhone();
        ask.body = cafe.getBody();
        ask.name = cafe.getName();
        return ask;
    }
}
