/*
 * Lists four fixed product categories. A tap on one stores the category name as the shared
 * "header" preference and opens CProductActivity, which reads that preference for its title. The
 * same name also travels in the intent as the "childPrice" extra.
 */
package com.talvaza.greylinefitness.product_price.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.product_catelogue.adapters.PCatelogAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProductPriceActivity extends AppCompatActivity {
    private Context mContext;
    private final List<String> list = new ArrayList<>();

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_price);
        // Uses the activity itself as context for both the layout manager and the adapter.
        mContext = ProductPriceActivity.this;
        RecyclerView rvPrice = findViewById(R.id.rvPrice);

        final ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        getSupportActionBar().setTitle("Product Price");

        list.clear();
        list.add("BENCHES & RACKS");
        list.add("STRENGTH - PLATE LOADED");
        list.add("STRENGTH - SELECTORISED");
        list.add("TREADMILLS");

        PCatelogAdapter priceAdapter = new PCatelogAdapter(mContext, list);
        rvPrice.setLayoutManager(new LinearLayoutManager(mContext));
        rvPrice.setAdapter(priceAdapter);

        // Position indexes into list. For example, tapping index 3 stores and sends "TREADMILLS".
        priceAdapter.recyclerviewClick(Position -> {

            // Child Product header name using shared preference
            @SuppressLint("WrongConstant")
            SharedPreferences sharedPreferences = getSharedPreferences("HeaderName", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("header", list.get(Position));
            // apply updates the in-memory preferences at once and writes to disk later, so
            // CProductActivity's getString already sees the new header.
            editor.apply();

            final String value = list.get(Position);
            Intent i = new Intent(mContext, CProductActivity.class);
            i.putExtra("childPrice", value);
            startActivity(i);
        });
    }
}
