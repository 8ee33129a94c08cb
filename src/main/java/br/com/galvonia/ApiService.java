/*
 * Retrofit interface that posts an IsVipBody to verify/subscription and returns a call yielding an
 * IsVipResponse.
 */
package br.com.galvonia;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    @POST("verify/subscription")
    Call<IsVipResponse> verifyIsVip(@Body IsVipBody body);
}
