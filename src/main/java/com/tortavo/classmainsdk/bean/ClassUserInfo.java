/*
 * Plain data holder for one class participant: an id, a display name and a header image string,
 * plus six permission switches (camera, mic, chat, interactive, text and screen click). Every
 * switch starts false, so a new object grants nothing until the matching setter is called. Nothing
 * here checks the flags or links them to one another.
 */
package com.tortavo.classmainsdk.bean;

public class ClassUserInfo {
    private String userId;
    private String userName;
    private String headerImg;
    // 是否开启camera权限
    private boolean isOpenCamera=false;
    // 是否开启麦克风权限
    private boolean isOpenMic=false;
    // 是否开启聊天权限
    private boolean isOpenChat=false;
    // 是否开启交互权限
    private boolean isOpenInteractive=false;
    // 是否开启文档权限
    private boolean isOpenText=false;

    // 是否开启点击屏幕
    private boolean isOpenUserClick=false;

    /**
     * Boolean accessors follow the JavaBeans isX/setX pattern with the field's "is" prefix
     * dropped. A bean-style mapper therefore sees properties named openCamera, openMic and so on,
     * not isOpenCamera.
     */
    public boolean isOpenCamera() {
        return isOpenCamera;
    }

    public void setOpenCamera(boolean openCamera) {
        isOpenCamera = openCamera;
    }

    public boolean isOpenMic() {
        return isOpenMic;
    }

    public void setOpenMic(boolean openMic) {
        isOpenMic = openMic;
    }

    public boolean isOpenChat() {
        return isOpenChat;
    }

    public void setOpenChat(boolean openChat) {
        isOpenChat = openChat;
    }

    public boolean isOpenInteractive() {
        return isOpenInteractive;
    }

    public void setOpenInteractive(boolean openInteractive) {
        isOpenInteractive = openInteractive;
    }

    public boolean isOpenText() {
        return isOpenText;
    }

    public void setOpenText(boolean openText) {
        isOpenText = openText;
    }

    public boolean isOpenUserClick() {
        return isOpenUserClick;
    }

    public void setOpenUserClick(boolean openUserClick) {
        isOpenUserClick = openUserClick;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public void setHeaderImg(String headerImg) {
        this.headerImg = headerImg;
    }
}
