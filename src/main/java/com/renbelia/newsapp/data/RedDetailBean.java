/*
 * Mirrors the receive_info response as plain getter-setter beans with no logic: a top-level name
 * and picture, one nested PkgBean, one InfoBean and a list of DataBean rows. Every nested class is
 * static, so each can be created on its own without an outer instance, as a reflection-based JSON
 * parser needs. Amounts such as prices and gold are kept as strings, so callers parse them before
 * doing arithmetic.
 */
package com.renbelia.newsapp.data;

import java.util.List;

/**
 * 红包详情（receive_info）
 */
public class RedDetailBean {
    private String name;
    private String pic;
    /**
     * Null until setPkg is called with a value; nothing here creates a default.
     */
    private PkgBean pkg;
    private InfoBean info;
    /**
     * Holds one DataBean per entry; it is null rather than empty until setData is called.
     */
    private List<DataBean> data;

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

    public PkgBean getPkg() {
        return pkg;
    }

    public void setPkg(PkgBean pkg) {
        this.pkg = pkg;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class PkgBean {
        /**
         * Both the count and the price are strings, not numbers.
         */
        private String num;
        private String price;

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    public static class InfoBean {
        /**
         * The field name starts with get, so the bean accessors come out as getGetPrice and
         * setGetPrice; renaming the field changes those method names too.
         */
        private String getPrice;
        /**
         * ms and receivedNum are ints, while time, lastTime and the gold value are strings; this
         * bean does no conversion between them.
         */
        private int ms;
        private String time;
        private int receivedNum;
        private String receivedGold;
        private String lastTime;
        private String lastPid;

        public String getGetPrice() {
            return getPrice;
        }

        public void setGetPrice(String getPrice) {
            this.getPrice = getPrice;
        }

        public int getMs() {
            return ms;
        }

        public void setMs(int ms) {
            this.ms = ms;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getReceivedNum() {
            return receivedNum;
        }

        public void setReceivedNum(int receivedNum) {
            this.receivedNum = receivedNum;
        }

        public String getReceivedGold() {
            return receivedGold;
        }

        public void setReceivedGold(String receivedGold) {
            this.receivedGold = receivedGold;
        }

        public String getLastTime() {
            return lastTime;
        }

        public void setLastTime(String lastTime) {
            this.lastTime = lastTime;
        }

        public String getLastPid() {
            return lastPid;
        }

        public void setLastPid(String lastPid) {
            this.lastPid = lastPid;
        }
    }

    public static class DataBean {
        private String name;
        private String pic;
        private String price;
        /**
         * Int flag kept exactly as set; this class attaches no meaning to its values.
         */
        private int ismin;
        /**
         * Creation time is held as a string, not a date type.
         */
        private String createTimeStr;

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
