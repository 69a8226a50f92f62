/*
 * All scheduling runs on a main-thread handler. start posts the poll runnable, which requests the
 * group list and reschedules itself, and stop clears the running flag and removes the pending
 * round. Each group-list reply starts one newest-message request per group. The per-group newest
 * times are kept in a map that stop does not clear, so after a restart replies are compared
 * against times seen before it.
 */
package com.tortavo.classmainsdk.utils.news;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classmainsdk.fragment.news.newsclass.GroupNewReqUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

import java.util.HashMap;
import java.util.Map;

/**
 * Polls the user's class groups for news while the main screen lives: every POLL_MS it asks for
 * the groups and the newest message of each, and tells the listener when a group's newest message
 * is newer than the one seen before (the first round only records what is there).
 */
public class NewsManager {

    public interface OnNewsManager {
        void onHasNewMsg();
    }

    /**
     * A round starts every 30 000 ms.
     */
    private static final long POLL_MS = 30 * 1000;

    private final OnNewsManager listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> newest = new HashMap<>();
    /**
     * Both reply callbacks check this flag, so replies that arrive after stop neither request more
     * news nor notify the listener.
     */
    private boolean running;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            reqGroups();
            // The next round is scheduled right after the request is sent, not after the replies
            // arrive, so rounds keep to POLL_MS however long the requests take.
            handler.postDelayed(this, POLL_MS);
        }
    };

    public NewsManager(Context context, OnNewsManager listener) {
        this.listener = listener;
    }

    public void start() {
        // The guard keeps a second start from posting poll again, which would run two polling
        // chains at once.
        if (!running) {
            running = true;
            handler.post(poll);
        }
    }

    public void stop() {
        running = false;
        // Only the next pending round is removed. Requests already sent still reply, which is why
        // the callbacks check running.
        handler.removeCallbacks(poll);
    }

    private void reqGroups() {
        RestClient.builder()
                .url(Api.GROUP)
                .params("type", SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (!running || !ResponseParse.checkOK(response)) {
                            return;
                        }
                        JSONArray groups = ResponseParse.getDatas(response);
                        for (int i = 0; i < groups.size(); i++) {
                            JSONObject group = groups.getJSONObject(i);
                            // Each group's id and its p value go to the newest-message request for
                            // that group.
                            reqNewest(group.getString("id"), group.getString("p"));
                        }
                    }
                })
                .build()
                .get();
    }

    private void reqNewest(final String groupId, String p) {
        GroupNewReqUtils.reqLasterNews(groupId, p, new GroupNewReqUtils.OnGroupNewReqUtilsListener() {
            @Override
            public void onSuccess(String msg, Long createTime) {
                // put returns the previous time, or null the first time a group is seen, so a
                // group's first reply only records its time. With 1000 seen, a reply of 1500
                // notifies the listener, while another reply of 1000 does not. The time is stored
                // even when not running.
                Long seen = newest.put(groupId, createTime);
                if (running && seen != null && createTime > seen) {
                    listener.onHasNewMsg();
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }
}
