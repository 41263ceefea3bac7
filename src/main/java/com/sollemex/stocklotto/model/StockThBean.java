/*
 * Serializable record of seven String fields plus a list of name/number pairs held as MoreBean
 * objects. Serializing the whole object works only because ArrayList and MoreBean are both
 * Serializable. No serialVersionUID is declared, so the JVM computes one from the class structure.
 * Adding or removing a field can therefore stop previously serialized instances from
 * deserializing.
 */
package com.sollemex.stocklotto.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StockThBean implements Serializable {

    String stock_thai_id;
    String dateName;

    public String getStock_thai_id() {
        return stock_thai_id;
    }

    public void setStock_thai_id(String stock_thai_id) {
        this.stock_thai_id = stock_thai_id;
    }

    public String getDateName() {
        return dateName;
    }

    public void setDateName(String dateName) {
        this.dateName = dateName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOpen_am() {
        return open_am;
    }

    public void setOpen_am(String open_am) {
        this.open_am = open_am;
    }

    public String getClose_am() {
        return close_am;
    }

    public void setClose_am(String close_am) {
        this.close_am = close_am;
    }

    public String getOpen_pm() {
        return open_pm;
    }

    public void setOpen_pm(String open_pm) {
        this.open_pm = open_pm;
    }

    public String getClose_pm() {
        return close_pm;
    }

    public void setClose_pm(String close_pm) {
        this.close_pm = close_pm;
    }

    String date;
    String open_am;
    String close_am;
    String open_pm;
    String close_pm;

    public ArrayList<MoreBean> getMore() {
        return more;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getMore. A null stays null.
     */
    public void setMore(ArrayList<MoreBean> more) {
        this.more = more;
    }

    ArrayList<MoreBean> more;

    /**
     * A static nested class holds no reference to an outer StockThBean. It has no setters, and its
     * two values are set once in the constructor, though the package-private fields can still be
     * written from within this package.
     */
    public static class MoreBean implements Serializable {
        String name;
        String number;

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public MoreBean(String name, String number) {
            this.name = name;
            this.number = number;

        }
    }

}
