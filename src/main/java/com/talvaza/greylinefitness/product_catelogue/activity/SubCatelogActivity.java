/*
 * Shows a screen titled with the stored "header" preference and lists seven fixed series names
 * through PCChildAdapter. The title comes from the same "HeaderName" preferences file and key that
 * ProductPriceActivity writes when a category row is tapped.
 */
package com.talvaza.greylinefitness.product_catelogue.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.product_catelogue.adapters.PCChildAdapter;

import java.util.ArrayList;
import java.util.List;

public class SubCatelogActivity extends AppCompatActivity {
    private final List<String> list = new ArrayList<>();
    public String childName;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_catelog);
        SharedPreferences sharedPreferences = getSharedPreferences("HeaderName", MODE_PRIVATE);
        // If the key was never written, the default passed here becomes the title.
        childName = sharedPreferences.getString("header", "");
        getSupportActionBar().setTitle(childName);
        RecyclerView recyclerCate = findViewById(R.id.recyclerCate);
        list.add("BOLD SERIES");
        list.add("BOX SERIES");
        list.add("ALTRA SERIES");
        list.add("DELUXE SERIES");
        list.add("HAMMER SERIES");
        list.add("MANUAL JOGGERS");
        list.add("RAFALE SERIES");
        // Rows appear in the order they were added above, so row index 0 is "BOLD SERIES" and
        // index 6 is "RAFALE SERIES".
        PCChildAdapter listViewAdapter = new PCChildAdapter(SubCatelogActivity.this, list);
        recyclerCate.setAdapter(listViewAdapter);
    }
}
