/*
 * OkHttp CookieJar that forwards saving and loading to RestClient.cookieStore, and on each call
 * remembers one URL per host it has seen. getCookieList then uses those remembered URLs to fetch
 * cookies outside a request. When cookieStore is null, saving is skipped and loading yields an
 * empty list.
 */
package com.tortavo.classcommonlib.net;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarManager implements CookieJar {

    public static CookieJarManager getInstance() {
        if (instance == null) {
            instance = new CookieJarManager();
        }
        return instance;
    }

    public static CookieJarManager instance;

    private String urlKey = "xinyunkey";

    private List<HttpUrl> httpUrlList = new ArrayList<>();

    private synchronized void addHttpUrl(HttpUrl httpUrl) {
        // Hosts are compared, not full URLs, so after a.com/login only that first URL stays for
        // a.com and a later a.com/api is not added.
        if (findHttpUrl(httpUrl)) return;
        httpUrlList.add(httpUrl);
    }

    private boolean findHttpUrl(HttpUrl httpUrl) {
        if(httpUrl == null || httpUrl.host() == null) return false;
        for (HttpUrl url : httpUrlList){
            if(url.host() != null && url.host().equals(httpUrl.host())){
                return true;
            }
        }

        return false;
    }


    public List<Cookie> getCookieList() {
        if(RestClient.cookieStore == null) return null;
        List<Cookie> requestCookies = null;
        List<HttpUrl> urls;
        synchronized (this) {
            // A copy is taken under the lock so the loop does not race with addHttpUrl calls from
            // network threads.
            urls = new ArrayList<>(httpUrlList);
        }
        // The first URL whose cookies are non-empty wins. If none has any, the last lookup's null
        // or empty result is returned, and null when no URL was recorded.
        for (HttpUrl url : urls){
            if(RestClient.cookieStore == null){
                continue;
            }
            requestCookies = RestClient.cookieStore.loadForRequest(url);
            if(requestCookies != null && requestCookies.size() > 0){
                break;
            }
        }
        return requestCookies;
    }

    // 接收返回时
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        addHttpUrl(url);
        if (RestClient.cookieStore != null){
            RestClient.cookieStore.saveFromResponse(url, cookies);
        }
    }

    // 发送请求时
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        addHttpUrl(url);
        List<Cookie> requestCookies = null;
        if (RestClient.cookieStore != null) {
            requestCookies = RestClient.cookieStore.loadForRequest(url);
        }
        // A missing result becomes an empty list, so a request never receives null.
        if (requestCookies == null) {
            requestCookies = new ArrayList<>();
        }
        return requestCookies;
    }


}
