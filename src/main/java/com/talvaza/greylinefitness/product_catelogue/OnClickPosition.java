/*
 * Callback interface that reports a clicked item by its integer position.
 */
package com.talvaza.greylinefitness.product_catelogue;

public interface OnClickPosition {
    public void onClickPosition(int Position);
}
