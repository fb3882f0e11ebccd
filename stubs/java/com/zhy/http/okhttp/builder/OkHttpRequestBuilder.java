// Stand-in for okhttputils' OkHttpRequestBuilder, written for this project: collects the url,
// parameters and headers of a request; subclasses turn them into an OkHttp request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Map<String, String> params = new LinkedHashMap<>();
    protected Headers.Builder headers = new Headers.Builder();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params = new LinkedHashMap<>(params);
        return (T) this;
    }

    // Values pass as given: the user name header may hold Chinese text.
    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        headers.addUnsafeNonAscii(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
