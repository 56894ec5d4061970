package com.talvaza.greylinefitness.product_catelogue.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.product_catelogue.activity.SubCChildProduct;

import java.util.List;

/**
 * One row per series name; a tapped row opens SubCChildProduct
 * with that series as the "Header" extra. The context must be an activity.
 */
public class PCChildAdapter extends RecyclerView.Adapter<PCChildAdapter.ViewHolder> {
    private final Context mContext;
    private final List<String> list;

    public PCChildAdapter(Context mContext, List<String> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_name_row, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_row_name.setText(list.get(position));
        holder.itemView.setOnClickListener(v -> {
            Intent i = new Intent(mContext, SubCChildProduct.class);
            i.putExtra("Header", list.get(holder.getAdapterPosition()));
            mContext.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_row_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_row_name = itemView.findViewById(R.id.tv_row_name);
        }
    }
}
