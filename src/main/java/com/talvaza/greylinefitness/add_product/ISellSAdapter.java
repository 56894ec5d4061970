/*
 * Shows a product's stock and sale history in a RecyclerView: the adapter reads each ISellModel
 * from the list it was given and copies six of its text fields into the matching TextViews of an
 * item_sell_history row, which MyViewHolder looks up once per row.
 */
package com.talvaza.greylinefitness.add_product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;

import java.util.List;

/**
 * One row per stock/sale history entry of a product, in the
 * order of the list given.
 */
public class ISellSAdapter extends RecyclerView.Adapter<ISellSAdapter.MyViewHolder> {

    /**
     * This is the caller's list itself, not a copy; entries the caller adds or removes show up
     * once the caller notifies the adapter.
     */
    private final List<ISellModel> mArrayList;

    /**
     * The context and the RecyclerView are not needed to show the rows.
     */
    public ISellSAdapter(Context mContext, RecyclerView mRecyclerView, List<ISellModel> mArrayList) {
        this.mArrayList = mArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
        // is passed only so the row's layout parameters are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sell_history, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ISellModel iSellModel = mArrayList.get(position);
        holder.tv_sell_date.setText(iSellModel.getItemDate());
        holder.tv_sell_qty.setText(iSellModel.getItemQty());
        holder.tv_sell_client.setText(iSellModel.getItemCName());
        holder.tv_sell_oby.setText(iSellModel.getItemOBy());
        holder.tv_sell_pi.setText(iSellModel.getItemPINum());
        holder.tv_sell_type.setText(iSellModel.getItemType());
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_sell_date, tv_sell_qty, tv_sell_client, tv_sell_oby, tv_sell_pi, tv_sell_type;

        /**
         * The six views are looked up once here, so onBindViewHolder only sets text when a row is
         * reused for another entry.
         */
        MyViewHolder(View v) {
            super(v);
            tv_sell_date = v.findViewById(R.id.tv_sell_date);
            tv_sell_qty = v.findViewById(R.id.tv_sell_qty);
            tv_sell_client = v.findViewById(R.id.tv_sell_client);
            tv_sell_oby = v.findViewById(R.id.tv_sell_oby);
            tv_sell_pi = v.findViewById(R.id.tv_sell_pi);
            tv_sell_type = v.findViewById(R.id.tv_sell_type);
        }
    }
}
