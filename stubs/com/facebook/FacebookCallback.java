// Stand-in for the Facebook SDK's callback that gets a request's result or error.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(s_2 error);
}
