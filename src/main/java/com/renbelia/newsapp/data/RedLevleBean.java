/*
 * Holds a list of level entries with a success flag and a status. Each DataBean carries one
 * entry's id, name, price, max and min price, play and num values, picture path and creation time,
 * all as strings. It is not Parcelable, unlike RedEnvelope.
 */
package com.renbelia.newsapp.data;

import java.util.List;

public class RedLevleBean {
    /**
     * success : true
     * status : success
     * data : [{"id":"1","name":"第一层","price":"0.1","max_price":"0.1","min_price":"0","play":"1","num":"1","pic":"/renbelia/source/07173f39-64e1-4c31-a2b4-35f6c12bb30c.jpg","create_time":"2017-02-14 17:15:24.0"},{"id":"2","name":"第二层","price":"1","max_price":"1","min_price":"0.1","play":"1","num":"4","pic":"/renbelia/source/182426d2-508e-47f4-9e69-2e1d20164ef5.jpg","create_time":"2017-02-14 17:15:24.0"},{"id":"3","name":"第三层","price":"5","max_price":"5","min_price":"1","play":"1","num":"4","pic":"/renbelia/source/181cdd98-416e-4ae0-bd3f-131388d81af1.jpg","create_time":"2017-02-14 17:15:24.0"},{"id":"4","name":"第四层","price":"10","max_price":"10","min_price":"5","play":"1","num":"7","pic":"/renbelia/source/fcf79498-d60c-48cf-840c-2b3d3c106dbb.jpg","create_time":"2017-02-14 17:15:24.0"}]
     */

    public boolean success;
    public String status;
    /**
     * In the sample, entries rise in price and each min_price equals the previous max_price, e.g.
     * 0.1 then 1 then 5; nothing in this class enforces that.
     */
    public List<DataBean> data;

    /**
     * Numeric fields stay strings, so any comparison or sum needs parsing first.
     */
    public static class DataBean {
        /**
         * id : 1
         * name : 第一层
         * price : 0.1
         * max_price : 0.1
         * min_price : 0
         * play : 1
         * num : 1
         * pic : /renbelia/source/07173f39-64e1-4c31-a2b4-35f6c12bb30c.jpg
         * create_time : 2017-02-14 17:15:24.0
         */

        public String id;
        public String name;
        public String price;
        public String max_price;
        public String min_price;
        public String play;
        public String num;
        public String pic;
        public String create_time;
    }
}
