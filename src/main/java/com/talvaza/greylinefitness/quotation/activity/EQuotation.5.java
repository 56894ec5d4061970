package com.talvaza.greylinefitness.quotation.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import com.talvaza.greylinefitness.add_product.PItemAdapter;
import com.talvaza.greylinefitness.item.dragdrop.DragAdapter;
import com.talvaza.greylinefitness.item.dragdrop.DragCallback;
import com.talvaza.greylinefitness.item.dragdrop.DragClick;
import com.talvaza.greylinefitness.item.dragdrop.DragListener;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.organisation.Organisation;
import com.talvaza.greylinefitness.other.OnSwipeTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EQuotation extends AppCompatActivity implements  PHelper1, CliStatus, DelDate, DragListener, DragClick, Organisation {

    EditText edDiscount;

    TextView tv_clear;

    ItemPreference itemPreference;

    RecyclerView mDRecView;
    DragAdapter mDAdapter;
    ItemTouchHelper mDTHelper;
    /**
     * This list is replaced wholesale rather than edited in place. Each adapter holds the list it
     * was built with, which is why a new adapter is created after every reload.
     */
    List<PItemModel> mItemAList = new ArrayList<>();

    RecyclerView mItemRView;
    PItemAdapter mItemAdapter;

    String barCodeflag = "";
    String orgId = "";
    String comTaxPer = "";
    /**
     * Default tax and discount modes used by priceDetails.
     */
    String stTaxType = "excluded";
    String stDisType = "included";

    String popupCall="";

    /**
     * Passed unchanged to every PItemAdapter built here.
     */
    String mStockStatus="0";

    String mDragStatus="";

    /**
     * Opens the full-screen popup for arranging cart items. mDragStatus is cleared first, so
     * closing the popup reloads the main list only if a drag or an auto sort happened while it was
     * open.
     */
    private void settingsBottmSheet() {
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
        // Showing is skipped once the activity is finishing, because a popup cannot be attached to
        // a window that is going away.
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
                // Custom mode drags the live cart list itself.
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
                List<PItemModel> temp = new ArrayList<>();
                // Auto mode starts with an empty list. It fills only after the server returns the
                // sort order.
                mDAdapter = new DragAdapter(EQuotation.this, temp, EQuotation.this, EQuotation.this,"Auto");
                ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
                mDTHelper = new ItemTouchHelper(mDTCallback);
                mDTHelper.attachToRecyclerView(mDRecView);
                mDRecView.setAdapter(mDAdapter);

                String pAllId=allProductId();
                autoFilterFromWeb(pAllId);

            }
        });
        // The popup opens in custom mode on the current cart.
        mDAdapter = new DragAdapter(this, mItemAList, this, this,"");
        ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
        mDTHelper = new ItemTouchHelper(mDTCallback);
        mDTHelper.attachToRecyclerView(mDRecView);
        mDRecView.setAdapter(mDAdapter);

        RelativeLayout rel_main = v.findViewById(R.id.rel_main);
        rel_main.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeBottom() {
                itemPopUp.dismiss();
            }
        });

        // mDragStatus is set by onDragItem or by autoFilter.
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
     * Called by DragAdapter. Any non-empty status marks the cart as reordered.
     */
    @Override
    public void onDragItem(String mStatus) {
        mDragStatus=mStatus;
    }

    /**
     * Sends the cart's product ids and expects a JSON array of objects carrying "id", listed in
     * the wanted order. An entry without a readable "id" is skipped. On a network error only the
     * dialog closes and the cart is left as it was.
     */
    private void autoFilterFromWeb(String pId){
        List<String> mTempList=new ArrayList<>();

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        pd.show();

        JsonArrayRequest jsonArrayRequest= new JsonArrayRequest("https://quotation-api.example/api/product_sort.php?product_id="+pId+"&org_id="+orgId ,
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
                pd.dismiss();
            }
        });

        // Each attempt waits up to 50000 ms.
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

                    }
                });

        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    // Rebuilds the stored cart in the order of the given product ids
    private void autoFilter(List<String> mAuotList, ProgressDialog progressDialog) {
        ItemPreference ttitemPreference = new ItemPreference();
        List<PItemModel> tempList=new ArrayList<PItemModel>(itemPreference.fetchAllItemData(this));

        final SharedPreferences itemPreferences = getSharedPreferences("Item", MODE_PRIVATE);
        SharedPreferences.Editor itemEditor = itemPreferences.edit();
        // apply() updates the in-memory preferences at once, so the writes that follow start from
        // an empty store.
        itemEditor.clear();
        itemEditor.apply();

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

        mItemAList= new ArrayList<>(itemPreference.fetchAllItemData(this));
        mDAdapter = new DragAdapter(this, mItemAList, this, this,"Auto");
        ItemTouchHelper.Callback mDTCallback = new DragCallback(mDAdapter);
        mDTHelper = new ItemTouchHelper(mDTCallback);
        mDTHelper.attachToRecyclerView(mDRecView);
        mDRecView.setAdapter(mDAdapter);

        // Any non-empty value makes the popup reload the cart on dismiss.
        mDragStatus="find";

        progressDialog.dismiss();
    }

    /**
     * Rebuilds the main cart list from the "Item" store. A missing file or an empty "item" value
     * gives an empty list and hides the clear option.
     */
    private void itemReload(){
        mDragStatus="";
        // The path is tied to the package name. If the file is absent, the cart is treated as
        // empty.
        File f= new File("/data/data/com.eqp.anupfitness/shared_prefs/Item.xml");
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
     * mDTHelper is replaced each time the drag adapter is rebuilt, so this always drags through
     * the helper on the current list.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        mDTHelper.startDrag(viewHolder);
    }

    /**
     * Writes the picked date as dd/MM/yyyy. The picker's month index starts at 0, hence the
     * increment: day 5 with month index 2 becomes "05/03/" followed by the year.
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
                        ++monthOfYear;
                        int tYear=year;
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
                        String stYear = tYear+"" ;
                        String tempDate=stDay+"/"+stMonth+"/"+stYear;
                        dateTView.setText(tempDate);

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Same format as changeDate. It also reloads the product list for the chosen date and, when
     * the cart holds items, merges duplicates and refreshes the cart for that date.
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
                        int tYear=year;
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
                        String stYear = tYear+"" ;
                        String tempDate=stDay+"/"+stMonth+"/"+stYear;
                        dateTView.setText(tempDate);

                        //Fetch product list
                        fetchProductData(changeGDateDateFormat(tempDate));

                        //Refresh cart
                        File f=new File("/data/data/com.eqp.anupfitness/shared_prefs/Item.xml");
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
     * Same picker and format as changeDate, with no further loading.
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
                        int tYear=year;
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
                        String stYear = tYear+"" ;
                        String tempDate=stDay+"/"+stMonth+"/"+stYear;
                        dateTView.setText(tempDate);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    // Merges cart entries of the same product, then refreshes product data for the given date
    private void refreshDataOnGlobalDate(String delDate){
        mItemAList=new ArrayList<PItemModel>(itemPreference.fetchAllItemData(this));

        for(int sj=0;sj<mItemAList.size();sj++){
            PItemModel itemModel_1=mItemAList.get(sj);
            for(int js=sj+1;js<mItemAList.size();js++){
                PItemModel itemModel_2=mItemAList.get(js);
                // Quantities must be integer strings. Integer.parseInt throws on anything else,
                // and nothing here catches it.
                if(itemModel_1.getItemId().equals(itemModel_2.getItemId())){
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

                    itemPreference.updateItemData(this,nItem,sj);
                    // Carrying the merged item forward lets a third duplicate add to the running
                    // total. With 2, 3 and 4 the result is "9", and the trailing field is "5 | 4".
                    itemModel_1=nItem;
                    mItemAList.remove(js);
                    // Index js is removed from the list and the store together, so both stay
                    // aligned with sj.
                    itemPreference.removeItemData(this,js);
                    // Stepping back makes the entry that shifted into js get checked next instead
                    // of being skipped.
                    js=js-1;
                }
            }
        }
        // Re-read from the store so the in-memory list matches what was written.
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
        File f= new File("/data/data/com.eqp.anupfitness/shared_prefs/Item.xml");
        if(f.exists()) {
            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = prefs.getString("item", "");
            if (!Value.equals("")) {
                tempList=itemPreference.fetchAllItemData(this);
            }
        }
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
        File f= new File("/data/data/com.eqp.anupfitness/shared_prefs/Item.xml");
        if(f.exists()) {
            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = prefs.getString("item", "");
            if (!Value.equals("")) {
                tempList=itemPreference.fetchAllItemData(this);
            }
        }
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
     * Clears barCodeflag before reinitialising, then reloads the list and totals.
     */
    @Override
    public void onItemRefresh() {
        barCodeflag = "";
        initialiseDetectorsAndSources();
        itemDetails("");
    }

    /**
     * Reloads the cart data and recomputes the totals without rebuilding the list adapter.
     */
    @Override
    public void onPriceRefresh() {
        File f=new File("/data/data/com.eqp.anupfitness/shared_prefs/Item.xml");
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
     * Clears popupCall and barCodeflag before reinitialising.
     */
    @Override
    public void onCPopup() {
        popupCall="";
        barCodeflag="";
        initialiseDetectorsAndSources();
    }

    /**
     * An empty stPos means no scrolling. Otherwise it must hold an integer position, or parseInt
     * throws.
     */
    private void itemDetails( String stPos) {
        File f=new File("/data/data/com.eqp.anupfitness/shared_prefs/Item.xml");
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
     * The subtotal is the sum of price times quantity over the stored cart. Price and quantity
     * keep only digits and dots, so "Rs 1,250.00" reads as 1250.00. A line with a missing or
     * unparseable value adds 0.
     */
    @SuppressLint("SetTextI18n")
    private void priceDetails(String taxType, String disType){
        List<PItemModel> tempAList = new ArrayList<>();
        double tSubtotalPrice=0.0;
        double tTaxPice=0.0;
        double tDisPice=0.0;
        File f = new File("/data/data/com.eqp.anupfitness/shared_prefs/Item.xml");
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



        // tDisPice is still 0 here, so the taxable amount equals the subtotal. The discount is
        // handled by discountDetails.
        double tTaxablePrice=tSubtotalPrice-tDisPice;

        //Tax Total price
        tTaxPice=0.0;
        // "excluded" adds tax on top: 1000 at 18 percent gives 180. The rate falls back to 18 when
        // comTaxPer is not a number.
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
        String tDisValue= edDiscount.getText().toString().replaceAll("[^0-9]","");
        double disPer=0;
        if(disType.equals("excluded")&&!tDisValue.isEmpty()){
            disPer=Double.parseDouble(tDisValue);
            // An "excluded" discount goes in the third argument and an "included" one in the
            // fourth. A value of 10 is passed as "10.0".
            discountDetails(taxType,disType,disPer+"","");
        }else if(disType.equals("included")&&!tDisValue.isEmpty()){
            disPer=Double.parseDouble(tDisValue);
            discountDetails(taxType,disType,"",disPer+"");
        }else {
            discountDetails(taxType,disType,"","");
        }
    }

}
