package com.talvaza.greylinefitness.product_price.adapter;

import android.content.Context;

import com.talvaza.greylinefitness.product_catelogue.OnClickPosition;
import com.talvaza.greylinefitness.product_catelogue.adapters.PCatelogAdapter;

import java.util.List;

/**
 * One row per series name; a tapped row reports its position
 * to the listener set through pPriceItem, which opens the next step.
 */
public class PPriceChildAdapter extends PCatelogAdapter {

    public PPriceChildAdapter(Context mContext, List<String> list) {
        super(mContext, list);
    }

    public void pPriceItem(OnClickPosition onClickPosition) {
        recyclerviewClick(onClickPosition);
    }
}
