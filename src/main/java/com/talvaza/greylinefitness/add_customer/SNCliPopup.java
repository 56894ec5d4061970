/*
 * Shows popup windows over an Activity to pick a customer from a paged, server-searched list, to
 * add a customer once the server has checked the mobile numbers, and to edit a picked one. Recent
 * calls or contacts, first read on a worker thread, can fill the add form through their own list
 * popups and the onNumber methods. Each popup appears 100 ms after it is built. When the picker or
 * a form closes, onCustomer dismisses both and informs the CliStatus given to the constructor.
 * Popups share view fields, so each newly opened one rebinds them.
 */
package com.talvaza.greylinefitness.add_customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.other.Backend;
import com.talvaza.greylinefitness.other.JSONParserVolley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNCliPopup implements CliStatus, NumberSelect {

    /**
     * The Activity given to the constructor. The picker, the list popups, Toasts and request
     * queues are built from it; the add and edit forms use the context passed to them.
     */
    Context mContext;
    /**
     * Four lists: recent calls, contacts, the picker's full list and the picker's search results.
     * The picker switches visibility between the last two, so each keeps its own adapter and
     * scroll position.
     */
    RecyclerView logRecyclerView, cbookRecyclerView, allRecyclerView, srcRecyclerView;
    /**
     * Each list gets a new vertical LinearLayoutManager whenever its popup is built.
     */
    RecyclerView.LayoutManager logLManager, cbookLManager, allLManager, srcLManager;
    /**
     * Search boxes of the call-log and contact popups; the picker's own box is cSKey.
     */
    EditText logSKey, cbookSKey;
    CLogsAdapter logAdapter;
    CBookAdapter cbookAdapter;
    /**
     * allAdapter pages through the list handed to selectClientPopup. srcAdapter is replaced on
     * every new search and again when that search's first page arrives.
     */
    CliAdapter allAdapter, srcAdapter;
    /**
     * uId is sent with search, paging, add and edit requests, as u_id or log_by. orgId is sent
     * only when paging through the full, unsearched list.
     */
    String uId, orgId;
    /**
     * auClientPopUp holds the add form or the edit form, whichever opened last. onCustomer
     * dismisses it together with cPopUpWindow.
     */
    PopupWindow logPopUpWindow, cbookPopUpWindow, cPopUpWindow, auClientPopUp;
    /**
     * Set back to 1 by each new search; later pages are numbered from the list size, not from this
     * field.
     */
    int currentSrcPage = 1;
    String oneSrcTime = "";
    /**
     * Rows of the current search. Each search starts a new list, and fetchNextCustomerPage appends
     * the search's later pages to it.
     */
    private List<CliModel> srcCliAList = new ArrayList<>();
    /**
     * dpbar covers the picker while its list loads. pbarSubmit takes the submit button's place
     * while a form request runs. srch_pbar is rebound by whichever popup opened last.
     */
    ProgressBar srch_pbar, pbarSubmit, dpbar;
    /**
     * Each flag is either "" or a marker word. logPopup stops a second call-log popup while one is
     * loading or open. stVerify becomes "Verified" once the server accepts the form's numbers.
     * call records which read order the call-log popup shows.
     */
    String logPopup = "", cbookPopup = "", stVerify = "", call = "";
    /**
     * Receives the outcome of this class's popups. It may be null, and every use checks it first.
     */
    private CliStatus mCliStatus;
    EditText cSKey;
    ImageView iv_cross;
    /**
     * ibChange toggles the call-log order. Each numbered button fills the mobile field with the
     * same number: the ibClog buttons from recent calls, the ibPbook buttons from contacts.
     */
    ImageButton ibChange, ibClog_1, ibPbook_1, ibClog_2, ibPbook_2, ibClog_3, ibPbook_3;
    /**
     * Fields shared by the add and edit forms. Opening either form rebinds them, so they always
     * refer to the form opened last.
     */
    EditText edName, edCity, edAddress, edMobile_1, edMobile_2, edMobile_3, edEmail;
    Button bttnSubmit;
    Activity mActivity;
    NestedScrollView nScrollView;
    LinearLayout linOthr;
    /**
     * Request codes handed to requestPermissions. The grant result reaches the Activity's
     * permission callback under these codes, not this class.
     */
    private int CALL_PERMISSION_CODE = 18, Contact_PERMISSION_CODE = 19;

    /**
     * The context must be an Activity, because it is cast for UI-thread posts and permission
     * requests. uId and orgId come from the "teraSession" preferences and are "" when no one is
     * logged in.
     */
    public SNCliPopup(Context context, CliStatus cliStatus) {
        mContext = context;
        mCliStatus = cliStatus;
        // A context that is not an Activity fails here with a ClassCastException.
        mActivity = (Activity) context;
        SharedPreferences loginPreferences = mContext.getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        uId = loginPreferences.getString("uId", "");
        orgId = loginPreferences.getString("orgId", "");
    }
    /*-----------client_vendor_Popup----------------*/

    public void selectClientPopup(Context context, TextView textView, List<CliModel> cArrayList) {
        // Opens the customer picker with cArrayList as its first page; after 500 ms the list and
        // its paging are attached. Typing in the search box swaps to server results in a second
        // list after a one-second pause, and clearing the box swaps back. Closing the picker calls
        // onCustomer(), which also closes any open form and passes the no-argument callback on.
        cPopUpWindow = new PopupWindow(mContext);
        View v = View.inflate(mContext, R.layout.new_common_client_popup, null);
        cPopUpWindow.setContentView(v);
        cPopUpWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        cPopUpWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        cPopUpWindow.setTouchable(true);
        cPopUpWindow.setFocusable(true);
        cPopUpWindow.setOutsideTouchable(false);
        // The anchor's screen rectangle is taken now. The popup's top lands 10 px below the
        // anchor's bottom edge, so an anchor ending at y 400 puts the popup at y 410.
        final Rect location = locateView(textView);
        // The popup is shown 100 ms later on the calling thread's looper, and not at all if the
        // Activity is finishing by then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing()) {
                            cPopUpWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom + 10);
                        }
                    }
                });
            }
        }, 100);

        // INVISIBLE keeps the content's space while the progress bar shows; the 500 ms task below
        // reveals it.
        LinearLayout ll_cs_data = v.findViewById(R.id.ll_cs_data);
        ll_cs_data.setVisibility(View.INVISIBLE);
        dpbar = v.findViewById(R.id.dpbar);
        dpbar.setVisibility(View.VISIBLE);
        cSKey = v.findViewById(R.id.search_item);
        allRecyclerView = v.findViewById(R.id.all_recycler_view);
        srcRecyclerView = v.findViewById(R.id.src_recycler_view);

        // Both lists use nested scrolling inside the popup, each with its own vertical layout
        // manager.
        allRecyclerView.setNestedScrollingEnabled(true);
        allLManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        allRecyclerView.setLayoutManager(allLManager);

        srcRecyclerView.setNestedScrollingEnabled(true);
        srcLManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        srcRecyclerView.setLayoutManager(srcLManager);

        iv_cross = v.findViewById(R.id.iv_cross);
        // The clear button appears only once a non-empty search has been sent.
        iv_cross.setVisibility(View.GONE);

        srch_pbar = v.findViewById(R.id.srch_pbar);
        srch_pbar.setVisibility(View.GONE);

        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the box fires the text watcher, which restores the full list one second
                // later.
                cSKey.setText("");
            }
        });

        // Returning false lets the EditText still handle the touch, so focus and cursor behave as
        // usual while the keyboard is asked to show.
        cSKey.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                forceOpen(cSKey);
                return false;
            }
        });

        // A search starts only after a full second passes with no further edit.
        cSKey.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();
            private final long DELAY = 1000; // milliseconds

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each edit cancels the pending timer and makes a new one. Typing "a" and then "b"
                // 300 ms later sends one search, about a second after the "b". Without the cancel,
                // every keystroke would send its own search.
                timer.cancel();
                srch_pbar.setVisibility(View.VISIBLE);
                iv_cross.setVisibility(View.GONE);
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask runs on the timer's own thread. The box is read
                                // again here to get the text as it is when the second is up, and
                                // all view work is posted to the UI thread.
                                final String str_search = cSKey.getText().toString().trim();
                                if (!str_search.equals("")) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // fetchSerachCustomerData only queues the request, so
                                            // srch_pbar hides at once. dpbar stays up until the
                                            // answer or an error hides it.
                                            srcRecyclerView.setVisibility(View.VISIBLE);
                                            allRecyclerView.setVisibility(View.GONE);

                                            srch_pbar.setVisibility(View.VISIBLE);
                                            fetchSerachCustomerData(str_search);
                                            iv_cross.setVisibility(View.VISIBLE);
                                            srch_pbar.setVisibility(View.GONE);
                                            dpbar.setVisibility(View.VISIBLE);
                                        }
                                    });

                                } else {

                                    // The text is trimmed, so a box holding only spaces counts as
                                    // empty. Then no request goes out: the full list returns and
                                    // the "srckey" entry in "pidata" is set to "".
                                    mActivity.runOnUiThread(new Runnable() {
                                        @SuppressLint("SetTextI18n")
                                        @Override
                                        public void run() {

                                            SharedPreferences piPreferences = mContext.getSharedPreferences("pidata", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor piEditor = piPreferences.edit();
                                            piEditor.putString("srckey", "");
                                            piEditor.apply();

                                            iv_cross.setVisibility(View.GONE);
                                            srch_pbar.setVisibility(View.GONE);
                                            srcRecyclerView.setVisibility(View.GONE);
                                            allRecyclerView.setVisibility(View.VISIBLE);
                                            dpbar.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            }
                        },
                        DELAY
                );
            }
        });

        // This Handler uses the calling thread's looper. After 500 ms the full list is attached
        // and the content revealed, unless the Activity is finishing.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                allAdapter = new CliAdapter(mContext, cArrayList, allRecyclerView, "", SNCliPopup.this);
                allRecyclerView.setAdapter(allAdapter);
                // Reaching the last row of the full list fetches its next page. The empty key
                // makes that request filter by orgId rather than by keyword. The lambda reads the
                // allAdapter field each time it runs.
                allAdapter.setOnLoadMoreListener(() -> fetchNextCustomerPage(cArrayList, allAdapter, ""));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing()) {
                            // The search box becomes visible only here, so no search can start
                            // before the full list is in.
                            allRecyclerView.setVisibility(View.VISIBLE);
                            dpbar.setVisibility(View.GONE);
                            cSKey.setVisibility(View.VISIBLE);
                            ll_cs_data.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, 500);

        cPopUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onCustomer();
            }
        });
    }

    /**
     * Starts a new search from page 1; its further pages come as its list is scrolled. An empty
     * adapter is attached first, so results from an earlier query vanish before the request goes
     * out.
     */
    private void fetchSerachCustomerData(String sKey) {
        oneSrcTime = "";
        currentSrcPage = 1;
        // The earlier search's adapter still listens to the list's scrolling: it asks for no more.
        if (srcAdapter != null) {
            srcAdapter.setOnLoadMoreListener(null);
        }
        srcCliAList = new ArrayList<>();
        srcAdapter = new CliAdapter(mContext, srcCliAList, srcRecyclerView, "", this);
        srcRecyclerView.setAdapter(srcAdapter);

        // Only spaces are escaped: "ab cd" is sent as keyword=ab%20cd.
        String url = Backend.url() + "api/manage_customer.php?u_id=" + uId + "&page=" + currentSrcPage + "&keyword=" + sKey.trim().replaceAll(" ", "%20");
        JsonArrayRequest arrReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A row that lacks any of the six keys throws JSONException and is
                        // skipped; the other rows are kept.
                        for (int th = 0; th < response.length(); th++) {
                            try {
                                JSONObject jObjT = response.getJSONObject(th);
                                CliModel cliModel = new CliModel();
                                cliModel.setCliId(jObjT.getString("id"));
                                cliModel.setCliName(jObjT.getString("name"));
                                cliModel.setCliAddr(jObjT.getString("address"));
                                cliModel.setCliCity(jObjT.getString("city"));
                                cliModel.setCliEmail(jObjT.getString("email"));
                                cliModel.setCliMobile(jObjT.getString("mobile"));
                                srcCliAList.add(cliModel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter carrying sKey is attached only after the first page is in,
                        // and it gets its load-more listener only then, so page 2 is never asked
                        // for before page 1.
                        srcAdapter = new CliAdapter(mContext, srcCliAList, srcRecyclerView, sKey, SNCliPopup.this);
                        srcRecyclerView.setAdapter(srcAdapter);
                        // The listener reads the srcCliAList and srcAdapter fields when it fires,
                        // not when it is made, so it always pages whichever search is current.
                        srcAdapter.setOnLoadMoreListener(() -> fetchNextCustomerPage(srcCliAList, srcAdapter, sKey));
                        dpbar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the empty adapter from the start stays attached with no
                        // load-more listener, so the results list shows nothing.
                        dpbar.setVisibility(View.GONE);
                    }
                });
        // Each attempt waits up to 50 000 ms; retry() throws, so a failed attempt is not repeated.
        arrReq.setRetryPolicy(new RetryPolicy() {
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
        // A search still waiting for its answer is cancelled when a new one starts, so its rows
        // cannot join the new one's.
        RequestQueue requestQueue = Backend.queue(mContext);
        requestQueue.cancelAll(this);
        // Only search requests carry this tag, so cancelAll(this) leaves page, check, add and edit
        // requests running.
        arrReq.setTag(this);
        requestQueue.add(arrReq);
    }

    /**
     * Adds the next page of customers to a list whose last row was reached: of the search for sKey,
     * or of the full list when sKey is "". A page holds 50 rows, so a list that is not a whole
     * number of pages has no more. The adapter asks again only after setLoaded, once the page is in.
     */
    private void fetchNextCustomerPage(final List<CliModel> list, final CliAdapter adapter, String sKey) {
        // An empty list also stops here, so this method never fetches page 1; the caller's first
        // request does that.
        if (list.isEmpty() || list.size() % 50 != 0) {
            return;
        }
        // The page number is size / 50 + 1: 50 rows ask for page 2, and 150 ask for page 4. The
        // full list (sKey "") is filtered by org_id; a search is filtered by its keyword, with
        // spaces escaped as on its first page.
        String url = Backend.url() + "api/manage_customer.php?u_id=" + uId + "&page=" + (list.size() / 50 + 1)
                + (sKey.isEmpty() ? "&org_id=" + orgId : "&keyword=" + sKey.trim().replaceAll(" ", "%20"));
        JsonArrayRequest arrReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Rows go into list, the same object that was passed to the adapter's
                        // constructor. A row missing a key is skipped.
                        for (int th = 0; th < response.length(); th++) {
                            try {
                                JSONObject jObjT = response.getJSONObject(th);
                                CliModel cliModel = new CliModel();
                                cliModel.setCliId(jObjT.getString("id"));
                                cliModel.setCliName(jObjT.getString("name"));
                                cliModel.setCliAddr(jObjT.getString("address"));
                                cliModel.setCliCity(jObjT.getString("city"));
                                cliModel.setCliEmail(jObjT.getString("email"));
                                cliModel.setCliMobile(jObjT.getString("mobile"));
                                list.add(cliModel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // notifyDataSetChanged redraws every row, not only the appended ones.
                        adapter.notifyDataSetChanged();
                        adapter.setLoaded();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Past the last page the server answers "No data found" instead of rows,
                        // so no more pages are asked for.
                    }
                });
        // Same policy as the first search page: one attempt of up to 50 000 ms.
        arrReq.setRetryPolicy(new RetryPolicy() {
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
        // No tag is set, so starting a new search does not cancel a page that is still loading.
        Backend.queue(mContext).add(arrReq);
    }


    /**
     * Opens the add form. The first submit with any mobile number only asks the server whether the
     * numbers are taken. Once they pass, linOthr shows and stVerify is set. A later submit then
     * needs a name, checks the numbers again and saves. Each call-log or contact button fills one
     * mobile field plus the name, and contact buttons also fill email and address. Closing the
     * form calls onCustomer().
     */
    public void addtClientPopup(Context context) {
        // A new form starts unverified, even if an earlier form passed the check.
        stVerify = "";
        auClientPopUp = new PopupWindow(context);
        final View view = View.inflate(context, R.layout.new_client_vendor_popup, null);
        auClientPopUp.setContentView(view);
        auClientPopUp.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        auClientPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        auClientPopUp.setTouchable(true);
        auClientPopUp.setFocusable(true);
        auClientPopUp.setOutsideTouchable(false);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing()) {
                            // Shown at the window's top, 100 ms later, unless the Activity is
                            // finishing.
                            auClientPopUp.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                });
            }
        }, 100);
        nScrollView = view.findViewById(R.id.nes_scroll);
        linOthr = view.findViewById(R.id.lin_othr);
        edName = view.findViewById(R.id.bl_name);
        edCity = view.findViewById(R.id.bl_city);
        edAddress = view.findViewById(R.id.bl_address);
        edEmail = view.findViewById(R.id.bl_email);
        edMobile_1 = view.findViewById(R.id.ed_mobile_1);
        edMobile_2 = view.findViewById(R.id.ed_mobile_2);
        edMobile_3 = view.findViewById(R.id.ed_mobile_3);
        bttnSubmit = view.findViewById(R.id.btn_subm);
        pbarSubmit = view.findViewById(R.id.pbar_subm);

        ibClog_1 = view.findViewById(R.id.ib_clog_1);
        ibClog_2 = view.findViewById(R.id.ib_clog_2);
        ibClog_3 = view.findViewById(R.id.ib_clog_3);

        ibPbook_1 = view.findViewById(R.id.ib_pbook_1);
        ibPbook_2 = view.findViewById(R.id.ib_pbook_2);
        ibPbook_3 = view.findViewById(R.id.ib_pbook_3);

        // Without both call-log permissions a click only asks for them, and the user taps again
        // after granting. With them, logPopup stops a second tap from reading the log again until
        // the first popup has opened and closed.
        ibClog_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCallPermissionAllowed()) {
                    if (logPopup.isEmpty()) {
                        logPopup = "Called";
                        // The name field is shared by all three rows, so a pick from any row
                        // overwrites it.
                        callLogsDetails(ibClog_1, edName, edMobile_1);
                    }
                } else {
                    requestCallPermission();
                }
            }
        });

        ibClog_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCallPermissionAllowed()) {
                    if (logPopup.isEmpty()) {
                        logPopup = "Called";
                        callLogsDetails(ibClog_2, edName, edMobile_2);
                    }
                } else {
                    requestCallPermission();
                }
            }
        });

        ibClog_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCallPermissionAllowed()) {
                    if (logPopup.isEmpty()) {
                        logPopup = "Called";
                        callLogsDetails(ibClog_3, edName, edMobile_3);
                    }
                } else {
                    requestCallPermission();
                }
            }
        });

        // Contact buttons fill the name, that row's mobile field, and the shared email and address
        // fields from the picked contact.
        ibPbook_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isContactPermissionAllowed()) {
                    cbookPopup = "Called";
                    contactBookDetails(ibPbook_1, edName, edMobile_1, edEmail, edAddress);
                } else {
                    requestContactPermission();
                }
            }
        });

        ibPbook_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isContactPermissionAllowed()) {
                    cbookPopup = "Called";
                    contactBookDetails(ibPbook_2, edName, edMobile_2, edEmail, edAddress);
                } else {
                    requestContactPermission();
                }
            }
        });

        ibPbook_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isContactPermissionAllowed()) {
                    cbookPopup = "Called";
                    contactBookDetails(ibPbook_3, edName, edMobile_3, edEmail, edAddress);
                } else {
                    requestContactPermission();
                }
            }
        });

        // Marks name, address and the first mobile as required in their hints. The submit handler
        // below is what enforces the mobile and name rules.
        showEditTextsAsMandatory(edName);
        showEditTextsAsMandatory(edAddress);
        showEditTextsAsMandatory(edMobile_1);

        forceOpenEditText(edName);
        forceOpenEditText(edCity);
        forceOpenEditText(edAddress);
        forceOpenEditText(edEmail);
        forceOpenEditText(edMobile_1);
        forceOpenEditText(edMobile_2);
        forceOpenEditText(edMobile_3);

        bttnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed, so a field holding only spaces counts as blank.
                String tCliName = edName.getText().toString().trim();
                String tCliAddress = edAddress.getText().toString().trim();
                String tCliCity = edCity.getText().toString().trim();
                String tCliEmail = edEmail.getText().toString().trim();

                String tCliMobile_1 = edMobile_1.getText().toString().trim();
                String tCliMobile_2 = edMobile_2.getText().toString().trim();
                String tCliMobile_3 = edMobile_3.getText().toString().trim();

                // Any one of the three numbers is enough; a form with only mobile 3 filled passes
                // this test.
                if (tCliMobile_1.isEmpty() && tCliMobile_2.isEmpty() && tCliMobile_3.isEmpty()) {
                    edMobile_1.setCursorVisible(true);
                    edMobile_1.requestFocus();
                    Toast.makeText(mContext, "Mobile field is blank", Toast.LENGTH_SHORT).show();
                } else if (stVerify.isEmpty()) {
                    newClientDetailsCheckInServer(tCliName, tCliCity, tCliAddress, tCliEmail, tCliMobile_1, tCliMobile_2, tCliMobile_3, "");
                } else {
                    if (tCliName.equals("")) {
                        Toast.makeText(mContext, "Name field is blank", Toast.LENGTH_SHORT).show();
                        edName.setCursorVisible(true);
                        edName.requestFocus();
                    } else {
                        // After verification the numbers are checked again with "post", so a
                        // number edited since then is caught before newClientDetailsPostToServer
                        // runs.
                        newClientDetailsCheckInServer(tCliName, tCliCity, tCliAddress, tCliEmail, tCliMobile_1, tCliMobile_2, tCliMobile_3, "post");
                    }
                }
            }
        });
        auClientPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onCustomer();
            }
        });
    }

    /**
     * Posts the three mobile numbers to verify_cusmobile.php, with blank ones as "". An "error" of
     * "true" means a number is already on file: a toast names the customer, linOthr hides and
     * stVerify clears. Any other value sets stVerify to "Verified", shows linOthr and, when post
     * is not empty, saves the customer. While the request runs, the progress bar replaces the
     * submit button, so the form cannot be sent twice.
     */
    private void newClientDetailsCheckInServer(String pCliName, String pCliCity, String pCliAddress, String pCliEmail, String pCliMobile_1, String pCliMobile_2, String pCliMobile_3, String post) {
        bttnSubmit.setVisibility(View.GONE);
        pbarSubmit.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, Backend.url() + "api/verify_cusmobile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The button is restored before parsing, so it comes back even when the reply
                // cannot be read.
                bttnSubmit.setVisibility(View.VISIBLE);
                pbarSubmit.setVisibility(View.GONE);
                JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                JSONObject jObj = jsonParserVolley.JSONParseVolley();
                try {
                    // If "error" is missing, getString throws, the exception is only printed, and
                    // stVerify keeps its value.
                    if (jObj.getString("error").equals("true")) {
                        linOthr.setVisibility(View.GONE);
                        String cliName = jObj.getString("cli_name");
                        String cliBy = jObj.getString("log_by");
                        String msg;
                        if (cliBy == null || cliBy.isEmpty()) {
                            // An empty log_by gives the shorter message, naming only the customer.
                            // Otherwise the message also names who added the number.
                            msg = "This No. exist with name of " + cliName;
                        } else {
                            msg = "This No. already added by " + cliBy + ", Name of " + cliName;
                        }
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        stVerify = "";
                    } else {
                        linOthr.setVisibility(View.VISIBLE);
                        stVerify = "Verified";
                        if (!post.isEmpty()) {
                            newClientDetailsPostToServer(pCliName, pCliCity, pCliAddress, pCliEmail, pCliMobile_1, pCliMobile_2, pCliMobile_3);
                        }
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure hides linOthr but leaves stVerify as it was.
                linOthr.setVisibility(View.GONE);
                bttnSubmit.setVisibility(View.VISIBLE);
                pbarSubmit.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> insData = new HashMap<>();
                // Blank numbers are sent as empty strings; with only mobile 1 filled, mobile2 and
                // mobile3 go out as "".
                insData.put("mobile", pCliMobile_1);
                insData.put("mobile2", pCliMobile_2);
                insData.put("mobile3", pCliMobile_3);
                return insData;
            }
        };
        // One attempt of up to 50 000 ms; retry() rethrows, so a failure is final.
        request.setRetryPolicy(new RetryPolicy() {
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
        RequestQueue requestQueue = Backend.queue(mContext);
        requestQueue.add(request);
    }

    /**
     * Posts every field to add_customer.php, with uId as log_by. Only an "error" of exactly
     * "false" counts as success. In that case the record's fields are read back from the reply and
     * go to onCustomer with "added", which closes the picker and the form and passes them to
     * mCliStatus. Any other answer shows error_msg and leaves the form open.
     */
    private void newClientDetailsPostToServer(String pCliName, String pCliCity, String pCliAddress, String pCliEmail, String pCliMobile_1, String pCliMobile_2, String pCliMobile_3) {
        bttnSubmit.setVisibility(View.GONE);
        pbarSubmit.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, Backend.url() + "api/add_customer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                bttnSubmit.setVisibility(View.VISIBLE);
                pbarSubmit.setVisibility(View.GONE);
                JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                JSONObject jObj = jsonParserVolley.JSONParseVolley();
                try {
                    // has("error") keeps a reply without that key off the success path.
                    // getString("error_msg") then throws if that key is missing too, and the
                    // exception is only printed.
                    if (jObj.has("error") && jObj.getString("error").equals("false")) {
                        String cliId = jObj.getString("id");
                        String cliName = jObj.getString("name");
                        String cliCity = jObj.getString("city");
                        String cliAddr = jObj.getString("address");
                        String cliEmail = jObj.getString("email");
                        String cliMobile = jObj.getString("mobile");
                        Toast.makeText(mContext, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        // The values passed on come from the server's reply, not from the form.
                        onCustomer(cliId, cliName, cliCity, cliAddr, cliEmail, cliMobile, "added");
                    } else {
                        Toast.makeText(mContext, jObj.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure the form stays open with its button back, and nothing else
                // changes.
                bttnSubmit.setVisibility(View.VISIBLE);
                pbarSubmit.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> insData = new HashMap<>();
                // log_by carries uId, which is "" when no one is logged in.
                insData.put("log_by", uId);
                insData.put("name", pCliName);
                insData.put("city", pCliCity);
                insData.put("address", pCliAddress);
                insData.put("email", pCliEmail);
                insData.put("mobile", pCliMobile_1);
                insData.put("mobile2", pCliMobile_2);
                insData.put("mobile3", pCliMobile_3);

                return insData;
            }
        };
        // Same single 50 000 ms attempt as the other requests.
        request.setRetryPolicy(new RetryPolicy() {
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
        RequestQueue requestQueue = Backend.queue(mContext);
        requestQueue.add(request);
    }

    /*-------------------------------------------popup for recent call details with numbers--------------------------------------------*/
    //call details
    private void callLogsDetails(ImageButton dPop, final EditText nameEText, final EditText numberEText) {
        // Reads at most 20 recent calls on a new thread behind a cancelable "Please Wait..."
        // dialog; cancelling the dialog only hides it, and the thread keeps running. On the UI
        // thread, an empty result shows a toast and clears logPopup so the button works again.
        // Otherwise the call-log popup opens below dPop.
        final ProgressDialog pd = ProgressDialog.show(mContext, "", "Please Wait...", false, true);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                final List<CLogsItem> mAList = new ArrayList<>();
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                // With a SIM present the log is read from its last row backwards; without one,
                // from its first row forwards. The popup's toggle swaps to the other order.
                if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                    mAList.addAll(getCallLogs_1(mContext));
                } else {
                    mAList.addAll(getCallLogs_2(mContext));
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches dismiss the progress dialog before anything else.
                        if (mAList.size() == 0) {
                            pd.dismiss();
                            logPopup = "";
                            Toast.makeText(mContext, "No Call History Available!", Toast.LENGTH_SHORT).show();
                        } else {
                            pd.dismiss();
                            selectCallLogs(mAList, dPop, nameEText, numberEText);
                        }
                    }
                });

            }
        };
        new Thread(r).start();
    }

    /**
     * Returns up to 20 entries, walked from the cursor's last row toward its first, so it gives
     * the opposite end of the provider's order from getCallLogs_2. Each entry holds the number,
     * the cached name or "UNKNOWN", a type label, the full date and time, the time of day and the
     * duration text.
     */
    public List<CLogsItem> getCallLogs_1(Context ctx) {
        List<CLogsItem> mArryList = new ArrayList<>();
        Cursor mCursor = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        // A log with no rows returns an empty list without entering the loop.
        if (mCursor.getCount() > 0) {
            int number = mCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int name = mCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int type = mCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = mCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = mCursor.getColumnIndex(CallLog.Calls.DURATION);
            mCursor.moveToLast();
            do {
                String contactName;
                if (mCursor.getString(name) != null) {
                    contactName = mCursor.getString(name);
                } else {
                    contactName = "UNKNOWN";
                }
                String phNumber = mCursor.getString(number);
                String callType = mCursor.getString(type);
                String callDate = mCursor.getString(date);
                // DATE holds milliseconds since the epoch. A call at 14:05:09 gives a cDate ending
                // in "14:05:09" and a cTime of "14:05:09 PM", since "aa" adds the AM/PM marker
                // after the 24-hour hour.
                Date callDayTime = new Date(Long.valueOf(callDate));
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatterDate = new SimpleDateFormat("dd-MM-yyyy");
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss aa");
                String cDate = formatter.format(callDayTime);
                String cTime = formatterTime.format(callDayTime);
                String callDuration = mCursor.getString(duration);
                String tempCallType;
                // Only outgoing, incoming and missed calls get their own label; every other type
                // code falls under "REJECTED".
                int dircode = Integer.parseInt(callType);
                switch (dircode) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        tempCallType = "OUTGOING";
                        break;

                    case CallLog.Calls.INCOMING_TYPE:
                        tempCallType = "INCOMING";
                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        tempCallType = "MISSED";
                        break;

                    default:
                        tempCallType = "REJECTED";
                        break;
                }

                CLogsItem item = new CLogsItem(phNumber, contactName, tempCallType, cDate, cTime, callDuration);
                mArryList.add(item);
                // The break ends the walk at 20 entries; a log of 5 rows gives 5.
                if (mArryList.size() == 20) {
                    break;
                }
            }
            while (mCursor.moveToPrevious());

            mCursor.close();
        }
        return mArryList;
    }

    /**
     * Works like getCallLogs_1, but walks from the cursor's first row forwards.
     */
    public List<CLogsItem> getCallLogs_2(Context ctx) {
        List<CLogsItem> mArryList = new ArrayList<>();
        Cursor mCursor = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        if (mCursor.getCount() > 0) {
            int number = mCursor.getColumnIndex(CallLog.Calls.NUMBER);
            int name = mCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int type = mCursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = mCursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = mCursor.getColumnIndex(CallLog.Calls.DURATION);
            mCursor.moveToFirst();
            do {
                String contactName;
                if (mCursor.getString(name) != null) {
                    contactName = mCursor.getString(name);
                } else {
                    contactName = "UNKNOWN";
                }
                String phNumber = mCursor.getString(number);
                String callType = mCursor.getString(type);
                String callDate = mCursor.getString(date);
                Date callDayTime = new Date(Long.valueOf(callDate));
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatterDate = new SimpleDateFormat("dd-MM-yyyy");
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss aa");
                String cDate = formatter.format(callDayTime);
                String cTime = formatterTime.format(callDayTime);
                String callDuration = mCursor.getString(duration);
                String tempCallType;
                int dircode = Integer.parseInt(callType);
                switch (dircode) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        tempCallType = "OUTGOING";
                        break;

                    case CallLog.Calls.INCOMING_TYPE:
                        tempCallType = "INCOMING";
                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        tempCallType = "MISSED";
                        break;

                    default:
                        tempCallType = "REJECTED";
                        break;
                }

                CLogsItem item = new CLogsItem(phNumber, contactName, tempCallType, cDate, cTime, callDuration);
                // The loop test checks the count before moving on, so at most 20 entries come
                // back.
                mArryList.add(item);
            }
            while (mArryList.size() != 20 && mCursor.moveToNext());

            mCursor.close();
        }
        return mArryList;
    }

    /**
     * Opens the call-log list below dPop with the entries given. Typing in its box filters the
     * current adapter. ibChange rereads the log in the other order, on the UI thread, and shows it
     * with a fresh adapter. The onNumber methods below fill the form's fields and close this
     * popup.
     */
    public void selectCallLogs(List<CLogsItem> mArryList, final ImageButton dPop, final EditText nameEText, final EditText numberEText) {
        // call starts as "", matching the order callLogsDetails read in, and the down arrow.
        call = "";
        logPopUpWindow = new PopupWindow(mContext);
        final View v = View.inflate(mContext, R.layout.call_log_cont_book_popup_1, null);
        logPopUpWindow.setContentView(v);
        logPopUpWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        logPopUpWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        logPopUpWindow.setTouchable(true);
        logPopUpWindow.setFocusable(true);
        logPopUpWindow.setOutsideTouchable(false);
        final Rect location = locateView(dPop);

        logPopUpWindow.setAnimationStyle(R.style.Animation);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing()) {
                            logPopUpWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom + 10);
                        }
                    }
                });
            }
        }, 100);

        logSKey = v.findViewById(R.id.search_item);
        logSKey.setHint("Search call...");
        ibChange = v.findViewById(R.id.ib_change);
        logSKey.setVisibility(View.GONE);
        logRecyclerView = v.findViewById(R.id.recycler_view);

        // srch_pbar and iv_cross are rebound to this popup's views.
        srch_pbar = v.findViewById(R.id.srch_pbar);
        srch_pbar.setVisibility(View.GONE);
        iv_cross = v.findViewById(R.id.iv_cross);
        iv_cross.setVisibility(View.GONE);
        logSKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // logAdapter is read on each edit, so the filter applies to whichever adapter the
                // toggle set last.
                if (logAdapter != null) {
                    logAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
        // The list's size does not change with its content, so RecyclerView can skip a full
        // relayout when items change.
        logRecyclerView.setHasFixedSize(true);
        logLManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        logRecyclerView.setLayoutManager(logLManager);
        logAdapter = new CLogsAdapter(mArryList, SNCliPopup.this, nameEText, numberEText);
        logRecyclerView.setAdapter(logAdapter);
        ibChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press (from "" to "Called") shows the other read order with an up
                // arrow, and the next press goes back. For example, with a SIM present the popup
                // opens with getCallLogs_1, and the first press shows getCallLogs_2.
                if (call.isEmpty()) {
                    call = "Called";
                    ibChange.setImageResource(R.drawable.ic_arrow_up);
                    final List<CLogsItem> mTempList = new ArrayList<>();
                    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                        mTempList.addAll(getCallLogs_2(mContext));
                    } else {
                        mTempList.addAll(getCallLogs_1(mContext));
                    }
                    logAdapter = new CLogsAdapter(mTempList, SNCliPopup.this, nameEText, numberEText);
                    logRecyclerView.setAdapter(logAdapter);
                } else {
                    call = "";
                    ibChange.setImageResource(R.drawable.ic_arrow_down);
                    final List<CLogsItem> mTempList = new ArrayList<>();
                    TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                        mTempList.addAll(getCallLogs_1(mContext));
                    } else {
                        mTempList.addAll(getCallLogs_2(mContext));
                    }
                    logAdapter = new CLogsAdapter(mTempList, SNCliPopup.this, nameEText, numberEText);
                    logRecyclerView.setAdapter(logAdapter);
                }
            }
        });

        logSKey.setVisibility(View.VISIBLE);
        logPopUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                logPopUpWindow.dismiss();
                // Clearing logPopup lets a call-log button open a new popup.
                logPopup = "";
            }
        });

    }

    //contact book details
    private void contactBookDetails(ImageButton dPop, final EditText nameEText, final EditText mobileEText, final EditText emailEText, final EditText addressEText) {
        // Like callLogsDetails, reads up to 20 contacts that have a phone number on a new thread.
        // It then opens the contact popup, or shows a toast when none were found.
        final ProgressDialog pd = ProgressDialog.show(mContext, "", "Please Wait...", false, true);
        Runnable r = new Runnable() {
            @Override
            public void run() {

                final List<CBookItem> mAList = new ArrayList<>();
                mAList.addAll(getContacts(mContext));

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAList.size() == 0) {
                            pd.dismiss();
                            logPopup = "";
                            Toast.makeText(mContext, "No Contact Details Available!", Toast.LENGTH_SHORT).show();
                        } else {
                            pd.dismiss();
                            selectContactBook(mAList, dPop, nameEText, mobileEText, emailEText, addressEText);
                        }
                    }
                });
            }
        };
        new Thread(r).start();
    }

    /**
     * Walks contacts in the provider's default order and keeps the first 20 that have a phone
     * number; contacts without one are skipped and not counted. For each kept contact, three more
     * queries fetch its phones, emails and postal addresses. The last row of each kind wins, and
     * null or the text "null" becomes "".
     */
    public List<CBookItem> getContacts(Context ctx) {
        List<CBookItem> list = new ArrayList<>();
        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (hasPhoneNumber > 0) {
                    CBookItem info = new CBookItem();
                    //name
                    info.pName = name;
                    //mobile
                    String stMobile = "";
                    // Rows are matched on CONTACT_ID through a bound argument. A full list of 20
                    // contacts costs 60 of these extra queries.
                    Cursor cursorNumber = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // A contact with two numbers ends up with the second one the cursor returns.
                    while (cursorNumber.moveToNext()) {
                        String phoneNumber = cursorNumber.getString(cursorNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        stMobile = phoneNumber;
                    }
                    cursorNumber.close();
                    // The null test covers a missing value; the literal text "null" is treated as
                    // empty as well.
                    if (null == stMobile || stMobile.equals("null")) {
                        stMobile = "";
                    }
                    info.pMobile = stMobile;
                    //email
                    String stEmail = "";
                    Cursor cursorEmail = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (cursorEmail.moveToNext()) {
                        String emailId = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        stEmail = emailId;
                    }
                    cursorEmail.close();
                    if (null == stEmail || stEmail.equals("null")) {
                        stEmail = "";
                    }
                    info.pEmail = stEmail;
                    //address
                    String stAddress = "";
                    Cursor cursorAddress = contentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (cursorAddress.moveToNext()) {
                        String address = cursorAddress
                                .getString(cursorAddress
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                        stAddress = address;
                    }
                    cursorAddress.close();
                    if (null == stAddress || stAddress.equals("null")) {
                        stAddress = "";
                    }
                    info.pAddress = stAddress;
                    list.add(info);
                }
                // Checked after every contact, so reading stops as soon as the 20th contact with a
                // phone is added.
                if (list.size() == 20) {
                    break;
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Works like getContacts(Context), but only for display names that contain searchText
     * anywhere, ordered by _ID from highest to lowest. searchText is bound as an argument, but %
     * and _ in it still act as LIKE wildcards. "an" finds both "Plant" and "Anvil", since case is
     * ignored for ASCII letters.
     */
    public List<CBookItem> getContacts(Context ctx, String searchText) {
        List<CBookItem> list = new ArrayList<>();
        String whereString = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
        String[] whereParams = new String[]{"%" + searchText + "%"};
        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, whereString, whereParams, ContactsContract.Contacts._ID + " DESC");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (hasPhoneNumber > 0) {
                    CBookItem info = new CBookItem();
                    //name
                    info.pName = name;
                    //mobile
                    String stMobile = "";
                    Cursor cursorNumber = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (cursorNumber.moveToNext()) {
                        String phoneNumber = cursorNumber.getString(cursorNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        stMobile = phoneNumber;
                    }
                    cursorNumber.close();
                    if (null == stMobile || stMobile.equals("null")) {
                        stMobile = "";
                    }
                    info.pMobile = stMobile;
                    //email
                    String stEmail = "";
                    Cursor cursorEmail = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (cursorEmail.moveToNext()) {
                        String emailId = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        stEmail = emailId;
                    }
                    cursorEmail.close();
                    if (null == stEmail || stEmail.equals("null")) {
                        stEmail = "";
                    }
                    info.pEmail = stEmail;
                    //address
                    String stAddress = "";
                    Cursor cursorAddress = contentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (cursorAddress.moveToNext()) {
                        String address = cursorAddress
                                .getString(cursorAddress
                                        .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA1));
                        stAddress = address;
                    }
                    cursorAddress.close();
                    if (null == stAddress || stAddress.equals("null")) {
                        stAddress = "";
                    }
                    info.pAddress = stAddress;
                    list.add(info);
                }
                if (list.size() == 20) {
                    break;
                }
            }
        }
        // Unlike the other overload, this one also handles a null cursor.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Opens the contact list below dPop with the contacts given. After a one-second pause in
     * typing, the list is replaced by getContacts(ctx, text) results, queried on the UI thread. A
     * box of only spaces brings back the original list. The onNumber methods below fill the fields
     * and close this popup.
     */
    public void selectContactBook(final List<CBookItem> mArryList, final ImageButton dPop, final EditText nameEText, final EditText mobileEText, final EditText emailEText, final EditText addressEText) {
        cbookPopUpWindow = new PopupWindow(mContext);
        final View v = View.inflate(mContext, R.layout.call_log_cont_book_popup_1, null);
        cbookPopUpWindow.setContentView(v);
        cbookPopUpWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        cbookPopUpWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        cbookPopUpWindow.setTouchable(true);
        cbookPopUpWindow.setFocusable(true);
        cbookPopUpWindow.setOutsideTouchable(false);
        final Rect location = locateView(dPop);
        cbookPopUpWindow.setAnimationStyle(R.style.Animation);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing()) {
                            cbookPopUpWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom + 10);
                        }
                    }
                });
            }
        }, 100);

        cbookSKey = v.findViewById(R.id.search_item);
        cbookSKey.setHint("Search contact by name...");
        cbookSKey.setVisibility(View.GONE);

        cbookRecyclerView = v.findViewById(R.id.recycler_view);

        srch_pbar = v.findViewById(R.id.srch_pbar);
        srch_pbar.setVisibility(View.GONE);

        iv_cross = v.findViewById(R.id.iv_cross);
        iv_cross.setVisibility(View.GONE);

        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbookSKey.setText("");
            }
        });

        cbookSKey.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();
            private final long DELAY = 1000; // milliseconds

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                timer.cancel();
                srch_pbar.setVisibility(View.VISIBLE);
                iv_cross.setVisibility(View.GONE);
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // str_search is trimmed only to detect an empty box. The query
                                // uses s, which is not trimmed, so a leading space stays part of
                                // the search.
                                final String str_search = cbookSKey.getText().toString().trim();
                                if (!str_search.equals("")) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            List<CBookItem> tAList = new ArrayList<>();
                                            tAList.addAll(getContacts(mContext, "" + s));
                                            // An empty result still replaces the adapter, so the
                                            // list shows no rows rather than the earlier ones.
                                            if (tAList.size() == 0) {
                                                cbookAdapter = new CBookAdapter(tAList, SNCliPopup.this, nameEText, mobileEText, emailEText, addressEText);
                                                cbookRecyclerView.setAdapter(cbookAdapter);
                                            } else {
                                                cbookAdapter = new CBookAdapter(tAList, SNCliPopup.this, nameEText, mobileEText, emailEText, addressEText);
                                                cbookRecyclerView.setAdapter(cbookAdapter);
                                            }
                                            iv_cross.setVisibility(View.VISIBLE);
                                            srch_pbar.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @SuppressLint("SetTextI18n")
                                        @Override
                                        public void run() {
                                            iv_cross.setVisibility(View.GONE);
                                            srch_pbar.setVisibility(View.GONE);
                                            cbookAdapter = new CBookAdapter(mArryList, SNCliPopup.this, nameEText, mobileEText, emailEText, addressEText);
                                            cbookRecyclerView.setAdapter(cbookAdapter);
                                        }
                                    });
                                }
                            }
                        },
                        DELAY
                );
            }
        });

        // Fixed size, as in the call-log list.
        cbookRecyclerView.setHasFixedSize(true);
        cbookLManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        cbookRecyclerView.setLayoutManager(cbookLManager);
        // The popup first shows the list read by contactBookDetails.
        cbookAdapter = new CBookAdapter(mArryList, SNCliPopup.this, nameEText, mobileEText, emailEText, addressEText);
        cbookRecyclerView.setAdapter(cbookAdapter);
        cbookSKey.setVisibility(View.VISIBLE);
        cbookPopUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cbookPopUpWindow.dismiss();
                cbookPopup = "";
            }
        });

    }

    /*---------Permission_for call history phone no and contact book---------*/

    private boolean isCallPermissionAllowed() {
        // Reading and writing the call log must both be granted; if either is missing this returns
        // false.
        String[] mPermission = {Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
        if (ContextCompat.checkSelfPermission(mActivity, mPermission[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, mPermission[1]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for both call-log permissions under CALL_PERMISSION_CODE unless both are already held.
     * The grant lands in the Activity, and nothing here repeats the click.
     */
    public void requestCallPermission() {
        String[] mPermission = {Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
        if (ContextCompat.checkSelfPermission(mActivity, mPermission[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, mPermission[1]) == PackageManager.PERMISSION_GRANTED) {
            //Permission_granted
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mPermission[0])) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG}, CALL_PERMISSION_CODE);
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG}, CALL_PERMISSION_CODE);
            }
        }
    }

    /**
     * Same rule for READ_CONTACTS and WRITE_CONTACTS.
     */
    private boolean isContactPermissionAllowed() {
        String[] mPermission = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (ContextCompat.checkSelfPermission(mActivity, mPermission[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, mPermission[1]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works like requestCallPermission, for the two contact permissions under
     * Contact_PERMISSION_CODE.
     */
    public void requestContactPermission() {
        String[] mPermission = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (ContextCompat.checkSelfPermission(mActivity, mPermission[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, mPermission[1]) == PackageManager.PERMISSION_GRANTED) {
            //Permission_Granted
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mPermission[0])) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, Contact_PERMISSION_CODE);
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, Contact_PERMISSION_CODE);
            }
        }
    }

    //view_location
    private static Rect locateView(View v) {
        // Returns the view's screen rectangle. It returns null for a null view or when
        // getLocationOnScreen throws a NullPointerException. A 40 × 48 view at (20, 300) gives
        // left 20, top 300, right 60 and bottom 348.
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
     * Closes the picker and the current form, whichever exist, then passes the no-argument
     * callback on. Each of those popups calls this from its dismiss listener, so closing one also
     * closes the other.
     */
    @Override
    public void onCustomer() {
        if (cPopUpWindow != null) {
            cPopUpWindow.dismiss();
        }
        if (auClientPopUp != null) {
            auClientPopUp.dismiss();
        }
        if (mCliStatus != null) {
            mCliStatus.onCustomer();
        }
    }

    /**
     * Closes the picker, then acts on action. "selected" opens a dialog that only its two buttons
     * can close: "Now" opens the edit form for that customer, and "Later" closes any form and
     * passes the details on. Any other action, such as "added" or "updated", passes them on at
     * once.
     */
    @Override
    public void onCustomer(final String cliId, final String cliName, final String cliCity, final String cliAddr, final String cliEmail, final String cliMobile, final String action) {
        if (cPopUpWindow != null) {
            cPopUpWindow.dismiss();
        }
        if (action.equals("selected")) {
            final AlertDialog alert = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme)
                    .setTitle("Customer Details")
                    .setMessage("Do you want to update basic details of " + cliName + " (" + cliMobile + ")?")
                    .setPositiveButton("Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateClientPopup(mContext, cliId, cliName, cliCity, cliAddr, cliEmail, cliMobile, action);
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (auClientPopUp != null) {
                                auClientPopUp.dismiss();
                            }
                            if (mCliStatus != null) {
                                mCliStatus.onCustomer(cliId, cliName, cliCity, cliAddr, cliEmail, cliMobile, action);
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
            // getButton returns the buttons only after show(), so their color is set here.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.Black));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.Black));
        } else {
            if (auClientPopUp != null) {
                auClientPopUp.dismiss();
            }
            if (mCliStatus != null) {
                mCliStatus.onCustomer(cliId, cliName, cliCity, cliAddr, cliEmail, cliMobile, action);
            }

        }

    }

    /**
     * Opens the edit form for the chosen customer. It reuses auClientPopUp and the shared field
     * references, replacing those of any add form. A blank name stops the submit; otherwise the
     * details are posted. Closing the form calls onCustomer().
     */
    public void updateClientPopup(Context context, final String cliId, final String cliName, final String cliCity, final String cliAddr, final String cliEmail, final String cliMobile, final String action) {
        auClientPopUp = new PopupWindow(context);
        final View view = View.inflate(context, R.layout.update_client_vendor_popup, null);
        auClientPopUp.setContentView(view);
        auClientPopUp.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        auClientPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        auClientPopUp.setTouchable(true);
        auClientPopUp.setFocusable(true);
        auClientPopUp.setOutsideTouchable(false);
        auClientPopUp.setAnimationStyle(R.style.Animation);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mActivity.isFinishing()) {
                            auClientPopUp.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                });
            }
        }, 100);


        nScrollView = view.findViewById(R.id.nes_scroll);
        edName = view.findViewById(R.id.bl_name);
        edEmail = view.findViewById(R.id.bl_email);
        edCity = view.findViewById(R.id.bl_city);
        edAddress = view.findViewById(R.id.bl_address);
        final TextView tvMobile = view.findViewById(R.id.tv_mobile);
        // The number is shown in a TextView, not an EditText, so it cannot be changed here and is
        // sent as shown.
        tvMobile.setText(cliMobile);
        edName.setText(cliName);
        edEmail.setText(cliEmail);
        edCity.setText(cliCity);
        edAddress.setText(cliAddr);
        bttnSubmit = view.findViewById(R.id.btn_subm);
        pbarSubmit = view.findViewById(R.id.pbar_subm);

        showEditTextsAsMandatory(edName);
        showEditTextsAsMandatory(edAddress);

        forceOpenEditText(edName);
        forceOpenEditText(edCity);
        forceOpenEditText(edAddress);
        forceOpenEditText(edEmail);

        bttnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tCliName = edName.getText().toString().trim();
                String tCliAddress = edAddress.getText().toString().trim();
                String tCliCity = edCity.getText().toString().trim();
                String tCliEmail = edEmail.getText().toString().trim();
                String tCliMobile = tvMobile.getText().toString().trim();
                if (tCliName.equals("")) {
                    Toast.makeText(mContext, "Name field is blank", Toast.LENGTH_SHORT).show();
                    edName.setCursorVisible(true);
                    edName.requestFocus();
                } else {
                    updateClientDetailsPostToServer(cliId, tCliName, tCliCity, tCliAddress, tCliEmail, tCliMobile);
                }
            }
        });

        auClientPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onCustomer();
            }
        });
    }

    /**
     * Posts uId as log_by, the customer id as edit, and the fields to edit_customer.php. On an
     * "error" of "false", the values that were sent go to onCustomer with "updated", which closes
     * the form and passes them on; no values are read from the reply. Any other answer shows
     * error_msg.
     */
    private void updateClientDetailsPostToServer(final String pCliId, final String pCliName, final String pCliCity, final String pCliAddress, final String pCliEmail, final String pCliMobile) {
        bttnSubmit.setVisibility(View.GONE);
        pbarSubmit.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, Backend.url() + "api/edit_customer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                bttnSubmit.setVisibility(View.VISIBLE);
                pbarSubmit.setVisibility(View.GONE);
                JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                JSONObject jObj = jsonParserVolley.JSONParseVolley();
                try {
                    if (jObj.has("error") && jObj.getString("error").equals("false")) {
                        Toast.makeText(mContext, jObj.getString("msg"), Toast.LENGTH_SHORT).show();
                        onCustomer(pCliId, pCliName, pCliCity, pCliAddress, pCliEmail, pCliMobile, "updated");
                    } else {
                        Toast.makeText(mContext, jObj.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                bttnSubmit.setVisibility(View.VISIBLE);
                pbarSubmit.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> insData = new HashMap<>();
                // edit carries the id of the customer being changed.
                insData.put("log_by", uId);
                insData.put("edit", pCliId);
                insData.put("name", pCliName);
                insData.put("city", pCliCity);
                insData.put("address", pCliAddress);
                insData.put("email", pCliEmail);
                insData.put("mobile", pCliMobile);

                return insData;
            }
        };
        // Same single 50 000 ms attempt as the other requests.
        request.setRetryPolicy(new RetryPolicy() {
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
        RequestQueue requestQueue = Backend.queue(mContext);
        requestQueue.add(request);
    }

    /**
     * Appends " *", built from an HTML snippet, to each hint. Each field needs a hint in its
     * layout, since getHint() is read and turned into text, and calling this twice on one field
     * adds two marks. Html.FROM_HTML_MODE_LEGACY exists only from Android N, so older versions use
     * the one-argument form.
     */
    private void showEditTextsAsMandatory(EditText... ets) {
        for (final EditText et : ets) {
            String hint = et.getHint().toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                et.setHint(hint + Html.fromHtml("<font color=\"#ff0000\"> *</font>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                et.setHint(hint + Html.fromHtml("<font color=\"#ff0000\"> *</font>"));
            }
        }
    }

    /**
     * On each touch the field is made focusable, shows its cursor and asks for the keyboard.
     * Returning false leaves the touch to the EditText itself.
     */
    private void forceOpenEditText(final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editText.setFocusable(true);
                editText.setCursorVisible(true);
                forceOpen(editText);
                return false;
            }
        });
    }

    /**
     * The keyboard request is posted so it runs after the current touch has been handled. A
     * disabled or unfocusable field gets no request.
     */
    private void forceOpen(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                public void run() {
                    Context context = mActivity.getApplicationContext();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /*--------------------------------------------interface for call_log and contact_book details------------------------------------------*/
    @Override
    public void onNumber(String mMobile, EditText mMobEditText) {
        // Spaces are removed from the number, so "12 34 56" becomes "123456", and the cursor moves
        // to the end. Whichever list popups exist are closed and their flags cleared, so their
        // buttons can open them again.
        String stMobile = mMobile.length() > 0 ? mMobile.replaceAll(" ", "") : mMobile;
        mMobEditText.setText(stMobile);
        mMobEditText.setSelection(mMobEditText.getText().length());
        if (logPopUpWindow != null) {
            logPopup = "";
            logPopUpWindow.dismiss();
        }
        if (cbookPopUpWindow != null) {
            cbookPopup = "";
            cbookPopUpWindow.dismiss();
        }
    }

    @Override
    public void onNumber(String mName, EditText mNamEditText, String mMobile, EditText mMobEditText) {
        // Works like the one-field version, and also sets the name as given.
        String stName = mName;
        String stMobile = mMobile.length() > 0 ? mMobile.replaceAll(" ", "") : mMobile;
        mNamEditText.setText(stName);
        mNamEditText.setSelection(mNamEditText.getText().length());
        mMobEditText.setText(stMobile);
        mMobEditText.setSelection(mMobEditText.getText().length());

        if (logPopUpWindow != null) {
            logPopup = "";
            logPopUpWindow.dismiss();
        }
        if (cbookPopUpWindow != null) {
            cbookPopup = "";
            cbookPopUpWindow.dismiss();
        }
    }

    @Override
    public void onNumber(String mName, EditText mNamEditText, String mMobile, EditText mMobEditText, String mEmail, EditText mEmailEditText, String mAddr, EditText mAddrEditText) {
        String stName = mName;
        String stMobile = mMobile.length() > 0 ? mMobile.replaceAll(" ", "") : mMobile;
        String stEmail = mEmail.length() > 0 ? mEmail.replaceAll(" ", "") : mEmail;
        String stAddr = mAddr;
        mNamEditText.setText(stName);
        mNamEditText.setSelection(mNamEditText.getText().length());
        mMobEditText.setText(stMobile);
        mMobEditText.setSelection(mMobEditText.getText().length());
        mEmailEditText.setText(stEmail);
        mEmailEditText.setSelection(mEmailEditText.getText().length());
        mAddrEditText.setText(stAddr);
        mAddrEditText.setSelection(mAddrEditText.getText().length());

        if (logPopUpWindow != null) {
            logPopup = "";
            logPopUpWindow.dismiss();
        }
        if (cbookPopUpWindow != null) {
            cbookPopup = "";
            cbookPopUpWindow.dismiss();
        }
    }

}
