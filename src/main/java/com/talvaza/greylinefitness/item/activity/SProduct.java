/*
 * Lets the user pick a product from a dated product list so it can replace one saved item, with a
 * keyword search over the same data. The first page of products arrives in the launching intent
 * and shows in the "all" list; typing waits one second after the last keystroke and then asks the
 * server for the filtered first page, shown in a second list. Reaching the end of either list
 * fetches further pages from product_by_date.php for the same date. The search key is kept in the
 * "pidata" preferences so reopening the screen reruns it. Choosing a row writes a new item at
 * position mPos, and leaving returns mPos to the caller.
 */
package com.talvaza.greylinefitness.item.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.extra.PHelper2;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.item.pitem.SItemAdapter2;
import com.talvaza.greylinefitness.other.Backend;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen holding two lists over one layout, only one visible at a time: the full dated list and
 * the keyword results; it is also the selection callback its adapters call.
 */
public class SProduct extends AppCompatActivity implements PHelper2 {
    RecyclerView allRecyclerView;
    RecyclerView.LayoutManager allLManager;
    SItemAdapter2 allAdapter;
    EditText cSKey;
    RecyclerView filtRecyclerView;
    RecyclerView.LayoutManager filtLManager;
    SItemAdapter2 filtAdapter;
    ProgressBar srch_pbar;
    TextView tv_count;
    ImageView iv_cross;

    /**
     * Position of the item being replaced, read from the intent; onItemSelect parses it as an int
     * and onBackPressed returns it.
     */
    private String mPos = "";
    /**
     * Price and quantity from the intent; onItemSelect puts these into the new item in place of
     * the picked product's own values.
     */
    private String mPrice = "";
    private String mQty = "";
    /**
     * Date as yyyy-MM-dd, sent to the server as the date parameter and shown on each row after
     * conversion to dd/MM/yyyy.
     */
    private String mDelDate = "";
    private String mStockStatus = "";
    /**
     * Last page number fetched for each list; the first page is page 1, so the first load-more
     * asks for page 2.
     */
    int currentAllPage = 1;
    int currentFiltPage = 1;
    /**
     * Load-more guards: "" means no page request is running, and any other text blocks the
     * listener from starting a second one.
     */
    String oneAllTime = "";
    String oneFiltTime = "";

    /**
     * Holds the intent's first page plus every later page; the all-list adapter keeps this same
     * list object, so appends only need a notify.
     */
    List<PItemModel> mAllPrdAList = new ArrayList<>();
    /**
     * Replaced by a new list on each search; the response handlers compare this reference with the
     * one they captured to tell whether their search is still current.
     */
    List<PItemModel> mFiltPrdAList = new ArrayList<>();

    /**
     * Asks for the soft keyboard, posting the call to the view's queue so it runs after the touch
     * now being handled; disabled or non-focusable fields get no keyboard.
     */
    private void forceOpen(EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(() -> {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            });
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_select_product);
        getSupportActionBar().setTitle("Update Item");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Without extras the fields keep their empty values and the all list starts empty.
        if (getIntent().getExtras() != null) {
            Intent intent = getIntent();
            mPos = intent.getStringExtra("mPos");
            mPrice = intent.getStringExtra("mPrice");
            mQty = intent.getStringExtra("mQty");
            mDelDate = intent.getStringExtra("mDate");
            mStockStatus = intent.getStringExtra("mStatus");
            // This list becomes the all-list backing store, so its size is the starting result
            // count.
            mAllPrdAList = (ArrayList<PItemModel>) getIntent().getSerializableExtra("mPrd");
            currentAllPage=1;
            oneAllTime = "";
        }
        cSKey = this.findViewById(R.id.search_item);
        srch_pbar = this.findViewById(R.id.srch_pbar);
        srch_pbar.setVisibility(View.GONE);
        allRecyclerView = findViewById(R.id.all_recycler_view);
        filtRecyclerView = findViewById(R.id.filt_recycler_view);
        tv_count = this.findViewById(R.id.tv_count);
        iv_cross = this.findViewById(R.id.iv_cross);
        iv_cross.setVisibility(View.GONE);
        // Each list gets its own vertical layout manager; nested scrolling is off so both scroll
        // inside the page as plain lists.
        allLManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        filtLManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        allRecyclerView.setLayoutManager(allLManager);
        ViewCompat.setNestedScrollingEnabled(allRecyclerView, false);
        filtRecyclerView.setLayoutManager(filtLManager);
        ViewCompat.setNestedScrollingEnabled(filtRecyclerView, false);

        // Clearing both the saved key and the text; the empty text goes through the watcher, which
        // after its delay brings back the full list.
        iv_cross.setOnClickListener(v -> {
            SharedPreferences piPreferences = SProduct.this.getSharedPreferences("pidata", Context.MODE_PRIVATE);
            SharedPreferences.Editor piEditor = piPreferences.edit();
            piEditor.putString("srckey", "");
            piEditor.apply();
            cSKey.setText("");
        });
        Drawable seatchDrawable=AppCompatResources.getDrawable(getBaseContext(),R.drawable.ic_search_2);
        cSKey.setCompoundDrawablesWithIntrinsicBounds(seatchDrawable, null, null, null);
        cSKey.setHint("Search item...");


        // Returns false so the field still handles the touch (focus, cursor) after the keyboard
        // request.
        cSKey.setOnTouchListener((v, event) -> {
            forceOpen(cSKey);
            return false;
        });
        cSKey.addTextChangedListener(new TextWatcher() {
            // One timer per watcher; each edit replaces it, so only the last edit within the delay
            // leads to a search.
            private Timer timer = new Timer();
            private final long DELAY = 1000; // in ms

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Drops the search scheduled by the previous keystroke; a cancelled Timer cannot
                // take new tasks, hence the new one below.
                timer.cancel();
                // The spinner shows from the first keystroke until the delayed task runs, and the
                // clear button is hidden meanwhile.
                srch_pbar.setVisibility(View.VISIBLE);
                iv_cross.setVisibility(View.GONE);
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Runs on the timer's thread, so every view change below is posted with
                        // runOnUiThread; text of only spaces trims to empty and takes the reset
                        // branch.
                        final String str_search = cSKey.getText().toString().trim();
                        if (!str_search.equals("")) {
                            runOnUiThread(() -> {
                                filtRecyclerView.setVisibility(View.VISIBLE);
                                allRecyclerView.setVisibility(View.GONE);
                                // The count shows 0 until the fetch response sets the real number.
                                tv_count.setText("Result (0)");

                                // Saving the key lets onCreate rerun this search when the screen
                                // is opened again.
                                SharedPreferences piPreferences = SProduct.this.getSharedPreferences("pidata", Context.MODE_PRIVATE);
                                SharedPreferences.Editor piEditor = piPreferences.edit();
                                piEditor.putString("srckey", str_search);
                                piEditor.apply();

                                // The spinner is hidden right after the request is queued, not
                                // when its answer comes.
                                fetchFiltProductData(mDelDate, str_search);
                                iv_cross.setVisibility(View.VISIBLE);
                                srch_pbar.setVisibility(View.GONE);
                            });
                        } else {
                            // Empty text: forget the saved key and return to the full list and its
                            // size.
                            runOnUiThread(() -> {
                                SharedPreferences piPreferences = SProduct.this.getSharedPreferences("pidata", Context.MODE_PRIVATE);
                                SharedPreferences.Editor piEditor = piPreferences.edit();
                                piEditor.putString("srckey", "");
                                piEditor.apply();

                                iv_cross.setVisibility(View.GONE);
                                srch_pbar.setVisibility(View.GONE);
                                filtRecyclerView.setVisibility(View.GONE);
                                allRecyclerView.setVisibility(View.VISIBLE);
                                tv_count.setText("Result (" + mAllPrdAList.size() + ")");
                            });
                        }
                    }
                }, DELAY);
            }
        });
        // A saved key from an earlier visit restores that search; the full list is hidden first so
        // it does not appear before the results.
        SharedPreferences piPreferences = SProduct.this.getSharedPreferences("pidata", Context.MODE_PRIVATE);
        String tempKey = piPreferences.getString("srckey", "");
        if (!tempKey.isEmpty()) {
            allRecyclerView.setVisibility(View.GONE);
            // After 300 ms the key is put back into the field, which fires the watcher and so runs
            // the search one second later; the text is selected so typing replaces it.
            new Handler().postDelayed(() -> {
                SharedPreferences tiPreferences = SProduct.this.getSharedPreferences("pidata", Context.MODE_PRIVATE);
                String tempKey1 = tiPreferences.getString("srckey", "");
                cSKey.setText(tempKey1);
                cSKey.requestFocus();
                cSKey.selectAll();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(cSKey, InputMethodManager.SHOW_IMPLICIT);
            }, 300);
        } else {
            allRecyclerView.setVisibility(View.VISIBLE);
        }
        // The adapter gets the same list object that the page loaders append to, plus the date and
        // stock status for its rows.
        allAdapter = new SItemAdapter2(SProduct.this, mAllPrdAList, SProduct.this, allRecyclerView, mDelDate, mStockStatus);
        allRecyclerView.setAdapter(allAdapter);
        tv_count.setText("Result (" + mAllPrdAList.size() + ")");
        // The load-more listener is only attached while the activity is not finishing.
        if (!isFinishing()) {
            allAdapter.setOnLoadMoreListener(() -> {
                // Paging starts only once at least 50 rows are loaded and no page request is
                // running; with 50 rows a null entry goes in at index 50, and after 5000 ms it is
                // removed (size back to 50, removal notified at 50) before page 2 is requested.
                if (mAllPrdAList.size() > 49 && oneAllTime.equals("")) {
                    oneAllTime = "one time";
                    mAllPrdAList.add(null);
                    allAdapter.notifyItemInserted(mAllPrdAList.size() - 1);
                    new Handler().postDelayed(() -> {
                        mAllPrdAList.remove(mAllPrdAList.size() - 1);
                        allAdapter.notifyItemRemoved(mAllPrdAList.size());
                        // Pre-increment, so the field already holds the page being requested.
                        loadAllNextpage(++currentAllPage, mDelDate);
                    }, 5000);
                }
            });
        }
    }
    /**
     * Fetches one more page of the full list for the given date and appends its rows to
     * mAllPrdAList; called only from the load-more listener, which has already set oneAllTime.
     */
    private void loadAllNextpage(int nextpage, String delDate) {
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Backend.url() + "api/product_by_date.php?date=" + delDate + "&page=" +
                        nextpage,
                response -> {
                    // Each product is parsed in its own try, so a missing key drops that one
                    // product and the loop goes on with the rest.
                    for (int kj = 0; kj < response.length(); kj++) {
                        try {
                            JSONObject json = response.getJSONObject(kj);
                            PItemModel pItem = new PItemModel();
                            pItem.setItemId(json.getString("id"));
                            pItem.setItemModel(json.getString("model_no"));
                            pItem.setItemCode(json.getString("product_code"));
                            pItem.setItemImage_1(json.getString("p_image"));
                            pItem.setItemName(json.getString("product"));
                            pItem.setItemSpec_1(json.getString("specification"));
                            pItem.setItemSPrice(json.getString("selling_price"));
                            // Quantity starts at "0" for every fetched row.
                            pItem.setItemQty("0");
                            pItem.setItemColor(json.getString("stock_color"));
                            pItem.setItemCurDate(changeGDateDateFormat(delDate));
                            if (json.getString("stock_bal") != null) {
                                pItem.setItemCurStock(json.getString("stock_bal"));
                            } else {
                                pItem.setItemCurStock("0");
                            }
                            // A JSON null comes back from getString as the text "null", so that
                            // text is what the second test turns into the default "0" or "N/A".
                            if (json.getString("next_stock") != null && !json.getString("next_stock").equals("null")) {
                                pItem.setItemNxtStock(json.getString("next_stock"));
                            } else {
                                pItem.setItemNxtStock("0");
                            }
                            if (json.getString("next_avl") != null && !json.getString("next_avl").equals("null")) {
                                pItem.setItemNxtDate(json.getString("next_avl"));
                            } else {
                                pItem.setItemNxtDate("N/A");
                            }
                            if (json.getString("next_stock2") != null && !json.getString("next_stock2").equals("null")) {
                                pItem.setItemFutStock(json.getString("next_stock2"));
                            } else {
                                pItem.setItemFutStock("0");
                            }
                            if (json.getString("next_avl2") != null && !json.getString("next_avl2").equals("null")) {
                                pItem.setItemFutDate(json.getString("next_avl2"));
                            } else {
                                pItem.setItemFutDate("N/A");
                            }

                            // Keeps an image name only if it has a dot followed by at least one
                            // character: "a.jpg" gives ".jpg" (length 4) and is kept, "a." gives
                            // "." (length 1) and is dropped, and a name without a dot is dropped;
                            // up to six names are kept in field order.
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
                            mAllPrdAList.add(pItem);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // After the whole page: refresh the count and list, tell the adapter loading
                    // has ended, and clear the guard so the next end-of-list can load again.
                    tv_count.setText("Result (" + mAllPrdAList.size() + ")");
                    allAdapter.notifyDataSetChanged();
                    allAdapter.setLoaded();
                    oneAllTime = "";
                }, error -> Toast.makeText(getBaseContext(), "Loading data completed", Toast.LENGTH_LONG).show()
        );
        // retry rethrows at once, so a failed attempt is never repeated and goes straight to the
        // error listener; each attempt may wait 500000 ms.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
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
        // Requests go through the queue that Backend provides for this context.
        RequestQueue requestQueue = Backend.queue(getBaseContext());
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Starts a new search: resets paging, gives the results a new list and a new empty adapter, so
     * old results vanish while the first page for sKey loads.
     */
    private void fetchFiltProductData(String delDate, String sKey) {
        oneFiltTime = "";
        currentFiltPage = 1;
        mFiltPrdAList = new ArrayList<>();
        // Captured so the response can check whether a later search has since replaced
        // mFiltPrdAList.
        final List<PItemModel> sList = mFiltPrdAList;
        filtAdapter = new SItemAdapter2(SProduct.this, mFiltPrdAList, this, filtRecyclerView,
                mDelDate, mStockStatus);
        filtRecyclerView.setAdapter(filtAdapter);

        // The keyword is trimmed and URL-encoded so spaces and symbols survive in the query
        // string; the date is sent as given.
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Backend.url() + "api/product_by_date.php?date=" + delDate + "&page=" +
                        currentFiltPage + "&keyword=" + Uri.encode(sKey.trim()),
                response -> {
                    // A later search has put its own list in the field: this answer is for an
                    // older keyword and is dropped.
                    if (sList != mFiltPrdAList) {
                        return;
                    }
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject json = response.getJSONObject(i);
                            PItemModel pItem = new PItemModel();
                            pItem.setItemId(json.getString("id"));
                            pItem.setItemModel(json.getString("model_no"));
                            pItem.setItemCode(json.getString("product_code"));
                            pItem.setItemImage_1(json.getString("p_image"));
                            pItem.setItemName(json.getString("product"));
                            pItem.setItemSpec_1(json.getString("specification"));
                            // Only this first-page request reads the four price fields; rows from
                            // later pages carry none of them.
                            pItem.setAgency_P(json.getString("price4"));
                            pItem.setGeneral_P(json.getString("price2"));
                            pItem.setOffer_P(json.getString("price3"));
                            pItem.setDealer_P(json.getString("price5"));
                            pItem.setItemSPrice(json.getString("selling_price"));
                            pItem.setItemQty("0");
                            pItem.setItemColor(json.getString("stock_color"));
                            pItem.setItemCurDate(changeGDateDateFormat(delDate));
                            if (json.getString("stock_bal") != null) {
                                pItem.setItemCurStock(json.getString("stock_bal"));
                            } else {
                                pItem.setItemCurStock("0");
                            }
                            if (json.getString("next_stock") != null) {
                                pItem.setItemNxtStock(json.getString("next_stock"));
                            } else {
                                pItem.setItemNxtStock("0");
                            }
                            // This second test decides the stored next stock, turning the "null"
                            // text into "0".
                            if (json.getString("next_stock") != null && !json.getString("next_stock").equals("null")) {
                                pItem.setItemNxtStock(json.getString("next_stock"));
                            } else {
                                pItem.setItemNxtStock("0");
                            }
                            if (json.getString("next_avl") != null && !json.getString("next_avl").equals("null")) {
                                pItem.setItemNxtDate(json.getString("next_avl"));
                            } else {
                                pItem.setItemNxtDate("N/A");
                            }
                            if (json.getString("next_stock2") != null && !json.getString("next_stock2").equals("null")) {
                                pItem.setItemFutStock(json.getString("next_stock2"));
                            } else {
                                pItem.setItemFutStock("0");
                            }
                            if (json.getString("next_avl2") != null && !json.getString("next_avl2").equals("null")) {
                                pItem.setItemFutDate(json.getString("next_avl2"));
                            } else {
                                pItem.setItemFutDate("N/A");
                            }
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
                            mFiltPrdAList.add(pItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A fresh adapter is built over the filled list and gets the load-more
                    // listener below, replacing the empty one set when the search began.
                    filtAdapter = new SItemAdapter2(SProduct.this, mFiltPrdAList, this, filtRecyclerView, mDelDate, mStockStatus);
                    filtRecyclerView.setAdapter(filtAdapter);
                    tv_count.setText("Result (" + mFiltPrdAList.size() + ")");
                    filtAdapter.setOnLoadMoreListener(() -> {
                        // Same 50-row threshold and one-at-a-time guard as the full list, but the
                        // null placeholder is taken out as soon as the posted block runs, with no
                        // 5 second wait.
                        if (mFiltPrdAList.size() > 49 && oneFiltTime.equals("")) {
                            oneFiltTime = "one time";
                            mFiltPrdAList.add(null);
                            filtAdapter.notifyItemInserted(mFiltPrdAList.size() - 1);
                            runOnUiThread(() -> {
                                mFiltPrdAList.remove(mFiltPrdAList.size() - 1);
                                filtAdapter.notifyItemRemoved(mFiltPrdAList.size());
                                // The same delDate and sKey as this search are used, so later
                                // pages stay on the keyword that produced page 1.
                                loadFiltNextpage(++currentFiltPage, delDate, sKey);
                            });
                        }
                    });
                }, error -> {
        });
        // Same rethrowing policy as the page loader, with a 50000 ms timeout for this first page;
        // a failure does nothing and the list stays empty.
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
        RequestQueue requestQueue = Backend.queue(getBaseContext());
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Fetches one more page of the current keyword results and appends it to mFiltPrdAList; called
     * only from the listener set in fetchFiltProductData.
     */
    private void loadFiltNextpage(int nextpage, String delDate, String sKey) {
        // Captured before the request so a page arriving after a new search is dropped instead of
        // joining the wrong list.
        final List<PItemModel> sList = mFiltPrdAList;
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Backend.url() + "api/product_by_date.php?date=" + delDate + "&page=" +
                        nextpage + "&keyword=" + Uri.encode(sKey.trim()),
                response -> {
                    // A page of a search that a later one has replaced is dropped.
                    if (sList != mFiltPrdAList) {
                        return;
                    }
                    // The guard is cleared before parsing, so the next end-of-list can request
                    // another page.
                    oneFiltTime = "";
                    for (int kj = 0; kj < response.length(); kj++) {
                        try {
                            JSONObject json = response.getJSONObject(kj);
                            PItemModel pItem = new PItemModel();
                            pItem.setItemId(json.getString("id"));
                            pItem.setItemModel(json.getString("model_no"));
                            pItem.setItemCode(json.getString("product_code"));
                            pItem.setItemImage_1(json.getString("p_image"));
                            pItem.setItemName(json.getString("product"));
                            pItem.setItemSpec_1(json.getString("specification"));
                            pItem.setItemSPrice(json.getString("selling_price"));
                            pItem.setItemQty("0");
                            pItem.setItemColor(json.getString("stock_color"));
                            pItem.setItemCurDate(changeGDateDateFormat(delDate));
                            if (json.getString("stock_bal") != null) {
                                pItem.setItemCurStock(json.getString("stock_bal"));
                            } else {
                                pItem.setItemCurStock("0");
                            }
                            if (json.getString("next_stock") != null && !json.getString("next_stock").equals("null")) {
                                pItem.setItemNxtStock(json.getString("next_stock"));
                            } else {
                                pItem.setItemNxtStock("0");
                            }
                            if (json.getString("next_avl") != null && !json.getString("next_avl").equals("null")) {
                                pItem.setItemNxtDate(json.getString("next_avl"));
                            } else {
                                pItem.setItemNxtDate("N/A");
                            }
                            if (json.getString("next_stock2") != null && !json.getString("next_stock2").equals("null")) {
                                pItem.setItemFutStock(json.getString("next_stock2"));
                            } else {
                                pItem.setItemFutStock("0");
                            }
                            if (json.getString("next_avl2") != null && !json.getString("next_avl2").equals("null")) {
                                pItem.setItemFutDate(json.getString("next_avl2"));
                            } else {
                                pItem.setItemFutDate("N/A");
                            }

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
                            mFiltPrdAList.add(pItem);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    tv_count.setText("Result (" + mFiltPrdAList.size() + ")");
                    // The adapter already holds mFiltPrdAList, so a notify is enough to show the
                    // appended rows.
                    filtAdapter.notifyDataSetChanged();
                    filtAdapter.setLoaded();
                }, error -> Toast.makeText(getBaseContext(), "Loading data completed", Toast.LENGTH_LONG).show()
        );
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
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
        RequestQueue requestQueue = Backend.queue(getBaseContext());
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Whether or not an item was chosen, the caller gets RESULT_OK with mPos as "result"; this is
     * the only place the result is set.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", mPos);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The toolbar up arrow takes the same path as back, so both return the same result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Turns yyyy-MM-dd text into dd/MM/yyyy with the same day, month and year; if parsing fails
     * the input is returned unchanged, so rows still show some date.
     */
    private static String changeGDateDateFormat(String stTempDate) {
        DateFormat iFormatter = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat cFormatter = new SimpleDateFormat("dd/MM/yyyy");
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
     * Called by either adapter when a row is picked: builds a new item from the product's fields
     * but with mPrice and mQty from the intent, and stores it at position mPos.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onItemSelect(PItemModel pItemModel) {
        PItemModel nItem = new PItemModel(pItemModel.getItemId(), pItemModel.getItemModel(),
                pItemModel.getItemCode(), pItemModel.getItemImage_1(),
                pItemModel.getItemName(), pItemModel.getItemSpec_1(),
                pItemModel.getItemCurStock(), mPrice, mQty, pItemModel.getItemColor(),
                pItemModel.getItemNxtStock(), pItemModel.getItemNxtDate(),
                pItemModel.getItemCurDate(), pItemModel.getItemFutStock(),
                pItemModel.getItemFutDate(), pItemModel.getDealer_P(),
                pItemModel.getAgency_P(), pItemModel.getGeneral_P(),
                pItemModel.getOffer_P(), pItemModel.getItemImageList());
        ItemPreference tPreference = new ItemPreference();
        // mPos must hold a decimal integer; parseInt throws on anything else.
        tPreference.updateItemData(this, nItem, Integer.parseInt(mPos));
        // Both lists are redrawn so rows reflect the stored change; an adapter that is still null
        // or empty is skipped.
        if (allAdapter != null && allAdapter.getItemCount() > 0) {
            allAdapter.notifyDataSetChanged();
        }
        if (filtAdapter != null && filtAdapter.getItemCount() > 0) {
            filtAdapter.notifyDataSetChanged();
        }
    }
}
