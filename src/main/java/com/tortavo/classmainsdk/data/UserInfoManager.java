/*
 * Holds the signed-in user's profile in one process-wide instance, fills it from the user-info
 * endpoint and wipes session state on logout. updateUserInfo sends a GET through RestClient. On a
 * zero response code it copies the returned fields into the current UserInfo and then calls the
 * listener; every other outcome ends in the listener's onError. clean() clears cookies and stored
 * headers, sets CacheData.isLogout and swaps in a fresh UserInfo, so objects obtained earlier from
 * getUserInfo() keep their old values.
 */
package com.tortavo.classmainsdk.data;

import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.CacheData;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classmainsdk.bean.UserInfo;
import com.tortavo.xyandroidplayskd.api.ResponseParse;

public class UserInfoManager {

    public interface OnUserInfoManager {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static UserInfoManager instance = new UserInfoManager();
    private UserInfo userInfo = new UserInfo();

    public static UserInfoManager getInstance() {
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isUserInfo() {
        // True only once an id has been set; setUserId is the only method here that assigns one.
        return userInfo != null && userInfo.getId() != null;
    }

    public void setUserId(String id) {
        userInfo.setId(id);
    }

    public void updateUserInfo(final OnUserInfoManager onUserInfoManager) {
        RestClient.builder()
                .url(Api.USER_INFO)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The callback reads the userInfo field when it runs, so if clean() ran
                        // while the request was pending, these values land in the new object.
                        try {
                            int code = ResponseParse.getCode(response);
                            if (code == 0) {
                                JSONObject datas = ResponseParse.getDataObj(response);
                                userInfo.setDate(datas.getString("birthday"));
                                userInfo.setHeadImg(datas.getString("head_img"));
                                userInfo.setSex(datas.getInteger("sex"));
                                userInfo.setNick(datas.getString("nick_name"));
                                // The phone number comes from local preferences, not from the
                                // response.
                                userInfo.setPhone(XYPreference.getMobile());
                                if (onUserInfoManager != null) {
                                    onUserInfoManager.onSuccess();
                                }
                            } else if (onUserInfoManager != null) {
                                onUserInfoManager.onError(ResponseParse.getMsg(response));
                            }
                        } catch (Exception e) {
                            if (onUserInfoManager != null) {
                                onUserInfoManager.onError(ResponseParse.getMsg(response));
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (onUserInfoManager != null) {
                            onUserInfoManager.onError(msg);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (onUserInfoManager != null) {
                            // Transport failures carry no message, so the fixed text onFailure is
                            // passed on.
                            onUserInfoManager.onError("onFailure");
                        }
                    }
                })
                .build()
                .get();
    }

    public void clean() {
        if (RestClient.cookieStore != null) {
            RestClient.cookieStore.clear();
        }
        CacheData.isLogout = true;
        XYPreference.cleanHeader();
        userInfo = new UserInfo();
    }

}
