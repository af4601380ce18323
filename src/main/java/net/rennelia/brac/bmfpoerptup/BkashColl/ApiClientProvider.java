package net.rennelia.brac.bmfpoerptup.BkashColl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import net.rennelia.brac.bmfpoerptup.App;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared API client, built on the first call and built again when the server URL
 * chosen in the configuration is no longer its base URL.
 */
public class ApiClientProvider {

    private static Retrofit apiClient;

    public static Retrofit getApiClient() {
        // Every later caller gets this same instance while the server URL stays the same.
        if(apiClient == null || !apiClient.baseUrl().toString().equals(App.getServerUrl() + "/")) {
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

            clientBuilder.connectTimeout(10, TimeUnit.MINUTES);
            clientBuilder.readTimeout(10, TimeUnit.MINUTES);
            clientBuilder.writeTimeout(10, TimeUnit.MINUTES);
            final OkHttpClient httpClient = clientBuilder.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(App.getServerUrl() + "/");
            retrofitBuilder.client(httpClient);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
            apiClient = retrofitBuilder.build();
        }
        return apiClient;
    }
}
