/*
 * Reads the server's reply to an uploaded comment into the new comment id, the poster's nickname
 * and the head image URL. parse is the only builder: nick and headurl are optional and are
 * URL-decoded when present.
 */
package com.alnedex.se.model.up;

import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论上传实体类
 */
public class ReturnComment {
    private String commId;
    private String nickName;
    private String headurl;

    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public static ReturnComment parse(JSONObject jsonObject)throws JSONException {
        if (jsonObject == null) throw new RuntimeException("jsonObject don't be null");
        ReturnComment comment = new ReturnComment();
        // id is required: getInt throws JSONException when it is missing. A null object throws
        // RuntimeException before any key is read.
        int id = jsonObject.getInt("id");
        // When a key is absent or its value is empty, the matching field stays null. Otherwise
        // percent escapes are decoded, so "a%20b" becomes "a b".
        if(jsonObject.has("nick")) {
            String nickName = jsonObject.getString("nick");
            if (StringTools.isNotEmpty(nickName)) {
                try {
                    comment.setNickName(URLDecoder.decode(nickName, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    LogTools.showLogA("uname decode fail");
                    comment.setNickName(nickName);
                }
            }
        }
        if(jsonObject.has("headurl")) {
            String headurl = jsonObject.getString("headurl");
            if (StringTools.isNotEmpty(headurl)) {
                try {
                    comment.setHeadurl(URLDecoder.decode(headurl, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    LogTools.showLogA("uname decode fail");
                    comment.setHeadurl(headurl);
                }
            }
        }
        // The id read at the start is stored as text, so 7 becomes "7".
        comment.setCommId(String.valueOf(id));
        return comment;
    }
}
