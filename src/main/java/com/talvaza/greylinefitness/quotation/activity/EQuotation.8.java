package com.talvaza.greylinefitness.quotation.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.add_customer.CliStatus;
import com.talvaza.greylinefitness.add_product.DelDate;
import com.talvaza.greylinefitness.add_product.PHelper1;
import com.talvaza.greylinefitness.item.dragdrop.DragClick;
import com.talvaza.greylinefitness.item.dragdrop.DragListener;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.organisation.Organisation;
import com.talvaza.greylinefitness.organisation.OrganisationModel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quotation screen that holds the chosen organisation's details and terms, checks item stock for a
 * date and reprices on company change.
 */
public class EQuotation extends AppCompatActivity implements PHelper1, CliStatus, DelDate, DragListener, DragClick, Organisation {

    TextView comDetalsLine_1, comDetalsLine_2, comDetalsLine_3, comDetalsLine_4, comDetalsLine_5, comDetalsLine_6, comDetalsLine_7, comDetalsLine_8, comDetalsLine_9, srNum;
    NestedScrollView nested_scroll_view;

    List<PItemModel> mItemAList = new ArrayList<>();
    ItemPreference itemPreference;
    SwipeRefreshLayout sRLayout;

    String orgId = "", comName = "", comGst = "", comAddress_1 = "", comAddress_2 = "", comPhone_1 = "", comPhone_2 = "", comEmail = "", comWebsite = "", comCPerson = "", comBStart = "", comTaxPer = "", comPackingPer = "", comInsurencePer = "";
    String comBankAcName = "", comBankAcNum = "", comBankName = "", comBankIfsc = "", comBankMicr = "", comBankBranch = "";

    /**
     * Defaults passed to priceDetails when a company is selected.
     */
    String stTaxType = "excluded", stDisType = "included";

    String topterm_1 = "", topterm_2 = "", topterm_3 = "";
    String bottomterm_1 = "", bottomterm_2 = "", bottomterm_3 = "", bottomterm_4 = "", bottomterm_5 = "";
    String bottomterm_6 = "", bottomterm_7 = "", bottomterm_8 = "", bottomterm_9 = "", bottomterm_10 = "";
    String stockCondition = "";


    private void alertPopupDetails(String stTitle) {
        PopupWindow alertPopUp = new PopupWindow(EQuotation.this);
        View view = View.inflate(EQuotation.this, R.layout.full_screen_alert, null);
        alertPopUp.setContentView(view);
        alertPopUp.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        alertPopUp.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        alertPopUp.setTouchable(true);
        alertPopUp.setFocusable(true);
        alertPopUp.setOutsideTouchable(true);
        alertPopUp.setAnimationStyle(R.style.Animation);
        EQuotation.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a popup on a finishing activity fails because its window token is gone,
                // so the show is skipped then.
                if (!EQuotation.this.isFinishing()) {
                    // Show the alert popup
                    alertPopUp.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_msg.setText(stTitle);
        // Delay the handler to dismiss the alert
        Handler handler = new Handler();
        // The popup closes itself after 3 seconds. If it was already closed by a tap outside,
        // dismiss does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alertPopUp.dismiss();
            }
        }, 3000);
        // If the user taps outside of the popup
        alertPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Calling dismiss inside the dismiss callback has no further effect because the
                // popup is already closing.
                alertPopUp.dismiss(); // Close the popup immediately
            }
        });
    }

    private void forceOpen(EditText editText) {
        // Disabled or unfocusable fields cannot take input, so no keyboard is requested.
        if (editText.isEnabled() && editText.isFocusable()) {
            // Posting to the view runs the request after pending layout and focus work, when the
            // keyboard can attach to it.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    Context context = getApplicationContext();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    private String getLoginDate() {
        // The month abbreviation follows the device's default locale.
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Checks stock for one product and date under orgId and rewrites each matching item in
     * mItemAList through itemPreference.
     */
    private void checkCurrentProductData(String pDate, String pId) {
        // Reset so a shortfall found by an earlier check does not carry into this one.
        stockCondition = "";
        sRLayout.setRefreshing(true);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api-host.example/api/product_by_date.php?product_date=" + pDate + "&product_id=" + pId + "&org_id=" + orgId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);

                        String curAvl = "0";
                        // org.json's getString never returns null; a missing key throws and skips
                        // this element. A JSON null comes back as the text "null", which fails
                        // parsing below and leaves aQty at 0.
                        if (jsonObject.getString("stock_bal") != null) {
                            curAvl = jsonObject.getString("stock_bal");
                        }
                        String nexAvl = "0";
                        // The literal "null" check turns a JSON null into the default "0" or "N/A"
                        // instead of showing the word.
                        if (jsonObject.getString("next_stock") != null && !jsonObject.getString("next_stock").equals("null")) {
                            nexAvl = jsonObject.getString("next_stock");
                        }
                        String nexDate = "N/A";
                        if (jsonObject.getString("next_avl") != null && !jsonObject.getString("next_avl").equals("null")) {
                            nexDate = jsonObject.getString("next_avl");
                        }
                        String futAvl = "0";
                        if (jsonObject.getString("next_stock2") != null && !jsonObject.getString("next_stock2").equals("null")) {
                            futAvl = jsonObject.getString("next_stock2");
                        }
                        String futDate = "N/A";
                        if (jsonObject.getString("next_avl2") != null && !jsonObject.getString("next_avl2").equals("null")) {
                            futDate = jsonObject.getString("next_avl2");
                        }

                        int cItemPos = checkItemPosition(jsonObject.getString("id"));
                        // Rows whose id matches no item in mItemAList are ignored.
                        if (cItemPos != -1) {
                            PItemModel pItemModel = mItemAList.get(cItemPos);

                            int tempQty = Integer.valueOf(pItemModel.getItemQty());
                            int aQty = 0;
                            // Unparsable stock counts as zero, so any positive quantity is treated
                            // as unavailable.
                            try {
                                aQty = Integer.parseInt(curAvl);
                            } catch (NumberFormatException nfe) {
                            }

                            // If an earlier shortfall already set a last quantity or date, that
                            // value is kept; otherwise the current one is used. So with quantity 5
                            // and stock 3, the item becomes quantity "0" with last quantity "5",
                            // and a later check cannot overwrite that 5.
                            String lQty = "", lDate = "";
                            if (pItemModel.getItemLastQty() != null && !pItemModel.getItemLastQty().isEmpty()) {
                                lQty = pItemModel.getItemLastQty();
                            } else {
                                lQty = pItemModel.getItemQty();
                            }
                            if (pItemModel.getItemLastDate() != null && !pItemModel.getItemLastDate().isEmpty()) {
                                lDate = pItemModel.getItemLastDate();
                            } else {
                                lDate = pItemModel.getItemCurDate();
                            }

                            // Three outcomes. If stock covers a positive quantity, the quantity is
                            // kept and the stock figures are refreshed. If there is a shortfall,
                            // the quantity drops to "0" and the requested quantity and date are
                            // kept in the "display" form. If the quantity is already zero, it
                            // stays "0" with fresh stock figures.
                            if (tempQty > 0 && tempQty <= aQty) {
                                PItemModel pModel = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(), pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curAvl, pItemModel.getItemSPrice(), pItemModel.getItemQty(), pItemModel.getItemColor(), nexAvl, nexDate, pItemModel.getItemCurDate(), futAvl, futDate, pItemModel.getDealer_P(), pItemModel.getAgency_P(), pItemModel.getGeneral_P(), pItemModel.getOffer_P(), pItemModel.getItemImageList());
                                if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                    itemPreference.updateItemData(EQuotation.this, pModel, cItemPos);
                                }
                            } else {
                                if (tempQty > 0) {
                                    stockCondition = "Not Available";

                                    PItemModel pModel = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(), pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curAvl, pItemModel.getItemSPrice(), "0", pItemModel.getItemColor(), nexAvl, nexDate, pItemModel.getItemCurDate(), futAvl, futDate, pItemModel.getItemImageList(), lQty, lDate, "display");
                                    if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                        itemPreference.updateItemData(EQuotation.this, pModel, cItemPos);
                                    }
                                } else {
                                    PItemModel pModel = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(), pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curAvl, pItemModel.getItemSPrice(), "0", pItemModel.getItemColor(), nexAvl, nexDate, pItemModel.getItemCurDate(), futAvl, futDate, pItemModel.getDealer_P(), pItemModel.getAgency_P(), pItemModel.getGeneral_P(), pItemModel.getOffer_P(), pItemModel.getItemImageList());
                                    if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                        itemPreference.updateItemData(EQuotation.this, pModel, cItemPos);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The spinner stops only after every element is handled, and it is also stopped on
                // a network error below.
                sRLayout.setRefreshing(false);

                // A single shortfall anywhere in the response takes this branch. The view scrolls
                // to the top, vibrates for one second and reloads through itemDetails("");
                // getAllItem runs only when every item passed.
                if (stockCondition.equals("Not Available")) {
                    nested_scroll_view.post(new Runnable() {
                        @Override
                        public void run() {
                            nested_scroll_view.scrollTo(0, 0);
                        }
                    });
                    // Get instance of Vibrator from current Context
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 1000 milliseconds
                    v.vibrate(1000);
                    itemDetails("");
                } else {
                    getAllItem(mItemAList, "book");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sRLayout.setRefreshing(false);
            }
        });
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt waits up to 50 seconds.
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
        RequestQueue requestQueue = Volley.newRequestQueue(EQuotation.this);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 720 with RESULT_OK carries an item id in "result". Every other result
        // reloads with an empty id.
        if (requestCode == 720 && resultCode == RESULT_OK) {
            String stItemId = data.getStringExtra("result");
            itemDetails(stItemId);
        } else if (requestCode == 721 && resultCode == RESULT_OK) {
            itemDetails("");
        } else {
            itemDetails("");
        }
    }

    private static String sudeshFormatValue(String initialValue) {
        String formattedValue = "";
        try {
            // DecimalFormat uses only the last grouping interval, so this groups by three and
            // rounds to a whole number. For example, "1234567.6" becomes "1,234,568".
            DecimalFormat myFormatter = new DecimalFormat("#,##,###");
            formattedValue = myFormatter.format(Double.valueOf(initialValue));
        } catch (NumberFormatException nfe) {
            formattedValue = initialValue;
        }
        return formattedValue;
    }

    @Override
    public void onSelectCompany(OrganisationModel organisationModel) {
        comName = organisationModel.getComName();
        comGst = organisationModel.getComGst();
        comAddress_1 = organisationModel.getComAddress_1();
        comAddress_2 = organisationModel.getComAddress_2();
        comPhone_1 = organisationModel.getComPhone_1();
        comPhone_2 = organisationModel.getComPhone_2();
        comEmail = organisationModel.getComEmail();
        comWebsite = organisationModel.getComWebsite();
        comCPerson = organisationModel.getComCPerson();
        comBStart = organisationModel.getComBStart();
        comTaxPer = organisationModel.getComTaxPer();
        comPackingPer = organisationModel.getComPackingPer();
        comInsurencePer = organisationModel.getComInsurencePer();
        comBankAcName = organisationModel.getComBankAcName();
        comBankAcNum = organisationModel.getComBankAcNum();
        comBankName = organisationModel.getComBankName();
        comBankIfsc = organisationModel.getComBankIfsc();
        comBankMicr = organisationModel.getComBankMicr();
        comBankBranch = organisationModel.getComBankBranch();

        topterm_1 = organisationModel.getComTopterm_1();
        topterm_2 = organisationModel.getComTopterm_2();
        topterm_3 = organisationModel.getComTopterm_3();

        bottomterm_1 = organisationModel.getComBottomterm_1();
        bottomterm_2 = organisationModel.getComBottomterm_2();
        bottomterm_3 = organisationModel.getComBottomterm_3();
        bottomterm_4 = organisationModel.getComBottomterm_4();
        bottomterm_5 = organisationModel.getComBottomterm_5();
        bottomterm_6 = organisationModel.getComBottomterm_6();
        bottomterm_7 = organisationModel.getComBottomterm_7();
        bottomterm_8 = organisationModel.getComBottomterm_8();
        bottomterm_9 = organisationModel.getComBottomterm_9();
        bottomterm_10 = organisationModel.getComBottomterm_10();

        comDetalsLine_1.setText(comName);
        comDetalsLine_2.setText("Gst No.: " + comGst);
        comDetalsLine_3.setText(comAddress_1);
        comDetalsLine_4.setText(comAddress_2);
        comDetalsLine_5.setText("P : " + comPhone_1 + ", " + comPhone_2);
        comDetalsLine_6.setText("M : " + comPhone_2);
        comDetalsLine_7.setText("E-Mail : " + comEmail);
        comDetalsLine_8.setText("Website : " + comWebsite);
        comDetalsLine_9.setText("Contact Person : " + comCPerson);

        // The serial number is one past the organisation's start value, for example "100" becomes
        // 101. A missing or non-numeric start gives 1.
        int sNum = 1;
        try {
            sNum = Integer.parseInt(comBStart) + 1;
        } catch (NumberFormatException nfe) {
        }
        srNum.setText(sNum + "");

        //  Top Description     ||  Bottom Description
        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        SharedPreferences.Editor sessionEditor = sharedPreferences.edit();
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

        // The totals are recomputed with the current tax and discount modes after the company
        // changes, since the tax, packing and insurance percentages come from it.
        priceDetails(stTaxType, stDisType);
    }

}
