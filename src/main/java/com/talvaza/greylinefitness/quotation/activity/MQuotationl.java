/*
 * Lists a user's quotations from the backend in a RecyclerView, filtered by three radio buttons:
 * booked (an empty type), "unbook", and "deleted" (trash). It also offers a debounced keyword
 * search shown in a second RecyclerView, a sort menu, pull-to-refresh, and paging once at least 50
 * rows are loaded. The filter, search text and sort label are kept in the "pidata" preferences.
 * checkLastActivityAndSetData reads them back before the first load and after the search is
 * cleared. Duplicating a quotation is a chain of requests, each started from the previous
 * response: onDuplicate, fetchBillData(String), fetchItemData, onFetchProduct, getAllItem,
 * conBillDetails, then dupicateRefresh.
 */
package com.talvaza.greylinefitness.quotation.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.ftime.GTextView;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.other.Backend;
import com.talvaza.greylinefitness.other.JSONParserVolley;
import com.talvaza.greylinefitness.other.UtilityService;
import com.talvaza.greylinefitness.quotation.Refresh;
import com.talvaza.greylinefitness.quotation.adapter.MQuotationAdapter;
import com.talvaza.greylinefitness.quotation.model.BillItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself into each MQuotationAdapter it creates, as the Refresh implementation whose
 * onRefresh reloads the current view and whose onDuplicate starts the copy chain.
 */
public class MQuotationl extends AppCompatActivity implements Refresh {

    TextView tv_count,internet_not;
    RelativeLayout lv_edit;
    RadioButton rb_booked,rb_unbooked,rb_deleted;
    SwipeRefreshLayout sRLayout;
    RecyclerView mLRView,mSRView;
    /**
     * piType, piFav, piSKey and piSort hold the values last read from "pidata" by
     * checkLastActivityAndSetData. ordBy and ordKey are the order_by and order_var values set by
     * fetchBillData's sort switch; loadNextpage and fetchSearchData use locals of the same names
     * instead.
     */
    String piType="",piSKey="",piSort="", piFav = "",ordBy="",ordKey="";
    boolean isNetAvailable;
    MQuotationAdapter mLAdapter,mSAdapter;
    RecyclerView.LayoutManager mLlManager,mSlManager;
    EditText ed_search;
    ImageView iv_search;
    ProgressDialog pd;
    /**
     * BillApi holds the last list URL built by fetchBillData(String, String), loadNextpage or
     * fetchSearchData. The prd fields are scratch values that getAllItem overwrites for each
     * product before appending its record.
     */
    String BillApi = "",prdId="",prdCode="",prdModel="",prdName="",prdImage="",prdQty="",prdSPrice="",prdSpec="",prdDDate="",prdStock="",prdNStock="";
    ArrayList<BillItem> mLArrayList = new ArrayList<>();
    /**
     * Page of the main list last requested; fetchBillData resets it to 1 and the load-more
     * callback increments it before calling loadNextpage.
     */
    int currentPage=1;
    /**
     * Paging guard: empty means the load-more listener may request another page, "one time" means
     * a page is pending or the last page request failed.
     */
    String oneTime="";
    ProgressBar pb_search;
    ArrayList<BillItem> mSArrayList = new ArrayList<>();
    /**
     * mBType is the list type sent as the type parameter: "" (booked, left out of the URL),
     * "unbook" or "deleted". mFType adds favorite= to URLs only when it equals "1". st_sortby is a
     * menu title such as "Buyer Name Asc", or empty for server order.
     */
    String uId="",uName="",uMobile="",mBType="unbook",mFType="",st_sortby="";
    /**
     * When true, fetchBillData and loadNextpage request the trash endpoint instead of
     * manage_bill.php; the deleted button and a restored "deleted" typePI set it, and the booked
     * and unbooked buttons clear it.
     */
    boolean isTrash=false;
    /**
     * Source quotation values filled by fetchBillData(String) and posted by conBillDetails, except
     * quo_header, which is cleared there but replaced by a fixed "QUOTATION" in the post.
     */
    String quo_header="",quo_note="",quo_dis_type="",quo_dis_amt="",quo_tax_1="",quo_tax_v_1="";
    /**
     * stBillProdDetails is the '~' and '|' product string built by getAllItem. stBillMDelDate is
     * sent as multi_del_date and is not reassigned in this class.
     */
    String stBillProdDetails="",stBillMDelDate="0", account_name="", account_no="", bank_name="", ifsc_code="", micr_code="", branch="";
    String com_name="",com_tax_no="",com_add1="",com_add2="",com_mob_no="",com_phn_no="",com_email="",com_website="";
    String tax_amount="",discount_amount="",quo_total="";


    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mquotation);

        internet_not = findViewById(R.id.internet_not);
        tv_count = findViewById(R.id.tv_count);
        pd = new ProgressDialog(this);


        // The session preferences supply the user id sent with list requests, and the name and
        // mobile used for the contact person of a duplicated quotation; missing keys become empty
        // strings.
        SharedPreferences session = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        uId = session.getString("uId", "");
        uName = session.getString("uName", "");
        uMobile = session.getString("uMobile", "");

        SharedPreferences getTitle = getSharedPreferences("Quotation", Context.MODE_PRIVATE);
        String channel = getTitle.getString("quotation", "");
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull makes a theme without an action bar fail here with NullPointerException
        // rather than at a later call.
        Objects.requireNonNull(actionBar).setTitle(channel);

        // Asks GTextView.scanForTextViewWithText for a view showing "Quotation" and sets the app
        // font from assets on the view handed to the callback.
        GTextView.scanForTextViewWithText(this, "Quotation", title -> {
            String gFont = "fonts/app_font.ttf";
            AssetManager mgr = getAssets();
            Typeface tf = Typeface.createFromAsset(mgr, gFont);
            title.setTypeface(tf);});

        lv_edit = findViewById(R.id.lv_edit);
        sRLayout = findViewById(R.id.s_refresh_layout);
        sRLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        mLRView = findViewById(R.id.list_rec_view);
        mLlManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLRView.setLayoutManager(mLlManager);


        ed_search = findViewById(R.id.ed_search);
        pb_search = findViewById(R.id.pb_search);
        iv_search = findViewById(R.id.iv_search);
        // Search starts idle, with the clear icon and the progress spinner hidden until the text
        // watcher shows one of them.
        ed_search.clearFocus();
        iv_search.setVisibility(View.GONE);
        pb_search.setVisibility(View.GONE);

        mSArrayList = new ArrayList<>();
        mSRView = findViewById(R.id.src_rec_view);
        mSlManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSRView.setLayoutManager(mSlManager);

        rb_booked = findViewById(R.id.rb_booked);
        rb_unbooked = findViewById(R.id.rb_unbooked);
        rb_deleted = findViewById(R.id.rb_deleted);

        // Tapping the edit area opens EQuotation; this list is not reloaded on return, since
        // onStart, onRestart and onResume only update the offline banner.
        lv_edit.setOnClickListener(v -> startActivity(new Intent(MQuotationl.this, EQuotation.class)));

        // Each filter button checks itself and unchecks the other two. It stores typePI and clears
        // typeFav so the choice survives a restart, then reloads: a non-empty search box reruns
        // the search with the new type, otherwise the main list is rebuilt from page 1.
        rb_deleted.setOnClickListener(v -> {
            rb_booked.setChecked(false);
            rb_unbooked.setChecked(false);
            rb_deleted.setChecked(true);

            // fetchBillData chooses the trash request from isTrash alone, while fetchSearchData
            // does not read isTrash and sends type=deleted to manage_bill.php.
            mBType = "deleted";
            mFType = "";
            isTrash=true;
            SharedPreferences sharedPref = getSharedPreferences("pidata", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("typePI", "deleted");
            editor.putString("typeFav", "");
            editor.apply();
            sRLayout.setRefreshing(true);
            String str_search = ed_search.getText().toString().trim();
            if (!str_search.equals("")) {
                fetchSearchData(uId, mBType, str_search);

            } else {
                // An adapter over an empty list is set first so the old rows vanish at once;
                // fetchBillData replaces it again on entry and on response.
                mLArrayList = new ArrayList<>();
                mLAdapter = new MQuotationAdapter(MQuotationl.this, mLArrayList, MQuotationl.this, mBType,mFType,mLRView);
                mLRView.setAdapter(mLAdapter);
                fetchBillData(uId,mBType);
            }
        });

        rb_booked.setOnClickListener(v -> {
            rb_booked.setChecked(true);
            rb_unbooked.setChecked(false);
            rb_deleted.setChecked(false);

            // Booked is the empty type, so the URL builders leave out the type parameter entirely.
            mBType = "";
            mFType = "";
            isTrash=false;
            SharedPreferences sharedPref = getSharedPreferences("pidata", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("typePI", "");
            editor.putString("typeFav", "");
            editor.apply();
            sRLayout.setRefreshing(true);
            String str_search = ed_search.getText().toString().trim();

            if (!str_search.equals("")) {
                fetchSearchData(uId, mBType, str_search);

            } else {
                mLArrayList = new ArrayList<>();
                mLAdapter = new MQuotationAdapter(MQuotationl.this, mLArrayList, MQuotationl.this, mBType,mFType,mLRView);
                mLRView.setAdapter(mLAdapter);
                fetchBillData(uId,mBType);
            }
        });

        rb_unbooked.setOnClickListener(v -> {
            rb_booked.setChecked(false);
            rb_unbooked.setChecked(true);
            rb_deleted.setChecked(false);

            mBType = "unbook";
            mFType = "";
            isTrash=false;
            SharedPreferences sharedPref = getSharedPreferences("pidata", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("typePI", "unbook");
            editor.putString("typeFav", "");
            editor.apply();
            sRLayout.setRefreshing(true);
            String str_search = ed_search.getText().toString().trim();

            if (!str_search.equals("")) {
                fetchSearchData(uId, mBType, str_search);

            } else {
                mLArrayList = new ArrayList<>();
                mLAdapter = new MQuotationAdapter(MQuotationl.this, mLArrayList, MQuotationl.this, mBType,mFType,mLRView);
                mLRView.setAdapter(mLAdapter);
                fetchBillData(uId,mBType);
            }

        });

        // A search runs only after a pause in typing; the watcher also switches between the search
        // list and the main list.
        ed_search.addTextChangedListener(new TextWatcher() {
            // Replaced on every edit, because a cancelled Timer cannot schedule new tasks.
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Debounce: search only after the user stops typing for DELAY ms
                timer.cancel();

                iv_search.setVisibility(View.GONE);
                pb_search.setVisibility(View.VISIBLE);

                // Example: typing "ab" quickly schedules a task after 'a', cancels it on 'b' and
                // schedules another, so a single search runs 1000 ms after 'b'.
                timer = new Timer();
                final long DELAY = 1000;
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {

                                // Runs on the Timer's own background thread, so every view change
                                // below goes through runOnUiThread. The text is read again here so
                                // the search uses what is in the box when the delay ends.
                                String str_search = ed_search.getText().toString().trim();
                                if (!str_search.equals("")) {
                                    runOnUiThread(() -> {

                                        mSRView.setVisibility(View.VISIBLE);
                                        mLRView.setVisibility(View.GONE);
                                        tv_count.setText("Result (" + 0 + ")");
                                        sRLayout.setRefreshing(true);
                                        SharedPreferences sharedPref = getSharedPreferences("pidata", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        // Saved so checkLastActivityAndSetData can put the keyword
                                        // back in the box.
                                        editor.putString("searchPI", str_search);
                                        editor.apply();
                                        fetchSearchData(uId, mBType, str_search);

                                        // The icon swap happens as soon as the request is queued,
                                        // not when it finishes; the refresh spinner is what tracks
                                        // the request itself.
                                        iv_search.setVisibility(View.VISIBLE);
                                        pb_search.setVisibility(View.GONE);
                                    });

                                } else {
                                    runOnUiThread(() -> {
                                        sRLayout.setRefreshing(false);
                                        SharedPreferences sharedPref = getSharedPreferences("pidata", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("searchPI", "");
                                        editor.apply();
                                        iv_search.setVisibility(View.GONE);
                                        pb_search.setVisibility(View.GONE);

                                        // Empty text returns to the main list;
                                        // checkLastActivityAndSetData rereads typePI and sortPI
                                        // and reloads through onRefresh.
                                        mSRView.setVisibility(View.GONE);
                                        mLRView.setVisibility(View.VISIBLE);
                                        checkLastActivityAndSetData();
                                        tv_count.setText("Result (" + 0 + ")");
                                    });
                                }

                            }
                        },
                        DELAY
                );

            }
        });

        // Returning false lets the EditText still handle the touch itself, placing the cursor and
        // taking focus.
        ed_search.setOnTouchListener((v, event) -> {
            forceOpen(ed_search);
            return false;
        });

        // Clearing the text fires the watcher, whose empty branch switches back to the main list
        // after the 1000 ms delay.
        iv_search.setOnClickListener(v -> {
            tv_count.setText("Result (" + 0 + ")");
            ed_search.setText("");
        });


        // The first load happens only when a connection is found; otherwise the banner stays up
        // until a pull-to-refresh finds one.
        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());

        // Rechecks connectivity on each pull. Offline shows the banner and stops the spinner at
        // once; online reruns the search or reloads the main list from page 1.
        sRLayout.setOnRefreshListener(() -> {

            isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
            if (!isNetAvailable) {
                internet_not.setVisibility(View.VISIBLE);
                sRLayout.setRefreshing(false);
            } else {
                internet_not.setVisibility(View.GONE);

                String str_search = ed_search.getText().toString().trim();
                if (!str_search.equals("")) {

                    fetchSearchData(uId, mBType, str_search);


                } else {

                    mLArrayList = new ArrayList<>();
                    mLAdapter = new MQuotationAdapter(MQuotationl.this, mLArrayList, MQuotationl.this, mBType,mFType,mLRView);
                    mLRView.setAdapter(mLAdapter);
                    fetchBillData(uId,mBType);
                }
            }
        });

        if (!isNetAvailable) {
            internet_not.setVisibility(View.VISIBLE);
            sRLayout.setRefreshing(false);
        } else {
            internet_not.setVisibility(View.GONE);
            checkLastActivityAndSetData();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart, onRestart and onResume only refresh the offline banner; none of them reloads
        // data.
        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
        if (!isNetAvailable) {
            internet_not.setVisibility(View.VISIBLE);
            sRLayout.setRefreshing(false);
        } else {
            internet_not.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
        if (!isNetAvailable) {
            internet_not.setVisibility(View.VISIBLE);
            sRLayout.setRefreshing(false);
        } else {
            internet_not.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());
        if (!isNetAvailable) {
            // Unlike onStart and onRestart, this path leaves the refresh spinner as it is.
            internet_not.setVisibility(View.VISIBLE);
        } else {
            internet_not.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the filter from "pidata". The typePI default is the current mBType. typeFav "1"
     * leaves the radio buttons and mBType untouched. Any typePI other than "deleted" or "unbook"
     * maps to booked (""); "deleted" also sets isTrash. The saved sort label is restored.
     */
    private void checkLastActivityAndSetData() {

        SharedPreferences sharedPrefData = getSharedPreferences("pidata", Context.MODE_PRIVATE);
        // With no saved typePI the current mBType is kept, which is "unbook" on a fresh start.
        piType = sharedPrefData.getString("typePI", mBType);
        piFav = sharedPrefData.getString("typeFav", "");
        piSKey = sharedPrefData.getString("searchPI", "");
        piSort = sharedPrefData.getString("sortPI", "");
        st_sortby = piSort;

        if (!piFav.equalsIgnoreCase("1")) {

            // Restoring "unbook" or booked does not clear isTrash; only the booked and unbooked
            // buttons do.
            if (piType.equals("deleted")) {
                rb_booked.setChecked(false);
                rb_unbooked.setChecked(false);
                rb_deleted.setChecked(true);
                mBType="deleted";
                isTrash=true;
            } else if (piType.equals("unbook")) {
                rb_booked.setChecked(false);
                rb_unbooked.setChecked(true);
                rb_deleted.setChecked(false);
                mBType="unbook";
            } else {
                rb_booked.setChecked(true);
                rb_unbooked.setChecked(false);
                rb_deleted.setChecked(false);
                mBType="";
            }
        }
        if (!piSKey.isEmpty()) {

            // setText fires the text watcher, which schedules its own search 1000 ms later in
            // addition to the one started by onRefresh below.
            ed_search.setText(piSKey);
            ed_search.requestFocus();
            ed_search.selectAll();
        }

        // Posted so the spinner and load run later from the view's message queue, after the
        // current call and pending layout work.
        sRLayout.post(() -> {
            sRLayout.setRefreshing(true);
            onRefresh();
        });
    }

    /**
     * Always restarts from page 1 with a fresh list and adapter, and paging is allowed again. The
     * sort parameters are added only when st_sortby is non-empty.
     */
    @SuppressLint("SetTextI18n")
    private void fetchBillData(String uId,String mType) {
        mSRView.setVisibility(View.GONE);
        mLRView.setVisibility(View.VISIBLE);
        // Clearing oneTime here lets a new list page again even if the previous list's last page
        // request failed.
        currentPage=1;
        oneTime="";
        mLArrayList = new ArrayList<>();

        tv_count.setText("Result (" + 0 + ")");
        mLAdapter = new MQuotationAdapter(MQuotationl.this, mLArrayList, MQuotationl.this, mBType,mFType,mLRView);
        mLRView.setAdapter(mLAdapter);

                // Maps the sort label to order_by and order_var; for example, "Delivery Date Desc"
                // gives order_by=desc and order_var=quo_delivery_date. This switch has no default
                // branch, so a label matching no case leaves ordBy and ordKey at their previous
                // values.
                switch (st_sortby) {
                    case "PI No. Asc":
                        ordBy = "asc";
                        ordKey = "id";
                        break;
                    case "PI No. Desc":
                        ordBy = "desc";
                        ordKey = "id";
                        break;
                    case "Buyer Name Asc":
                        ordBy = "asc";
                        ordKey = "cli_name";
                        break;
                    case "Buyer Name Desc":
                        ordBy = "desc";
                        ordKey = "cli_name";
                        break;
                    case "Delivery Date Asc":
                        ordBy = "asc";
                        ordKey = "quo_delivery_date";
                        break;
                    case "Delivery Date Desc":
                        ordBy = "desc";
                        ordKey = "quo_delivery_date";
                        break;
                }

        // Trash requests carry only the page number, without u_id, type, sort or favorite
        // parameters.
        if(isTrash){
            BillApi = Backend.url() + "api/trash_bill.php?page=" + currentPage;

        } else if(mFType.equalsIgnoreCase("1")){
            if (!st_sortby.isEmpty()) {
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + currentPage + "&order_by="+ordBy+"&order_var="+ordKey+"&favorite="+mFType;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + currentPage + "&order_by="+ordBy+"&order_var="+ordKey+"&favorite="+mFType;
                }

            }else{
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + currentPage+"&favorite="+mFType;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + currentPage+"&favorite="+mFType;
                }
            }
        }else{
            if (!st_sortby.isEmpty()) {
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + currentPage + "&order_by="+ordBy+"&order_var="+ordKey;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + currentPage + "&order_by="+ordBy+"&order_var="+ordKey;
                }

            }else{
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + currentPage;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + currentPage;
                }
            }
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(BillApi, response -> {
            // A record missing any key read with getString throws JSONException; that record is
            // skipped and the rest are still added.
            for (int th = 0; th < response.length(); th++) {
                try {
                    JSONObject json = response.getJSONObject(th);
                    String billId = json.getString("id");
                    String billUId = json.getString("u_id");
                    String bill_header = json.getString("quo_header");
                    String bill_sr_no = json.getString("id");
                    String bill_date = json.getString("quo_date");
                    String bill_del_date = json.getString("quo_delivery_date");
                    String bill_to_name = json.getString("cli_name");
                    String bill_to_phone_no = json.getString("cli_phone_no");
                    String bill_cli_address = json.getString("cli_address");
                    String bill_cli_city = json.getString("cli_city");
                    String bill_gym_area = json.getString("cli_gym_area");
                    String bill_total = json.getString("quo_total");
                    // product_count and fav_status are optional and default to "N/A" and an empty
                    // string.
                    String bill_item = "N/A";
                    if (json.has("product_count")) {
                        bill_item = json.getString("product_count");
                    }

                    String bill_Suffix = "1";
                    // org.json gives the text "null" for a JSON null, so a null pi_suffix becomes
                    // "1"; a missing pi_suffix throws and skips the record.
                    if (!json.getString("pi_suffix").equals("null")) {
                        bill_Suffix = json.getString("pi_suffix");
                    }

                    String log_by = json.getString("logby_username");
                    String fav_Status = "";
                    if (json.has("fav_status")){
                        fav_Status = json.getString("fav_status");
                    }



                    BillItem billItem = new BillItem(billId, billUId, bill_header, bill_date, bill_del_date, bill_sr_no, bill_to_name, bill_to_phone_no, bill_cli_address, bill_cli_city, bill_gym_area, bill_total,bill_Suffix, bill_item, log_by,fav_Status);
                    mLArrayList.add(billItem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // A new adapter is built around the filled list instead of notifying the old one, so
            // the load-more listener has to be set on it again, as done just below.
            mLAdapter = new MQuotationAdapter(MQuotationl.this, mLArrayList, MQuotationl.this, mBType,mFType,mLRView);
            mLRView.setAdapter(mLAdapter);
            tv_count.setText("Result (" + mLArrayList.size() + ")");
            sRLayout.setRefreshing(false);

            mLAdapter.setLoadMoreListener(() -> {
                // A null entry shows the loading row until the next page arrives
                if (mLArrayList.size() > 49 && oneTime.equals("")) {
                    oneTime = "one time";
                    mLArrayList.add(null);
                    mLAdapter.notifyItemInserted(mLArrayList.size() - 1);

                    // After 3000 ms the placeholder is removed. notifyItemRemoved uses the size
                    // after removal, which is the placeholder's old index: 50 rows plus the null
                    // at index 50 give index 50.
                    new Handler().postDelayed(() -> {
                        mLArrayList.remove(mLArrayList.size() - 1);
                        mLAdapter.notifyItemRemoved(mLArrayList.size());
                        ++currentPage;
                        // mType is the type captured when this list was fetched, so page requests
                        // keep that filter, while isTrash, st_sortby and mFType are read when the
                        // page URL is built.
                        loadNextpage(currentPage,uId,mType);
                    }, 3000);
                }
            });

        }, error -> {
            // Any error, including an unreachable server, is reported as no data, and the empty
            // adapter stays set.
            sRLayout.setRefreshing(false);
            Toast.makeText(MQuotationl.this, "No Data Found!", Toast.LENGTH_SHORT).show();
        });

        // Each attempt may take 50000 ms; retry rethrows the error, so a failed attempt is not
        // retried whatever count is reported.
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
     * Appends the next page to mLArrayList. A successful response resets oneTime so a later scroll
     * can request another page. An error response leaves oneTime set to "one time", so the
     * load-more listener stops requesting pages of this list (the next fetchBillData clears it),
     * and the toast treats this as the end of the data.
     */
    private void loadNextpage(final int nextpage,String uId,String mType) {
        // Locals shadow the ordBy and ordKey fields, so this method never changes them.
        String ordBy = "";
        String ordKey = "";

        switch (st_sortby) {
            case "PI No. Asc":
                ordBy = "asc";
                ordKey = "id";
                break;
            case "PI No. Desc":
                ordBy = "desc";
                ordKey = "id";
                break;
            case "Buyer Name Asc":
                ordBy = "asc";
                ordKey = "cli_name";
                break;
            case "Buyer Name Desc":
                ordBy = "desc";
                ordKey = "cli_name";
                break;
            case "Delivery Date Asc":
                ordBy = "asc";
                ordKey = "quo_delivery_date";
                break;
            case "Delivery Date Desc":
                ordBy = "desc";
                ordKey = "quo_delivery_date";
                break;
            // An unrecognised label is cleared in the field itself, so later requests send no sort
            // parameters.
            default:
                st_sortby = "";
                break;
        }

        if(isTrash){
            // Uses the currentPage field, which the load-more callback has already advanced to the
            // value passed as nextpage.
            BillApi = Backend.url() + "api/trash_bill.php?page=" + currentPage;
        } else if(mFType.equalsIgnoreCase("1")){
            if (!st_sortby.isEmpty()) {
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + nextpage + "&order_by="+ordBy+"&order_var="+ordKey + "&favorite="+mFType;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + nextpage + "&order_by="+ordBy+"&order_var="+ordKey + "&favorite="+mFType;
                }

            }else{
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + nextpage + "&favorite="+mFType;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + nextpage + "&favorite="+mFType;
                }
            }
        } else{
            if (!st_sortby.isEmpty()) {
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + nextpage + "&order_by="+ordBy+"&order_var="+ordKey;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + nextpage + "&order_by="+ordBy+"&order_var="+ordKey;
                }
            }else{
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + nextpage;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + nextpage;
                }
            }
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(BillApi, response -> {
            // Reset first so the next scroll to the end can ask for the following page, even when
            // this page is empty.
            oneTime = "";
            for (int th = 0; th < response.length(); th++) {
                try {
                    JSONObject json = response.getJSONObject(th);
                    String billId = json.getString("id");
                    String billUId = json.getString("u_id");
                    String bill_header = json.getString("quo_header");
                    String bill_sr_no = json.getString("id");
                    String bill_date = json.getString("quo_date");
                    String bill_del_date = json.getString("quo_delivery_date");
                    String bill_to_name = json.getString("cli_name");
                    String bill_to_phone_no = json.getString("cli_phone_no");
                    String bill_cli_address = json.getString("cli_address");
                    String bill_cli_city = json.getString("cli_city");
                    String bill_gym_area = json.getString("cli_gym_area");
                    String bill_total = json.getString("quo_total");

                    String bill_Suffix = "1";
                    if (!json.getString("pi_suffix").equals("null")) {
                        bill_Suffix = json.getString("pi_suffix");
                    }
                    String bill_item = "N/A";
                    if (json.has("product_count")) {
                        bill_item = json.getString("product_count");
                    }
                    String log_by = json.getString("logby_username");
                    String fav_Status = "";
                    if (json.has("fav_status")){
                        fav_Status = json.getString("fav_status");
                    }


                    BillItem billItem = new BillItem(billId, billUId, bill_header, bill_date, bill_del_date, bill_sr_no, bill_to_name, bill_to_phone_no, bill_cli_address, bill_cli_city, bill_gym_area, bill_total,bill_Suffix, bill_item, log_by,fav_Status);
                    mLArrayList.add(billItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The count shows the running total across pages, for example 50 and then 100, and the
            // adapter is notified because rows were appended to the list it holds.
            tv_count.setText("Result (" + mLArrayList.size() + ")");
            mLAdapter.notifyDataSetChanged();
            mLAdapter.setLoaded();


        }, error -> {
            Toast.makeText(getApplicationContext(), "Loading data completed", Toast.LENGTH_LONG).show();
        });

        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // The timeout here is 500000 ms per attempt, ten times the first-page value; retry
                // still rethrows, so there is one attempt.
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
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
     * Runs a keyword search into the second RecyclerView, always asking for page 1 only, so search
     * results are not paged. Sort and favorite rules match fetchBillData, but isTrash is not
     * consulted, so the deleted tab searches manage_bill.php with type=deleted.
     */
    private void fetchSearchData(String uId,String mType, String sKey) {
        mSRView.setVisibility(View.VISIBLE);
        mLRView.setVisibility(View.GONE);
        int currentSrctPage=1;
        // A fresh empty list and adapter clear the previous results before the request is sent.
        mSArrayList = new ArrayList<>();
        mSAdapter = new MQuotationAdapter(MQuotationl.this, mSArrayList, MQuotationl.this, mBType,mFType,mLRView);
        mSRView.setAdapter(mSAdapter);

        String ordBy = "";
        String ordKey = "";

            switch (st_sortby) {
                case "PI No. Asc":
                    ordBy = "asc";
                    ordKey = "id";
                    break;
                case "PI No. Desc":
                    ordBy = "desc";
                    ordKey = "id";
                    break;
                case "Buyer Name Asc":
                    ordBy = "asc";
                    ordKey = "cli_name";
                    break;
                case "Buyer Name Desc":
                    ordBy = "desc";
                    ordKey = "cli_name";
                    break;
                case "Delivery Date Asc":
                    ordBy = "asc";
                    ordKey = "quo_delivery_date";
                    break;
                case "Delivery Date Desc":
                    ordBy = "desc";
                    ordKey = "quo_delivery_date";
                    break;
                default:
                    st_sortby = "";
                    break;
            }
        // Uri.encode percent-encodes the keyword, so "gym mat" is sent as keyword=gym%20mat and
        // characters such as '&' cannot split the query.
        if(mFType.equalsIgnoreCase("1")){
            if (!st_sortby.isEmpty()) {
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + currentSrctPage + "&keyword="+Uri.encode(sKey)+"&order_by="+ordBy+"&order_var="+ordKey+"&favorite="+mFType;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + currentSrctPage + "&keyword="+Uri.encode(sKey)+"&order_by="+ordBy+"&order_var="+ordKey+"&favorite="+mFType;
                }

            }else{
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + currentSrctPage + "&keyword="+Uri.encode(sKey)+"&favorite="+mFType;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + currentSrctPage + "&keyword="+Uri.encode(sKey)+"&favorite="+mFType;
                }
            }
        }else{
            if (!st_sortby.isEmpty()) {
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + currentSrctPage + "&keyword="+Uri.encode(sKey)+"&order_by="+ordBy+"&order_var="+ordKey;
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + currentSrctPage + "&keyword="+Uri.encode(sKey)+"&order_by="+ordBy+"&order_var="+ordKey;
                }

            }else{
                if(!mType.isEmpty()){
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&type="+mType+"&page=" + currentSrctPage + "&keyword="+Uri.encode(sKey);
                }else{
                    BillApi = Backend.url() + "api/manage_bill.php?u_id=" + uId + "&page=" + currentSrctPage + "&keyword="+Uri.encode(sKey);
                }
            }
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(BillApi, response -> {
            for (int th = 0; th < response.length(); th++) {
                try {
                    JSONObject json = response.getJSONObject(th);
                    String billId = json.getString("id");
                    String billUId = json.getString("u_id");
                    String bill_header = json.getString("quo_header");
                    String bill_sr_no = json.getString("id");
                    String bill_date = json.getString("quo_date");
                    String bill_del_date = json.getString("quo_delivery_date");
                    String bill_to_name = json.getString("cli_name");
                    String bill_to_phone_no = json.getString("cli_phone_no");
                    String bill_cli_address = json.getString("cli_address");
                    String bill_cli_city = json.getString("cli_city");
                    String bill_gym_area = json.getString("cli_gym_area");
                    String bill_total = json.getString("quo_total");

                    String bill_Suffix = "1";
                    if (!json.getString("pi_suffix").equals("null")) {
                        bill_Suffix = json.getString("pi_suffix");
                    }
                    String bill_item = "N/A";
                    if (json.has("product_count")) {
                        bill_item = json.getString("product_count");
                    }
                    String log_by = json.getString("logby_username");

                    String fav_Status = "";
                    if (json.has("fav_status")){
                        fav_Status = json.getString("fav_status");
                    }
                    BillItem billItem = new BillItem(billId, billUId, bill_header, bill_date, bill_del_date, bill_sr_no, bill_to_name, bill_to_phone_no, bill_cli_address, bill_cli_city, bill_gym_area, bill_total,bill_Suffix, bill_item, log_by,fav_Status);
                    mSArrayList.add(billItem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The results replace the adapter as a whole and set the count; a response with no
            // rows shows "Result (0)".
            mSAdapter = new MQuotationAdapter(MQuotationl.this, mSArrayList, MQuotationl.this, mBType,mFType,mLRView);
            mSRView.setAdapter(mSAdapter);
            tv_count.setText("Result (" + mSArrayList.size() + ")");
            sRLayout.setRefreshing(false);

        }, error -> sRLayout.setRefreshing(false));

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
        Backend.queue(this).add(jsonArrayRequest);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sor_menu, menu);
        return true;
    }

    /**
     * A sort item's title is the sort label: it is kept as "sortPI" and the list reloads in that order.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that open a submenu go to the default handling, so only leaf items change the
        // sort.
        if (item.hasSubMenu()) {
            return super.onOptionsItemSelected(item);
        }
        // Any leaf item's title becomes the label. fetchSearchData and loadNextpage turn a title
        // matching no sort case into empty, while fetchBillData keeps the previous order values
        // for it.
        st_sortby = item.getTitle().toString();
        // Saved so checkLastActivityAndSetData restores it as st_sortby.
        getSharedPreferences("pidata", Context.MODE_PRIVATE).edit().putString("sortPI", st_sortby).apply();
        onRefresh();
        return true;
    }

    private void forceOpen(EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            // Posted so the keyboard request runs after the touch has been handled and the field
            // has focus.
            editText.post(() -> ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
        }
    }


    @Override
    public void onRefresh() {
        // Also reachable through the Refresh interface. A non-empty search box reruns the search;
        // otherwise the main list restarts from page 1.
        sRLayout.setRefreshing(true);
        String str_search = ed_search.getText().toString().trim();

        if (!str_search.equals("")) {
            fetchSearchData(uId,mBType, str_search);

        } else {
            mLArrayList = new ArrayList<>();
            mLAdapter = new MQuotationAdapter(MQuotationl.this, mLArrayList, MQuotationl.this, mBType,mFType,mLRView);
            mLRView.setAdapter(mLAdapter);
            fetchBillData(uId,mBType);
        }
    }

    @Override
    public void onDuplicate(String billId) {
        // Duplicating is a chain of requests, each started only from the previous step's response;
        // an error in the first two steps just closes the dialog.
        fetchBillData(billId);
    }

    /**
     * Overload taking one id: loads one quotation's header, company and bank data for copying, not
     * the list.
     */
    private void fetchBillData(String bId){

        pd.setMessage("Data fetching...");
        pd.show();

        // Cleared first so a failed or empty response cannot carry values over from an earlier
        // duplicate.
        quo_header="";
        quo_note="";
        quo_dis_type="";
        quo_dis_amt="";
        quo_tax_1="";
        quo_tax_v_1="";

        com_name="";
        com_tax_no="";
        com_add1="";
        com_add2="";
        com_mob_no="";
        com_phn_no="";
        com_email="";
        com_website="";
        account_name="";
        account_no="";
        bank_name="";
        ifsc_code="";
        micr_code="";
        branch="";

        tax_amount="";
        discount_amount="";
        quo_total="";

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/manage_bill.php?id=" + bId, response -> {
            // Each element overwrites the same fields, so with several rows the last one wins. A
            // missing key stops that element there, keeping the fields already read.
            for (int th = 0; th < response.length(); th++) {
                try {
                    JSONObject json = response.getJSONObject(th);
                    com_name = json.getString("com_name");
                    // An empty company name is replaced so the copy always has one.
                    if(com_name.isEmpty()){
                        com_name="Demo Quotation";
                    }
                    com_tax_no = json.getString("com_tax_no");
                    com_add1 = json.getString("com_add1");
                    com_add2 = json.getString("com_add2");
                    com_mob_no = json.getString("com_mob_no");
                    com_phn_no = json.getString("com_phn_no");
                    com_email = json.getString("com_email");
                    com_website = json.getString("com_website");

                    quo_note = json.getString("quo_note");
                    quo_dis_type = json.getString("quo_dis_type");
                    quo_dis_amt = json.getString("quo_dis_amt");
                    quo_tax_1 = json.getString("quo_tax_1");
                    quo_tax_v_1 = json.getString("quo_tax_v_1");

                    tax_amount = json.getString("tax_amount");
                    discount_amount = json.getString("discount_amount");
                    quo_total = json.getString("quo_total");

                    account_name = json.getString("account_name");
                    account_no = json.getString("account_no");
                    bank_name = json.getString("bank_name");
                    ifsc_code = json.getString("ifsc_code");
                    micr_code = json.getString("micr_code");
                    branch = json.getString("branch");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Today's date, as yyyy-MM-dd, goes to bill_product.php as the date parameter, and
            // fetchItemData starts only after this response has set the header fields.
            String delDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            fetchItemData(bId,delDate);


        }, error -> pd.dismiss());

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

    private void fetchItemData(String qId,String delDate) {

        // The "Item" preferences are emptied first so the stored list holds only this quotation's
        // products.
        SharedPreferences summaryPref = getSharedPreferences("Item", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtPref = summaryPref.edit();
        edtPref.clear();
        edtPref.apply();

        ItemPreference mItemPref = new ItemPreference();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/bill_product.php?quo_id=" + qId+"&date="+delDate, response -> {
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

                    // All four price slots take the sell price.
                    String d_Price = json.getString("quo_p_sell_price");
                    String a_Price = json.getString("quo_p_sell_price");
                    String g_Price = json.getString("quo_p_sell_price");
                    String o_Price = json.getString("quo_p_sell_price");


                    // JSON nulls in the stock fields fall back to an empty color, zero stock and
                    // "N/A" dates.
                    String pColor = "";
                    if (!json.getString("stock_color").equals("null")) {
                        pColor = json.getString("stock_color");
                    }
                    String pCurStock = "0";
                    if (!json.getString("stock_bal").equals("null")) {
                        pCurStock = json.getString("stock_bal");
                    }
                    String pCurDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                    String pNxtStock = "0";
                    if (!json.getString("next_stock").equals("null")) {
                        pNxtStock = json.getString("next_stock");
                    }
                    String pNxtDate = "N/A";
                    if (!json.getString("next_avl").equals("null")) {
                        pNxtDate = json.getString("next_avl");
                    }
                    String pFutStock = "0";
                    if (!json.getString("next_stock2").equals("null")) {
                        pFutStock = json.getString("next_stock2");
                    }
                    String pFutDate = "N/A";
                    if (!json.getString("next_avl2").equals("null")) {
                        pFutDate = json.getString("next_avl2");
                    }



                    List<String> imgList=new ArrayList<String>();


                    // The image goes into imgList only if its name has at least one character
                    // after the last dot: "m.jpg" gives ".jpg" and is kept, "photo." gives "." and
                    // is not.
                    if (json.getString("quo_p_image").contains(".")) {

                        String result = json.getString("quo_p_image").substring(json.getString("quo_p_image").lastIndexOf("."));
                        if (result.length() >= 2) {
                            imgList.add(json.getString("quo_p_image"));
                        }
                    }



                    PItemModel nItem = new PItemModel(pId, pModel, pCode, pImage, pName, pSpec, pCurStock, pSPrice, pQty, pColor, pNxtStock, pNxtDate, pCurDate, pFutStock, pFutDate,d_Price,a_Price,g_Price,o_Price,imgList);
                    // ItemPreference stores the product; onFetchProduct later reads all stored
                    // items back.
                    mItemPref.newItemData(this, nItem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Called once after all rows, including when the response is an empty array.
            onFetchProduct();

        }, error -> pd.dismiss());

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

    public void onFetchProduct(){

        List<PItemModel> mItemAList;
        ItemPreference mItemPref = new ItemPreference();
        // The preference file is checked on disk before reading. No file, or an empty "item"
        // value, yields an empty list, so the copy gets no products.
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/Item.xml");

        if (f.exists()) {

            String Value;
            SharedPreferences sItem = getSharedPreferences("Item", Context.MODE_PRIVATE);
            Value = sItem.getString("item", "");

            if (!Value.isEmpty()) {
                mItemAList = new ArrayList<>(mItemPref.fetchAllItemData(this));

            } else {

                mItemAList = new ArrayList<>();
            }
        } else {
            mItemAList = new ArrayList<>();

        }
        getAllItem(mItemAList);
    }

    @SuppressLint("SimpleDateFormat")
    private void getAllItem(List<PItemModel> tempAList) {
        // prefix_1 is empty, so each record starts directly with the name.
        String prefix_1 = "";
        String prefix_2 = "~";
        String prefix_3 = "|";
        StringBuilder prodocust = new StringBuilder();

        for (PItemModel pItemModel : tempAList) {
            prdId = pItemModel.getItemId();
            prdCode = pItemModel.getItemCode();
            prdModel = pItemModel.getItemModel();
            // Only name and spec go through sudeshStringReplace; the other fields are appended as
            // they are.
            prdName = sudeshStringReplace(pItemModel.getItemName());
            prdImage = pItemModel.getItemImage_1();
            prdQty = pItemModel.getItemQty();
            prdSPrice = pItemModel.getItemSPrice();

            // A null or empty spec is sent as an empty field, keeping the field count the same.
            if (pItemModel.getItemSpec_1() != null && !pItemModel.getItemSpec_1().isEmpty()) {
                prdSpec = sudeshStringReplace(pItemModel.getItemSpec_1());

            } else {
                prdSpec = "";
            }

            prdStock = pItemModel.getItemCurStock();
            long cStock = 0;
            long cQty = 0;
            try {
                // A stock or quantity that is not a whole number counts as 0, so quantity "2.5"
                // with stock 10 gives remaining 10.
                cStock = Long.parseLong(prdStock);
            } catch (NumberFormatException nfe) {
            }
            try {
                cQty = Long.parseLong(prdQty);
            } catch (NumberFormatException nfe) {
            }
            // Remaining stock is stock minus quantity, and a shortfall keeps its sign. For
            // example, stock 3 and qty 5 give "-2"; stock 10 and qty 4 give "6".
            long rQty = cStock - cQty;
            if (rQty < 0) {
                prdNStock = "" + rQty;
                prdNStock = prdNStock.replaceAll("[^-.0-9]", "");
            } else {
                prdNStock = "" + rQty;
                prdNStock = prdNStock.replaceAll("[^.0-9]", "");
            }

            // Every record carries today's date, as yyyy-MM-dd, as its last field.
            prdDDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

            // One product per record: fields separated by '~', record ended by '|'
            prodocust.append(prefix_1).append(prdName).append(prefix_2).append(prdCode).append(prefix_2).append(prdSPrice).append(prefix_2).append(prdQty).append(prefix_2).append(prdSPrice).append(prefix_2).append(prdSpec).append(prefix_2).append(prdImage).append(prefix_2).append(prdId).append(prefix_2).append(prdModel).append(prefix_2).append(prdNStock).append(prefix_2).append(prdDDate).append(prefix_3);

        }

        // Example: name "Mat", code "M1", price "100", qty "2", empty spec, image "m.jpg", id "5",
        // model "X" and stock "10" give "Mat~M1~100~2~100~~m.jpg~5~X~8~", then today's date and
        // "|". The price appears twice, as the third and fifth fields; an empty list gives an
        // empty string.
        stBillProdDetails = "" + prodocust;
        // The fetch dialog closes here, and conBillDetails opens its own.
        pd.dismiss();

        conBillDetails();
    }

    private void conBillDetails() {

        // A local dialog shadows the pd field, so the fetch dialog and this one are separate
        // objects.
        ProgressDialog pd = new ProgressDialog(MQuotationl.this);
        pd.setMessage("Generating Bill");
        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Backend.url() + "api/add_bill.php", response -> {
            pd.dismiss();
            JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
            JSONObject json = jsonParserVolley.JSONParseVolley();
            try {
                // Success is signalled by the "error" field being the text "false"; anything else
                // shows the server's msg. A missing field throws JSONException and no message is
                // shown.
                if (json.getString("error").equals("false")) {
                    Toast.makeText(MQuotationl.this, "PI #" + json.getString("id") + " has been created successfully.", Toast.LENGTH_SHORT).show();
                    dupicateRefresh();
                } else {
                    Toast.makeText(MQuotationl.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> pd.dismiss()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                // The copy is created as unbooked, dated today for both quotation and delivery
                // date, with no client details and a fixed header.
                map.put("status", "unbook");
                map.put("u_id", uId);
                map.put("com_name", com_name);
                map.put("com_tax_no", com_tax_no);
                map.put("com_add1", com_add1);
                map.put("com_add2", com_add2);
                map.put("com_phn_no", com_phn_no);
                map.put("com_mob_no", com_mob_no);
                map.put("com_email", com_email);
                map.put("com_website", com_website);

                // The contact person is name and mobile together; for example, uName "A" and
                // uMobile "1" give "A(1)".
                map.put("com_cont_person", uName + "(" + uMobile + ")");

                String stquodeldate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                map.put("quo_header", "QUOTATION");
                map.put("quo_sr_no", "");
                map.put("quo_date", stquodeldate);
                map.put("quo_delivery_date", stquodeldate);

                map.put("cli_id", "");
                map.put("cli_name", "");
                map.put("cli_email", "");
                map.put("cli_phone_no", "");

                map.put("cli_address", "");

                map.put("cli_city", "");
                map.put("cli_gym_area", "");

                map.put("quo_note", quo_note);
                map.put("prodDetails", stBillProdDetails);

                map.put("account_name", account_name);
                map.put("account_no", account_no);
                map.put("bank_name", bank_name);
                map.put("ifsc_code", ifsc_code);
                map.put("micr_code", micr_code);
                map.put("branch", branch);

                map.put("quo_tax_1", quo_tax_1);
                map.put("quo_tax_v_1", quo_tax_v_1);

                map.put("quo_dis_type", quo_dis_type);
                map.put("quo_dis_amt", quo_dis_amt);

                map.put("tax_amount", tax_amount);
                map.put("discount_amount", discount_amount);
                map.put("quo_total", quo_total);
                map.put("multi_del_date", stBillMDelDate);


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
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(stringRequest);
    }

    private void dupicateRefresh() {

        // After a successful duplicate this empties the stored products, shows the list the copy
        // belongs in, and reloads it.
        SharedPreferences summaryPref = getSharedPreferences("Item", Context.MODE_PRIVATE);
        SharedPreferences.Editor edtPref = summaryPref.edit();
        edtPref.clear();
        edtPref.apply();

        // Any mBType other than "unbook", including "deleted", checks the booked button; mBType
        // itself is not changed and is saved as typePI.
        if(mBType.equalsIgnoreCase("unbook")){
            rb_unbooked.setChecked(true);
            rb_booked.setChecked(false);
        }
        else{
            rb_unbooked.setChecked(false);
            rb_booked.setChecked(true);
        }
        rb_deleted.setChecked(false);

        SharedPreferences sharedPref = getSharedPreferences("pidata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("typePI", mBType);
        editor.putString("typeFav", "");
        editor.apply();
        sRLayout.setRefreshing(true);
        String str_search = ed_search.getText().toString().trim();

        // With a search active, clearing the box lets the text watcher switch back to the main
        // list and reload it after 1000 ms; otherwise the list is reloaded here directly.
        if (!str_search.equals("")) {
            ed_search.setText("");
            hideKeyBoard();
        } else {
            mLArrayList = new ArrayList<>();
            mLAdapter = new MQuotationAdapter(MQuotationl.this, mLArrayList, MQuotationl.this, mBType,mFType,mLRView);
            mLRView.setAdapter(mLAdapter);

            fetchBillData(uId,mBType);
        }
    }

    // Removes the '~' and '|' separators used in the product record format
    public static String sudeshStringReplace(String value) {
        // Example: "Mat~Pro|X" becomes "MatProX". Inside brackets '|' is a literal character, not
        // alternation.
        return value.replaceAll("[~|]", "");
    }

    private void hideKeyBoard() {
        View view = MQuotationl.this.getCurrentFocus();
        // Hides only when some view has focus, since the window token comes from that view.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
