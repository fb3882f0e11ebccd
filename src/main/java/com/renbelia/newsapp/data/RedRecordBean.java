/*
 * Wraps the get_list and grant_list responses as a single data list of RecordItem rows, each a
 * plain getter-setter bean. RecordItem carries the same name, picture, price, ismin and
 * createTimeStr fields as RedDetailBean.DataBean, plus a string id and pid.
 */
package com.renbelia.newsapp.data;

import java.util.List;

/**
 * 红包记录（get_list / grant_list）
 */
public class RedRecordBean {
    /**
     * Null, not empty, until setData is called, so callers check it before iterating.
     */
    private List<RecordItem> data;

    public List<RecordItem> getData() {
        return data;
    }

    public void setData(List<RecordItem> data) {
        this.data = data;
    }

    /**
     * Static so it can be created without an outer RedRecordBean, as a reflection-based parser
     * needs.
     */
    public static class RecordItem {
        private String id;
        private String pid;
        private String name;
        private String pic;
        /**
         * Price stays a string; parse it before any arithmetic.
         */
        private String price;
        private int ismin;
        private String createTimeStr;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getIsmin() {
            return ismin;
        }

        public void setIsmin(int ismin) {
            this.ismin = ismin;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public void setCreateTimeStr(String createTimeStr) {
            this.createTimeStr = createTimeStr;
        }
    }
}
