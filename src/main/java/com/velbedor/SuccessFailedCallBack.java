/*
 * Receives the outcome of one request: a result string on success, a message on failure.
 */
package com.velbedor;

public interface SuccessFailedCallBack {
    void SuccessCallBack(String result);

    void FailedCallBack(String result);
}
