/*
 * Stand-in for the com.lzy.okhttputils library, which no registry serves: only the members that
 * the app calls, over the real okhttp3. parseNetworkResponse runs on okhttp's worker thread,
 * onResponse and onError on the main thread; params go into the query (get) or the form (post).
 */
package com.lzy.okhttputils;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static RequestBuilder get(String url) {
        return new RequestBuilder(url, false);
    }

    public static RequestBuilder post(String url) {
        return new RequestBuilder(url, true);
    }

    public static class RequestBuilder {
        private final String url;
        private final boolean post;
        private final Map<String, String> params = new LinkedHashMap<>();

        RequestBuilder(String url, boolean post) {
            this.url = url;
            this.post = post;
        }

        public RequestBuilder params(String key, String value) {
            params.put(key, value);
            return this;
        }

        public <T> void execute(final AbsCallback<T> callback) {
            Request.Builder builder = new Request.Builder();
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet())
                    form.add(param.getKey(), param.getValue());
                builder.url(url).post(form.build());
            } else {
                HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> param : params.entrySet())
                    httpUrl.addQueryParameter(param.getKey(), param.getValue());
                builder.url(httpUrl.build());
            }
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    mainHandler.post(() -> callback.onError(false, call, null, e));
                }

                @Override
                public void onResponse(final Call call, final Response response) {
                    try {
                        if (!response.isSuccessful())
                            throw new IOException("HTTP " + response.code());
                        final T result = callback.parseNetworkResponse(response);
                        // The real library can answer from its cache with isFromCache true; this
                        // stub has no cache and always passes false, going to the network each
                        // time.
                        mainHandler.post(() -> callback.onResponse(false, result, call.request(), response));
                    } catch (final Exception e) {
                        mainHandler.post(() -> callback.onError(false, call, response, e));
                    }
                }
            });
        }
    }
}
