/*
 * Wraps one HTTP call for an executor: null params means a GET of url, otherwise a form POST, and
 * the returned Map or FOSError becomes the future's value.
 */
package com.elvetia.lib.net;

import java.util.Map;
import java.util.concurrent.Callable;

public class HttpRequestTask implements Callable<Object> {
    private final Map<String, Object> params;
    private final String url;

    HttpRequestTask(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    public Object call() throws Exception {

        return (null == params) ? HttpUtil.httpGet2(url) : HttpUtil.httpPost2(url, params);
    }
}
