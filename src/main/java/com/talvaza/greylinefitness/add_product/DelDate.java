package com.talvaza.greylinefitness.add_product;

/**
 * Callback receiving pSelect, pType and NOC when a refresh is due.
 */
public interface DelDate {
    public  void onDDateRefresh(String pSelect, String pType, String NOC);
}
