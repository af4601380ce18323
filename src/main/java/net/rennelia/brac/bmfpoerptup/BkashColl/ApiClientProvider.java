package net.rennelia.brac.bmfpoerptup.BkashColl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import net.rennelia.brac.bmfpoerptup.App;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one shared API client, built on the first call and returned unchanged after that.
 */
public class ApiClientProvider {

    private static Retrofit apiClient;

    public static Retrofit getApiClient() {
        // Built only once; every later caller gets this same instance.
        if(apiClient == null) {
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
