/*
 * Shows PItemModel rows with a serial number, quantity, model, name and image, and lets the user
 * reorder them by dragging. A touch-down on the serial number asks the StartDragListener to begin
 * a drag. The touch helper then calls onRowSelected, onRowMoved and onRowClear through the
 * ItemTouchHelperContract. The list is stored as given and reordered in place, so the caller's
 * list shows the new order.
 */
package com.talvaza.greylinefitness.bill.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.bill.ItemMoveCallback;
import com.talvaza.greylinefitness.bill.StartDragListener;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.other.Backend;

import java.util.Collections;
import java.util.List;

public class SwapPAdapter extends RecyclerView.Adapter<SwapPAdapter.MyViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    private final Context mContext;
    /**
     * The same list object the caller passed in; onRowMoved swaps elements in it directly.
     */
    private final List<PItemModel> mArryList;
    private final StartDragListener mStartDragListener;


    public SwapPAdapter(Context mContext, List<PItemModel> mArryList, StartDragListener startDragListener) {
        this.mContext = mContext;
        this.mArryList = mArryList;
        this.mStartDragListener = startDragListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sample_item_menu, parent, false);

        return new MyViewHolder(itemView);
    }


    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(final MyViewHolder cHolder, int i) {

        PItemModel pItemModel = mArryList.get(i);

        // The serial number is the one-based adapter position, so row 0 shows 1; it stays right
        // after a move only because onRowMoved rebinds the affected rows.
        int srNum = i + 1;
        cHolder.tv_sr.setText("" + srNum);
        cHolder.tv_qty.setText(pItemModel.getItemQty());
        cHolder.tv_model.setText(pItemModel.getItemModel());
        cHolder.tv_name.setText(pItemModel.getItemName());

        // No separator is added between Backend.url() and the path, so the resulting URL depends
        // on how that base string ends.
        String mImage = Backend.url() + "uploads/product/" + pItemModel.getItemImage_1();

        // Glide loads the image asynchronously, and centerCrop fills the ImageView, cropping
        // whatever overflows.
        Glide.with(mContext)
                .load(mImage)
                .centerCrop()
                .into(cHolder.iv_icon);

        // A press on the serial number starts the drag; returning false leaves the event
        // unconsumed, so the view's other touch handling still runs.
        cHolder.tv_sr.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartDragListener.requestDrag(cHolder);
            }
            return false;
        });

    }


    @Override
    public int getItemCount() {
        return mArryList.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Moves the dragged element one slot at a time so that every row between the two positions
        // shifts by one. For example, moving from 1 to 3 swaps (1,2) and then (2,3), turning
        // [A,B,C,D] into [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mArryList, i, i + 1);
            }
        } else {
            // Backward case: moving from 3 to 1 swaps (3,2) and then (2,1), turning [A,B,C,D] into
            // [A,D,B,C].
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mArryList, i, i - 1);
            }
        }
        // Notified after the list is updated so the view and the data agree. The rows from one
        // position to the other are bound again for their new serial numbers; the payload keeps
        // the dragged row's holder in place.
        notifyItemMoved(fromPosition, toPosition);
        // Moving from 3 to 1 gives start 1 and count 3, which covers positions 1, 2 and 3.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1, "sr");
    }

    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {
        // Highlights the row while it is held; onRowClear undoes it.
        myViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_text_color));

    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {
        // Resets the row to plain white once the drag ends, removing the highlight set in
        // onRowSelected.
        myViewHolder.itemView.setBackgroundColor(Color.WHITE);

    }


    /**
     * Static holder that looks up each child view once, when the holder is created.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {


        TextView tv_model, tv_name, tv_qty, tv_sr;
        ImageView iv_icon;

        MyViewHolder(View v) {
            super(v);

            tv_sr = v.findViewById(R.id.tv_sr);

            tv_model = v.findViewById(R.id.tv_model);
            tv_name = v.findViewById(R.id.tv_name);
            iv_icon = v.findViewById(R.id.iv_icon);
            tv_qty = v.findViewById(R.id.tv_qty);


        }
    }
}
