/*
 * Turns a JSONP reply into plain JSON for the Gson converter. It reads the body as text, removes
 * every `"apple",` token, and requests again while the text is empty or is exactly
 * `({"response":null});`. It then replaces the body with the text inside the first `(...);`, or
 * with the whole text when there is no wrapper.
 */
package com.software.cohen.avi.amplitube.api;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonpUnwrapInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Failed or bodiless responses go back untouched, so callers see the original status and
        // body.
        if (!response.isSuccessful() || response.body() == null) {
            return response;
        }
        // Retry empty or null responses up to five times, then strip the JSONP wrapper.
        int i = 0;
        // string() consumes the body, so from here on only the text held in jsonResponse can be
        // forwarded.
        String jsonResponse = response.body().string().replace("\"apple\",", "");
        // Allows at most five extra requests. If a retry fails or has no body, jsonResponse keeps
        // its earlier text, so the loop keeps retrying until the count runs out.
        while ((jsonResponse.isEmpty() || "({\"response\":null});".equals(jsonResponse)) && i < 5) {
            i++;
            // The previous response is closed before it is replaced, which frees its connection.
            response.close();
            response = chain.proceed(chain.request());
            if (response.isSuccessful() && response.body() != null) {
                jsonResponse = response.body().string().replace("\"apple\",", "");
            }
        }
        if (!jsonResponse.isEmpty()) {
            // The match is non-greedy up to the first `);`. For `cb({"a":1});`, group 1 is
            // `{"a":1}`. The match does not cross line breaks, because DOTALL is not set.
            Pattern pattern = Pattern.compile("\\((.*?)\\);");
            Matcher matcher = pattern.matcher(jsonResponse);
            if (matcher.find()) {
                Response.Builder builder = response.newBuilder();
                builder.body(ResponseBody.create(MediaType.parse("application/json"), matcher.group(1)));
                return builder.build();
            }
            // Plain JSON has no wrapper: the text already read is handed on as it is.
            return response.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), jsonResponse)).build();
        }
        // Reached only when the text is still empty after the retries; the last response received
        // is returned as it is.
        return response;
    }
}
