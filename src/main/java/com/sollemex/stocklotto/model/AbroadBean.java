/*
 * A mutable holder filled through setters. Its row list starts empty and grows only through
 * addMore. getMore returns that same list, so a caller's changes to it reach the bean. MoreBean
 * rows are immutable pairs of name and number, fixed in the constructor.
 */
package com.sollemex.stocklotto.model;

import java.util.ArrayList;

/**
 * One date of abroad index results with its name/number rows. A bean whose dateName is "ads"
 * marks an ad row.
 */
public class AbroadBean {
    private String id;
    private String date;
    private String dateName;
    /**
     * Initialized here, so getMore never returns null, even for an ad bean with no rows.
     */
    private ArrayList<MoreBean> more = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateName() {
        return dateName;
    }

    public void setDateName(String dateName) {
        this.dateName = dateName;
    }

    public ArrayList<MoreBean> getMore() {
        return more;
    }

    public void addMore(MoreBean moreBean) {
        more.add(moreBean);
    }

    public static class MoreBean {
        private final String name;
        private final String number;

        public MoreBean(String name, String number) {
            this.name = name;
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }
    }
}
