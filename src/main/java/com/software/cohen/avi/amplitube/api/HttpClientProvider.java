/*
 * Builds one Retrofit instance on first use and hands the same one back on every later call. Its
 * HTTP client passes each response through the JSONP unwrap interceptor before the Gson converter
 * parses the body.
 */
package com.software.cohen.avi.amplitube.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class HttpClientProvider {

    private static Retrofit retrofit = null;

    private static OkHttpClient httpClient = null;

    private static OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added as an application interceptor, so the converter only ever sees the body this
        // interceptor returns.
        builder.addInterceptor(new JsonpUnwrapInterceptor());
        return builder.build();
    }

    /**
     * The base URL is read only on the first call. A later call with a different URL still gets
     * the instance built from the first one.
     */
    public static Retrofit getRetrofit(String baseUrl) {
        if (retrofit == null) {
            httpClient = createHttpClient();

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

}
