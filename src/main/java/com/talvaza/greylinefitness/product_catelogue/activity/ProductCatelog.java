/*
 * Shows four fixed product category names in a RecyclerView; tapping one stores that name in
 * shared preferences and opens SubCatelogActivity without extras, so the stored value is the only
 * hand-off.
 */
package com.talvaza.greylinefitness.product_catelogue.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.product_catelogue.OnClickPosition;
import com.talvaza.greylinefitness.product_catelogue.adapters.PCatelogAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductCatelog extends AppCompatActivity {
    private RecyclerView rvCatelog;
    /**
     * Category names in display order; a click position indexes this list, so the order decides
     * which name is stored.
     */
    private List<String> list = new ArrayList<>();
    private PCatelogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_catelog);
        getSupportActionBar().setTitle("Product Catelog");
        rvCatelog = findViewById(R.id.rvCatelog);

        list.add("BENCHES & RACKS");
        list.add("STRENGTH - PLATE LOADED");
        list.add("STRENGTH - SELECTORISED");
        list.add("TREADMILLS");

        adapter = new PCatelogAdapter(this,list);
        rvCatelog.setAdapter(adapter);

        adapter.recyclerviewClick(new OnClickPosition() {
            @Override
            public void onClickPosition(int Position) {
                // File "HeaderName" and key "header" must match where SubCChildProduct reads
                // HName. apply() updates the in-memory value at once, so the next screen sees it
                // before the disk write finishes.
                SharedPreferences sharedPreferences = getSharedPreferences("HeaderName", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("header", list.get(Position));
                editor.apply();

                Intent i = new Intent(ProductCatelog.this,SubCatelogActivity.class);
                startActivity(i);
            }
        });


    }
}
