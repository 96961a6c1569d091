/*
 * Retrofit interface with three POST endpoints under shop/. Each sends its argument as the request
 * body and returns a call to run later.
 */
package ru.norvilio.norvilio.weight;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NorvilioApi {

    @POST("shop/regcook/")
    Call<RegAnswer> regCafe(@Body AskRegistration askRegistration);

    @POST("shop/setweight/")
    Call<Cafe> getSett(@Body CodeSend codeSend);

    @POST("shop/infoweight/")
    Call<DataResive> getInfo(@Body CodeSend codeSend);

}
