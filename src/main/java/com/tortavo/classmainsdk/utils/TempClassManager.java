/*
 * Polls the temporary-class list on a timer and tracks the room IDs it has already seen. That map
 * is persisted as JSON under the app profile key "tempclass". start begins polling and stop ends
 * it, and each tick asks TempClassUtils for the list. Its result adds unseen rooms, drops rooms no
 * longer listed, and saves the map if it changed. When something was added, it raises the
 * new-class flag and calls the listener. Every result also posts a FreeClassEvent.
 */
package com.tortavo.classmainsdk.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classnetlib.timer.BaseTimerTask;
import com.tortavo.classnetlib.timer.ITimerListener;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.event.FreeClassEvent;
import com.tortavo.classmainsdk.fragment.course.temproom.TempClassUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

/**
 * 临时班级管理
 */
public class TempClassManager implements ITimerListener{
    private Context context;
    private Timer mTimer;
    private OnTempClassManager onTempClassManager;
    private Map<String,Object> tempClassMap;

    /**
     * A missing or empty stored value, or one that parses to null, leaves an empty HashMap, so
     * tempClassMap is never null after construction.
     */
    public TempClassManager(Context context,OnTempClassManager onTempClassManager){
        this.context = context;
        this.onTempClassManager = onTempClassManager;
        String data = XYPreference.getCustomAppProfile("tempclass");
        if(data==null||data.equals("")){
            tempClassMap = new HashMap<>();
        }
        tempClassMap = JSONObject.parseObject(data);
        if(tempClassMap==null){
            tempClassMap = new HashMap<>();
        }
    }
    private void saveData(){
        XYPreference.addCustomAppProfile("tempclass",JSON.toJSONString(tempClassMap));
    }

    public void start(){
        // stop runs first and nulls the field, so each start makes a fresh Timer. A cancelled
        // java.util.Timer cannot take new tasks.
        stop();
        if(null==mTimer){
            mTimer = new Timer();
        }
        BaseTimerTask timerTask = new BaseTimerTask(this);
        // The first poll runs 1000 ms after start, then every 10 000 ms.
        mTimer.schedule(timerTask,1000,10*1000);
    }

    public void stop(){
        if(mTimer!=null){
            mTimer.cancel();
            mTimer =null;
        }
    }
    @Override
    public void onTimer() {
        reqData();
    }

    private void reqData(){
        new TempClassUtils().getTempClassList(new TempClassUtils.OnTempClassUtilsListener() {
            @Override
            public void onCheckNew(String result) {

            }

            @Override
            public void onResult(List<RoomBean> roomBeans) {
                // Example: the map holds {A, B} and the server returns [B, C]. C is added as "0",
                // the listener gets the whole list [B, C], A is removed, and the map is saved
                // once.
                boolean saveData = false;
                for(RoomBean c:roomBeans){
                    if (!tempClassMap.containsKey(c.getRoomId())) {
                        tempClassMap.put(c.getRoomId(),"0");
                        saveData = true;
                    }
                }
                if(saveData) {
                    onTempClassManager.onHasNewTempClass(roomBeans);
                    CheckNewUtils.setNewTempClass();

                }
                // Removals are gathered first, because removing from the map while iterating its
                // keySet would throw ConcurrentModificationException.
                List<String> listDel = new ArrayList<String>();
                for(String classId:tempClassMap.keySet()){
                    boolean existed = false;
                    for(RoomBean c:roomBeans){
                        if(c.getRoomId().equals(classId)){
                            existed = true;
                        }
                    }
                    if(!existed){
                        listDel.add(classId);
                    }
                }
                if(listDel.size()>0){
                    for(String d:listDel){
                        tempClassMap.remove(d);
                    }
                    saveData();
                }else {
                    if(saveData){
                        saveData();
                    }
                }
                checkLivingFreeRoom(roomBeans);
            }

            // A failed request changes nothing, and the next tick tries again.
            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * Posts true whenever the returned list is non-empty, whether or not anything new arrived.
     */
    private void checkLivingFreeRoom(List<RoomBean> roomBeans){
        boolean isnew = (roomBeans!=null&&roomBeans.size()>0);
        EventBus.getDefault().post(new FreeClassEvent(isnew));
    }

    private boolean isRead(String classId){
        if(tempClassMap.containsKey(classId)){
            String status = (String)tempClassMap.get(classId);
            return "1".equals(status);
        }
        return false;
    }
    private class TempClassVo{
        private String classId;
        private String isRead;
    }

    public interface OnTempClassManager{
        public void onHasNewTempClass(List<RoomBean> roomBeans);
    }
}
