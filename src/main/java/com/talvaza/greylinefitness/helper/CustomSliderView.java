/*
 * Inflates item_custom_slide for each slide and passes the whole view and its ImageView to
 * BaseSliderView.bindEventAndShow, which fills and shows that image; no description text is bound.
 */
package com.talvaza.greylinefitness.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.eqp.anupfitness.R;

/**
 * HomeActivity's slides, one image each with no description.
 */
public class CustomSliderView extends BaseSliderView {

    public CustomSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_custom_slide, null);
        ImageView target = v.findViewById(R.id.iv_slide);
        bindEventAndShow(v, target);
        return v;
    }
}
