package br.com.galvonia;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Must end with "/", or Retrofit rejects it when building. The system property
     * "galvonia.api.url" points the client at another server, such as one on this machine.
     */
    private static final String BASE_URL = "https://functions.app.example/api/v1/";

    /**
     * Builds a new instance on every call.
     */
    public static Retrofit getInstance() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("galvonia.api.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
