// Stands in for the Netease NIM SDK.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
