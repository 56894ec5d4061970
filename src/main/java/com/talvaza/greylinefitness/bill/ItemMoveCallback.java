/*
 * Lets the user reorder the rows of a SwapPAdapter list by dragging them up or down.
 * ItemTouchHelper asks this callback which moves are allowed and reports each step of a drag, and
 * the callback forwards each step to the ItemTouchHelperContract given at construction. For rows
 * that are SwapPAdapter holders, it also passes on the start and the end of the drag.
 */
package com.talvaza.greylinefitness.bill;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.greylinefitness.bill.adapter.SwapPAdapter;

/**
 * Vertical drag without swipe. Long press does not start a drag: the row's serial number does,
 * through StartDragListener.requestDrag and ItemTouchHelper.startDrag.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // The swipe directions are 0, so no swipe can start and onSwiped is not reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper that the adapter has moved the row, so the drag
        // goes on from the row's new position.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state is reported when a drag ends, with no row, so only a starting drag
        // selects a row.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof SwapPAdapter.MyViewHolder) {
                SwapPAdapter.MyViewHolder myViewHolder = (SwapPAdapter.MyViewHolder) viewHolder;
                mAdapter.onRowSelected(myViewHolder);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Runs after the dragged row is released and its settle animation has finished, pairing
        // with onRowSelected for the same row.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof SwapPAdapter.MyViewHolder) {
            SwapPAdapter.MyViewHolder myViewHolder = (SwapPAdapter.MyViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);
        }
    }

    /**
     * Implemented by the adapter whose list is reordered; the callback itself keeps no positions.
     */
    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(SwapPAdapter.MyViewHolder myViewHolder);

        void onRowClear(SwapPAdapter.MyViewHolder myViewHolder);

    }

}
