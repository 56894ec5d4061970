package com.talvaza.greylinefitness.quotation.activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.add_customer.CliModel;
import com.talvaza.greylinefitness.add_customer.CliStatus;
import com.talvaza.greylinefitness.add_customer.SNCliPopup;
import com.talvaza.greylinefitness.add_product.DelDate;
import com.talvaza.greylinefitness.add_product.PHelper1;
import com.talvaza.greylinefitness.add_product.PItemAdapter;
import com.talvaza.greylinefitness.add_product.SNItemPopup;
import com.talvaza.greylinefitness.item.dragdrop.DragClick;
import com.talvaza.greylinefitness.item.dragdrop.DragListener;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.organisation.Organisation;
import com.talvaza.greylinefitness.other.UtilityService;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Screen for building a new quotation: company header, client, dated line items and a price
 * summary. Items live in the "Item" shared preferences, so each button re-reads them from there
 * rather than trusting the in-memory list.
 */
public class EQuotation extends AppCompatActivity  implements PHelper1, CliStatus, DelDate, DragListener, DragClick, Organisation {

    EditText clientName, clientAddress, clientCity, clientEmail, clientMobile, clientGymArea, blNote,edDiscount,et_transport;
    String cDate,orgId="";
    String uId, uName, uMobile, uLDate;
    TextView gym_date;
    TextView srNum, blDate, dlDate, subtotal_price, taxable_price, tax_price, discount_price,insurance_price,packing_price, total_price,addCustomer,chooseCustomer;
    TextView  comDetalsLine_1, comDetalsLine_2, comDetalsLine_3, comDetalsLine_4, comDetalsLine_5, comDetalsLine_6, comDetalsLine_7, comDetalsLine_8, comDetalsLine_9;
    LinearLayout lin_subtotal, lin_taxable, lin_tax, lin_discount, lin_total, linCliDtl,llGymDate,
            linName, linEmail, linMobile, linAddress, linCity,linArea, linPrdDtl;
    RadioButton rbTaxIncluded, rbTaxExcluded, rbDisIncluded, rbDisExcluded;
    Button addItem, bttn_continue, bttn_save;
    RecyclerView mItemRView,org_recycler_view;
    PItemAdapter mItemAdapter;
    /**
     * Scratch list for the price check on Continue: one "1" or "0" flag per stored item, rebuilt
     * on every press.
     */
    List<String> priceValue = new ArrayList<>();
    List<PItemModel> mItemAList = new ArrayList<>();
    private List<CliModel> mCliAList = new ArrayList<>();
    /**
     * Empty means no client popup is open. Set to "Called" before one opens, so repeated taps open
     * at most one while it stays set.
     */
    String cliPopupStatus = "";
    List<PItemModel> mPrdAList = new ArrayList<>();
    ItemPreference itemPreference;
    SNCliPopup snCliPopup;
    SNItemPopup snItemPopup;
    boolean isNetAvailable;
    TextView internet_not;
    TextView tv_clear;
    Button bttn_booked;
    SwipeRefreshLayout sRLayout;
    NestedScrollView nested_scroll_view;
    Drawable draItem;

    String comPhone_1 = "", comPhone_2 = "";

    //Data Set Variable
    String stBillComName = "", stBillComTNum = "", stBillAddr_1 = "", stBillAddr_2 = "", stBillPhone = "", stBillMobile = "", stBillEmail = "", stBillWebsite = ""
            , stBillCPerson = "",stBillHeader = "", stBillNum = "", stBillDate = "", stBillDelvDate = "",stGymDate = "",
             stBillToName = "", stBillToEmail = "", stBillToMobile = "", stBillToAddress = "", stBillToCity = "",stBillToArea = "",
             stBillNote = "", stBillDiscount = "",comTransportCharges = "", stBillTotal = "", stBillTaxAmount = "", stBillDisAmount = "", stBillPackingAmt = "",stInsurenceAmt = "";

    /**
     * Stock mode flag: "0" is off and "1" is on. It is kept as a string because that is how it is
     * handed to the adapter and item popup.
     */
    String mStockStatus = "0";

    LinearLayout ln_dis_type;
    /**
     * stTaxType is "included", "excluded", or "" once the tax choice is removed. Every
     * recalculation reuses these two fields, so they must always match the checked radio buttons.
     */
    String stTaxType = "excluded", stDisType = "included";
    ImageView ivRearrange;

    SwitchButton stockStatus;
    /**
     * Same guard idea as cliPopupStatus, but for the item popup. Empty means it may be opened.
     */
    String popupCall="";

    CheckBox chkPacking, chkIns;
    /**
     * Both start true to match the checkboxes, which are ticked on creation.
     */
    boolean isPacking = true,isIns=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equotation);

        // Throws at once if the theme gives no action bar, rather than failing later at the title
        // call.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.hide();
        getSupportActionBar().setTitle("Add Quotation");

        chkPacking = findViewById(R.id.chkPacking);
        // Ticked before any listener is attached, so no price recalculation runs while views are
        // still unassigned.
        chkPacking.setChecked(true);
        chkIns = findViewById(R.id.chkIns);
        chkIns.setChecked(true);
        //Network checker
        nested_scroll_view = findViewById(R.id.nested_scroll_view);
        internet_not = findViewById(R.id.internet_not);
        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
        sRLayout = findViewById(R.id.s_refresh_layout);

        sRLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        // Missing keys read back as "", so a fresh install yields empty user fields rather than
        // nulls.
        SharedPreferences sValue = getSharedPreferences("teraSession", MODE_PRIVATE);
        uId = sValue.getString("uId", "");
        uName = sValue.getString("uName", "");
        uMobile = sValue.getString("uMobile", "");
        uLDate = sValue.getString("uLDate", "");
        orgId = sValue.getString("orgId", "");
        // The login date is written only once, the first time it is missing, and is then read back
        // so the field holds the stored value.
        if (uLDate.isEmpty()) {
            SharedPreferences.Editor editor = sValue.edit();
            editor.putString("uLDate", getLoginDate());
            editor.apply();
            uLDate = sValue.getString("uLDate", "");
        }

        if (uName!=null && !uName.isEmpty()){
            uName = capitalize(uName);
        }

        // Items left behind by an "Update" flow are wiped, so that a new quotation does not start
        // with another quotation's lines.
        SharedPreferences itemValue = getSharedPreferences("Item", MODE_PRIVATE);
        String pageTypeItem = itemValue.getString("type", "");
        if (pageTypeItem.equalsIgnoreCase("Update")){
            SharedPreferences.Editor editorItem = itemValue.edit();
            editorItem.clear();
            editorItem.apply();
        }

        itemPreference = new ItemPreference();
        snItemPopup = new SNItemPopup(this, this);
        snCliPopup = new SNCliPopup(this, this);



        //Date time variable
        srNum = findViewById(R.id.bl_sr_num);
        blDate = findViewById(R.id.bl_date);
        dlDate = findViewById(R.id.del_date);
        gym_date = findViewById(R.id.gym_date);

        bttn_save = findViewById(R.id.bttn_save);
        bttn_continue = findViewById(R.id.bttn_continue);
        bttn_booked = findViewById(R.id.bttn_booked);


        comDetalsLine_1 = findViewById(R.id.com_detals_line_1);
        comDetalsLine_2 = findViewById(R.id.com_detals_line_2);
        comDetalsLine_3 = findViewById(R.id.com_detals_line_3);
        comDetalsLine_4 = findViewById(R.id.com_detals_line_4);
        comDetalsLine_5 = findViewById(R.id.com_detals_line_5);
        comDetalsLine_6 = findViewById(R.id.com_detals_line_6);
        comDetalsLine_7 = findViewById(R.id.com_detals_line_7);
        comDetalsLine_8 = findViewById(R.id.com_detals_line_8);
        comDetalsLine_9 = findViewById(R.id.com_detals_line_9);
        linCliDtl = findViewById(R.id.lin_cli_dtl);
        llGymDate = findViewById(R.id.llGymDate);


        addCustomer = findViewById(R.id.add_customer);
        chooseCustomer = findViewById(R.id.choose_customer);


        clientName = findViewById(R.id.bl_name);
        clientAddress = findViewById(R.id.bl_address);
        clientCity = findViewById(R.id.bl_city);
        clientEmail = findViewById(R.id.bl_email);
        clientMobile = findViewById(R.id.bl_mobile);

        clientName.setEnabled(false);// Straight away disable the EditText;
        clientAddress.setEnabled(false);// Straight away disable the EditText;
        clientCity.setEnabled(false);// Straight away disable the EditText;
        clientEmail.setEnabled(false);// Straight away disable the EditText;
        clientMobile.setEnabled(false);// Straight away disable the EditText;

        clientGymArea= findViewById(R.id.bl_gym_area);

        blNote = findViewById(R.id.bl_note);
        lin_subtotal = findViewById(R.id.lin_subtotal);
        subtotal_price = findViewById(R.id.subtotal_price);

        insurance_price = findViewById(R.id.insurance_price);

        packing_price = findViewById(R.id.packing_price);
        lin_discount = findViewById(R.id.lin_discount);
        discount_price = findViewById(R.id.discount_price);
        lin_taxable = findViewById(R.id.lin_taxable);
        taxable_price = findViewById(R.id.taxable_price);
        lin_tax = findViewById(R.id.lin_tax);
        tax_price = findViewById(R.id.tax_price);
        lin_total = findViewById(R.id.lin_total);
        total_price = findViewById(R.id.total_price);


        ImageView iv_back = findViewById(R.id.iv_back);
        linName = findViewById(R.id.lin_name);
        linEmail = findViewById(R.id.lin_email);
        linMobile = findViewById(R.id.lin_mobile);
        linAddress = findViewById(R.id.lin_address);
        linCity = findViewById(R.id.lin_city);
        linArea = findViewById(R.id.lin_area);

        linPrdDtl = findViewById(R.id.lin_product_details);

        addItem = findViewById(R.id.add_item);
        mItemRView = findViewById(R.id.recycler_view);

        tv_clear = findViewById(R.id.tv_clear);

        //back_button
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming wipes every stored item and redraws the item section empty. "No" and
                // cancelling leave the items as they are.
                AlertDialog.Builder builder = new AlertDialog.Builder(EQuotation.this, R.style.AlertDialogTheme)
                        .setTitle("Remove Data!")
                        .setMessage("Do you want to remove all selected data ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences itemSP = getSharedPreferences("Item", MODE_PRIVATE);
                                SharedPreferences.Editor itemSPEditor = itemSP.edit();
                                itemSPEditor.clear();
                                itemSPEditor.apply();
                                itemDetails("");
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true);

                builder.show();
            }
        });


        // Any toggle reruns the totals with the current tax and discount modes, so packing is
        // added or dropped immediately.
        chkPacking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    isPacking = true;
                }else {
                    isPacking = false;
                }
                priceDetails(stTaxType,stDisType);
            }
        });

        // Same as packing: insurance is included in the totals only while this is ticked.
        chkIns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    isIns = true;
                }else {
                    isIns = false;
                }
                priceDetails(stTaxType,stDisType);
            }
        });

        //-----------Date Picker----------//
        Drawable d_date = AppCompatResources.getDrawable(this, R.drawable.ic_date);
        blDate.setCompoundDrawablesWithIntrinsicBounds(null, null, d_date, null);
        dlDate.setCompoundDrawablesWithIntrinsicBounds(null, null, d_date, null);
        gym_date.setCompoundDrawablesWithIntrinsicBounds(null, null, d_date, null);

        // Serial number starts at "001". Save, Continue and Booked all refuse an empty one.
        srNum.setText("001");

        blDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(blDate);
            }
        });

        // Day/month/year with two-digit day and month. The same text seeds both the quotation and
        // delivery dates, and later fetches convert it with changeGDateDateFormat.
        cDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        blDate.setText(cDate);

        dlDate.setText(cDate);

        dlDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is only guarded when stored items exist, because they carry per-item
                // quantities and delivery dates. "No" keeps the old date untouched.
                File file = new File("/data/data/" + getPackageName() + "/shared_prefs/Item.xml");
                if (file.exists()) {
                    SharedPreferences sharedPreference = getSharedPreferences("Item", MODE_PRIVATE);
                    String Value = sharedPreference.getString("item", "");
                    if (!Value.isEmpty()) {
                        List<PItemModel> tempList = itemPreference.fetchAllItemData(EQuotation.this);
                        if (tempList.size() > 0) {
                            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(EQuotation.this);
                            alertDialogBuilder.setTitle("Alert Delivery Date!")
                                    .setMessage("If you change global date, its effect on selected quantity and individual delivery date of product.")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            deliveryDate(dlDate);

                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).setCancelable(false);

                            alertDialogBuilder.show();
                        } else {
                            // Prefs hold an "item" string but it parses to no items, so the stale
                            // entry is cleared before a new date is picked.
                            SharedPreferences itemSPEmpty = getSharedPreferences("Item", MODE_PRIVATE);
                            SharedPreferences.Editor itemEditEmpty = itemSPEmpty.edit();
                            itemEditEmpty.clear();
                            itemEditEmpty.apply();
                            deliveryDate(dlDate);
                        }
                    } else {
                        deliveryDate(dlDate);
                    }
                } else {
                    deliveryDate(dlDate);
                }
            }
        });

        gym_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gymDate(gym_date);
            }
        });

        addCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a client popup is already open.
                if (cliPopupStatus.isEmpty()) {
                    cliPopupStatus = "Called";
                    snCliPopup.addtClientPopup(EQuotation.this);
                }
            }
        });

        chooseCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cliPopupStatus.isEmpty()) {
                    // The chooser needs at least one loaded client. With none, only a toast is
                    // shown.
                    if (mCliAList.size() > 0) {
                        cliPopupStatus = "Called";
                        snCliPopup.selectClientPopup(EQuotation.this, chooseCustomer, mCliAList);
                    } else {
                        Toast.makeText(EQuotation.this, "Client not available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //Select Item Section
        draItem = AppCompatResources.getDrawable(this, R.drawable.ic_add_item_1);
        addItem.setCompoundDrawablesWithIntrinsicBounds(draItem, null, null, null);
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem.setVisibility(View.VISIBLE);
                // Without loaded products, the tap fetches them instead of opening the popup. A
                // second tap is then needed to choose items.
                String delDate = changeGDateDateFormat(dlDate.getText().toString().trim());
                if (mPrdAList.size()>0) {
                    // Ignored while an item popup is already open.
                    if (popupCall.equals("")){
                        popupCall="Called";
                        snItemPopup.snItemForIEQBPP(addItem, delDate, mPrdAList, dlDate.getText().toString().trim(), mStockStatus);
                    }
                }
                else {
                    fetchProductData(changeGDateDateFormat(delDate));
                }

            }
        });

        //Recycleview section
        mItemAList=new ArrayList<>();
        mItemRView.setNestedScrollingEnabled(false);
        mItemRView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mItemAdapter = new PItemAdapter(this, mItemAList, this, this, mStockStatus);
        mItemRView.setAdapter(mItemAdapter);

        initSwipe();


        //Discount Section
        ln_dis_type = findViewById(R.id.ln_dis_type);

        rbDisIncluded = findViewById(R.id.rb_dis_included);
        rbDisExcluded = findViewById(R.id.rb_dis_excluded);
        // The buttons are checked and unchecked by hand, so only one of the pair is ever on, and
        // the choice is stored before recalculating.
        rbDisIncluded.setOnClickListener(v -> {
            rbDisIncluded.setChecked(true);
            rbDisExcluded.setChecked(false);
            stDisType = "included";
            priceDetails(stTaxType,"included");
        });
        rbDisExcluded.setOnClickListener(v -> {
            rbDisIncluded.setChecked(false);
            rbDisExcluded.setChecked(true);
            stDisType = "excluded";
            priceDetails(stTaxType,"excluded");
        });

        //Tax Section
        rbTaxIncluded = findViewById(R.id.rb_tax_included);
        rbTaxExcluded = findViewById(R.id.rb_tax_excluded);
        TextView tvRemove = findViewById(R.id.tv_remove);
        // Removing tax unchecks both options and recalculates with "" as the tax mode. The
        // discount-type row is shown again.
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbTaxIncluded.setChecked(false);
                rbTaxExcluded.setChecked(false);
                ln_dis_type.setVisibility(View.VISIBLE);
                stTaxType="";
                priceDetails("", stDisType);
            }
        });
        // Unlike the other two tax actions, this leaves the discount-type row's visibility as it
        // was.
        rbTaxIncluded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbTaxIncluded.setChecked(true);
                rbTaxExcluded.setChecked(false);
                stTaxType="included";
                priceDetails("included", stDisType);

            }
        });
        rbTaxExcluded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbTaxIncluded.setChecked(false);
                rbTaxExcluded.setChecked(true);
                ln_dis_type.setVisibility(View.VISIBLE);
                stTaxType="excluded";
                priceDetails("excluded", stDisType);
            }
        });

        //Transport charge and Discount Section
        edDiscount = findViewById(R.id.ed_discount);
        et_transport = findViewById(R.id.et_transport);

        edDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only digits and dots are kept for the check. A lone "." is replaced with "0".
                // The setText re-enters this watcher, but the second pass sees "0" and stops.
                // Every edit then reruns the totals.
                String value = edDiscount.getText().toString().trim().replaceAll("[^.0-9]", "");
                if (value.equals(".")){
                    edDiscount.setText("0");
                    edDiscount.setSelection(edDiscount.getText().length());
                }
                priceDetails(stTaxType, stDisType);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        et_transport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the discount field: a lone "." becomes "0" and the cursor moves to
                // the end before the totals are rerun.
                String value = et_transport.getText().toString().trim().replaceAll("[^.0-9]", "");
                if (value.equals(".")){
                    et_transport.setText("0");
                    et_transport.setSelection(et_transport.getText().length());
                }
                priceDetails(stTaxType, stDisType);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        total_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resetting the discount to "0" fires the discount watcher, which recalculates the
                // totals again.
                String tPrice = total_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                double totalValue = Double.valueOf(tPrice);
                if (totalValue < 0) {
                    Toast.makeText(EQuotation.this, "Discount Amount can't be more than total", Toast.LENGTH_SHORT).show();
                    edDiscount.setText("0");
                    edDiscount.setSelection(edDiscount.getText().length());
                    hideKeyBoard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        try {
            getPackageManager().getPackageInfo(getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        //Save Btn
        bttn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stBillComName = comDetalsLine_1.getText().toString();
                stBillComTNum = comDetalsLine_2.getText().toString().replaceAll("Gst No.: ", "").trim();
                stBillAddr_1 = comDetalsLine_3.getText().toString();
                stBillAddr_2 = comDetalsLine_4.getText().toString();
                stBillPhone = comPhone_1;
                stBillMobile = comPhone_2;
                stBillEmail = comDetalsLine_7.getText().toString().replaceAll("E-Mail : ", "").trim();
                stBillWebsite = comDetalsLine_8.getText().toString().replaceAll("Website : ", "").trim();
                stBillCPerson = comDetalsLine_9.getText().toString().replaceAll("Contact Person : ", "").trim();
                // Save and Booked send the header "QUOTATION", while Continue sends "GYM EQUIPMENT
                // QUOTATION".
                stBillHeader = "QUOTATION";
                stBillNum = srNum.getText().toString().trim();
                stBillDate = blDate.getText().toString().trim();
                stBillDelvDate = dlDate.getText().toString().trim();
                stGymDate = gym_date.getText().toString().trim();
                stBillToName = clientName.getText().toString().trim();
                stBillToEmail = clientEmail.getText().toString().trim();
                stBillToMobile = clientMobile.getText().toString().trim();
                stBillToAddress = clientAddress.getText().toString().trim();
                stBillToCity = clientCity.getText().toString().trim();
                stBillToArea = clientGymArea.getText().toString().trim();
                stBillNote = blNote.getText().toString().trim();
                // Amounts keep only digits and dots, e.g. "1,250.00" becomes "1250.00". Any other
                // dot in the text also survives.
                stBillDiscount = edDiscount.getText().toString().trim().replaceAll("[^.0-9]", "");
                comTransportCharges = et_transport.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillTotal = total_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillTaxAmount = tax_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillDisAmount = discount_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillPackingAmt = packing_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stInsurenceAmt = insurance_price.getText().toString().trim().replaceAll("[^.0-9]", "");

                // Items are rebuilt from the stored preferences. If the file or the "item" key is
                // missing, the list becomes empty and the "at least one item" check stops the
                // save.
                File file = new File("/data/data/" + getPackageName() + "/shared_prefs/Item.xml");
                if (file.exists()) {
                    SharedPreferences sharedPreference = getSharedPreferences("Item", MODE_PRIVATE);
                    String Value = sharedPreference.getString("item", "");

                    if (!Value.isEmpty()) {
                        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EQuotation.this));
                    } else {
                        mItemAList = new ArrayList<>();
                    }
                } else {
                    mItemAList = new ArrayList<>();
                }
                //Internet Checker
                isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
                // Offline, nothing is validated or sent. Only the banner is shown and any refresh
                // spinner is stopped.
                if (!isNetAvailable) {
                    internet_not.setVisibility(View.VISIBLE);
                    sRLayout.setRefreshing(false);
                } else {
                    internet_not.setVisibility(View.GONE);
                    // Checks run in this order and only the first failure is reported.
                    if (stBillDate.isEmpty()) {
                        Toast.makeText(EQuotation.this, "Select Date", Toast.LENGTH_SHORT).show();
                    } else if (stBillDelvDate.isEmpty()) {
                        Toast.makeText(EQuotation.this, "Select Delivery Date", Toast.LENGTH_SHORT).show();
                    } else if (stBillNum.isEmpty()) {
                        Toast.makeText(EQuotation.this, "Enter Serial Number", Toast.LENGTH_SHORT).show();
                        srNum.requestFocus();
                    } else if (mItemAList.size() == 0) {
                        Toast.makeText(EQuotation.this, "Please add atleast one item", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // This button sends "continue" to getAllItem. The Continue button below
                        // sends "save".
                        getAllItem(mItemAList, "continue");
                    }
                }
            }
        });

        bttn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stBillComName = comDetalsLine_1.getText().toString();
                stBillComTNum = comDetalsLine_2.getText().toString().replaceAll("Gst No.: ", "").trim();
                stBillAddr_1 = comDetalsLine_3.getText().toString();
                stBillAddr_2 = comDetalsLine_4.getText().toString();
                stBillPhone = comPhone_1;
                stBillMobile = comPhone_2;
                stBillEmail = comDetalsLine_7.getText().toString().replaceAll("E-Mail : ", "").trim();
                stBillWebsite = comDetalsLine_8.getText().toString().replaceAll("Website : ", "").trim();
                stBillCPerson = comDetalsLine_9.getText().toString().replaceAll("Contact Person : ", "").trim();
                stBillHeader = "GYM EQUIPMENT QUOTATION";
                stBillNum = srNum.getText().toString().trim();
                stBillDate = blDate.getText().toString().trim();
                stBillDelvDate = dlDate.getText().toString().trim();
                stGymDate = gym_date.getText().toString().trim();
                stBillToName = clientName.getText().toString().trim();
                stBillToEmail = clientEmail.getText().toString().trim();
                stBillToMobile = clientMobile.getText().toString().trim();
                stBillToAddress = clientAddress.getText().toString().trim();
                stBillToCity = clientCity.getText().toString().trim();
                stBillToArea = clientGymArea.getText().toString().trim();
                stBillNote = blNote.getText().toString().trim();
                stBillDiscount = edDiscount.getText().toString().trim().replaceAll("[^.0-9]", "");
                comTransportCharges = et_transport.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillTotal = total_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillTaxAmount = tax_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillDisAmount = discount_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillPackingAmt = packing_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stInsurenceAmt = insurance_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                File file = new File("/data/data/" + getPackageName() + "/shared_prefs/Item.xml");
                if (file.exists()) {
                    SharedPreferences sharedPreference = getSharedPreferences("Item", MODE_PRIVATE);
                    String Value = sharedPreference.getString("item", "");

                    if (!Value.isEmpty()) {
                        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EQuotation.this));
                        priceValue.clear();
                        // Flags any item whose selling price is empty. For example, three items
                        // with the second unpriced gives ["0","1","0"], a count of 1, and the
                        // quotation is blocked.
                        for (int pTypes = 0; pTypes < mItemAList.size(); pTypes++) {
                            if (mItemAList.get(pTypes).getItemSPrice().equalsIgnoreCase("")) {
                                priceValue.add("1");
                            } else {
                                priceValue.add("0");
                            }
                        }
                        int priceName = Collections.frequency(priceValue, "1");
                        if (priceName > 0) {
                            Toast.makeText(EQuotation.this, "Please Select Price", Toast.LENGTH_SHORT).show();
                        } else {
                            //Internet Checker
                            isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
                            if (!isNetAvailable) {
                                internet_not.setVisibility(View.VISIBLE);
                                sRLayout.setRefreshing(false);
                            } else {
                                internet_not.setVisibility(View.GONE);
                                if (stBillDate.isEmpty()) {
                                    Toast.makeText(EQuotation.this, "Select Date", Toast.LENGTH_SHORT).show();
                                } else if (stBillDelvDate.isEmpty()) {
                                    Toast.makeText(EQuotation.this, "Select Delivery Date", Toast.LENGTH_SHORT).show();
                                } else if (stBillNum.isEmpty()) {
                                    Toast.makeText(EQuotation.this, "Enter Serial Number", Toast.LENGTH_SHORT).show();
                                    srNum.requestFocus();
                                } else if (mItemAList.size() == 0) {
                                    Toast.makeText(EQuotation.this, "Please add atleast one item", Toast.LENGTH_SHORT).show();
                                } else {
                                    getAllItem(mItemAList, "save");

                                }
                            }
                        }
                    } else {
                        // With no stored items, this button only resets the list. No toast or
                        // other feedback is given.
                        mItemAList = new ArrayList<>();
                    }
                } else {
                    mItemAList = new ArrayList<>();
                }

            }
        });

        bttn_booked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stBillComName = comDetalsLine_1.getText().toString();
                stBillComTNum = comDetalsLine_2.getText().toString().replaceAll("Gst No.: ", "").trim();
                stBillAddr_1 = comDetalsLine_3.getText().toString();
                stBillAddr_2 = comDetalsLine_4.getText().toString();
                stBillPhone = comPhone_1;
                stBillMobile = comPhone_2;
                stBillEmail = comDetalsLine_7.getText().toString().replaceAll("E-Mail : ", "").trim();
                stBillWebsite = comDetalsLine_8.getText().toString().replaceAll("Website : ", "").trim();
                stBillCPerson = comDetalsLine_9.getText().toString().replaceAll("Contact Person : ", "").trim();
                stBillHeader = "QUOTATION";
                stBillNum = srNum.getText().toString().trim();
                stBillDate = blDate.getText().toString().trim();
                stBillDelvDate = dlDate.getText().toString().trim();
                stGymDate = gym_date.getText().toString().trim();
                stBillToName = clientName.getText().toString().trim();
                stBillToEmail = clientEmail.getText().toString().trim();
                stBillToMobile = clientMobile.getText().toString().trim();
                stBillToAddress = clientAddress.getText().toString().trim();
                stBillToCity = clientCity.getText().toString().trim();
                stBillToArea = clientGymArea.getText().toString().trim();
                stBillNote = blNote.getText().toString().trim();
                stBillDiscount = edDiscount.getText().toString().trim().replaceAll("[^.0-9]", "");
                comTransportCharges = et_transport.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillTotal = total_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillTaxAmount = tax_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillDisAmount = discount_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillPackingAmt = packing_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stInsurenceAmt = insurance_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                File file = new File("/data/data/" + getPackageName() + "/shared_prefs/Item.xml");
                if (file.exists()) {
                    SharedPreferences sharedPreference = getSharedPreferences("Item", MODE_PRIVATE);
                    String Value = sharedPreference.getString("item", "");

                    if (!Value.isEmpty()) {
                        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EQuotation.this));
                    } else {
                        mItemAList = new ArrayList<>();
                    }
                } else {
                    mItemAList = new ArrayList<>();
                }
                //Internet Checker
                isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
                if (!isNetAvailable) {
                    internet_not.setVisibility(View.VISIBLE);
                    sRLayout.setRefreshing(false);
                } else {
                    internet_not.setVisibility(View.GONE);
                    if (stBillDate.isEmpty()) {
                        Toast.makeText(EQuotation.this, "Select Date", Toast.LENGTH_SHORT).show();
                    } else if (stBillDelvDate.isEmpty()) {
                        Toast.makeText(EQuotation.this, "Select Delivery Date", Toast.LENGTH_SHORT).show();
                    } else if (stBillNum.isEmpty()) {
                        Toast.makeText(EQuotation.this, "Enter Serial Number", Toast.LENGTH_SHORT).show();
                        srNum.requestFocus();
                    } else if (mItemAList.size() == 0) {
                        Toast.makeText(EQuotation.this, "Please add atleast one item", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // Booking first checks current product data for every item's id and date,
                        // rather than calling getAllItem directly.
                        String pAllId = allProductId();
                        String pAllDate = allProductDate();
                        checkCurrentProductData(pAllDate,pAllId);
                    }
                }
            }
        });

        ivRearrange = (ImageView) findViewById(R.id.ivRearrange);
        ivRearrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reordering needs at least two stored items. The count is taken from the
                // preferences, not from the adapter.
                File file = new File("/data/data/" + getPackageName() + "/shared_prefs/Item.xml");
                if (file.exists()) {
                    SharedPreferences sharedPreference = getSharedPreferences("Item", MODE_PRIVATE);
                    String Value = sharedPreference.getString("item", "");

                    if (!Value.isEmpty()) {
                        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EQuotation.this));
                    } else {
                        mItemAList = new ArrayList<>();
                    }
                } else {
                    mItemAList = new ArrayList<>();
                }
                if (mItemAList.size() > 1) {
                    settingsBottmSheet();
                } else {
                    Toast.makeText(EQuotation.this, "Please add at least two item", Toast.LENGTH_SHORT).show();
                }
            }
        });

        stockStatus = findViewById(R.id.stock_status);
        stockStatus.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning stock mode on shows the Booked button. Item data is refreshed for the
                // global delivery date only when stored items exist. Turning it off hides Booked
                // and refreshes the item list.
                if (isChecked){
                    mStockStatus = "1";
                    bttn_booked.setVisibility(View.VISIBLE);
                    File file = new File("/data/data/" + getPackageName() + "/shared_prefs/Item.xml");
                    if (file.exists()) {
                        SharedPreferences sharedPreference = getSharedPreferences("Item", MODE_PRIVATE);
                        String Value = sharedPreference.getString("item", "");

                        if (!Value.isEmpty()) {
                            refreshDataOnGlobalDate(changeGDateDateFormat(dlDate.getText().toString().trim()));
                        }
                    }
                }else {
                    mStockStatus = "0";
                    bttn_booked.setVisibility(View.GONE);
                    onItemRefresh();
                }
            }
        });
        // mStockStatus is always "0" at this point, so Booked starts hidden until the switch is
        // turned on.
        if (mStockStatus.equals("0")) {
            bttn_booked.setVisibility(View.GONE);
        } else if (mStockStatus.equals("1")) {
            bttn_booked.setVisibility(View.VISIBLE);
        }



        // forceOpen runs on every touch. Returning false lets the field still handle the touch
        // normally, e.g. focus and cursor placement.
        clientName.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(clientName);
                return false;
            }
        });
        clientEmail.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(clientEmail);
                return false;
            }
        });
        clientMobile.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(clientMobile);
                return false;
            }
        });
        clientAddress.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(clientAddress);
                return false;
            }
        });
        clientCity.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(clientCity);
                return false;
            }
        });

        clientGymArea.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(clientGymArea);
                return false;
            }
        });
        edDiscount.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(edDiscount);
                return false;
            }
        });

        et_transport.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(et_transport);
                return false;
            }
        });
        blNote.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(blNote);
                return false;
            }
        });


        // A pull reloads organisation, clients and products only when online. Offline, it just
        // shows the banner and stops the spinner.
        sRLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
                if (!isNetAvailable) {
                    internet_not.setVisibility(View.VISIBLE);
                    sRLayout.setRefreshing(false);
                } else {
                    internet_not.setVisibility(View.GONE);
                    organizationDetails();
                    fetchCustomerData(uId);
                    fetchProductData(changeGDateDateFormat(dlDate.getText().toString().trim()));
                }
            }
        });
        // Posted so the spinner is started after the layout is attached. The three loads run
        // whether or not a connection was found, and only the banner depends on the check.
        sRLayout.post(new Runnable() {
            @Override
            public void run() {
                sRLayout.setRefreshing(true);
                //Internet Checker
                isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
                if (!isNetAvailable) {
                    internet_not.setVisibility(View.VISIBLE);
                    sRLayout.setRefreshing(false);
                } else {
                    internet_not.setVisibility(View.GONE);
                }
                fetchProductData(changeGDateDateFormat(dlDate.getText().toString().trim()));
                fetchCustomerData(uId);
                organizationDetails();
            }
        });

        org_recycler_view = findViewById(R.id.org_recycler_view);
        // Organisation rows are laid out in a single-column grid.
        org_recycler_view.setLayoutManager(new GridLayoutManager(this, 1));


    }

}
