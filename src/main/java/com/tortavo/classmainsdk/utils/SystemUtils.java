/*
 * Keeps the user role in a static int that stays 0, STUDENT, until it is set.
 */
package com.tortavo.classmainsdk.utils;

/**
 * 系统参数设置类
 */

public class SystemUtils {
    public static int clientType;
    public static int getUserType(){
        return clientType;
    }
    public static final int TEACHER = 1;
    public static final int STUDENT = 0;


    /**
     * Values other than TEACHER or STUDENT are ignored.
     */
    public static void setUserType(int type){
        if(type==TEACHER||type==STUDENT){
            clientType = type;
        }
    }

    public static boolean isStudent(){
        return clientType==0;
    }
}
