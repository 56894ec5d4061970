package com.talvaza.greylinefitness.add_product;

/**
 * Callback receiving the item id, its position and its new delivery date when a refresh is due.
 */
public interface DelDate {
    public  void onDDateRefresh(String pId, String pPos, String pDDate);
}
