/*
 * Hands out SearchService instances by index and makes random names for the JSONP callback
 * parameter.
 */
package com.software.cohen.avi.amplitube.api;

import retrofit2.Retrofit;

import java.util.UUID;

public class SearchServiceFactory {

    /**
     * Index 0 and every other index take the same branch. The base URL comes from the
     * amplitube.api.url system property, with a built-in default, and counts only when the shared
     * Retrofit is first built.
     */
    public static SearchService createService(int index) {
        SearchService service;
        switch (index) {
            case 0:
                // fallthrough
            default:
                Retrofit retrofit = HttpClientProvider.getRetrofit(System.getProperty("amplitube.api.url", "https://myfreemp3juices.cc/api/"));
                service = retrofit.create(SearchService.class);
        }
        return service;
    }

    public static String createCallbackName() {
       // Joins "jQuery" and a UUID whose hyphens become underscores, so the result is a single
       // identifier-like name.
       return "jQuery" + UUID.randomUUID().toString().replace("-", "_");
    }

}
