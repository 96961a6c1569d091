/*
 * Builds the Retrofit client for the shop server. The address comes from the norvilio.server
 * system property, which the tests set to a local server.
 */
package ru.norvilio.norvilio.weight;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Controller {

    //адрес сервера магазина, меняется системным свойством norvilio.server
    public static String getServer() {
        return System.getProperty("norvilio.server", "https://menu-host.example");
    }

    public static NorvilioApi getApi() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getServer() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        return retrofit.create(NorvilioApi.class);
    }
}
