/*
 * Binds a list of PCChildProductModel items to rows that each show an image and a name. A tap on a
 * row's share view reports that row's index through an OnClickPosition callback. The owner must
 * register that callback with itemRv before any share view can be tapped, because the click
 * handler calls it directly.
 */
package com.talvaza.greylinefitness.product_catelogue.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.product_catelogue.OnClickPosition;
import com.talvaza.greylinefitness.product_catelogue.model.PCChildProductModel;

import java.util.List;

public class PCChildProductAdapter extends RecyclerView.Adapter<PCChildProductAdapter.ViewHolder> {
    /**
     * Holds the caller's list as given, so item count and row contents follow that same list
     * object.
     */
    private List<PCChildProductModel> list;
    private Context mContext;
    /**
     * Stays unset until itemRv is called.
     */
    OnClickPosition positionClick;

    public PCChildProductAdapter(Context mContext, List<PCChildProductModel> list) {
        this.list = list;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attaching leaves adding the row view to the RecyclerView itself.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pc_childproduct, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The model's int is used directly as a drawable resource id.
        holder.iv_tool.setImageResource(list.get(position).getToolImage());
        holder.tv_pcToolName.setText(list.get(position).getToolName());
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position was captured when this row was last bound, so the callback receives
                // that bound index.
                positionClick.onClickPosition(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_pcToolName;
        private ImageView iv_tool;
        private TextView tv_share;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_pcToolName = itemView.findViewById(R.id.tv_pcToolName);
            iv_tool = itemView.findViewById(R.id.iv_tool);
            tv_share = itemView.findViewById(R.id.tv_share);
        }
    }

    /**
     * Replaces any previously registered callback; only the latest one receives share taps.
     */
    public void itemRv(OnClickPosition onClickPosition) {
        positionClick = onClickPosition;
    }

}
