/*
 * Shows a filterable list of call-log entries and passes the tapped entry to a NumberSelect
 * callback. Each row shows the mobile, the name with the call duration, the date reformatted and
 * followed by the time, and an icon for the call type. As in the contact-book list, mFArryList
 * holds the full list and mAArryList the shown list, and both are the same list until a filter
 * publishes results. Filtering searches the full list and swaps the shown list. A tap sends either
 * the name and mobile or only the mobile, depending on which constructor was used.
 */
package com.talvaza.greylinefitness.add_customer;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CLogsAdapter extends RecyclerView.Adapter<CLogsAdapter.MyViewHolder> implements Filterable {

    private List<CLogsItem> mAArryList;
    /**
     * Source for every filter pass, never reassigned, so an empty query brings back all entries.
     */
    private final List<CLogsItem> mFArryList;
    private EditText nameEText;
    private final EditText numberEText;
    private final NumberSelect numberSelect;

    public CLogsAdapter(List<CLogsItem> mAArryList, NumberSelect numberSelect, EditText nameEText, EditText numberEText) {
        super();
        this.mAArryList = mAArryList;
        this.mFArryList = mAArryList;
        this.numberSelect = numberSelect;
        this.nameEText = nameEText;
        this.numberEText = numberEText;
    }

    /**
     * Leaves nameEText null, so taps call the two-argument onNumber with the mobile only.
     */
    public CLogsAdapter(List<CLogsItem> mAArryList, NumberSelect numberSelect, EditText numberEText) {
        super();
        this.mAArryList = mAArryList;
        this.mFArryList = mAArryList;
        this.numberSelect = numberSelect;
        this.numberEText = numberEText;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_log, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Turns a seconds string into minutes and seconds, e.g. "125" gives "2m 5s" and "3725" gives
     * "62m 5s". A non-numeric value throws NumberFormatException.
     */
    private String getDurationString(String sec) {

        // Without this early return, "0" would be shown as "0m 0s".
        if (sec.equals("0")) {
            return "0s";
        }
        int seconds = Integer.parseInt(sec);
        int minutes = seconds / 60;
        seconds = seconds % 60;

        return minutes + "m " + seconds + "s";
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final CLogsItem row = mAArryList.get(position);
        holder.tvNumber.setText(row.getcMobile());
        // The duration goes in brackets after the name; e.g. a 125-second call shows the name
        // followed by " (2m 5s)".
        holder.tvCName.setText(row.getcName() + " (" + getDurationString(row.getcDuration()) + ")");

        // cDate must be in yyyy-MM-dd HH:mm:ss form. Text that fails to parse leaves myDate null,
        // and the AssertionError below then ends the bind.
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date myDate = null;
        try {
            myDate = dformat.parse(row.getcDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only the date part of cDate is shown, as a two-digit day, a short month name in the
        // default locale and a four-digit year. The time next to it comes from cTime, not from
        // cDate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        if (myDate == null) {
            throw new AssertionError();
        }
        String formatedDate = dateFormat.format(myDate);

        holder.tvDateTime.setText(formatedDate + " " + row.getcTime());

        // A null or empty type hides the icon. Other types are compared case-insensitively against
        // INCOMING, OUTGOING and MISSED; any other type hides it too. A recycled row shows it again.
        if (row.getcType() == null || row.getcType().isEmpty()) {
            holder.ivCall.setVisibility(View.GONE);
        } else {
            holder.ivCall.setVisibility(View.VISIBLE);
            if (row.getcType().equalsIgnoreCase("INCOMING")) {
                holder.ivCall.setImageResource(R.drawable.ic_call_received);
            } else if (row.getcType().equalsIgnoreCase("OUTGOING")) {
                holder.ivCall.setImageResource(R.drawable.ic_call_made);
            } else if (row.getcType().equalsIgnoreCase("MISSED")) {
                holder.ivCall.setImageResource(R.drawable.ic_call_missed);
            } else {
                holder.ivCall.setVisibility(View.GONE);
            }
        }

        // The handler captures row, so it acts on the entry bound here even after the list is
        // filtered again.
        holder.ll_main.setOnClickListener(v -> {

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date md = null;
            try {
                md = df.parse(row.getcDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dF = new SimpleDateFormat("dd-MMM-yyyy");
            if (md == null) {
                throw new AssertionError();
            }
            String formatedDT = dF.format(md);

            // When a name field is given, it receives the contact name, and the number field
            // receives the mobile.
            if (nameEText != null && numberEText != null) {
                numberSelect.onNumber(row.getcName(), nameEText,
                        row.getcMobile(),
                        numberEText);
            } else {
                numberSelect.onNumber(row.getcMobile(), numberEText);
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
                List<CLogsItem> found;

                if (charString.isEmpty()) {
                    found = mFArryList;
                } else {
                    ArrayList<CLogsItem> filteredList = new ArrayList<>();
                    for (CLogsItem newList: mFArryList) {
                        // The mobile matches as typed and the name matches case-insensitively;
                        // e.g. "55" keeps any entry whose mobile contains "55", whatever its name.
                        if (newList.getcMobile().contains(charString) ||
                                newList.getcName().toUpperCase().contains(charString.toUpperCase()) ||
                                newList.getcName().toLowerCase().contains(charString.toLowerCase())) {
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
                mAArryList = (ArrayList<CLogsItem>) filterResults.values;
                // Rebinds every row, since the filtered list can differ from the old one in size
                // and content.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return mAArryList.size();
    }

    /**
     * Row views: ivCall is the call-type icon and ll_main is the tap target.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvNumber, tvDateTime, tvCName;
        ImageView ivCall;
        LinearLayout ll_main;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            tvCName = itemView.findViewById(R.id.tv_c_name);
            ivCall = itemView.findViewById(R.id.iv_call);
            ll_main = itemView.findViewById(R.id.ll_main);
        }
    }
}
