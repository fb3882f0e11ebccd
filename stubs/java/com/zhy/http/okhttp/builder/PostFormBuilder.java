// Stand-in for okhttputils' PostFormBuilder, written for this project: a POST request whose
// parameters go into a form body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(headers.build())
                .post(form.build())
                .build();
        return new RequestCall(request);
    }
}
