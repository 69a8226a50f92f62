package com.tortavo.classmainsdk.bean;

/**
 * The signed-in user's profile as USER_INFO gives it (the phone is the one kept on this device).
 */
public class UserInfo {

    private static final int MALE = 1;

    private String id;
    private String headImg;
    private String nick;
    private String date;
    private String phone;
    private int sex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /** The birthday, "yyyy-MM-dd". */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** 1 male, 2 female (as SexHandler picks them); null counts as not given. */
    public void setSex(Integer sex) {
        this.sex = sex == null ? 0 : sex;
    }

    public boolean isMale() {
        return sex == MALE;
    }
}
