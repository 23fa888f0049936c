/*
 * Adds the params stored under one request key to the outgoing request, reading them from
 * RequestParamsManager at the moment OkHttp sends the call.
 */
package com.prirara;

import com.google.gson.Gson;
import com.prirara.utils.RequestParamsManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One instance per request. A direct request (JSON body carrying its own token) goes out
 * untouched; otherwise the params become form fields of a form POST and query parameters of
 * anything else (GET, multipart).
 */
public class BasicParamsInterceptor implements Interceptor {

    /**
     * Shared Gson instance; HttpManager also hands it to Retrofit's converter.
     */
    public static final Gson gson = new Gson();

    private final String requestKey;

    public BasicParamsInterceptor(String requestKey) {
        this.requestKey = requestKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The direct check comes first, so a direct request skips even the params lookup.
        if (RequestParamsManager.isDirectRequest(requestKey)) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        Map<String, String> params = RequestParamsManager.getRequestParamsMap(requestKey);
        // With null or empty params the request is still rebuilt, but it goes out unchanged.
        if (params != null && !params.isEmpty()) {
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                FormBody.Builder form = new FormBody.Builder();
                // Existing fields are copied with addEncoded because they are already encoded;
                // copying them with add would encode them a second time.
                for (int i = 0; i < body.size(); i++) {
                    form.addEncoded(body.encodedName(i), body.encodedValue(i));
                }
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // add encodes the value; a key already in the body is not replaced, so that
                    // field is sent twice.
                    form.add(entry.getKey(), entry.getValue());
                }
                // Keeps the original method, so only the body changes.
                builder.method(request.method(), form.build());
            } else {
                HttpUrl.Builder url = request.url().newBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // addQueryParameter appends: a key already in the URL then appears twice, e.g.
                    // ?token=a&token=b.
                    url.addQueryParameter(entry.getKey(), entry.getValue());
                }
                builder.url(url.build());
            }
        }
        return chain.proceed(builder.build());
    }
}
