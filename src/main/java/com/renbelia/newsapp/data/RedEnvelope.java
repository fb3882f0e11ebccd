/*
 * Carries a red envelope reply between Android components by making the top-level object and its
 * two nested objects, PkgBean and RecBean, Parcelable. Every number and date is kept as a String,
 * as in the sample payloads above each class. Each class writes its fields in one fixed order in
 * writeToParcel, and its CREATOR calls the Parcel constructor, which reads them back in that same
 * order. The nested objects are written inside the outer parcel, so writing one RedEnvelope
 * carries all three.
 */
package com.renbelia.newsapp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RedEnvelope implements Parcelable {

    /**
     * msg :
     * success : true
     * status : success
     * pkg : {"id":"2","user_id":"1","price":"10.01","num":"1","press_date":"2017-03-27 14:34:35","ms":"","max_price":"10.01","max_price_user_id":"1","min_price":"10.01","min_price_user_id":"1","create_time":"2017-03-27 14:32:21","last_time":"2017-03-27 15:22:48","status":"1","pid":"3","play":"0","receive":"0","name":"小猪最出秀","pic":"/renbelia/source/181cdd98-416e-4ae0-bd3f-131388 d81af1.jpg","createTimeStr":"3月27日 14:32"}
     * rec : {"id":"27","pid":"2","user_id":"16","price":"0","ismax":"0","ismin":"1","sort":"5","create_time":"2017-05-11 19:05:40","name":"","pic":"/renbelia/source/860c536f-7183-49fd-8e22-331d2bd88194.jpg","createTimeStr":"5月11日 19:04"}
     */

    public String msg;
    public boolean success;
    public String name;
    public String pic;
    public String status;
    public PkgBean pkg;
    public RecBean rec;

    /**
     * Leaves every field null or false, for code that fills the public fields directly.
     */
    public RedEnvelope() {
    }

    /**
     * Must read in exactly writeToParcel's order: msg, success, name, pic, status, pkg, rec. Any
     * other order puts values in the wrong fields or misreads the byte.
     */
    protected RedEnvelope(Parcel in) {
        msg = in.readString();
        // success travels as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        success = in.readByte() != 0;
        name = in.readString();
        pic = in.readString();
        status = in.readString();
        // The nested type's class loader lets the parcel find that type's CREATOR when rebuilding
        // it; a null pkg written by writeParcelable comes back as null.
        pkg = in.readParcelable(PkgBean.class.getClassLoader());
        rec = in.readParcelable(RecBean.class.getClassLoader());
    }

    /**
     * Android finds this static field by name when unparcelling; newArray returns an array of the
     * given size with null slots.
     */
    public static final Creator<RedEnvelope> CREATOR = new Creator<RedEnvelope>() {
        @Override
        public RedEnvelope createFromParcel(Parcel in) {
            return new RedEnvelope(in);
        }

        @Override
        public RedEnvelope[] newArray(int size) {
            return new RedEnvelope[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(status);
        // flags are passed on so the nested objects are written with the same context as the outer
        // one.
        dest.writeParcelable(pkg, flags);
        dest.writeParcelable(rec, flags);
    }

    /**
     * Parcelable mirror of the pkg object, with nineteen String fields.
     */
    public static class PkgBean implements Parcelable{
        /**
         * id : 2
         * user_id : 1
         * price : 10.01
         * num : 1
         * press_date : 2017-03-27 14:34:35
         * ms :
         * max_price : 10.01
         * max_price_user_id : 1
         * min_price : 10.01
         * min_price_user_id : 1
         * create_time : 2017-03-27 14:32:21
         * last_time : 2017-03-27 15:22:48
         * status : 1
         * pid : 3
         * play : 0
         * receive : 0
         * name : 小猪最出秀
         * pic : /renbelia/source/181cdd98-416e-4ae0-bd3f-131388 d81af1.jpg
         * createTimeStr : 3月27日 14:32
         */

        public String id;
        public String user_id;
        public String price;
        public String num;
        public String press_date;
        public String ms;
        public String max_price;
        public String max_price_user_id;
        public String min_price;
        public String min_price_user_id;
        public String create_time;
        public String last_time;
        public String status;
        public String pid;
        public String play;
        public String receive;
        public String name;
        public String pic;
        public String createTimeStr;

        public PkgBean() {
        }

        /**
         * Reads the nineteen strings in the order writeToParcel writes them, from id to
         * createTimeStr; a new field has to be added at the same position in both methods.
         */
        protected PkgBean(Parcel in) {
            id = in.readString();
            user_id = in.readString();
            price = in.readString();
            num = in.readString();
            press_date = in.readString();
            ms = in.readString();
            max_price = in.readString();
            max_price_user_id = in.readString();
            min_price = in.readString();
            min_price_user_id = in.readString();
            create_time = in.readString();
            last_time = in.readString();
            status = in.readString();
            pid = in.readString();
            play = in.readString();
            receive = in.readString();
            name = in.readString();
            pic = in.readString();
            createTimeStr = in.readString();
        }

        public static final Creator<PkgBean> CREATOR = new Creator<PkgBean>() {
            @Override
            public PkgBean createFromParcel(Parcel in) {
                return new PkgBean(in);
            }

            @Override
            public PkgBean[] newArray(int size) {
                return new PkgBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the parcel layout: price is the third string written, so the
            // constructor's third readString must be price.
            dest.writeString(id);
            dest.writeString(user_id);
            dest.writeString(price);
            dest.writeString(num);
            dest.writeString(press_date);
            dest.writeString(ms);
            dest.writeString(max_price);
            dest.writeString(max_price_user_id);
            dest.writeString(min_price);
            dest.writeString(min_price_user_id);
            dest.writeString(create_time);
            dest.writeString(last_time);
            dest.writeString(status);
            dest.writeString(pid);
            dest.writeString(play);
            dest.writeString(receive);
            dest.writeString(name);
            dest.writeString(pic);
            dest.writeString(createTimeStr);
        }
    }

    /**
     * Parcelable mirror of the rec object, with eleven String fields.
     */
    public static class RecBean implements Parcelable{
        /**
         * id : 27
         * pid : 2
         * user_id : 16
         * price : 0
         * ismax : 0
         * ismin : 1
         * sort : 5
         * create_time : 2017-05-11 19:05:40
         * name :
         * pic : /renbelia/source/860c536f-7183-49fd-8e22-331d2bd88194.jpg
         * createTimeStr : 5月11日 19:04
         */

        public String id;
        public String pid;
        public String user_id;
        public String price;
        public String ismax;
        public String ismin;
        public String sort;
        public String create_time;
        public String name;
        public String pic;
        public String createTimeStr;

        public RecBean() {
        }

        /**
         * Same rule as PkgBean: eleven reads that match writeToParcel's eleven writes one for one.
         */
        protected RecBean(Parcel in) {
            id = in.readString();
            pid = in.readString();
            user_id = in.readString();
            price = in.readString();
            ismax = in.readString();
            ismin = in.readString();
            sort = in.readString();
            create_time = in.readString();
            name = in.readString();
            pic = in.readString();
            createTimeStr = in.readString();
        }

        /**
         * Needed because RedEnvelope reads rec through readParcelable, which resolves this
         * CREATOR.
         */
        public static final Creator<RecBean> CREATOR = new Creator<RecBean>() {
            @Override
            public RecBean createFromParcel(Parcel in) {
                return new RecBean(in);
            }

            @Override
            public RecBean[] newArray(int size) {
                return new RecBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(pid);
            dest.writeString(user_id);
            dest.writeString(price);
            dest.writeString(ismax);
            dest.writeString(ismin);
            dest.writeString(sort);
            dest.writeString(create_time);
            dest.writeString(name);
            dest.writeString(pic);
            dest.writeString(createTimeStr);
        }
    }

}
