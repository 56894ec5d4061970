package com.talvaza.greylinefitness.bill;

import androidx.recyclerview.widget.RecyclerView;

/**
 * SwapPAdapter calls requestDrag when a row's serial number is pressed down.
 */
public interface StartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void requestDrag(RecyclerView.ViewHolder viewHolder);

}
