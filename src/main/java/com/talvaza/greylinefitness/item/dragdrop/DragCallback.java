/*
 * Connects an ItemTouchHelper to an adapter through ItemTouchHelperContract. Each step of a drag
 * becomes onRowMoved with two adapter positions. The start and end of a drag become onRowSelected
 * and onRowClear, but only for DragAdapter.MyViewHolder rows, so the adapter can change a row's
 * look while it is held. Because long-press dragging is off, a drag begins only when the caller
 * starts it explicitly.
 */
package com.talvaza.greylinefitness.item.dragdrop;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows of a DragAdapter move up and down, a drag starts only
 * from the row's handle (through DragListener.requestDrag and ItemTouchHelper.startDrag), and
 * rows are not swiped.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public DragCallback(ItemTouchHelperContract adapter) {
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
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Zero swipe flags mean no direction counts as a swipe, which matches
        // isItemViewSwipeEnabled returning false.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // This is called once for each row the dragged row crosses. For example, dragging row 2
        // above row 1 gives onRowMoved(2, 1). The adapter must move its data and notify itself,
        // since returning true tells ItemTouchHelper the move has already happened.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // This is also called with ACTION_STATE_IDLE and a null holder when a drag ends; the
        // instanceof test rejects null.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragAdapter.MyViewHolder) {
            mAdapter.onRowSelected((DragAdapter.MyViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper calls this once the released row has settled, so the adapter can restore
        // the row's normal look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragAdapter.MyViewHolder) {
            mAdapter.onRowClear((DragAdapter.MyViewHolder) viewHolder);
        }
    }

    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(DragAdapter.MyViewHolder myViewHolder);

        void onRowClear(DragAdapter.MyViewHolder myViewHolder);
    }
}
