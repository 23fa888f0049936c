/*
 * Read-only result holder: four string fields describe the car as a whole, and data holds one
 * DataBean per record, each with seven string fields. Nothing in either class assigns the fields,
 * so they stay null unless filled reflectively, and getData returns the stored list itself, null
 * when absent rather than empty. Totals are strings, so summing or comparing them needs parsing
 * first.
 */
package com.dallavan.app.net.bean;

import java.util.List;

/**
 * Violation query result of one car: totals and the records in data.
 */
public class CarIllegalInfo {

    private String cph;
    private String wzts;
    private String wzfkhj;
    private String wzjfhj;
    private List<DataBean> data;

    public String getCph() {
        return cph;
    }

    public String getWzts() {
        return wzts;
    }

    public String getWzfkhj() {
        return wzfkhj;
    }

    public String getWzjfhj() {
        return wzjfhj;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One violation record.
     */
    public static class DataBean {

        private String wzsj;
        private String wzjf;
        private String wzfk;
        private String cjjg;
        private String wzxw;
        private String wfdm;
        private String wzdd;

        public String getWzsj() {
            return wzsj;
        }

        public String getWzjf() {
            return wzjf;
        }

        public String getWzfk() {
            return wzfk;
        }

        public String getCjjg() {
            return cjjg;
        }

        public String getWzxw() {
            return wzxw;
        }

        public String getWfdm() {
            return wfdm;
        }

        public String getWzdd() {
            return wzdd;
        }
    }
}
