/*
 * Wraps a FlowNewsinfo parsed from a detail page's recommendation array and exposes the fields
 * that list shows. It adds a read flag that lives only on this object. parse does the JSON work
 * and every getter delegates to the wrapped item.
 */
package com.alnedex.se.model;

import com.alnedex.se.model.multimedia.Imgs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A recommended article under a detail page. Items have the keys of feed items.
 */
public class Recommend {

    /**
     * Final and set once; Recommend never changes it.
     */
    private final FlowNewsinfo info;
    /**
     * Not part of the JSON and false on creation, so it resets whenever the list is parsed again.
     */
    private boolean read;

    private Recommend(FlowNewsinfo info) {
        this.info = info;
    }

    /**
     * Items that are not objects or have no id are left out.
     */
    public static ArrayList<Recommend> parse(JSONArray array) {
        ArrayList<Recommend> list = new ArrayList<Recommend>();
        // One fetch time for the whole batch, so every item's getTime is measured from the same
        // moment.
        long ctm = System.currentTimeMillis();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and FlowNewsinfo.parse
            // gives null for one without an id; both are skipped.
            JSONObject obj = array.optJSONObject(i);
            FlowNewsinfo info = obj == null ? null : FlowNewsinfo.parse(obj, ctm);
            if (info != null) {
                list.add(new Recommend(info));
            }
        }
        return list;
    }

    public String getId() {
        return info.getId();
    }

    /** 0 open the article, 1 open the link. */
    public int getAction() {
        return info.getAction();
    }

    public int getType() {
        return info.getType();
    }

    public String getTitle() {
        return info.getTitle();
    }

    public long getTm() {
        return info.getTm();
    }

    public String getSrc() {
        return info.getSrc();
    }

    public String getSnippet() {
        return info.getSnippet();
    }

    public Imgs getImgs() {
        return info.getImgs();
    }

    public String getImgUrl() {
        return info.getImgurl();
    }

    public int getShareNum() {
        // Field names differ here: share count comes from the item's "share" and the favourite
        // count from "favorite".
        return info.getShare();
    }

    public int getFavNum() {
        return info.getFavorite();
    }

    public int getDetailImgsNum() {
        return info.getDetailImgNum();
    }

    public String getLink() {
        return info.getLinkUrl();
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
