/*
 * A plain mutable holder. select is false until set, and DateListAdapter rewrites it so that only
 * the tapped bean in its list stays true.
 */
package com.sollemex.stocklotto.model;

/**
 * One draw date for the date picker: date as yyyy-MM-dd, date_str its Thai text, select whether it
 * is the picked one.
 */
public class DateBean {
    private String date;
    private String date_str;
    /**
     * Written by the adapter on each tap and read back on bind to mark the row.
     */
    private boolean select;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_str() {
        return date_str;
    }

    public void setDate_str(String date_str) {
        this.date_str = date_str;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
