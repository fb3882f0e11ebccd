/*
 * Carries the share parameters a page passes in as nine plain string fields with getters and
 * setters. Nothing here checks, trims or fills defaults, so any field the page leaves out stays
 * null and the code reading it has to handle that.
 */
package com.renbelia.newsapp.data;

/**
 * 页面传来的分享参数
 */
public class ShareModel {
    /**
     * type and to are free strings here; this class does not restrict them to any set of values.
     */
    private String type;
    private String title;
    private String url;
    private String pic;
    private String description;
    private String userid;
    private String appid;
    /**
     * appid and appsecret arrive from the page with the other fields; this class keeps them in
     * memory only and writes them nowhere.
     */
    private String appsecret;
    private String to;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
