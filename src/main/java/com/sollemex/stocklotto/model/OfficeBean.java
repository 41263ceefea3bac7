/*
 * Holds one record of eight private String values behind getter and setter pairs. The identifier
 * and both timestamp fields are plain text as well, so nothing is parsed, ordered or
 * format-checked here. A maintainer must handle any conversion in the code that fills or reads the
 * record.
 */
package com.sollemex.stocklotto.model;

public class OfficeBean {
    /**
     * Because the id is a String, it must be compared with equals. Sorting compares character by
     * character, so "10" sorts before "9".
     */
    private String suggest_id;
    private String suggest_date;
    private String suggest_name;
    /**
     * top_second, bottom_second and top_third are independent values, and no setter copies or
     * checks one against another.
     */
    private String top_second;
    private String bottom_second;
    private String top_third;
    /**
     * Neither timestamp is set automatically. Running another setter does not update
     * modificationdate, so the caller has to set it.
     */
    private String creationdate;
    private String modificationdate;

    public String getSuggest_id() {
        return suggest_id;
    }

    public void setSuggest_id(String suggest_id) {
        this.suggest_id = suggest_id;
    }

    public String getSuggest_date() {
        return suggest_date;
    }

    public void setSuggest_date(String suggest_date) {
        this.suggest_date = suggest_date;
    }

    public String getSuggest_name() {
        return suggest_name;
    }

    public void setSuggest_name(String suggest_name) {
        this.suggest_name = suggest_name;
    }

    public String getTop_second() {
        return top_second;
    }

    public void setTop_second(String top_second) {
        this.top_second = top_second;
    }

    public String getBottom_second() {
        return bottom_second;
    }

    public void setBottom_second(String bottom_second) {
        this.bottom_second = bottom_second;
    }

    public String getTop_third() {
        return top_third;
    }

    public void setTop_third(String top_third) {
        this.top_third = top_third;
    }

    public String getCreationdate() {
        return creationdate;
    }

    public void setCreationdate(String creationdate) {
        this.creationdate = creationdate;
    }

    public String getModificationdate() {
        return modificationdate;
    }

    public void setModificationdate(String modificationdate) {
        this.modificationdate = modificationdate;
    }
}
