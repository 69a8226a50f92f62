/*
 * Holds the list of streaming lines, tracks which one is selected, and builds RTMP addresses from
 * the selected line. Selection is a flag on each Line: setSelectedKey and setCacheSelected clear
 * every flag and then set the one that matches the key. index is a separate round-robin cursor
 * used by getSerLine and getNextLine, and it does not depend on the selection flags.
 * getLinesJsonStr turns the list into a JSON status string.
 */
package com.tortavo.classcommonlib.lines;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import java.util.Collections;
import java.util.List;

public class LinesManager {

    public List<Line> lineList;
    public int index = 0;

    /**
     * Requires lineList to be set and index to be a valid position in it.
     */
    public Line getSerLine() {
        return lineList.get(index);
    }

    public void setLineList(List<Line> lineList) {
        /***
         * 打乱线路排序
         */
        if (lineList != null && lineList.size() > 1) {
            // Collections.shuffle reorders the caller's list in place, and index is not reset, so
            // the cursor can point at a different line afterwards.
            Collections.shuffle(lineList);
        }
        this.lineList = lineList;
    }

    public void setLineListNoShuffle(List<Line> lineList) {
        this.lineList = lineList;
    }

    public void setCacheSelected() {
        // Does nothing when no key is stored or the key matches no line, so the existing flags
        // stay as they were.
        String selectedMedia = XYPreference.getSelectMediaLine();
        if (selectedMedia == null) return;

        Line line = getLineByKey(selectedMedia);
        if (line != null) {
            reSetData();
            line.setSelect(true);
        }
    }

    public void reSetData() {
        for (int i = 0; i < lineList.size(); i++) {
            Line line = lineList.get(i);
            line.setSelect(false);
        }
    }

    public Line getNextLine() {
        // Wraps around the list: with 3 lines, index 2 becomes 3 and then 0, which returns the
        // first line.
        index++;
        if (index >= lineList.size()) {
            index = 0;
        }
        return getSerLine();
    }

    public Line getLineByKey(String key) {
        Line line;
        for (int i = 0; i < lineList.size(); i++) {
            line = lineList.get(i);
            // Returns the first line whose key matches, so with duplicate keys the later lines are
            // never found.
            if (line.getKey().equals(key)) {
                return line;
            }
        }
        return null;
    }

    public Line getSelectLine() {
        Line line;
        for (int i = 0; i < lineList.size(); i++) {
            line = lineList.get(i);
            if (line.isSelect()) {
                return line;
            }
        }
        return null;
    }

    public String getPushStream(String streamName) {
        Line selectedLine = getSelectLine();
        if (selectedLine == null) return null;
        String addr = "rtmp://" + selectedLine.getPushUrl() + "/video/" + streamName;
        return addr;
    }

    public String getPullStreamBySreamName(String streamName) {
        if (streamName == null) {
            return null;
        } else if (streamName.contains("liveRecord")) {
            return getDeskPullStream(streamName);
        } else {
            return getPullStream(streamName);
        }
    }

    public String getPullStream(String streamName) {
        Line selectedLine = getSelectLine();
        if (selectedLine == null) return null;
        String addr = "rtmp://" + selectedLine.getPullUrl() + "/video/" + streamName;
        return addr;
    }

    public String getDeskPullStream(String streamName) {
        Line selectedLine = getSelectLine();
        if (selectedLine == null) return null;
        String addr = "rtmp://" + selectedLine.getDeskTopPullUrl() + "/video/" + streamName;
        return addr;
    }

    //获取线路列表json字符串
    public String getLinesJsonStr(boolean linesSelect) {
        JSONObject jsonObject;
        // A null or empty list yields code 404. Otherwise the code is 0 and data holds one object
        // per line, in list order, with id, name, push URL as lineAddr, and the selection flag.
        if (lineList == null || lineList.size() == 0) {
            jsonObject = new JSONObject();
            jsonObject.put("code", 404);
            jsonObject.put("msg", "为获取到线路");
            return jsonObject.toJSONString();
        }
        Line line;
        jsonObject = new JSONObject();
        jsonObject.put("code", 0);
        jsonObject.put("msg", "");
        JSONArray jsonArray = new JSONArray();
        JSONObject item;
        for (int i = 0; i < lineList.size(); i++) {
            line = lineList.get(i);
            item = new JSONObject();
            item.put("id", line.getKey());
            item.put("lineName", line.getTitle());
            item.put("lineAddr", line.getPushUrl());
            item.put("isSelected", line.isSelect());
            jsonArray.add(item);
        }
        jsonObject.put("data", jsonArray);
        return jsonObject.toJSONString();
    }

    public void setSelectedKey(String key) {
        // A null or unknown key leaves the current selection unchanged.
        if (key == null) return;

        Line line = getLineByKey(key);
        if (line != null) {
            reSetData();
            line.setSelect(true);
        }

    }

}
