/*
 * Looks up one customer by the phone number passed in the intent and shows their name, city,
 * address, email and mobile. onCreate binds the text views, reads uId and orgId from the
 * "teraSession" preferences that appLogin writes at sign-in, takes the number from the "Number"
 * extra and only then calls fetchCustomerDetails, because the request URL needs those values and
 * the callbacks need the views. The answer arrives on the main thread through the app's single
 * Volley queue. Either the first entry fills the fields or tvMsg reports that nothing was found.
 */
package com.talvaza.greylinefitness.customerdetails.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.other.Backend;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the customer whose phone number comes in the extra "Number" (HomeAdapter's
 * "Customer Details" sheet), looked up with the customer search of manage_customer.php.
 */
public class CustomerDetailsActivity extends AppCompatActivity {

    TextView tvName, tvCity, tvAddress, tvEmail, tvMobile, tvMsg;
    /**
     * These start empty, so number is still "" when the intent carries no extras at all.
     */
    String uId = "", orgId = "", number = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws at once if the activity's theme provides no action bar.
        Objects.requireNonNull(actionBar).setTitle("Customer Details");
        actionBar.setDisplayHomeAsUpEnabled(true);

        tvName = findViewById(R.id.tv_name);
        tvCity = findViewById(R.id.tv_city);
        tvAddress = findViewById(R.id.tv_address);
        tvEmail = findViewById(R.id.tv_email);
        tvMobile = findViewById(R.id.tv_mobile);
        tvMsg = findViewById(R.id.tv_msg);

        SharedPreferences sessionPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        uId = sessionPreferences.getString("uId", "");
        orgId = sessionPreferences.getString("orgId", "");

        if (getIntent().getExtras() != null) {
            number = getIntent().getStringExtra("Number");
        }

        fetchCustomerDetails();
    }

    private void fetchCustomerDetails() {
        // The values are joined as they stand. For example, uId "1", orgId "1" and number "12345"
        // give the base URL plus "api/manage_customer.php?u_id=1&page=1&org_id=1&keyword=12345".
        String url = Backend.url() + "api/manage_customer.php?u_id=" + uId + "&page=1&org_id=" + orgId + "&keyword=" + number;
        // Built from a URL alone, this JsonArrayRequest is a GET whose body must parse as a JSON
        // array; anything else goes to the error listener.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Only the first matching customer is shown.
                if (response.length() > 0) {
                    try {
                        JSONObject json = response.getJSONObject(0);
                        tvName.setText(json.getString("name"));
                        tvCity.setText(json.getString("city"));
                        tvAddress.setText(json.getString("address"));
                        tvEmail.setText(json.getString("email"));
                        tvMobile.setText(json.getString("mobile"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty array leaves the detail fields as laid out and only sets the
                    // separate message view.
                    tvMsg.setText("No customer found");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, HTTP error statuses and non-array bodies all end here, so they
                // look the same to the user as an empty result.
                tvMsg.setText("No customer found");
            }
        });

        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow enabled in onCreate reports this id; finishing returns to the screen that
        // opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
