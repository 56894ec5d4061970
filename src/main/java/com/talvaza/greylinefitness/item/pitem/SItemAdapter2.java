/*
 * Shows a scrolling list of products, each with stock figures for the current and two later
 * periods, a colour stripe, a cart state read from shared preferences and an image pager that a
 * tap opens. A null entry in the list is drawn as a loading row. A long press opens a bottom sheet
 * with the product's details, and a Volley request fills a list of its past transactions. More
 * rows are loaded through a scroll listener on the RecyclerView: it calls OnLoadMoreListener once
 * near the end and then waits until the owner calls setLoaded after adding the new rows. The list
 * is shared with the caller, who adds and removes rows and the null loading marker.
 */
package com.talvaza.greylinefitness.item.pitem;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.add_product.ISellModel;
import com.talvaza.greylinefitness.add_product.ISellSAdapter;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.extra.PHelper2;
import com.talvaza.greylinefitness.item.extra.VPagerAdapter;
import com.talvaza.greylinefitness.other.Backend;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter uses two view types: real rows bound through MyViewHolder and null placeholder rows
 * bound through LoadingViewHolder.
 */
public class SItemAdapter2 extends RecyclerView.Adapter{

    private final List<PItemModel> mArryList;
    private final Context mContext;
    private final PHelper2 mHelper;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Set again on every detailsOfProduct call, so it always points at the history list of the
     * most recently opened sheet.
     */
    RecyclerView rv_list;

    private OnLoadMoreListener mListener;
    /**
     * Set to true when a load is triggered and reset only by setLoaded, so onLoadMore runs at most
     * once per batch however often the user scrolls.
     */
    private boolean isLoading;
    /**
     * How many rows from the end the last visible row may be before more are requested.
     */
    private final int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount ;

    /**
     * A date in dd/MM/yyyy form, shown through displayDateFormat_1 as the label for current stock
     * on every row.
     */
    private final String mDelDate;
    private final String mStockStatus;

    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, because the constructor casts its
     * layout manager and keeps it for the scroll check.
     */
    public SItemAdapter2(Context mContext, List<PItemModel> mArryList, PHelper2 mHelper, RecyclerView mRecyclerView, String mDelDate, String mStockStatus) {
        this.mArryList = mArryList;
        this.mContext = mContext;
        this.mHelper = mHelper;
        this.mDelDate = mDelDate;
        this.mStockStatus = mStockStatus;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // For example, with 20 rows and the last visible position at 19, 20 <= 19 + 1 is
                // true, so a load starts. isLoading is set even when no listener is registered,
                // which blocks later triggers until setLoaded is called.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mListener != null){
                        mListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only returns these two values, so the final null return is not reached.
        if (viewType == VIEW_TYPE_ITEM){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_product_menu_4, parent, false);
            return new MyViewHolder(view);
        }else if (viewType == VIEW_TYPE_LOADING){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading_2, parent, false);
            return new LoadingViewHolder(view);
        }

        return null;
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Bound holders are not recycled, so the listeners and the open or closed image state set
        // below stay with this row's views.
        holder.setIsRecyclable(false);

        if (holder instanceof MyViewHolder){
            final PItemModel rowItem = mArryList.get(position);
            final MyViewHolder myViewHolder = (MyViewHolder) holder;

            // The match ignores case; any colour other than green or orange gets the default
            // colour.
            if (rowItem.getItemColor().equalsIgnoreCase("green")){
                myViewHolder.view_1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_color_5));
            }else if (rowItem.getItemColor().equalsIgnoreCase("orange")){
                myViewHolder.view_1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_color_7));
            }else {
                myViewHolder.view_1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_color_3));
            }

            myViewHolder.linOperation.setWeightSum(2);

            //set data
            myViewHolder.itemTitle.setText(rowItem.getItemName());

            // An empty model string is shown as "N/A".
            if (!rowItem.getItemModel().isEmpty()){
                myViewHolder.itemModel.setText(rowItem.getItemModel());
            }else {
                myViewHolder.itemModel.setText("N/A");
            }

            //cur month
            int curStock = 0;
            // Stock strings that fail to parse leave the count at 0, and negative counts are
            // clamped to 0. For example, "abc" and "-3" both display as 0, and "12" displays as
            // 12.
            try {
                curStock = Integer.parseInt(rowItem.getItemCurStock());
            }catch (NumberFormatException ignored){}
            if (curStock < 0) curStock = 0;
            // The current period is labelled with the adapter-wide mDelDate, while the later
            // periods below use each row's own dates in yyyy-MM-dd form.
            myViewHolder.itemTCurStock.setText(displayDateFormat_1(mDelDate)+" : "+curStock);

            //next month
            int nxtStock = 0;
            try {
                nxtStock = Integer.parseInt(rowItem.getItemNxtStock());
            }catch (NumberFormatException ignored){}
            if (nxtStock < 0) nxtStock = 0;
            // A missing date or the literal "N/A" hides the count and shows "N/A" instead.
            if (rowItem.getItemNxtDate() == null || rowItem.getItemNxtDate().equalsIgnoreCase("N/A")){
                myViewHolder.itemTNxtStock.setText("N/A");
            }else {
                myViewHolder.itemTNxtStock.setText(displayDateFormat_2(rowItem.getItemNxtDate())+" : "+nxtStock);
            }

            //next to next month
            int futStock = 0;
            try {
                futStock = Integer.parseInt(rowItem.getItemFutStock());
            }catch (NumberFormatException ignored){}
            if (futStock < 0) futStock = 0;
            if (rowItem.getItemFutDate() == null || rowItem.getItemFutDate().equalsIgnoreCase("N/A")){
                myViewHolder.itemTFutStock.setText("N/A");
            }else {
                myViewHolder.itemTFutStock.setText(displayDateFormat_2(rowItem.getItemFutDate())+" : "+futStock);
            }

            // a non-negative quantity means the item is already in the local cart
            final int qty = checkItemQty(rowItem.getItemId());
            // checkItemQty returns -1 when the id is not found in the stored cart, so this branch
            // covers every item already stored, including one saved with quantity 0.
            if ((qty > 0) || (qty == 0)){
                myViewHolder.linOperation.setWeightSum(2);
                myViewHolder.itemDecQuantity.setVisibility(View.GONE);
                myViewHolder.itemDisQuantity.setText("Added");
                myViewHolder.linOperation.setBackground(mContext.getDrawable(R.drawable.menu_select));
            }else {
                myViewHolder.linOperation.setWeightSum(2);
                myViewHolder.itemDecQuantity.setVisibility(View.GONE);
                myViewHolder.itemDisQuantity.setText("Add");
                myViewHolder.linOperation.setBackground(mContext.getDrawable(R.drawable.menu_add));
            }

            // The label is read at tap time, so only a row showing "Add" passes the item to
            // mHelper. Rows labelled "Added" ignore the tap.
            myViewHolder.itemDisQuantity.setOnClickListener(v -> {
                final String disQty = myViewHolder.itemDisQuantity.getText().toString().trim();
                if (rowItem.getItemCurStock().equals("0") && rowItem.getItemNxtStock().equals("0")){
                    if (disQty.equalsIgnoreCase("Add")){
                        mHelper.onItemSelect(rowItem);
                    }
                }else {
                    if (disQty.equalsIgnoreCase("Add")){
                        mHelper.onItemSelect(rowItem);
                    }
                }
            });

            //image load
            Glide.with(mContext).load(Backend.url() + "uploads/thumbnail/"+rowItem.getItemImage_1()).into(myViewHolder.itemIcon);

            //overall item details
            myViewHolder.linMain.setOnLongClickListener(view -> {
                // All stock fields are passed as raw strings, so the sheet shows them unclamped,
                // unlike the row labels above.
                detailsOfProduct(rowItem.getItemId(), rowItem.getItemName(), rowItem.getItemModel(),
                        rowItem.getItemCurDate(), rowItem.getItemCurStock(),
                        rowItem.getItemNxtDate(), rowItem.getItemNxtStock(),
                        rowItem.getItemFutDate(), rowItem.getItemFutStock());
                // Returning false leaves the long press unconsumed for other handlers.
                return false;
            });

            // The pager and its dot indicator are set up only when the row has images. A row
            // without images keeps an empty pager.
            if (rowItem.getItemImageList() != null && rowItem.getItemImageList().size() > 0){
                // Each page is rotated on its Y axis by -50 degrees per page of offset. A page one
                // position to the right (position 1) turns by -50 degrees, and the centred page
                // (position 0) stays flat.
                myViewHolder.viewPager.setPageTransformer(false, (page, position1) -> page.setRotationY(position1 *-50));
                myViewHolder.tabLayout.setupWithViewPager(myViewHolder.viewPager,true);

                VPagerAdapter vPagerAdapter = new VPagerAdapter(mContext, rowItem.getItemImageList());
                myViewHolder.viewPager.setAdapter(vPagerAdapter);
            }

            // The gesture detector is created once per bound row inside the anonymous listener,
            // and a double tap collapses the image area again through hideView.
            myViewHolder.viewPager.setOnTouchListener(new View.OnTouchListener() {
                private final GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        hideView(myViewHolder.l_icon_vertical, myViewHolder.lin_data, myViewHolder.l_icon_horizontal);
                        return super.onDoubleTap(e);
                    }
                });
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // Returning true marks every touch on the pager as handled by this listener.
                    return true;
                }
            });
            // The enlarged image area opens only when the row has images to show in the pager.
            myViewHolder.itemIcon.setOnClickListener(view -> {

                if (rowItem.getItemImageList() != null && rowItem.getItemImageList().size() > 0){
                    openView(myViewHolder.l_icon_vertical, myViewHolder.lin_data, myViewHolder.l_icon_horizontal);
                }
            });
        }else if (holder instanceof LoadingViewHolder){
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Shows the vertical image area with the open animation and hides the horizontal icon. The
     * data area's weight sum drops from 3 to 2 so the layout shares space with the pager.
     */
    private void openView(LinearLayout l_icon_vertical, LinearLayout lin_data, LinearLayout l_icon_horizontal){
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.item_animation_open);
        l_icon_vertical.setVisibility(View.VISIBLE);
        l_icon_vertical.startAnimation(animation);

        lin_data.setWeightSum(2);
        l_icon_horizontal.setVisibility(View.GONE);
    }

    /**
     * Reverses openView without an animation and restores the weight sum of 3, the same state the
     * view holder starts in.
     */
    private void hideView(LinearLayout l_icon_vertical, LinearLayout lin_data, LinearLayout l_icon_horizontal){
        l_icon_vertical.setVisibility(View.GONE);

        lin_data.setWeightSum(3);
        l_icon_horizontal.setVisibility(View.VISIBLE);
    }

    /**
     * Fields are package-visible and looked up once, so onBindViewHolder can reach them directly.
     * The constructor also puts each row into the collapsed image state.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        LinearLayout linMain;
        LinearLayout linOperation;
        ImageView itemIcon;
        TextView itemTitle, itemModel, itemIncQuantity, itemDecQuantity, itemDisQuantity;
        View view_1;
        LinearLayout lin_data;
        LinearLayout l_icon_vertical, l_icon_horizontal;
        ViewPager viewPager;
        TabLayout tabLayout;
        TextView itemTCurStock,itemTNxtStock, itemTFutStock;

        public MyViewHolder(@NonNull View parent) {
            super(parent);
            linMain = parent.findViewById(R.id.lin_main);
            linOperation = parent.findViewById(R.id.lin_operation);
            itemIcon = parent.findViewById(R.id.item_icon);
            itemTitle = parent.findViewById(R.id.item_title);
            itemModel = parent.findViewById(R.id.item_model);
            itemIncQuantity = parent.findViewById(R.id.item_inc_quantity);
            itemDecQuantity = parent.findViewById(R.id.item_dec_quantity);
            itemDisQuantity = parent.findViewById(R.id.item_dis_quantity);
            view_1 = parent.findViewById(R.id.view_1);
            lin_data = parent.findViewById(R.id.lin_data);
            l_icon_vertical = parent.findViewById(R.id.l_icon_vertical);
            l_icon_horizontal = parent.findViewById(R.id.l_icon_horizontal);
            viewPager = parent.findViewById(R.id.viewPager);
            tabLayout = parent.findViewById(R.id.tablayout);

            // The collapsed state is applied here, which matches what hideView produces, so every
            // new row starts closed.
            l_icon_vertical.setVisibility(View.GONE);
            lin_data.setWeightSum(3);
            l_icon_horizontal.setVisibility(View.VISIBLE);

            itemTCurStock = parent.findViewById(R.id.item_cur_stock);
            itemTNxtStock = parent.findViewById(R.id.item_nxt_stock);
            itemTFutStock = parent.findViewById(R.id.item_fut_stock);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder{
        ProgressBar progressBar;
        LoadingViewHolder(View view){
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Builds the bottom sheet from the raw model fields, starts the history request before showing
     * the sheet, and lets the request fill the sheet's list whenever the response arrives.
     */
    public void detailsOfProduct(String pId, String pName, String pModel,
                                 String pCurDate, String pCurStock,
                                 String pNxtDate, String pNxtStock,
                                 String pFutDate, String pFutStock) {
        View view = View.inflate(mContext, R.layout.details_product_popup, null);

        LinearLayout lin_nxt = view.findViewById(R.id.lin_nxt);
        LinearLayout lin_fut = view.findViewById(R.id.lin_fut);

        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_model = view.findViewById(R.id.tv_model);

        TextView tv_cur_date = view.findViewById(R.id.tv_cur_date);
        TextView tv_cur_stock = view.findViewById(R.id.tv_cur_stock);

        TextView tv_nxt_date = view.findViewById(R.id.tv_nxt_date);
        TextView tv_nxt_stock = view.findViewById(R.id.tv_nxt_stock);

        TextView tv_fut_date = view.findViewById(R.id.tv_fut_date);
        TextView tv_fut_stock = view.findViewById(R.id.tv_fut_stock);

        //main data
        LinearLayout lin_data = view.findViewById(R.id.lin_data);
        rv_list = view.findViewById(R.id.recycler_view);
        rv_list.setHasFixedSize(true);
        RecyclerView.LayoutManager rvLManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(rvLManager);

        // When a model is present the title reads as "name (model)", for example "Bench (B2)".
        // Otherwise the title shows the name alone.
        if (!pModel.isEmpty()){
            tv_title.setText(pName+" ("+pModel+")");
        }else {
            tv_title.setText(pName);
        }
        tv_model.setText(pModel);

        tv_cur_date.setText(displayDateFormat_1(pCurDate));
        tv_cur_stock.setText(pCurStock);

        // The next and future rows are only hidden when their date is missing or "N/A". Their text
        // is still set, and displayDateFormat_2 passes null and unparseable values through
        // unchanged.
        if (pNxtDate != null && !pNxtDate.equalsIgnoreCase("N/A")){
            lin_nxt.setVisibility(View.VISIBLE);
        }else {
            lin_nxt.setVisibility(View.GONE);
        }
        tv_nxt_date.setText(displayDateFormat_2(pNxtDate));
        tv_nxt_stock.setText(pNxtStock);

        if (pFutDate != null && !pFutDate.equalsIgnoreCase("N/A")){
            lin_fut.setVisibility(View.VISIBLE);
        }else {
            lin_fut.setVisibility(View.GONE);
        }
        tv_fut_date.setText(displayDateFormat_2(pFutDate));
        tv_fut_stock.setText(pFutStock);


        // The history list and its container are passed in so the asynchronous response can fill
        // them after the sheet is already on screen.
        fetchProductData(pId, rv_list, lin_data);


        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialogTheme);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();

        bottomSheetDialog.setOnDismissListener(dialogInterface -> {
            bottomSheetDialog.dismiss();
        });
    }

    /**
     * Shows a blocking progress dialog and requests this product's transaction history with a
     * Volley GET. The response is parsed into ISellModel rows, which are sorted and shown through
     * ISellSAdapter. Both the success path and the error path close the dialog.
     */
    private void fetchProductData(String pId, RecyclerView mRView, LinearLayout ldata){
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        List<ISellModel> mArrayList = new ArrayList<>();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_bs_history.php?pid=" + pId, response -> {
            // A JSONException on one element skips only that element, because it is thrown before
            // the model is added to the list.
            for (int th = 0; th < response.length(); th++) {
                try {
                    JSONObject json = response.getJSONObject(th);
                    ISellModel itemSellModel = new ISellModel();
                    itemSellModel.setItemQty(json.getString("qty"));
                    itemSellModel.setItemDate(json.getString("date"));
                    itemSellModel.setItemCName(json.getString("client_name"));
                    itemSellModel.setItemOBy(json.getString("orderby"));
                    // The PI number joins the id and a non-empty suffix with a dash, so an id of
                    // "12" with suffix "A" becomes "12-A". An empty suffix leaves just "12".
                    if (json.getString("pi_suffix") != null && !json.getString("pi_suffix").isEmpty()){
                        itemSellModel.setItemPINum(json.getString("pi_id")+"-"+json.getString("pi_suffix"));
                    }else {
                        itemSellModel.setItemPINum(json.getString("pi_id"));
                    }
                    itemSellModel.setItemType(json.getString("type"));

                    mArrayList.add(itemSellModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            progressDialog.dismiss();
            // The sort uses ISellModel's natural ordering, so ISellModel must implement
            // Comparable.
            Collections.sort(mArrayList);
            ISellSAdapter mAdapter = new ISellSAdapter(mContext, mRView, mArrayList);
            mRView.setAdapter(mAdapter);

            if (mArrayList.size() > 0){
                ldata.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the empty container's space in the sheet.
                ldata.setVisibility(View.INVISIBLE);
            }

            progressDialog.dismiss();
        }, error -> progressDialog.dismiss());

        // The timeout is 50000 ms. Because retry rethrows the error at once, the first timeout or
        // failure goes straight to the error listener, whatever the retry count reports.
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
        Backend.queue(mContext).add(jsonArrayRequest);
    }

    /**
     * The owner registers here to be told when more rows are needed, and must call setLoaded after
     * adding them.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener){
        this.mListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the shared list marks the position of the loading spinner.
        return mArryList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mArryList == null ? 0 : mArryList.size();
    }

    public void setLoaded() {
        isLoading = false;
    }

    //check qty
    private int checkItemQty(String itemId){
        int tQty = -1; //else store inside local cart quantity
        List<PItemModel> tempList = new ArrayList<>();

        //check SharedPrefernceItem
        ItemPreference itemPreference = new ItemPreference();
        // The preferences file is checked on disk first, so a missing Item.xml leaves the list
        // empty and the quantity at -1.
        File f = new File(mContext.getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()){
            SharedPreferences sharedPref = mContext.getSharedPreferences("Item", Context.MODE_PRIVATE);
            String Value = sharedPref.getString("item", "");
            if (!Value.equals("")){
                tempList = itemPreference.fetchAllItemData(mContext);
            }
        }

        // The whole list is scanned, so with duplicate ids the last matching entry decides the
        // result. A quantity that fails to parse keeps the previous value, or -1 if there was
        // none.
        for (int tj = 0; tj < tempList.size(); tj++) {
            final PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId)){
                try {
                    tQty = Integer.parseInt(nItem.getItemQty());
                }catch (NumberFormatException ignored){}
            }
        }

        return tQty;
    }

    /**
     * Converts dd/MM/yyyy into dd-MMM-yyyy, with the month name taken from the default locale.
     * Input that fails to parse is returned unchanged. Unlike displayDateFormat_2, there is no
     * null check.
     */
    public static String displayDateFormat_1(String stTempDate){
        DateFormat iFormatter = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat cFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        try {
            date = iFormatter.parse(stTempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null){
            return cFormatter.format(date);
        }else {
            return stTempDate;
        }
    }
    /**
     * Converts yyyy-MM-dd into dd-MMM-yyyy. Null input returns null, and text such as "N/A" that
     * fails to parse is returned as given.
     */
    public static String displayDateFormat_2(String stTempDate){
        if (stTempDate == null){
            return null;
        }
        DateFormat iFormatter = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat cFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        try {
            date = iFormatter.parse(stTempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null){
            return cFormatter.format(date);
        }else {
            return stTempDate;
        }
    }
}
