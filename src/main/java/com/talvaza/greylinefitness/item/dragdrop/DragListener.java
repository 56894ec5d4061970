/*
 * Asks the owner to start dragging the given holder; DragAdapter calls it on touch-down.
 */
package com.talvaza.greylinefitness.item.dragdrop;

import androidx.recyclerview.widget.RecyclerView;

public interface DragListener {
    public void requestDrag(RecyclerView.ViewHolder mHolder);
}
