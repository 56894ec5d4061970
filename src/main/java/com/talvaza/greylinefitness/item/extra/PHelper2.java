/*
 * Callback that hands one selected item to its listener.
 */
package com.talvaza.greylinefitness.item.extra;

import com.talvaza.greylinefitness.item.pitem.PItemModel;

public interface PHelper2 {
    public void onItemSelect (PItemModel nItem);
}
