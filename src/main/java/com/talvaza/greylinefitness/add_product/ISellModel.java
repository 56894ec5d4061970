/*
 * Holds six text fields that describe one item line and lets a list of them be sorted by date.
 * Every field is a String with a plain getter and setter. Serializable lets the whole object go
 * through Java serialization. Ordering looks only at the date text, so the format in which dates
 * are stored decides the sort order.
 */
package com.talvaza.greylinefitness.add_product;

import java.io.Serializable;

public class ISellModel implements Serializable, Comparable<ISellModel> {


    private String itemDate;
    private String itemQty;
    private String itemCName;
    private String itemOBy;
    private String itemPINum;
    private String itemType;

    public String getItemDate() {
        return itemDate;
    }

    public void setItemDate(String itemDate) {
        this.itemDate = itemDate;
    }

    public String getItemQty() {
        return itemQty;
    }

    public void setItemQty(String itemQty) {
        this.itemQty = itemQty;
    }

    public String getItemCName() {
        return itemCName;
    }

    public void setItemCName(String itemCName) {
        this.itemCName = itemCName;
    }

    public String getItemOBy() {
        return itemOBy;
    }

    public void setItemOBy(String itemOBy) {
        this.itemOBy = itemOBy;
    }

    public String getItemPINum() {
        return itemPINum;
    }

    public void setItemPINum(String itemPINum) {
        this.itemPINum = itemPINum;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }


    @Override
    public int compareTo(ISellModel iSellModel) {
        // The date strings are compared character by character, not as dates: "9" sorts after "10"
        // because '9' is greater than '1'. When either date is null, the two items count as equal.
        if ((this.getItemDate() != null) && (iSellModel.getItemDate() != null))
            return (this.getItemDate().compareTo(iSellModel.getItemDate()));
        else return 0;
    }
}
