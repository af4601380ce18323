package net.rennelia.brac.bmfpoerptup.BkashColl;

import j.b.b.f;
import j.b.b.g;

import java.util.concurrent.TimeUnit;

import o.z.a.a;

/**
 * Holds one shared API client, built on the first call and returned unchanged after that.
 */
public class ApiClientProvider {

    private static o.u apiClient;

    public static o.u getApiClient() {
        // Built only once; every later caller gets this same instance.
        if(apiClient == null) {
            f gson = new g()
                    .c()
                    .b();

            m.d0.b clientBuilder = new m.d0().u();

            clientBuilder.b(10, TimeUnit.MINUTES);
            clientBuilder.c(10, TimeUnit.MINUTES);
            clientBuilder.d(10, TimeUnit.MINUTES);
            final m.d0 httpClient = clientBuilder.a();
            o.u.b retrofitBuilder = new o.u.b();
            retrofitBuilder.b("https://collection.example/sc/");
            retrofitBuilder.f(httpClient);
            retrofitBuilder.a(a.f(gson));
            apiClient = retrofitBuilder.d();
        }
        return apiClient;
    }
}
