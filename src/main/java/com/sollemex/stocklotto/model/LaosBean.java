/*
 * Holds one record of eleven private String values, each reached only through its getter and
 * setter. Nothing is validated, converted or derived, and unset fields stay null. Compared with
 * HanoiBean it has num_two_top and num_two_down where that class has num_two_up, and it adds two
 * animal_name fields.
 */
package com.sollemex.stocklotto.model;

public class LaosBean {

    /**
     * These fields are private, unlike the ones in HanoiBean, so even code in this package has to
     * use the accessors.
     */
    private String date_no;
    private String date_str;
    private String date;
    private String num_four;
    private String num_three;
    private String num_two;
    private String type;
    /**
     * The top and down values are separate strings, and neither is filled from num_two or from the
     * other.
     */
    private String num_two_top;
    private String num_two_down;
    /**
     * Each name variant is set on its own, so setting one never fills the other.
     */
    private String animal_name_thai;
    private String animal_name_laos;


    public String getNum_two_top() {
        return num_two_top;
    }

    public void setNum_two_top(String num_two_top) {
        this.num_two_top = num_two_top;
    }

    public String getNum_two_down() {
        return num_two_down;
    }

    public void setNum_two_down(String num_two_down) {
        this.num_two_down = num_two_down;
    }

    public String getAnimal_name_thai() {
        return animal_name_thai;
    }

    public void setAnimal_name_thai(String animal_name_thai) {
        this.animal_name_thai = animal_name_thai;
    }

    public String getAnimal_name_laos() {
        return animal_name_laos;
    }

    public void setAnimal_name_laos(String animal_name_laos) {
        this.animal_name_laos = animal_name_laos;
    }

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

    /**
     * num_four, num_three and num_two are not computed from each other. A caller that sets only
     * num_four leaves the shorter ones null.
     */
    public String getNum_four() {
        return num_four;
    }

    public void setNum_four(String num_four) {
        this.num_four = num_four;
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
}
