/*
 * Shows a full-screen popup for browsing products and searching them by keyword for a delivery
 * date, placed just below a caller's button. The full list starts as a copy of the products the
 * caller passes in and pages further from the server's product_by_date endpoint. Typing in the
 * search field is debounced by one second, then a keyword request fills a second list, which can
 * also page further. Only one of the two recycler views is visible at a time. The search key is
 * kept in the "pidata" preferences under "srckey", so reopening the popup runs the last search
 * again. snItemForIEQBPP must run first, since it creates every view the request callbacks touch,
 * and the helper passed in is told when the popup closes.
 */
package com.talvaza.greylinefitness.add_product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.other.Backend;
import com.talvaza.greylinefitness.other.OnSwipeTouchListener;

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
 * Implements PHelper1 by passing onItemRefresh and onPriceRefresh on to the helper it wraps, while
 * onCPopup does nothing here.
 */
public class SNItemPopup implements PHelper1 {
    private final Context mContext;
    private final PHelper1 mHelper;
    private final Activity mActivity;
    /**
     * Set from the stDate argument, not from delDate, and handed to every adapter; delDate goes
     * only into request URLs and item dates.
     */
    private String mDelDate = "";
    private String mStockStatus = "";
    PopupWindow itemPopUp;
    EditText cSKey;
    ImageView iv_cross;
    RecyclerView allRecyclerView, filtRecyclerView;
    RecyclerView.LayoutManager allLManager, filtLManager;
    ProgressBar pbar, srch_pbar;
    /**
     * Page numbers already loaded for each list; they are pre-incremented before each next-page
     * request, so the first extra request asks for page 2.
     */
    int currentAllPage = 1, currentFiltPage = 1;
    SItemAdapter1 allAdapter, filtAdapter;
    TextView tv_count;
    /**
     * Load guards for paging: empty means no page request is pending, "one time" means one is in
     * flight, so repeated load-more signals don't stack requests.
     */
    String oneAllTime = "", oneFiltTime = "";
    /**
     * Replaced by a copy each time the popup opens, so the pages and loading placeholder appended
     * here never touch the caller's list.
     */
    List<PItemModel> mAllPrdAList = new ArrayList<>();
    /**
     * Replaced with a new list on every search; response handlers compare their captured list with
     * this field by identity to recognise an outdated answer.
     */
    List<PItemModel> mFiltPrdAList = new ArrayList<>();

    public SNItemPopup(Context context, PHelper1 helper) {
        mContext = context;
        mHelper = helper;
        // The cast throws ClassCastException at construction if the context is not an Activity,
        // which runOnUiThread and isFinishing below need.
        mActivity = (Activity) context;
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public void snItemForIEQBPP(Button tempDPopup, final String delDate, List<PItemModel> mPrdAList, String stDate, String stSStatus) {
        mDelDate = stDate;
        mStockStatus = stSStatus;
        // Paging state is reset on every opening, so a second opening starts again from page 1
        // with a fresh copy of the list.
        currentAllPage = 1;
        mAllPrdAList = new ArrayList<>(mPrdAList);
        oneAllTime = "";

        itemPopUp = new PopupWindow(mContext);
        View popupView = View.inflate(mContext, R.layout.search_product_popup, null);

        itemPopUp.setContentView(popupView);
        // The popup fills the screen in both directions.
        itemPopUp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        itemPopUp.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        itemPopUp.setTouchable(true);

        // It Enables Focus on a PopUp, To Exit Focus From a Popup Put it False
        itemPopUp.setFocusable(true);
        itemPopUp.setOutsideTouchable(true);

        // The button is measured before showing, and the popup's top is placed 10 px below its
        // bottom edge. For example, a button at y 600 with height 120 gives bottom 720, so the
        // popup starts at y 730. Showing waits 100 ms and is skipped if the activity is finishing,
        // while the views below are set up at once, so every listener is in place by the time the
        // popup appears.
        Rect location = locateView(tempDPopup);
        new Handler().postDelayed(() -> mActivity.runOnUiThread(() -> {
            if (!mActivity.isFinishing()) {
                itemPopUp.showAtLocation(popupView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom + 10);
            }
        }), 100);

        // Initialize All The Layout In Popup
        // Popup Main Layout Initialize
        pbar = popupView.findViewById(R.id.pbar);
        // pbar covers a result request, and srch_pbar covers the one-second wait after typing;
        // both start hidden.
        pbar.setVisibility(ProgressBar.GONE);
        cSKey = popupView.findViewById(R.id.search_item);
        srch_pbar = popupView.findViewById(R.id.srch_pbar);
        srch_pbar.setVisibility(ProgressBar.GONE);
        allRecyclerView = popupView.findViewById(R.id.all_recycler_view);
        filtRecyclerView = popupView.findViewById(R.id.filt_recycler_view);
        tv_count = popupView.findViewById(R.id.tv_count);
        LinearLayout lin_main = popupView.findViewById(R.id.lin_main);
        RelativeLayout rel_search = popupView.findViewById(R.id.rel_search);

        // Swipe Down On The PopUp Layout Closes It
        lin_main.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            public void onSwipeBottom() {
                itemPopUp.dismiss();
                tempDPopup.setVisibility(View.VISIBLE);
                mHelper.onCPopup();
            }
        });

        // Swipe Down On The Search Layout Closes The PopUp
        rel_search.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            public void onSwipeBottom() {
                itemPopUp.dismiss();
                tempDPopup.setVisibility(View.VISIBLE);
                mHelper.onCPopup();
            }
        });

        // Recycler View Default Item Show Setups
        allLManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        filtLManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        allRecyclerView.setLayoutManager(allLManager);
        ViewCompat.setNestedScrollingEnabled(allRecyclerView, false);
        filtRecyclerView.setLayoutManager(filtLManager);
        ViewCompat.setNestedScrollingEnabled(filtRecyclerView, false);

        // Clear Search Button Setup
        iv_cross = popupView.findViewById(R.id.iv_cross);
        iv_cross.setVisibility(View.GONE);
        // The stored key is cleared before the text, and emptying the text fires the watcher,
        // which a second later takes its empty branch and shows the full list again.
        iv_cross.setOnClickListener(clearView -> {
            SharedPreferences piPreferences = mContext.getSharedPreferences("pidata", Context.MODE_PRIVATE);
            SharedPreferences.Editor piEditor = piPreferences.edit();
            piEditor.putString("srckey", "");
            piEditor.apply();
            cSKey.setText("");
        });

        cSKey.setHint("Search item...");
        // Returning false lets the EditText still handle the touch itself for focus and cursor,
        // while forceOpen only asks for the keyboard.
        cSKey.setOnTouchListener((touchView, event) -> {
            forceOpen(cSKey);
            return false;
        });

        cSKey.addTextChangedListener(new TextWatcher() {

            // Each edit cancels the pending task and schedules a new one, so only the last edit in
            // any one-second window searches. Typing "mat" quickly gives three edits, two cancels,
            // and one search for "mat" a second after the "t".
            private Timer timer = new Timer();
            private final long DELAY = 1000L;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A cancelled Timer cannot schedule again and would throw IllegalStateException,
                // so a new Timer is created after every cancel.
                timer.cancel();
                srch_pbar.setVisibility(ProgressBar.VISIBLE);
                iv_cross.setVisibility(View.GONE);
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // The task runs on the Timer's background thread. It only reads the text
                        // there, and every view change is moved onto the UI thread.
                        String str_search = cSKey.getText().toString().trim();
                        // The key is trimmed, so text of only spaces counts as empty and shows the
                        // full list.
                        if (!str_search.equals("")) {
                            mActivity.runOnUiThread(() -> {
                                filtRecyclerView.setVisibility(View.VISIBLE);
                                allRecyclerView.setVisibility(View.GONE);
                                // The count shows 0 until the keyword response replaces it with
                                // the real result size.
                                tv_count.setText("Result (0)");
                                pbar.setVisibility(ProgressBar.VISIBLE);

                                // Storing the key here is what lets the next opening of the popup
                                // restore this search.
                                SharedPreferences piPreferences = mContext.getSharedPreferences("pidata", Context.MODE_PRIVATE);
                                SharedPreferences.Editor piEditor = piPreferences.edit();
                                piEditor.putString("srckey", str_search);
                                piEditor.apply();

                                // Every search starts from scratch: a new result list and adapter,
                                // and page 1 of the keyword request.
                                fetchFiltProductData(delDate, str_search);
                                iv_cross.setVisibility(View.VISIBLE);
                                srch_pbar.setVisibility(ProgressBar.GONE);
                            });
                        } else {
                            // The empty branch leaves the last results in their hidden list and
                            // shows the full list with its own count.
                            mActivity.runOnUiThread(() -> {
                                SharedPreferences piPreferences = mContext.getSharedPreferences("pidata", Context.MODE_PRIVATE);
                                SharedPreferences.Editor piEditor = piPreferences.edit();
                                piEditor.putString("srckey", "");
                                piEditor.apply();

                                iv_cross.setVisibility(View.GONE);
                                srch_pbar.setVisibility(ProgressBar.GONE);
                                filtRecyclerView.setVisibility(View.GONE);
                                allRecyclerView.setVisibility(View.VISIBLE);
                                tv_count.setText("Result (" + mAllPrdAList.size() + ")");
                            });
                        }
                    }
                }, DELAY);

            }
        });

        // With a saved key, the full list is hidden at once, and 300 ms later the text is set.
        // That fires the watcher, so the stored search runs about 1.3 s after opening. selectAll
        // lets the first keystroke replace the old key.
        String tempKey = mContext.getSharedPreferences("pidata", Context.MODE_PRIVATE).getString("srckey", "");
        if (!tempKey.isEmpty()) {
            allRecyclerView.setVisibility(View.GONE);
            new Handler().postDelayed(() -> {
                // The key is read again inside the delayed task, so the value stored at that
                // moment is used.
                String tempKey1 = mContext.getSharedPreferences("pidata", Context.MODE_PRIVATE).getString("srckey", "");
                cSKey.setText(tempKey1);
                cSKey.requestFocus();
                cSKey.selectAll();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(cSKey, InputMethodManager.SHOW_IMPLICIT);
            }, 300);

        } else {
            allRecyclerView.setVisibility(View.VISIBLE);
        }

        // The adapter holds mAllPrdAList itself, so pages appended later by loadAllNextpage show
        // after a notify call with no new adapter.
        allAdapter = new SItemAdapter1(mContext, mAllPrdAList, allRecyclerView, mDelDate, mStockStatus);
        allRecyclerView.setAdapter(allAdapter);
        tv_count.setText("Result (" + mAllPrdAList.size() + ")");

        if (!mActivity.isFinishing()) {
            allAdapter.setOnLoadMoreListener(() -> {
                // Paging starts only when the list holds 50 or more items and no load is pending.
                // With 50 items, the placeholder goes in at index 50, is removed 5000 ms later
                // with notifyItemRemoved(50), and page 2 is requested. Only the success handler of
                // loadAllNextpage clears oneAllTime.
                if (mAllPrdAList.size() > 49 && oneAllTime.equals("")) {
                    oneAllTime = "one time";
                    // add null as a placeholder for the loading row
                    mAllPrdAList.add(null);
                    allAdapter.notifyItemInserted(mAllPrdAList.size() - 1);
                    // The 5000 ms delay keeps the loading row on screen before the request is
                    // sent.
                    new Handler().postDelayed(() -> {
                        // remove progress item
                        mAllPrdAList.remove(mAllPrdAList.size() - 1);
                        allAdapter.notifyItemRemoved(mAllPrdAList.size());
                        //and then load data

                        loadAllNextpage(++currentAllPage, delDate);
                    }, 5000);
                }
            });
        }

        cSKey.setVisibility(View.VISIBLE);
        // Runs on every dismissal, including a touch outside the popup, since it is focusable and
        // outside-touchable. It restores the button, notifies the helper, and asks the caller to
        // refresh its items.
        itemPopUp.setOnDismissListener(() -> {
            itemPopUp.dismiss();
            tempDPopup.setVisibility(View.VISIBLE);
            mHelper.onCPopup();
            mHelper.onItemRefresh();
        });
    }

    /**
     * Shows the keyboard only for an enabled, focusable field. The call is posted, so it runs
     * after the current touch has been handled.
     */
    private void forceOpen(EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(() -> ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
        }
    }

    /**
     * Returns the view's bounds in screen coordinates, or null when the view is null or
     * getLocationOnScreen throws. A 300x120 view at (40, 600) gives left 40, top 600, right 340,
     * bottom 720.
     */
    private static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Fetches one page of the full product list for delDate, turns each JSON object into a
     * PItemModel, appends it to mAllPrdAList and refreshes the full-list adapter. The date goes
     * into the URL unencoded, unlike the keyword in the search requests.
     */
    private void loadAllNextpage(int nextpage, String delDate) {

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_by_date.php?date=" + delDate + "&page=" + nextpage, response -> {
            // Each entry is parsed inside its own try, so an entry that lacks a key throws
            // JSONException and is skipped while the rest are still added.
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject json = response.getJSONObject(i);
                    PItemModel pItem = new PItemModel();
                    // Model Page Item Status Setup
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
                    pItem.setItemSPrice(json.getString("selling_price"));
                    // Each item starts with quantity "0", whatever the server holds.
                    pItem.setItemQty("0");
                    pItem.setItemColor(json.getString("stock_color"));
                    // The item date is delDate turned from yyyy-MM-dd into dd/MM/yyyy, or left
                    // unchanged if it does not parse.
                    pItem.setItemCurDate(changeGDateDateFormat(delDate));
                    pItem.setItemCurStock(json.getString("stock_bal"));
                    // org.json returns a JSON null through getString as the text "null". Stock
                    // counts then default to "0" and dates to "N/A".
                    if (json.getString("next_stock").equals("null")) {
                        pItem.setItemNxtStock("0");
                    } else {
                        pItem.setItemNxtStock(json.getString("next_stock"));
                    }
                    if (json.getString("next_avl").equals("null")) {
                        pItem.setItemNxtDate("N/A");
                    } else {
                        pItem.setItemNxtDate(json.getString("next_avl"));
                    }
                    if (json.getString("next_stock2").equals("null")) {
                        pItem.setItemFutStock("0");
                    } else {
                        pItem.setItemFutStock(json.getString("next_stock2"));
                    }
                    if (json.getString("next_avl2").equals("null")) {
                        pItem.setItemFutDate("N/A");
                    } else {
                        pItem.setItemFutDate(json.getString("next_avl2"));
                    }

                    // Each of the six image fields is kept only if it has a dot with at least one
                    // character after the last dot. "a.jpg" gives ".jpg" and is kept, while
                    // "photo." gives "." and is dropped, as is "". The order is p_image, then
                    // p_image1 to p_image5.
                    List<String> imgList = new ArrayList<>();
                    if (json.getString("p_image").contains(".")) {
                        String ext = json.getString("p_image").substring(json.getString("p_image").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image"));
                        }
                    }
                    if (json.getString("p_image1").contains(".")) {
                        String ext = json.getString("p_image1").substring(json.getString("p_image1").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image1"));
                        }
                    }
                    if (json.getString("p_image2").contains(".")) {
                        String ext = json.getString("p_image2").substring(json.getString("p_image2").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image2"));
                        }
                    }
                    if (json.getString("p_image3").contains(".")) {
                        String ext = json.getString("p_image3").substring(json.getString("p_image3").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image3"));
                        }
                    }
                    if (json.getString("p_image4").contains(".")) {
                        String ext = json.getString("p_image4").substring(json.getString("p_image4").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image4"));
                        }
                    }
                    if (json.getString("p_image5").contains(".")) {
                        String ext = json.getString("p_image5").substring(json.getString("p_image5").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image5"));
                        }
                    }
                    pItem.setItemImageList(imgList);
                    mAllPrdAList.add(pItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs on the main thread, where Volley delivers responses. The count and adapter are
            // refreshed after all entries are appended, and oneAllTime is cleared last so the next
            // load-more signal can start page 3.
            pbar.setVisibility(ProgressBar.GONE);
            tv_count.setText("Result (" + mAllPrdAList.size() + ")");
            allAdapter.notifyDataSetChanged();
            allAdapter.setLoaded();
            oneAllTime = "";
        }, error -> {
            Toast.makeText(mContext, "Loading data completed", Toast.LENGTH_LONG).show();
            pbar.setVisibility(ProgressBar.GONE);
        });
        // retry() rethrows, so Volley makes no second attempt and a failure goes straight to the
        // error listener. The timeout is 500000 ms, about 8.3 minutes.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            public int getCurrentTimeout() {
                return 500000;
            }

            public int getCurrentRetryCount() {
                return 500000;
            }

            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

        });
        RequestQueue requestQueue = Backend.queue(mContext);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Starts a new keyword search at page 1. A new list and an empty adapter are bound at once, so
     * old results disappear while the request is pending, and sList records which search this
     * response belongs to.
     */
    private void fetchFiltProductData(String delDate, String sKey) {
        oneFiltTime = "";
        currentFiltPage = 1;
        mFiltPrdAList = new ArrayList<>();
        List<PItemModel> sList = mFiltPrdAList;
        filtAdapter = new SItemAdapter1(mContext, mFiltPrdAList, filtRecyclerView, mDelDate, mStockStatus);
        filtRecyclerView.setAdapter(filtAdapter);

        // The keyword is trimmed and URI-encoded, so "red mat" is sent as "red%20mat".
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_by_date.php?date=" + delDate + "&page=" + currentFiltPage + "&keyword=" + Uri.encode(sKey.trim()), response -> {
            // A later search has put its own list in the field: this answer is for an older
            // keyword and is dropped.
            if (sList != mFiltPrdAList) {
                return;
            }
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject json = response.getJSONObject(i);
                    PItemModel pItem = new PItemModel();
                    // Model Page Item Status Setup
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
                    pItem.setItemSPrice(json.getString("selling_price"));
                    pItem.setItemQty("0");
                    pItem.setItemColor(json.getString("stock_color"));
                    pItem.setItemCurDate(changeGDateDateFormat(delDate));
                    pItem.setItemCurStock(json.getString("stock_bal"));
                    // When next_stock is "null", the if below overwrites this value with "0".
                    pItem.setItemNxtStock(json.getString("next_stock"));

                    if (json.getString("next_stock").equals("null")) {
                        pItem.setItemNxtStock("0");
                    } else {
                        pItem.setItemNxtStock(json.getString("next_stock"));
                    }
                    if (json.getString("next_avl").equals("null")) {
                        pItem.setItemNxtDate("N/A");
                    } else {
                        pItem.setItemNxtDate(json.getString("next_avl"));
                    }
                    if (json.getString("next_stock2").equals("null")) {
                        pItem.setItemFutStock("0");
                    } else {
                        pItem.setItemFutStock(json.getString("next_stock2"));
                    }
                    if (json.getString("next_avl2").equals("null")) {
                        pItem.setItemFutDate("N/A");
                    } else {
                        pItem.setItemFutDate(json.getString("next_avl2"));
                    }

                    List<String> imgList = new ArrayList<>();
                    if (json.getString("p_image").contains(".")) {
                        String ext = json.getString("p_image").substring(json.getString("p_image").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image"));
                        }
                    }
                    if (json.getString("p_image1").contains(".")) {
                        String ext = json.getString("p_image1").substring(json.getString("p_image1").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image1"));
                        }
                    }
                    if (json.getString("p_image2").contains(".")) {
                        String ext = json.getString("p_image2").substring(json.getString("p_image2").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image2"));
                        }
                    }
                    if (json.getString("p_image3").contains(".")) {
                        String ext = json.getString("p_image3").substring(json.getString("p_image3").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image3"));
                        }
                    }
                    if (json.getString("p_image4").contains(".")) {
                        String ext = json.getString("p_image4").substring(json.getString("p_image4").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image4"));
                        }
                    }
                    if (json.getString("p_image5").contains(".")) {
                        String ext = json.getString("p_image5").substring(json.getString("p_image5").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image5"));
                        }
                    }
                    pItem.setItemImageList(imgList);
                    mFiltPrdAList.add(pItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The response binds a fresh adapter over the now-filled list, and the load-more
            // listener is attached to it. The empty adapter bound at the start of the search never
            // gets a listener.
            filtAdapter = new SItemAdapter1(mContext, mFiltPrdAList, filtRecyclerView, mDelDate, mStockStatus);
            filtRecyclerView.setAdapter(filtAdapter);
            pbar.setVisibility(ProgressBar.GONE);
            tv_count.setText("Result (" + mFiltPrdAList.size() + ")");

            filtAdapter.setOnLoadMoreListener(() -> {
                // Same 50-item and pending-load guard as the full list, but with no delay.
                // runOnUiThread runs at once when already on the main thread, so the placeholder
                // may be removed in the same pass it was added.
                if (mFiltPrdAList.size() > 49 && oneFiltTime.equals("")) {
                    oneFiltTime = "one time";
                    // add null as a placeholder for the loading row
                    mFiltPrdAList.add(null);
                    filtAdapter.notifyItemInserted(mFiltPrdAList.size() - 1);
                    mActivity.runOnUiThread(() -> {
                        // remove progress item
                        mFiltPrdAList.remove(mFiltPrdAList.size() - 1);
                        filtAdapter.notifyItemRemoved(mFiltPrdAList.size());
                        //and then load data

                        loadFiltNextpage(++currentFiltPage, delDate, sKey);
                    });
                }
            });
        }, error -> {
            // On failure, only the progress bar is hidden, and the results list stays empty with
            // count 0.
            pbar.setVisibility(ProgressBar.GONE);
        });
        // Same no-retry policy as the other requests, with a 50000 ms (50 s) timeout.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            public int getCurrentTimeout() {
                return 50000;
            }

            public int getCurrentRetryCount() {
                return 50000;
            }

            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

        });
        RequestQueue requestQueue = Backend.queue(mContext);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Loads a further page of the current search, capturing the result list so a page for a search
     * that has since been replaced is thrown away.
     */
    private void loadFiltNextpage(int nextpage, String delDate, String sKey) {
        List<PItemModel> sList = mFiltPrdAList;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_by_date.php?date=" + delDate + "&page=" + nextpage + "&keyword=" + Uri.encode(sKey.trim()), response -> {
            // A page of a search that a later one has replaced is dropped.
            if (sList != mFiltPrdAList) {
                return;
            }
            // The guard is cleared before parsing, and only for a response that still matches the
            // current search.
            oneFiltTime = "";
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject json = response.getJSONObject(i);
                    PItemModel pItem = new PItemModel();
                    // Model Page Item Status Setup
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
                    pItem.setItemSPrice(json.getString("selling_price"));
                    pItem.setItemQty("0");
                    pItem.setItemColor(json.getString("stock_color"));
                    pItem.setItemCurDate(changeGDateDateFormat(delDate));
                    pItem.setItemCurStock(json.getString("stock_bal"));
                    if (json.getString("next_stock").equals("null")) {
                        pItem.setItemNxtStock("0");
                    } else {
                        pItem.setItemNxtStock(json.getString("next_stock"));
                    }
                    if (json.getString("next_avl").equals("null")) {
                        pItem.setItemNxtDate("N/A");
                    } else {
                        pItem.setItemNxtDate(json.getString("next_avl"));
                    }
                    if (json.getString("next_stock2").equals("null")) {
                        pItem.setItemFutStock("0");
                    } else {
                        pItem.setItemFutStock(json.getString("next_stock2"));
                    }
                    if (json.getString("next_avl2").equals("null")) {
                        pItem.setItemFutDate("N/A");
                    } else {
                        pItem.setItemFutDate(json.getString("next_avl2"));
                    }

                    List<String> imgList = new ArrayList<>();
                    if (json.getString("p_image").contains(".")) {
                        String ext = json.getString("p_image").substring(json.getString("p_image").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image"));
                        }
                    }
                    if (json.getString("p_image1").contains(".")) {
                        String ext = json.getString("p_image1").substring(json.getString("p_image1").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image1"));
                        }
                    }
                    if (json.getString("p_image2").contains(".")) {
                        String ext = json.getString("p_image2").substring(json.getString("p_image2").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image2"));
                        }
                    }
                    if (json.getString("p_image3").contains(".")) {
                        String ext = json.getString("p_image3").substring(json.getString("p_image3").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image3"));
                        }
                    }
                    if (json.getString("p_image4").contains(".")) {
                        String ext = json.getString("p_image4").substring(json.getString("p_image4").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image4"));
                        }
                    }
                    if (json.getString("p_image5").contains(".")) {
                        String ext = json.getString("p_image5").substring(json.getString("p_image5").lastIndexOf("."));
                        if (ext.length() >= 2) {
                            imgList.add(json.getString("p_image5"));
                        }
                    }
                    pItem.setItemImageList(imgList);
                    mFiltPrdAList.add(pItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            pbar.setVisibility(ProgressBar.GONE);
            tv_count.setText("Result (" + mFiltPrdAList.size() + ")");
            // filtAdapter is the adapter bound when this search's first page arrived, and it holds
            // the same mFiltPrdAList the rows were added to.
            filtAdapter.notifyDataSetChanged();
            filtAdapter.setLoaded();
        }, error -> {
            Toast.makeText(mContext, "Loading data completed", Toast.LENGTH_LONG).show();
            pbar.setVisibility(ProgressBar.GONE);
        });
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            public int getCurrentTimeout() {
                return 500000;
            }

            public int getCurrentRetryCount() {
                return 500000;
            }

            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

        });
        RequestQueue requestQueue = Backend.queue(mContext);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Passes the item refresh on to the helper given at construction.
     */
    @Override
    public void onItemRefresh() {
        mHelper.onItemRefresh();
    }

    /**
     * Passes the price refresh on to the helper.
     */
    @Override
    public void onPriceRefresh() {
        mHelper.onPriceRefresh();
    }

    /**
     * Does nothing; this popup reports its own closing to the helper directly.
     */
    @Override
    public void onCPopup() {

    }

    //Change Date Format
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
        }
        // If parsing fails, the input string is returned unchanged and shown as it came.
        return stTempDate;
    }

}
