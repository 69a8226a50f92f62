/*
 * Parses a scanned JSON payload into its command and the token and name under data. isAuthorize is
 * true only for the command "authorize".
 */
package com.tortavo.classmainsdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ScanResultHepler {
    private String command;
    private String token;
    private String name;

    public String getToken(){
        return token;
    }
    public String getName(){
        return name;
    }
    public String getCommand(){
        return command;
    }
    public boolean isAuthorize(){
        return "authorize".equals(command);
    }
    public static ScanResultHepler parse(String jsonData){
        ScanResultHepler shh  = new ScanResultHepler();
        // Errors are printed and swallowed, and finally returns the instance anyway. So a body
        // without data keeps command but leaves token and name null.
        try {
            JSONObject job = JSON.parseObject(jsonData);
            shh.command = job.getString("command");
            JSONObject data = job.getJSONObject("data");
            shh.token = data.getString("token");
            shh.name = data.getString("name");
        }catch (Exception e){

            e.printStackTrace();
        }finally {
            return shh;
        }

    }
}
