/*
 * Adds the stored session and _xy_id values as headers on outgoing OkHttp requests, reading both
 * from XYPreference on every request. When neither value is stored, the request passes through
 * unchanged.
 */
package com.tortavo.classmainsdk.net.interceptor;

import com.tortavo.classcommonlib.utils.storage.XYPreference;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        String session = XYPreference.getHeaderSession();
        String xy_id = XYPreference.getHeaderXYID();


        if (session != null || xy_id != null) {
            // header() replaces any header of the same name. Each value is added only when it is
            // non-null, so a single stored value is still sent.
            Request.Builder builder = chain.request().newBuilder();
            if (session != null) {
                builder.header("session", session);
            }
            if (xy_id != null) {
                builder.header("_xy_id", xy_id);
            }
            Request requestWithHeader = builder.build();
            return chain.proceed(requestWithHeader);
        } else {
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse;
        }
    }


    /**
     * Reads a flat array of alternating names and values, moving the index on to the value after a
     * match. For example, ["session","s1","_xy_id","7"] yields both values. A name in last place
     * leaves its value null, and preferences are written only when both values were found.
     */
    private void saveSessionFromHeader(String[] headersName) {
        String session = null;
        String xy_id = null;
        for (int index = 0; index < headersName.length; ++index) {
            String headerName = headersName[index];
            if ("session".equals(headerName)) {
                ++index;
                if (index < headersName.length) {

                    session = headersName[index];
                }
            }else if("_xy_id".equals(headerName)){
                ++index;
                if (index < headersName.length) {

                    xy_id = headersName[index];
                }
            }
        }

        if (session != null && xy_id != null)
            XYPreference.saveHeaders(session, xy_id);
    }
}
