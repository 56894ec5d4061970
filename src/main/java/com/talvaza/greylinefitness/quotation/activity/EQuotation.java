/*
 * Drives the screen that builds a quotation. It loads company details, customers and a dated
 * product list from the backend through Volley, lets the user assemble a cart, recomputes every
 * total after each change, and posts the finished bill. The cart lives in the "Item" shared
 * preferences file and is read and written through ItemPreference. mItemAList is reloaded from
 * that file in many handlers, and its list positions double as stored indexes, so the two must
 * stay in the same order. Company percentages from organizationDetails or onSelectCompany feed
 * discountDetails, and products from fetchProductData must arrive before items can be added. bId
 * starts empty, so the first post goes to the add endpoint; once an id comes back, later posts go
 * to the edit endpoint.
 */
package com.talvaza.greylinefitness.quotation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.talvaza.greylinefitness.item.activity.SProduct;
import com.talvaza.greylinefitness.item.dragdrop.DragAdapter;
import com.talvaza.greylinefitness.item.dragdrop.DragClick;
import com.talvaza.greylinefitness.item.dragdrop.DragListener;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.organisation.Organisation;
import com.talvaza.greylinefitness.organisation.OrganisationModel;
import com.talvaza.greylinefitness.other.Backend;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.talvaza.greylinefitness.other.UtilityService;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;
import android.app.ProgressDialog;
import android.net.Uri;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talvaza.greylinefitness.other.JSONParserVolley;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.RequestQueue;
import com.talvaza.greylinefitness.bill.activity.VBill;
import java.text.DateFormat;
import java.text.ParseException;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import com.android.volley.toolbox.JsonArrayRequest;
import com.talvaza.greylinefitness.item.dragdrop.DragCallback;
import com.talvaza.greylinefitness.other.OnSwipeTouchListener;
import java.util.Calendar;
import org.json.JSONArray;
import android.view.inputmethod.InputMethodManager;
import com.talvaza.greylinefitness.organisation.OrganisationAdapter;
import android.Manifest;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.os.Handler;
import android.os.Vibrator;
import android.view.WindowManager;
import java.text.DecimalFormat;

/**
 * Implements the callback interfaces handed to the popups, adapters and drag helpers created
 * below. Their results arrive through the overridden methods such as onCustomer, onItemRefresh,
 * onPriceRefresh, onCPopup, onDDateRefresh, onDragItem, requestDrag and onSelectCompany.
 */
public class EQuotation extends AppCompatActivity implements
        PHelper1, CliStatus, DelDate, DragListener, DragClick,
        Organisation {

    TextView addCustomer;
    Button addItem;
    TextView blDate;
    EditText blNote;
    /**
     * Today's date as dd/MM/yyyy, set in onCreate. It is the starting text of both the bill date
     * and the global delivery date.
     */
    String cDate;
    TextView chooseCustomer;
    EditText clientAddress;
    EditText clientCity;
    EditText clientEmail;
    EditText clientGymArea;
    EditText clientMobile;
    EditText clientName;
    TextView comDetalsLine_1;
    TextView comDetalsLine_2;
    TextView comDetalsLine_3;
    TextView comDetalsLine_4;
    TextView comDetalsLine_5;
    TextView comDetalsLine_6;
    TextView comDetalsLine_7;
    TextView comDetalsLine_8;
    TextView comDetalsLine_9;
    TextView discount_price;
    TextView dlDate;
    /**
     * Icon placed at the start of the Add Item button.
     */
    Drawable draItem;
    EditText edDiscount;
    TextView insurance_price;
    TextView internet_not;
    /**
     * Result of the latest connectivity check. It is refreshed in onStart, onRestart, onResume,
     * pull-to-refresh and before each send. It decides whether the offline banner shows and, in
     * the button and refresh handlers, whether the work goes ahead.
     */
    boolean isNetAvailable;
    /**
     * Shared reader and writer for the stored cart. Several methods create their own
     * ItemPreference instead, but all of them work on the same "Item" preferences file.
     */
    ItemPreference itemPreference;
    ImageView ivRearrange;
    LinearLayout linAddress;
    LinearLayout linArea;
    LinearLayout linCity;
    LinearLayout linCliDtl;
    LinearLayout linEmail;
    LinearLayout linMobile;
    LinearLayout linName;
    LinearLayout linPrdDtl;
    LinearLayout lin_discount;
    LinearLayout lin_subtotal;
    LinearLayout lin_tax;
    LinearLayout lin_taxable;
    LinearLayout lin_total;
    LinearLayout llGymDate;
    LinearLayout ln_dis_type;
    /**
     * Adapter of the main cart list. itemDetails and itemReload replace it with a new adapter
     * built from storage instead of updating the existing one.
     */
    PItemAdapter mItemAdapter;
    RecyclerView mItemRView;
    /**
     * List inside the rearrange popup. It is set each time settingsBottmSheet opens, and
     * autoFilter binds a new adapter to it.
     */
    RecyclerView mDRecView;
    NestedScrollView nested_scroll_view;
    RecyclerView org_recycler_view;
    TextView packing_price;
    RadioButton rbDisExcluded;
    RadioButton rbDisIncluded;
    RadioButton rbTaxExcluded;
    RadioButton rbTaxIncluded;
    /**
     * Pull-to-refresh layout. Its spinner also shows while the product, customer, company and
     * stock requests run, and each of those requests stops it in both its success and its error
     * listener.
     */
    SwipeRefreshLayout sRLayout;
    SNCliPopup snCliPopup;
    SNItemPopup snItemPopup;
    TextView srNum;
    TextView subtotal_price;
    TextView tax_price;
    TextView taxable_price;
    TextView total_price;
    TextView tv_clear;
    String uId;
    String uLDate;
    String uMobile;
    String uName;

    /**
     * Stock switch. Turning it on sets mStockStatus to "1" and shows the Book button.
     */
    SwitchButton stockStatus;
    EditText et_transport;
    TextView gym_date;
    CheckBox chkPacking, chkIns;
    Button bttn_save, bttn_continue, bttn_booked;
    /**
     * Barcode detector rebuilt by initialiseDetectorsAndSources for every barcode format.
     */
    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;
    /**
     * Camera opened by getCamera and released in onDestroy; null when none is open.
     */
    Camera mCamera;
    //Drag and Drop
    DragAdapter mDAdapter;
    /**
     * Drag helper of the rearrange list. requestDrag calls startDrag on it, so it must already be
     * attached, as settingsBottmSheet does, before a drag handle reports.
     */
    ItemTouchHelper mDTHelper;

    boolean doubleBackToExitPressedOnce = false;
    /**
     * Scratch list for the price check in the Continue handler. It holds one entry per cart item:
     * "1" where the selling price is empty and "0" otherwise.
     */
    List<String> priceValue = new ArrayList<>();
    /**
     * In-memory copy of the stored cart, reloaded from the Item preferences in many handlers
     * before it is read. Its indexes are passed to ItemPreference as stored positions for updates
     * and removals.
     */
    List<PItemModel> mItemAList = new ArrayList<>();
    /**
     * Customers from the last fetchCustomerData call. The choose-customer button will not open its
     * popup while this list is empty.
     */
    private List<CliModel> mCliAList = new ArrayList<>();
    /**
     * Stops a second customer popup from opening. It is set to "Called" when a popup opens and
     * cleared by either onCustomer callback.
     */
    String cliPopupStatus = "";
    /**
     * Cleared each time the scanner is set up again in onItemRefresh and onCPopup.
     */
    String barCodeflag = "";
    /**
     * Organisation id from the session preferences, sent as org_id with the bill and with the
     * product, customer, sort and company requests.
     */
    String orgId = "";
    /**
     * Products available on the global delivery date, filled by fetchProductData. The list is
     * emptied at the start of each fetch, so Add Item and a right swipe start another fetch
     * instead of opening a screen while it is loading.
     */
    List<PItemModel> mPrdAList = new ArrayList<>();
    String comName = "";
    String comGst = "";
    String comAddress_1 = "";
    String comAddress_2 = "";
    String comPhone_1 = "";
    String comPhone_2 = "";
    String comEmail = "";
    String comWebsite = "";
    String comCPerson = "";
    String comBStart = "";
    /**
     * Tax percentage, kept as text, from the company record. discountDetails replaces an empty
     * value with "18.0", and that value stays in the field and is sent as quo_tax_v_1.
     */
    String comTaxPer = "";
    /**
     * Packing percentage as text. organizationDetails stores "0" for a value that is not positive
     * or does not parse, and the percentage only affects totals while isPacking is true.
     */
    String comPackingPer = "";
    /**
     * Insurance percentage as text. It is cleaned the same way as the packing percentage and only
     * used while isIns is true.
     */
    String comInsurencePer = "";
    /**
     * Transport charge text. discountDetails copies the raw field into it, and the send handlers
     * overwrite it with a copy that keeps only digits and dots.
     */
    String comTransportCharges = "";
    /**
     * Bank details of the selected company, sent with the bill as account_name, account_no,
     * bank_name, ifsc_code, micr_code and branch.
     */
    String comBankAcName = "";
    String comBankAcNum = "";
    String comBankName = "";
    String comBankIfsc = "";
    String comBankMicr = "";
    String comBankBranch = "";
    /**
     * The stBill* fields are snapshots filled by the send handlers just before a post. The request
     * bodies are built from them, so they must be set before getAllItem dispatches.
     */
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
    /**
     * Product string built by getAllItem just before each send, in the '~' and '|' layout
     * described there.
     */
    String stBillProdDetails = "";
    /**
     * Sent as multi_del_date: "1" when an item with a positive quantity has a date other than the
     * global delivery date, otherwise "0".
     */
    String stBillMDelDate = "0";
    String stBillPackingAmt = "";
    String stInsurenceAmt = "";
    /**
     * Tax mode. "excluded" adds tax on top, "included" takes tax out of the taxable amount, and ""
     * (after Remove) applies no tax.
     */
    String stTaxType = "excluded";
    /**
     * Discount mode. "excluded" reads the discount field as a percentage of the subtotal;
     * "included" reads it as a flat amount.
     */
    String stDisType = "included";
    /**
     * Stops the item popup from opening twice. It is set when the popup opens and cleared by
     * onCPopup.
     */
    String popupCall = "";
    /**
     * "1" while the stock switch is on, otherwise "0". It shows or hides Book, is passed into each
     * new PItemAdapter, and decides in refreshProductData whether quantities are checked against
     * stock.
     */
    String mStockStatus = "0";
    /**
     * Server id of this bill after a successful post. While it is empty the next post goes to the
     * add endpoint; once set, posts go to the edit endpoint and carry the id.
     */
    String bId = "";
    /**
     * Mirrors the packing checkbox, which starts checked. When it is false no packing amount is
     * computed, and "0" is sent for both the packing percentage and the packing amount.
     */
    boolean isPacking = true;
    /**
     * Mirrors the insurance checkbox, with the same rules as isPacking for the insurance values.
     */
    boolean isIns = true;
    /**
     * Non-empty once the order in the rearrange popup has changed; onDragItem or autoFilter sets
     * it. The popup's dismiss handler then reloads the main list.
     */
    String mDragStatus = "";
    /**
     * Companies from the latest organisation load, shown in org_recycler_view so the user can pick
     * one.
     */
    List<OrganisationModel> arrayorgList = new ArrayList<>();
    /**
     * Terms from the company record. They are written to the session preferences whenever company
     * details are applied.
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
    /**
     * Set to "Not Available" by checkCurrentProductData when a cart line no longer fits current
     * stock; that value stops the booking.
     */
    String stockCondition = "";

    /**
     * Reloads mItemAList from the stored cart. onSwiped calls it first so that the swiped adapter
     * position is read from the same data the stored indexes refer to.
     */
    private void refreshList() {
        // Without the preferences file the list stays empty.
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            String Value = getSharedPreferences("Item", Context.MODE_PRIVATE).getString("item", "");
            // An empty "item" string counts as no cart, the same as a missing file, so
            // ItemPreference is asked to parse only non-empty data.
            if (!Value.isEmpty()) {
                mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EQuotation.this));
            } else {
                mItemAList = new ArrayList<>();
            }
        } else {
            mItemAList = new ArrayList<>();
        }


    }

    /*
     * Returns the stored position of the item when both its id and position match, otherwise -1
     * */
    private int checkItemAdded(String itemId, String itemPos) {
        // The list starts empty, so a missing file or an empty stored value makes the method
        // return -1.
        List<PItemModel> tempList = new ArrayList<>();
        int tempStatus = -1;
        ItemPreference invItemPreference = new ItemPreference();
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            String Value = getSharedPreferences("Item", Context.MODE_PRIVATE).getString("item", "");
            assert Value != null;
            if (!Value.isEmpty()) {
                tempList = invItemPreference.fetchAllItemData(getBaseContext());
            }
        }
        // Both the id and the position must match, so at most one index can match. With itemPos
        // "2" and id "17" stored at index 2 the result is 2; with id "17" stored only at index 3
        // the result is -1.
        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId) && String.valueOf(tj).equals(itemPos)) {
                tempStatus = tj;
            }
        }
        return tempStatus;
    }

    /**
     * Attaches swipe gestures to the cart list. A left swipe removes the item and offers an undo
     * snackbar, and a right swipe opens the product screen for that row. onChildDraw paints a
     * coloured strip with an icon under the row while it moves.
     */
    private void initSwipe() {
        ItemPreference tPreference = new ItemPreference();

        RelativeLayout rel_main = findViewById(R.id.rel_main);
        Paint p = new Paint();
        // No drag directions and both horizontal swipe directions, so rows here can be swiped but
        // not dragged. Reordering is done in the rearrange popup.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // Runs once a swipe passes the threshold. The adapter position is used as the index
            // into both mItemAList and the stored cart.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                refreshList();

                final int position = viewHolder.getAdapterPosition();
                // mItemAList was reloaded just above, so this reads the stored item at the swiped
                // index.
                final PItemModel pItemModel = mItemAList.get(position);

                if (direction == ItemTouchHelper.LEFT) {
                    // The stored entry is removed only when the id stored at that index matches.
                    // The second checkItemAdded call reads the file again and returns the same
                    // index.
                    if (checkItemAdded(pItemModel.getItemId(), position + "") != -1) {
                        tPreference.removeItemData(getBaseContext(), checkItemAdded(pItemModel.getItemId(), position + ""));

                    }
                    // The row is removed from the adapter first; itemDetails then rebuilds the
                    // adapter from the stored cart and recomputes the totals.
                    mItemAdapter.removeItem(position);
                    itemDetails("");
                    // The Clear link stays visible only while rows remain.
                    if (mItemAdapter.getItemCount() > 0) {
                        tv_clear.setVisibility(View.VISIBLE);
                    } else {
                        tv_clear.setVisibility(View.GONE);
                    }

                    Snackbar snackbar = Snackbar.make(rel_main, "Item was removed from the list.", Snackbar.LENGTH_LONG);

                    // Undo puts the saved model back into the adapter at its old index, then calls
                    // itemDetails, which rebuilds the list and totals from the stored cart.
                    snackbar.setAction("UNDO", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemAdapter.restoreItem(pItemModel, position);
                            itemDetails("");
                            mItemRView.scrollToPosition(position);
                            if (mItemAdapter.getItemCount() > 0) {
                                tv_clear.setVisibility(View.VISIBLE);
                            } else {
                                tv_clear.setVisibility(View.GONE);
                            }

                        }
                    });

                    // An explicit duration of 5000 ms (5 s) replaces LENGTH_LONG.
                    snackbar.setDuration(5000);
                    snackbar.setActionTextColor(Color.YELLOW);
                    snackbar.show();


                } else if (direction == ItemTouchHelper.RIGHT) {


                    // The global delivery date is converted from dd/MM/yyyy to yyyy-MM-dd for the
                    // product screen and for the product request.
                    String delDate = changeGDateDateFormat(dlDate.getText().toString().trim());



                    if (mPrdAList.size() > 0) {
                        // The product screen gets a copy of the current product list, along with
                        // the row position, selling price, quantity, the converted date and the
                        // stock switch state.
                        ArrayList<PItemModel> tempList = new ArrayList<>(mPrdAList);

                        Intent sintent = new Intent(EQuotation.this, SProduct.class);
                        sintent.putExtra("mPos", position + "");
                        sintent.putExtra("mPrice", pItemModel.getItemSPrice());
                        sintent.putExtra("mQty", pItemModel.getItemQty());
                        sintent.putExtra("mDate", delDate);
                        sintent.putExtra("mStatus", mStockStatus);
                        sintent.putExtra("mPrd", tempList);
                        // Request code 720 is matched in onActivityResult, which rebuilds the list
                        // and scrolls to the position that comes back.
                        startActivityForResult(sintent, 720);
                    } else {
                        // With no products loaded yet, they are fetched for the delivery date
                        // instead of opening the product screen, and the row slides back.
                        fetchProductData(changeGDateDateFormat(delDate));
                        // Telling the adapter that the row changed redraws it in place instead of
                        // leaving it swiped away.
                        mItemAdapter.notifyItemChanged(position);
                    }

                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Only drawing during a swipe is customised. The icon is a square one third of the
                // row height, inset by that same amount: for a row 90 px high, the icon is 30 px
                // square, drawn 30 px below the top and 30 px in from the swiped edge.
                Bitmap icon;
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;
                    // A positive dX is a right swipe: a green strip runs from the row's left edge
                    // to x = dX, with the switch icon. Otherwise a red strip runs from the right
                    // edge plus dX (dX is negative) to the right edge, with the delete icon.
                    if (dX > 0) {
                        p.setColor(Color.parseColor("#388E3C"));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_switch_128);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    } else {
                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_128);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    }
                }
                // The default drawing still runs afterwards, so the row itself follows the finger.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mItemRView);
    }

    /**
     * Wires the whole screen. It reads the session, clears a cart left in Update mode, finds the
     * views, and attaches listeners for dates, customers, items, discount, tax, packing,
     * insurance, the three send buttons, rearrange and the stock switch. Finally it queues the
     * first load of products, customers and company details.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equotation);

        // requireNonNull makes a missing action bar fail at once. The bar is hidden, so the title
        // set next does not appear.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.hide();
        getSupportActionBar().setTitle("Add Quotation");

        chkPacking = findViewById(R.id.chkPacking);
        chkPacking.setChecked(true);
        chkIns = findViewById(R.id.chkIns);
        chkIns.setChecked(true);
        //Network checker
        nested_scroll_view = findViewById(R.id.nested_scroll_view);
        internet_not = findViewById(R.id.internet_not);
        // First connectivity check; later checks run in onStart, onRestart, onResume,
        // pull-to-refresh and before each send.
        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
        sRLayout = findViewById(R.id.s_refresh_layout);

        sRLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        // Session values written at login; a missing key reads as an empty string.
        SharedPreferences sValue = getSharedPreferences("teraSession", MODE_PRIVATE);
        uId = sValue.getString("uId", "");
        uName = sValue.getString("uName", "");
        uMobile = sValue.getString("uMobile", "");
        uLDate = sValue.getString("uLDate", "");
        orgId = sValue.getString("orgId", "");
        // A missing login date is filled with today's date in dd-MMM-yyyy form, then read back so
        // that uLDate matches what was stored.
        if (uLDate.isEmpty()) {
            SharedPreferences.Editor editor = sValue.edit();
            editor.putString("uLDate", getLoginDate());
            editor.apply();
            uLDate = sValue.getString("uLDate", "");
        }

        // The user name is normalised to capitalised words; a null or empty name is left
        // unchanged.
        if (uName!=null && !uName.isEmpty()){
            uName = capitalize(uName);
        }

        // A cart stored with type "Update" is wiped completely, so this screen starts with an
        // empty cart; a cart of any other type is kept.
        SharedPreferences itemValue = getSharedPreferences("Item", MODE_PRIVATE);
        String pageTypeItem = itemValue.getString("type", "");
        if (pageTypeItem.equalsIgnoreCase("Update")){
            SharedPreferences.Editor editorItem = itemValue.edit();
            editorItem.clear();
            editorItem.apply();
        }

        // The item and customer popups receive this activity both as their context and as the
        // receiver of their callbacks.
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

        // The customer fields only display the chosen customer. Because they are disabled,
        // forceOpen skips them and no keyboard appears when they are touched.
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

        // Clear asks for confirmation, then wipes the whole Item preferences file; itemDetails
        // rebuilds an empty list with zero totals.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        // Toggling packing only flips isPacking and recomputes the totals; the percentage stays in
        // comPackingPer.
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

        // Insurance works the same way through isIns and comInsurencePer.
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

        // Placeholder serial number until company details arrive and set it to the next bill
        // number.
        srNum.setText("001");

        blDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate(blDate);
            }
        });

        // The bill date and the global delivery date both start as today in dd/MM/yyyy, the format
        // every date field and changeGDateDateFormat expect.
        cDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        blDate.setText(cDate);

        dlDate.setText(cDate);

        // Changing the global delivery date refetches products and refreshes every cart line. With
        // items in the cart the user must confirm first, and No leaves the date as it is.
        dlDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
                if (file.exists()) {
                    SharedPreferences sharedPreference = getSharedPreferences("Item", MODE_PRIVATE);
                    String Value = sharedPreference.getString("item", "");
                    if (!Value.isEmpty()) {
                        List<PItemModel> tempList = itemPreference.fetchAllItemData(EQuotation.this);
                        // A stored value that parses to no items is wiped before the date picker
                        // opens, so the file does not keep an empty entry.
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

        // The customer popups open one at a time: the click is ignored while cliPopupStatus is
        // set.
        addCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                    // Needs the list loaded by fetchCustomerData; until it arrives, a toast says
                    // no client is available.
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
        // With products loaded, the item popup opens once, guarded by popupCall, and receives both
        // date forms and the stock switch state. Without products, the tap only starts a product
        // fetch, and the user has to tap again after it finishes.
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem.setVisibility(View.VISIBLE);
                String delDate = changeGDateDateFormat(dlDate.getText().toString().trim());
                if (mPrdAList.size()>0) {
                    if (popupCall.equals("")){
                        popupCall="Called";
                        snItemPopup.snItemForIEQBPP(addItem, delDate, mPrdAList, dlDate.getText().toString().trim(), mStockStatus);
                    }
                }
                else {
                    // delDate is already yyyy-MM-dd; converting it again fails to parse as
                    // dd/MM/yyyy, so the text comes back unchanged.
                    fetchProductData(changeGDateDateFormat(delDate));
                }

            }
        });

        //Recycleview section
        mItemAList=new ArrayList<>();
        // The cart list starts empty; itemDetails later replaces the adapter with one built from
        // the stored cart.
        mItemRView.setNestedScrollingEnabled(false);
        mItemRView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The stock state is handed to the adapter as a value here. onItemRefresh and itemDetails
        // build new adapters, which receive later values.
        mItemAdapter = new PItemAdapter(this, mItemAList, this, this, mStockStatus);
        mItemRView.setAdapter(mItemAdapter);

        // Swipe handling needs mItemRView and mItemAdapter, so it is attached after both exist.
        initSwipe();


        //Discount Section
        ln_dis_type = findViewById(R.id.ln_dis_type);

        rbDisIncluded = findViewById(R.id.rb_dis_included);
        rbDisExcluded = findViewById(R.id.rb_dis_excluded);
        // The two discount radios are kept as a pair by hand, each clearing the other. Included
        // makes the discount field a flat amount; excluded makes it a percentage.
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
        // Remove clears both tax radios and sets the tax mode to "", so discountDetails adds no
        // tax. It also shows the discount-type row.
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
        // Included tax is taken out of the taxable amount rather than added to it, so choosing it
        // does not raise the total.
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

        // Any change to the discount recomputes the totals. A lone "." is replaced with "0", which
        // fires this watcher once more with a valid number.
        edDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only digits and dots count when checking the typed text, so "." is the one value
                // replaced here.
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


        // Transport follows the same rules as the discount field: a lone "." becomes "0", and
        // every change recomputes the totals.
        et_transport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

        // Watches the total written by discountDetails. A negative total, for example from a flat
        // discount of 1,500 on a subtotal of 1,000, shows a toast and resets the discount to "0",
        // which recomputes everything. The minus sign is kept while stripping so the check can see
        // it.
        total_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tPrice = total_price.getText().toString().trim().replaceAll("[^-.0-9]", "");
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
                // Save copies every header, customer and amount field, strips the label prefixes
                // and formatting added for display, and validates. It then posts with mode
                // "continue", which goes to conBillDetails and keeps this screen open.
                stBillComName = comDetalsLine_1.getText().toString();
                // Removes the display prefixes added by organizationDetails or onSelectCompany,
                // leaving bare values. The phone numbers come from the fields, because their
                // display line joins two numbers.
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
                // Amounts keep only digits and dots, so a displayed "2,831" is sent as "2831".
                stBillDiscount = edDiscount.getText().toString().trim().replaceAll("[^.0-9]", "");
                comTransportCharges = et_transport.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillTotal = total_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillTaxAmount = tax_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillDisAmount = discount_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stBillPackingAmt = packing_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                stInsurenceAmt = insurance_price.getText().toString().trim().replaceAll("[^.0-9]", "");

                // The item list is reloaded from storage so that the empty-cart check and the
                // product string match what is stored.
                File file = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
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
                // When offline only the banner shows; no validation or send happens.
                if (!isNetAvailable) {
                    internet_not.setVisibility(View.VISIBLE);
                    sRLayout.setRefreshing(false);
                } else {
                    internet_not.setVisibility(View.GONE);
                    // The checks run in order and only the first failure is reported; a missing
                    // serial number also moves focus to that field.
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
                        // getAllItem builds the product string and, for "continue", calls
                        // conBillDetails.
                        getAllItem(mItemAList, "continue");
                    }
                }
            }
        });

        // Continue copies the same fields as Save but uses a different header, and adds one rule:
        // every cart item needs a selling price. It posts with mode "save", which goes to
        // saveBillDetails; on success that clears the cart and opens the bill view.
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
                File file = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
                if (file.exists()) {
                    SharedPreferences sharedPreference = getSharedPreferences("Item", MODE_PRIVATE);
                    String Value = sharedPreference.getString("item", "");

                    if (!Value.isEmpty()) {
                        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EQuotation.this));
                        priceValue.clear();
                        // For three items priced "500", "" and "200", priceValue becomes ["0",
                        // "1", "0"], the count is 1, and the send stops with a toast.
                        for (int pTypes = 0; pTypes < mItemAList.size(); pTypes++) {
                            if (mItemAList.get(pTypes).getItemSPrice().equalsIgnoreCase("")) {
                                priceValue.add("1");
                            } else {
                                priceValue.add("0");
                            }
                        }
                        int noPriceCount = Collections.frequency(priceValue, "1");
                        if (noPriceCount > 0) {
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
                        // When the stored cart is empty or the file is missing, the list is only
                        // reset; no message or request follows.
                        mItemAList = new ArrayList<>();
                    }
                } else {
                    mItemAList = new ArrayList<>();
                }

            }
        });

        // Book is visible only while the stock switch is on. It copies and checks the same fields,
        // then asks the server for current stock of each cart item at that item's own date;
        // checkCurrentProductData books only if every item still fits.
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
                File file = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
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
                        // Ids and dates are comma lists in cart order, so the nth date belongs to
                        // the nth id.
                        String pAllId = allProductId();
                        String pAllDate = allProductDate();
                        checkCurrentProductData(pAllDate,pAllId);
                    }
                }
            }
        });

        ivRearrange = findViewById(R.id.ivRearrange);
        // Rearranging needs at least two items, counted from storage rather than from the adapter.
        ivRearrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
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
        // Turning stock on shows Book and re-checks every stored line against stock at the global
        // date through refreshDataOnGlobalDate. Turning it off hides Book, and onItemRefresh
        // rebuilds the list with the new state.
        stockStatus.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked){
                    mStockStatus = "1";
                    bttn_booked.setVisibility(View.VISIBLE);
                    File file = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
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
        // mStockStatus starts as "0", so Book starts hidden.
        if (mStockStatus.equals("0")) {
            bttn_booked.setVisibility(View.GONE);
        } else if (mStockStatus.equals("1")) {
            bttn_booked.setVisibility(View.VISIBLE);
        }



        // Each touch listener returns false so the field still handles the touch normally;
        // forceOpen only adds a request to show the keyboard.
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


        // Pull-to-refresh reloads company details, customers and products for the global delivery
        // date. When offline it stops the spinner and shows the banner instead.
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
        // Posting defers the first load until the layout is attached, so the refresh spinner can
        // show. The three loads are queued whether or not the connectivity check passed.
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
                // Products are requested first, then customers, then company details. Each reply
                // arrives on its own, so they can finish in any order.
                fetchProductData(changeGDateDateFormat(dlDate.getText().toString().trim()));
                fetchCustomerData(uId);
                organizationDetails();
            }
        });

        // The posted runnable runs after onCreate returns, by which time this layout manager is
        // set on the company list that organizationDetails fills.
        org_recycler_view = findViewById(R.id.org_recycler_view);
        org_recycler_view.setLayoutManager(new GridLayoutManager(this, 1));


    }

    /**
     * Turns the cart into the product string sent as prodDetails and recomputes the multi-date
     * flag. It then dispatches on mType: "book" goes to bookBillDetails, "continue" to
     * conBillDetails, and any other value to saveBillDetails.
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
        String prd_Sep_2 = "~";
        String prd_Sep_3 = "|";
        // The flag is worked out afresh for every send.
        stBillMDelDate = "0";

        // Each item adds eleven fields in this order: name, code, price, quantity, price again,
        // spec, image, id, model, remaining stock and delivery date, followed by '|'.
        for (PItemModel temp : tempAList) {
            prod_Id = temp.getItemId();
            prod_Code = temp.getItemCode();
            prod_Model = temp.getItemModel();
            // The name and spec go through the separator-stripping helper, so a '~' or '|' inside
            // them cannot split the record; the other fields are appended as stored.
            prod_Name = sudeshStringReplace(temp.getItemName());
            prod_Image = temp.getItemImage_1();
            prod_Qty = temp.getItemQty();
            prod_Price = temp.getItemSPrice();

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


            // Stock or quantity that does not parse counts as 0. A quantity of "-1" therefore
            // gives stock plus one, and an empty stock with quantity "3" gives "-3".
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
            // Remaining stock is stock minus quantity, e.g. stock "10" and quantity "4" give "6". A
            // shortfall keeps its sign: stock "6" and quantity "8" give "-2".
            long rQty = cStock - cQty;

            // Both branches print the same number: a long prints only digits and an optional
            // minus, so the filters leave it unchanged.
            if (rQty < 0) {
                prod_NStock = "" + rQty;
                prod_NStock = prod_NStock.replaceAll("[^-.0-9]", "");
            } else {
                prod_NStock = "" + rQty;
                prod_NStock = prod_NStock.replaceAll("[^.0-9]", "");
            }

            // An item with a positive quantity keeps its own delivery date. If that date differs
            // from the delivery date field, the bill is flagged as having several delivery dates.
            // Items with zero or invalid quantity use the delivery date field instead.
            if(cQty>0)
            {
                if(!temp.getItemCurDate().trim().equalsIgnoreCase(dlDate.getText().toString().trim()))
                {
                    stBillMDelDate = "1";
                }
                prod_DDate = changeGDateDateFormat(temp.getItemCurDate());
            }else {
                prod_DDate = changeGDateDateFormat(dlDate.getText().toString().trim());
            }

            // prd_Sep_1 is empty, so each record follows the previous one directly. One item could
            // read "Bench~B1~500~2~500~~b.jpg~7~M~8~", followed by its yyyy-MM-dd date and "|".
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
        stBillProdDetails = "" + prdData;

        // Any mode other than "book" or "continue", including the "save" used by Continue, ends in
        // saveBillDetails.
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
        // Removes every '~' and '|'; for example "Rack|Pro~X" becomes "RackProX".
        return value.replaceAll("[~\\|]", "");
    }

    /**
     * Posts the bill with status "unbook" and keeps this screen open. On success the serial field
     * shows the returned id, a message confirms creation or update, and bId is set so the next
     * post edits the same bill.
     */
    private void conBillDetails() {
        // An empty company name is replaced with a fixed default before sending.
        if (stBillComName.isEmpty()) {
            stBillComName = "Acme Gym";
        }

        // The progress dialog stays up until one of the two listeners dismisses it.
        final ProgressDialog pd = new ProgressDialog(EQuotation.this);
        pd.setMessage("Generating Bill");
        pd.show();

        // The edit endpoint is used once an earlier post has returned an id.
        String Bill_Api = Backend.url() + "api/add_bill.php";
        if (!bId.isEmpty()) {
            Bill_Api = Backend.url() + "api/edit_bill.php";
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

        builder.appendQueryParameter("pack_persent_1", isPacking ? comPackingPer : "0");
        builder.appendQueryParameter("pack_amount_1", isPacking ? stBillPackingAmt : "0");
        builder.appendQueryParameter("ins_percent", isIns ? comInsurencePer : "0");
        builder.appendQueryParameter("ins_amt", isIns ? stInsurenceAmt : "0");
        builder.appendQueryParameter("org_id", orgId);

        // POST to the chosen endpoint; the form body comes from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Bill_Api, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();

                JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                JSONObject json = jsonParserVolley.JSONParseVolley();

                try {
                    // JSONParserVolley parses the reply; success is the string "false" in "error".
                    if (json.getString("error").equals("false")) {
                        srNum.setText(json.getString("id"));


                        // The message is chosen before bId is updated, so the first success says
                        // "created" and later ones say "updated". With a returned id of 42, the
                        // first press shows "PI #42 has been created successfully.", and the next
                        // press goes to the edit endpoint with id 42.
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
                    // A malformed reply is only logged; the dialog was already dismissed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only closes the dialog; no message is shown.
                pd.dismiss();
            }
        }) {
            // Volley reads these values when it builds the request body, so they reflect the
            // fields at that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                // An edit also sends the bill id and an empty log_entry along with the status.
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

                // With packing or insurance unchecked, both the percentage and the amount are sent
                // as "0".
                params.put("pack_persent_1", isPacking ? comPackingPer : "0");
                params.put("pack_amount_1", isPacking ? stBillPackingAmt : "0");
                params.put("ins_percent",  isIns ? comInsurencePer : "0");
                params.put("ins_amt", isIns ? stInsurenceAmt : "0");

                params.put("org_id", orgId);

                return params;
            }
        };
        // Each attempt waits up to 50000 ms (50 s); retry() throws, so a failed attempt is not repeated.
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
        Backend.queue(EQuotation.this).add(stringRequest);
    }

    /**
     * Posts the bill. On success it clears the stored cart, finishes this screen and opens the
     * bill view for the returned id; on failure the server message is shown.
     */
    private void saveBillDetails() {
        if (stBillComName.isEmpty()) {
            // An empty company name is replaced with a fixed default before sending.
            stBillComName = "Northwind Gym";
        }
        final ProgressDialog pd = new ProgressDialog(EQuotation.this);
        pd.setMessage("Generating Bill");
        pd.show();
        String Bill_Api;
        if (bId.isEmpty())
            Bill_Api = Backend.url() + "api/add_bill.php";
        else
            Bill_Api = Backend.url() + "api/edit_bill.php";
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

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Bill_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                        JSONObject json = jsonParserVolley.JSONParseVolley();
                        try {
                            if (json.getString("error").equals("false")) {
                                // The cart is cleared before leaving, so the next quotation starts
                                // empty.
                                SharedPreferences itemPreferences = getSharedPreferences("Item", MODE_PRIVATE);
                                SharedPreferences.Editor itemEditor = itemPreferences.edit();
                                itemEditor.clear();
                                itemEditor.apply();
                                Intent vIntent = new Intent(EQuotation.this, VBill.class);
                                vIntent.putExtra("billId", json.getString("id"));
                                // finish() only schedules the close, so the bill view still
                                // starts.
                                finish();
                                startActivity(vIntent);
                            } else {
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
                        pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The body of an edit carries status "unbook" together with the id.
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
                params.put("pack_persent_1", isPacking ? comPackingPer : "0");
                params.put("pack_amount_1", isPacking ? stBillPackingAmt : "0");
                params.put("ins_percent", isIns ? comInsurencePer : "0");
                params.put("ins_amt", isIns ? stInsurenceAmt : "0");
                params.put("quo_total", stBillTotal);
                params.put("multi_del_date", stBillMDelDate);
                params.put("org_id", orgId);
                return params;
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
        RequestQueue localVolley = Backend.queue(EQuotation.this);
        localVolley.add(stringRequest);
    }

    /**
     * The same post as saveBillDetails, but with status "book" and no default company name. On
     * success it stores bId, clears the cart, finishes, and opens the bill view.
     */
    private void bookBillDetails() {
        final ProgressDialog pd = new ProgressDialog(EQuotation.this);
        pd.setMessage("Generating Bill");
        pd.show();
        String Bill_Api;
        if (bId.isEmpty())
            Bill_Api = Backend.url() + "api/add_bill.php";
        else
            Bill_Api = Backend.url() + "api/edit_bill.php";
        Uri.Builder builder = Uri.parse(Bill_Api).buildUpon();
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

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Bill_Api,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                        JSONObject json = jsonParserVolley.JSONParseVolley();
                        try {
                            if (json.getString("error").equals("false")) {
                                // bId is kept from the reply before the screen closes.
                                bId = json.getString("id");
                                SharedPreferences itemPreferences = getSharedPreferences("Item", MODE_PRIVATE);
                                SharedPreferences.Editor itemEditor = itemPreferences.edit();
                                itemEditor.clear();
                                itemEditor.apply();
                                Intent vIntent = new Intent(EQuotation.this, VBill.class);
                                vIntent.putExtra("billId", json.getString("id"));
                                finish();
                                startActivity(vIntent);
                            } else {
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
                        pd.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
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
                params.put("pack_persent_1", isPacking ? comPackingPer : "0");
                params.put("pack_amount_1", isPacking ? stBillPackingAmt : "0");
                params.put("ins_percent", isIns ? comInsurencePer : "0");
                params.put("ins_amt", isIns ? stInsurenceAmt : "0");
                params.put("org_id", orgId);
                return params;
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
        RequestQueue localVolley = Backend.queue(EQuotation.this);
        localVolley.add(stringRequest);
    }

    // Converts dd/MM/yyyy to yyyy-MM-dd; input that can't be parsed is returned unchanged.
    public static String changeGDateDateFormat(String stTempDate) {
        // Parsing is lenient by default, so a day of 32 rolls into the next month instead of
        // failing. Empty text, or text already in yyyy-MM-dd form, fails to parse, is logged, and
        // is returned unchanged.
        DateFormat iFormatter = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat cFormatter = new SimpleDateFormat("yyyy-MM-dd");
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

    /**
     * onStart, onRestart and onResume each repeat the connectivity check, so the banner matches
     * the network whenever the screen comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!(isNetAvailable = UtilityService.checkInternetConnection(getBaseContext()))) {
            internet_not.setVisibility(View.VISIBLE);
        } else {
            internet_not.setVisibility(View.GONE);
        }
    }

    /**
     * The same check after a restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!(isNetAvailable = UtilityService.checkInternetConnection(getBaseContext()))) {
            internet_not.setVisibility(View.VISIBLE);
        } else {
            internet_not.setVisibility(View.GONE);
        }
    }

    /**
     * The same check on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!(isNetAvailable = UtilityService.checkInternetConnection(getBaseContext()))) {
            internet_not.setVisibility(View.VISIBLE);
        } else {
            internet_not.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The camera that getCamera opened is given back, so other apps can open it again.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        super.onDestroy();
    }

    /**
     * Leaving clears the stored cart so a later visit starts empty; itemDetails then resets the
     * list and totals on this finishing screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        SharedPreferences itemPreferences = getSharedPreferences("Item", MODE_PRIVATE);
        SharedPreferences.Editor itemEditor = itemPreferences.edit();
        itemEditor.clear();
        itemEditor.apply();
        itemDetails("");
        super.onBackPressed();
    }

    /**
     * Opens a full-screen popup that lists the cart for reordering, in custom mode to start with.
     * In custom mode rows are dragged by hand; Auto asks the server for an order. Closing the
     * popup reloads the main list from storage only when mDragStatus has been set.
     */
    private void settingsBottmSheet() {
        // Reset first, so only changes made in this popup trigger the reload.
        mDragStatus="";
        PopupWindow itemPopUp = new PopupWindow(this);
        final View v = View.inflate(this, R.layout.arrange_dialog, null);
        itemPopUp.setContentView(v);
        itemPopUp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        itemPopUp.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        itemPopUp.setTouchable(true);
        itemPopUp.setFocusable(true);
        itemPopUp.setOutsideTouchable(true);
        itemPopUp.setAnimationStyle(R.style.Animation);
        // The popup is shown through runOnUiThread and only while the activity is not finishing;
        // showing it on the window of a finishing activity would fail.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    itemPopUp.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });

        RadioButton rb_custom = v.findViewById(R.id.rb_custom);
        RadioButton rb_auto = v.findViewById(R.id.rb_auto);

        mDRecView = v.findViewById(R.id.recycler_view);
        mDRecView.setHasFixedSize(true);
        mDRecView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mDLManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mDLManager.setItemPrefetchEnabled(false);
        mDRecView.setLayoutManager(mDLManager);

        rb_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_custom.setChecked(true);
                rb_auto.setChecked(false);
                // Custom mode lists the current cart, and drag handles start drags through
                // requestDrag.
                mDAdapter = new DragAdapter(EQuotation.this, mItemAList, EQuotation.this, EQuotation.this,"");
                ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
                mDTHelper = new ItemTouchHelper(mDTCallback);
                mDTHelper.attachToRecyclerView(mDRecView);
                mDRecView.setAdapter(mDAdapter);
            }
        });

        rb_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_custom.setChecked(false);
                rb_auto.setChecked(true);
                // Auto mode starts with an empty list, which is filled once autoFilterFromWeb's
                // reply has been applied.
                List<PItemModel> temp = new ArrayList<>();
                mDAdapter = new DragAdapter(EQuotation.this, temp, EQuotation.this, EQuotation.this,"Auto");
                ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
                mDTHelper = new ItemTouchHelper(mDTCallback);
                mDTHelper.attachToRecyclerView(mDRecView);
                mDRecView.setAdapter(mDAdapter);

                String pAllId=allProductId();
                autoFilterFromWeb(pAllId);

            }
        });
        // The popup opens in custom mode with a new adapter and drag helper for mDRecView.
        mDAdapter = new DragAdapter(this, mItemAList, this, this,"");
        ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
        mDTHelper = new ItemTouchHelper(mDTCallback);
        mDTHelper.attachToRecyclerView(mDRecView);
        mDRecView.setAdapter(mDAdapter);

        RelativeLayout rel_main = v.findViewById(R.id.rel_main);
        // Swiping down on the popup closes it.
        rel_main.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeBottom() {
                itemPopUp.dismiss();
            }
        });

        itemPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                itemPopUp.dismiss();
                if(!mDragStatus.isEmpty()){
                    itemReload();
                }
            }
        });
    }

    /**
     * Keeps the status reported from the rearrange list; any non-empty value makes the popup's
     * dismiss handler reload the cart.
     */
    @Override
    public void onDragItem(String mStatus) {
        mDragStatus=mStatus;
    }

    /**
     * Asks the server to order the given comma list of product ids. Each reply element contributes
     * its "id" in reply order, and elements without one are skipped. autoFilter then applies the
     * order and closes the dialog.
     */
    private void autoFilterFromWeb(String pId){
        List<String> mTempList=new ArrayList<>();

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        pd.show();

        JsonArrayRequest jsonArrayRequest= new JsonArrayRequest(Backend.url() + "api/product_sort.php?product_id="+pId+"&org_id="+orgId ,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        for(int th=0;th<response.length();th++){
                            try {
                                JSONObject json = response.getJSONObject(th);
                                mTempList.add(json.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        autoFilter(mTempList,pd);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog closes and the list keeps its order.
                pd.dismiss();
            }
        });

        jsonArrayRequest.setRetryPolicy(
                new RetryPolicy() {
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

    // Rebuilds the stored cart in the order of the given product ids; lines whose ids are not
    // listed follow in their old order
    private void autoFilter(List<String> mAuotList, ProgressDialog progressDialog) {
        // A copy of the stored cart is taken before the file is cleared; the cart is rebuilt from
        // that copy.
        ItemPreference ttitemPreference = new ItemPreference();
        List<PItemModel> tempList=new ArrayList<PItemModel>(itemPreference.fetchAllItemData(this));

        final SharedPreferences itemPreferences = getSharedPreferences("Item", MODE_PRIVATE);
        SharedPreferences.Editor itemEditor = itemPreferences.edit();
        // apply() updates the in-memory preferences at once, so the appends below start from an
        // empty cart.
        itemEditor.clear();
        itemEditor.apply();

        // For ids [9, 4] and a cart with ids [4, 7, 9], the first loop appends 9 and then 4, and
        // the second appends 7, giving [9, 4, 7]. Several lines with the same id stay together in
        // their old relative order.
        for(int sj=0;sj<mAuotList.size();sj++){
            String prdId="";
            prdId=mAuotList.get(sj);
            for(int js=0;js<tempList.size();js++){
                PItemModel itemModel=tempList.get(js);
                if(prdId.equals(itemModel.getItemId())){
                    ttitemPreference.newItemData(EQuotation.this,itemModel);
                }
            }
        }
        for(int js=0;js<tempList.size();js++){
            if(!mAuotList.contains(tempList.get(js).getItemId())){
                ttitemPreference.newItemData(EQuotation.this,tempList.get(js));
            }
        }

        // The adapter is rebuilt in the new order, and mDragStatus is set so that closing the
        // popup reloads the main list.
        mItemAList= new ArrayList<>(itemPreference.fetchAllItemData(this));
        mDAdapter = new DragAdapter(this, mItemAList, this, this,"Auto");
        ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
        mDTHelper = new ItemTouchHelper(mDTCallback);
        mDTHelper.attachToRecyclerView(mDRecView);
        mDRecView.setAdapter(mDAdapter);

        mDragStatus="find";

        progressDialog.dismiss();
    }

    /**
     * Rebuilds the main cart list from storage after a reorder. Totals are not recomputed; a
     * reorder leaves them unchanged.
     */
    private void itemReload(){
        mDragStatus="";
        // If the file is absent, the cart is treated as empty.
        File f= new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if(f.exists()) {
            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = prefs.getString("item", "");
            if (!Value.isEmpty()) {
                mItemAList= new ArrayList<>(itemPreference.fetchAllItemData(this));
                mItemAdapter = new PItemAdapter(this, mItemAList, this,this,mStockStatus);
                mItemRView.setVisibility(View.VISIBLE);
                mItemRView.setAdapter(mItemAdapter);
                if(mItemAList.size()>0){
                    tv_clear.setVisibility(View.VISIBLE);
                }
                else {
                    tv_clear.setVisibility(View.GONE);
                }
            }else{
                mItemAList= new ArrayList<>();
                mItemAdapter = new PItemAdapter(this, mItemAList, this,this,mStockStatus);
                mItemRView.setAdapter(mItemAdapter);
                tv_clear.setVisibility(View.GONE);
            }
        }else{
            mItemAList= new ArrayList<>();
            mItemAdapter = new PItemAdapter(this, mItemAList, this,this,mStockStatus);
            mItemRView.setAdapter(mItemAdapter);
            tv_clear.setVisibility(View.GONE);
        }
    }

    /**
     * Called by a drag handle in the rearrange list; mDTHelper is the helper attached to that
     * list's current adapter.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        mDTHelper.startDrag(viewHolder);
    }

    /**
     * Shows a date picker that opens at today and writes the chosen date into the view as
     * dd/MM/yyyy.
     */
    @SuppressLint("SimpleDateFormat")
    public void changeDate(final TextView dateTView){
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int	mMonth = c.get(Calendar.MONTH);
        int	mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                DatePickerDialog.THEME_HOLO_DARK,
                new DatePickerDialog.OnDateSetListener() {

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                            int monthOfYear, int dayOfMonth) {
                        // DatePicker months count from 0, so one is added. Day and month are
                        // zero-padded, so month index 2 with day 5 becomes "05/03/" followed by
                        // the year.
                        ++monthOfYear;
                        String stDay="";
                        if(dayOfMonth<10){
                            stDay="0"+dayOfMonth;
                        }else{
                            stDay=""+dayOfMonth;
                        }
                        String stMonth="";
                        if(monthOfYear<10){
                            stMonth="0"+monthOfYear;
                        }else{
                            stMonth=""+monthOfYear;
                        }
                        String stYear = year+"" ;
                        String tempDate=stDay+"/"+stMonth+"/"+stYear;
                        dateTView.setText(tempDate);

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Like changeDate, but a chosen date also refetches the product list for that date. If a cart
     * is stored, duplicates are merged and every line's stock is refreshed for the new date.
     */
    @SuppressLint("SimpleDateFormat")
    public void deliveryDate(final TextView dateTView){
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int	mMonth = c.get(Calendar.MONTH);
        int	mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                DatePickerDialog.THEME_HOLO_DARK,
                new DatePickerDialog.OnDateSetListener() {

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                            int monthOfYear, int dayOfMonth) {
                        ++monthOfYear;
                        String stDay="";
                        if(dayOfMonth<10){
                            stDay="0"+dayOfMonth;
                        }else{
                            stDay=""+dayOfMonth;
                        }
                        String stMonth="";
                        if(monthOfYear<10){
                            stMonth="0"+monthOfYear;
                        }else{
                            stMonth=""+monthOfYear;
                        }
                        String stYear = year+"" ;
                        String tempDate=stDay+"/"+stMonth+"/"+stYear;
                        dateTView.setText(tempDate);

                        //Fetch product list
                        fetchProductData(changeGDateDateFormat(tempDate));

                        //Refresh cart
                        File f=new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
                        // Without a stored cart there is nothing to refresh, so only the product
                        // list is fetched.
                        if(f.exists()) {
                            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
                            String Value = prefs.getString("item", "");
                            if (!Value.isEmpty()) {
                                refreshDataOnGlobalDate(changeGDateDateFormat(tempDate));
                            }
                        }
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Like changeDate. The gym date is only displayed, and it is read when a bill is sent.
     */
    @SuppressLint("SimpleDateFormat")
    public void gymDate(final TextView dateTView){
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int	mMonth = c.get(Calendar.MONTH);
        int	mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                DatePickerDialog.THEME_HOLO_DARK,
                new DatePickerDialog.OnDateSetListener() {

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                            int monthOfYear, int dayOfMonth) {
                        ++monthOfYear;
                        String stDay="";
                        if(dayOfMonth<10){
                            stDay="0"+dayOfMonth;
                        }else{
                            stDay=""+dayOfMonth;
                        }
                        String stMonth="";
                        if(monthOfYear<10){
                            stMonth="0"+monthOfYear;
                        }else{
                            stMonth=""+monthOfYear;
                        }
                        String stYear = year+"" ;
                        String tempDate=stDay+"/"+stMonth+"/"+stYear;
                        dateTView.setText(tempDate);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    // Merges cart entries of the same product, then refreshes product data for the given date
    private void refreshDataOnGlobalDate(String delDate){
        // The merges below rewrite stored entries, so the list is reloaded first to start in step
        // with storage.
        mItemAList=new ArrayList<PItemModel>(itemPreference.fetchAllItemData(this));

        // Each pair of lines with the same product id is merged into the first: quantities are
        // added, the first line's other fields are kept, and the two old quantities and dates are
        // joined with " | ". Lines with quantities 2 and 3 become one line with quantity 5 and
        // last quantity "2 | 3".
        for(int sj=0;sj<mItemAList.size();sj++){
            PItemModel itemModel_1=mItemAList.get(sj);
            for(int js=sj+1;js<mItemAList.size();js++){
                PItemModel itemModel_2=mItemAList.get(js);
                if(itemModel_1.getItemId().equals(itemModel_2.getItemId())){
                    // Both quantities are parsed as int, so each must be an integer string.
                    int tQty=Integer.parseInt(itemModel_1.getItemQty())+Integer.parseInt(itemModel_2.getItemQty());
                    PItemModel nItem=new PItemModel(
                            itemModel_1.getItemId(),
                            itemModel_1.getItemModel(),
                            itemModel_1.getItemCode(),
                            itemModel_1.getItemImage_1(),
                            itemModel_1.getItemName(),
                            itemModel_1.getItemSpec_1(),
                            itemModel_1.getItemCurStock(),
                            itemModel_1.getItemSPrice(),
                            ""+tQty,
                            itemModel_1.getItemColor(),

                            itemModel_1.getItemNxtStock(),
                            itemModel_1.getItemNxtDate(),
                            itemModel_1.getItemCurDate(),
                            itemModel_1.getItemFutStock(),
                            itemModel_1.getItemFutDate(),

                            itemModel_1.getDealer_P(),
                            itemModel_1.getAgency_P(),
                            itemModel_1.getGeneral_P(),
                            itemModel_1.getOffer_P(),
                            itemModel_1.getItemImageList(),

                            itemModel_1.getItemQty()+" | "+itemModel_2.getItemQty(),
                            itemModel_1.getItemCurDate()+" | "+itemModel_2.getItemCurDate()
                    );

                    // The merged line replaces the first one in storage. The second is then
                    // removed from both the list and storage at the same index, so the two stay
                    // aligned, and js is decremented so the line that moves into that slot is
                    // checked too.
                    itemPreference.updateItemData(this,nItem,sj);
                    itemModel_1=nItem;
                    mItemAList.remove(js);
                    itemPreference.removeItemData(this,js);
                    js=js-1;
                }
            }
        }
        // With duplicates gone, the whole cart is refreshed for the date in one request; the empty
        // position means every line is updated.
        mItemAList=new ArrayList<PItemModel>(itemPreference.fetchAllItemData(this));

        String pId=allProductId();
        refreshProductData(delDate,pId,"");

    }

    //return product ids of cart item separated by comma
    private String allProductId(){
        String pId="";
        ItemPreference itemPreference;
        List<PItemModel> tempList=new ArrayList<PItemModel>();
        itemPreference = new ItemPreference();
        File f= new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if(f.exists()) {
            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = prefs.getString("item", "");
            if (!Value.equals("")) {
                tempList=itemPreference.fetchAllItemData(this);
            }
        }
        // Ids are joined with commas and no trailing comma: ids 3, 8 and 12 give "3,8,12", and an
        // empty cart gives "".
        for(int tj=0;tj<tempList.size();tj++){
            PItemModel nItem=tempList.get(tj);
            if(tj==tempList.size()-1){
                pId=pId+nItem.getItemId();
            }else{
                pId=pId+nItem.getItemId()+",";
            }
        }
        return pId;
    }

    //return product dates of cart item separated by comma
    private String allProductDate(){
        String pDate="";
        ItemPreference itemPreference;
        List<PItemModel> tempList=new ArrayList<PItemModel>();
        itemPreference = new ItemPreference();
        File f= new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if(f.exists()) {
            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = prefs.getString("item", "");
            if (!Value.equals("")) {
                tempList=itemPreference.fetchAllItemData(this);
            }
        }
        // Each item's current date is converted to yyyy-MM-dd before joining, in the same order as
        // allProductId.
        for(int tj=0;tj<tempList.size();tj++){
            PItemModel nItem=tempList.get(tj);
            if(tj==tempList.size()-1){
                pDate=pDate+changeGDateDateFormat(nItem.getItemCurDate());
            }else{
                pDate=pDate+changeGDateDateFormat(nItem.getItemCurDate())+",";
            }
        }
        return pDate;
    }

    /**
     * Callback that resets the scanner flag, sets up the barcode detector and camera again, and
     * rebuilds the list and totals from storage.
     */
    @Override
    public void onItemRefresh() {
        barCodeflag = "";
        initialiseDetectorsAndSources();
        itemDetails("");
    }

    /**
     * Callback after a price change: it reloads mItemAList and recomputes the totals without
     * rebuilding the adapter.
     */
    @Override
    public void onPriceRefresh() {
        File f=new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if(f.exists()) {
            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = prefs.getString("item", "");
            if (!Value.isEmpty()) {
                mItemAList = new ArrayList<PItemModel>(itemPreference.fetchAllItemData(this));
            }else{
                mItemAList= new ArrayList<PItemModel>();
            }
        }else{
            mItemAList= new ArrayList<PItemModel>();
        }

        priceDetails(stTaxType,stDisType);
    }

    /**
     * Callback when the item popup closes. It clears popupCall so Add Item can open the popup
     * again, and sets up the scanner again.
     */
    @Override
    public void onCPopup() {
        popupCall="";
        barCodeflag="";
        initialiseDetectorsAndSources();
    }

    /**
     * Rebuilds the cart adapter from storage, shows or hides Clear, and scrolls to stPos when one
     * is given and the cart is not empty. It then recomputes the totals. stPos must be empty or a
     * number string.
     */
    private void itemDetails( String stPos) {
        File f=new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if(f.exists()) {
            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = prefs.getString("item", "");
            if (!Value.isEmpty()) {
                mItemAList = new ArrayList<PItemModel>(itemPreference.fetchAllItemData(this));
                mItemAdapter = new PItemAdapter(this, mItemAList, this,this,mStockStatus);
                mItemRView.setVisibility(View.VISIBLE);
                mItemRView.setAdapter(mItemAdapter);
                if(mItemAList.size()>0){
                    tv_clear.setVisibility(View.VISIBLE);
                    if(!stPos.isEmpty()){
                        mItemRView.scrollToPosition(Integer.parseInt(stPos));
                    }
                }
                else {
                    tv_clear.setVisibility(View.GONE);
                }
            }else{
                mItemAList= new ArrayList<PItemModel>();
                mItemAdapter = new PItemAdapter(this, mItemAList, this,this,mStockStatus);
                mItemRView.setAdapter(mItemAdapter);
                tv_clear.setVisibility(View.GONE);
            }
        }else{
            mItemAList= new ArrayList<PItemModel>();
            mItemAdapter = new PItemAdapter(this, mItemAList, this,this,mStockStatus);
            mItemRView.setAdapter(mItemAdapter);
            tv_clear.setVisibility(View.GONE);
        }

        priceDetails(stTaxType,stDisType);
    }

    /**
     * Entry point for recomputing totals with the given tax and discount modes. It reads the
     * discount field and passes it to discountDetails, which sets every amount view.
     */
    @SuppressLint("SetTextI18n")
    private void priceDetails(String taxType, String disType){
        List<PItemModel> tempAList = new ArrayList<>();
        double tSubtotalPrice=0.0;
        double tTaxPice=0.0;
        double tDisPice=0.0;
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = prefs.getString("item", "");
            if (!Value.isEmpty()) {
                tempAList=new ArrayList<PItemModel>(itemPreference.fetchAllItemData(this));
            }else {
                tempAList= new ArrayList<PItemModel>();
            }
        }else {
            tempAList= new ArrayList<PItemModel>();
        }

        //Subtotal
        for(PItemModel item: tempAList){
            // A line counts only when both its price and its quantity are non-empty. Other
            // characters are stripped from both first, and a result that does not parse adds 0.
            double tPrice=0;
            if(item.getItemSPrice()!=null && !item.getItemSPrice().isEmpty() && item.getItemQty()!= null && !item.getItemQty().isEmpty()){
                try {
                    double price = Double.parseDouble(item.getItemSPrice().replaceAll("[^.0-9]",""));
                    double qty = Double.parseDouble(item.getItemQty().replaceAll("[^.0-9]",""));
                    tPrice = qty*price;
                } catch(NumberFormatException e) {
                    tPrice = 0.0;
                }
            }
            tSubtotalPrice=tSubtotalPrice+tPrice;

        }



        double tTaxablePrice=tSubtotalPrice-tDisPice;

        //Tax Total price
        tTaxPice=0.0;
        // Tax here reads comTaxPer and falls back to 18 when it does not parse; included tax is
        // taken out of the taxable amount.
        if(!taxType.isEmpty()&&taxType.equals("excluded")){
            double taxValue=18.0;
            try {
                taxValue=Double.parseDouble(comTaxPer);
            }catch (NumberFormatException e){
                taxValue=18.0;
            }

            tTaxPice = tTaxablePrice * taxValue / 100;

        }else if(!taxType.isEmpty()&&taxType.equals("included")) {
            double taxValue = 18.0;
            try {
                taxValue = Double.parseDouble(comTaxPer);
            } catch (NumberFormatException e) {
                taxValue = 18.0;
            }
            double taxRate=100+taxValue;
            tTaxPice = (tTaxablePrice * taxValue) / taxRate;
            tTaxablePrice=tTaxablePrice-tTaxPice;

        }
        //discount
        String tDisValue= edDiscount.getText().toString().replaceAll("[^.0-9]","");
        double disPer=0;
        // The discount field keeps only digits and dots. In "excluded" mode it is passed as a
        // percentage and in "included" mode as a flat amount; an empty field passes neither.
        // Typing "10" in excluded mode sends "10.0" as the percentage.
        if(disType.equals("excluded")&&!tDisValue.isEmpty()){
            disPer=Double.parseDouble(tDisValue);
            discountDetails(taxType,disType,disPer+"","");
        }else if(disType.equals("included")&&!tDisValue.isEmpty()){
            disPer=Double.parseDouble(tDisValue);
            discountDetails(taxType,disType,"",disPer+"");
        }else {
            discountDetails(taxType,disType,"","");
        }
    }

    /**
     * Computes and shows every amount. Items of 1000 × 2 and 500 × 1 give a subtotal of 2500; a
     * 10% excluded discount is 250, leaving 2250. Packing at 2% is 45 and insurance at 1% is 22.5.
     * Tax at 18% excluded on 2250 + 45 = 2295 is 413.1. With transport 100, the total is 2295 +
     * 413.1 + 22.5 + 100 = 2830.6, shown as 2,831.
     */
    @SuppressLint("SetTextI18n")
    private void discountDetails(String taxType, String disType, String disPer, String disValue)
    {
        double tSubtotalPrice=0,tDisPice=0,tPackingPice=0,tInsurancePrice=0;
        double  tTaxPice=0,tTaxablePrice=0,tTotalPrice=0;

        //Fetch saved items from shared preferences
        List<PItemModel> tempAList=new ArrayList<>();
        // When the file is missing the list stays empty, and every amount comes out 0 except that
        // the total equals the transport charge.
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if(f.exists()) {
            String Value = getSharedPreferences("Item", MODE_PRIVATE).getString("item", "");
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
            // The minus sign is stripped along with other characters, so a quantity of "-1" counts
            // as 1.
            double tPrice=0;
            if(pImodel.getItemSPrice()!=null&&(!pImodel.getItemSPrice().isEmpty())&&pImodel.getItemQty()!=null&&(!pImodel.getItemQty().isEmpty())) {
                try {
                    double price = Double.parseDouble(pImodel.getItemSPrice().replaceAll("[^.0-9]", ""));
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
            // In included mode the value is already a flat amount. In excluded mode it is a
            // percentage of the subtotal, so 10 on 2500 gives 250.
            if(!disValue.isEmpty()) {tDisPice=Double.valueOf(disValue);}
        }
        if(disType.equals("excluded"))
        {
            if(!disPer.isEmpty()) {tDisPice=((Double.valueOf(disPer)*tSubtotalPrice)/100);}
        }
        // Calculate Taxable Price
        tTaxablePrice=tSubtotalPrice-tDisPice;
        //Calculate Packing Price
        if(isPacking) {
            // toNumberOrZero rules out empty or non-numeric text before parseDouble. Both
            // percentages apply to the discounted amount, before packing is added to it.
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
            // An empty tax percentage becomes "18.0" in the field itself, so that is also the
            // value later sent as quo_tax_v_1.
            comTaxPer="18.0";
        }
        if(!taxType.isEmpty()) {
            // Excluded tax is added on top as percentage × taxable / 100.
            if (taxType.equals("excluded")) {
                tTaxPice=((Double.parseDouble(comTaxPer) * tTaxablePrice))/100;
            }
        }
        if(!taxType.isEmpty()) {
            // Included tax is taken out as taxable × p / (100 + p). For 2295 at 18 that is about
            // 350.08, leaving about 1944.92 taxable, and the total becomes 2295 plus insurance and
            // transport.
            if (taxType.equals("included")) {
                tTaxPice=((Double.parseDouble(comTaxPer) * tTaxablePrice))/(Double.parseDouble(comTaxPer) + 100);
                tTaxablePrice=tTaxablePrice-tTaxPice;
            }
        }
        //Calculate Transport Cost
        comTransportCharges = et_transport.getText().toString();
        // Transport must be a plain signed decimal such as "100" or "-20.5"; text like "1,000" or
        // "12." counts as 0.
        double transCharge = comTransportCharges.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(comTransportCharges) : 0;
        // Insurance and transport are added after tax, so neither is taxed.
        tTotalPrice=tTaxablePrice+tTaxPice+tInsurancePrice+transCharge;
        // Each amount is rounded to a whole number before grouping. Math.round rounds halves up,
        // so 2417.5 is shown as 2,418.
        subtotal_price.setText(sudeshFormatValue(""+Math.round(tSubtotalPrice)));
        taxable_price.setText(sudeshFormatValue(""+Math.round(tTaxablePrice)));
        packing_price.setText(sudeshFormatValue(""+Math.round(tPackingPice)));
        insurance_price.setText(sudeshFormatValue(""+Math.round(tInsurancePrice)));
        discount_price.setText(sudeshFormatValue(""+Math.round(tDisPice)));
        tax_price.setText(sudeshFormatValue(""+Math.round(tTaxPice)));
        total_price.setText(sudeshFormatValue(""+Math.round(tTotalPrice)));
    }
    /**
     * Parses a number, treating null, blank and non-numeric text as 0. " 5 " gives 5.0 and "abc"
     * gives 0.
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

    /**
     * Creates a barcode detector for every format and a rear camera source with a requested
     * 1920×1080 preview and autofocus, then opens the camera through getCamera. Each call builds
     * new detector and source objects.
     */
    private void initialiseDetectorsAndSources() {

        barcodeDetector = new BarcodeDetector.Builder(EQuotation.this)
                .setBarcodeFormats(Barcode.ALL_FORMATS).build();



        cameraSource = new CameraSource.Builder(EQuotation.this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true).build();

        getCamera();


    }

    /**
     * Loads the company records. The list is emptied and shown empty first; each reply element is
     * copied into the com* fields and added to arrayorgList, and the first element also fills the
     * header lines and the next serial number. Afterwards a stored cart is refreshed for the
     * global date and the full list is shown for selection.
     */
    private void organizationDetails()
    {
        arrayorgList=new ArrayList<>();
        OrganisationAdapter orgAdapter= new OrganisationAdapter(this,arrayorgList,this);
        org_recycler_view.setAdapter(orgAdapter);
        sRLayout.setRefreshing(true);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/organization_details.php?org_id="+orgId, new com.android.volley.Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {


                // The com* fields are overwritten for each element, so after the loop they hold
                // the last element's values, while the header lines and serial number come from
                // the first element.
                for (int th = 0; th < response.length(); th++) {
                    try {
                        JSONObject json = response.getJSONObject(th);

                        comName =json.getString("name");
                        comGst =json.getString("gst");
                        comAddress_1=json.getString("address");
                        comAddress_2=json.getString("address2");
                        // Commas are removed from both phone numbers; the header line then joins
                        // them with ", ".
                        comPhone_1=json.getString("phone").replaceAll(",","");
                        comPhone_2=json.getString("phone2").replaceAll(",","");
                        comEmail = json.getString("email");
                        comWebsite=json.getString("website");
                        comCPerson =json.getString("contact_person");
                        comBStart = json.getString("bill_id");
                        comTaxPer = json.getString("tax_p");

                        // A percentage that is not positive or does not parse is stored as "0".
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
                            int b_num = 1;
                            try {
                                // The next serial number is the stored bill_id plus one, so "41"
                                // gives 42; a non-numeric bill_id leaves 1.
                                b_num = Integer.parseInt(comBStart) + 1;
                            }catch (NumberFormatException nfe) {
                            }
                            srNum.setText("" + b_num);


                            // Store Data in Session
                            SharedPreferences.Editor editor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                            // The first record's terms are written to the session preferences.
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
                // Once company details are in, a stored cart is merged and refreshed for the
                // global delivery date.
                sRLayout.setRefreshing(false);
                File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
                if(f.exists()) {
                    String Value = getSharedPreferences("Item", MODE_PRIVATE).getString("item", "");
                    if (!Value.isEmpty()) {
                        refreshDataOnGlobalDate(changeGDateDateFormat(dlDate.getText().toString().trim()));
                    }

                }
                // A new adapter is set with the filled list, so the selection list shows every
                // record received.
                org_recycler_view.setAdapter(new OrganisationAdapter(EQuotation.this,arrayorgList,EQuotation.this));


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the spinner stops, and the fields keep their earlier values.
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
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(EQuotation.this);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Opens the default camera once; while mCamera is set it does nothing. A RuntimeException in
     * open() leaves mCamera null, while a failure after that leaves the opened camera in mCamera
     * for onDestroy to release.
     */
    private void getCamera(){
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                Camera.Parameters mParameters = mCamera.getParameters();

                // The parameters are read and written back unchanged before the preview starts.
                mCamera.setParameters(mParameters);
                mCamera.startPreview();

            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Only request code 1 is handled, with a toast when the first permission is refused; the
     * contacts request uses code 5, so its result is not handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Hides the keyboard using the focused view's window token; with nothing focused it does
     * nothing.
     */
    private void hideKeyBoard()
    {
        View view = this.getCurrentFocus();

//check if no view has focus:


        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Loads the first page of products available on delDate (yyyy-MM-dd) into mPrdAList. The list
     * is reset before the request, so it stays empty until the reply arrives. Each product starts
     * with quantity "-1" and the global delivery date as its current date.
     */
    private void fetchProductData(String delDate)
    {
        sRLayout.setRefreshing(true);
        mPrdAList=new ArrayList<>();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_by_date.php?date=" + delDate + "&page=1&org_id=" + orgId, new com.android.volley.Response.Listener<JSONArray>() {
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

                        // The current date is the global delivery date text, in dd/MM/yyyy.
                        pItem.setItemCurDate(dlDate.getText().toString().trim());
                        // org.json returns the text "null" for a JSON null, so these checks fall
                        // back to "0" stock and "N/A" dates.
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
                        // An image name is kept only if it contains a dot and the part from its
                        // last dot is at least two characters long: "a.jpg" is kept, while "a."
                        // and names without a dot are dropped.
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
                        // An element with a missing field is skipped; the others still load.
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
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    //Fetch the customer list from the server
    private void fetchCustomerData(String stUId) {
        // The list is reset before the request, so choose-customer reports no clients until the
        // reply arrives. Each reply element becomes one CliModel with id, name, address, city,
        // email and mobile.
        sRLayout.setRefreshing(true);
        mCliAList = new ArrayList<>();

        String qURL = Backend.url() + "api/manage_customer.php?u_id=" + stUId + "&page=1&org_id=" + orgId;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(qURL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int th = 0; th < response.length(); th++) {
                    JSONObject json;
                    try {
                        json = response.getJSONObject(th);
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
                        sRLayout.setRefreshing(false);
                    }
                }
                sRLayout.setRefreshing(false);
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

    //Capitalize the first letter of each word, lower-casing the rest
    public static String capitalize(String input) {
        // Splits on single spaces. Empty pieces from repeated spaces add no separator, so "RED
        // steel rack" becomes "Red Steel Rack". A leading space survives once, and split drops
        // trailing spaces.
        String[] words = input.toLowerCase().split(" ");
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];

            if (i > 0 && word.length() > 0) {
                output.append(" ");
            }

            String cap = word.isEmpty() ? "" : word.substring(0, 1).toUpperCase() + word.substring(1);
            output.append(cap);
        }
        return output.toString();
    }


    /**
     * Fetches stock for the given product ids on delDate, writes it into the stored cart, then
     * rebuilds the list and scrolls to stPos. With stPos set, only the line at that index is
     * updated and it keeps its own date. With stPos empty, each reply element updates the stored
     * line that has the same id.
     */
    private void refreshProductData(String delDate, String pId, String stPos) {
        String stUrl = Backend.url() + "api/product_by_date.php?date=" + delDate + "&product_id=" + pId + "&org_id=" + orgId;
        sRLayout.setRefreshing(true);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(stUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int th = 0; th < response.length(); th++) {
                    JSONObject json;
                    try {
                        json = response.getJSONObject(th);
                        // JSON nulls arrive as the text "null" and fall back to "0" stock or "N/A"
                        // dates.
                        String curStock = "0";
                        if (json.getString("stock_bal") != null) {
                            curStock = json.getString("stock_bal");
                        }
                        String nxtStock = "0";
                        if (json.getString("next_stock") != null && !json.getString("next_stock").equals("null")) {
                            nxtStock = json.getString("next_stock");
                        }
                        String nxtDate = "N/A";
                        if (json.getString("next_avl") != null && !json.getString("next_avl").equals("null")) {
                            nxtDate = json.getString("next_avl");
                        }

                        String futStock = "0";
                        if (json.getString("next_stock2") != null && !json.getString("next_stock2").equals("null")) {
                            futStock = json.getString("next_stock2");
                        }
                        String futDate = "N/A";
                        if (json.getString("next_avl2") != null && !json.getString("next_avl2").equals("null")) {
                            futDate = json.getString("next_avl2");
                        }

                        // Each element writes its stock figures to the line at stPos; when there
                        // are several elements, the last one processed wins.
                        if (!stPos.isEmpty()) {
                            PItemModel pItemModel = mItemAList.get(Integer.parseInt(stPos));

                            String itemId = pItemModel.getItemId();
                            String itemModel = pItemModel.getItemModel();
                            String itemCode = pItemModel.getItemCode();
                            String itemImage_1 = pItemModel.getItemImage_1();
                            String itemName = pItemModel.getItemName();
                            String itemSpec_1 = pItemModel.getItemSpec_1();
                            String itemSPrice = pItemModel.getItemSPrice();
                            String itemQty = pItemModel.getItemQty();
                            String itemColor = pItemModel.getItemColor();
                            String itemCurDate = pItemModel.getItemCurDate();

                            String dealer_P = pItemModel.getDealer_P();
                            String agency_P = pItemModel.getAgency_P();
                            String general_P = pItemModel.getGeneral_P();
                            String offer_P = pItemModel.getOffer_P();

                            List<String> itemImageList = pItemModel.getItemImageList();

                            PItemModel nItem = new PItemModel(itemId, itemModel, itemCode, itemImage_1, itemName, itemSpec_1, curStock, itemSPrice, itemQty, itemColor, nxtStock, nxtDate, itemCurDate, futStock, futDate, dealer_P, agency_P, general_P, offer_P, itemImageList);
                            itemPreference.updateItemData(EQuotation.this, nItem, Integer.parseInt(stPos));

                        }

                        if (stPos.isEmpty()) {
                            // Products no longer in the cart are skipped. checkItemPosition
                            // returns the last matching index, which is the only one after
                            // refreshDataOnGlobalDate has merged duplicates.
                            int pos = checkItemPosition(json.getString("id"));
                            if (pos == -1) continue;
                            PItemModel pItemModel = mItemAList.get(pos);

                            // The quantity must be an integer string; stock that does not parse
                            // counts as 0.
                            int tQty = Integer.valueOf(pItemModel.getItemQty());
                            String lQty;
                            int tStock = 0;

                            try {
                                tStock = Integer.parseInt(curStock);
                            } catch (NumberFormatException ignored) {
                            }

                            // The last quantity and last date fall back to the current ones when
                            // the line has none.
                            if (pItemModel.getItemLastQty() != null && !pItemModel.getItemLastQty().isEmpty()) {
                                lQty = pItemModel.getItemLastQty();
                            } else {
                                lQty = pItemModel.getItemQty();
                            }

                            String lDate;
                            if (pItemModel.getItemLastDate() != null && !pItemModel.getItemLastDate().isEmpty()) {
                                lDate = pItemModel.getItemLastDate();
                            } else {
                                lDate = pItemModel.getItemCurDate();
                            }

                            // Every branch below sets the line's current date to the global
                            // delivery date text.
                            String cDate = dlDate.getText().toString().trim();

                            // With the stock switch on, a quantity within stock is kept. A
                            // quantity above stock is set to "0", with the old quantity and date
                            // kept as last values and the "display" marker added. A quantity of
                            // zero or less becomes "0". With stock 5, a quantity of 8 becomes 0
                            // with last quantity "8".
                            if (!mStockStatus.equals("0")) {
                                if (tQty > 0 && tQty <= tStock) {

                                    // When the global date equals the line's last date, the plain
                                    // constructor is used; otherwise the last quantity and date
                                    // are carried along.
                                    if (cDate.equals(lDate)) {
                                        String itemId = pItemModel.getItemId();
                                        String itemModel = pItemModel.getItemModel();
                                        String itemCode = pItemModel.getItemCode();
                                        String itemImage_1 = pItemModel.getItemImage_1();
                                        String itemName = pItemModel.getItemName();
                                        String itemSpec_1 = pItemModel.getItemSpec_1();
                                        String itemSPrice = pItemModel.getItemSPrice();
                                        String itemQty = pItemModel.getItemQty();
                                        String itemColor = pItemModel.getItemColor();

                                        String dealer_P = pItemModel.getDealer_P();
                                        String agency_P = pItemModel.getAgency_P();
                                        String general_P = pItemModel.getGeneral_P();
                                        String offer_P = pItemModel.getOffer_P();

                                        List<String> itemImageList = pItemModel.getItemImageList();

                                        PItemModel nItem = new PItemModel(itemId, itemModel, itemCode, itemImage_1, itemName, itemSpec_1, curStock, itemSPrice, itemQty, itemColor, nxtStock, nxtDate, cDate, futStock, futDate, dealer_P, agency_P, general_P, offer_P, itemImageList);

                                        // checkItemPosition reads storage again; the line is
                                        // written only if its id is still stored, at the index
                                        // found earlier.
                                        if (checkItemPosition(pItemModel.getItemId()) != -1)
                                            itemPreference.updateItemData(EQuotation.this, nItem, pos);
                                    } else {
                                        String itemId = pItemModel.getItemId();
                                        String itemModel = pItemModel.getItemModel();
                                        String itemCode = pItemModel.getItemCode();
                                        String itemImage_1 = pItemModel.getItemImage_1();
                                        String itemName = pItemModel.getItemName();
                                        String itemSpec_1 = pItemModel.getItemSpec_1();
                                        String itemSPrice = pItemModel.getItemSPrice();
                                        String itemQty = pItemModel.getItemQty();
                                        String itemColor = pItemModel.getItemColor();

                                        String dealer_P = pItemModel.getDealer_P();
                                        String agency_P = pItemModel.getAgency_P();
                                        String general_P = pItemModel.getGeneral_P();
                                        String offer_P = pItemModel.getOffer_P();

                                        List<String> itemImageList = pItemModel.getItemImageList();

                                        PItemModel nItem = new PItemModel(itemId, itemModel, itemCode, itemImage_1, itemName, itemSpec_1, curStock, itemSPrice, itemQty, itemColor, nxtStock, nxtDate, cDate, futStock, futDate, dealer_P, agency_P, general_P, offer_P, itemImageList, lQty, lDate);

                                        if (checkItemPosition(pItemModel.getItemId()) != -1)
                                            itemPreference.updateItemData(EQuotation.this, nItem, pos);
                                    }
                                } else if (tQty > 0) {
                                    String itemId = pItemModel.getItemId();
                                    String itemModel = pItemModel.getItemModel();
                                    String itemCode = pItemModel.getItemCode();
                                    String itemImage_1 = pItemModel.getItemImage_1();
                                    String itemName = pItemModel.getItemName();
                                    String itemSpec_1 = pItemModel.getItemSpec_1();
                                    String itemSPrice = pItemModel.getItemSPrice();
                                    String itemColor = pItemModel.getItemColor();

                                    List<String> itemImageList = pItemModel.getItemImageList();

                                    PItemModel nItem = new PItemModel(itemId, itemModel, itemCode, itemImage_1, itemName, itemSpec_1, curStock, itemSPrice, "0", itemColor, nxtStock, nxtDate, cDate, futStock, futDate, itemImageList, lQty, lDate, "display");

                                    if (checkItemPosition(pItemModel.getItemId()) != -1)
                                        itemPreference.updateItemData(EQuotation.this, nItem, pos);
                                } else {
                                    String itemId = pItemModel.getItemId();
                                    String itemModel = pItemModel.getItemModel();
                                    String itemCode = pItemModel.getItemCode();
                                    String itemImage_1 = pItemModel.getItemImage_1();
                                    String itemName = pItemModel.getItemName();
                                    String itemSpec_1 = pItemModel.getItemSpec_1();
                                    String itemSPrice = pItemModel.getItemSPrice();
                                    String itemColor = pItemModel.getItemColor();

                                    String dealer_P = pItemModel.getDealer_P();
                                    String agency_P = pItemModel.getAgency_P();
                                    String general_P = pItemModel.getGeneral_P();
                                    String offer_P = pItemModel.getOffer_P();

                                    List<String> itemImageList = pItemModel.getItemImageList();
                                    PItemModel nItem = new PItemModel(itemId, itemModel, itemCode, itemImage_1, itemName, itemSpec_1, curStock, itemSPrice, "0", itemColor, nxtStock, nxtDate, cDate, futStock, futDate, dealer_P, agency_P, general_P, offer_P, itemImageList);

                                    if (checkItemPosition(pItemModel.getItemId()) != -1)
                                        itemPreference.updateItemData(EQuotation.this, nItem, pos);
                                }
                            } else {
                                // With the stock switch off, quantities stay as they are, and only
                                // the stock figures and the date change.
                                String itemId = pItemModel.getItemId();
                                String itemModel = pItemModel.getItemModel();
                                String itemCode = pItemModel.getItemCode();
                                String itemImage_1 = pItemModel.getItemImage_1();
                                String itemName = pItemModel.getItemName();
                                String itemSpec_1 = pItemModel.getItemSpec_1();
                                String itemSPrice = pItemModel.getItemSPrice();
                                String itemQty = pItemModel.getItemQty();
                                String itemColor = pItemModel.getItemColor();

                                String dealer_P = pItemModel.getDealer_P();
                                String agency_P = pItemModel.getAgency_P();
                                String general_P = pItemModel.getGeneral_P();
                                String offer_P = pItemModel.getOffer_P();

                                List<String> itemImageList = pItemModel.getItemImageList();

                                PItemModel nItem = new PItemModel(itemId, itemModel, itemCode, itemImage_1, itemName, itemSpec_1, curStock, itemSPrice, itemQty, itemColor, nxtStock, nxtDate, cDate, futStock, futDate, dealer_P, agency_P, general_P, offer_P, itemImageList);

                                if (checkItemPosition(pItemModel.getItemId()) != -1)
                                    itemPreference.updateItemData(EQuotation.this, nItem, pos);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                sRLayout.setRefreshing(false);
                // The list and totals are rebuilt once, after all elements have been processed.
                itemDetails(stPos);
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

    //Position of the item among the saved items, or -1 if it is not there
    private int checkItemPosition(String itemId) {
        // A missing file or an empty stored value gives -1.
        List<PItemModel> tempList = new ArrayList<>();
        int tempStatus = -1;
        ItemPreference invItemPreference = new ItemPreference();

        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = prefs.getString("item", "");
            if (Value == null) {
                throw new AssertionError();
            }
            if (!Value.isEmpty()) {
                tempList = invItemPreference.fetchAllItemData(EQuotation.this);
            }
        }

        // The loop does not break, so the last match wins: with id 5 at indexes 1 and 3, the
        // result is 3.
        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId)) tempStatus = tj;
        }

        return tempStatus;
    }

    //Refresh Product Data using productId based on Delivery Date
    @Override
    public void onDDateRefresh(String pId, String pPos, String pDDate) {
        // Callback when one line's delivery date changes. mItemAList is reloaded so that pPos
        // indexes the stored cart, and the date is converted before that line is refreshed.
        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EQuotation.this));

        String changedDDate = changeGDateDateFormat(pDDate);
        refreshProductData(changedDDate, pId, pPos);
    }

    /**
     * Called when the customer popup closes without a choice; it allows the popup to open again.
     */
    @Override
    public void onCustomer() {
        cliPopupStatus = "";
    }

    //Show the chosen customer's details
    @Override
    public void onCustomer(String cliId, String cliName, String cliCity, String cliAddr, String cliEmail, String cliMobile, String action) {
      // Allows the popup to open again, reloads the customer list so a newly added customer
      // appears in it, and keeps cliId to be sent as cli_id.
      cliPopupStatus = "";
      fetchCustomerData(uId);
      stBillToId = cliId;

        // Each detail row is shown only when its value is non-empty. An empty value hides the row,
        // and the hidden field keeps its earlier text, which the send handlers still read.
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

        // Only a newly added customer, and only when the session user id is "1", is offered to the
        // phone's contacts.
        if (action.equals("added") && uId.equalsIgnoreCase("1")) {
          saveContactAndPermission(cliMobile, cliName);
        }
    }

    //Save the contact when contact permissions are granted, otherwise request them
    public void saveContactAndPermission(String cvNumber, String cvName) {
        // With both contact permissions granted, the number is saved unless a contact already
        // matches it; the saved name is the customer name followed, in parentheses, by the app's
        // display name string and " - APP". Without them, both permissions are requested with code
        // 5 and nothing is saved now.
        String[] mPermission = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

        if (ContextCompat.checkSelfPermission(this, mPermission[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, mPermission[1]) == PackageManager.PERMISSION_GRANTED) {
            boolean exists = contactExists(this, cvNumber);
            if (!exists) {
                String tName = cvName + " (" + getString(R.string.display_name) + " - APP)";
                saveContactNumber(cvNumber, tName);
            }
        } else {
            // Both branches send the same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission[0])) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);
            }
        }
    }

    //To check contact already exists on the list
    private boolean contactExists(Context context, String cvNumber) {
        // PhoneLookup matches by phone number, so any existing contact with that number counts.
        // The cursor is closed either way.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(cvNumber));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);

        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }

    //Save a customer contact to the phone's contact list
    private void saveContactNumber(String cNumber, String cName) {

        // One batch inserts a raw contact with no account, then a name row and a mobile phone row
        // that point back to it through back reference 0, the result of the first operation. Any
        // failure is only logged.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        String displayName = cName;
        String mobileNumber = cNumber;

        if (displayName != null) {
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName).build());
        }

        if (mobileNumber != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNumber)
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
     * Shows a full-screen message that closes itself after 3000 ms (3 s), or sooner on an outside
     * tap.
     */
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
                if (!EQuotation.this.isFinishing()) {
                    // Show the alert popup
                    alertPopUp.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        tv_msg.setText(stTitle);
        // Delay the handler to dismiss the alert
        Handler handler = new Handler();
        // The Handler belongs to the calling thread's looper. The send callbacks run on the main
        // thread, so the dismissal is posted there.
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
                alertPopUp.dismiss(); // Close the popup immediately
            }
        });
    }

    /**
     * Asks for the keyboard for an enabled, focusable field. The request is posted so it runs
     * after the touch has given the field focus, and the disabled customer fields are skipped.
     */
    private void forceOpen(EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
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

    /**
     * Today's date as day, abbreviated month name and year; the month name follows the default
     * locale.
     */
    private String getLoginDate() {
        DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Before booking, fetches current stock for each cart product at its own date and writes it
     * into storage. A line whose quantity exceeds stock is set to 0 and marks the bill "Not
     * Available"; the screen then scrolls to the top, vibrates for 1000 ms and rebuilds the list
     * instead of booking. Otherwise getAllItem books with mItemAList.
     */
    private void checkCurrentProductData(String pDate, String pId) {
        // Reset so that only shortfalls found in this reply stop the booking.
        stockCondition = "";
        sRLayout.setRefreshing(true);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_by_date.php?product_date=" + pDate + "&product_id=" + pId + "&org_id=" + orgId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);

                        String curAvl = "0";
                        if (jsonObject.getString("stock_bal") != null) {
                            curAvl = jsonObject.getString("stock_bal");
                        }
                        String nexAvl = "0";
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
                        if (cItemPos != -1) {
                            PItemModel pItemModel = mItemAList.get(cItemPos);

                            // The quantity must be an integer string. Stock that does not parse
                            // counts as 0, so any positive quantity is then a shortfall.
                            int tempQty = Integer.valueOf(pItemModel.getItemQty());
                            int aQty = 0;
                            try {
                                aQty = Integer.parseInt(curAvl);
                            } catch (NumberFormatException nfe) {
                            }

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

                            // A quantity within stock is kept, and only the stock figures change.
                            // With stock 3 and quantity 5, the line drops to 0 and keeps 5 as its
                            // last quantity.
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
                                    // A line with a quantity of zero or less is set to "0" without
                                    // stopping the booking.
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
                sRLayout.setRefreshing(false);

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
                    // mItemAList is the list loaded when Book was pressed; the stock updates above
                    // were written to storage.
                    getAllItem(mItemAList, "book");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner stops and nothing is booked.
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
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(EQuotation.this);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 720 && resultCode == RESULT_OK) {
            String stItemId = data.getStringExtra("result");
            itemDetails(stItemId);
        } else if (requestCode == 721 && resultCode == RESULT_OK) {
            itemDetails("");
        } else {
            itemDetails("");
        }
    }

    /**
     * Formats a whole-number string with grouping. DecimalFormat applies the last group size in
     * the pattern to every group, so "1234567" becomes "1,234,567" and "2831" becomes "2,831".
     * Text that is not a number is returned unchanged.
     */
    private static String sudeshFormatValue(String initialValue) {
        String formattedValue = "";
        try {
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

        // The serial number is the bill start plus one; a non-numeric start leaves 1.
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

        priceDetails(stTaxType, stDisType);
    }
}
