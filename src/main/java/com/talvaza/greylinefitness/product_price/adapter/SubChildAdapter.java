/*
 * Binds a list of SubChildModel items to item_sub_ppchild rows that show an image, a product name
 * and a total price. Each bind reads the "price" string from the "Price" preferences and prints it
 * before the total, separated by a colon. Taps on a row's lv_share area are reported by position
 * to the OnClickPosition set through itemClick, so itemClick has to be called before any row is
 * tapped.
 */
package com.talvaza.greylinefitness.product_price.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.product_catelogue.OnClickPosition;
import com.talvaza.greylinefitness.product_price.model.SubChildModel;

import java.util.List;

public class SubChildAdapter extends RecyclerView.Adapter<SubChildAdapter.ViewHolder> {
    private final List<SubChildModel> list;

    /**
     * Set only by itemClick; every row reports to this one shared listener.
     */
    private OnClickPosition positionClick;

    private Context mContext;

    public SubChildAdapter(List<SubChildModel> list, Context context) {
        this.list = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_ppchild, parent, false);
        return new ViewHolder(listItem);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Read again on each bind, so a changed preference shows once a row is rebound; with no
        // stored value the text is just a colon and the total, e.g. total "500" gives ":500".
        SharedPreferences PriceSelected = mContext.getSharedPreferences("Price", Context.MODE_PRIVATE);
        String Price = PriceSelected.getString("price", "");

        holder.toolImage.setImageResource(list.get(position).getImage());
        holder.textFinal.setText(Price + ":" + list.get(position).getTotalPrice());
        holder.productTool.setText(list.get(position).getProductName());
        // The lambda captures the position passed to this bind, not a position looked up at tap
        // time.
        holder.lv_share.setOnClickListener(view -> positionClick.onClickPosition(position));
    }

    @Override
    public int getItemCount() {
        // number of items in the data set held by the adapter
        return list.size();
    }

    /**
     * Replaces any listener set before.
     */
    public void itemClick(OnClickPosition Position) {
        positionClick = Position;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView productTool, textFinal;
        private final LinearLayout lv_share;
        private final ImageView toolImage;

        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            productTool = itemView.findViewById(R.id.productTool);

            textFinal = itemView.findViewById(R.id.textFinal);
            lv_share = itemView.findViewById(R.id.lv_share);
            toolImage = itemView.findViewById(R.id.toolImage);

        }

    }
}
