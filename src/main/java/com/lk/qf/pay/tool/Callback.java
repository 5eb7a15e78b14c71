package com.lk.qf.pay.tool;

/**
 * 异步网络请求结果回调
 */

public interface Callback<T> {
    /**
     * 请求成功
     */
    void success(T object);
    /**
     * 请求失败
     */
    void failure();
}
