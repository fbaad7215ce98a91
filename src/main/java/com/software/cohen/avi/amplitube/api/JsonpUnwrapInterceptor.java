package com.software.cohen.avi.amplitube.api;

import c.ac;
import c.ad;
import c.u;
import c.v;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unwraps a JSONP body such as cb({...}); so that only the JSON inside remains.
 */
public class JsonpUnwrapInterceptor implements u {

    @Override
    public ac a(u.a_2 chain) throws IOException {
        ac response = chain.a(chain.a());
        if (!response.d() || response.h() == null) {
            return response;
        }
        // Retry empty or null responses up to five times, then strip the JSONP wrapper.
        int i = 0;
        // The "apple", entry is removed from the text before any empty or null check.
        String jsonResponse = response.h().e().replace("\"apple\",", "");
        // The loop sends at most five extra requests. If a retried response fails the check below,
        // the previous text is kept.
        while ((jsonResponse.isEmpty() || "({\"response\":null});".equals(jsonResponse)) && i < 5) {
            i++;
            response = chain.a(chain.a());
            if (response.d() && response.h() != null) {
                jsonResponse = response.h().e().replace("\"apple\",", "");
            }
        }
        if (!jsonResponse.isEmpty()) {
            // The non-greedy group ends at the first ");". Because "." skips line breaks, the
            // wrapper must sit on one line.
            Pattern pattern = Pattern.compile("\\((.*?)\\);");
            Matcher matcher = pattern.matcher(jsonResponse);
            if (matcher.find()) {
                ac.a_2 builder = response.i();
                // The replacement body is labelled application/json.
                builder.a(ad.a(v.a("application/json"), matcher.group(1)));
                return builder.a();
            }
        }
        return response;
    }
}
