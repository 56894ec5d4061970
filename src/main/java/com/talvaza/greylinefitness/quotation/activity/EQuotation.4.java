package com.talvaza.greylinefitness.quotation.activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.greylinefitness.add_customer.CliStatus;
import com.talvaza.greylinefitness.add_product.DelDate;
import com.talvaza.greylinefitness.add_product.PHelper1;
import com.talvaza.greylinefitness.bill.activity.VBill;
import com.talvaza.greylinefitness.item.dragdrop.DragClick;
import com.talvaza.greylinefitness.item.dragdrop.DragListener;
import com.talvaza.greylinefitness.organisation.Organisation;
import com.talvaza.greylinefitness.other.JSONParserVolley;
import com.talvaza.greylinefitness.other.UtilityService;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that saves a quotation to the server, either as a new bill or as an edit of an existing
 * one, and shows a banner while the device is offline.
 */
public class EQuotation extends AppCompatActivity implements PHelper1, CliStatus, DelDate, DragListener, DragClick, Organisation {
    TextView internet_not;
    boolean isNetAvailable;

    /**
     * Most fields start as "" so they can be posted as parameters before they are filled. uId has
     * no initial value and must be set before either save method runs.
     */
    String orgId = "",uId,
            comTaxPer = "",
            comPackingPer = "",
            comInsurencePer = "",
            comTransportCharges = "",
            comBankAcName = "",
            comBankAcNum = "",
            comBankName = "",
            comBankIfsc = "",
            comBankMicr = "",
            comBankBranch = "",
            stBillComName = "",
            stBillComTNum = "",
            stBillAddr_1 = "",
            stBillAddr_2 = "",
            stBillPhone = "",
            stBillMobile = "",
            stBillEmail = "",
            stBillWebsite = "",
            stBillCPerson = "",
            stBillHeader = "",
            stBillNum = "",
            stBillDate = "",
            stBillDelvDate = "",
            stGymDate = "",
            stBillToId = "",
            stBillToName = "",
            stBillToEmail = "",
            stBillToMobile = "",
            stBillToAddress = "",
            stBillToCity = "",
            stBillToArea = "",
            stBillNote = "",
            stBillDiscount = "",
            stBillTotal = "",
            stBillTaxAmount = "",
            stBillDisAmount = "",
            stBillProdDetails = "",
            stBillMDelDate = "0",
            stBillPackingAmt = "",
            stInsurenceAmt = "",
            bId = "";

    /**
     * Defaults posted as quo_tax_1 and quo_dis_type when nothing changes them.
     */
    String stTaxType = "excluded", stDisType = "included";

    /**
     * When false, the matching percent and amount are both posted as "0", whatever the stored
     * values hold.
     */
    boolean isPacking = true, isIns = true;

    /**
     * Posts the quotation with status "unbook". An empty bId creates a new bill and a non-empty
     * bId edits that bill. On success the user moves to VBill.
     */
    private void saveBillDetails() {
        // Only this method fills in a default company name. bookBillDetails posts stBillComName as
        // it is.
        if (stBillComName.isEmpty()) {
            stBillComName = "Northwind Gym";
        }
        // A new dialog is made for each call. Both the success and the error listener dismiss it,
        // so it never stays on screen once Volley answers.
        final ProgressDialog pd = new ProgressDialog(EQuotation.this);
        pd.setMessage("Generating Bill");
        pd.show();
        String Bill_Api;
        // bId decides both the endpoint and whether the id and log_entry parameters are sent, so
        // the two must change together.
        if (bId.isEmpty())
            Bill_Api = "https://fitness-api.example/api/add_bill.php";
        else
            Bill_Api = "https://fitness-api.example/api/edit_bill.php";
        Uri.Builder builder = Uri.parse(Bill_Api).buildUpon();
        if (!bId.isEmpty()) {
            builder.appendQueryParameter("id", bId);
            builder.appendQueryParameter("log_entry", "");
        } else
            builder.appendQueryParameter("status", "unbook");
        builder.appendQueryParameter("u_id", uId);
        builder.appendQueryParameter("com_name", stBillComName);
        builder.appendQueryParameter("com_tax_no", stBillComTNum);
        builder.appendQueryParameter("com_add1", stBillAddr_1);
        builder.appendQueryParameter("com_add2", stBillAddr_2);
        builder.appendQueryParameter("com_phn_no", stBillPhone);
        builder.appendQueryParameter("com_mob_no", stBillMobile);
        builder.appendQueryParameter("com_email", stBillEmail);
        builder.appendQueryParameter("com_website", stBillWebsite);
        builder.appendQueryParameter("com_cont_person", stBillCPerson);
        builder.appendQueryParameter("quo_header", stBillHeader);
        builder.appendQueryParameter("quo_sr_no", stBillNum);
        builder.appendQueryParameter("quo_date", changeGDateDateFormat(stBillDate));
        builder.appendQueryParameter("quo_delivery_date", changeGDateDateFormat(stBillDelvDate));
        builder.appendQueryParameter("gym_date", changeGDateDateFormat(stGymDate));
        builder.appendQueryParameter("cli_id", stBillToId);
        builder.appendQueryParameter("cli_name", stBillToName);
        builder.appendQueryParameter("cli_email", stBillToEmail);
        builder.appendQueryParameter("cli_phone_no", stBillToMobile);
        builder.appendQueryParameter("cli_address", stBillToAddress);
        builder.appendQueryParameter("cli_city", stBillToCity);
        builder.appendQueryParameter("cli_gym_area", stBillToArea);
        builder.appendQueryParameter("quo_note", stBillNote);
        builder.appendQueryParameter("prodDetails", stBillProdDetails);
        builder.appendQueryParameter("account_name", comBankAcName);
        builder.appendQueryParameter("account_no", comBankAcNum);
        builder.appendQueryParameter("bank_name", comBankName);
        builder.appendQueryParameter("ifsc_code", comBankIfsc);
        builder.appendQueryParameter("micr_code", comBankMicr);
        builder.appendQueryParameter("branch", comBankBranch);
        builder.appendQueryParameter("quo_tax_1", stTaxType);
        builder.appendQueryParameter("quo_tax_v_1", comTaxPer);
        builder.appendQueryParameter("quo_dis_type", stDisType);
        builder.appendQueryParameter("quo_dis_amt", stBillDiscount);
        builder.appendQueryParameter("transport_charges", comTransportCharges);
        builder.appendQueryParameter("tax_amount", stBillTaxAmount);
        builder.appendQueryParameter("discount_amount", stBillDisAmount);
        builder.appendQueryParameter("pack_persent_1", isPacking ? comPackingPer : "0");
        builder.appendQueryParameter("pack_amount_1", isPacking ? stBillPackingAmt : "0");
        builder.appendQueryParameter("ins_percent", isIns ? comInsurencePer : "0");
        builder.appendQueryParameter("ins_amt", isIns ? stInsurenceAmt : "0");
        builder.appendQueryParameter("quo_total", stBillTotal);
        builder.appendQueryParameter("multi_del_date", stBillMDelDate);
        builder.appendQueryParameter("org_id", orgId);

        // The POST body comes from getParams below. Volley calls it when it sends the request, so
        // it reads the fields as they are at that moment, not when this method was called.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Bill_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so a malformed reply still
                        // clears it.
                        pd.dismiss();
                        JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                        JSONObject json = jsonParserVolley.JSONParseVolley();
                        try {
                            // The server reports success as the string "false" in "error". A
                            // missing key throws JSONException, which is only logged, and the user
                            // stays on this screen.
                            if (json.getString("error").equals("false")) {
                                // Clearing the "Item" preferences drops the saved line items, so
                                // the next quotation starts empty.
                                SharedPreferences itemPreferences = getSharedPreferences("Item", MODE_PRIVATE);
                                SharedPreferences.Editor itemEditor = itemPreferences.edit();
                                itemEditor.clear();
                                itemEditor.apply();
                                Intent vIntent = new Intent(EQuotation.this, VBill.class);
                                vIntent.putExtra("billId", json.getString("id"));
                                // finish() runs before the new screen starts, so going back from
                                // VBill does not return to this form.
                                finish();
                                startActivity(vIntent);
                            } else {
                                // The server's "msg" is shown. All fields stay as they were, so
                                // the user can correct them and save again.
                                alertPopupDetails(json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures only close the dialog. No message is shown and
                        // no state changes.
                        pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // An edit sends the bill id and an empty log_entry. Both branches send status
                // "unbook".
                if (!bId.isEmpty()) {
                    params.put("id", bId);
                    params.put("log_entry", "");
                    params.put("status", "unbook");
                } else
                    params.put("status", "unbook");
                params.put("u_id", uId);
                params.put("com_name", stBillComName);
                params.put("com_tax_no", stBillComTNum);
                params.put("com_add1", stBillAddr_1);
                params.put("com_add2", stBillAddr_2);
                params.put("com_phn_no", stBillPhone);
                params.put("com_mob_no", stBillMobile);
                params.put("com_email", stBillEmail);
                params.put("com_website", stBillWebsite);
                params.put("com_cont_person", stBillCPerson);
                params.put("quo_header", stBillHeader);
                params.put("quo_sr_no", stBillNum);
                params.put("quo_date", changeGDateDateFormat(stBillDate));
                params.put("quo_delivery_date", changeGDateDateFormat(stBillDelvDate));
                params.put("gym_date", changeGDateDateFormat(stGymDate));
                params.put("cli_id", stBillToId);
                params.put("cli_name", stBillToName);
                params.put("cli_email", stBillToEmail);
                params.put("cli_phone_no", stBillToMobile);
                params.put("cli_address", stBillToAddress);
                params.put("cli_city", stBillToCity);
                params.put("cli_gym_area", stBillToArea);
                params.put("quo_note", stBillNote);
                params.put("prodDetails", stBillProdDetails);
                params.put("account_name", comBankAcName);
                params.put("account_no", comBankAcNum);
                params.put("bank_name", comBankName);
                params.put("ifsc_code", comBankIfsc);
                params.put("micr_code", comBankMicr);
                params.put("branch", comBankBranch);
                params.put("quo_tax_1", stTaxType);
                params.put("quo_tax_v_1", comTaxPer);
                params.put("quo_dis_type", stDisType);
                params.put("quo_dis_amt", stBillDiscount);
                params.put("transport_charges", comTransportCharges);
                params.put("tax_amount", stBillTaxAmount);
                params.put("discount_amount", stBillDisAmount);
                // With packing off, both percent and amount go out as "0", so the server receives
                // no packing charge.
                params.put("pack_persent_1", isPacking ? comPackingPer : "0");
                params.put("pack_amount_1", isPacking ? stBillPackingAmt : "0");
                // With insurance off, both percent and amount go out as "0" in the same way.
                params.put("ins_percent", isIns ? comInsurencePer : "0");
                params.put("ins_amt", isIns ? stInsurenceAmt : "0");
                params.put("quo_total", stBillTotal);
                params.put("multi_del_date", stBillMDelDate);
                params.put("org_id", orgId);
                return params;
            }
        };
        // Volley reads the timeout in milliseconds, so each attempt waits up to 50 seconds.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {

            }
        });
        // A new request queue is created for every save.
        RequestQueue localVolley = Volley.newRequestQueue(EQuotation.this);
        localVolley.add(stringRequest);
    }

    /**
     * Same request as saveBillDetails, but it posts status "book" and does not fill in a default
     * company name.
     */
    private void bookBillDetails() {
        final ProgressDialog pd = new ProgressDialog(EQuotation.this);
        pd.setMessage("Generating Bill");
        pd.show();
        String Bill_Api;
        if (bId.isEmpty())
            Bill_Api = "https://fitness-api.example/api/add_bill.php";
        else
            Bill_Api = "https://fitness-api.example/api/edit_bill.php";
        Uri.Builder builder = Uri.parse(Bill_Api).buildUpon();
        // An edit sends the bill id and an empty log_entry. Both branches send status "book".
        if (!bId.isEmpty()) {
            builder.appendQueryParameter("id", bId);
            builder.appendQueryParameter("log_entry", "");
            builder.appendQueryParameter("status", "book");
        } else
            builder.appendQueryParameter("status", "book");
        builder.appendQueryParameter("u_id", uId);
        builder.appendQueryParameter("com_name", stBillComName);
        builder.appendQueryParameter("com_tax_no", stBillComTNum);
        builder.appendQueryParameter("com_add1", stBillAddr_1);
        builder.appendQueryParameter("com_add2", stBillAddr_2);
        builder.appendQueryParameter("com_phn_no", stBillPhone);
        builder.appendQueryParameter("com_mob_no", stBillMobile);
        builder.appendQueryParameter("com_email", stBillEmail);
        builder.appendQueryParameter("com_website", stBillWebsite);
        builder.appendQueryParameter("com_cont_person", stBillCPerson);
        builder.appendQueryParameter("quo_header", stBillHeader);
        builder.appendQueryParameter("quo_sr_no", stBillNum);
        builder.appendQueryParameter("quo_date", changeGDateDateFormat(stBillDate));
        builder.appendQueryParameter("quo_delivery_date", changeGDateDateFormat(stBillDelvDate));
        builder.appendQueryParameter("gym_date", changeGDateDateFormat(stGymDate));
        builder.appendQueryParameter("cli_id", stBillToId);
        builder.appendQueryParameter("cli_name", stBillToName);
        builder.appendQueryParameter("cli_email", stBillToEmail);
        builder.appendQueryParameter("cli_phone_no", stBillToMobile);
        builder.appendQueryParameter("cli_address", stBillToAddress);
        builder.appendQueryParameter("cli_city", stBillToCity);
        builder.appendQueryParameter("cli_gym_area", stBillToArea);
        builder.appendQueryParameter("quo_note", stBillNote);
        builder.appendQueryParameter("prodDetails", stBillProdDetails);
        builder.appendQueryParameter("account_name", comBankAcName);
        builder.appendQueryParameter("account_no", comBankAcNum);
        builder.appendQueryParameter("bank_name", comBankName);
        builder.appendQueryParameter("ifsc_code", comBankIfsc);
        builder.appendQueryParameter("micr_code", comBankMicr);
        builder.appendQueryParameter("branch", comBankBranch);
        builder.appendQueryParameter("quo_tax_1", stTaxType);
        builder.appendQueryParameter("quo_tax_v_1", comTaxPer);
        builder.appendQueryParameter("quo_dis_type", stDisType);
        builder.appendQueryParameter("quo_dis_amt", stBillDiscount);
        builder.appendQueryParameter("transport_charges", comTransportCharges);
        builder.appendQueryParameter("tax_amount", stBillTaxAmount);
        builder.appendQueryParameter("discount_amount", stBillDisAmount);
        builder.appendQueryParameter("quo_total", stBillTotal);
        builder.appendQueryParameter("multi_del_date", stBillMDelDate);
        builder.appendQueryParameter("pack_persent_1", isPacking ? comPackingPer : "0");
        builder.appendQueryParameter("pack_amount_1", isPacking ? stBillPackingAmt : "0");
        builder.appendQueryParameter("ins_percent", isIns ? comInsurencePer : "0");
        builder.appendQueryParameter("ins_amt", isIns ? stInsurenceAmt : "0");
        builder.appendQueryParameter("org_id", orgId);

        // As in saveBillDetails, the body comes from getParams when Volley sends the request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Bill_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                        JSONObject json = jsonParserVolley.JSONParseVolley();
                        try {
                            // The server reports success as the string "false" in "error". A
                            // missing key throws JSONException, which is only logged.
                            if (json.getString("error").equals("false")) {
                                // The returned id is stored before this screen closes. The same id
                                // is also passed to VBill.
                                bId = json.getString("id");
                                SharedPreferences itemPreferences = getSharedPreferences("Item", MODE_PRIVATE);
                                SharedPreferences.Editor itemEditor = itemPreferences.edit();
                                itemEditor.clear();
                                itemEditor.apply();
                                Intent vIntent = new Intent(EQuotation.this, VBill.class);
                                vIntent.putExtra("billId", json.getString("id"));
                                // finish() before startActivity keeps this form out of the back
                                // stack.
                                finish();
                                startActivity(vIntent);
                            } else {
                                // On a server-side rejection, the server's message is shown and no
                                // state is cleared.
                                alertPopupDetails(json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures only close the dialog. No message is shown.
                        pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Keys go into a HashMap, so their order in the body does not follow the order
                // written here.
                if (!bId.isEmpty()) {
                    params.put("id", bId);
                    params.put("log_entry", "");
                    params.put("status", "book");
                } else
                    params.put("status", "book");
                params.put("u_id", uId);
                params.put("com_name", stBillComName);
                params.put("com_tax_no", stBillComTNum);
                params.put("com_add1", stBillAddr_1);
                params.put("com_add2", stBillAddr_2);
                params.put("com_phn_no", stBillPhone);
                params.put("com_mob_no", stBillMobile);
                params.put("com_email", stBillEmail);
                params.put("com_website", stBillWebsite);
                params.put("com_cont_person", stBillCPerson);
                params.put("quo_header", stBillHeader);
                params.put("quo_sr_no", stBillNum);
                params.put("quo_date", changeGDateDateFormat(stBillDate));
                params.put("quo_delivery_date", changeGDateDateFormat(stBillDelvDate));
                params.put("gym_date", changeGDateDateFormat(stGymDate));
                params.put("cli_id", stBillToId);
                params.put("cli_name", stBillToName);
                params.put("cli_email", stBillToEmail);
                params.put("cli_phone_no", stBillToMobile);
                params.put("cli_address", stBillToAddress);
                params.put("cli_city", stBillToCity);
                params.put("cli_gym_area", stBillToArea);
                params.put("quo_note", stBillNote);
                params.put("prodDetails", stBillProdDetails);
                params.put("account_name", comBankAcName);
                params.put("account_no", comBankAcNum);
                params.put("bank_name", comBankName);
                params.put("ifsc_code", comBankIfsc);
                params.put("micr_code", comBankMicr);
                params.put("branch", comBankBranch);
                params.put("quo_tax_1", stTaxType);
                params.put("quo_tax_v_1", comTaxPer);
                params.put("quo_dis_type", stDisType);
                params.put("quo_dis_amt", stBillDiscount);
                params.put("transport_charges", comTransportCharges);
                params.put("tax_amount", stBillTaxAmount);
                params.put("discount_amount", stBillDisAmount);
                params.put("quo_total", stBillTotal);
                params.put("multi_del_date", stBillMDelDate);
                // With packing or insurance off, that percent and amount are posted as "0".
                params.put("pack_persent_1", isPacking ? comPackingPer : "0");
                params.put("pack_amount_1", isPacking ? stBillPackingAmt : "0");
                params.put("ins_percent", isIns ? comInsurencePer : "0");
                params.put("ins_amt", isIns ? stInsurenceAmt : "0");
                params.put("org_id", orgId);
                return params;
            }
        };
        // Volley reads this timeout in milliseconds, so each attempt waits up to 50 seconds.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {

            }
        });
        RequestQueue localVolley = Volley.newRequestQueue(EQuotation.this);
        localVolley.add(stringRequest);
    }

    // Converts dd/MM/yyyy to yyyy-MM-dd; input that can't be parsed is returned unchanged.
    public static String changeGDateDateFormat(String stTempDate) {
        // SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over into
        // a later valid date instead of failing. An empty string fails to parse and is returned as
        // "".
        DateFormat iFormatter = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat cFormatter = new SimpleDateFormat("yyyy-MM-dd");
        // date stays null when parsing fails. The caller then gets its own string back, not an
        // exception.
        Date date = null;
        try {
            date = iFormatter.parse(stTempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            stTempDate = cFormatter.format(date);
        }
        return stTempDate;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The assignment refreshes isNetAvailable and drives the banner in one step. internet_not
        // must already be set, or setVisibility throws NullPointerException.
        if (!(isNetAvailable = UtilityService.checkInternetConnection(getBaseContext()))) {
            internet_not.setVisibility(View.VISIBLE);
        } else {
            internet_not.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Same check as in onStart, repeated when the activity comes back from being stopped.
        if (!(isNetAvailable = UtilityService.checkInternetConnection(getBaseContext()))) {
            internet_not.setVisibility(View.VISIBLE);
        } else {
            internet_not.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, so the banner reflects the connection each time the screen is
        // shown.
        if (!(isNetAvailable = UtilityService.checkInternetConnection(getBaseContext()))) {
            internet_not.setVisibility(View.VISIBLE);
        } else {
            internet_not.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by Back also clears the "Item" preferences, as a successful save does, so the
        // unsaved items are not carried into the next quotation.
        finish();
        SharedPreferences itemPreferences = getSharedPreferences("Item", MODE_PRIVATE);
        SharedPreferences.Editor itemEditor = itemPreferences.edit();
        itemEditor.clear();
        itemEditor.apply();
        itemDetails("");
        super.onBackPressed();
    }
}
