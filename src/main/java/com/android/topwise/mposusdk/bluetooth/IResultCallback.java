package com.android.topwise.mposusdk.bluetooth;

/**
 * Receives the outcome of an asynchronous device call. It is called on the thread that delivers
 * the device's reply, not on the caller's thread.
 */
public interface IResultCallback<T> {

    void onResult(T result);
}
