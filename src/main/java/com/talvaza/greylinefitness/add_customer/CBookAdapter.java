/*
 * Shows a filterable list of contact-book entries and, when a row is tapped, passes that entry's
 * values with the caller's EditText fields to a NumberSelect callback. The adapter keeps two
 * references: mFArryList, the full list given at construction, and mAArryList, the rows now shown.
 * Both start as the same list. getFilter matches against the full list and then swaps mAArryList,
 * after which binding and the item count follow the new list. Which onNumber overload runs depends
 * on which EditText fields were supplied.
 */
package com.talvaza.greylinefitness.add_customer;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;

import java.util.ArrayList;
import java.util.List;

public class CBookAdapter extends RecyclerView.Adapter<CBookAdapter.MyViewHolder> implements Filterable
{

    private final NumberSelect  numberSelect;
    /**
     * Source for every filter pass, never reassigned, so a narrower query after a wider one still
     * searches all entries and an empty query brings all of them back.
     */
    private final List<CBookItem> mFArryList;
    /**
     * Rows currently shown; replaced by publishResults and read by onBindViewHolder and
     * getItemCount.
     */
    private List<CBookItem> mAArryList;
    private       EditText mNamEditText, mEmailEditText, mAddrEditText;
    private final EditText mMobEditText;

    public CBookAdapter(List<CBookItem> mAArryList, NumberSelect numberSelect, EditText mNamEditText, EditText mMobEditText,
    EditText mEmailEditText, EditText mAddrEditText)
    {
        super();
        this.mAArryList = mAArryList;
        this.mFArryList = mAArryList;
        this.numberSelect = numberSelect;
        this.mNamEditText = mNamEditText;
        this.mMobEditText = mMobEditText;
        this.mEmailEditText = mEmailEditText;
        this.mAddrEditText = mAddrEditText;
    }

    /**
     * Mobile-only form: the name, email and address fields stay null, so a tap always reaches the
     * two-argument onNumber.
     */
    public CBookAdapter(List<CBookItem> mAArryList, NumberSelect numberSelect, EditText mMobEditText)
    {
        super();
        this.mAArryList = mAArryList;
        this.mFArryList = mAArryList;
        this.numberSelect = numberSelect;
        this.mMobEditText = mMobEditText;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_book, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
    {

        final CBookItem row = mAArryList.get(position);
        holder.tvNumber.setText(row.getpMobile());
        holder.tvCName.setText(row.getpName());
        holder.ll_main.setOnClickListener(v -> {

            // All four fields set gets the eight-argument callback. Name and mobile alone gets the
            // four-argument one. Anything less passes only the mobile.
            if (mNamEditText != null && mMobEditText != null && mEmailEditText != null &&
                    mAddrEditText != null) {
                numberSelect.onNumber(
                        row.getpName(), mNamEditText,
                        row.getpMobile(), mMobEditText,
                        row.getpEmail(), mEmailEditText,
                        row.getpAddress(), mAddrEditText);
            } else if (mNamEditText != null && mMobEditText != null) {
                numberSelect.onNumber(row.getpName(), mNamEditText, row.getpMobile(), mMobEditText);
            } else {
                numberSelect.onNumber(row.getpMobile(), mMobEditText);
            }
        });
    }
    

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a background thread, so the shown list changes only in
                // publishResults, on the UI thread.
                List<CBookItem> found;

                if (charString.isEmpty()) {
                    found = mFArryList;
                } else {
                    ArrayList<CBookItem> filteredList = new ArrayList<>();
                    for (CBookItem newList: mFArryList) {
                        // The name matches case-insensitively and the mobile matches as typed;
                        // e.g. "ab" keeps a name "Abc" because "ABC" contains "AB", and "98" keeps
                        // a mobile "9876543210".
                        if (newList.getpName().toUpperCase().contains(charString.toUpperCase()) ||
                                newList.getpName().toLowerCase().contains(charString.toLowerCase()) ||
                                newList.getpMobile().contains(charString)) {
                            filteredList.add(newList);
                        }
                    }
                    found = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mAArryList = (ArrayList<CBookItem>) filterResults.values;
                // Rebinds every row, since the new list can differ from the old one in both size
                // and content.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount()
    {
        return mAArryList.size();
    }

    /**
     * Holds the number and name TextViews and ll_main, the container that onBindViewHolder makes
     * the tap target.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvNumber, tvCName;
        LinearLayout ll_main;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvCName = itemView.findViewById(R.id.tv_c_name);
            ll_main = itemView.findViewById(R.id.ll_main);
        }
    }
}
