/*
 * Declares the single search call as a form POST to search.php. The query, sort order and page
 * travel as form fields, and the JSONP callback name goes in the URL query. The unwrapped reply is
 * parsed into a SearchResponse.
 */
package com.software.cohen.avi.amplitube.api;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.software.cohen.avi.amplitube.api.model.SearchResponse;

public interface SearchService {

    /**
     * Fixed headers sent with every search: a mobile browser user agent, an origin and a referer,
     * an Accept list that names JavaScript types, and the XMLHttpRequest marker.
     */
    @Headers(value = {
            "user-agent: Mozilla/5.0 (Linux; Android 10; SM-G970F Build/QP1A.190711.020; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/85.0.4183.101 Mobile Safari/537.36",
            "Origin: https://myfreemp3.vip",
            "Referer: https://myfreemp3.vip/",
            "Accept: text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01",
            "X-Requested-With: XMLHttpRequest"
    })
    @FormUrlEncoded
    @POST(value = "search.php")
    retrofit2.Call<SearchResponse> search(@retrofit2.http.Field(value = "q") String query, @retrofit2.http.Field(value = "sort") int sort, @retrofit2.http.Field(value = "page") String page, @Query(value = "callback") String callback);

}
