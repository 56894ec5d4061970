/*
 * Signs in by posting mobile and password to api/login.php through the shared Volley queue. On
 * success it stores id, name, mobile and org_id under uId, uName, uMobile and orgId, then opens
 * HomeActivity. onCreate skips the form entirely when a uId is already stored. The button handler
 * checks for blank fields before any request is sent.
 */
package com.talvaza.greylinefitness.window;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.activity.HomeActivity;
import com.talvaza.greylinefitness.other.Backend;
import com.talvaza.greylinefitness.other.JSONParserVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen. Signs the user in with mobile and password and keeps the session in the
 * "teraSession" preferences (uId, uName, uMobile, orgId) that the other screens read.
 */
public class appLogin extends AppCompatActivity {

    EditText edMobile, edPassword;
    Button bttnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored uId means someone is signed in; HomeActivity's logout clears it.
        SharedPreferences sessionPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        // A missing key reads as "", so a fresh install counts as signed out.
        if (!sessionPreferences.getString("uId", "").isEmpty()) {
            startHome();
            // Returning before setContentView means the login layout is never inflated for a user
            // who is already signed in.
            return;
        }

        setContentView(R.layout.activity_login);

        edMobile = findViewById(R.id.ed_mobile);
        edPassword = findViewById(R.id.ed_password);
        bttnLogin = findViewById(R.id.btn_login);

        bttnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes an input of only spaces count as blank. Mobile is checked before
                // password, so only one message shows at a time.
                String stMobile = edMobile.getText().toString().trim();
                String stPassword = edPassword.getText().toString().trim();
                if (stMobile.equals("")) {
                    Toast.makeText(appLogin.this, "Mobile field is blank", Toast.LENGTH_SHORT).show();
                    edMobile.requestFocus();
                } else if (stPassword.equals("")) {
                    Toast.makeText(appLogin.this, "Password field is blank", Toast.LENGTH_SHORT).show();
                    edPassword.requestFocus();
                } else {
                    loginPostToServer(stMobile, stPassword);
                }
            }
        });
    }

    private void loginPostToServer(final String pMobile, final String pPassword) {
        // The form body comes from getParams below. The listeners run on the main thread, so they
        // can show toasts and start activities directly.
        StringRequest request = new StringRequest(Request.Method.POST, Backend.url() + "api/login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                // For a body that is not a JSON object this returns an empty object.
                // getString("error") then throws, the catch below logs it, and the user sees
                // nothing.
                JSONObject json = jsonParserVolley.JSONParseVolley();
                try {
                    // The server reports success as the string "false" in "error".
                    if (json.getString("error").equals("false")) {
                        SharedPreferences sessionPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                        SharedPreferences.Editor sessionEditor = sessionPreferences.edit();
                        // The server's "id" and "org_id" become uId and orgId, the keys that the
                        // other screens read.
                        sessionEditor.putString("uId", json.getString("id"));
                        sessionEditor.putString("uName", json.getString("name"));
                        sessionEditor.putString("uMobile", json.getString("mobile"));
                        sessionEditor.putString("orgId", json.getString("org_id"));
                        // apply writes to disk in the background, but the new values are readable
                        // in memory at once, so HomeActivity sees them.
                        sessionEditor.apply();
                        startHome();
                    } else {
                        // A failed sign-in shows the server's "msg"; if that key is missing, the
                        // JSONException is caught below instead.
                        Toast.makeText(appLogin.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // This covers connection failures and HTTP error statuses; the server's own
                // message is not shown here.
                Toast.makeText(appLogin.this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These fields are sent form-encoded as mobile and password, using the trimmed
                // values captured when the button was tapped.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", pMobile);
                params.put("password", pPassword);
                return params;
            }
        };
        // This is the single queue from Backend.queue, created once on the application context.
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(request);
    }

    // Finishing keeps the login screen off the back stack, so Back from Home leaves the app.
    private void startHome() {
        Intent intent = new Intent(appLogin.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
