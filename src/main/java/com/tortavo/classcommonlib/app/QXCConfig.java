package com.tortavo.classcommonlib.app;

import android.content.Context;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

/**
 * Sets up the common library once for the app: HTTP client, preferences and configuration
 * (relative URLs such as "countryarea" go to the app's base host).
 */
public class QXCConfig {

    public static void init(Context context) {
        RestClient.init(context);
        XYPreference.init(context);
        QXC.init(context).withApiHost(Api.BASE_URL).configure();
    }
}
