/*
 * Holds one multimedia block of a detail page. The object is filled through setters, and only the
 * app fields, ad id, pbig and vCode can be read back here. It does no parsing, defaulting or
 * checking, so strings stay null and ints stay 0 until set. Which fields hold values depends on
 * the kind of block, as listed above, and the other fields stay at their defaults.
 */
package com.alnedex.se.model.multimedia;

import java.util.ArrayList;

/**
 * Audio, video, book or app block of a detail page. App blocks fill the cp* fields, books
 * outher, type, label, textcount and copyrighter.
 */
public class Avb {

    /**
     * Stored by reference as given; no getter in this class returns it.
     */
    private ArrayList<Imgs> imgs;
    private int second;
    private int param_type;
    /**
     * An int, unlike cpversion, which is kept as text; both are stored without conversion.
     */
    private int vCode;
    private String adid;
    /**
     * The cp* fields hold the app block's data and stay null for the other kinds of block.
     */
    private String cppackage;
    private String cpclass;
    private String cpapk;
    private String cpmemo;
    private String cpname;
    private String pbig;
    private String originUrl;
    private String action;
    private String third_url;
    private String cpversion;
    private String downCount;
    private String origin;
    private String outher;
    private String type;
    private String label;
    private String textcount;
    private String copyrighter;

    public void setImgs(ArrayList<Imgs> imgs) {
        this.imgs = imgs;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setParam_type(int param_type) {
        this.param_type = param_type;
    }

    /**
     * The accessors keep the field's lower-case v: setvCode and getvCode.
     */
    public void setvCode(int vCode) {
        this.vCode = vCode;
    }

    public int getvCode() {
        return vCode;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getCppackage() {
        return cppackage;
    }

    public void setCppackage(String cppackage) {
        this.cppackage = cppackage;
    }

    public String getCpclass() {
        return cpclass;
    }

    public void setCpclass(String cpclass) {
        this.cpclass = cpclass;
    }

    public String getCpapk() {
        return cpapk;
    }

    public void setCpapk(String cpapk) {
        this.cpapk = cpapk;
    }

    public String getCpmemo() {
        return cpmemo;
    }

    public void setCpmemo(String cpmemo) {
        this.cpmemo = cpmemo;
    }

    public String getCpname() {
        return cpname;
    }

    public void setCpname(String cpname) {
        this.cpname = cpname;
    }

    public String getPbig() {
        return pbig;
    }

    public void setPbig(String pbig) {
        this.pbig = pbig;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setThird_url(String third_url) {
        this.third_url = third_url;
    }

    public void setCpversion(String cpversion) {
        this.cpversion = cpversion;
    }

    public void setDownCount(String downCount) {
        this.downCount = downCount;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setOuther(String outher) {
        this.outher = outher;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTextcount(String textcount) {
        this.textcount = textcount;
    }

    public void setCopyrighter(String copyrighter) {
        this.copyrighter = copyrighter;
    }

    /**
     * Download URL of the app package.
     */
    public String getPkUrl() {
        // Returns the same field as getCpapk, so both always give the same value and setCpapk
        // changes both.
        return cpapk;
    }
}
