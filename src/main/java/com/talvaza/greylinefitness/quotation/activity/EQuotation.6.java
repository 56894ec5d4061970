package com.talvaza.greylinefitness.quotation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.greylinefitness.add_customer.CliStatus;
import com.talvaza.greylinefitness.add_product.DelDate;
import com.talvaza.greylinefitness.add_product.PHelper1;
import com.talvaza.greylinefitness.item.dragdrop.DragClick;
import com.talvaza.greylinefitness.item.dragdrop.DragListener;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.organisation.Organisation;
import com.talvaza.greylinefitness.organisation.OrganisationAdapter;
import com.talvaza.greylinefitness.organisation.OrganisationModel;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that loads organisation details and products for a delivery date, and totals the saved
 * items into the price fields.
 */
public class EQuotation extends AppCompatActivity implements PHelper1, CliStatus, DelDate, DragListener, DragClick, Organisation {

    TextView srNum;
    TextView dlDate;
    String orgId="";

    TextView subtotal_price;
    TextView discount_price;
    TextView taxable_price;
    TextView packing_price;
    TextView insurance_price;
    TextView tax_price;
    TextView total_price;
    RecyclerView org_recycler_view;
    SwipeRefreshLayout sRLayout;
    List< PItemModel> mPrdAList = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    private void discountDetails(String taxType, String disType, String disPer, String disValue)
    {
        double tSubtotalPrice=0,tDisPice=0,tPackingPice=0,tInsurancePrice=0;
        double  tTaxPice=0,tTaxablePrice=0,tTotalPrice=0;

        //Fetch saved items from shared preferences
        List<PItemModel> tempAList=new ArrayList<>();
        // Without the saved item file, or with an empty "item" entry, the list stays empty and
        // every figure except transport is 0.
        File f = new File("/data/data/com.example.quotation/shared_prefs/Item.xml");
        if(f.exists()) {
            String Value = getSharedPreferences("Item", 0).getString("item", "");
            if (!Value.isEmpty()) {
                tempAList = new ArrayList<>(itemPreference.fetchAllItemData(this));
            }
            else
            {
                tempAList=new ArrayList<>();
            }
        }
        //Calculate Subtotal Amount
        for (PItemModel pImodel:tempAList) {
            double tPrice=0;
            if(pImodel.getItemSPrice()!=null&&(!pImodel.getItemSPrice().isEmpty())&&pImodel.getItemQty()!=null&&(!pImodel.getItemQty().isEmpty())) {
                try {
                    // Every character other than digits and dots is stripped, so "1,200.50" reads
                    // as 1200.50. A value with two dots throws, and that item then adds 0 to the
                    // subtotal.
                    double price = Double.parseDouble(pImodel.getItemSPrice().replaceAll("[^.0-9]", ""));
                    // The minus sign is stripped too, so a quantity of "-1" counts as 1.
                    double qty = Double.parseDouble(pImodel.getItemQty().replaceAll("[^.0-9]", ""));
                    tPrice = price * qty;
                } catch (NumberFormatException nfe) {
                }
            }
            tSubtotalPrice =tSubtotalPrice+tPrice;
        }
        //Calculate Discount Amount
        if(disType.equals("included"))
        {
            // An included discount is a flat amount. disValue must be a plain number when not
            // empty, because this parse has no guard.
            if(!disValue.isEmpty()) {tDisPice=Double.valueOf(disValue);}
        }
        // A discount type other than "included" or "excluded" leaves the discount at 0.
        if(disType.equals("excluded"))
        {
            // An excluded discount is a percentage of the subtotal, e.g. 10 on 10000 gives 1000.
            if(!disPer.isEmpty()) {tDisPice=((Double.valueOf(disPer)*tSubtotalPrice)/100);}
        }
        // Calculate Taxable Price
        tTaxablePrice=tSubtotalPrice-tDisPice;
        //Calculate Packing Price
        if(isPacking) {
            // The guard makes the parse below safe: a blank, non-numeric or non-positive rate
            // leaves packing at 0.
            if (toNumberOrZero(comPackingPer) > 0) {
                tPackingPice = ((Double.parseDouble(comPackingPer) * tTaxablePrice)) / 100;
            }
        }

        // Calculate Insurance Price
        if(isIns) {
            if (toNumberOrZero(comInsurencePer) > 0) {
                tInsurancePrice = ((Double.parseDouble(comInsurencePer) * tTaxablePrice)) / 100;
            }
        }

        // Add packing to the taxable price
        tTaxablePrice=tTaxablePrice+tPackingPice;
        //Calculate Tax Price
        if(comTaxPer.isEmpty())
        {
            // An empty tax rate falls back to 18.0. It is written back to the field, so later
            // calls and anything else reading comTaxPer see 18.0.
            comTaxPer="18.0";
        }
        // An empty or unrecognised tax type leaves tax at 0.
        if(!taxType.isEmpty()) {
            if (taxType.equals("excluded")) {
                tTaxPice=((Double.parseDouble(comTaxPer) * tTaxablePrice))/100;
            }
        }
        if(!taxType.isEmpty()) {
            if (taxType.equals("included")) {
                // Included tax is carved out of the amount rather than added: tax = rate × amount
                // / (rate + 100). At 18% on 1180 that gives 180 tax and leaves 1000 as taxable, so
                // the total stays 1180 apart from insurance and transport.
                tTaxPice=((Double.parseDouble(comTaxPer) * tTaxablePrice))/(Double.parseDouble(comTaxPer) + 100);
                tTaxablePrice=tTaxablePrice-tTaxPice;
            }
        }
        //Calculate Transport Cost
        comTransportCharges = et_transport.getText().toString();
        // Only plain signed decimals such as "250" or "-12.5" count. "1,000" or ".5" add nothing
        // to the total.
        double val1 = comTransportCharges.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(comTransportCharges) : 0;
        tTotalPrice=tTaxablePrice+tTaxPice+tInsurancePrice+val1;
        // Each figure is rounded on its own for display, so the shown parts may not add up to the
        // shown total. 1652.4 displays as 1652, while the total keeps the unrounded tax.
        subtotal_price.setText(sudeshFormatValue(""+Math.round(tSubtotalPrice)));
        taxable_price.setText(sudeshFormatValue(""+Math.round(tTaxablePrice)));
        packing_price.setText(sudeshFormatValue(""+Math.round(tPackingPice)));
        insurance_price.setText(sudeshFormatValue(""+Math.round(tInsurancePrice)));
        discount_price.setText(sudeshFormatValue(""+Math.round(tDisPice)));
        tax_price.setText(sudeshFormatValue(""+Math.round(tTaxPice)));
        total_price.setText(sudeshFormatValue(""+Math.round(tTotalPrice)));
    }
    /**
     * Returns 0 for null, blank or unparsable input instead of throwing. Surrounding spaces are
     * ignored.
     */
    public static double toNumberOrZero(String str) {
        if (str == null || str.trim().isEmpty()) {
            return 0;
        }

        try {
            // Trim surrounding whitespace and try parsing
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            // Return 0 if string is not a valid number
            return 0.0;
        }
    }

    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;

    private void initialiseDetectorsAndSources() {

        barcodeDetector = new BarcodeDetector.Builder(EQuotation.this)
                .setBarcodeFormats(BarcodeDetector.ALL_FORMATS).build();



        // The preview size is a request; the camera source may pick the closest size it supports.
        cameraSource = new CameraSource.Builder(EQuotation.this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true).build();

        getCamera();


    }

    List<OrganisationModel> arrayorgList=new ArrayList<>();
    private void organizationDetails()
    {
        // The list and adapter are replaced before the request so old rows disappear while
        // loading. The adapter is set again once the response has filled the list.
        arrayorgList=new ArrayList<>();
        OrganisationAdapter orgAdapter= new OrganisationAdapter(this,arrayorgList,this);
        org_recycler_view.setAdapter(orgAdapter);
        sRLayout.setRefreshing(true);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://quotation-api.example/api/organization_details.php?org_id="+orgId, new com.android.volley.Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {


                for (int th = 0; th < response.length(); th++) {
                    try {
                        // A missing key throws JSONException and skips just that row. The
                        // remaining rows are still read.
                        JSONObject json = response.getJSONObject(th);

                        // Every row overwrites these fields, so afterwards they hold the last
                        // row's values. The header, bill number and stored terms come from row 0
                        // only.
                        comName =json.getString("name");
                        comGst =json.getString("gst");
                        comAddress_1=json.getString("address");
                        comAddress_2=json.getString("address2");
                        comPhone_1=json.getString("phone").replaceAll(",","");
                        comPhone_2=json.getString("phone2").replaceAll(",","");
                        comEmail = json.getString("email");
                        comWebsite=json.getString("website");
                        comCPerson =json.getString("contact_person");
                        comBStart = json.getString("bill_id");
                        comTaxPer = json.getString("tax_p");

                        // Non-positive or non-numeric percentages are stored as "0", so later
                        // parsing in discountDetails is guarded.
                        if(toNumberOrZero(json.getString("packing_percentage")) >0) {
                            comPackingPer = json.getString("packing_percentage");
                        }
                        else
                        {
                            comPackingPer="0";
                        }

                        if(toNumberOrZero(json.getString("insurance_percent")) >0) {
                            comInsurencePer = json.getString("insurance_percent");
                        }
                        else
                        {
                            comInsurencePer="0";
                        }

                        comBankAcName =json.getString("account_name");
                        comBankAcNum =json.getString("account_no");
                        comBankName =json.getString("bank_name");
                        comBankIfsc =json.getString("ifsc_code");
                        comBankMicr =json.getString("micr_code");
                        comBankBranch =json.getString("branch");

                        topterm_1 =json.getString("topterm_1");
                        topterm_2 =json.getString("topterm_2");
                        topterm_3 =json.getString("topterm_3");
                        bottomterm_1 =json.getString("bottom_1");
                        bottomterm_2 =json.getString("bottom_2");
                        bottomterm_3 =json.getString("bottom_3");
                        bottomterm_4 =json.getString("bottom_4");
                        bottomterm_5 =json.getString("bottom_5");
                        bottomterm_6 =json.getString("bottom_6");
                        bottomterm_7 =json.getString("bottom_7");
                        bottomterm_8 =json.getString("bottom_8");
                        bottomterm_9 =json.getString("bottom_9");
                        bottomterm_10 =json.getString("bottom_10");

                        OrganisationModel organisationModel = new OrganisationModel(comName+"", comGst+"", comAddress_1+"", comAddress_2+"", comPhone_1+"", comPhone_2+"",
                                comEmail+"",comWebsite+"",comCPerson+"",comBStart+"",comTaxPer+"",comPackingPer+"",comBankAcName+"",
                                comBankAcNum+"",comBankName+"",comBankIfsc+"",comBankMicr+"",comBankBranch+"",
                                topterm_1+"",topterm_2+"",topterm_3+"",
                                bottomterm_1+"",
                                bottomterm_2+"",bottomterm_3+"",
                                bottomterm_4+"",bottomterm_5+"",
                                bottomterm_6+"",bottomterm_7+"",
                                bottomterm_8+"",bottomterm_9+"",
                                bottomterm_10+"",comInsurencePer+"");

                        arrayorgList.add(organisationModel);

                        if(th==0) {
                            comDetalsLine_1.setText("" + comName);
                            comDetalsLine_2.setText("Gst No.: " + comGst);
                            comDetalsLine_3.setText(comAddress_1);
                            comDetalsLine_4.setText(comAddress_2);
                            comDetalsLine_5.setText("P : " + comPhone_1 + ", " + comPhone_2);
                            comDetalsLine_6.setText("M : " + comPhone_2);
                            comDetalsLine_7.setText("E-Mail : " + comEmail);
                            comDetalsLine_8.setText("Website : " + comWebsite);
                            comDetalsLine_9.setText("Contact Person : " + comCPerson);
                            // The next bill number is bill_id + 1, e.g. "41" shows 42. If bill_id
                            // is not an integer, 1 is shown.
                            int b_num = 1;
                            try {
                                b_num = Integer.parseInt(comBStart) + 1;
                            }catch (NumberFormatException nfe) {
                            }
                            srNum.setText("" + b_num);


                            // Store Data in Session
                            SharedPreferences.Editor editor = getSharedPreferences("teraSession", 0).edit();
                            editor.putString("topterm_1",""+topterm_1);
                            editor.putString("topterm_2",""+topterm_2);
                            editor.putString("topterm_3",""+topterm_3);
                            editor.putString("bottomterm_1",""+bottomterm_1);
                            editor.putString("bottomterm_2",""+bottomterm_2);
                            editor.putString("bottomterm_3",""+bottomterm_3);
                            editor.putString("bottomterm_4",""+bottomterm_4);
                            editor.putString("bottomterm_5",""+bottomterm_5);
                            editor.putString("bottomterm_6",""+bottomterm_6);
                            editor.putString("bottomterm_7",""+bottomterm_7);
                            editor.putString("bottomterm_8",""+bottomterm_8);
                            editor.putString("bottomterm_9",""+bottomterm_9);
                            editor.putString("bottomterm_10",""+bottomterm_10);
                            editor.apply();

                        }
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }



                }
                sRLayout.setRefreshing(false);
                // Once organisation rates are known, the totals are recomputed for the shown
                // delivery date, but only when saved items exist.
                File f = new File("/data/data/com.example.quotation/shared_prefs/Item.xml");
                if(f.exists()) {
                    String Value = getSharedPreferences("Item", 0).getString("item", "");
                    if (!Value.isEmpty()) {
                        refreshDataOnGlobalDate(changeGDateDateFormat(dlDate.getText().toString().trim()));
                    }

                }
                org_recycler_view.setAdapter(new OrganisationAdapter(EQuotation.this,arrayorgList,EQuotation.this));


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                sRLayout.setRefreshing(false);
            }
        });
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt may wait up to 50 seconds, in milliseconds.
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
    /**
     * Opens the camera only once. If Camera.open throws, mCamera stays null and a later call tries
     * again.
     */
    private void getCamera(){
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                Camera.Parameters mParameters = mCamera.getParameters();

                mCamera.setParameters(mParameters);
                mCamera.startPreview();

            } catch (RuntimeException e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the only one handled. An empty result array means the request was
            // interrupted and is treated as denied.
            case 1: {
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private void hideKeyBoard()
    {
        // Nothing is hidden when no view has focus.
        View view = this.getCurrentFocus();

//check if no view has focus:


        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    private void fetchProductData(String delDate)
    {
        sRLayout.setRefreshing(true);
        // The product list is cleared before the request, so a failed request leaves it empty
        // rather than showing the previous date's products.
        mPrdAList=new ArrayList<>();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://quotation-api.example/api/product_by_date.php?date=" + delDate + "&page=1&org_id=" + orgId, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int th = 0; th < response.length(); th++) {
                    try {
                        JSONObject json = response.getJSONObject(th);

                        PItemModel pItem=new PItemModel();
                        //Data set for heading
                        pItem.setItemId(json.getString("id"));
                        pItem.setItemModel(json.getString("model_no"));
                        pItem.setItemCode(json.getString("product_code"));
                        pItem.setItemImage_1(json.getString("p_image"));
                        pItem.setItemName(json.getString("product"));
                        pItem.setItemSpec_1(json.getString("specification"));

                        pItem.setAgency_P(json.getString("price4"));
                        pItem.setGeneral_P(json.getString("price2"));
                        pItem.setOffer_P(json.getString("price3"));
                        pItem.setDealer_P(json.getString("price5"));

                        //Current Stock Details Starts
                        if(json.getString("stock_bal")!=null) {
                            pItem.setItemCurStock(json.getString("stock_bal"));
                        }
                        else
                        {
                            pItem.setItemCurStock("0");
                        }
                        pItem.setItemSPrice(json.getString("selling_price"));
                        pItem.setItemQty("-1");
                        pItem.setItemColor(json.getString("stock_color"));

                        // Items are stamped with the date shown when the response arrives, not
                        // with the delDate argument.
                        pItem.setItemCurDate(dlDate.getText().toString().trim());
                        // A JSON null arrives as the string "null"; it is replaced by "0" for
                        // stock and "N/A" for dates.
                        if(json.getString("next_stock")!=null&&(!json.getString("next_stock").equals("null"))) {
                            pItem.setItemNxtStock(json.getString("next_stock"));
                        }
                        else
                        {
                            pItem.setItemNxtStock("0");
                        }
                        if(json.getString("next_avl")!=null&&(!json.getString("next_avl").equals("null"))) {
                            pItem.setItemNxtDate(json.getString("next_avl"));
                        }
                        else
                        {
                            pItem.setItemNxtDate("N/A");
                        }
                        if(json.getString("next_stock2")!=null&&(!json.getString("next_stock2").equals("null"))) {
                            pItem.setItemFutStock(json.getString("next_stock2"));
                        }
                        else
                        {
                            pItem.setItemFutStock("0");
                        }
                        if(json.getString("next_avl2")!=null&&(!json.getString("next_avl2").equals("null"))) {
                            pItem.setItemFutDate(json.getString("next_avl2"));
                        }
                        else
                        {
                            pItem.setItemFutDate("N/A");
                        }

                        //Current Stock Details Ends
                        List<String> imgList=new ArrayList<>();
                        // An image is kept only if it has at least one character after its last
                        // dot. "a.jpg" is kept, "photo." is dropped. Up to six images are kept, in
                        // key order.
                        if((json.getString("p_image").contains("."))) {
                            String ext=json.getString("p_image").substring(json.getString("p_image").lastIndexOf("."));
                            if(ext.length()>=2) {
                                imgList.add(json.getString("p_image"));
                            }
                        }
                        if((json.getString("p_image1").contains("."))) {
                            String ext=json.getString("p_image1").substring(json.getString("p_image1").lastIndexOf("."));
                            if(ext.length()>=2) {
                                imgList.add(json.getString("p_image1"));
                            }
                        }
                        if((json.getString("p_image2").contains("."))) {
                            String ext=json.getString("p_image2").substring(json.getString("p_image2").lastIndexOf("."));
                            if(ext.length()>=2) {
                                imgList.add(json.getString("p_image2"));
                            }
                        }
                        if((json.getString("p_image3").contains("."))) {
                            String ext=json.getString("p_image3").substring(json.getString("p_image3").lastIndexOf("."));
                            if(ext.length()>=2) {
                                imgList.add(json.getString("p_image3"));
                            }
                        }
                        if((json.getString("p_image4").contains("."))) {
                            String ext=json.getString("p_image4").substring(json.getString("p_image4").lastIndexOf("."));
                            if(ext.length()>=2) {
                                imgList.add(json.getString("p_image4"));
                            }
                        }
                        if((json.getString("p_image5").contains("."))) {
                            String ext=json.getString("p_image5").substring(json.getString("p_image5").lastIndexOf("."));
                            if(ext.length()>=2) {
                                imgList.add(json.getString("p_image5"));
                            }
                        }
                        pItem.setItemImageList(imgList);
                        mPrdAList.add(pItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                sRLayout.setRefreshing(false);


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                sRLayout.setRefreshing(false);
            }
        });
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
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
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    ItemPreference itemPreference;

    /**
     * Packing and insurance are applied by default; each still needs a positive rate.
     */
    boolean isPacking=true;
    boolean isIns=true;
    String comName="";
    String comGst="";
    String comAddress_1="";
    String comAddress_2="";
    String comPhone_1="";
    String comPhone_2="";
    String comEmail="";
    String comWebsite="";
    String comCPerson="";
    String comBStart="";
    String comTaxPer="";
    String comPackingPer="";
    String comInsurencePer="";
    String comTransportCharges="";

    String comBankAcName="";
    String comBankAcNum="";
    String comBankName="";
    String comBankIfsc="";
    String comBankMicr="";
    String comBankBranch="";
    String topterm_1="";
    String topterm_2="";
    String topterm_3="";
    String bottomterm_1="";
    String bottomterm_2="";
    String bottomterm_3="";
    String bottomterm_4="";
    String bottomterm_5="";
    String bottomterm_6="";
    String bottomterm_7="";
    String bottomterm_8="";
    String bottomterm_9="";
    String bottomterm_10="";
    Camera mCamera;

    TextView comDetalsLine_1;
    TextView comDetalsLine_2;
    TextView comDetalsLine_3;
    TextView comDetalsLine_4;
    TextView comDetalsLine_5;
    TextView comDetalsLine_6;
    TextView comDetalsLine_7;
    TextView comDetalsLine_8;
    TextView comDetalsLine_9;

    EditText et_transport;

}
