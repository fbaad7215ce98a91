package com.software.cohen.avi.amplitube.api;

import c.x;

import e.l;

/**
 * Holds one Retrofit and one HTTP client, shared across the whole process.
 */
public class HttpClientProvider {

    private static l retrofit = null;

    private static x httpClient = null;

    private static x createHttpClient() {
        x.a_2 builder = new x.a_2();
        // Every request sent through this client passes through JsonpUnwrapInterceptor.
        builder.a(new JsonpUnwrapInterceptor());
        return builder.a();
    }

    public static l getRetrofit(String baseUrl) {
        // The instance is built only once. Later calls get it back and ignore their baseUrl.
        if (retrofit == null) {
            httpClient = createHttpClient();

            retrofit = new l.a_2()
                    .a(baseUrl)
                    .a(httpClient)
                    .a(e.a.a.a_2.a())
                    .a();
        }
        return retrofit;
    }

}
