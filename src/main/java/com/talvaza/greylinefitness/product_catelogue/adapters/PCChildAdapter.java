package com.talvaza.greylinefitness.product_catelogue.adapters;

import android.content.Context;
import android.content.Intent;

import com.talvaza.greylinefitness.product_catelogue.activity.SubCChildProduct;

import java.util.List;

/**
 * One row per series name; a tapped row opens SubCChildProduct
 * with that series as the "Header" extra. The context must be an activity.
 */
public class PCChildAdapter extends PCatelogAdapter {

    public PCChildAdapter(Context mContext, List<String> list) {
        super(mContext, list);
        recyclerviewClick(position -> {
            Intent i = new Intent(mContext, SubCChildProduct.class);
            i.putExtra("Header", list.get(position));
            mContext.startActivity(i);
        });
    }
}
