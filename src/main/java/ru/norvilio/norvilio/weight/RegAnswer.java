package ru.norvilio.norvilio.weight;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//ответ сервера на регистрацию: код кафе
public class RegAnswer {
    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
