/*
 * Shows a list of companies as radio-button rows, each with the company name and a single joined
 * line of its details. Tapping a row's radio button passes that row's model to the Organisation
 * callback and stores its position in lastCheckedPosition. It then rebinds every row, so each
 * row's checked state is set again from that one stored position. Because the adapter never
 * overrides getItemViewType, RecyclerView gives every row type 0, so all rows take the one case in
 * onBindViewHolder.
 */
package com.talvaza.greylinefitness.organisation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;

import java.util.List;

public class OrganisationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<OrganisationModel> mArrayList;
    /**
     * -1 matches no position, so every row binds unchecked until the first click; after a click it
     * holds the position that was clicked.
     */
    private int lastCheckedPosition = -1;
    private Activity activity;
    private Organisation organisation;

    /**
     * The list is kept by reference, not copied, so getItemCount and binding always read its
     * current contents.
     */
    public OrganisationAdapter(Context context, List<OrganisationModel> arrayList, Organisation organisation) {
        mContext = context;
        mArrayList = arrayList;
        this.organisation = organisation;
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.organisation_menu, parent, false);
        return new ContentViewHolder(v);

    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vHolder, final int position) {
        activity = (Activity) mContext;
        // The model is captured here so the click listener below reports the item that was bound
        // to this row.
        final OrganisationModel cItem = mArrayList.get(position);
        switch (vHolder.getItemViewType()) {
            case 0:
                // Company entry
                ContentViewHolder holder = (ContentViewHolder) vHolder;
                // String concatenation writes a null field as the text "null"; for example, a null
                // website gives ", Website : null".
                String displayAddress = "Gst No.: " + cItem.getComGst() + ", " + cItem.getComAddress_1() + ", "
                        + cItem.getComAddress_2() + ", P : " + cItem.getComPhone_1() + ", " +
                        cItem.getComPhone_2() + ", E-Mail : " + cItem.getComEmail() +
                        ", Website : " + cItem.getComWebsite() + ", Contact Person : "
                        + cItem.getComCPerson();
                holder.addressLine_1.setText(cItem.getComName());
                holder.address_line_2.setText(displayAddress);

                // Views are recycled and keep their old checked state, so both branches set it
                // explicitly.
                if (position == lastCheckedPosition) {
                    holder.rbSelect.setChecked(true);
                } else {
                    holder.rbSelect.setChecked(false);
                }
                // A new listener replaces the old one on each bind, so the position it captures is
                // the one from the latest bind of this view.
                holder.rbSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback receives the model before the selection is stored and the
                        // rows are redrawn.
                        organisation.onSelectCompany(cItem);
                        lastCheckedPosition = position;
                        // Rebind all rows so only the selected radio button stays checked
                        notifyItemRangeChanged(0, mArrayList.size());
                    }
                });
                break;
        }
    }


    /**
     * Looks up the three child views once per inflated row, so binding does not search the layout
     * again.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        RadioButton rbSelect;
        TextView addressLine_1, address_line_2;

        public ContentViewHolder(View parent) {
            super(parent);
            rbSelect = parent.findViewById(R.id.rb_select);
            addressLine_1 = parent.findViewById(R.id.address_line_1);
            address_line_2 = parent.findViewById(R.id.address_line_2);
        }

    }

}
