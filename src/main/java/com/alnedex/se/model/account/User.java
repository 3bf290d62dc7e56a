/*
 * Holds a third-party account's nickname, avatar URL and gender; they are set only by the
 * constructor and only read after that.
 */
package com.alnedex.se.model.account;

/**
 * Profile of a third-party account, sent with updateAccountMsg.
 */
public class User {

    private String nickName;
    private String headurl;
    /** 0 man, 1 woman. */
    private int gender;

    /**
     * Values are stored as given, without checks, so a null name or a gender outside 0..1 is kept.
     */
    public User(String nickName, String headurl, int gender) {
        this.nickName = nickName;
        this.headurl = headurl;
        this.gender = gender;
    }

    public String getHeadurl() {
        return headurl;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }
}
