/*
 * Holds every server URL the app uses as mutable static strings built from a few host roots. Field
 * initializers set the production roots first. The static block then copies BASE_URL into the four
 * host aliases and builds each endpoint by appending a path. updateUrlEnv switches the roots
 * between staging and production and rebuilds every derived URL, so code must read the fields
 * after calling it; a string copied out earlier keeps the old host. The getter methods choose
 * between teacher, student, group, user and PaaS variants of URLs already built.
 */
package com.tortavo.classcommonlib.api;

public class Api
{
    /**
     * Root for most endpoints; both the static block and updateUrlEnv copy it into the host
     * aliases below.
     */
    public static String BASE_URL = "https://cms.lessonsite.example";
    public static String PLAY_URL = "https://cms.lessonsite.example";


    /**
     * Last value passed to updateUrlEnv: 0 selects staging, any other value production.
     */
    public static int envType = 1;
    public static boolean isNeibu = false;

    /**
     * Separate fields, but after the static block or updateUrlEnv runs, each of them equals
     * BASE_URL.
     */
    public static String ROOM_HOST;
    public static String USER_HOST;
    public static String OTHER_HOST;
    public static String YUNPAN_HOST;
    /**
     * Root for the rqs server list, token and replay endpoints, so those follow this host rather
     * than BASE_URL when the environment changes.
     */
    public static  String RQS_HOST = "https://rqs.lessonsite.example";
    /**
     * Private, so only this class can change it; the version and media line config URLs are built
     * from it.
     */
    private static  String CONFIG_HOST = "https://config.lessonsite.example";

    public static String LOGIN;
    public static String AUTO_LOGIN;
    public static String USER_LIVE;
    public static String USER_LIVE_INFO;
    public static String REG_AUTH_CODE;
    public static String LOGIN_AUTH_CODE;
    public static String CHANGE_PHONE_AUTH_CODE;
    public static String GET_PASS_AUTH_CODE;
    public static String REGISTER;
    public static String USER_CLASS;
    public static String USER_ROOM;
    public static String ENTER_ROOM;
    public static String USER_INFO;
    public static String RE_PASSWORD;
    public static String CHANGE_PHONE;
    public static String CHANGE_SEX;
    public static String CHANGE_BIRTHDAY;
    public static String CHANGE_NICK;
    public static String UPLOAD_IMG;
    public static String CHANGE_HEADER;
    public static String CHANGE_OLD_NEW_PASS;
    public static String GET_UPLOAD_KEY;

    public static String ADVICE; //意见反馈

    public static String GROUP ;
    public static String GROUP_NEWS ;
    public static String TEMP_CLASS;

    public static String AD_TEMP_LIVE_CLASS;
    public static String AD_TEMP_REC_CLASS;
    public static String SAVE_TEMP_LIVE_CLASS;

    public static String FIND_USERID_BYPHONE;

    public static String YUNPAN_GET_GROUP_FILE;
    public static String YUNPAN_GET_USER_FILE;

    public static String YUNPAN_GET_GROUP_FILE_FOR_PAAS;

    public static String YUNPAN_GET_USER_FILE_FOR_PAAS;

    public static String SELECT_YUNPAN_FILE;

    public static String SELECT_YUNPAN_FILE_FOR_PAAS;

    public static String STUDENT_TEMP_CLASS;

    public static String TEMP_TOOM_INFO;

    public static String  GET_BIG_CLASS_USERNUM;

    public static String  GET_BIG_CLASS_INFO;

    /**
     * Each pair is split by role; getChatUrl chooses between the two chat entries.
     */
    public static String TEA_ROOM_SER_LIST_URL;
    public static String STU_ROOM_SER_LIST_URL;
    public static String TEA_CHAT_SER_LIST_URL;
    public static String STU_CHAT_SER_LIST_URL;
    public static String TEA_WB_SER_LIST_URL;
    public static String STU_WB_SER_LIST_URL;

    public static  String VERSION_CONFIG_URL;

    /**
     * Assigned in the static block and, in updateUrlEnv, inside each environment branch, because
     * staging uses file names with a Test prefix.
     */
    public static  String STU_MEDIALINES_CONFIG_URL ;
    public static  String TEA_MEDIALINES_CONFIG_URL ;

    public static String MEDIA_TOKEN_URL;

    public static String MG_TOKEN_URL;

    public static String REQ_COURSE_INFO_URL;

    /**
     * updateUrlEnv assigns the same value in both environments.
     */
    public static String UPLOAD_CAMERA_IMG = "https://shadowup.lessonsite.example/shadow";

    /**
     * Built by field initializers from RQS_HOST and PLAY_URL, which are declared above and so
     * already hold their production values. The static block does not touch these two;
     * updateUrlEnv rebuilds them at its end.
     */
    public static String REPLAYSVR = RQS_HOST + "/rqs/replaysvr";
    public static String recordqueryUrl = PLAY_URL + "/recordquery";

    static {
        // Runs once when the class loads, after all field initializers. The aliases must be set
        // before the endpoint lines that read them, for example LOGIN becomes BASE_URL plus
        // "/api/v1/login".
        ROOM_HOST = BASE_URL;
        USER_HOST = BASE_URL;
        OTHER_HOST = BASE_URL;
        YUNPAN_HOST = BASE_URL;

        LOGIN = BASE_URL + "/api/v1/login";
        AUTO_LOGIN = BASE_URL + "/api/v1/auto-login";
        USER_LIVE = ROOM_HOST + "/api/v1/user/live";
        USER_LIVE_INFO = ROOM_HOST + "/api/v1/user/liveinfo";
        REG_AUTH_CODE = BASE_URL + "/api/v1/register/auth-code";
        LOGIN_AUTH_CODE = BASE_URL + "/api/v1/login/auth-code";
        CHANGE_PHONE_AUTH_CODE = BASE_URL + "/api/v1/user/mobile/auth-code";
        GET_PASS_AUTH_CODE = BASE_URL + "/api/v1/retrieve-passwd/auth-code";
        REGISTER = BASE_URL + "/api/v1/user/register";
        USER_CLASS = ROOM_HOST + "/api/v1/user/class";
        USER_ROOM = ROOM_HOST + "/api/v1/class/rooms";
        ENTER_ROOM = ROOM_HOST + "/api/v1/enter-room";
        USER_INFO = BASE_URL + "/api/v1/user-info";
        RE_PASSWORD = BASE_URL + "/api/v1/retrieve-passwd";
        CHANGE_PHONE = BASE_URL + "/api/v1/user/mobile";
        CHANGE_SEX = BASE_URL + "/api/v1/user/sex";
        CHANGE_BIRTHDAY = BASE_URL + "/api/v1/user/birthday";
        CHANGE_NICK = BASE_URL + "/api/v1/user/nickname";
        UPLOAD_IMG = OTHER_HOST + "/headupload";
        CHANGE_HEADER = USER_HOST + "/api/v1/user/head-img";
        CHANGE_OLD_NEW_PASS = USER_HOST + "/api/v1/passwd";
        GET_UPLOAD_KEY = USER_HOST + "/api/v1/upload-key";
        ADVICE = USER_HOST + "/simba/feedback";

        GROUP = ROOM_HOST + "/api/v1/user/group";
        GROUP_NEWS = ROOM_HOST + "/api/v1/appgroupmsg";
        TEMP_CLASS = ROOM_HOST + "/api/v1/teacher-tmp-room";

        //  获取临时直播间 :添加一个参数 ?type=3
        AD_TEMP_LIVE_CLASS = ROOM_HOST + "/api/v1/tmp-room?type=3";
        //  获取临时点播教室 :添加一个参数 ?type=4
        AD_TEMP_REC_CLASS = ROOM_HOST + "/api/v1/tmp-room?type=4";
        //  保存教室
        SAVE_TEMP_LIVE_CLASS = ROOM_HOST + "/api/v1/tmp-room";

        FIND_USERID_BYPHONE = USER_HOST + "/api/v1/mobile/check-user";

        // 小站获取云盘课件列表
        YUNPAN_GET_GROUP_FILE = YUNPAN_HOST + "/groupcloud";
        // 私有云获取云盘课件列表
        YUNPAN_GET_USER_FILE = YUNPAN_HOST + "/usercloud";
        // 公有云获取云盘课件列表
        YUNPAN_GET_GROUP_FILE_FOR_PAAS = YUNPAN_HOST + "/paasgroupcloud";
        // 公有云获取云盘课件列表
        YUNPAN_GET_USER_FILE_FOR_PAAS = YUNPAN_HOST + "/paasusercloud";
        SELECT_YUNPAN_FILE = YUNPAN_HOST + "/docselect";
        //公有云选择文件
        SELECT_YUNPAN_FILE_FOR_PAAS = YUNPAN_HOST + "/paasdocselect";

        // 创建学生临时教室
        STUDENT_TEMP_CLASS = ROOM_HOST + "/api/v1/student-tmp-room";

        TEMP_TOOM_INFO = ROOM_HOST + "/api/v1/tmp-room/userinfo";

        GET_BIG_CLASS_USERNUM = ROOM_HOST + "/api/v1/get_user_number";

        // Uses the /ris path rather than /api/v1, still under ROOM_HOST.
        GET_BIG_CLASS_INFO = ROOM_HOST + "/ris/get_roominfo";

        TEA_ROOM_SER_LIST_URL = RQS_HOST + "/rqs/trproxy";
        STU_ROOM_SER_LIST_URL = RQS_HOST + "/rqs/srproxy";
        TEA_CHAT_SER_LIST_URL = RQS_HOST + "/rqs/tchatsvr";
        STU_CHAT_SER_LIST_URL = RQS_HOST + "/rqs/schatsvr";
        TEA_WB_SER_LIST_URL = RQS_HOST + "/rqs/twbproxy ";
        STU_WB_SER_LIST_URL = RQS_HOST + "/rqs//swbproxy";



        // A base path only; callers append a file name to it.
        VERSION_CONFIG_URL = CONFIG_HOST +"/android/";

        STU_MEDIALINES_CONFIG_URL = CONFIG_HOST +"/android/StuMediaLine.json";
        TEA_MEDIALINES_CONFIG_URL = CONFIG_HOST +"/android/TeaMediaLine.json";

        MEDIA_TOKEN_URL = ROOM_HOST +"/mediaplaytoken";

        MG_TOKEN_URL = RQS_HOST + "/rqs/mgsvr";

        REQ_COURSE_INFO_URL = ROOM_HOST + "/api/v1/courseinfo";

    }

    /**
     * Returns the teacher chat server list URL when isTeacher is true and the student one
     * otherwise. It reads the field at call time, so the result reflects the last updateUrlEnv;
     * BigChatView passes it to ChatClient.connect.
     */
    public static String getChatUrl(boolean isTeacher)
    {
        String url = STU_CHAT_SER_LIST_URL;
        if(isTeacher)
        {
            url = TEA_CHAT_SER_LIST_URL;
        }
        return url;
    }

    /**
     * A teacher gets TEMP_CLASS and anyone else gets STUDENT_TEMP_CLASS.
     */
    public static final String getGetTempListUrl(boolean isTeacher) {
        if(isTeacher) {
            return TEMP_CLASS;
        }else {
            return STUDENT_TEMP_CLASS;
        }
    }

    /**
     * Only the exact string "teacher" selects the user cloud listing; every other value gets the
     * group listing, and a null usertype throws NullPointerException. For example, ("student",
     * true) returns YUNPAN_GET_GROUP_FILE_FOR_PAAS, which is YUNPAN_HOST plus "/paasgroupcloud".
     */
    public static final String getYunPanUrl(String usertype, boolean isPaas) {
        if (usertype.equals("teacher")) {
            return getYunUserUrl(isPaas);
        } else {
            //学生云盘获取文件列表和教室云盘一样
            return getYunGroupUrl(isPaas);
        }
    }

    /**
     * Both variants sit on YUNPAN_HOST and differ only in the paas path prefix.
     */
    public static final String getYunGroupUrl(boolean isPaas) {
        if (isPaas) {
            return YUNPAN_GET_GROUP_FILE_FOR_PAAS;
        } else {
            return YUNPAN_GET_GROUP_FILE;
        }
    }

    public static final String getYunUserUrl(boolean isPaas) {
        if (isPaas) {
            return YUNPAN_GET_USER_FILE_FOR_PAAS;
        } else {
            return YUNPAN_GET_USER_FILE;
        }
    }
    //sdk集成环境选择接口
    public static void updateUrlEnv(int env)
    {
        // env is recorded first; 0 loads staging and every other value loads production.
        envType = env;
        //测试环境
        if(envType == 0 ) {
            // Staging changes only BASE_URL, RQS_HOST and CONFIG_HOST; every other URL is derived
            // from these three below.
            BASE_URL = "https://cmsapi.stagingsite.example";

            RQS_HOST = "https://testrqs.stagingsite.example";
            CONFIG_HOST = "https://testconfig.stagingsite.example";
            // Rebuilt here because CONFIG_HOST has just changed and these two are assigned only
            // inside the branches.
            STU_MEDIALINES_CONFIG_URL = CONFIG_HOST +"/android/TestStuMediaLine.json";
            TEA_MEDIALINES_CONFIG_URL = CONFIG_HOST +"/android/TestTeaMediaLine.json";

        //外网
        }else {
            // Restores the production roots, so a switch from staging back to production yields
            // the same URLs as at startup.
            BASE_URL = "https://cms.lessonsite.example";
            RQS_HOST = "https://rqs.lessonsite.example";
            CONFIG_HOST = "https://config.lessonsite.example";
            STU_MEDIALINES_CONFIG_URL = CONFIG_HOST +"/android/StuMediaLine.json";
            TEA_MEDIALINES_CONFIG_URL = CONFIG_HOST +"/android/TeaMediaLine.json";
        }

        // The aliases and PLAY_URL must be reset before the endpoint lines below, which read them.
        // Without this, ROOM_HOST-based endpoints and recordqueryUrl would keep the previous host.
        OTHER_HOST = BASE_URL;
        YUNPAN_HOST = BASE_URL;
        ROOM_HOST = BASE_URL;
        USER_HOST = BASE_URL;
        PLAY_URL = BASE_URL;

        UPLOAD_CAMERA_IMG = "https://shadowup.lessonsite.example/shadow";

        // Rebuilds the same endpoints as the static block, in the same order. An endpoint added
        // there must also be added here, or it keeps its startup host after a switch.
        LOGIN = BASE_URL + "/api/v1/login";
        AUTO_LOGIN = BASE_URL + "/api/v1/auto-login";
        USER_LIVE = ROOM_HOST + "/api/v1/user/live";
        USER_LIVE_INFO = ROOM_HOST + "/api/v1/user/liveinfo";
        REG_AUTH_CODE = BASE_URL + "/api/v1/register/auth-code";
        LOGIN_AUTH_CODE = BASE_URL + "/api/v1/login/auth-code";
        CHANGE_PHONE_AUTH_CODE = BASE_URL + "/api/v1/user/mobile/auth-code";
        GET_PASS_AUTH_CODE = BASE_URL + "/api/v1/retrieve-passwd/auth-code";
        REGISTER = BASE_URL + "/api/v1/user/register";
        USER_CLASS = ROOM_HOST + "/api/v1/user/class";
        USER_ROOM = ROOM_HOST + "/api/v1/class/rooms";
        ENTER_ROOM = ROOM_HOST + "/api/v1/enter-room";
        USER_INFO = BASE_URL + "/api/v1/user-info";
        RE_PASSWORD = BASE_URL + "/api/v1/retrieve-passwd";
        CHANGE_PHONE = BASE_URL + "/api/v1/user/mobile";
        CHANGE_SEX = BASE_URL + "/api/v1/user/sex";
        CHANGE_BIRTHDAY = BASE_URL + "/api/v1/user/birthday";
        CHANGE_NICK = BASE_URL + "/api/v1/user/nickname";
        UPLOAD_IMG = OTHER_HOST + "/headupload";

        CHANGE_HEADER = USER_HOST + "/api/v1/user/head-img";
        CHANGE_OLD_NEW_PASS = USER_HOST + "/api/v1/passwd";
        GET_UPLOAD_KEY = USER_HOST + "/api/v1/upload-key";
        ADVICE = USER_HOST + "/simba/feedback";

        GROUP = ROOM_HOST + "/api/v1/user/group";
        GROUP_NEWS = ROOM_HOST + "/api/v1/appgroupmsg";
        TEMP_CLASS = ROOM_HOST + "/api/v1/teacher-tmp-room";

        //  获取临时直播间 :添加一个参数 ?type=3
        AD_TEMP_LIVE_CLASS = ROOM_HOST + "/api/v1/tmp-room?type=3";
        //  获取临时点播教室 :添加一个参数 ?type=4
        AD_TEMP_REC_CLASS = ROOM_HOST + "/api/v1/tmp-room?type=4";
        //  保存教室
        SAVE_TEMP_LIVE_CLASS = ROOM_HOST + "/api/v1/tmp-room";

        FIND_USERID_BYPHONE = USER_HOST + "/api/v1/mobile/check-user";

        // 小站获取云盘课件列表
        YUNPAN_GET_GROUP_FILE = YUNPAN_HOST + "/groupcloud";
        // 私有云获取云盘课件列表
        YUNPAN_GET_USER_FILE = YUNPAN_HOST + "/usercloud";
        // 公有云获取云盘课件列表
        YUNPAN_GET_GROUP_FILE_FOR_PAAS = YUNPAN_HOST + "/paasgroupcloud";
        // 公有云获取云盘课件列表
        YUNPAN_GET_USER_FILE_FOR_PAAS = YUNPAN_HOST + "/paasusercloud";
        SELECT_YUNPAN_FILE = YUNPAN_HOST + "/docselect";
        //公有云选择文件
        SELECT_YUNPAN_FILE_FOR_PAAS = YUNPAN_HOST + "/paasdocselect";

        // 创建学生临时教室
        STUDENT_TEMP_CLASS = ROOM_HOST + "/api/v1/student-tmp-room";

        TEMP_TOOM_INFO = ROOM_HOST + "/api/v1/tmp-room/userinfo";

        GET_BIG_CLASS_USERNUM = ROOM_HOST + "/api/v1/get_user_number";

        GET_BIG_CLASS_INFO = ROOM_HOST + "/ris/get_roominfo";

        TEA_ROOM_SER_LIST_URL = RQS_HOST + "/rqs/trproxy";
        STU_ROOM_SER_LIST_URL = RQS_HOST + "/rqs/srproxy";
        TEA_CHAT_SER_LIST_URL = RQS_HOST + "/rqs/tchatsvr";
        STU_CHAT_SER_LIST_URL = RQS_HOST + "/rqs/schatsvr";
        TEA_WB_SER_LIST_URL = RQS_HOST + "/rqs/twbproxy ";
        STU_WB_SER_LIST_URL = RQS_HOST + "/rqs//swbproxy";

        // CONFIG_HOST has already been updated above, so the version path follows the chosen
        // environment.
        VERSION_CONFIG_URL = CONFIG_HOST +"/android/";
        MEDIA_TOKEN_URL = ROOM_HOST +"/mediaplaytoken";
        MG_TOKEN_URL = RQS_HOST + "/rqs/mgsvr";
        REQ_COURSE_INFO_URL = ROOM_HOST + "/api/v1/courseinfo";
        // These two are set by field initializers at load time and by nothing else, so they are
        // rebuilt here from the new RQS_HOST and PLAY_URL.
        REPLAYSVR = RQS_HOST + "/rqs/replaysvr";
        recordqueryUrl = PLAY_URL + "/recordquery";
    }
}
