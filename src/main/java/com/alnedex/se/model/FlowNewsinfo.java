/*
 * Holds one feed item: the values read from a server JSON object, plus the time it was fetched and
 * the id and time the favourites table stores. parse builds an item from JSON, getTime formats its
 * age against the fetch time, and the Parcelable part copies every field so an item can move
 * between components. The parcel writer and the CREATOR must handle the fields in exactly the same
 * order. setId is the single place that keeps id and newsId equal.
 */
package com.alnedex.se.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.alnedex.se.model.multimedia.Imgs;
import com.alnedex.se.tools.StringTools;

import org.json.JSONObject;

/**
 * One news item of the feed. Also a row of the local favourites table (FlyshareDb), whose
 * columns newsId and collectTime are kept here.
 */
public class FlowNewsinfo implements Parcelable {

    /** Score; the highest above 1.1 with a wide image becomes the banner. */
    public float s;

    /**
     * Always set through setId, in parse and in the CREATOR, so newsId follows it.
     */
    private String id;
    private String title;
    private int type;
    /** 0 open the detail, 1 web link (linkUrl), 2 H5. */
    private int action;
    /**
     * Epoch milliseconds, as getTime passes it straight to DateUtils.
     */
    private long tm;
    /** Time the item was fetched, the reference of getTime. */
    private long ctm;
    private String src;
    private String imgurl;
    private Imgs imgs;
    private int banner;
    private String linkUrl;
    private String channel;
    private String lable;
    private int favorite;
    private int share;
    private int detailImgNum;
    private String snippet;
    private String ua;
    private String rf;
    private int bp;
    private String opw;
    /**
     * Not read by parse; only setPnum and the parcel set it.
     */
    private int pnum;

    /**
     * Copy of id under the favourites column name; the parcel does not carry it, and setId
     * restores it.
     */
    private String newsId;
    /**
     * Defaults to the moment the object is built; the parcel carries it so a restored item keeps
     * its first value.
     */
    private long collectTime = System.currentTimeMillis();

    public FlowNewsinfo() {
    }

    /**
     * Reads one feed item; every key but "id" may be missing. Returns null without an id.
     */
    public static FlowNewsinfo parse(JSONObject obj, long ctm) {
        String id = obj.optString("id");
        // optString gives "" for a missing key, so a missing id and an empty id are both rejected
        // here.
        if (StringTools.isEmpty(id)) {
            return null;
        }
        FlowNewsinfo info = new FlowNewsinfo();
        info.setId(id);
        // ctm has no setter, so only parse, the CREATOR or the default zero set it.
        info.ctm = ctm;
        info.setTitle(obj.optString("title"));
        info.setType(obj.optInt("type"));
        info.setAction(obj.optInt("action"));
        info.setTm(obj.optLong("tm"));
        info.setSrc(obj.optString("src"));
        info.setImgurl(obj.optString("imgurl"));
        info.setBanner(obj.optInt("banner"));
        // A missing or non-numeric score reads as 0, which can never pass the 1.1 banner
        // threshold.
        info.s = (float) obj.optDouble("s", 0);
        // The JSON keys differ from the field names here: "link" feeds linkUrl and "imgnum" feeds
        // detailImgNum.
        info.linkUrl = obj.optString("link");
        info.channel = obj.optString("channel");
        info.lable = obj.optString("lable");
        info.setFavorite(obj.optInt("favorite"));
        info.setShare(obj.optInt("share"));
        info.setDetailImgNum(obj.optInt("imgnum"));
        info.setSnippet(obj.optString("snippet"));
        info.ua = obj.optString("ua");
        info.rf = obj.optString("rf");
        info.bp = obj.optInt("bp");
        info.opw = obj.optString("opw");
        // Without an "imgs" object the field stays null, so callers must expect null from getImgs.
        JSONObject imgs = obj.optJSONObject("imgs");
        if (imgs != null) {
            info.setImgs(Imgs.parse(imgs));
        }
        return info;
    }

    /**
     * Age of the item at fetch time, e.g. "5 minutes ago", in the device language.
     */
    public String getTime() {
        // ctm is fixed when the item is fetched, so the text does not grow as the item stays on
        // screen; ctm is 0 only for items not built by parse or the parcel, and those are compared
        // with the current time.
        long now = ctm != 0 ? ctm : System.currentTimeMillis();
        // Times are compared with minute resolution, e.g. tm two hours before ctm gives "2 hours
        // ago".
        return DateUtils.getRelativeTimeSpanString(tm, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        this.newsId = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getTm() {
        return tm;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public Imgs getImgs() {
        return imgs;
    }

    public void setImgs(Imgs imgs) {
        this.imgs = imgs;
    }

    public int getBanner() {
        return banner;
    }

    public void setBanner(int banner) {
        this.banner = banner;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getDetailImgNum() {
        return detailImgNum;
    }

    public void setDetailImgNum(int detailImgNum) {
        this.detailImgNum = detailImgNum;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setPnum(int pnum) {
        this.pnum = pnum;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getLable() {
        return lable;
    }

    public String getUa() {
        return ua;
    }

    public String getRf() {
        return rf;
    }

    public int getBp() {
        return bp;
    }

    public String getOpw() {
        return opw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in createFromParcel one for one; adding a field
        // means writing and reading it at the same position.
        dest.writeFloat(s);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(action);
        dest.writeLong(tm);
        dest.writeLong(ctm);
        dest.writeString(src);
        dest.writeString(imgurl);
        // writeParcelable also records the class name, which is why the reader passes the Imgs
        // class loader.
        dest.writeParcelable(imgs, flags);
        dest.writeInt(banner);
        dest.writeString(linkUrl);
        dest.writeString(channel);
        dest.writeString(lable);
        dest.writeInt(favorite);
        dest.writeInt(share);
        dest.writeInt(detailImgNum);
        dest.writeString(snippet);
        dest.writeString(ua);
        dest.writeString(rf);
        dest.writeInt(bp);
        dest.writeString(opw);
        dest.writeInt(pnum);
        dest.writeLong(collectTime);
    }

    public static final Creator<FlowNewsinfo> CREATOR = new Creator<FlowNewsinfo>() {
        @Override
        public FlowNewsinfo createFromParcel(Parcel in) {
            FlowNewsinfo info = new FlowNewsinfo();
            info.s = in.readFloat();
            // Goes through setId, not the field, so newsId is rebuilt even though it was never
            // written.
            info.setId(in.readString());
            info.title = in.readString();
            info.type = in.readInt();
            info.action = in.readInt();
            info.tm = in.readLong();
            info.ctm = in.readLong();
            info.src = in.readString();
            info.imgurl = in.readString();
            info.imgs = in.readParcelable(Imgs.class.getClassLoader());
            info.banner = in.readInt();
            info.linkUrl = in.readString();
            info.channel = in.readString();
            info.lable = in.readString();
            info.favorite = in.readInt();
            info.share = in.readInt();
            info.detailImgNum = in.readInt();
            info.snippet = in.readString();
            info.ua = in.readString();
            info.rf = in.readString();
            info.bp = in.readInt();
            info.opw = in.readString();
            info.pnum = in.readInt();
            info.collectTime = in.readLong();
            return info;
        }

        @Override
        public FlowNewsinfo[] newArray(int size) {
            return new FlowNewsinfo[size];
        }
    };
}
