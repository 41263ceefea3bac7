/*
 * Holds one record of eight String values, each with a plain getter and setter that store and
 * return the value unchanged, with no validation or conversion. Every field starts as null until
 * set. The fields have no access modifier, so other classes in this package can read or write them
 * directly without going through the accessors.
 */
package com.sollemex.stocklotto.model;

public class HanoiBean {
    /**
     * JavaBeans introspection turns getDate_no into the property date_no, which matches the field
     * name exactly; renaming only the field or only its accessor pair splits the two names.
     */
    String date_no;
    String date_str;
    String date;
    String num_three;
    String num_two;
    String type;
    String num_four;
    String num_two_up;

    /**
     * Numbers are kept as String, so a leading zero such as "05" is preserved where an int would
     * drop it.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate_no() {
        return date_no;
    }

    public void setDate_no(String date_no) {
        this.date_no = date_no;
    }

    public String getDate_str() {
        return date_str;
    }

    public void setDate_str(String date_str) {
        this.date_str = date_str;
    }

    public String getNum_three() {
        return num_three;
    }

    public void setNum_three(String num_three) {
        this.num_three = num_three;
    }

    public String getNum_two() {
        return num_two;
    }

    public void setNum_two(String num_two) {
        this.num_two = num_two;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNum_four() {
        return num_four;
    }

    public void setNum_four(String num_four) {
        this.num_four = num_four;
    }

    public String getNum_two_up() {
        return num_two_up;
    }

    public void setNum_two_up(String num_two_up) {
        this.num_two_up = num_two_up;
    }
}
