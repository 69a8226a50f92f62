/*
 * Stores cookies in a map keyed by scheme, domain, path and name, so a newer cookie with the same
 * key replaces the older one. Persistent cookies are also written to private preferences under the
 * same key and are parsed back when the jar is created. Expired cookies are dropped when they
 * arrive and when requests are loaded. The methods are synchronized because the HTTP client calls
 * them from its own threads.
 */
package com.tortavo.classcommonlib.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookies of every response, kept in memory and, for persistent cookies, in the app's
 * preferences, so that a session outlives a restart of the app. clear() forgets them all.
 */
public class ClearableCookieJar implements CookieJar {

    private static final String PREFS = "cookies";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public ClearableCookieJar(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The stored key starts with the cookie's url before the '|', and Cookie.parse needs
            // that url to rebuild the cookie from its stored text.
            HttpUrl url = HttpUrl.parse(entry.getKey().substring(0, entry.getKey().indexOf('|')));
            Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : list) {
            String key = key(cookie);
            // A cookie that arrives already expired is how a server deletes one, so it is removed
            // from memory and from storage.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key);
                editor.remove(key);
                continue;
            }
            cookies.put(key, cookie);
            // Session cookies stay in memory only and are lost when the app stops.
            if (cookie.persistent()) {
                editor.putString(key, cookie.toString());
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Iterator<Cookie> it = cookies.values().iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                // The iterator's remove is used because removing from the map inside the loop
                // would otherwise fail. Expired cookies leave memory here, but not storage.
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    public synchronized void clear() {
        cookies.clear();
        // Wipes the stored copies as well, so the cookies do not return on the next start.
        prefs.edit().clear().apply();
    }
}
