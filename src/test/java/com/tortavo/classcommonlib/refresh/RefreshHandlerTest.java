/*
 * Tests RefreshHandler on a SmartRefreshLayout against the rule's server. A pull loads the first
 * page from the set URL with the query from getParams, and an HTTP failure reaches onError with
 * its status code. handlerOn puts the layout over a list, makes it the activity content, and
 * registers a listener that logs each callback as a string in got. The tests can therefore compare
 * the order of results, and since the route echoes the request parameters as data, they also show
 * the query reached the server.
 */
package com.tortavo.classcommonlib.refresh;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tortavo.classcommonlib.api.Api;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Await;
import standin.StandInRule;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RefreshHandlerTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final List<String> got = new ArrayList<>();

    /** A handler on the layout, shown over a list, whose listener records what each request brought. */
    private RefreshHandler handlerOn(SmartRefreshLayout layout) {
        // A RecyclerView is added as the content the layout pulls.
        layout.addView(new RecyclerView(layout.getContext()));
        ((Activity) layout.getContext()).setContentView(layout);
        RefreshHandler handler = RefreshHandler.create(layout);
        handler.setOnRefreshHandlerListener(new RefreshHandler.OnRefreshHandlerListener() {
            @Override
            public void onRefreshData(String json) {
                // Reads time_out and user_type back from the echoed data; with the query below,
                // this logs "page 0 1".
                got.add("page " + JSON.parseObject(json).getJSONObject("data").getString("time_out")
                        + " " + JSON.parseObject(json).getJSONObject("data").getString("user_type"));
            }

            @Override
            public void onLoadMoreData(String json) {
                got.add("more");
            }

            @Override
            public void onError(int code, String msg) {
                got.add("error " + code);
            }

            @Override
            public String getParams(int page) {
                // Every page gets the same query, so the echoed values are always 0 and 1.
                return "?time_out=0&user_type=1";
            }
        });
        return handler;
    }

    @Test
    public void aPullLoadsTheFirstPageWithTheQueryAndAFailureReportsAnError() {
        SmartRefreshLayout layout = new SmartRefreshLayout(Robolectric.buildActivity(Activity.class).setup().get());
        RefreshHandler handler = handlerOn(layout);
        standIn.server.route("/api/v1/user/class", request -> StandInServer.Reply.json(0, "", request.params));
        handler.setUrl(Api.USER_CLASS);
        layout.autoRefresh();
        Await.until("the first page", () -> got.size() == 1);

        // The expected log has no "more" entry, so with these page values the load-more call is
        // expected to report nothing.
        handler.setPageInfo(15, 3);
        handler.setCurCount(2);
        layout.setOnLoadMoreListener(handler);
        handler.onLoadMore(layout);
        // The route is switched to a 500 before firstPage, so that explicit first-page request
        // fails.
        standIn.server.route("/api/v1/user/class", request -> StandInServer.Reply.status(500, "down"));
        handler.firstPage(Api.USER_CLASS);
        Await.until("the error", () -> got.size() == 2);

        assertEquals("[page 0 1, error 500]", got.toString());
    }

    @Test
    public void aPullAfterAFailedOneLoadsTheFirstPage() {
        SmartRefreshLayout layout = new SmartRefreshLayout(Robolectric.buildActivity(Activity.class).setup().get());
        RefreshHandler handler = handlerOn(layout);
        // The first pull fails with 500, and a second pull after the route is restored must
        // request again, giving the error followed by the page.
        standIn.server.route("/api/v1/user/class", request -> StandInServer.Reply.status(500, "down"));
        handler.setUrl(Api.USER_CLASS);
        layout.autoRefresh();
        Await.until("the error", () -> got.size() == 1);

        standIn.server.route("/api/v1/user/class", request -> StandInServer.Reply.json(0, "", request.params));
        layout.autoRefresh();
        Await.until("the first page after the error", () -> got.size() == 2);
        assertEquals("[error 500, page 0 1]", got.toString());
    }
}
