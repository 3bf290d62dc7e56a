/*
 * Holds a web-link ad's images, target URL, text and ad id. It only stores what its setters
 * receive and does no parsing or checking.
 */
package com.alnedex.se.model.multimedia;

import java.util.ArrayList;

/**
 * Web-link ad of a detail page.
 */
public class AdLink {

    private ArrayList<Imgs> imgs;
    private String url;
    private String word;
    private String adid;

    /**
     * The list reference is stored as given, so later changes to the caller's list show up here.
     */
    public void setImgs(ArrayList<Imgs> imgs) {
        this.imgs = imgs;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
