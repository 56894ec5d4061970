/*
 * Reopens a saved quotation so the user can change its client, items, dates, discount, tax,
 * packing, insurance and transport, then posts the result back to the server. On start it clears
 * the "Item" shared preferences, then loads organisation details, the customer list and the bill.
 * The bill response starts the catalogue fetch for its delivery date and the item fetch, which
 * writes each bill row into those preferences. Those preferences hold the selected rows: most
 * handlers re-read them into mItemAList before acting, and discountDetails recomputes every total
 * from them. Saving first serialises the rows with getAllItem, then posts either an unbooked
 * update or a booking; for a bill that is not yet booked, the booking waits for a server stock
 * check.
 */
package com.talvaza.greylinefitness.quotation.editquotation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.add_customer.CliModel;
import com.talvaza.greylinefitness.add_customer.CliStatus;
import com.talvaza.greylinefitness.add_customer.SNCliPopup;
import com.talvaza.greylinefitness.add_product.DelDate;
import com.talvaza.greylinefitness.add_product.PHelper1;
import com.talvaza.greylinefitness.add_product.PItemAdapter;
import com.talvaza.greylinefitness.add_product.SNItemPopup;
import com.talvaza.greylinefitness.bill.activity.VBill;
import com.talvaza.greylinefitness.item.activity.SProduct;
import com.talvaza.greylinefitness.item.dragdrop.DragAdapter;
import com.talvaza.greylinefitness.item.dragdrop.DragCallback;
import com.talvaza.greylinefitness.item.dragdrop.DragClick;
import com.talvaza.greylinefitness.item.dragdrop.DragListener;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.organisation.Organisation;
import com.talvaza.greylinefitness.organisation.OrganisationAdapter;
import com.talvaza.greylinefitness.organisation.OrganisationModel;
import com.talvaza.greylinefitness.other.Backend;
import com.talvaza.greylinefitness.other.JSONParserVolley;
import com.talvaza.greylinefitness.other.OnSwipeTouchListener;
import com.talvaza.greylinefitness.other.UtilityService;
import com.talvaza.greylinefitness.quotation.activity.MQuotationl;
import com.google.android.material.snackbar.Snackbar;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for editing one existing bill, identified by the "billId" extra. It implements six
 * callback interfaces so the item adapter, the popups, the drag adapters and the organisation list
 * can report back to it. onItemRefresh, onPriceRefresh and onDDateRefresh reload the rows from the
 * "Item" preferences rather than receiving them as arguments.
 */
public class EBill extends AppCompatActivity implements PHelper1, CliStatus, DelDate, DragListener, DragClick, Organisation {

    /**
     * Reads and writes the rows kept in the "Item" shared preferences. It is created in onCreate
     * after that store has been cleared, and most methods below reuse it.
     */
    ItemPreference itemPreference;

    /**
     * Session values come from "teraSession" in onCreate, and bId comes from the launching intent.
     * uId and orgId are appended to server requests. uId "1" is the only user for whom newly added
     * clients are also saved as phone contacts.
     */
    String uId = "", uName = "", uMobile = "", bId = "", orgId = "";

    /**
     * Scratch list filled by the preview button. It holds one entry per row: "1" when the row has
     * no selling price, otherwise "0". A single "1" blocks saving.
     */
    List<String> priceValue = new ArrayList<>();

    /**
     * In-memory copy of the rows held in the "Item" preferences. It is usually replaced by a fresh
     * read rather than edited, and most handlers re-read it first so that list indexes match
     * storage indexes.
     */
    List<PItemModel> mItemAList = new ArrayList<>();
    PItemAdapter mItemAdapter;
    RecyclerView mItemRView;
    RecyclerView.LayoutManager mItemlManager;

    /**
     * Clients fetched for uId. The choose-client popup opens only when this list is non-empty.
     */
    private List<CliModel> mCliAList = new ArrayList<>();

    /**
     * Product catalogue for the current delivery date, filled by fetchProductData. While it is
     * empty, the add-item button and the right swipe start a fetch instead of opening the picker.
     */
    List<PItemModel> mPrdAList = new ArrayList<>();

    ImageView ivRearrange;
    LinearLayout linName, linMobile, linEmail, linArea, linCity, linAddress;
    LinearLayout lin_subtotal, lin_discount, lin_taxable, lin_tax, lin_total, lin_packing;

    /**
     * Organisation details. All start empty except comTaxPer, which defaults to 18 percent;
     * organizationDetails, fetchBillData and onSelectCompany overwrite them. discountDetails
     * counts an empty packing or insurance percentage as zero, so neither is charged before the
     * organisation loads.
     */
    String comName = "", comGst = "", comAddress_1 = "", comAddress_2 = "", comPhone_1 = "", comPhone_2 = "", comEmail = "",
            comWebsite = "", comCPerson = "", comBStart = "", comTaxPer = "18", comPackingPer = "",comInsurencePer = "", comBankAcName = "", comBankAcNum = "", comBankName = "",
            comBankIfsc = "", comBankMicr = "", comBankBranch = "" ;

    CheckBox chkPacking,chkIns;

    /**
     * Values gathered from the screen just before saving; updateBill and bookBill send them.
     * stBillToId differs: it is set when a client is chosen or the bill loads. Amount fields hold
     * the shown amounts with grouping commas removed.
     */
    String stBillComName = "", stBillComTNum = "", stBillAddr_1 = "", stBillAddr_2 = "", stBillPhone = "", stBillMobile = "", stBillEmail = "", stBillWebsite = "",
            stBillCPerson = "", stBillHeader = "", stBillNum = "", stBillDate = "", stBillDelvDate = "", stBillToId = "", stBillToName = "",
            stBillToEmail = "", stBillToMobile = "", stBillToAddress = "", stBillToCity = "", stBillToArea = "", stBillNote = "",
            stBillDiscount = "", stBillTotal = "", stBillTaxAmount = "", stBillDisAmount = "", stBillProdDetails = "", comTransportCharges = "", stBillPackingAmt = "",stInsurenceAmt = "";

    RadioButton rbTaxIncluded, rbTaxExcluded, rbDisIncluded, rbDisExcluded;
    LinearLayout ln_dis_type;
    /**
     * stTaxType is "excluded", "included" or "" for no tax. stDisType is "included" for a fixed
     * discount amount or "excluded" for a percentage. popupCall and cliPopupStatus block a second
     * popup while one is open. mStockStatus "1" turns stock checking on, and mBillStatus "1" marks
     * a booked bill.
     */
    String stTaxType = "excluded",stDisType = "included", popupCall = "", mStockStatus = "0", mBillStatus = "0",cliPopupStatus = "";

    /**
     * Whether packing and insurance are charged. The two checkboxes drive these flags, and
     * fetchBillData clears them for a bill saved with a zero percentage.
     */
    boolean isPacking = true,isIns = true;


    /**
     * Organisations shown in org_recycler_view; picking one ends in onSelectCompany.
     */
    List<OrganisationModel> arrayorgList = new ArrayList<>();
    RecyclerView org_recycler_view;

    /**
     * Quotation terms from the organisation. They go into each OrganisationModel, and
     * onSelectCompany copies the chosen one's terms into "teraSession".
     */
    String topterm_1 = "", topterm_2 = "", topterm_3 = "";
    String bottomterm_1 = "", bottomterm_2 = "", bottomterm_3 = "", bottomterm_4 = "", bottomterm_5 = "",
            bottomterm_6 = "", bottomterm_7 = "", bottomterm_8 = "", bottomterm_9 = "", bottomterm_10 = "";

    /**
     * Client fields as loaded by fetchBillData; onCustomer copies them into the client views.
     */
    String cli_name = "", cli_phone_no = "", cli_email = "", cli_address = "", cli_city = "", cli_gym_area = "";
    /**
     * Bill fields as loaded by fetchBillData. quo_delivery_date keeps the server's yyyy-MM-dd form
     * and is reused for the catalogue and item fetches. quo_tax_value, when numeric, overrides the
     * organisation's tax rate. quo_trash decides whether the bill counts as booked.
     */
    String quo_header = "", quo_date = "", quo_delivery_date = "", quo_sr_no = "", quo_sr_Suffix = "", quo_note = "",
            quo_dis_type = "", quo_dis_amt = "", quo_tax_type = "", quo_tax_value = "", quo_trash = "";

    /**
     * Drag-reorder state for the rearrange popup. settingsBottmSheet must set mDTHelper before
     * requestDrag can use it.
     */
    DragAdapter mDAdapter;
    ItemTouchHelper mDTHelper;
    RecyclerView mDRecView;

    Drawable draItem;
    EditText edDiscount,et_transport;
    TextView tax_price, subtotal_price, discount_price, taxable_price, total_price, insurance_price,
            tv_clear,packing_price;
    TextView internet_not;
    SwipeRefreshLayout sRLayout;
    boolean isNetAvailable;
    NestedScrollView nested_scroll_view;
    LinearLayout linPiNumber, linPrdDtl, linCliDtl,llGymDate;
    TextView addCustomer, chooseCustomer, comDetalsLine_1, comDetalsLine_2, comDetalsLine_3, comDetalsLine_4, comDetalsLine_5,
            comDetalsLine_6, comDetalsLine_7, comDetalsLine_8, comDetalsLine_9, blDate, dlDate, gym_date, srNum;
    EditText blNote, clientName, clientMobile, clientEmail, clientAddress, clientCity, clientGymArea;
    Button addItem, bttn_discard, bttn_continue, bttn_booked;
    SwitchButton stockStatus;

    /**
     * Both popups are created once in onCreate with this activity passed in. addCustomer,
     * chooseCustomer and addItem open them.
     */
    SNCliPopup snCliPopup;

    SNItemPopup snItemPopup;

    /**
     * Non-empty when the rearrange popup changed the order: onDragItem sets it from the drag
     * adapter, and autoFilter sets "find". When the popup is dismissed, a non-empty value reloads
     * the main list.
     */
    String mDragStatus = "";

    /**
     * checkCurrentProductData sets this to "Not Available" when any row asks for more than is in
     * stock, and that blocks the booking.
     */
    String stockCondition = "";



    /**
     * Reloads mItemAList from storage without touching the adapter. The swipe handler and
     * onBackPressed call it first so that a position or a size refers to the stored rows.
     */
    private void refreshList() {
        // Storage is read only when this file exists and
        // "item" is non-empty, so fetchAllItemData never runs on empty data.
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = getPrefs.getString("item", "");
            if (!Value.isEmpty()) {
                mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
            } else {
                mItemAList = new ArrayList<>();
            }
        } else {
            mItemAList = new ArrayList<>();
        }
    }

    /**
     * Returns itemPos as an index only if the stored row at that index has itemId, otherwise -1.
     * Example: for stored ids [A, B, A], itemId A with itemPos "2" gives 2, while itemId B with
     * itemPos "2" gives -1. A swipe therefore deletes from storage only when the row at that
     * position really has the swiped product.
     */
    private int checkItemAdded(String itemId, String itemPos) {
        List<PItemModel> tempList = new ArrayList<>();
        int tempStatus = -1;
        final ItemPreference invItemPreference = new ItemPreference();
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = getPrefs.getString("item", "");
            assert Value != null;
            if (!Value.isEmpty()) {
                tempList = invItemPreference.fetchAllItemData(getBaseContext());
            }
        }
        // The loop runs to the end, but at most one index can equal itemPos, so the result is that
        // index or -1.
        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId)) {
                if (String.valueOf(tj).equals(itemPos)) {
                    tempStatus = tj;
                }
            }
        }
        return tempStatus;
    }

    //Item swipe
    private void initSwipe() {

        // Attaches swipe handling to the item list. A left swipe deletes a row and offers undo; a
        // right swipe opens SProduct for the row. fetchBillData calls this only for bills that are
        // not booked, so rows of a booked bill cannot be swiped.
        final ItemPreference tPreference = new ItemPreference();
        final RelativeLayout rel_main = findViewById(R.id.rel_main);

        final Paint p = new Paint();
        // Drag directions are 0, so only horizontal swipes are handled here.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false refuses moves; reordering happens in the separate rearrange
                // popup instead.
                return false;
            }

            @Override
            public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position is used as an index into mItemAList and storage, so the
                // list is re-read first.
                refreshList();
                final int position = viewHolder.getAdapterPosition();
                final PItemModel pItemModel = mItemAList.get(position);
                if (direction == ItemTouchHelper.LEFT) {
                    // checkItemAdded runs twice with the same arguments. The stored row is removed
                    // only when its id still sits at the swiped position.
                    if (checkItemAdded(pItemModel.getItemId(), ("" + position)) != -1) {
                        tPreference.removeItemData(getBaseContext(), checkItemAdded(pItemModel.getItemId(), ("" + position)));
                    }
                    // The adapter drops the row. itemDetails then builds a fresh adapter from
                    // storage and recomputes totals.
                    mItemAdapter.removeItem(position);
                    itemDetails("");

                    if (mItemAdapter.getItemCount() > 0) {
                        tv_clear.setVisibility(View.VISIBLE);
                    } else {
                        tv_clear.setVisibility(View.GONE);
                    }
                    final Snackbar snackbar = Snackbar.make(rel_main, "Item was removed from the list.", Snackbar.LENGTH_LONG);//Set up the undo button
                    // The undo action uses mItemAdapter as it is when the action runs, which is
                    // the adapter itemDetails just created. It restores the saved model at its old
                    // position, then recomputes totals.
                    snackbar.setAction("UNDO", view -> {
                        mItemAdapter.restoreItem(pItemModel, position);//Return the item back
                        itemDetails("");
                        mItemRView.scrollToPosition(position);

                        if (mItemAdapter.getItemCount() > 0) {
                            tv_clear.setVisibility(View.VISIBLE);
                        } else {
                            tv_clear.setVisibility(View.GONE);
                        }
                    });
                    // Overrides the LENGTH_LONG passed to make, so the bar stays for 2000 ms.
                    snackbar.setDuration(2000);
                    snackbar.setActionTextColor(Color.YELLOW);
                    snackbar.show();
                } else if (direction == ItemTouchHelper.RIGHT) {
                    // Right swipe: the global delivery date is converted to yyyy-MM-dd before it
                    // is passed to SProduct.
                    String delDate = changeGDateDateFormat(dlDate.getText().toString().trim());
                    if (mPrdAList.size() > 0) {
                        // Copying into an ArrayList gives putExtra a Serializable value; mPrdAList
                        // is declared only as a List.
                        ArrayList<PItemModel> tempList = new ArrayList<>(mPrdAList);
                        Intent sintent = new Intent(EBill.this, SProduct.class);
                        sintent.putExtra("mPos", ("" + position));
                        sintent.putExtra("mPrice", pItemModel.getItemSPrice());
                        sintent.putExtra("mQty", pItemModel.getItemQty());
                        sintent.putExtra("mDate", delDate);
                        sintent.putExtra("mStatus", mStockStatus);
                        sintent.putExtra("mPrd", tempList);
                        // Request code 720: onActivityResult reads the "result" extra as the row
                        // position to scroll to.
                        startActivityForResult(sintent, 720);
                    } else {
                        // With no catalogue loaded, the swipe only starts a fetch, and the row
                        // slides back. delDate is already yyyy-MM-dd; converting it again fails to
                        // parse and returns it unchanged.
                        fetchProductData(changeGDateDateFormat(delDate));
                        mItemAdapter.notifyItemChanged(position);
                    }
                }
            }

            // Paints behind a row while it is swiped. One background colour and the switch icon
            // appear when dX is positive; another colour and the delete icon appear otherwise.
            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Only the swipe state gets custom painting; other states fall through to the
                // default drawing below.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    // The icon is a square one third of the row height, inset by one third from
                    // the top, the bottom and the outer edge. Example: a 90 px row gives a 30 px
                    // icon spanning left+30 to left+60 and top+30 to bottom-30.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    if (dX > 0) {
                        p.setColor(Color.parseColor("#388E3C"));
                        // The background grows with the swipe; its right edge sits at dX.
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_switch_128);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    } else {
                        p.setColor(Color.parseColor("#D32F2F"));
                        // For a left swipe dX is negative, so getRight() + dX is where the exposed
                        // strip begins.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_128);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    }
                }
                // The superclass then draws the row itself at its translated position, over this
                // background.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mItemRView);
    }

    /**
     * Builds the screen, wires every control and then posts the first loads. Order matters: the
     * "Item" store is cleared before any fetch, so the bill's rows load into an empty store, and
     * the loads run only after onCreate returns.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_bill);

        //CheckBox
        chkPacking = findViewById(R.id.chkPacking);
        // Packing and insurance start on; fetchBillData unchecks them for a bill whose saved
        // percentage is zero.
        chkPacking.setChecked(true);

        //CheckBox
        chkIns = findViewById(R.id.chkIns);
        chkIns.setChecked(true);

        // The action bar is configured and then hidden; the layout's own back arrow, iv_back, is
        // used instead.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).hide();

        nested_scroll_view = findViewById(R.id.nested_scroll_view);
        internet_not = findViewById(R.id.internet_not);

        sRLayout = findViewById(R.id.s_refresh_layout);
        sRLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("Update PI");

        // Session values; each becomes an empty string when nothing was saved under its key.
        SharedPreferences sessionPreferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        uId = sessionPreferences.getString("uId", "");
        uName = sessionPreferences.getString("uName", "");
        uMobile = sessionPreferences.getString("uMobile", "");
        orgId = sessionPreferences.getString("orgId", "");

        // billId is read whenever the intent has any extras. If the extras lack that key,
        // getStringExtra returns null.
        if (getIntent().getExtras() != null) {
            bId = getIntent().getStringExtra("billId");
        }

        // Starts from an empty item store, so rows left by an earlier screen are not mixed into
        // this bill.
        SharedPreferences itemPreferences = EBill.this.getSharedPreferences("Item", MODE_PRIVATE);
        SharedPreferences.Editor itemEditor = itemPreferences.edit();
        itemEditor.clear();
        itemEditor.apply();
        // After both apply calls the store holds only "type" = "Update". The discard button
        // restores the same state in the same way.
        SharedPreferences.Editor itemEditorType = itemPreferences.edit();
        itemEditorType.putString("type", "Update");
        itemEditorType.apply();
        itemPreference = new ItemPreference();

        // The popups are created here, once, and reused each time they are opened.
        snItemPopup = new SNItemPopup(this,this);
        snCliPopup = new SNCliPopup(this, this);
        
        linPiNumber = findViewById(R.id.lin_pi_number);
        srNum = findViewById(R.id.bl_sr_num);
        blDate = findViewById(R.id.bl_date);
        dlDate = findViewById(R.id.del_date);
        gym_date = findViewById(R.id.gym_date);

        //Discard button
        bttn_discard = findViewById(R.id.bttn_save);
        bttn_discard.setText("Discard Changes");

        //Continue button
        bttn_continue = findViewById(R.id.bttn_continue);
        bttn_continue.setText("Preview Pdf");

        bttn_booked = findViewById(R.id.bttn_booked);

        //Company Details
        comDetalsLine_1 = findViewById(R.id.com_detals_line_1);
        comDetalsLine_2 = findViewById(R.id.com_detals_line_2);
        comDetalsLine_3 = findViewById(R.id.com_detals_line_3);
        comDetalsLine_4 = findViewById(R.id.com_detals_line_4);
        comDetalsLine_5 = findViewById(R.id.com_detals_line_5);
        comDetalsLine_6 = findViewById(R.id.com_detals_line_6);
        comDetalsLine_7 = findViewById(R.id.com_detals_line_7);
        comDetalsLine_8 = findViewById(R.id.com_detals_line_8);
        comDetalsLine_9 = findViewById(R.id.com_detals_line_9);

        ImageView iv_back = findViewById(R.id.iv_back);

        iv_back.setOnClickListener(view -> onBackPressed());

        tv_clear = findViewById(R.id.tv_clear);

        linCliDtl = findViewById(R.id.lin_cli_dtl);
        llGymDate = findViewById(R.id.llGymDate);

        addCustomer = findViewById(R.id.add_customer);
        chooseCustomer = findViewById(R.id.choose_customer);
        clientName = findViewById(R.id.bl_name);
        clientAddress = findViewById(R.id.bl_address);
        clientCity = findViewById(R.id.bl_city);
        clientEmail = findViewById(R.id.bl_email);
        clientMobile = findViewById(R.id.bl_mobile);

        // Client details change only by choosing or adding a client. forceOpen skips these fields
        // because they are disabled.
        clientName.setEnabled(false);
        clientAddress.setEnabled(false);
        clientCity.setEnabled(false);
        clientEmail.setEnabled(false);
        clientMobile.setEnabled(false);

        clientGymArea = findViewById(R.id.bl_gym_area);


        //ProDuct Payment details
        blNote = findViewById(R.id.bl_note);
        lin_subtotal = findViewById(R.id.lin_subtotal);
        subtotal_price = findViewById(R.id.subtotal_price);
        lin_discount = findViewById(R.id.lin_discount);
        discount_price = findViewById(R.id.discount_price);
        lin_taxable = findViewById(R.id.lin_taxable);
        taxable_price = findViewById(R.id.taxable_price);
        lin_tax = findViewById(R.id.lin_tax);
        tax_price = findViewById(R.id.tax_price);
        lin_total = findViewById(R.id.lin_total);
        total_price = findViewById(R.id.total_price);

        lin_packing = findViewById(R.id.lin_packing);
        packing_price = findViewById(R.id.packing_price);

        insurance_price = findViewById(R.id.insurance_price);


        linName = findViewById(R.id.lin_name);
        linEmail = findViewById(R.id.lin_email);
        linMobile = findViewById(R.id.lin_mobile);
        linAddress = findViewById(R.id.lin_address);
        linCity = findViewById(R.id.lin_city);
        linArea = findViewById(R.id.lin_area);

        //Product detail
        linPrdDtl = findViewById(R.id.lin_product_details);

        addItem = findViewById(R.id.add_item);

        mItemRView = findViewById(R.id.recycler_view);

        // Toggling packing or insurance only flips the flag and recomputes totals; the percentages
        // themselves come from the organisation.
        chkPacking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isPacking = true;
                }else {
                    isPacking = false;
                }
                priceDetails(stTaxType,stDisType);
            }
        });

        chkIns.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isIns = true;
                }else {
                    isIns = false;
                }
                priceDetails(stTaxType,stDisType);
            }
        });

        // Clearing removes every key in the store, "type" included. itemDetails then finds no
        // rows, empties the list and recomputes the totals.
        tv_clear.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("Delete Data")
                .setMessage("Do you want to delete all selected data  ?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    SharedPreferences clearPreferences = EBill.this.getSharedPreferences("Item", MODE_PRIVATE);
                    SharedPreferences.Editor clearEditor = clearPreferences.edit();
                    clearEditor.clear();
                    clearEditor.apply();
                    itemDetails("");
                })
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .setCancelable(true)
                .show());

        // Asks for the camera permission, with request code 1, only if it is not already granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }

        // Both dates default to today in dd/MM/yyyy and the number to "001"; fetchBillData
        // replaces them with the bill's values.
        String cDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        Drawable dateRightDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_date);
        blDate.setCompoundDrawablesWithIntrinsicBounds(null, null, dateRightDrawable, null);
        dlDate.setCompoundDrawablesWithIntrinsicBounds(null, null, dateRightDrawable, null);
        gym_date.setCompoundDrawablesWithIntrinsicBounds(null, null, dateRightDrawable, null);
        blDate.setText(cDate);
        dlDate.setText(cDate);
        srNum.setText("001");

        // The gym date is picked here and sent as gym_date, converted to yyyy-MM-dd, when the bill
        // is saved or booked.
        gym_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gymDate(gym_date);

            }
        });

        // Changing the global delivery date re-checks every row against the new date, so the user
        // must confirm when rows exist. If the "item" key is non-empty but yields no rows, the
        // store is cleared first, which also drops the "type" key.
        dlDate.setOnClickListener(v -> {
            File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
            if (f.exists()) {
                SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
                String Value = getPrefs.getString("item", "");
                if (!Value.isEmpty()) {
                    List<PItemModel> tempList = itemPreference.fetchAllItemData(EBill.this);
                    if (tempList.size() > 0) {
                        new android.app.AlertDialog.Builder(EBill.this)
                                .setTitle("Alert Delivery Date!")
                                .setMessage("If you change global date, its effect on selected quantity and individual delivery date of product.")
                                .setPositiveButton("Yes", (dialog, which) -> deliveryDate(dlDate))
                                .setNegativeButton("No", (dialog, which) -> {
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        SharedPreferences deletePreferences = EBill.this.getSharedPreferences("Item", MODE_PRIVATE);
                        SharedPreferences.Editor deleteEditor = deletePreferences.edit();
                        deleteEditor.clear();
                        deleteEditor.apply();
                        deliveryDate(dlDate);
                    }
                } else {
                    deliveryDate(dlDate);
                }
            } else {
                deliveryDate(dlDate);
            }
        });

        // cliPopupStatus blocks a second add-client popup until onCustomer resets it.
        addCustomer.setOnClickListener(v -> {
            if(cliPopupStatus.isEmpty()) {
                cliPopupStatus = "Called";
                snCliPopup.addtClientPopup(this);
            }
        });

        // Choosing a client also marks the popup as open, and it works only after the client list
        // has loaded.
        chooseCustomer.setOnClickListener(v -> {
            if (mCliAList.size() > 0) {
                cliPopupStatus = "Called";
                snCliPopup.selectClientPopup(this, chooseCustomer, mCliAList);
            } else {
                Toast.makeText(this, "Client not available", Toast.LENGTH_SHORT).show();
            }
        });

        draItem = AppCompatResources.getDrawable(EBill.this, R.drawable.ic_add_item_1);
        addItem.setCompoundDrawablesWithIntrinsicBounds(draItem, null, null, null);

        // Without a catalogue the first tap only starts fetchProductData, and a later tap opens
        // the picker. As with the right swipe, delDate is already converted, so the second
        // conversion leaves it unchanged.
        addItem.setOnClickListener(v -> {
            addItem.setVisibility(View.VISIBLE);
            String delDate = changeGDateDateFormat(dlDate.getText().toString().trim());
            if (mPrdAList.size() > 0) {
                // popupCall stays "Called" until onCPopup resets it, so repeated taps cannot open
                // several pickers.
                if (popupCall.equals("")) {
                    popupCall = "Called";
                    // The picker receives the catalogue, the delivery date in both forms and the
                    // current stock mode.
                    snItemPopup.snItemForIEQBPP(addItem, delDate, mPrdAList,dlDate.getText().toString().trim(),mStockStatus);
                }
            } else {
                fetchProductData(changeGDateDateFormat(delDate));
            }
        });

        // The adapter takes mStockStatus and mBillStatus when it is built. After either changes,
        // itemDetails or itemReload must build a new one.
        mItemAList = new ArrayList<>();
        mItemRView.setHasFixedSize(true);
        mItemRView.setNestedScrollingEnabled(false);
        mItemlManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mItemlManager.setItemPrefetchEnabled(false);
        mItemRView.setLayoutManager(mItemlManager);
        mItemAdapter = new PItemAdapter(this, mItemAList, this, this, mStockStatus, mBillStatus);
        mItemRView.setAdapter(mItemAdapter);

        ln_dis_type = findViewById(R.id.ln_dis_type);

        rbDisIncluded = findViewById(R.id.rb_dis_included);
        rbDisExcluded = findViewById(R.id.rb_dis_excluded);

        // Discount type radios: "included" reads the discount box as an amount, "excluded" as a
        // percentage (see discountDetails).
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

        TextView tvRemove = findViewById(R.id.tv_remove);

        // Removing tax unchecks both tax radios and sets the type to "", which matches neither tax
        // branch, so tax becomes 0. rbTaxIncluded is assigned a few lines below, but no click can
        // arrive before onCreate finishes.
        tvRemove.setOnClickListener(v -> {
            rbTaxIncluded.setChecked(false);
            rbTaxExcluded.setChecked(false);
            stTaxType = "";
            priceDetails("",stDisType);
        });


        rbTaxIncluded = findViewById(R.id.rb_tax_included);
        rbTaxExcluded = findViewById(R.id.rb_tax_excluded);

        rbTaxIncluded.setOnClickListener(v -> {
            rbTaxIncluded.setChecked(true);
            rbTaxExcluded.setChecked(false);
            stTaxType = "included";
            priceDetails("included",stDisType);
        });

        rbTaxExcluded.setOnClickListener(v -> {
            rbTaxIncluded.setChecked(false);
            rbTaxExcluded.setChecked(true);
            stTaxType = "excluded";
            priceDetails("excluded",stDisType);
        });

        //EditText
        edDiscount = findViewById(R.id.ed_discount);
        et_transport = findViewById(R.id.et_transport);
        // Every edit recomputes the totals. A lone "." is replaced by "0" because
        // Double.parseDouble(".") throws. setText fires this watcher once more, and that second
        // pass sees "0".
        edDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edDiscount.getText().toString().trim().replaceAll("[^.0-9]", "").equals(".")) {
                    edDiscount.setText("0");
                    edDiscount.setSelection(edDiscount.getText().length()); // Move the cursor to the end
                }
                priceDetails(stTaxType,stDisType);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //EditText
        et_transport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same guard as the discount box. Here the transport regex in discountDetails
                // would already treat "." as 0.
                if (et_transport.getText().toString().trim().replaceAll("[^.0-9]", "").equals(".")) {
                    et_transport.setText("0");
                    et_transport.setSelection(et_transport.getText().length()); // Move the cursor to the end
                }
                priceDetails(stTaxType,stDisType);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Guards against a discount larger than the total. Example: a subtotal of 1,000 with a
        // fixed discount of 1,500 and no packing, insurance, tax or transport gives -500. The
        // watcher warns, resets the discount to "0" (which recomputes the totals) and hides the
        // keyboard.
        total_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Grouping commas are stripped but the minus sign is kept, so "-500" parses as
                // negative.
                String tPrice = total_price.getText().toString().trim().replaceAll("[^-.0-9]", "");
                if (Double.parseDouble(tPrice) < 0) {
                    Toast.makeText(EBill.this, "Discount Amount can't be more than total", Toast.LENGTH_SHORT).show();
                    edDiscount.setText("0");
                    edDiscount.setSelection(edDiscount.getText().length()); // Move the cursor to the end
                    hideKeyBoard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Discard reloads the bill from the server. The store is cleared and "type" = "Update" is
        // written back first, because fetchItemData adds the bill's rows to whatever the store
        // already holds.
        bttn_discard.setOnClickListener(v -> {
            isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
            if (!isNetAvailable) {
                // Internet Connection is not present
                internet_not.setVisibility(View.VISIBLE);
                sRLayout.setRefreshing(false);
            } else {
                // Internet Connection is present
                internet_not.setVisibility(View.GONE);
                SharedPreferences discardPreferences = EBill.this.getSharedPreferences("Item", MODE_PRIVATE);
                SharedPreferences.Editor discardEditor = discardPreferences.edit();
                discardEditor.clear();
                discardEditor.apply();
                discardEditor = discardPreferences.edit();
                discardEditor.putString("type", "Update");
                discardEditor.apply();
                fetchBillData(bId);
            }
        });

        // Preview first copies the screen into the stBill fields and checks that every row has a
        // selling price. It then checks that the network is up and that dates, number and rows are
        // present, serialises the rows and calls updateBill. When the store holds no rows, nothing
        // is sent and no message is shown.
        bttn_continue.setOnClickListener(v -> {
            stBillComName = comDetalsLine_1.getText().toString();
            // The labels added by fetchBillData and onSelectCompany are stripped so only the
            // values are sent. The phone numbers come from the fields, because the header line
            // shows both numbers together.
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
            stBillToName = clientName.getText().toString().trim();
            stBillToEmail = clientEmail.getText().toString().trim();
            stBillToMobile = clientMobile.getText().toString().trim();
            stBillToAddress = clientAddress.getText().toString().trim();
            stBillToCity = clientCity.getText().toString().trim();
            stBillToArea = clientGymArea.getText().toString().trim();
            stBillNote = blNote.getText().toString().trim();
            // Amounts are read from the views with everything except digits and the point removed,
            // so "12,029" is sent as "12029".
            stBillDiscount = edDiscount.getText().toString().trim().replaceAll("[^.0-9]", "");
            comTransportCharges = et_transport.getText().toString().trim().replaceAll("[^.0-9]", "");
            stBillTotal = total_price.getText().toString().trim().replaceAll("[^.0-9]", "");
            stBillTaxAmount = tax_price.getText().toString().trim().replaceAll("[^.0-9]", "");
            stBillDisAmount = discount_price.getText().toString().trim().replaceAll("[^.0-9]", "");

            stBillPackingAmt = packing_price.getText().toString().trim().replaceAll("[^.0-9]", "");

            stInsurenceAmt = insurance_price.getText().toString().trim().replaceAll("[^.0-9]", "");

            File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
            if (f.exists()) {
                SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
                String Value = getPrefs.getString("item", "");
                if (!Value.isEmpty()) {
                    mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
                    priceValue.clear();
                    // priceValue is cleared first so it holds exactly one entry per current row.
                    for (int pTypes = 0; pTypes < mItemAList.size(); pTypes++) {
                        PItemModel itemModel = mItemAList.get(pTypes);
                        if (itemModel.getItemSPrice().equalsIgnoreCase("")) {
                            priceValue.add("1");
                        } else {
                            priceValue.add("0");
                        }
                    }
                    if (Collections.frequency(priceValue, "1") > 0) {
                        Toast.makeText(EBill.this, "Please Select Price", Toast.LENGTH_SHORT).show();
                    } else {
                        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
                        if (!isNetAvailable) {
                            // Internet Connection is not present
                            internet_not.setVisibility(View.VISIBLE);
                            sRLayout.setRefreshing(false);
                        } else {
                            // Internet Connection is present
                            internet_not.setVisibility(View.GONE);
                            // Checks run in this order and stop at the first failure: date,
                            // delivery date, serial number, rows.
                            if (stBillDate.isEmpty()) {
                                Toast.makeText(EBill.this, "Select Date", Toast.LENGTH_SHORT).show();
                            } else if (stBillDelvDate.isEmpty()) {
                                Toast.makeText(EBill.this, "Select Delivery Date", Toast.LENGTH_SHORT).show();
                            } else if (stBillNum.isEmpty()) {
                                Toast.makeText(EBill.this, "Enter Serial Number", Toast.LENGTH_SHORT).show();
                                srNum.requestFocus();
                            } else if (mItemAList.size() == 0) {
                                Toast.makeText(EBill.this, "Please add atleast one item", Toast.LENGTH_SHORT).show();
                            } else {
                                // getAllItem builds stBillProdDetails and, for "save", then calls
                                // updateBill.
                                getAllItem(mItemAList, "save");
                            }
                        }
                    }
                } else {
                    mItemAList = new ArrayList<>();
                }
            } else {
                mItemAList = new ArrayList<>();
            }
        });

        // Booking gathers the same values as preview but does not check row prices. An empty store
        // reaches the "add at least one item" message.
        bttn_booked.setOnClickListener(v -> {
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


            File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
            if (f.exists()) {
                SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
                String Value = getPrefs.getString("item", "");
                if (!Value.isEmpty()) {
                    mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
                } else {
                    mItemAList = new ArrayList<>();
                }
            } else {
                mItemAList = new ArrayList<>();
            }
            // The network is checked after the store is read, so an offline tap still refreshes
            // mItemAList.
            isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
            if (!isNetAvailable) {
                // Internet Connection is not present
                internet_not.setVisibility(View.VISIBLE);
                sRLayout.setRefreshing(false);
            } else {
                // Internet Connection is present
                internet_not.setVisibility(View.GONE);
                if (stBillDate.isEmpty()) {
                    Toast.makeText(EBill.this, "Select Date", Toast.LENGTH_SHORT).show();
                } else if (stBillDelvDate.isEmpty()) {
                    Toast.makeText(EBill.this, "Select Delivery Date", Toast.LENGTH_SHORT).show();
                } else if (stBillNum.isEmpty()) {
                    Toast.makeText(EBill.this, "Enter Serial Number", Toast.LENGTH_SHORT).show();
                    srNum.requestFocus();
                } else if (mItemAList.size() == 0) {
                    Toast.makeText(EBill.this, "Please add atleast one item", Toast.LENGTH_SHORT).show();
                } else {
                    // An already booked bill is posted straight away. Any other bill first has its
                    // rows checked against current stock, and checkCurrentProductData posts the
                    // booking only if every row fits.
                    if(mBillStatus.equals("1")){
                        getAllItem(mItemAList,"book");
                    }else{
                        String pAllId = allProductId();
                        String pAllDate = allProductDate();
                        checkCurrentProductData(pAllDate,pAllId);
                    }
                }
            }
        });

        // Rearranging needs at least two stored rows; with fewer, only a message is shown.
        ivRearrange = findViewById(R.id.ivRearrange);
        ivRearrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
                if (f.exists()) {
                    SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
                    String Value = getPrefs.getString("item", "");
                    if (!Value.isEmpty()) {
                        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
                    } else {
                        mItemAList = new ArrayList<>();
                    }
                } else {
                    mItemAList = new ArrayList<>();
                }
                if (mItemAList.size() > 1) {
                    settingsBottmSheet();
                } else {
                    Toast.makeText(EBill.this, "Please add at least two item", Toast.LENGTH_SHORT).show();
                }
            }
        });

        stockStatus = findViewById(R.id.stock_status);

        // Turning stock checking on shows the booking button. When rows exist, it also re-runs
        // refreshDataOnGlobalDate so each quantity is compared with stock for the global date.
        // Turning it off hides the button and rebuilds the list so the adapter gets the new mode.
        stockStatus.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                mStockStatus = "1";
                bttn_booked.setVisibility(View.VISIBLE);
                File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
                if (f.exists()) {
                    SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
                    String Value = getPrefs.getString("item", "");
                    if (!Value.isEmpty()) {
                        refreshDataOnGlobalDate(changeGDateDateFormat(dlDate.getText().toString().trim()));
                    }
                }
            } else {
                mStockStatus = "0";
                bttn_booked.setVisibility(View.GONE);
                itemDetails("");
            }
        });

        // mStockStatus is still "0" at this point, so the booking button starts hidden;
        // fetchBillData shows it for a booked bill.
        if(mStockStatus.equals("0")){
            bttn_booked.setVisibility(View.GONE);
        }else if(mStockStatus.equals("1")){
            bttn_booked.setVisibility(View.VISIBLE);
        }

        //Touch on Edit text
        clientName.setOnTouchListener((v, event) -> {
            forceOpen(clientName);
            return false;
        });

        //Touch on Edit text
        clientEmail.setOnTouchListener((v, event) -> {
            forceOpen(clientEmail);
            return false;
        });

         //Touch on Edit text
        clientMobile.setOnTouchListener((v, event) -> {
            forceOpen(clientMobile);
            return false;
        });

        //Touch on Edit text
        clientAddress.setOnTouchListener((v, event) -> {
            forceOpen(clientAddress);
            return false;
        });

        clientGymArea.setOnTouchListener((v, event) -> {
            forceOpen(clientGymArea);
            return false;
        });
        
        //Touch on Edit text
        edDiscount.setOnTouchListener((v, event) -> {
            forceOpen(edDiscount);
            return false;
        });

        //Touch on transport
        et_transport.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(et_transport);
                return false;
            }
        });

         //Touch on Edit text
        blNote.setOnTouchListener((v, event) -> {
            forceOpen(blNote);
            return false;
        });

        // Pull-to-refresh reloads the organisation, the customers and the catalogue. The bill is
        // fetched again only when no rows are held, because fetchItemData would otherwise add its
        // rows a second time.
        sRLayout.setOnRefreshListener(() -> {
            isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
            if (!isNetAvailable) {
                // Internet Connection is not present
                internet_not.setVisibility(View.VISIBLE);
                sRLayout.setRefreshing(false);
            } else {
                // Internet Connection is present
                internet_not.setVisibility(View.GONE);
                organizationDetails();
                fetchCustomerData(uId);
                // With no loaded bill date the catalogue is requested with an empty date;
                // otherwise the screen's delivery date is sent as yyyy-MM-dd.
                if(quo_delivery_date.isEmpty()){
                    fetchProductData(quo_delivery_date);
                }else{
                    fetchProductData(changeGDateDateFormat(dlDate.getText().toString().trim()));
                }

                if(mItemAList.isEmpty()){
                    fetchBillData(bId);
                }
            }
        });
        // Posting defers the first load until after onCreate returns, so org_recycler_view, set up
        // just below, already has its layout manager when organizationDetails sets its adapter.
        // The spinner is turned on here, and each response turns it off.
        sRLayout.post(() -> {
            sRLayout.setRefreshing(true);
            isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
            if (!isNetAvailable) {
                // Internet Connection is not present
                internet_not.setVisibility(View.VISIBLE);
                sRLayout.setRefreshing(false);
            } else {
                // Internet Connection is present
                internet_not.setVisibility(View.GONE);
                organizationDetails();
                fetchCustomerData(uId);
                fetchBillData(bId);
            }
        });
        // Single-column grid for the organisation list.
        org_recycler_view = findViewById(R.id.org_recycler_view);
        org_recycler_view.setLayoutManager(new GridLayoutManager(this,1));

    }

    /**
     * onStart, onRestart and onResume only update the offline banner; none of them reloads data.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
        if (!isNetAvailable) {
            // Internet Connection is not present
            internet_not.setVisibility(View.VISIBLE);
        } else {
            // Internet Connection is present
            internet_not.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
        if (!isNetAvailable) {
            // Internet Connection is not present
            internet_not.setVisibility(View.VISIBLE);
        } else {
            // Internet Connection is present
            internet_not.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
        if (!isNetAvailable) {
            // Internet Connection is not present
            internet_not.setVisibility(View.VISIBLE);
        } else {
            // Internet Connection is present
            internet_not.setVisibility(View.GONE);
        }
    }


    /**
     * Recomputes the totals from the stored rows. It sums price × quantity, then decides how the
     * discount box is read: as a percentage for "excluded" or as an amount for "included". It
     * hands that value to discountDetails, which repeats the sum, applies discount, packing,
     * insurance, tax and transport, and writes every price view.
     */
    @SuppressLint("SetTextI18n")
    private void priceDetails(String taxType,String disType) {

        double tSubtotalPrice = 0;
        double tDisPice = 0;

        // Totals are always built from storage rather than from mItemAList, so they follow the
        // latest stored rows.
        List<PItemModel> tempAList = new ArrayList<>();
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = getPrefs.getString("item", "");
            if (!Value.isEmpty()) {
                tempAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
            } else {
                tempAList = new ArrayList<>();
            }
        }
        for (PItemModel item : tempAList) {
            double tPrice = 0;
            // Price and quantity are filtered to digits and points, and a row missing either
            // counts as 0. Example: price "1,500" and quantity "2" give 3000.
            if(!item.getItemSPrice().replaceAll("[^.0-9]", "").isEmpty() && !item.getItemQty().replaceAll("[^.0-9]", "").isEmpty()) {
                double price = Double.parseDouble(item.getItemSPrice().replaceAll("[^.0-9]", ""));
                double qty = Double.parseDouble(item.getItemQty().replaceAll("[^.0-9]", ""));
                tPrice = price * qty;
            }
            tSubtotalPrice = tSubtotalPrice + tPrice;
        }

        double tTaxablePrice = (tSubtotalPrice - tDisPice);
        double tTaxPice = 0;
        // If the tax rate fails to parse, this branch falls back to 18.
        if (taxType.equals("excluded")) {
            double taxValue = 18;
            try {
                taxValue = Double.parseDouble(comTaxPer);
            } catch (NumberFormatException ignored) {
            }
            tTaxPice = (tTaxablePrice * taxValue) / 100;
        } else if (taxType.equals("included")) {
                double taxValue = Double.parseDouble(comTaxPer);
                double taxRate = (taxValue + 100);
                tTaxPice = (tTaxablePrice * taxValue) / taxRate;
                tTaxablePrice = tTaxablePrice - tTaxPice;

        }
        double tAmount = (tTaxablePrice + tTaxPice);

        // Only digits and the decimal point survive this filter. An empty result means no discount.
        String tDisValue = edDiscount.getText().toString().replaceAll("[^.0-9]", "");

        // The filtered value is parsed and turned back into text, so "5" reaches discountDetails
        // as "5.0".
        if(disType.equals("excluded") && !tDisValue.isEmpty()){
            double disValue = Double.parseDouble(tDisValue);
            discountDetails(taxType, disType, ""+disValue,"");
        } else if(disType.equals("included") && !tDisValue.isEmpty()) {
            double disValue = Double.parseDouble(tDisValue);
            discountDetails(taxType, disType, "",""+disValue);
        } else {
            discountDetails(taxType, disType, "","");
        }
    }

    /**
     * Computes and shows every amount. Subtotal comes from the stored rows. The discount is flat
     * for "included" or a percentage of the subtotal for "excluded". Example: subtotal 10000, 5
     * percent off gives 9500; packing 2 percent is 190; insurance 1 percent is 95; tax at 18
     * percent of 9690 is 1744.2. With transport 500 the total is 12029.2, shown as 12,029.
     */
    @SuppressLint("SetTextI18n")
    private void discountDetails(String taxType, String disType, String disPer, String disValue) {
        double tSubtotalPrice = 0, tDisPice = 0, tPackingPice = 0, tInsurancePrice = 0;

        List<PItemModel> tempAList = new ArrayList<>();
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = getPrefs.getString("item", "");
            if (!Value.isEmpty()) {
                tempAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
            } else {
                tempAList = new ArrayList<>();
            }
        }
        for (PItemModel item : tempAList) {
            double tPrice = 0;
            if(!item.getItemSPrice().replaceAll("[^.0-9]", "").isEmpty() && !item.getItemQty().replaceAll("[^.0-9]", "").isEmpty()) {
                double price = Double.parseDouble(item.getItemSPrice().replaceAll("[^.0-9]", ""));
                double qty = Double.parseDouble(item.getItemQty().replaceAll("[^.0-9]", ""));
                tPrice = price * qty;
            }
            tSubtotalPrice = tSubtotalPrice + tPrice;
        }

        // priceDetails fills only one of disValue and disPer, so at most one of these two branches
        // applies.
        if (disType.equals("included") && !disValue.isEmpty()) {
            tDisPice = Double.parseDouble(disValue);
        }

        if (disType.equals("excluded") && !disPer.isEmpty()) {
            tDisPice = (tSubtotalPrice * Double.valueOf(disPer)) / 100;
        }

        // The discount comes off before packing, insurance and tax, so all three are charged on
        // the discounted amount.
        double tTaxablePrice = (tSubtotalPrice - tDisPice);

        // toNumberOrZero guards the parse: an empty or non-numeric percentage skips packing
        // instead of throwing.
        if (isPacking && toNumberOrZero(comPackingPer) > 0) {
            double pValue = Double.parseDouble(comPackingPer);
            tPackingPice = (tTaxablePrice * pValue) / 100;
        }

        // Insurance uses the amount before packing is added, so packing is not insured. It is also
        // added after tax, so it is not taxed.
        if (isIns && toNumberOrZero(comInsurencePer) > 0) {
            double insurancePer = Double.parseDouble(comInsurencePer);
            tInsurancePrice = (tTaxablePrice * insurancePer) / 100;
        }

        // Packing is taxed, because it joins the taxable amount before the tax step.
        tTaxablePrice = tTaxablePrice + tPackingPice;

        double tTaxPice = 0;
        // For "included", tax is taken out of the amount rather than added. At 18 percent, 11800
        // splits into 10000 taxable and 1800 tax, so the total stays the same. Any other type,
        // including "", adds no tax.
        if (taxType.equals("excluded")) {
            double taxValue = Double.parseDouble(comTaxPer);
            tTaxPice = (tTaxablePrice * taxValue) / 100;
        } else if (taxType.equals("included")) {
            double taxValue = Double.parseDouble(comTaxPer);
            double taxRate = (taxValue + 100);
            tTaxPice = (tTaxablePrice * taxValue) / taxRate;
            tTaxablePrice = tTaxablePrice - tTaxPice;
        }

        double tAmount = (tTaxablePrice + tTaxPice);

        //transport Charges
        String transportCharge = et_transport.getText().toString();
        double transCharge = 0.0;

        // Only a plain number counts: "500" is used, while "500." or ".5" count as 0.
        if (transportCharge.matches("-?\\d+(\\.\\d+)?")) {
            transCharge = Double.parseDouble(transportCharge);
        }

        //total + Transport
        double tTotalPrice = (tAmount + tInsurancePrice + transCharge);

        // Each amount is rounded to a whole number on its own, so the shown parts may not add up
        // exactly to the shown total. Setting total_price fires its watcher, which checks for a
        // negative total.
        subtotal_price.setText(sudeshFormatValue("" + Math.round(tSubtotalPrice)));
        taxable_price.setText(sudeshFormatValue("" + Math.round(tTaxablePrice)));
        packing_price.setText(sudeshFormatValue("" + Math.round(tPackingPice)));

        insurance_price.setText(sudeshFormatValue("" + Math.round(tInsurancePrice)));

        discount_price.setText(sudeshFormatValue("" + Math.round(tDisPice)));
        tax_price.setText(sudeshFormatValue("" + Math.round(tTaxPice)));
        total_price.setText(sudeshFormatValue("" + Math.round(tTotalPrice)));

    }

    /**
     * Hides the keyboard only when some view has focus.
     */
    private void hideKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //Convert dd/MM/yyyy to yyyy-MM-dd, returns the input when it can't be parsed
    public static String changeGDateDateFormat(String stTempDate) {
        // Parsing is lenient and stops after a match, so trailing text is ignored. Saves and the
        // catalogue and stock requests send dates in the yyyy-MM-dd form this produces.
        String dateFormat = "dd/MM/yyyy";
        SimpleDateFormat iFormatter = new SimpleDateFormat(dateFormat);
        String changedDateFormat = "yyyy-MM-dd";
        SimpleDateFormat cFormatter = new SimpleDateFormat(changedDateFormat);

        Date date = null;

        try {
            date = iFormatter.parse(stTempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return cFormatter.format(date);
        } else {
            return stTempDate;
        }
    }

    /**
     * Rebuilds the main list from storage with a new adapter and shows the clear link only when
     * rows exist. It scrolls to stPos when set, and always recomputes the totals. stPos is a row
     * index as text, or "" for no scroll.
     */
    private void itemDetails(String stPos) {

        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = getPrefs.getString("item", "");
            if (!Value.isEmpty()) {
                mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
                // A new adapter is built each time so it takes the current mStockStatus and
                // mBillStatus.
                mItemAdapter = new PItemAdapter(this, mItemAList, this, this, mStockStatus, mBillStatus);
                mItemRView.setVisibility(View.VISIBLE);
                mItemRView.setAdapter(mItemAdapter);
                if (mItemAList.size() > 0) {
                    tv_clear.setVisibility(View.VISIBLE);
                    if (!stPos.isEmpty()) {
                        mItemRView.scrollToPosition(Integer.parseInt(stPos));
                    }
                } else {
                    tv_clear.setVisibility(View.GONE);
                }
            } else {
                mItemAList = new ArrayList<>();
                mItemAdapter = new PItemAdapter(this, mItemAList, this, this, mStockStatus, mBillStatus);
                mItemRView.setAdapter(mItemAdapter);
                tv_clear.setVisibility(View.GONE);
            }
        } else {
            mItemAList = new ArrayList<>();
            mItemAdapter = new PItemAdapter(this, mItemAList, this, this, mStockStatus, mBillStatus);
            mItemRView.setAdapter(mItemAdapter);
            tv_clear.setVisibility(View.GONE);
        }
        priceDetails(stTaxType,stDisType);
    }

    //Fetch product data for the delivery date
    private void fetchProductData(String delDate) {
        // Replaces the catalogue with the products for delDate, expected as yyyy-MM-dd. The list
        // is emptied before the request, so until the response arrives the add-item button and the
        // right swipe start another fetch rather than open the picker.
        sRLayout.setRefreshing(true);
        mPrdAList = new ArrayList<>();
        // Only the first page of results is requested.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_by_date.php?date=" + delDate + "&page=1&org_id=" + orgId,
                response -> {
                    for (int th = 0; th < response.length(); th++) {
                        try {
                            JSONObject json = response.getJSONObject(th);
                            PItemModel pItem = new PItemModel();
                            pItem.setItemId(json.getString("id"));
                            pItem.setItemModel(json.getString("model_no"));
                            pItem.setItemCode(json.getString("product_code"));
                            pItem.setItemImage_1(json.getString("p_image"));
                            pItem.setItemName(json.getString("product"));
                            pItem.setItemSpec_1(json.getString("specification"));
                            pItem.setItemSPrice(json.getString("selling_price"));
                            pItem.setDealer_P(json.getString("price2"));
                            pItem.setAgency_P(json.getString("price3"));
                            pItem.setGeneral_P(json.getString("price4"));
                            pItem.setOffer_P(json.getString("price5"));
                            // Catalogue entries carry quantity "-1" and the global date as shown
                            // on screen, in dd/MM/yyyy.
                            pItem.setItemQty("-1");
                            pItem.setItemColor(json.getString("stock_color"));
                            pItem.setItemCurDate(dlDate.getText().toString().trim());

                            pItem.setItemCurStock(json.getString("stock_bal"));
                            // The server sends the text "null" for missing stock fields. It
                            // becomes "0" for amounts and "N/A" for dates.
                            if (!json.getString("next_stock").equals("null")) {
                                pItem.setItemNxtStock(json.getString("next_stock"));
                            } else {
                                pItem.setItemNxtStock("0");
                            }
                            if (!json.getString("next_avl").equals("null")) {
                                pItem.setItemNxtDate((json.getString("next_avl")));
                            } else {
                                pItem.setItemNxtDate("N/A");
                            }
                            if (!json.getString("next_stock2").equals("null")) {
                                pItem.setItemFutStock(json.getString("next_stock2"));
                            } else {
                                pItem.setItemFutStock("0");
                            }
                            if (!json.getString("next_avl2").equals("null")) {
                                pItem.setItemFutDate((json.getString("next_avl2")));
                            } else {
                                pItem.setItemFutDate("N/A");
                            }

                            // Up to six image names are kept. Each is kept only if it has a dot
                            // followed by at least one character: "a.jpg" leaves ".jpg" and is
                            // added, while "a." leaves "." and is skipped.
                            List<String> imgList = new ArrayList<>();

                            if (json.getString("p_image").contains(".")) {
                                String extension = json.getString("p_image").substring(json.getString("p_image").lastIndexOf("."));
                                if (extension.length() >= 2) {
                                    imgList.add(json.getString("p_image"));
                                }
                            }

                            if (json.getString("p_image1").contains(".")) {
                                String extension = json.getString("p_image1").substring(json.getString("p_image1").lastIndexOf("."));
                                if (extension.length() >= 2) {
                                    imgList.add(json.getString("p_image1"));
                                }
                            }

                            if (json.getString("p_image2").contains(".")) {
                                String extension = json.getString("p_image2").substring(json.getString("p_image2").lastIndexOf("."));
                                if (extension.length() >= 2) {
                                    imgList.add(json.getString("p_image2"));
                                }
                            }

                            if (json.getString("p_image3").contains(".")) {
                                String extension = json.getString("p_image3").substring(json.getString("p_image3").lastIndexOf("."));
                                if (extension.length() >= 2) {
                                    imgList.add(json.getString("p_image3"));
                                }
                            }

                            if (json.getString("p_image4").contains(".")) {
                                String extension = json.getString("p_image4").substring(json.getString("p_image4").lastIndexOf("."));
                                if (extension.length() >= 2) {
                                    imgList.add(json.getString("p_image4"));
                                }
                            }

                            if (json.getString("p_image5").contains(".")) {
                                String extension = json.getString("p_image5").substring(json.getString("p_image5").lastIndexOf("."));
                                if (extension.length() >= 2) {
                                    imgList.add(json.getString("p_image5"));
                                }
                            }

                            pItem.setItemImageList(imgList);

                            // A JSONException on any field skips the whole product, since the
                            // product is added only after every field is read.
                            mPrdAList.add(pItem);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    sRLayout.setRefreshing(false);
                },
                error -> {
                    sRLayout.setRefreshing(false);
                });
        // Requests in this class use this policy: a 50000 ms timeout, and a retry() that rethrows,
        // so Volley gives up on the first failure and calls the error listener.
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
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Reloads the client list for a user. It runs on start, on refresh and whenever onCustomer
     * runs, and mCliAList stays empty while a request is in flight.
     */
    private void fetchCustomerData(String stUId) {
        sRLayout.setRefreshing(true);
        mCliAList = new ArrayList<>();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/manage_customer.php?u_id=" + stUId + "&page=1&org_id=" + orgId,
                response -> {
                    for (int th = 0; th < response.length(); th++) {
                        try {
                            JSONObject json = response.getJSONObject(th);
                            CliModel cliModel = new CliModel();
                            cliModel.setCliId(json.getString("id"));
                            cliModel.setCliName(json.getString("name"));
                            cliModel.setCliAddr(json.getString("address"));
                            cliModel.setCliCity(json.getString("city"));
                            cliModel.setCliEmail(json.getString("email"));
                            cliModel.setCliMobile(json.getString("mobile"));
                            mCliAList.add(cliModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A bad row stops the spinner early, but the loop goes on with the
                            // next row.
                            sRLayout.setRefreshing(false);
                        }
                    }
                    sRLayout.setRefreshing(false);
                },
                error -> sRLayout.setRefreshing(false));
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
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    //gym date
    @SuppressLint("SimpleDateFormat")
    public void gymDate(TextView dateTView) {
        // Opens at today. monthOfYear is 0-based, hence +1, and day and month are zero-padded to
        // dd/MM/yyyy. The result is shown in the field passed in.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog
        new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String tempDate;

                int tmonth = monthOfYear + 1;
                String stDay, stMonth, stYear;

                if (dayOfMonth < 10) stDay = "0" + dayOfMonth;
                else stDay = "" + dayOfMonth;

                if (tmonth < 10) stMonth = "0" + tmonth;
                else stMonth = "" + tmonth;

                stYear = "" + year;

                tempDate = stDay + "/" + stMonth + "/" + stYear;
                dateTView.setText(tempDate);

            }
        }, mYear, mMonth, mDay).show();
    }

    //deliveryDate set
    @SuppressLint("SimpleDateFormat")
    public void deliveryDate(TextView dateTView) {
        // Works like gymDate, but after writing the chosen date it reloads the catalogue for that
        // date. If rows exist, it also re-checks them all through refreshDataOnGlobalDate.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog
        new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_DARK, (view, year, monthOfYear, dayOfMonth) -> {
            String tempDate;

            int tmonth = monthOfYear + 1;
            String stDay, stMonth, stYear;

            if (dayOfMonth < 10) stDay = "0" + dayOfMonth;
            else stDay = "" + dayOfMonth;

            if (tmonth < 10) stMonth = "0" + tmonth;
            else stMonth = "" + tmonth;

            stYear = "" + year;

            tempDate = stDay + "/" + stMonth + "/" + stYear;
            dateTView.setText(tempDate);
            // The catalogue fetch and the row refresh run in parallel; neither waits for the
            // other.
            fetchProductData(changeGDateDateFormat(tempDate));
            File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
            if (f.exists()) {
                SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
                String Value = getPrefs.getString("item", "");
                if (!Value.isEmpty()) {
                    refreshDataOnGlobalDate(changeGDateDateFormat(tempDate));
                }
            }
        }, mYear, mMonth, mDay).show();
    }

    /**
     * Merges rows that share a product id, then asks the server for current stock of every stored
     * product for delDate. Merging sums quantities: rows A(2), B(1), A(3) become A(5), B(1).
     * Quantities must be whole numbers here, since they go through Integer.parseInt.
     */
    private void refreshDataOnGlobalDate(String delDate) {

        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));

        for (int sj = 0; sj < mItemAList.size(); sj++) {
            PItemModel itemModel_1 = mItemAList.get(sj);
            // Each row is compared only with the rows after it, so each pair is seen once.
            for (int js = (sj + 1); js < mItemAList.size(); js++) {
                PItemModel itemModel_2 = mItemAList.get(js);
                int tQty;
                if (itemModel_1.getItemId().equals(itemModel_2.getItemId())) {
                    tQty = Integer.parseInt(itemModel_1.getItemQty()) + Integer.parseInt(itemModel_2.getItemQty());
                    // The merged row keeps the first row's details and records both earlier
                    // quantities and both dates joined by " | ", for example "2 | 3".
                    PItemModel nItem = new PItemModel(itemModel_1.getItemId(), itemModel_1.getItemModel(), itemModel_1.getItemCode(), itemModel_1.getItemImage_1(), itemModel_1.getItemName(),
                            itemModel_1.getItemSpec_1(), itemModel_1.getItemCurStock(), itemModel_1.getItemSPrice(), "" + tQty, itemModel_1.getItemColor(), itemModel_1.getItemNxtStock(),
                            itemModel_1.getItemNxtDate(), itemModel_1.getItemCurDate(), itemModel_1.getItemFutStock(), itemModel_1.getItemFutDate(), itemModel_1.getDealer_P(),
                            itemModel_1.getAgency_P(), itemModel_1.getGeneral_P(), itemModel_1.getOffer_P(), itemModel_1.getItemImageList(), (itemModel_1.getItemQty() + " | " + itemModel_2.getItemQty()),
                            (itemModel_1.getItemCurDate() + " | " + itemModel_2.getItemCurDate()));
                    // Storage and mItemAList are changed at the same indexes in the same order, so
                    // they stay aligned for the next comparison.
                    itemPreference.updateItemData(this, nItem, sj);
                    // itemModel_1 now points at the merged row, so a third duplicate adds to the
                    // running total: quantities 1, 2 and 3 end as 6.
                    mItemAList.set(sj, itemModel_1 = nItem);
                    mItemAList.remove(js);
                    itemPreference.removeItemData(EBill.this, js);
                    // After the removal the next row shifts into index js, so js is stepped back
                    // to compare that row as well.
                    js--;

                }
            }
        }

        // The list is re-read to match storage exactly before refreshProductData indexes into it.
        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
        String pId = allProductId();
        refreshProductData(delDate, pId, "");

    }

    //Comma-separated ids of all selected items
    private String allProductId() {
        // Joins the stored rows' ids with commas in stored order, for example "7,12,7". Duplicates
        // are kept, and no rows give "". The local ItemPreference hides the field of the same
        // name.
        StringBuilder pId = new StringBuilder();
        List<PItemModel> tempList = new ArrayList<>();
        final ItemPreference itemPreference = new ItemPreference();
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = getPrefs.getString("item", "");
            if (!Value.equals("")) {
                tempList = itemPreference.fetchAllItemData(EBill.this);
            }
        }

        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (tj == tempList.size() - 1) {
                pId.append(nItem.getItemId());
            } else {
                pId.append(nItem.getItemId()).append(",");
            }
        }
        return pId.toString();
    }


    //Comma-separated delivery dates of all selected items
    private String allProductDate() {
        // Uses the same order and separators as allProductId, but with each row's own date in
        // yyyy-MM-dd. The nth date therefore belongs to the nth id when both go to
        // checkCurrentProductData.
        StringBuilder pDate = new StringBuilder();
        List<PItemModel> tempList = new ArrayList<>();
        final ItemPreference itemPreference = new ItemPreference();
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = getPrefs.getString("item", "");
            if (!Value.equals("")) {
                tempList = itemPreference.fetchAllItemData(EBill.this);
            }
        }

        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (tj == tempList.size() - 1) {
                pDate.append(changeGDateDateFormat(nItem.getItemCurDate()));
            } else {
                pDate.append(changeGDateDateFormat(nItem.getItemCurDate())).append(",");
            }
        }
        return pDate.toString();
    }

    //Refresh Data with Product Data
    private void refreshProductData(String delDate, String pId, String stPos) {

        // Updates stored rows with fresh stock for delDate, then redraws through
        // itemDetails(stPos). With stPos set, only that row is updated and it keeps its quantity
        // and date. With stPos "", each returned product updates the last stored row with its id,
        // in one of three ways: booked, stock check off, or stock check on. A progress dialog
        // stays up until the response or the error.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        // pId may be one id or the comma list from allProductId.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_by_date.php?" +
                "date=" + delDate + "&product_id=" + pId + "&org_id=" + orgId,
                response -> {
                    for (int th = 0; th < response.length(); th++) {
                        try {
                            PItemModel pItemModel;
                            JSONObject json = response.getJSONObject(th);

                            String curStock = json.getString("stock_bal");

                            String nxtStock = "0";
                            nxtStock = json.getString("next_stock");
                            if (!json.getString("next_stock").equals("null")) {
                                nxtStock = (json.getString("next_stock"));
                            } else {
                                nxtStock = "0";
                            }
                            String nxtDate = "N/A";
                            nxtDate = json.getString("next_avl");
                            if (!json.getString("next_avl").equals("null")) {
                                nxtDate = (json.getString("next_avl"));
                            } else {
                                nxtDate = "N/A";
                            }

                            String futStock = "0";
                            futStock = json.getString("next_stock2");
                            if (!json.getString("next_stock2").equals("null")) {
                                futStock = (json.getString("next_stock2"));
                            } else {
                                futStock = "0";
                            }
                            String futDate = "N/A";
                            futDate = json.getString("next_avl2");
                            if (!json.getString("next_avl2").equals("null")) {
                                futDate = (json.getString("next_avl2"));
                            } else {
                                futDate = "N/A";
                            }

                            // Single-row mode, used by onDDateRefresh. Every response entry is
                            // written to the same position, so with several entries the last one
                            // wins.
                            if (!stPos.isEmpty()) {
                                pItemModel = mItemAList.get(Integer.parseInt(stPos));
                                PItemModel nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(),
                                        pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curStock,
                                        pItemModel.getItemSPrice(), pItemModel.getItemQty(), pItemModel.getItemColor(), nxtStock, nxtDate,
                                        pItemModel.getItemCurDate(), futStock, futDate, pItemModel.getDealer_P(), pItemModel.getAgency_P(),
                                        pItemModel.getGeneral_P(), pItemModel.getOffer_P(), pItemModel.getItemImageList());
                                itemPreference.updateItemData(this, nItem, Integer.parseInt(stPos));

                            }

                            if (stPos.isEmpty()) {
                                // checkItemPosition returns the last stored index with this id; -1
                                // skips a product that is no longer stored.
                                int pos = checkItemPosition(json.getString("id"));
                                if (pos != -1) {
                                    pItemModel = mItemAList.get(pos);
                                    int tQty = Integer.parseInt(pItemModel.getItemQty());
                                    int tStock = 0;
                                    try {
                                        tStock = Integer.parseInt(curStock);
                                    } catch (NumberFormatException ignored) {
                                    }
                                    // An existing last quantity or date wins over the current one,
                                    // so repeated date changes keep the earliest remembered pair.
                                    String lQty = pItemModel.getItemQty();
                                    if (pItemModel.getItemLastQty() != null && !pItemModel.getItemLastQty().isEmpty()) {
                                        lQty = pItemModel.getItemLastQty();
                                    }
                                    String lDate = pItemModel.getItemCurDate();
                                    if (pItemModel.getItemLastDate() != null && !pItemModel.getItemLastDate().isEmpty()) {
                                        lDate = pItemModel.getItemLastDate();
                                    }
                                    String cDate = dlDate.getText().toString().trim();
                                    // Booked bill: the row's own quantity goes where the other
                                    // branches pass current stock, the quantity is kept, and the
                                    // date becomes the global date.
                                    if(mBillStatus.equals("1")){
                                        PItemModel nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(),
                                                pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), pItemModel.getItemQty(),
                                                pItemModel.getItemSPrice(), pItemModel.getItemQty(), pItemModel.getItemColor(), nxtStock, nxtDate,
                                                cDate, futStock, futDate, pItemModel.getDealer_P(), pItemModel.getAgency_P(),
                                                pItemModel.getGeneral_P(), pItemModel.getOffer_P(), pItemModel.getItemImageList());

                                        if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                            itemPreference.updateItemData(this, nItem, pos);
                                        }
                                    }else if (mStockStatus.equals("0")) {
                                        // Stock check off: fresh stock figures, the same quantity
                                        // and the global date.
                                        PItemModel nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(),
                                                pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curStock,
                                                pItemModel.getItemSPrice(), pItemModel.getItemQty(), pItemModel.getItemColor(), nxtStock, nxtDate,
                                                dlDate.getText().toString().trim(), futStock, futDate, pItemModel.getDealer_P(), pItemModel.getAgency_P(),
                                                pItemModel.getGeneral_P(), pItemModel.getOffer_P(), pItemModel.getItemImageList());

                                        if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                            itemPreference.updateItemData(this, nItem, pos);
                                        }
                                    } else {

                                        // Stock check on and the quantity fits: quantity 3 with
                                        // stock 5 keeps 3. A stock value that does not parse
                                        // counts as 0, so any positive quantity then fails this
                                        // test.
                                        if ((tQty > 0) && (tQty <= tStock)) {
                                            PItemModel nItem;
                                            // If the global date equals the remembered date, no
                                            // last quantity or date is stored; otherwise the
                                            // remembered pair goes along.
                                            if (cDate.equals(lDate)) {
                                                nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(),
                                                        pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curStock,
                                                        pItemModel.getItemSPrice(), pItemModel.getItemQty(), pItemModel.getItemColor(), nxtStock, nxtDate,
                                                        cDate, futStock, futDate, pItemModel.getDealer_P(), pItemModel.getAgency_P(), pItemModel.getGeneral_P(),
                                                        pItemModel.getOffer_P(), pItemModel.getItemImageList());
                                            } else {
                                                nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(),
                                                        pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curStock,
                                                        pItemModel.getItemSPrice(), pItemModel.getItemQty(), pItemModel.getItemColor(), nxtStock, nxtDate,
                                                        cDate, futStock, futDate, pItemModel.getDealer_P(), pItemModel.getAgency_P(), pItemModel.getGeneral_P(),
                                                        pItemModel.getOffer_P(), pItemModel.getItemImageList(), lQty, lDate);
                                            }
                                            if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                                itemPreference.updateItemData(this, nItem, pos);
                                            }
                                        } else if (tQty > 0) {
                                            // Quantity above stock, for example 5 with stock 3:
                                            // the quantity becomes "0", the old quantity and date
                                            // are kept as last values, and the row is marked
                                            // "display". This constructor gets no dealer, agency,
                                            // general or offer price.
                                            PItemModel nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(),
                                                    pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curStock,
                                                    pItemModel.getItemSPrice(), "0", pItemModel.getItemColor(), nxtStock, nxtDate,
                                                    cDate, futStock, futDate, pItemModel.getItemImageList(), lQty, lDate, "display");
                                            if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                                itemPreference.updateItemData(this, nItem, pos);
                                            }
                                        } else {
                                            // Zero or negative quantity: the row is stored with
                                            // "0" and fresh stock.
                                            PItemModel nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(),
                                                    pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curStock,
                                                    pItemModel.getItemSPrice(), "0", pItemModel.getItemColor(), nxtStock, nxtDate,
                                                    cDate, futStock, futDate, pItemModel.getDealer_P(), pItemModel.getAgency_P(),
                                                    pItemModel.getGeneral_P(), pItemModel.getOffer_P(), pItemModel.getItemImageList());
                                            if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                                itemPreference.updateItemData(this, nItem, pos);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    progressDialog.dismiss();
                    // itemDetails redraws from storage and recomputes the totals; with stPos set
                    // it also scrolls to that row.
                    itemDetails(stPos);
                },
                error -> progressDialog.dismiss());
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
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Returns the index of the last stored row with itemId, or -1. Example: ids [A, B, A] and A
     * give 2. It reads storage itself, so the index fits storage even if mItemAList is out of
     * date.
     */
    private int checkItemPosition(String itemId) {
        List<PItemModel> tempList = new ArrayList<>();
        int tempStatus = -1;
        final ItemPreference invItemPreference = new ItemPreference();
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = getPrefs.getString("item", "");
            assert Value != null;
            if (!Value.isEmpty()) {
                tempList = invItemPreference.fetchAllItemData(EBill.this);
            }
        }
        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId)) {
                tempStatus = tj;
            }
        }
        return tempStatus;
    }

    //Organization details
    private void organizationDetails() {
        // Loads the organisation's details and rates, first showing the list empty. Each returned
        // row overwrites the com* fields, so the last row's values are the ones used, and each row
        // becomes an OrganisationModel in the list. The header text views are not changed here, so
        // the bill's own header stays until the user picks an organisation.
        sRLayout.setRefreshing(true);
        arrayorgList = new ArrayList<>();
        org_recycler_view.setAdapter((new OrganisationAdapter(this, arrayorgList, this)));
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/organization_details.php?org_id=" + orgId,
                response -> {
                    for (int th = 0; th < response.length(); th++) {
                        try {
                            JSONObject json = response.getJSONObject(th);
                            comName = json.getString("name");
                            comGst = json.getString("gst");
                            comAddress_1 = json.getString("address");
                            comAddress_2 = json.getString("address2");
                            comPhone_1 = (json.getString("phone").replaceAll(",", ""));
                            comPhone_2 = (json.getString("phone2").replaceAll(",", ""));
                            comEmail = json.getString("email");
                            comWebsite = json.getString("website");
                            comCPerson = json.getString("contact_person");
                            comBStart = json.getString("bill_id");

                            // A tax rate that is not a number becomes "18".
                            String taxPercentage = json.getString("tax_p");
                            if (isNumeric(taxPercentage)) {
                                comTaxPer = taxPercentage;
                            }else{
                                comTaxPer = "18";
                            }

                            // Packing and insurance keep the server's text only when it is a
                            // positive number; anything else becomes "0".
                            if(toNumberOrZero(json.getString("packing_percentage")) > 0) {
                                comPackingPer = json.getString("packing_percentage");
                            }else{
                                comPackingPer = "0";
                            }

                            if(toNumberOrZero(json.getString("insurance_percent")) > 0) {
                                comInsurencePer = json.getString("insurance_percent");
                            }else{
                                comInsurencePer = "0";
                            }

                            comBankAcName = json.getString("account_name");
                            comBankAcNum = json.getString("account_no");
                            comBankName = json.getString("bank_name");

                            comBankIfsc = json.getString("ifsc_code");
                            comBankMicr = json.getString("micr_code");
                            comBankBranch = json.getString("branch");
                            topterm_1 = json.getString("topterm_1");
                            topterm_2 = json.getString("topterm_2");
                            topterm_3 = json.getString("topterm_3");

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

                            OrganisationModel organisationModel = new OrganisationModel("" + comName, "" + comGst, "" + comAddress_1,
                                    "" + comAddress_2, "" + comPhone_1, "" + comPhone_2, "" + comEmail, "" + comWebsite, "" + comCPerson,
                                    "" + comBStart, "" + comTaxPer,"" + comPackingPer, "" + comBankAcName, "" + comBankAcNum,
                                    "" + comBankName, "" + comBankIfsc, "" + comBankMicr, "" + comBankBranch, "" + topterm_1,
                                    "" + topterm_2, "" + topterm_3, "" + bottomterm_1, "" + bottomterm_2, "" + bottomterm_3,
                                    "" + bottomterm_4, "" + bottomterm_5, "" + bottomterm_6, "" + bottomterm_7, "" + bottomterm_8,
                                    "" + bottomterm_9, "" + bottomterm_10,"" + comInsurencePer);

                            arrayorgList.add(organisationModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    sRLayout.setRefreshing(false);
                    // The adapter is rebuilt once the list is filled.
                    org_recycler_view.setAdapter(new OrganisationAdapter(EBill.this, arrayorgList, this));
                    // A loaded bill keeps its own tax rate rather than the organisation's.
                    if (isNumeric(quo_tax_value)) {
                        comTaxPer = quo_tax_value;
                    }
                    // Once organisation rates are known, the totals are recomputed.
                    priceDetails(stTaxType, stDisType);
                },
                error -> sRLayout.setRefreshing(false));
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
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Lenient parse: null, blank or non-numeric text gives 0, and surrounding spaces are ignored,
     * so " 2.5 " gives 2.5.
     */
    public static double toNumberOrZero(String str) {
        if (str == null || str.trim().isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when Double.parseDouble accepts the text: "18" and "7.5" pass, while "", "abc" and
     * "18%" do not.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str); // try parsing as double
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Java's DecimalFormat uses only the last grouping interval of the pattern, so digits are
     * grouped in threes: 1234567 shows as 1,234,567. Text that does not parse comes back
     * unchanged.
     */
    private static String sudeshFormatValue(String value) {
        try {
            DecimalFormat myFormatter = new DecimalFormat("#,##,###");
            return myFormatter.format(Double.valueOf(value));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Removes "~" and "|", the field and row separators of getAllItem, so free text cannot split a
     * row.
     */
    public static String sudeshStringReplace(String value) {
        return (value.replaceAll("[~|]", ""));
    }

    /**
     * Serialises the rows into stBillProdDetails, then calls updateBill for "save" or bookBill for
     * "book". Each row has eleven fields joined by "~" and ends with "|": name, code, price,
     * quantity, price again, specification, image, id, model, remaining stock and delivery date.
     * Example: "Bench~BC1~1500~2~1500~Flat~b.jpg~7~M1~8~<yyyy-MM-dd>|".
     */
    private void getAllItem(List<PItemModel> tempAList, String mType) {

        StringBuilder prdData = new StringBuilder();
        String prefix_1 = "";
        String prefix_2 = "~";
        String prefix_3 = "|";
        String prdId, prdCode, prdName, prdQty, prdSPrice, prdSpec, prdImage, prdStock,
                prdNStock, prdDDate, prdModel;
        for (PItemModel item : tempAList) {
            prdId = item.getItemId();
            prdCode = item.getItemCode();
            prdModel = item.getItemModel();
            prdName = sudeshStringReplace(item.getItemName());
            prdImage = item.getItemImage_1();
            prdQty = item.getItemQty();
            prdSPrice = item.getItemSPrice();
            if (item.getItemSpec_1() != null && !item.getItemSpec_1().isEmpty()) {
                prdSpec = sudeshStringReplace(item.getItemSpec_1());
            } else {
                prdSpec = "";
            }
            prdStock = item.getItemCurStock();
            // Stock or quantity that does not parse counts as 0.
            long cStock = 0, cQty = 0;

            try {
                cStock = Long.parseLong(prdStock);
            } catch (NumberFormatException ignored) {
            }
            try {
                cQty = Long.parseLong(prdQty);
            } catch (NumberFormatException ignored) {
            }

            // Stock 10 with quantity 2 leaves 8. A shortfall keeps its sign: stock 3 with
            // quantity 5 sends "-2".
            long rQty = cStock - cQty;

            if (rQty < 0) {
                prdNStock = rQty + "";
                prdNStock = prdNStock.replaceAll("[^-.0-9]", "");
            } else {
                prdNStock = rQty + "";
                prdNStock = prdNStock.replaceAll("[^.0-9]", "");
            }

            // A row with quantity 0 takes the global delivery date instead of its own.
            if (cQty > 0) {
                prdDDate = changeGDateDateFormat(item.getItemCurDate());
            } else {
                prdDDate = changeGDateDateFormat(dlDate.getText().toString().trim());
            }

            prdData.append(prefix_1).append(prdName)
                    .append(prefix_2).append(prdCode)
                    .append(prefix_2).append(prdSPrice)
                    .append(prefix_2).append(prdQty)
                    .append(prefix_2).append(prdSPrice)
                    .append(prefix_2).append(prdSpec)
                    .append(prefix_2).append(prdImage)
                    .append(prefix_2).append(prdId)
                    .append(prefix_2).append(prdModel)
                    .append(prefix_2).append(prdNStock)
                    .append(prefix_2).append(prdDDate)
                    .append(prefix_3);
        }
        // Kept in a field because updateBill and bookBill read it from there.
        stBillProdDetails = prdData + "";

        if(mType.equals("save")){
            updateBill();
        }else if(mType.equals("book")){
            bookBill();
        }
    }

    /**
     * Posts the edited bill with status "unbook". A progress dialog stays up until a response or
     * an error arrives. On success, meaning "error" is the text "false", it clears the item store
     * and opens VBill with the returned id. Otherwise it shows the server's message; a network
     * error shows Volley's message.
     */
    private void updateBill() {
        // An empty company name is replaced by a fixed default before sending.
        if (stBillComName.isEmpty()) {
            stBillComName = "Sample Gym Co";
        }
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait, Bill Data updating..");
        pd.show();

        Uri.Builder builder = Uri.parse(Backend.url() + "api/edit_bill.php").buildUpon();
        builder.appendQueryParameter("id", bId);
        builder.appendQueryParameter("log_entry", "entry");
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
        builder.appendQueryParameter("pack_persent_1", (isPacking ? comPackingPer : "0"));
        builder.appendQueryParameter("pack_amount_1", isPacking ? stBillPackingAmt : "0");
        builder.appendQueryParameter("ins_percent", (isIns ? comInsurencePer : "0"));
        builder.appendQueryParameter("ins_amt", isIns ? stInsurenceAmt : "0");
        builder.appendQueryParameter("quo_total", stBillTotal);
        builder.appendQueryParameter("org_id", orgId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Backend.url() + "api/edit_bill.php",
                response -> {
                    pd.dismiss();
                    JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                    JSONObject json = jsonParserVolley.JSONParseVolley();
                    try {
                        if (json.getString("error").equals("false")) {
                            SharedPreferences itemPreferences = EBill.this.getSharedPreferences("Item", MODE_PRIVATE);
                            SharedPreferences.Editor itemEditor = itemPreferences.edit();
                            itemEditor.clear();
                            itemEditor.apply();
                            Toast.makeText(EBill.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            Intent vIntent = new Intent(EBill.this, VBill.class);
                            vIntent.putExtra("billId", json.getString("id"));
                            startActivity(vIntent);
                        } else {
                            Toast.makeText(EBill.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        Toast.makeText(EBill.this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
            // Volley calls this to build the form body when the request is sent, so the fields are
            // read at that moment. Packing and insurance percent and amount go as "0" when their
            // boxes are unchecked, and all dates are converted to yyyy-MM-dd.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("id", bId);
                map.put("log_entry", "entry");
                map.put("status", "unbook");
                map.put("u_id", uId);
                map.put("com_name", stBillComName);
                map.put("com_tax_no", stBillComTNum);
                map.put("com_add1", stBillAddr_1);
                map.put("com_add2", stBillAddr_2);
                map.put("com_phn_no", stBillPhone);
                map.put("com_mob_no", stBillMobile);
                map.put("com_email", stBillEmail);
                map.put("com_website", stBillWebsite);
                map.put("com_cont_person", stBillCPerson);
                map.put("quo_header", stBillHeader);
                map.put("quo_sr_no", stBillNum);
                map.put("quo_date", changeGDateDateFormat(stBillDate));
                map.put("quo_delivery_date", changeGDateDateFormat(stBillDelvDate));
                // The gym date is read straight from its view rather than from a saved field.
                map.put("gym_date", changeGDateDateFormat(gym_date.getText().toString().trim()));
                map.put("cli_id", stBillToId);
                map.put("cli_name", stBillToName);
                map.put("cli_email", stBillToEmail);
                map.put("cli_phone_no", stBillToMobile);
                map.put("cli_address", stBillToAddress);
                map.put("cli_city", stBillToCity);
                map.put("cli_gym_area", stBillToArea);
                map.put("quo_note", stBillNote);
                map.put("prodDetails", stBillProdDetails);
                map.put("account_name", comBankAcName);
                map.put("account_no", comBankAcNum);
                map.put("bank_name", comBankName);
                map.put("ifsc_code", comBankIfsc);
                map.put("micr_code", comBankMicr);
                map.put("branch", comBankBranch);
                map.put("quo_tax_1", stTaxType);
                map.put("quo_tax_v_1", comTaxPer);
                map.put("quo_dis_type", stDisType);
                map.put("quo_dis_amt", stBillDiscount);
                map.put("transport_charges", comTransportCharges);
                map.put("tax_amount", stBillTaxAmount);
                map.put("discount_amount", stBillDisAmount);
                map.put("pack_persent_1", (isPacking ? comPackingPer : "0"));
                map.put("pack_amount_1", isPacking ? stBillPackingAmt : "0");
                map.put("ins_percent", (isIns ? comInsurencePer : "0"));
                map.put("ins_amt", isIns ? stInsurenceAmt : "0");
                map.put("quo_total", stBillTotal);
                map.put("org_id", orgId);
                return map;
            }
        };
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
                throw error;
            }
        });
        Backend.queue(EBill.this).add(stringRequest);
    }

    /**
     * Same endpoint and body as updateBill but with status "book". The company name gets no
     * default here, and a network error only closes the dialog.
     */
    private void bookBill() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait, Bill Data save for booking");
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Backend.url() + "api/edit_bill.php",
                response -> {
                    pd.dismiss();
                    JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                    JSONObject json = jsonParserVolley.JSONParseVolley();
                    try {
                        if (json.getString("error").equals("false")) {
                            SharedPreferences itemPreferences = EBill.this.getSharedPreferences("Item", MODE_PRIVATE);
                            SharedPreferences.Editor itemEditor = itemPreferences.edit();
                            itemEditor.clear();
                            itemEditor.apply();
                            Toast.makeText(EBill.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            Intent vIntent = new Intent(EBill.this, VBill.class);
                            vIntent.putExtra("billId", json.getString("id"));
                            startActivity(vIntent);
                        } else {
                            Toast.makeText(EBill.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", bId);
                map.put("log_entry", "entry");
                map.put("status", "book");
                map.put("u_id", uId);
                map.put("com_name", stBillComName);
                map.put("com_tax_no", stBillComTNum);
                map.put("com_add1", stBillAddr_1);
                map.put("com_add2", stBillAddr_2);
                map.put("com_phn_no", stBillPhone);
                map.put("com_mob_no", stBillMobile);
                map.put("com_email", stBillEmail);
                map.put("com_website", stBillWebsite);
                map.put("com_cont_person", stBillCPerson);
                map.put("quo_header", stBillHeader);
                map.put("quo_sr_no", stBillNum);
                map.put("quo_date", changeGDateDateFormat(stBillDate));
                map.put("quo_delivery_date", changeGDateDateFormat(stBillDelvDate));
                map.put("gym_date", changeGDateDateFormat(gym_date.getText().toString().trim()));
                map.put("cli_id", stBillToId);
                map.put("cli_name", stBillToName);
                map.put("cli_email", stBillToEmail);
                map.put("cli_phone_no", stBillToMobile);
                map.put("cli_address", stBillToAddress);
                map.put("cli_city", stBillToCity);
                map.put("cli_gym_area", stBillToArea);
                map.put("quo_note", stBillNote);
                map.put("prodDetails", stBillProdDetails);
                map.put("account_name", comBankAcName);
                map.put("account_no", comBankAcNum);
                map.put("bank_name", comBankName);
                map.put("ifsc_code", comBankIfsc);
                map.put("micr_code", comBankMicr);
                map.put("branch", comBankBranch);
                map.put("quo_tax_1", stTaxType);
                map.put("quo_tax_v_1", comTaxPer);
                map.put("quo_dis_type", stDisType);
                map.put("quo_dis_amt", stBillDiscount);
                map.put("transport_charges", comTransportCharges);
                map.put("tax_amount", stBillTaxAmount);
                map.put("discount_amount", stBillDisAmount);
                map.put("pack_persent_1", (isPacking ? comPackingPer : "0"));
                map.put("pack_amount_1", isPacking ? stBillPackingAmt : "0");
                map.put("ins_percent", (isIns ? comInsurencePer : "0"));
                map.put("ins_amt", isIns ? stInsurenceAmt : "0");
                map.put("quo_total", stBillTotal);
                map.put("org_id", orgId);
                return map;
            }
        };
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
                throw error;
            }
        });
        Backend.queue(this).add(stringRequest);
    }

    /**
     * Interface callback that redraws the list from storage and recomputes the totals;
     * fetchItemData also calls it after loading the bill's rows.
     */
    @Override
    public void onItemRefresh() {
        itemDetails("");
    }

    /**
     * Callback that re-reads the rows and recomputes the totals without building a new adapter.
     */
    @Override
    public void onPriceRefresh() {
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = getPrefs.getString("item", "");
            if (!Value.isEmpty()) {
                mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
            } else {
                mItemAList = new ArrayList<>();
            }
        } else {
            mItemAList = new ArrayList<>();
        }
        priceDetails(stTaxType, stDisType);
    }

    //itemPopupSelection
    @Override
    public void onCPopup() {
        // Resets the guard so the add-item button can open the picker again.
        popupCall = "";
    }


    /*Fetch Data*/

    private void fetchBillData(String bId) {
        // Loads the bill and fills the screen. It clears the client and bill fields, then each
        // returned row sets the mode flags, header, dates, client, transport, discount and tax
        // types, note and packing and insurance boxes. After the loop it starts the catalogue
        // fetch and fetchItemData with the bill's delivery date, so rows are stored after the mode
        // flags are known.
        cli_name = "";
        cli_phone_no = "";
        cli_email = "";
        cli_address = "";
        cli_city  = "";
        cli_gym_area  = "";
        quo_header  = "";
        quo_date  = "";
        quo_delivery_date  = "";
        quo_sr_no  = "";
        quo_note  = "";

        sRLayout.setRefreshing(true);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/manage_bill.php?id=" + bId+"&org_id="+orgId,
                response -> {
                    for (int th = 0; th < response.length(); th++) {
                        try {
                            JSONObject json = response.getJSONObject(th);

                            cli_name = json.getString("cli_name");
                            cli_phone_no  = json.getString("cli_phone_no");
                            cli_email  = json.getString("cli_email");
                            cli_address  = json.getString("cli_address");
                            cli_city  = json.getString("cli_city");
                            cli_gym_area  = json.getString("cli_gym_area");

                            // The shown PI number is the bill id plus a suffix, which is "1" when
                            // the server sends "null": id 42 shows as "42-1".
                            quo_sr_no  = json.getString("id");
                            quo_sr_Suffix = "1";
                            if(!json.getString("pi_suffix").equals("null")) {
                                quo_sr_Suffix  = json.getString("pi_suffix");
                            }

                            quo_date  = json.getString("quo_date");
                            quo_delivery_date  = json.getString("quo_delivery_date");
                            quo_note  = json.getString("quo_note");

                            quo_dis_type  = json.getString("quo_dis_type");
                            quo_dis_amt  = json.getString("quo_dis_amt");

                            comTransportCharges  = json.getString("transport_charges");

                            quo_tax_type  = json.getString("quo_tax_1");
                            quo_tax_value  = json.getString("quo_tax_v_1");
                            // The bill keeps the tax rate it was made with.
                            if (isNumeric(quo_tax_value)) {
                                comTaxPer = quo_tax_value;
                            }

                            // A bill without a discount type is treated as a percentage discount.
                            if(quo_dis_type.isEmpty()){
                                quo_dis_type = "excluded";
                            }

                            // A bill whose "trash" field is "null" counts as booked, with stock
                            // mode and booked mode both on. Any other value leaves it editable and
                            // attaches the swipe handler.
                            quo_trash = json.getString("trash");
                            if(quo_trash.equalsIgnoreCase("null")){
                                mStockStatus = "1";
                                mBillStatus = "1";
                                bttn_booked.setVisibility(View.VISIBLE);
                                stockStatus.setChecked(true);
                            }else {
                                mStockStatus = "0";
                                mBillStatus = "0";
                                bttn_booked.setVisibility(View.GONE);
                                stockStatus.setChecked(false);
                                initSwipe();
                            }

                            // A booked bill can be updated only through the booking button:
                            // preview, delivery date and the stock switch are disabled.
                            if(mBillStatus.equals("1")) {
                                bttn_continue.setBackground(getDrawable(R.drawable.buttonbackground_2));
                                bttn_continue.setEnabled(false);
                                dlDate.setEnabled(false);
                                stockStatus.setEnabled(false);
                                bttn_booked.setText("Update Data");
                            }

                            comName = json.getString("com_name");
                            comGst = json.getString("com_tax_no");
                            comAddress_1 = json.getString("com_add1");
                            comAddress_2 = json.getString("com_add2");
                            comPhone_1 = json.getString("com_phn_no");
                            comPhone_2 = json.getString("com_mob_no");
                            comEmail = json.getString("com_email");
                            comWebsite = json.getString("com_website");
                            comCPerson = json.getString("com_cont_person");


                            // The bill's own company details fill the header lines.
                            // organizationDetails never writes these views, and the save buttons
                            // read the values back from them.
                            comDetalsLine_1.setText(comName);
                            comDetalsLine_2.setText("Gst No.: " + comGst);
                            comDetalsLine_3.setText(comAddress_1);
                            comDetalsLine_4.setText(comAddress_2);
                            comDetalsLine_5.setText("P : " + comPhone_1 + ", " + comPhone_2);
                            comDetalsLine_6.setText("M : " + comPhone_2);
                            comDetalsLine_7.setText("E-Mail : " + comEmail);
                            comDetalsLine_8.setText("Website : " + comWebsite);
                            comDetalsLine_9.setText("Contact Person : " + comCPerson);

                            srNum.setText(quo_sr_no + "-" + quo_sr_Suffix);
                            linPiNumber.setVisibility(View.VISIBLE);


                            clientGymArea.setText(cli_gym_area);
                            // Server dates arrive as yyyy-MM-dd and are shown as dd/MM/yyyy.
                            blDate.setText(eBillDateFormat(quo_date));
                            dlDate.setText(eBillDateFormat(quo_delivery_date));
                            gym_date.setText(eBillDateFormat(json.getString("gym_date")));

                            linCliDtl.setVisibility(View.VISIBLE);
                            llGymDate.setVisibility(View.VISIBLE);
                            // Fills the client views through the same callback as choosing a
                            // client. The action is "", so no contact is saved, and the client
                            // list is fetched again.
                            onCustomer(stBillToId = json.getString("cli_id"), cli_name, cli_city, cli_address, cli_email, cli_phone_no,"");

                            // Setting transport text fires its watcher and recomputes totals
                            // before rows arrive; onItemRefresh recomputes again afterwards. The
                            // discount goes in with the rows (fetchItemData), so that it is never
                            // checked against an empty total.
                            if(!comTransportCharges.isEmpty()) {
                                et_transport.setText(comTransportCharges);
                            }

                            // The types are set after the transport text, so the recompute fired
                            // by that text uses the old types. The recompute after fetchItemData
                            // uses the loaded ones.
                            stDisType = quo_dis_type;
                            if(stDisType.equals("included")) {
                                rbDisIncluded.setChecked(true);
                                rbDisExcluded.setChecked(false);
                            }else if(stDisType.equals("excluded")) {
                                rbDisIncluded.setChecked(false);
                                rbDisExcluded.setChecked(true);
                            }

                            // A tax type other than "included" or "excluded", such as "", leaves
                            // both radios unchanged and means no tax.
                            stTaxType = quo_tax_type;
                            if(stTaxType.equals("included")) {
                                rbTaxIncluded.setChecked(true);
                                rbTaxExcluded.setChecked(false);
                            }else if(stTaxType.equals("excluded")) {
                                rbTaxIncluded.setChecked(false);
                                rbTaxExcluded.setChecked(true);
                            }

                            if(stTaxType.equals("included")){
                                stTaxType =stTaxType;
                            }else if(stTaxType.equals("excluded")){
                                stTaxType ="excluded";
                            }

                            blNote.setText(quo_note);

                            /*packing-ins*/
                            if (json.getString("pack_persent_1").matches("-?\\d+(\\.\\d+)?") &&
                                    Double.parseDouble(json.getString("pack_persent_1")) == 0) {
                                // Only a numeric zero unchecks a box. Unchecking fires the box's
                                // listener, which also clears the flag and recomputes the totals.
                                chkPacking.setChecked(false);
                                isPacking = false;
                            }

                            if (json.getString("ins_percent").matches("-?\\d+(\\.\\d+)?") &&
                                    Double.parseDouble(json.getString("ins_percent")) == 0) {
                                chkIns.setChecked(false);
                                isIns = false;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    sRLayout.setRefreshing(false);
                    // Both fetches use the bill's delivery date exactly as the server sent it.
                    fetchProductData(quo_delivery_date);
                    fetchItemData(bId,quo_delivery_date);
                },
                error -> sRLayout.setRefreshing(false));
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
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Reverse of changeGDateDateFormat: yyyy-MM-dd becomes dd/MM/yyyy, and anything that does not
     * parse, such as "N/A", comes back unchanged.
     */
    public static String eBillDateFormat(String stTempDate) {
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat iFormatter = new SimpleDateFormat(dateFormat);
        String changedDateFormat = "dd/MM/yyyy";
        SimpleDateFormat cFormatter = new SimpleDateFormat(changedDateFormat);

        Date date = null;

        try {
            date = iFormatter.parse(stTempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return cFormatter.format(date);
        } else {
            return stTempDate;
        }
    }

    /**
     * Loads the bill's rows and adds each one to the item store through newItemData, in server
     * order. The mode flags set by fetchBillData decide how quantity and stock are stored.
     * Afterwards the saved discount goes into the box and the list is redrawn.
     */
    private void fetchItemData(String qId, String delDate) {
        sRLayout.setRefreshing(true);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/bill_product.php?quo_id=" + qId +"&date="+delDate+"&org_id="+orgId,
                response -> {
                    for (int th = 0; th < response.length(); th++) {
                        try {
                            JSONObject json = response.getJSONObject(th);

                            String pId = json.getString("quo_p_id");
                            String pModel = json.getString("quo_p_model");
                            String pCode = json.getString("quo_p_code");
                            String pImage = json.getString("quo_p_image");
                            String pName = json.getString("quo_p_name");
                            String pSpec = json.getString("quo_p_description");
                            String pQty = json.getString("quo_p_quty");
                            String pSPrice = json.getString("quo_p_sell_price");
                            // All four tier prices get the row's saved selling price.
                            String d_Price = json.getString("quo_p_sell_price");
                            String a_Price = json.getString("quo_p_sell_price");
                            String g_Price = json.getString("quo_p_sell_price");
                            String o_Price = json.getString("quo_p_sell_price");


                            String pColor = "";
                            if (!json.getString("stock_color").equals("null")) {
                                pColor = (json.getString("stock_color"));
                            }


                            String pCurStock = "0";
                            if (!json.getString("stock_bal").equals("null")) {
                                pCurStock = (json.getString("stock_bal"));
                            }
                            // Missing fields arrive as the text "null" and get defaults: "" for
                            // colour, "0" for amounts and "N/A" for dates.
                            String pCurDate = "N/A";
                            if (!json.getString("dl_date").equals("null")) {
                                pCurDate = (json.getString("dl_date"));
                            }
                            String pNxtStock = "0";
                            if (!json.getString("next_stock").equals("null")) {
                                pNxtStock = (json.getString("next_stock"));
                            }
                            String pNxtDate = "N/A";
                            if (!json.getString("next_avl").equals("null")) {
                                pNxtDate = (json.getString("next_avl"));
                            }
                            String pFutStock = "0";
                            if (!json.getString("next_stock2").equals("null")) {
                                pFutStock = (json.getString("next_stock2"));
                            }
                            String pFutDate = "N/A";
                            if (!json.getString("next_avl2").equals("null")) {
                                pFutDate = (json.getString("next_avl2"));
                            }
                            List<String> imgList = new ArrayList<>();
                            // Only the main image is kept, using the same dot test as
                            // fetchProductData.
                            if (json.getString("quo_p_image").contains(".")) {
                                String extension = json.getString("quo_p_image").substring(json.getString("quo_p_image").lastIndexOf("."));
                                if (extension.length() >= 2) {
                                    imgList.add(json.getString("quo_p_image"));
                                }
                            }
                            // The saved quantity must be a whole number.
                            int tQty = Integer.parseInt(pQty);
                            int tStock = 0;
                            try {
                                tStock = Integer.parseInt(pCurStock);
                            } catch (NumberFormatException ignored) {
                            }
                            // The remembered date is the row's own date in dd/MM/yyyy. It falls
                            // back to the global date only when the server sends an empty date,
                            // and "N/A" passes through unchanged.
                            String lDate = dlDate.getText().toString().trim();
                            String lQty = "0";
                            if(!pQty.isEmpty()){
                                lQty = pQty;
                            }
                            if(!pCurDate.isEmpty()){
                                lDate = eBillDateFormat(pCurDate);
                            }
                            // Booked bill: the quantity is also passed where the other branches
                            // pass current stock.
                            if(mBillStatus.equals("1")){
                                PItemModel nItem = new PItemModel(pId, pModel, pCode, pImage, pName, pSpec, pQty, pSPrice,
                                        pQty, pColor, pNxtStock, pNxtDate, eBillDateFormat(pCurDate), pFutStock, pFutDate,
                                        d_Price, a_Price, g_Price, o_Price, imgList);
                                itemPreference.newItemData(this, nItem);
                            }else{
                                if (mStockStatus.equals("0")) {
                                    PItemModel nItem = new PItemModel(pId, pModel, pCode, pImage, pName, pSpec, pCurStock, pSPrice,
                                            pQty, pColor, pNxtStock, pNxtDate, eBillDateFormat(pCurDate), pFutStock, pFutDate,
                                            d_Price, a_Price, g_Price, o_Price, imgList);
                                    itemPreference.newItemData(this, nItem);
                                } else {
                                    // Stock mode on: a quantity that fits is kept. A quantity
                                    // above stock, for example 5 with stock 3, stays 5 but is also
                                    // recorded with its date as last values and marked "display".
                                    // Zero or less is stored as "0".
                                    if ((tQty > 0) && (tQty <= tStock)) {
                                        PItemModel nItem = new PItemModel(pId, pModel, pCode, pImage, pName, pSpec, pCurStock, pSPrice,
                                                pQty, pColor, pNxtStock, pNxtDate, eBillDateFormat(pCurDate), pFutStock, pFutDate,
                                                d_Price, a_Price, g_Price, o_Price, imgList);
                                        itemPreference.newItemData(this, nItem);
                                    } else if (tQty > 0) {
                                        PItemModel nItem = new PItemModel(pId, pModel, pCode, pImage, pName, pSpec, pCurStock,
                                                pSPrice, pQty, pColor, pNxtStock, pNxtDate, eBillDateFormat(pCurDate), pFutStock,
                                                pFutDate, imgList, lQty, lDate,"display");
                                        itemPreference.newItemData(this, nItem);
                                    } else {
                                        PItemModel nItem = new PItemModel(pId, pModel, pCode, pImage, pName, pSpec, pCurStock,
                                                pSPrice, "0", pColor, pNxtStock, pNxtDate, eBillDateFormat(pCurDate), pFutStock,
                                                pFutDate, d_Price, a_Price, g_Price, o_Price, imgList, lQty, lDate);
                                        itemPreference.newItemData(this, nItem);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Setting the discount text fires its watcher and recomputes once;
                    // onItemRefresh then redraws and recomputes again.
                    sRLayout.setRefreshing(false);
                    if(!quo_dis_amt.isEmpty()) {
                        edDiscount.setText(quo_dis_amt);
                    }
                    onItemRefresh();
                },
                error -> sRLayout.setRefreshing(false));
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
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Three-choice dialog shown on back when rows exist. Save runs the preview button's handler;
     * discard clears the store, finishes and opens MQuotationl; cancel only closes the dialog.
     */
    @SuppressLint("SetTextI18n")
    private void warningApp(String stTitel) {
        Dialog dialog = new Dialog(this, R.style.MyCustomTheme);
        dialog.setContentView(R.layout.alert_app);
        dialog.show();

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_save = dialog.findViewById(R.id.tv_save);
        TextView tv_discard = dialog.findViewById(R.id.tv_discard);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);

        tv_title.setText(stTitel);
        tv_save.setOnClickListener(v -> {
            dialog.cancel();
            bttn_continue.performClick();
        });

        tv_discard.setOnClickListener(v -> {
            dialog.cancel();
            SharedPreferences itemPreferences = EBill.this.getSharedPreferences("Item", MODE_PRIVATE);
            SharedPreferences.Editor itemEditor = itemPreferences.edit();
            itemEditor.clear();
            itemEditor.apply();
            EBill.this.finish();
            startActivity(new Intent(EBill.this.getBaseContext(), MQuotationl.class));
        });

        tv_cancel.setOnClickListener(v -> dialog.cancel());
    }

    /**
     * Callback after one row's own delivery date changes. It re-reads the rows and refreshes only
     * position pPos against stock for pDDate, which arrives as dd/MM/yyyy.
     */
    @Override
    public void onDDateRefresh(String pId, String pPos, String pDDate) {
        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
        refreshProductData(changeGDateDateFormat(pDDate), pId, pPos);
    }

    /**
     * With rows in the store, asks before leaving; with an empty store, leaves at once. The
     * question names the shown PI number.
     */
    @Override
    public void onBackPressed() {
        refreshList();
        if (mItemAList.size() > 0) {
            String stNum = srNum.getText().toString().trim();
            String stTitle = "Would you like to save " + stNum + "?";
            warningApp(stTitle);
        } else {
            finish();
        }
    }

    /**
     * Opens a full-screen popup for reordering the rows. It starts in custom mode with the current
     * rows draggable, while auto mode asks the server for an order. Swiping down dismisses it, and
     * on dismissal the main list reloads only if the order changed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void settingsBottmSheet() {
        mDragStatus = "";
        PopupWindow itemPopUp = new PopupWindow(this);

        View v = View.inflate(this, R.layout.arrange_dialog, null);
        itemPopUp.setContentView(v);
        itemPopUp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        itemPopUp.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        itemPopUp.setTouchable(true);
        itemPopUp.setFocusable(true);
        itemPopUp.setOutsideTouchable(true);
        itemPopUp.setAnimationStyle(R.style.Animation);
        // The popup is shown through runOnUiThread and only while the activity is not finishing.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    itemPopUp.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        RadioButton rb_custom = v.findViewById(R.id.rb_custom);
        RadioButton rb_auto = v.findViewById(R.id.rb_auto);

        mDRecView = v.findViewById(R.id.recycler_view);
        mDRecView.setHasFixedSize(true);
        mDRecView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mDLManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mDLManager.setItemPrefetchEnabled(false);
        mDRecView.setLayoutManager(mDLManager);

        // Each mode switch builds a new drag adapter and a new touch helper for the same
        // RecyclerView.
        rb_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_custom.setChecked(true);
                rb_auto.setChecked(false);
                mDAdapter = new DragAdapter(EBill.this, mItemAList, EBill.this, EBill.this,"");//Get the adapter ready
                ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
                mDTHelper = new ItemTouchHelper(mDTCallback);
                mDTHelper.attachToRecyclerView(mDRecView);
                mDRecView.setAdapter(mDAdapter);//Use DragAdapter
            }
        });

        rb_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_custom.setChecked(false);
                rb_auto.setChecked(true);

                List<PItemModel> temp = new ArrayList<>();

                // Auto mode shows an empty list until autoFilter fills it from the reordered
                // store.
                mDAdapter = new DragAdapter(EBill.this, temp, EBill.this, EBill.this,"Auto");//Get the adapter ready
                ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
                mDTHelper = new ItemTouchHelper(mDTCallback);
                mDTHelper.attachToRecyclerView(mDRecView);
                mDRecView.setAdapter(mDAdapter);//Use DragAdapter

                String pAllId = allProductId();
                autoFilterFromWeb(pAllId); //Auto
            }
        });

        mDAdapter = new DragAdapter(EBill.this, mItemAList, EBill.this, EBill.this,"");//Get the adapter ready
        ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
        mDTHelper = new ItemTouchHelper(mDTCallback);
        mDTHelper.attachToRecyclerView(mDRecView);
        mDRecView.setAdapter(mDAdapter);//Use DragAdapter

        RelativeLayout rel_main = v.findViewById(R.id.rel_main);
        rel_main.setOnTouchListener(new OnSwipeTouchListener(this) {

            @Override
            public void onSwipeBottom() {
                itemPopUp.dismiss();
            }

        });

        // mDragStatus was reset when the popup opened, so only a change made in this popup
        // triggers itemReload.
        itemPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                itemPopUp.dismiss();
                if (!mDragStatus.isEmpty()) {
                    itemReload();
                }
            }
        });
    }

    /**
     * Drag adapter callback; any non-empty status marks the order as changed.
     */
    @Override
    public void onDragItem(String mStatus) {
        mDragStatus = mStatus;
    }

    /**
     * Asks the server to sort the given ids and passes the returned order to autoFilter, which
     * also closes the progress dialog. A bad entry is skipped, and a network error only closes the
     * dialog.
     */
    private void autoFilterFromWeb(String pId) {
        final List<String> mTempList = new ArrayList<>();
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        pd.show();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_sort.php?product_id=" + pId + "&org_id=" + orgId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for (int th = 0; th < response.length(); th++) {
                            try {
                                JSONObject json = response.getJSONObject(th);
                                mTempList.add(json.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        autoFilter(mTempList, pd);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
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
                throw error;
            }
        });

        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    private void autoFilter(List<String> mAuotList, ProgressDialog progressDialog) {
        // Rewrites storage in the server's order: it is cleared, then rows are re-added following
        // the returned ids. Rows whose id is missing from the response follow in their old order,
        // and an id returned twice adds its rows twice. Clearing also drops the "type" key.
        final ItemPreference ttitemPreference = new ItemPreference();
        final List<PItemModel> tempList = new ArrayList<>(itemPreference.fetchAllItemData(this));
        SharedPreferences itemPreferences = getSharedPreferences("Item", MODE_PRIVATE);
        SharedPreferences.Editor itemEditor = itemPreferences.edit();
        itemEditor.clear();
        itemEditor.apply();
        for (int sj = 0; sj < mAuotList.size(); sj++) {
            String prdId = mAuotList.get(sj);
            for (int js = 0; js < tempList.size(); js++) {
                PItemModel itemModel = tempList.get(js);
                if (prdId.equals(itemModel.getItemId())) {
                    ttitemPreference.newItemData(EBill.this, itemModel);
                }
            }
        }
        for (int js = 0; js < tempList.size(); js++) {
            if (!mAuotList.contains(tempList.get(js).getItemId())) {
                ttitemPreference.newItemData(EBill.this, tempList.get(js));
            }
        }

        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));

        mDAdapter = new DragAdapter(EBill.this, mItemAList, EBill.this, EBill.this,"Auto");//Get the adapter ready
        ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
        mDTHelper = new ItemTouchHelper(mDTCallback);
        mDTHelper.attachToRecyclerView(mDRecView);
        mDRecView.setAdapter(mDAdapter);//Use DragAdapter
        // Marks the order as changed so that closing the popup reloads the main list; the dialog
        // from autoFilterFromWeb is closed here.
        mDragStatus = "find";
        progressDialog.dismiss();
    }

    /**
     * Works like itemDetails but never scrolls or recomputes totals; reordering does not change
     * them.
     */
    private void itemReload() {
        mDragStatus = "";
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences getPrefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = getPrefs.getString("item", "");
            if (!Value.isEmpty()) {
                mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EBill.this));
                mItemAdapter = new PItemAdapter(this, mItemAList, this, this, mStockStatus, mBillStatus);
                mItemRView.setVisibility(View.VISIBLE);
                mItemRView.setAdapter(mItemAdapter);
                if (mItemAList.size() > 0) {
                    tv_clear.setVisibility(View.VISIBLE);
                } else {
                    tv_clear.setVisibility(View.GONE);
                }
            } else {
                mItemAList = new ArrayList<>();
                mItemAdapter = new PItemAdapter(this, mItemAList, this, this, mStockStatus, mBillStatus);
                mItemRView.setAdapter(mItemAdapter);
                tv_clear.setVisibility(View.GONE);
            }
        } else {
            mItemAList = new ArrayList<>();
            mItemAdapter = new PItemAdapter(this, mItemAList, this, this, mStockStatus, mBillStatus);
            mItemRView.setAdapter(mItemAdapter);
            tv_clear.setVisibility(View.GONE);
        }
    }

    /**
     * The drag adapter calls this to start dragging a row with the helper attached to the popup's
     * list.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        mDTHelper.startDrag(viewHolder);
    }

    /*onCustomer*/
    @Override
    public void onCustomer() {
        // Callback without client data: resets the guard so the add-client popup can open again.
        cliPopupStatus = "";
    }

    //Add Customer call back
    @Override
    public void onCustomer(String cliId, String cliName, String cliCity, String cliAddr, String cliEmail, String cliMobile, String action) {
        // Callback with a chosen or added client. It stores the client's id for saving, fetches
        // the client list again, and shows each detail row only when its value is non-empty. For
        // action "added" by user "1", the client is also saved to the phone's contacts.
        cliPopupStatus = "";
        fetchCustomerData(uId);
        stBillToId = cliId;
        linCliDtl.setVisibility(View.VISIBLE);
        llGymDate.setVisibility(View.VISIBLE);
        if (!cliName.isEmpty()) {
            linName.setVisibility(View.VISIBLE);
            clientName.setText(cliName);
        } else {
            linName.setVisibility(View.GONE);
        }

        if (!cliEmail.isEmpty()) {
            linEmail.setVisibility(View.VISIBLE);
            clientEmail.setText(cliEmail);
        } else {
            linEmail.setVisibility(View.GONE);
        }

        if (!cliAddr.isEmpty()) {
            linAddress.setVisibility(View.VISIBLE);
            clientAddress.setText(cliAddr);
        } else {
            linAddress.setVisibility(View.GONE);
        }

        if (!cliCity.isEmpty()) {
            linCity.setVisibility(View.VISIBLE);
            clientCity.setText(cliCity);
        } else {
            linCity.setVisibility(View.GONE);
        }

        if (!cliMobile.isEmpty()) {
            linMobile.setVisibility(View.VISIBLE);
            clientMobile.setText(cliMobile);
        } else {
            linMobile.setVisibility(View.GONE);
        }

        if(action.equals("added")) {
            if(uId.equalsIgnoreCase("1")) {
                saveContactAndPermission(cliMobile, cliName);
            }
        }
    }

    /**
     * Saves the client as a contact only when both contact permissions are granted and the number
     * is not already in contacts. Otherwise it only requests the permissions, with code 5, and
     * nothing is saved on this call.
     */
    public void saveContactAndPermission(String cvNumber, String cvName) {
        String[] mPermission = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS};

        if (ContextCompat.checkSelfPermission(this, mPermission[0]) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, mPermission[1]) ==
                        PackageManager.PERMISSION_GRANTED) {

            if (!contactExists(this, cvNumber)) {
                // The contact name is the client's name followed, in brackets, by the app's
                // display name and " - APP".
                String tName = cvName + " (" + getString(R.string.display_name) + " - APP)";
                saveContactNumber(cvNumber, tName);
            }

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS}, 5);
        }
    }

    /**
     * Looks the number up through the contacts phone lookup; any match means the contact exists.
     * Try-with-resources closes the cursor.
     */
    private boolean contactExists(Context context, String sNumber) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(sNumber));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        try (Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null)) {
            if (cur.moveToFirst()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts one raw contact with no account, then name and phone rows that point back to
     * operation 0, the raw contact, all in one batch. A failure is only printed.
     */
    private void saveContactNumber(String cNumber, String cName) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        if (cName != null) {
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, cName)
                    .build());
        }
        if (cNumber != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, cNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting defers the keyboard request until the touch has been handled. Disabled or
     * unfocusable fields are skipped.
     */
    private void forceOpen(EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(() -> {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            });
        }
    }

    /**
     * Stock check before booking a bill that is not yet booked. It sends each row's id and own
     * date, updates the stored rows with current stock, and zeroes any row whose quantity exceeds
     * stock. If any row was short, it scrolls to the top, vibrates for one second and redraws
     * instead of booking. Otherwise it books using the rows read when the button was pressed.
     */
    private void checkCurrentProductData(String pDate,String pId) {
        stockCondition = "";
        sRLayout.setRefreshing(true);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_by_date.php?product_date=" + pDate + "&product_id=" + pId+"&org_id="+orgId,
                response -> {
                    for (int th = 0; th < response.length(); th++) {
                        try {
                            JSONObject json = response.getJSONObject(th);
                            PItemModel pItemModel;

                            String curStock = json.getString("stock_bal");

                            String nxtStock = "0";
                            nxtStock = json.getString("next_stock");
                            if (!json.getString("next_stock").equals("null")) {
                                nxtStock = (json.getString("next_stock"));
                            } else {
                                nxtStock = "0";
                            }
                            String nxtDate = "N/A";
                            nxtDate = json.getString("next_avl");
                            if (!json.getString("next_avl").equals("null")) {
                                nxtDate = (json.getString("next_avl"));
                            } else {
                                nxtDate = "N/A";
                            }

                            String futStock = "0";
                            futStock = json.getString("next_stock2");
                            if (!json.getString("next_stock2").equals("null")) {
                                futStock = (json.getString("next_stock2"));
                            } else {
                                futStock = "0";
                            }
                            String futDate = "N/A";
                            futDate = json.getString("next_avl2");
                            if (!json.getString("next_avl2").equals("null")) {
                                futDate = (json.getString("next_avl2"));
                            } else {
                                futDate = "N/A";
                            }

                            // Each returned product updates the last stored row with its id.
                            int pos = checkItemPosition(json.getString("id"));
                            if (pos != -1) {
                                pItemModel = mItemAList.get(pos);
                                int tQty = Integer.parseInt(pItemModel.getItemQty());
                                int tStock = 0;
                                try {
                                    tStock = Integer.parseInt(curStock);
                                } catch (NumberFormatException ignored) {
                                }
                                String lQty = pItemModel.getItemQty();
                                if (pItemModel.getItemLastQty() != null && !pItemModel.getItemLastQty().isEmpty()) {
                                    lQty = pItemModel.getItemLastQty();
                                }
                                String lDate = pItemModel.getItemCurDate();
                                if (pItemModel.getItemLastDate() != null && !pItemModel.getItemLastDate().isEmpty()) {
                                    lDate = pItemModel.getItemLastDate();
                                }
                                // Quantity 3 with stock 5 keeps 3. Quantity 5 with stock 3 becomes
                                // 0, remembers 5 and the row's date, and marks the check as
                                // failed. A zero quantity is stored as 0 without failing the
                                // check.
                                if ((tQty > 0) && (tQty <= tStock)) {
                                    PItemModel nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(),
                                            pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curStock,
                                            pItemModel.getItemSPrice(), pItemModel.getItemQty(), pItemModel.getItemColor(), nxtStock, nxtDate,
                                            pItemModel.getItemCurDate(), futStock, futDate, pItemModel.getDealer_P(), pItemModel.getAgency_P(),
                                            pItemModel.getGeneral_P(), pItemModel.getOffer_P(), pItemModel.getItemImageList());
                                    if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                        itemPreference.updateItemData(this, nItem, pos);
                                    }
                                } else if (tQty > 0) {
                                    stockCondition = "Not Available";
                                    PItemModel nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(),
                                            pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curStock,
                                            pItemModel.getItemSPrice(), "0", pItemModel.getItemColor(), nxtStock, nxtDate,
                                            pItemModel.getItemCurDate(), futStock, futDate, pItemModel.getItemImageList(), lQty, lDate,"display");

                                    if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                        itemPreference.updateItemData(this, nItem, pos);
                                    }
                                } else {
                                    PItemModel nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(), pItemModel.getItemCode(),
                                            pItemModel.getItemImage_1(), pItemModel.getItemName(), pItemModel.getItemSpec_1(), curStock,
                                            pItemModel.getItemSPrice(), "0", pItemModel.getItemColor(), nxtStock, nxtDate,
                                            pItemModel.getItemCurDate(), futStock, futDate, pItemModel.getDealer_P(), pItemModel.getAgency_P(),
                                            pItemModel.getGeneral_P(), pItemModel.getOffer_P(), pItemModel.getItemImageList());
                                    if (checkItemPosition(pItemModel.getItemId()) != -1) {
                                        itemPreference.updateItemData(this, nItem, pos);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    sRLayout.setRefreshing(false);
                    if(stockCondition.equals("Not Available")){
                        nested_scroll_view.post(() -> nested_scroll_view.scrollTo(0, 0));
                        Vibrator v = (Vibrator) EBill.this.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(1000);
                        itemDetails("");
                    }else{
                        getAllItem(mItemAList,"book");
                    }
                },
                error -> sRLayout.setRefreshing(false));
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
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Request 720, from SProduct, passes back "result", the row index to scroll to. Every other
     * outcome, including a cancel, only redraws without scrolling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 720) && (resultCode == Activity.RESULT_OK)) {
            itemDetails(data.getStringExtra("result"));
        }else if ((requestCode == 721) && (resultCode == Activity.RESULT_OK)) {
            itemDetails("");
        } else {
            itemDetails("");
        }
    }


    /**
     * Applies an organisation picked from the list. It copies all its details and rates, rewrites
     * the header lines, stores its terms in "teraSession" and recomputes the totals with the new
     * tax, packing and insurance rates. The new tax rate replaces the bill's own rate.
     */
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

        // The terms are written to the session preferences with apply(), which commits in the
        // background.
        SharedPreferences sessionPreferences = getSharedPreferences("teraSession", MODE_PRIVATE);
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
        priceDetails(stTaxType,stDisType);
    }

}
