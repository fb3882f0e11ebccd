/*
 * Holds one set of values for the remain table that DBHelper creates: content id, remaining time
 * and user id, all strings.
 */
package com.renbelia.newsapp.data;

public class RemainBean {
    private String content_id;
    private String remaintime;
    private String user_id;

    /**
     * Arguments run content_id, remaintime, user_id, which is not the table's column order of
     * content_id, user_id, remaintime.
     */
    public RemainBean(String content_id, String remaintime, String user_id) {
        this.content_id = content_id;
        this.remaintime = remaintime;
        this.user_id=user_id;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public String getRemaintime() {
        return remaintime;
    }

    public void setRemaintime(String remaintime) {
        this.remaintime = remaintime;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
