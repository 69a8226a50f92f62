/*
 * Holds the single Configurator for the app; init stores the application context, not the one
 * passed, so a passed Activity is not retained.
 */
package com.tortavo.classcommonlib.app;

import android.content.Context;

public final class QXC {

    private static final Configurator CONFIGURATOR = new Configurator();

    public static Configurator init(Context context) {
        return CONFIGURATOR.withContext(context.getApplicationContext());
    }

    public static Configurator getConfigurator() {
        return CONFIGURATOR;
    }
}
