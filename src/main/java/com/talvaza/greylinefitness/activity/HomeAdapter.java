/*
 * Binds the home tiles into cards, shows each tile's count in short form, and routes a tap by the
 * tile's displayed title. Three titles open their own screen or the phone-number dialog. Any other
 * title is saved to the "Quotation" preferences and passed as "modelName" to the quotation screen.
 * The shared context field is set in the constructor and then overwritten by each view holder with
 * its view's context, and the intents and dialog use it. format shortens whole numbers with a
 * metric suffix taken from a sorted threshold table.
 */
package com.talvaza.greylinefitness.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.customerdetails.activity.CustomerDetailsActivity;
import com.talvaza.greylinefitness.product_catelogue.activity.ProductCatelog;
import com.talvaza.greylinefitness.product_price.activity.ProductPriceActivity;
import com.talvaza.greylinefitness.quotation.activity.MQuotationl;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

    private final List<HomeItems> dashItems;
    private Context context;
    /**
     * Sorted thresholds, so floorEntry returns the largest power of 1000 that is not above the
     * value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<> ();

    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    public HomeAdapter(Context context, List<HomeItems> dashItems) {
        this.context = context;
        this.dashItems = dashItems;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final HomeItems contentItem = dashItems.get(position);

        holder.dash_text.setText(contentItem.getDashText());

        String ct;
        // "NA", an empty string, and any non-numeric text are shown verbatim; only strings that
        // match an optional minus sign, digits, and optional decimals reach format.
        if (contentItem.getCount().equalsIgnoreCase("NA")) {
            ct = contentItem.getCount();
            holder.count.setText(ct);
        } else if (contentItem.getCount().equals("") || !contentItem.getCount().matches("-?\\d+(\\.\\d+)?")) {
            ct = contentItem.getCount();
            holder.count.setText(ct);
        } else {
            // The decimal part is dropped before formatting, so "1500.75" becomes 1500 and then
            // "1.5k".
            ct = format(Long.parseLong(contentItem.getCount().split("\\.", 2)[0]));
            holder.count.setText(ct);
        }

        holder.dash_image.setImageResource(contentItem.getDashImage());
        holder.cv_item.setOnClickListener(v -> {

            // Routing compares the bound title text case-insensitively, so renaming a tile changes
            // where it leads.
            if (holder.dash_text.getText().toString().equalsIgnoreCase("Product Catalogue")) {
                context.startActivity(new Intent(context, ProductCatelog.class));

            } else if (holder.dash_text.getText().toString().equalsIgnoreCase("Product Pricing")) {
                context.startActivity(new Intent(context, ProductPriceActivity.class));

            } else if (holder.dash_text.getText().toString().equalsIgnoreCase("Customer Details")) {
                bottomSheetPNO();

            } else {

                // Reached for "Quotation" and "Proforma Invoice (PI)"; the title is stored and
                // sent as an extra so the next screen knows which was chosen.
                SharedPreferences preferences = context.getSharedPreferences("Quotation", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("quotation", holder.dash_text.getText().toString());
                editor.apply();

                Intent intent = new Intent(context, MQuotationl.class);
                intent.putExtra("modelName", holder.dash_text.getText().toString());
                context.startActivity(intent);
            }
        });
    }

    /**
     * For example, 1234 gives "1.2k", 12345 gives "12k", 1000 gives "1k", and -2500 gives "-2.5k".
     */
    public static String format(long value) {
        // Negating Long.MIN_VALUE would overflow, so it is formatted as the next larger value.
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        // Unreachable for values of 1000 or more, since the 1000 threshold always matches.
        if (e == null) throw new AssertionError();
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // For 1234, floorEntry gives 1000 "k", and 1234 / 100 = 12, which is the result times ten.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A tenths digit is shown only below 100 and when it is non-zero: 12 gives 1.2, 10 gives
        // 1, and 123 gives 12.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    @Override
    public int getItemCount() {
        return dashItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView dash_text;
        public TextView count;
        ImageView dash_image;
        CardView cv_item;
        LinearLayout llbadge;

        public MyViewHolder(View view) {
            super(view);
            // Replaces the adapter-wide context with this view's context, which later clicks use.
            context = view.getContext();
            dash_text = view.findViewById(R.id.dash_text);
            count = view.findViewById(R.id.count);
            dash_image = view.findViewById(R.id.dash_image);
            cv_item = view.findViewById(R.id.cv_item);
            llbadge = view.findViewById(R.id.llbadge);

        }
    }

    // Bottom sheet asking for the customer's phone number

    public void bottomSheetPNO() {
        // A plain Dialog styled as a full-width bottom sheet with a transparent background.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.bottomsheet_pno);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        LinearLayout linearNext = dialog.findViewById(R.id.linearNext);
        EditText editNext = dialog.findViewById(R.id.editNext);
        TextView tv_next = dialog.findViewById(R.id.tv_next);

        // The button starts in its unready look until exactly ten characters are typed.
        linearNext.setBackgroundResource(R.drawable.next_2);
        tv_next.setTextColor(Color.WHITE);

        linearNext.setOnClickListener(view -> {

            // Length is the only check made here; exactly ten characters are needed before the
            // entry is sent as "Number".
            if (editNext.getText().length() == 10) {
                dialog.dismiss();
                Intent intent = new Intent(context, CustomerDetailsActivity.class);
                intent.putExtra("Number", editNext.getText().toString());
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Invalid Phone Number", Toast.LENGTH_SHORT).show();
            }

        });

        editNext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // This runs before the edit, so it sees the old text; afterTextChanged sets the
                // final look.
                if (editNext.getText().length() == 10) {
                    linearNext.setBackgroundResource(R.drawable.next);
                    tv_next.setTextColor(Color.BLACK);

                } else {
                    linearNext.setBackgroundResource(R.drawable.next_2);
                    tv_next.setTextColor(Color.WHITE);

                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Sees the updated text, so the look matches the current length.
                if (editNext.getText().length() == 10) {
                    linearNext.setBackgroundResource(R.drawable.next);
                    tv_next.setTextColor(Color.BLACK);

                } else {
                    linearNext.setBackgroundResource(R.drawable.next_2);
                    tv_next.setTextColor(Color.WHITE);

                }
            }
        });

        dialog.show();

    }



}
