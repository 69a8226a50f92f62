package com.tortavo.classmainsdk.bean;

/**
 * One teacher of a class: account, name and nickname.
 */
public class TeacherBean {

    private Long userId;
    private String name;
    private String nick;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
