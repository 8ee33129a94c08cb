package br.com.galvonia;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Must end with "/", or Retrofit rejects it when building.
     */
    private static final String BASE_URL = "https://functions.app.example/api/v1/";

    /**
     * Builds a new instance on every call.
     */
    public static Retrofit getInstance() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
