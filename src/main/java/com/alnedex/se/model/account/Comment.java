/*
 * Holds one comment record, built either from a server JSON object by parse or rebuilt from a
 * Parcel by CREATOR. parse URL-decodes the user name and avatar fields and keeps the raw text when
 * decoding fails. writeToParcel and createFromParcel must move the same fields in the same order.
 * commnum and flagPosition are set only through their setters: neither parse nor the Parcel
 * carries them, so they read 0 on a copy that came through a Parcel.
 */
package com.alnedex.se.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable {
    /**
     * 评论ID
     */
    private String id;
    private int commnum; //评论数量
    private long flagPosition;
    public int getCommnum() {
        return commnum;
    }

    public void setCommnum(int commnum) {
        this.commnum = commnum;
    }

    public long getFlagPosition() {
        return flagPosition;
    }

    public void setFlagPosition(long flagPosition) {
        this.flagPosition = flagPosition;
    }




    /**
     * 用户名，已经经过UTF-8编码
     */
    private String uName;

    /**
     * 用户头像, 已经经过UTF-8编码
     */
    private String uHurl;

    /**
     * 评论内容
     */
    private String content;

    /**
     * Starts at -1 and stays -1 for objects built by parse; the Parcel carries it, so a parcelled
     * copy keeps whatever value a caller set.
     */
    private int currentState = -1;//comment state, -1 by default


    /**
     * 评论时间
     */
    private long tm;

    /**
     * 评论点赞数
     */
    private int like;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuHurl() {
        return uHurl;
    }

    public void setuHurl(String uHurl) {
        this.uHurl = uHurl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTm() {
        return tm;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }


    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }
    /**
     * Keys id, like, tm, uname, content and uhurl are all required: getLong, getInt and getString
     * throw JSONException when a key is missing, and a null object throws RuntimeException. The
     * numeric id is stored as text, so 42 becomes "42".
     */
    public static Comment parse(JSONObject jsonObject) throws JSONException{
        if (jsonObject == null) throw new RuntimeException("jsonObject don't be null");
        long id = jsonObject.getLong("id");
        int like = jsonObject.getInt("like");
        long tm = jsonObject.getLong("tm");
        String uName = jsonObject.getString("uname");
        String content = jsonObject.getString("content");
        String uHurl = jsonObject.getString("uhurl");
        Comment comment = new Comment();
        comment.setId(String.valueOf(id));
        comment.setLike(like);
        comment.setContent(content);
        comment.setTm(tm);
        // An empty or absent name leaves uName null rather than empty. Decoding turns percent
        // escapes and '+' into characters, so "a%20b+c" becomes "a b c". On any exception the
        // undecoded text is stored instead.
        if(StringTools.isNotEmpty(uName)){
            try{
                comment.setuName(URLDecoder.decode(uName, "utf-8"));
            } catch (UnsupportedEncodingException e){
                LogTools.showLogA("uname decode fail");
                comment.setuName(uName);
            } catch (IllegalArgumentException e){
                LogTools.showLogA("uname decode fail");
                comment.setuName(uName);
            }catch (Exception e){
                LogTools.showLogA("uname decode fail");
                comment.setuName(uName);
            }
        }
        // Only UnsupportedEncodingException falls back to the raw text here; an
        // IllegalArgumentException from a malformed escape is not caught and leaves parse.
        if(StringTools.isNotEmpty(uHurl)){
            try{
                comment.setuHurl(URLDecoder.decode(uHurl, "utf-8"));
            } catch (UnsupportedEncodingException e){
                LogTools.showLogA("uname decode fail");
                comment.setuHurl(uHurl);
            }
        }
        return comment;
    }


    @Override
    public String toString() {
        // Plain concatenation, so a null name shows as the text "null" in front of the content.
        return this.uName+this.content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, uName, uHurl, content, tm, like, currentState must match the read
        // order in createFromParcel exactly, because a Parcel has no field names.
        dest.writeString(id);
        dest.writeString(uName);
        dest.writeString(uHurl);
        dest.writeString(content);
        dest.writeLong(tm);
        dest.writeInt(like);
        dest.writeInt(currentState);
    }
    /**
     * Android looks up this static field by name to rebuild Comment objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }

        @Override
        public Comment createFromParcel(Parcel source) {
            Comment comment = new Comment();
            comment.setId(source.readString());
            comment.setuName(source.readString());
            comment.setuHurl(source.readString());
            comment.setContent(source.readString());
            comment.setTm(source.readLong());
            comment.setLike(source.readInt());
            comment.setCurrentState(source.readInt());
            return comment;
        }
    };


}
