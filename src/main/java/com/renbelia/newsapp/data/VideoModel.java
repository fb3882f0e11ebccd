/*
 * Holds one video entry: content id, title, mp4 address, cover picture and source name. Equality
 * and hashing use content_id alone, so a list check such as contains treats two entries with the
 * same content_id as the same video.
 */
package com.renbelia.newsapp.data;

public class VideoModel {
    private String content_id;
    private String title;
    private String mp4;
    private String pic;
    private String source_name;

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMp4() {
        return mp4;
    }

    public void setMp4(String mp4) {
        this.mp4 = mp4;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoModel that = (VideoModel) o;
        // Two null content_ids are equal; a null against a set value is not.
        return content_id != null ? content_id.equals(that.content_id) : that.content_id == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null content_id hashes to 0.
        return content_id != null ? content_id.hashCode() : 0;
    }
}
