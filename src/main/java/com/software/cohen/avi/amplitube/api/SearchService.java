package com.software.cohen.avi.amplitube.api;

import e.b.e_2;
import e.b.k;
import e.b.o;
import e.b.t;

import com.software.cohen.avi.amplitube.api.model.SearchResponse;

/**
 * Query, sort and page go under their own names. The JSONP callback name goes separately under
 * "callback".
 */
public interface SearchService {

    @k(a = {
            "user-agent: Mozilla/5.0 (Linux; Android 10; SM-G970F Build/QP1A.190711.020; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/85.0.4183.101 Mobile Safari/537.36",
            "Origin: https://myfreemp3.vip",
            "Referer: https://myfreemp3.vip/",
            "Accept: text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01",
            "X-Requested-With: XMLHttpRequest"
    })
    @e_2
    @o(a = "search.php")
    e.b_2<SearchResponse> search(@e.b.c_2(a = "q") String query, @e.b.c_2(a = "sort") int sort, @e.b.c_2(a = "page") String page, @t(a = "callback") String callback);

}
