/*
 * Holds a phone-call ad's images, number, text and ad id. It only stores what its setters receive
 * and does no parsing or checking.
 */
package com.alnedex.se.model.multimedia;

import java.util.ArrayList;

/**
 * Phone-call ad of a detail page.
 */
public class AdPhone {

    private ArrayList<Imgs> imgs;
    private String num;
    private String word;
    private String adid;

    public void setImgs(ArrayList<Imgs> imgs) {
        this.imgs = imgs;
    }

    /**
     * Returned as the text it was set with; nothing here formats or checks it.
     */
    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }
}
