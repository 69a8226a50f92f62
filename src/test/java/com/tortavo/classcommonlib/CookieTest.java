/*
 * Checks RestClient's cookie handling against routes on the rule's server, and checks that a 401
 * reply reaches the sign-out listener. Every request goes through get, which appends reply bodies
 * in order, so the assertions read replies by request number. The cookie test depends on its order
 * of steps: start with no store, log in, swap in a new store, then clear it.
 */
package com.tortavo.classcommonlib;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.app.SignHandler;
import com.tortavo.classcommonlib.net.ClearableCookieJar;
import com.tortavo.classcommonlib.net.RestClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import standin.Await;
import standin.StandInRule;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CookieTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final List<String> replies = new ArrayList<>();

    /**
     * Sends a GET with one parameter, then blocks until the success callback has added exactly one
     * reply. As a result, replies.get(k) is the body of the k-th request in the test, and a
     * request that never succeeds fails the wait under the path as its label.
     */
    private void get(String path) {
        int before = replies.size();
        RestClient.builder().url(Api.BASE_URL + path)
                .params("n", 1)
                .success(replies::add)
                .build().get();
        Await.until(path, () -> replies.size() == before + 1);
    }

    @Test
    public void theSessionCookieIsSentBackKeptOverARestartAndClearedOnLogout() {
        // Login sets a session cookie valid for 3600 s on every path, and whoami echoes back
        // whatever session cookie it receives.
        standIn.server.route("/login", request -> StandInServer.Reply.json(0, "", null)
                .header("Set-Cookie", "session=abc; Max-Age=3600; Path=/"));
        standIn.server.route("/whoami", request -> StandInServer.Reply.text(
                String.valueOf(request.cookies.get("session"))));
        // Nulling the static store first means this test does not start from a store that another
        // test set.
        RestClient.cookieStore = null;
        RestClient.init(RuntimeEnvironment.getApplication());

        get("/login");
        get("/whoami");
        assertEquals("abc", replies.get(1));

        // A new ClearableCookieJar on the same application acts as a restart: still getting "abc"
        // shows the cookie outlived the old jar object.
        RestClient.cookieStore = new ClearableCookieJar(RuntimeEnvironment.getApplication());
        get("/whoami");
        assertEquals("abc", replies.get(2));

        // After clear, the server gets no session cookie and String.valueOf(null) sends back
        // "null". The jar also returns no cookies for the server's host.
        RestClient.cookieStore.clear();
        get("/whoami");
        assertEquals("null", replies.get(3));
        assertTrue(RestClient.cookieStore.loadForRequest(HttpUrl.parse("http://" + standIn.server.host())).isEmpty());
    }

    @Test
    public void aReplyWithCode401SignsTheUserOut() {
        standIn.server.route("/expired", request -> StandInServer.Reply.json(401, "expired", null));
        // A one-element array gives the lambda a counter it can change.
        final int[] signOuts = {0};
        SignHandler.setOnSignHandlerListener(() -> signOuts[0]++);
        get("/expired");
        assertEquals(1, signOuts[0]);
    }
}
