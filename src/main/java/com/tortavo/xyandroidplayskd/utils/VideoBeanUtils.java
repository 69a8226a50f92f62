/*
 * Turns a JSON playlist string with a title and a data array into MediasBean items, and then into
 * VideoBean items. Both parsers read the same fields, skip entries whose cdn_url is empty and
 * store the title in a shared static field. One overload uses each URL as given; the other swaps
 * it for the value stored under that URL in a per-user map kept in XYPreference. analyzeJsonObject
 * wraps the first parser in a VideoSourceBean, and conversionToVideoBean copies the result into
 * VideoBean objects.
 */
package com.tortavo.xyandroidplayskd.utils;

import com.alibaba.fastjson.JSON;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.xyandroidplayskd.bean.VideoBean;
import com.tortavo.xyandroidplayskd.bean.VideoSourceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoBeanUtils {

    /**
     * Static and shared: each parse overwrites it, and if parsing throws before the title is read,
     * it keeps the previous value.
     */
    public static String title = "";

    public static List<VideoSourceBean.MediasBean> analyzeJsonArray(String data) {
        List<VideoSourceBean.MediasBean> mediaList = new ArrayList<VideoSourceBean.MediasBean>();
        try {
            JSONObject jsonObject = new JSONObject(data);

            title = jsonObject.getString("title");

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Ids and names are the array index, counted before empty entries are skipped. For
                // three entries where the second has no cdn_url, the ids are "0" and "2".
                VideoSourceBean.MediasBean media = new VideoSourceBean.MediasBean();
                JSONObject object = jsonArray.getJSONObject(i);
                //影片id 暂定为自增长的id
                media.setId(i + "");
                String cdn_url = object.getString("cdn_url");
                //影片路径
                if (cdn_url == null || cdn_url.equals("")) {
                    continue;
                }
                media.setUrl(cdn_url);
                //影片名称 暂定与影片id一样
                media.setName(i + "");
                //影片总时长
                media.setDuration(object.getInt("duration") * 1000);

                // Each kept item has its duration converted from seconds to milliseconds, so 95
                // becomes 95000.
                mediaList.add(media);
            }

        } catch (JSONException e) {
            // A JSONException, such as a missing field, ends parsing; entries added before it stay
            // in the returned list.
            e.printStackTrace();
        }
        return mediaList;
    }


    public static List<VideoSourceBean.MediasBean> analyzeJsonArray(String uid, String data) {
        List<VideoSourceBean.MediasBean> mediaList = new ArrayList<VideoSourceBean.MediasBean>();
        try {
            JSONObject jsonObject = new JSONObject(data);

            title = jsonObject.getString("title");

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // The preference stored under uid plus "-mediamap" is parsed with fastjson into a map
            // from cdn_url to a stored URL.
            Map videosMap = (Map) JSON.parse(XYPreference.getCustomAppProfile(uid + "-mediamap"));
            for (int i = 0; i < jsonArray.length(); i++) {
                VideoSourceBean.MediasBean media = new VideoSourceBean.MediasBean();
                JSONObject object = jsonArray.getJSONObject(i);
                //影片id 暂定为自增长的id
                media.setId(i + "");
                String cdn_url = object.getString("cdn_url");
                //影片路径
                if (cdn_url == null || "".equals(cdn_url)) {
                    continue;
                }
                // Map.get gives null for a cdn_url that is not in the map, so such an entry is
                // still added but with a null URL.
                media.setUrl((String) videosMap.get(cdn_url));
                //影片名称 暂定与影片id一样
                media.setName(i + "");
                //影片总时长
                media.setDuration(object.getInt("duration") * 1000);

                mediaList.add(media);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaList;
    }

    public static VideoSourceBean analyzeJsonObject(String data) {
        VideoSourceBean bean = new VideoSourceBean();
        List<VideoSourceBean.MediasBean> mediaList = analyzeJsonArray(data);
        bean.setMedias(mediaList);
        return bean;
    }

    /**
     * 将 VideoSourceBean.MediasBean 转换成 VideoBean
     */
    public static ArrayList<VideoBean> conversionToVideoBean(List<VideoSourceBean.MediasBean> list) {
        ArrayList<VideoBean> VideoBeans = new ArrayList<VideoBean>();
        for (int i = 0; i < list.size(); i++) {
            VideoSourceBean.MediasBean mediasBean = list.get(i);
            VideoBean videoBean = new VideoBean();
            videoBean.setId(mediasBean.getId());
            videoBean.setName(mediasBean.getName());
            videoBean.setDuration(mediasBean.getDuration());
            videoBean.setUrl(mediasBean.getUrl());
            // Every converted item starts with skip and mark set to false; order and count follow
            // the input list, and an empty list gives an empty result.
            videoBean.setSkip(false);
            videoBean.setMark(false);
            VideoBeans.add(videoBean);
        }
        return VideoBeans;
    }


}
