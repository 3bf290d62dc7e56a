/*
 * Holds the data for one banner entry: an action code, its images, a link, an ad id, a pk value
 * and an apk URL. Values arrive through the five-argument constructor or the setters.
 */
package com.alnedex.se.model.multimedia;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable {

    private int action;
    private Imgs imges;
    private String link;
    private String adid;
    private String pk;
    private String apkurl;

    public Banner() {
    }

    /**
     * adid is not a constructor argument and stays null until setAdid is called.
     */
    public Banner(int action, Imgs imges, String link, String pk, String apkurl) {
        this.action = action;
        this.imges = imges;
        this.link = link;
        this.pk = pk;
        this.apkurl = apkurl;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Imgs getImges() {
        return imges;
    }

    public void setImges(Imgs imges) {
        this.imges = imges;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
