/*
 * Builds a signed parameter string for a room, wraps MD5 and Base64, and sorts URLs by file
 * extension.
 */
package com.tortavo.classmainsdk.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Date;

public class ToolUtils {

    /**
     * roomId must parse as an int. With "10", 10*16 = 160 gives hex "a0", which is Base64-encoded
     * inside fixed text to form key. The timestamp is milliseconds times 1000. getParam returns
     * md5|userName|timestamp|nonceStr|key.
     */
    public static String getParams(String roomId,String userName,String nonceStr){
        String mixStr = Integer.toHexString(Integer.parseInt(roomId)*16);
        String key = "1"+Base64encode("3071"+mixStr+"150625")+"147";

        //计算key值
        key = key.replace("\n","");

        long timeStamp = new Date().getTime()*1000;

        //handle md5
        String md5Str = string2MD5(userName+timeStamp+"koolearn"+nonceStr+key);

        String pms = ParamsDecode.getParam(md5Str+"|"+timeStamp+"|"+nonceStr+"|jqh|-888",key,userName);

        return pms;
    }

    /**
     * 按字符低8位计算MD5，返回32位小写十六进制字符串
     *
     * @param source
     * @return
     */
    public static String string2MD5(String source) {
        MessageDigest md;
        try{
            md = MessageDigest.getInstance("MD5");
        }
        catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            // If MD5 is unavailable, the result is an empty string rather than an exception.
            return "";
        }
        StringBuffer sb = new StringBuffer(32);
        char[] ch =source.toCharArray();
        byte[] byteIn =new byte[ch.length];
        //将字符转化为字节
        for(int i =0; i < ch.length; i++) {
            byteIn[i] =(byte)ch[i];
        }
        byte[] byteOut = md.digest(byteIn);
        for (int i =0; i < byteOut.length; i++) {
            // 每个字节转为两位十六进制
            int b = (byteOut[i] & 0xFF);
            // For example, byte 0x0A becomes "0a", not "a".
            if (b <16)
                sb.append("0");
            sb.append(Integer.toHexString(b));
        }
        return  sb.toString();
    }

    public static String Base64encode(String source){
        return new String(Base64.encode(source.getBytes(), Base64.DEFAULT));
    }

    public static String getFileSuffix(String name){
        if(name==null){
            return null;
        }
        // Returns the text after the last dot. A name with no dot comes back whole, because
        // lastIndexOf gives -1 and substring(0) follows.
        return name.substring(name.lastIndexOf(".")+1);
    }

    /**
     * 是否为学习包视频
     * @param url
     * @return
     */
    public static boolean isMp4(String url){
        String suf = getFileSuffix(url);
        if(suf==null)return false;
        suf = suf.toLowerCase();
        return "mp4".equals(suf);
    }
    /**
     * 是否为是mp3
     * @param url
     * @return
     */
    public static boolean isMp3(String url){
        String suf = getFileSuffix(url);
        if(suf==null)return false;
        suf = suf.toLowerCase();
        return "mp3".equals(suf);
    }

    public static boolean isMedia(String url){
        return isMp3(url)||isMp4(url);
    }
    public static boolean isImage(String url){
        String suf = getFileSuffix(url).toLowerCase();
        return "jpg".equals(suf)||"png".equals(suf)||"jpeg".equals(suf)||"bmp".equals(suf);
    }
}
