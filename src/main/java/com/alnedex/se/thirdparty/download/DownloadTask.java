/*
 * Mutable holder of one download's URL, name and id. The manager derives both the id and the saved
 * file name from the URL.
 */
package com.alnedex.se.thirdparty.download;

/**
 * A file to fetch: its URL and a display name. The id is the URL's MD5 unless the manager's
 * DownloadTaskIDCreator gives another.
 */
public class DownloadTask {

    private String id;
    private String url;
    private String name;

    public String getId() {
        return id;
    }

    /**
     * Package-private, so only code in this package, such as DownloadManager, assigns ids.
     */
    void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
