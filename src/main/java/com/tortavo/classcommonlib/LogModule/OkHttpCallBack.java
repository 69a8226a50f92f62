/*
 * Reports one HTTP request's result: response text, or a code with its exception.
 */
package com.tortavo.classcommonlib.LogModule;

import java.io.IOException;

public interface OkHttpCallBack {
    void onSuccess(String response);

    void onFailure(int code, IOException e);
}
