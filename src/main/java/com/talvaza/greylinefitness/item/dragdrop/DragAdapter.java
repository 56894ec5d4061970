/*
 * Shows PItemModel rows with model, name and quantity, and lets the user reorder them by dragging.
 * A touch-down on the drag area or on the drag button asks the DragListener to start a drag. The
 * touch helper then calls onRowMoved, which reorders the shared list, tells ItemPreference to swap
 * the stored data at the same two positions, notifies the view and reports "Dragged" through
 * DragClick. The drag area is visible only when mDragStatus is empty.
 */
package com.talvaza.greylinefitness.item.dragdrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;

import java.util.Collections;
import java.util.List;

public class DragAdapter extends RecyclerView.Adapter<DragAdapter.MyViewHolder> implements DragCallback.ItemTouchHelperContract {

    private final Context mContext;
    private final List<PItemModel> prdArryList;
    private final DragClick dragClick;
    /**
     * Any non-empty value hides the drag area; each holder reads it once, in its constructor.
     */
    private final String mDragStatus;

    private final DragListener mStartDragListener;
    private final ItemPreference itemPreference;


    public DragAdapter(Context mContext, List<PItemModel> prdaArryList, DragClick dragClick, DragListener startDragListener, String mDragStatus) {
        this.mContext = mContext;
        this.prdArryList = prdaArryList;
        this.dragClick = dragClick;
        this.mDragStatus = mDragStatus;
        mStartDragListener = startDragListener;
        // Used here only to copy each row move into stored item data.
        itemPreference = new ItemPreference();

    }

    @Override
    public int getItemCount() {
        return prdArryList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drag_menu, parent, false);

        return new MyViewHolder(itemView);
    }


    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(MyViewHolder holder, int postion) {

        PItemModel pItemModel = prdArryList.get(postion);
        holder.tv_model.setText(pItemModel.getItemModel());
        holder.tv_name.setText(pItemModel.getItemName());
        holder.tv_qty.setText(pItemModel.getItemQty());
        // A press on the drag area requests the drag; returning false leaves the event unconsumed.
        holder.ln_drag.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartDragListener.requestDrag(holder);
            }
            return false;
        });

        // The drag button gets the same handler, so a press on either view starts the drag.
        holder.ib_drag.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartDragListener.requestDrag(holder);
            }
            return false;
        });

    }


    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Moves the element one slot at a time. For example, moving from 0 to 2 swaps (0,1) and
        // then (1,2), turning [A,B,C] into [B,C,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(prdArryList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(prdArryList, i, i - 1);
            }
        }
        // Passes the same from and to positions as the in-memory move so that the stored order can
        // follow it; this happens before the view is notified.
        itemPreference.swapItemData(mContext, fromPosition, toPosition);
        // Only the move is notified and no rows are rebound, because nothing bound in a row
        // depends on its position.
        notifyItemMoved(fromPosition, toPosition);

        // Fires once for each onRowMoved call, always with the fixed text "Dragged".
        dragClick.onDragItem("Dragged");

    }

    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {
        myViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_light));
        // Vibrates for 100 ms as the row is picked up; this Vibrator call needs the vibrate
        // permission.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {
        // Resets the row to white when the drag ends, removing the onRowSelected highlight.
        myViewHolder.itemView.setBackgroundColor(Color.WHITE);
    }


    /**
     * Inner, non-static class so that its constructor can read the adapter's mDragStatus.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView tv_model, tv_name, tv_qty;

        LinearLayout ln_drag;
        ImageButton ib_drag;

        MyViewHolder(View v) {
            super(v);
            tv_model = v.findViewById(R.id.tv_model);
            tv_name = v.findViewById(R.id.tv_name);
            tv_qty = v.findViewById(R.id.tv_qty);
            ln_drag = v.findViewById(R.id.ln_drag);
            ib_drag = v.findViewById(R.id.ib_drag);

            // INVISIBLE rather than GONE, so a hidden drag area still keeps its space and the row
            // layout does not shift.
            if (mDragStatus.equalsIgnoreCase("")) {

                ln_drag.setVisibility(View.VISIBLE);
            } else {
                ln_drag.setVisibility(View.INVISIBLE);
            }


        }
    }
}
