/*
 * Stand-in for the Facebook SDK (sign-in and app events are not rebuilt here); see README.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
