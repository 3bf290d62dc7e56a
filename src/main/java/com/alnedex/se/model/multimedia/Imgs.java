/*
 * Parcelable value for one image's format, size and addresses, built from JSON by parse or from a
 * Parcel by CREATOR. The array overload only unwraps element 0 and hands it to the object
 * overload. writeToParcel and createFromParcel must keep the same field order (fm, wd, hg, url,
 * surl), or values land in the wrong fields.
 */
package com.alnedex.se.model.multimedia;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image: format ("jpg", "gif"...), width, height and URL; a gif also has a still image surl.
 */
public class Imgs implements Parcelable {

    private String fm;
    private int wd;
    private int hg;
    private String url;
    private String surl;

    public Imgs(String fm, int wd, int hg, String url) {
        this.fm = fm;
        this.wd = wd;
        this.hg = hg;
        this.url = url;
    }

    /**
     * Reads {"fm","wd","hg","url"[,"surl"]}.
     */
    public static Imgs parse(JSONObject object) {
        // optString and optInt never throw on a missing key: an absent "fm" or "url" becomes ""
        // and an absent "wd" or "hg" becomes 0.
        Imgs imgs = new Imgs(object.optString("fm"), object.optInt("wd"), object.optInt("hg"),
                object.optString("url"));
        // With null as the default, surl stays null rather than "" when the key is absent.
        imgs.setSurl(object.optString("surl", null));
        return imgs;
    }

    /**
     * The first image of the array; throws when it is empty.
     */
    public static Imgs parse(JSONArray array) throws JSONException {
        return parse(array.getJSONObject(0));
    }

    public int getWd() {
        return wd;
    }

    public int getHg() {
        return hg;
    }

    public String getUrl() {
        return url;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fm);
        dest.writeInt(wd);
        dest.writeInt(hg);
        dest.writeString(url);
        dest.writeString(surl);
    }

    public static final Creator<Imgs> CREATOR = new Creator<Imgs>() {
        @Override
        public Imgs createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these reads consume fm, wd, hg and url in
            // the order writeToParcel wrote them.
            Imgs imgs = new Imgs(source.readString(), source.readInt(), source.readInt(), source.readString());
            imgs.setSurl(source.readString());
            return imgs;
        }

        @Override
        public Imgs[] newArray(int size) {
            return new Imgs[size];
        }
    };
}
