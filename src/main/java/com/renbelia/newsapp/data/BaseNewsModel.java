/*
 * Holds one news entry as read from the server and passed between screens; because it is
 * Serializable, MainActivity can put the whole object into an Intent extra for DetailActivity.
 * Identity rests on id alone: equals and hashCode ignore every other field, so two entries with
 * the same id count as one in sets and list lookups.
 */
package com.renbelia.newsapp.data;

import java.io.Serializable;

/**
 * 新闻条目。showType：1 标题+图片，2 三张图片，3 大图；item_type 2 为广告；news_type 2 为视频。
 */
public class BaseNewsModel implements Serializable {
    private String id;
    private String title;
    private String url;
    private String icon;
    /**
     * Kept as one string; this class does not split it into separate image addresses.
     */
    private String imgs;
    private String dates;
    private int showType;
    private int item_type;
    private int news_type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public int getNews_type() {
        return news_type;
    }

    public void setNews_type(int news_type) {
        this.news_type = news_type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseNewsModel that = (BaseNewsModel) o;
        // Two entries with null ids are equal; a null id against a set id is not.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, and the same id gives the same hash.
        return id != null ? id.hashCode() : 0;
    }
}
