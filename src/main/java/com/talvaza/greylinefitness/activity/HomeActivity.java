/*
 * Sets up the home dashboard: a version label, a logout confirmation, an image slider, and a
 * single-column list of five menu tiles that HomeAdapter renders. On creation it reads cached
 * organization terms from the "teraSession" preferences. Only when both the first top term and the
 * first bottom term are empty does it request the terms from the backend for the stored org id.
 * The first object in the response fills the thirteen term fields, and they are written back to
 * the same preferences, so later launches skip the request until logout clears them. Logout wipes
 * "pidata" and "teraSession" and replaces this screen with the login screen.
 */
package com.talvaza.greylinefitness.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.helper.CustomSliderView;
import com.talvaza.greylinefitness.other.Backend;
import com.talvaza.greylinefitness.window.appLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Tiles shown on the dashboard; the adapter is given this same list instance.
     */
    List<HomeItems> arrayList;
    SliderLayout TopImageSlider;
    RecyclerView rv_home;
    HomeAdapter adapter;
    TextView tvVersion;
    /**
     * Hold the last fetched organization terms, all empty until a response arrives; in this class
     * they are only copied into preferences.
     */
    String topterm_1 = "";
    String topterm_2 = "";
    String topterm_3 = "";
    String bottomterm_1 = "";
    String bottomterm_2 = "";
    String bottomterm_3 = "";
    String bottomterm_4 = "";
    String bottomterm_5 = "";
    String bottomterm_6 = "";
    String bottomterm_7 = "";
    String bottomterm_8 = "";
    String bottomterm_9 = "";
    String bottomterm_10 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        tvVersion = findViewById(R.id.tvVersion);
        // A version code of 7 is shown as "V1.0.7"; if the package lookup fails, it is shown as
        // "V1.0.0".
        tvVersion.setText("V1.0." + getVersionCode());

        ImageView ivLogout = findViewById(R.id.ivLogout);
        ivLogout.setOnClickListener(v -> {

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(HomeActivity.this, R.style.AlertDialogTheme);
            // Not cancelable, so only the Yes or Cancel buttons close the dialog.
            builder.setCancelable(false);
            builder.setMessage("Are you sure you want to logout?");

            builder.setPositiveButton("Yes", (dialog, which) -> {

                // Clearing both stores also empties the cached organization terms, so the next
                // home screen fetches them again.
                SharedPreferences piPreferences = getSharedPreferences("pidata", Context.MODE_PRIVATE);
                SharedPreferences.Editor piEditor = piPreferences.edit();
                piEditor.clear();
                piEditor.apply();

                SharedPreferences sessionPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                SharedPreferences.Editor sessionEditor = sessionPreferences.edit();
                sessionEditor.clear();
                sessionEditor.apply();

                // The activity finishes before the login screen starts, so Back from login does
                // not return here.
                finish();
                Intent intent = new Intent(getBaseContext(), appLogin.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            androidx.appcompat.app.AlertDialog alert = builder.create();
            alert.show();

        });

        TopImageSlider = findViewById(R.id.top_slider);

        setDefSlider();

        rv_home = findViewById(R.id.rv_home);

        // Single-column grid layout.
        rv_home.setLayoutManager(new GridLayoutManager(this, 1));

        // The first argument of each tile is its id, the drawable is its icon, the text is the
        // title the adapter routes on, and the last value is the count label.
        arrayList = new ArrayList<HomeItems>();


        // A count of "100" is under 1000, so the adapter shows it unchanged; "NA" is also passed
        // through as is.
        arrayList.add(new HomeItems("4", R.drawable.home_quotation, "Quotation", "100"));
        arrayList.add(new HomeItems("5", R.drawable.home_pi, "Proforma Invoice (PI)", "100"));
        // The adapter opens these three by their titles.
        arrayList.add(new HomeItems("6", R.drawable.home_quotation, "Product Catalogue", "NA"));
        arrayList.add(new HomeItems("7", R.drawable.home_pi, "Product Pricing", "NA"));
        arrayList.add(new HomeItems("8", R.drawable.home_quotation, "Customer Details", "NA"));

        // Create the dashboard adapater.
        adapter = new HomeAdapter(this, arrayList);

        // Set the adapter.
        rv_home.setAdapter(adapter);

        //to get Organization Details
        SharedPreferences sessionPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        // Only these two keys decide whether a fetch is needed; the other eleven terms are not
        // checked.
        String bottomterm = sessionPreferences.getString("bottomterm_1", "");
        String topterm = sessionPreferences.getString("topterm_1", "");

        // If either term is non-empty the request is skipped, even if other cached terms are
        // missing.
        if (bottomterm.isEmpty() && topterm.isEmpty()) {
            organizationDetails();
        }
    }

    //to get version number
    public int getVersionCode() {
        int v = 0;
        try {
            // The request uses flag 0, so no extra package data is requested.
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Stays 0 when the package name is not found.
        return v;

    }

    /**
     * Asynchronously fetches the terms for the org id saved in "teraSession"; an empty org id is
     * still sent as an empty query value.
     */
    private void organizationDetails() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(

                Backend.url() + "api/organization_details.php?org_id=" + getSharedPreferences("teraSession", Context.MODE_PRIVATE).getString("orgId", ""),
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {

                        // Only the first object of the response is used.
                        if (response.length() > 0) {
                            try {
                                // Any later objects in the array are ignored.
                                JSONObject json = response.getJSONObject(0);
                                topterm_1 = json.getString("topterm_1");
                                topterm_2 = json.getString("topterm_2");
                                topterm_3 = json.getString("topterm_3");
                                // The JSON keys "bottom_N" are stored under the preference keys
                                // "bottomterm_N", which the onCreate check reads.
                                bottomterm_1 = json.getString("bottom_1");
                                bottomterm_2 = json.getString("bottom_2");
                                bottomterm_3 = json.getString("bottom_3");
                                bottomterm_4 = json.getString("bottom_4");
                                bottomterm_5 = json.getString("bottom_5");
                                bottomterm_6 = json.getString("bottom_6");
                                bottomterm_7 = json.getString("bottom_7");
                                bottomterm_8 = json.getString("bottom_8");
                                bottomterm_9 = json.getString("bottom_9");
                                bottomterm_10 = json.getString("bottom_10");

                                // The write happens only after all thirteen reads succeed; a
                                // missing key throws first, so nothing is saved, though fields
                                // read before it keep their new values.
                                SharedPreferences sessionPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                                SharedPreferences.Editor sessionEditor = sessionPreferences.edit();
                                sessionEditor.putString("topterm_1", topterm_1);
                                sessionEditor.putString("topterm_2", topterm_2);
                                sessionEditor.putString("topterm_3", topterm_3);
                                sessionEditor.putString("bottomterm_1", bottomterm_1);
                                sessionEditor.putString("bottomterm_2", bottomterm_2);
                                sessionEditor.putString("bottomterm_3", bottomterm_3);
                                sessionEditor.putString("bottomterm_4", bottomterm_4);
                                sessionEditor.putString("bottomterm_5", bottomterm_5);
                                sessionEditor.putString("bottomterm_6", bottomterm_6);
                                sessionEditor.putString("bottomterm_7", bottomterm_7);
                                sessionEditor.putString("bottomterm_8", bottomterm_8);
                                sessionEditor.putString("bottomterm_9", bottomterm_9);
                                sessionEditor.putString("bottomterm_10", bottomterm_10);
                                sessionEditor.apply();
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures store nothing, so the next onCreate still sees empty terms and
                    // requests again.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        // The custom policy sets a fixed 50-second timeout.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {

            @Override
            public int getCurrentTimeout() {
                return 50000; // 50 seconds
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Rethrowing the error means a timed-out or failed request is not resent, whatever
                // the retry count reports.
                throw error;
            }
        });

        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    private void setDefSlider() {
        // HashMap iteration order is unspecified, so the slides may not appear in name order.
        HashMap<String, Integer> urlMaps = new HashMap<>();
        urlMaps.put("Gym 1", R.drawable.slide11);
        urlMaps.put("Gym 2", R.drawable.slide22);
        urlMaps.put("Gym 3", R.drawable.slide33);
        urlMaps.put("Gym 4", R.drawable.slide44);

        for (String name : urlMaps.keySet()) {
            CustomSliderView textSliderView = new CustomSliderView(this);
            textSliderView
                    .image(urlMaps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // Each slide carries an empty "extra" string in its bundle.
            textSliderView.getBundle()
                    .putString("extra", "");

            TopImageSlider.addSlider(textSliderView);
        }
        TopImageSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        TopImageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        TopImageSlider.setCustomAnimation(new DescriptionAnimation());
        // The slider cycles every 6000 ms.
        TopImageSlider.setDuration(6000);
    }

}
