/*
 * Binds each string of the list to item_name_row. On a tap, the row's current adapter position is
 * passed to the OnClickPosition stored by recyclerviewClick. Subclasses set that listener in their
 * constructors or through their own setter.
 */
package com.talvaza.greylinefitness.product_catelogue.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.product_catelogue.OnClickPosition;

import java.util.List;

/**
 * One row per name (a category, or a series in the adapters built on this one); a tapped row
 * reports its position to the listener set through recyclerviewClick.
 */
public class PCatelogAdapter extends RecyclerView.Adapter<PCatelogAdapter.ViewHolder> {
    private final List<String> list;
    /**
     * recyclerviewClick must run before any row can be tapped, because the click handler calls
     * this listener directly.
     */
    private OnClickPosition positionClick;

    public PCatelogAdapter(Context mContext, List<String> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself, while the parent
        // still supplies its layout params.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name_row, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_row_name.setText(list.get(position));
        // The position is read at tap time rather than captured at bind time, so the listener gets
        // the row's position after earlier inserts or removals. It can be RecyclerView.NO_POSITION
        // (-1) while a change is pending.
        holder.itemView.setOnClickListener(v -> positionClick.onClickPosition(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void recyclerviewClick(OnClickPosition onClickPosition) {
        positionClick = onClickPosition;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The text view is looked up once per holder, not on every bind.
         */
        private final TextView tv_row_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_row_name = itemView.findViewById(R.id.tv_row_name);
        }
    }
}
