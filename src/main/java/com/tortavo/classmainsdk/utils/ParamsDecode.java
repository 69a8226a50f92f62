/*
 * Reads fields by position from a '|'-separated string and rebuilds them in a new order.
 */
package com.tortavo.classmainsdk.utils;

public class ParamsDecode {
    public static String getExStrParames(String str,int index) throws Exception{
        //str：ubAL|1480089600|jqh|5931|27
        String params[]=str.split("\\|");
        // The index must be within 0 to length-1, or a generic Exception is thrown. split drops
        // trailing empty fields, so "a|b||" has only 2.
        if(index<0||index>=params.length)throw new Exception("参数解析错误");
        return params[index];
    }

    public static String getWebIdByParams(String str) throws Exception{
        return getExStrParames(str,2);
    } //用户数据库ID

    public static String getKByParams(String str) throws Exception{
        return getExStrParames(str,0);
    } // Key

    public static String getTimeStampByParams(String str) throws Exception{
        return getExStrParames(str,1);
    } // 时间戳


    public static String getUserNameByParams(String str) throws Exception{
        return getExStrParames(str,3);
    } //网校用户账号

    public static String getUserWebType(String str) throws Exception{
        return getExStrParames(str,4);
    } // -888：接入方大小校

    /**
     * Builds field0|userName|field1|field2|date from the key string. For example, key "k|t|w" with
     * userName "u" and date "d" gives "k|u|t|w|d". A key with fewer than three fields throws
     * inside, and null is returned.
     */
    public static String getParam(String key,String date,String userName) {
        String params = null;
        try {
            String k = getKByParams(key);
            String ts = getTimeStampByParams(key);
            String webId = getWebIdByParams(key);
            params = k + "|" + userName + "|" + ts + "|" + webId + "|" + date;
        } catch (Exception e) {
        }
        return params;
    }
}
