/*
 * Declares three void callbacks with no arguments, so implementers receive no data with them.
 */
package com.talvaza.greylinefitness.add_product;

public interface PHelper1 {

    public  void onCPopup();
    public  void onPriceRefresh();
    public  void onItemRefresh();

}
