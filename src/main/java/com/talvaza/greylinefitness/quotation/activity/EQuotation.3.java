package com.talvaza.greylinefitness.quotation.activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.greylinefitness.add_customer.CliStatus;
import com.talvaza.greylinefitness.add_product.DelDate;
import com.talvaza.greylinefitness.add_product.PHelper1;
import com.talvaza.greylinefitness.item.dragdrop.DragClick;
import com.talvaza.greylinefitness.item.dragdrop.DragListener;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.organisation.Organisation;
import com.talvaza.greylinefitness.other.JSONParserVolley;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class EQuotation extends AppCompatActivity implements PHelper1, CliStatus, DelDate, DragListener, DragClick, Organisation {

    String uId;
    String orgId = "";
    String comTaxPer = "";
    String comPackingPer = "";
    String comInsurencePer = "";
    String comTransportCharges = "";

    String comBankAcName = "";
    String comBankAcNum = "";
    String comBankName = "";
    String comBankIfsc = "";
    String comBankMicr = "";
    String comBankBranch = "";

    String stBillComName = "";
    String stBillComTNum = "";

    String stBillAddr_1 = "";
    String stBillAddr_2 = "";
    String stBillPhone = "";
    String stBillMobile = "";
    String stBillEmail = "";
    String stBillWebsite = "";
    String stBillCPerson = "";

    String stBillHeader = "";

    String stBillNum = "";
    String stBillDate = "";
    String stBillDelvDate = "";
    String stGymDate = "";

    String stBillToId = "";
    String stBillToName = "";
    String stBillToEmail = "";
    String stBillToMobile = "";
    String stBillToAddress = "";
    String stBillToCity = "";
    String stBillToArea = "";

    String stBillNote = "";

    String stBillDiscount = "";

    String stBillTotal = "";
    String stBillTaxAmount = "";
    String stBillDisAmount = "";

    String stBillProdDetails = "";
    String stBillMDelDate = "0";

    String stBillPackingAmt = "";
    String stInsurenceAmt = "";

    String stTaxType = "excluded";
    String stDisType = "included";

    String bId = "";

    TextView srNum,blDate,dlDate;
    boolean isPacking = true;
    boolean isIns = true;

    /**
     * Builds the product details string from the given items, then sends the bill by mType: "book"
     * books it, "continue" calls conBillDetails(), and any other value saves it.
     */
    private void getAllItem(List<PItemModel> tempAList, String mType) {

        StringBuilder prdData = new StringBuilder();

        String prod_Id;
        String prod_Code;
        String prod_Model;
        String prod_Name;
        String prod_Image;
        String prod_Qty;
        String prod_Price;
        String prod_Spec;
        String prod_Stock;
        String prod_NStock;
        String prod_DDate="";

        // Fields of one item are joined with '~', items are terminated with '|'
        String prd_Sep_1 = "";
        // Every item gives eleven fields in a fixed order, each followed by '~' except the last,
        // which is followed by '|', e.g. "Bench~B1~500~2~500~~img~7~M1~8~date|". The price is
        // written twice, in the third and fifth fields.
        String prd_Sep_2 = "~";
        String prd_Sep_3 = "|";

        for (PItemModel temp : tempAList) {
            prod_Id = temp.getItemId();
            prod_Code = temp.getItemCode();
            prod_Model = temp.getItemModel();
            // Only the name and the spec are stripped of '~' and '|'. The other fields go in as
            // they are.
            prod_Name = sudeshStringReplace(temp.getItemName());
            prod_Image = temp.getItemImage_1();
            prod_Qty = temp.getItemQty();
            prod_Price = temp.getItemSPrice();

            // The spec may be null or empty; both give an empty field and skip
            // sudeshStringReplace, which needs a non-null value.
            if(temp.getItemSpec_1()!=null)
            {
                if(temp.getItemSpec_1().isEmpty())
                {
                    prod_Spec = "";
                }else {
                    prod_Spec = sudeshStringReplace(temp.getItemSpec_1());
                }

            }else {
                prod_Spec = "";
            }
            prod_Stock = temp.getItemCurStock();


            // Stock or quantity that is not a whole number counts as 0, so the item is still
            // written instead of throwing.
            long cStock = 0;
            long cQty = 0;
            try {
                cStock = Long.parseLong(prod_Stock);
            } catch (NumberFormatException ignored) {
            }

            try {
                cQty = Long.parseLong(prod_Qty);
            } catch (NumberFormatException ignored) {
            }
            // Remaining stock is stock minus quantity, e.g. stock "10" and quantity "4" give "6".
            long rQty = cStock - cQty;

            if (rQty < 0) {
                prod_NStock = "" + rQty;
                prod_NStock = prod_NStock.replaceAll("[^.0-9]", "");
            } else {
                prod_NStock = "" + rQty;
                prod_NStock = prod_NStock.replaceAll("[^.0-9]", "");
            }

            // An item with a positive quantity keeps its own delivery date. If that date differs
            // from the bill date text, the bill is flagged as having several delivery dates. Items
            // with zero or invalid quantity use the delivery date field instead.
            if(cQty>0)
            {
                if(!temp.getItemCurDate().trim().equalsIgnoreCase(blDate.getText().toString().trim()))
                {
                    stBillMDelDate = "1";
                }
                prod_DDate = changeGDateDateFormat(temp.getItemCurDate());
            }else {
                prod_DDate = changeGDateDateFormat(dlDate.getText().toString().trim());
            }

            prdData.append(prd_Sep_1);
            prdData.append(prod_Name);
            prdData.append(prd_Sep_2);
            prdData.append(prod_Code);
            prdData.append(prd_Sep_2);
            prdData.append(prod_Price);
            prdData.append(prd_Sep_2);
            prdData.append(prod_Qty);
            prdData.append(prd_Sep_2);
            prdData.append(prod_Price);
            prdData.append(prd_Sep_2);
            prdData.append(prod_Spec);
            prdData.append(prd_Sep_2);
            prdData.append(prod_Image);
            prdData.append(prd_Sep_2);
            prdData.append(prod_Id);
            prdData.append(prd_Sep_2);
            prdData.append(prod_Model);
            prdData.append(prd_Sep_2);
            prdData.append(prod_NStock);
            prdData.append(prd_Sep_2);
            prdData.append(prod_DDate);
            prdData.append(prd_Sep_3);

        }
        // Held in a field because the sending methods read it from there and not from a parameter.
        stBillProdDetails = "" + prdData;

        if (mType.equals("book")) {
            bookBillDetails();
        } else if (mType.equals("continue")) {
            conBillDetails();
        } else {
            saveBillDetails();
        }
    }

    // Removes the separator characters used in the product details string
    public static String sudeshStringReplace(String value) {
        return value.replaceAll("[~\\|]", "");
    }

    /**
     * Adds the bill as "unbook" when bId is empty, or edits that bill when bId is set. Expects
     * stBillProdDetails and the other fields to be filled first.
     */
    private void conBillDetails() {
        // An empty company name is replaced by the default before it is sent.
        if (stBillComName.isEmpty()) {
            stBillComName = "Acme Gym";
        }

        final ProgressDialog pd = new ProgressDialog(EQuotation.this);
        pd.setMessage("Generating Bill");
        pd.show();

        String Bill_Api = "https://billing.example/api/add_bill.php";
        // The endpoint depends on bId. The first success stores the returned id in bId, so later
        // calls go to the edit endpoint with that id, e.g. add returns "42" and the next call
        // edits id 42.
        if (!bId.isEmpty()) {
            Bill_Api = "https://billing.example/api/edit_bill.php";
        }

        Uri.Builder builder = Uri.parse(Bill_Api).buildUpon();

        if (!bId.isEmpty()) {
            builder.appendQueryParameter("id", bId);
            builder.appendQueryParameter("log_entry", "");
            builder.appendQueryParameter("status", "unbook");
        } else {
            builder.appendQueryParameter("status", "unbook");
        }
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

        // When packing or insurance is switched off, "0" is sent in place of the stored percent
        // and amount.
        builder.appendQueryParameter("pack_persent_1", isPacking ? comPackingPer : "0");
        builder.appendQueryParameter("pack_amount_1", isPacking ? stBillPackingAmt : "0");
        builder.appendQueryParameter("ins_percent", isIns ? comInsurencePer : "0");
        builder.appendQueryParameter("ins_amt", isIns ? stInsurenceAmt : "0");
        builder.appendQueryParameter("org_id", orgId);

        // The request is sent to the bare endpoint. The values reach the server through
        // getParams() below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Bill_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();

                JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                JSONObject json = jsonParserVolley.JSONParseVolley();

                try {
                    // The server reports success as the string "false" in "error". Any other value
                    // shows the server's "msg".
                    if (json.getString("error").equals("false")) {
                        // The returned id is shown before bId is updated, so the message still
                        // tells a new bill from an edited one.
                        srNum.setText(json.getString("id"));


                        if (bId.isEmpty()) {
                            alertPopupDetails("PI #" + json.getString("id") + " has been created successfully.");
                        } else {
                            alertPopupDetails("PI #" + json.getString("id") + " has been updated successfully.");
                        }
                        bId = json.getString("id");
                    } else {

                        alertPopupDetails(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only closes the dialog. No message is shown and bId stays
                // unchanged.
                pd.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                if (!bId.isEmpty()) {
                    params.put("id", bId);
                    params.put("log_entry", "");
                    params.put("status", "unbook");
                } else {
                    params.put("status", "unbook");
                }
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

                params.put("pack_persent_1", isPacking ? comPackingPer : "0");
                params.put("pack_amount_1", isPacking ? stBillPackingAmt : "0");
                params.put("ins_percent",  isIns ? comInsurencePer : "0");
                params.put("ins_amt", isIns ? stInsurenceAmt : "0");

                params.put("org_id", orgId);

                return params;
            }
        };
        // Each attempt waits up to 50000 ms (50 s). retry() does not throw, and throwing there is
        // how a Volley policy stops further retries.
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
        // Every call creates a new request queue.
        Volley.newRequestQueue(EQuotation.this).add(stringRequest);
    }

}
