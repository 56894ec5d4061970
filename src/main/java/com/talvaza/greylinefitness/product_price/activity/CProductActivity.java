/*
 * Lists price entries under a title read from the "HeaderName" preferences that
 * ProductPriceActivity writes. A tap on a row opens a bottom sheet of five price-type radio
 * buttons. Choosing one starts SubChildPriceActivity with two extras and closes the sheet:
 * "subChildPrice" holds that button's text, and "Header" holds the tapped row's name.
 */
package com.talvaza.greylinefitness.product_price.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.product_catelogue.OnClickPosition;
import com.talvaza.greylinefitness.product_price.adapter.PPriceChildAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CProductActivity extends AppCompatActivity {
    /**
     * Set to a short label for whichever price type was last picked in the sheet.
     */
    private String rbValue;
    /**
     * Holds nine entries with repeats, since BOLD, ALTRA and BOX each appear twice. Rows are
     * therefore told apart by index, not by name.
     */
    private final List<String> childPriceList = new ArrayList<>();

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_product);
        RecyclerView rvPrice = findViewById(R.id.rvPrice);
        SharedPreferences sharedPreferences = CProductActivity.this.getSharedPreferences("HeaderName", MODE_PRIVATE);
        String ChildValue = sharedPreferences.getString("header", "");
        final ActionBar actionBar = getSupportActionBar();
        // Fails fast with a NullPointerException if the theme provides no action bar, before the
        // title is set.
        Objects.requireNonNull(actionBar);
        getSupportActionBar().setTitle(ChildValue);
        childPriceList.clear();
        childPriceList.add("BOLD SERIES");
        childPriceList.add("BOX SERIES");
        childPriceList.add("ALTRA SERIES");
        childPriceList.add("DELUXE SERIES");
        childPriceList.add("HAMMER SERIES");
        childPriceList.add("RAFALE SERIES");
        childPriceList.add("BOLD SERIES");
        childPriceList.add("ALTRA SERIES");
        childPriceList.add("BOX SERIES");
        // Adapter rows follow the order of childPriceList, so the index the adapter reports maps
        // straight back into this list.
        PPriceChildAdapter child_adapter = new PPriceChildAdapter(getApplicationContext(), childPriceList);
        rvPrice.setAdapter(child_adapter);
        rvPrice.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Each tap hands the row index to bottomSheetDialog; the adapter needs this callback
        // registered before rows are tapped.
        child_adapter.pPriceItem(new OnClickPosition() {
            @Override
            public void onClickPosition(int Position) {
                bottomSheetDialog(Position);
            }
        });
    }

    // Child Product onClick Bottom Sheet Dialog
    private void bottomSheetDialog(int position) {
        // The dialog is built with the activity context so it can take the activity's theme and
        // window.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(CProductActivity.this);
        bottomSheetDialog.setContentView(R.layout.bottom_price_2);

        // All five lookups run after setContentView and assume each id exists in bottom_price_2; a
        // missing id would make the listener setup below throw.
        RadioButton rb_age_included = bottomSheetDialog.findViewById(R.id.rb_age_included);
        RadioButton rb_general_excluded = bottomSheetDialog.findViewById(R.id.rb_general_excluded);
        RadioButton rb_deal_included = bottomSheetDialog.findViewById(R.id.rb_deal_included);
        RadioButton rb_offer_included = bottomSheetDialog.findViewById(R.id.rb_offer_included);
        RadioButton rb_mrp_excluded = bottomSheetDialog.findViewById(R.id.rb_mrp_excluded);

        // All five handlers follow the same steps: check the button, store its label, launch
        // SubChildPriceActivity, then dismiss the sheet.
        rb_age_included.setOnClickListener(v -> {
            rb_age_included.setChecked(true);
            rbValue = "Agency P.";
            Intent i = new Intent(this, SubChildPriceActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The button's visible text, not the rbValue label, is what SubChildPriceActivity
            // receives.
            i.putExtra("subChildPrice", rb_age_included.getText().toString());
            // The position comes from the tapped row. For example, tapping index 6 sends "BOLD
            // SERIES", the same header that index 0 sends.
            i.putExtra("Header", childPriceList.get(position));
            startActivity(i);
            bottomSheetDialog.dismiss();
        });

        rb_general_excluded.setOnClickListener(v -> {
            rb_general_excluded.setChecked(true);
            rbValue = "General P.";
            Intent i = new Intent(this, SubChildPriceActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("subChildPrice", rb_general_excluded.getText().toString());
            i.putExtra("Header", childPriceList.get(position));
            startActivity(i);
            bottomSheetDialog.dismiss();
        });

        rb_deal_included.setOnClickListener(v -> {
            rb_deal_included.setChecked(true);
            rbValue = "Dealer P.";
            Intent i = new Intent(this, SubChildPriceActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("subChildPrice", rb_deal_included.getText().toString());
            i.putExtra("Header", childPriceList.get(position));
            startActivity(i);
            bottomSheetDialog.dismiss();
        });

        rb_offer_included.setOnClickListener(v -> {
            rb_offer_included.setChecked(true);
            rbValue = "Offer P.";
            Intent i = new Intent(this, SubChildPriceActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("subChildPrice", rb_offer_included.getText().toString());
            i.putExtra("Header", childPriceList.get(position));
            startActivity(i);
            bottomSheetDialog.dismiss();
        });

        rb_mrp_excluded.setOnClickListener(v -> {
            rb_mrp_excluded.setChecked(true);
            rbValue = "MRP P.";
            Intent i = new Intent(this, SubChildPriceActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("subChildPrice", rb_mrp_excluded.getText().toString());
            i.putExtra("Header", childPriceList.get(position));
            startActivity(i);
            bottomSheetDialog.dismiss();
        });
        // Shown only after every listener is attached, so no radio tap can go unhandled.
        bottomSheetDialog.show();
    }
}
