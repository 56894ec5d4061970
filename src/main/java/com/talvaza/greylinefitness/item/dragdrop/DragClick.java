/*
 * Receives a status text when a row moves; DragAdapter always passes "Dragged".
 */
package com.talvaza.greylinefitness.item.dragdrop;

public interface DragClick {
    public void onDragItem(String mStatus);
}
