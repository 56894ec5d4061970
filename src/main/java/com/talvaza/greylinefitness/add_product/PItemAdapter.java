/*
 * Binds a list of product rows in which the user builds an order: each row shows stock for the
 * current, next and future dates, a quantity counter, an editable price and a computed amount.
 * Every quantity, price or date change rebuilds a PItemModel and writes it into ItemPreference at
 * the row's index, but only when checkItemAdded finds an entry with the same id at that same
 * index; PHelper1 or DelDate is then told to refresh. The mStockStatus string decides whether
 * quantities are capped by current stock ("1") or left free ("0"). A long press opens a bottom
 * sheet with the product's order history, fetched with Volley, and an alert icon opens a popup
 * with the last unavailable quantity and date. Several String and int fields are scratch space
 * that all rows' handlers share.
 */
package com.talvaza.greylinefitness.add_product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.extra.VPagerAdapter;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.other.Backend;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holders are recycled, so every listener and watcher is attached again on each bind rather than
 * once per holder.
 */
public class PItemAdapter extends RecyclerView.Adapter<PItemAdapter.MyViewHolder> {

    /**
     * Scratch values written by whichever row's handler ran last. They belong to the adapter, not
     * to a row, so each handler reads them again from its own views before using them.
     */
    String disQty = "", disPrice = "";
    int tStock = 0, qty1 = 0, nStock = 0;
    String s_Price = "", s_Qty = "";
    /**
     * Zero-padded day, month and year of the last date picked in changeDate.
     */
    String stDay = "", stMonth = "", stYear = "";
    /**
     * Cart store addressed by index; each write below passes the index that checkItemAdded
     * returned.
     */
    public ItemPreference itemPreference;
    /**
     * Rows shown. checkItemAdded only accepts a stored entry whose index equals the row position,
     * so this list and the store must stay in the same order.
     */
    public List<PItemModel> prdArryList;
    public Context mContext;
    /**
     * Receives onPriceRefresh after quantity or price edits and onItemRefresh after a row's stored
     * entry is removed.
     */
    public PHelper1 mHelper;
    /**
     * Receives the item id, the position and the new dd/MM/yyyy date after a date is picked in
     * changeDate.
     */
    public DelDate mDelDate;
    /**
     * "0" lets quantities grow freely; "1" caps them at the current stock and blocks increments
     * while current stock is "0" and next stock is not.
     */
    public String mStockStatus;
    /**
     * Only "1" selects the alternate row layout; the five-argument constructor leaves this null.
     */
    public String mBillStatus;
    public Activity mActivity;
    /**
     * Points at the history list in the most recently opened details sheet.
     */
    RecyclerView rv_list;

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException; mActivity
     * is later used to post the alert popup and to check whether it may be shown.
     */
    public PItemAdapter(Context context, List<PItemModel> prdArryList, PHelper1 mHelper, DelDate mDelDate, String mStockStatus) {
        this.mContext = context;
        this.prdArryList = prdArryList;
        this.mHelper = mHelper;
        this.mDelDate = mDelDate;
        this.mStockStatus = mStockStatus;
        this.itemPreference = new ItemPreference();
        mActivity = (Activity) this.mContext;
    }
    /**
     * Same as the other constructor, plus the bill status that picks the row layout in
     * onCreateViewHolder.
     */
    public PItemAdapter(Context context, List<PItemModel> prdArryList, PHelper1 mHelper, DelDate mDelDate, String mStockStatus, String mBillStatus) {
        this.mContext = context;
        this.prdArryList = prdArryList;
        this.mHelper = mHelper;
        this.mDelDate = mDelDate;
        this.mStockStatus = mStockStatus;
        this.mBillStatus = mBillStatus;
        this.itemPreference = new ItemPreference();
        mActivity = (Activity) this.mContext;
    }

    /**
     * Caches a row's views. The constructor also puts the image area into its collapsed state,
     * with the horizontal icon shown and the vertical strip hidden, which openView later reverses.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relMain;
        LinearLayout linMain, linOperation;
        ImageView itemIcon;
        TextView itemTitle, itemModel, itemIncQuantity, itemDecQuantity, itemDisQuantity;
        View view_1;
        LinearLayout lin_price;
        EditText ed_qty;
        TextView tv_amount;
        EditText ed_price;
        LinearLayout lin_data, l_icon_vertical, l_icon_horizontal;
        ViewPager viewPager;
        TabLayout tabLayout;
        TextView itemTCurStock;

        LinearLayout itemLNxtStock;
        TextView itemTNxtStock;
        ImageButton itemBNxtStock;

        LinearLayout itemLFutStock;
        TextView itemTFutStock;
        ImageButton itemBFutStock;

        LinearLayout lin_alert;
        ImageButton ib_alert;
        TextView tv_alert;
        Button bt_alert;

        // The text watchers of the row this holder was last bound to.
        TextWatcher qtyWatcher, priceWatcher, amountWatcher;

        MyViewHolder(View view) {
            super(view);
            relMain = view.findViewById(R.id.rel_main);
            linMain = view.findViewById(R.id.lin_main);

            linOperation = view.findViewById(R.id.lin_operation);

            itemIcon = view.findViewById(R.id.item_icon);

            itemTitle = view.findViewById(R.id.item_title);

            itemModel = view.findViewById(R.id.item_model);

            itemIncQuantity = view.findViewById(R.id.item_inc_quantity);

            itemDecQuantity = view.findViewById(R.id.item_dec_quantity);

            itemDisQuantity = view.findViewById(R.id.item_dis_quantity);

            view_1 = view.findViewById(R.id.view_1);

            lin_price = view.findViewById(R.id.lin_price);

            ed_qty = view.findViewById(R.id.ed_qty);

            tv_amount = view.findViewById(R.id.tv_amount);

            ed_price = view.findViewById(R.id.ed_price);

            lin_data = view.findViewById(R.id.lin_data);
            l_icon_vertical = view.findViewById(R.id.l_icon_vertical);
            l_icon_horizontal = view.findViewById(R.id.l_icon_horizontal);

            viewPager = view.findViewById(R.id.viewPager);
            tabLayout = view.findViewById(R.id.tablayout);

            // Collapsed image state: with the vertical strip gone, the data area uses a weight sum
            // of 3; openView drops it to 2.
            l_icon_vertical.setVisibility(View.GONE);
            lin_data.setWeightSum(3.0f);
            l_icon_horizontal.setVisibility(View.VISIBLE);

            itemTCurStock = view.findViewById(R.id.item_cur_stock);

            itemLNxtStock = view.findViewById(R.id.lin_nxt_stock);
            itemTNxtStock = view.findViewById(R.id.item_nxt_stock);
            itemBNxtStock = view.findViewById(R.id.item_nxt_bttn);

            itemLFutStock = view.findViewById(R.id.lin_fut_stock);
            itemTFutStock = view.findViewById(R.id.item_fut_stock);
            itemBFutStock = view.findViewById(R.id.item_fut_bttn);

            lin_alert = view.findViewById(R.id.lin_alert);
            ib_alert = view.findViewById(R.id.ib_alert);
            tv_alert = view.findViewById(R.id.tv_alert);
            bt_alert = view.findViewById(R.id.bt_alert);
        }
    }

    /**
     * Only the displayed list changes; the stored cart entry at that index is not touched here.
     */
    public void removeItem(int position) {
        prdArryList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * newItemData must run before swapItemData so that the entry exists to be moved; size() is
     * read before the row is added back to the list.
     */
    public void restoreItem(PItemModel item, int position) {
        itemPreference.newItemData(mContext, item);
        // The stored entry goes back to the same position as the row, so the two stay aligned.
        itemPreference.swapItemData(mContext, prdArryList.size(), position);
        prdArryList.add(position, item);
        notifyItemInserted(position);
    }

    @NonNull
    @Override
    public PItemAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View itemView;
        // A bill status of "1" selects item_product_menu_3; null or any other value falls back to
        // item_product_menu_2.
        if (mBillStatus != null && mBillStatus.equals("1")){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_menu_3, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_menu_2, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return prdArryList.size();
    }


    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int postion) {
        // Every listener set below captures this bind-time position and passes it to
        // checkItemAdded to locate the stored entry.
        PItemModel rowItem_1 = prdArryList.get(postion);
        // A reused holder still carries the watchers of the row it showed before. They go first,
        // or the texts set below would be written into that row's cart entry.
        holder.ed_qty.removeTextChangedListener(holder.qtyWatcher);
        holder.ed_price.removeTextChangedListener(holder.priceWatcher);
        holder.tv_amount.removeTextChangedListener(holder.amountWatcher);

        // Start from the two-slot counter layout; the quantity branch below widens it to 3 when
        // the minus button is shown.
        holder.linOperation.setWeightSum(2.0f);

        // With both parts non-empty the title is trimmed as "Name (Model)". Otherwise the raw
        // values are joined, so a null part appears as the text null.
        if (rowItem_1.getItemName() != null && !rowItem_1.getItemName().isEmpty() && rowItem_1.getItemModel() != null && !rowItem_1.getItemModel().isEmpty()) {
            holder.itemTitle.setText((rowItem_1.getItemName().trim()) + " (" + (rowItem_1.getItemModel().trim()) + ")");
        } else {
            holder.itemTitle.setText((rowItem_1.getItemName()) + " (" + (rowItem_1.getItemModel()) + ")");
        }

        if (!rowItem_1.getItemModel().isEmpty()) {
            holder.itemModel.setText("" + rowItem_1.getItemModel());
        } else {
            holder.itemModel.setText("N/A");
        }


        // Unparseable stock falls back to 0 and negatives are clamped to 0, so the label never
        // shows a negative count; next and future stock below follow the same rule.
        int curStock = 0;
        try {
            curStock = Integer.parseInt(rowItem_1.getItemCurStock());
        } catch (NumberFormatException ignored) {
        }
        if (curStock < 0) {
            curStock = 0;
        }

        // The current date arrives as dd/MM/yyyy and is shown through displayDateFormat_1. The
        // next and future dates below are yyyy-MM-dd and go through displayDateFormat_2.
        if (rowItem_1.getItemCurDate() != null && !rowItem_1.getItemCurDate().isEmpty()) {
            holder.itemTCurStock.setText(displayDateFormat_1(rowItem_1.getItemCurDate()) + " : " + curStock);
        } else {
            holder.itemTCurStock.setText("N/A");
        }


        int nxtStock = 0;
        try {
            nxtStock = Integer.parseInt(rowItem_1.getItemNxtStock());
        } catch (NumberFormatException ignored) {
        }
        if (nxtStock < 0) {
            nxtStock = 0;
        }

        // With a usable next date, the row's weight sum is 10 and its button shows; without one,
        // the sum drops to 9 and the button is hidden. The future row below uses the same rule.
        if (rowItem_1.getItemNxtDate() != null && !rowItem_1.getItemNxtDate().equalsIgnoreCase("N/A")) {
            holder.itemTNxtStock.setText(displayDateFormat_2(rowItem_1.getItemNxtDate()) + " : " + nxtStock);
            holder.itemLNxtStock.setWeightSum(10.0f);
            holder.itemBNxtStock.setVisibility(View.VISIBLE);
        } else {
            holder.itemTNxtStock.setText("N/A");
            holder.itemLNxtStock.setWeightSum(9.0f);
            holder.itemBNxtStock.setVisibility(View.GONE);
        }


        int futStock = 0;
        try {
            futStock = Integer.parseInt(rowItem_1.getItemFutStock());
        } catch (NumberFormatException ignored) {
        }
        if (futStock < 0) {
            futStock = 0;
        }

        if (rowItem_1.getItemFutDate() != null && !rowItem_1.getItemFutDate().equalsIgnoreCase("N/A")) {
            holder.itemTFutStock.setText(displayDateFormat_2(rowItem_1.getItemFutDate()) + " : " + futStock);
            holder.itemLFutStock.setWeightSum(10.0f);
            holder.itemBFutStock.setVisibility(View.VISIBLE);
        } else {
            holder.itemTFutStock.setText("N/A");
            holder.itemLFutStock.setWeightSum(9.0f);
            holder.itemBFutStock.setVisibility(View.GONE);
        }


        // A missing or non-numeric quantity parses as 0.
        int qty = 0;
        try {
            qty = Integer.parseInt(rowItem_1.getItemQty());
        } catch (NumberFormatException ignored) {
        }

        // The condition holds only for a negative quantity, which gets the collapsed Add state;
        // zero and positive quantities show the counter, the minus button and the price row.
        if (qty <= 0 && qty != 0) {
            holder.linOperation.setWeightSum(2.0f);
            holder.itemDecQuantity.setVisibility(View.GONE);
            holder.itemDisQuantity.setText("Add");
            holder.ed_qty.setText("");
            holder.tv_amount.setText("");
            holder.ed_price.setText("" + rowItem_1.getItemSPrice());
            holder.lin_price.setVisibility(View.GONE);
        } else {
            holder.linOperation.setWeightSum(3.0f);
            holder.itemDecQuantity.setVisibility(View.VISIBLE);
            holder.itemDisQuantity.setText("" + qty);
            holder.ed_qty.setText("" + qty);

            // The stored price is shown only when it is set and is not a zero value.
            // sudeshFormatValue drops the fraction with half-even rounding, so a price of 12.5
            // shows as 12.
            if (rowItem_1.getItemSPrice() != null && !rowItem_1.getItemSPrice().equalsIgnoreCase("null")
                    && !rowItem_1.getItemSPrice().equalsIgnoreCase("0") && !rowItem_1.getItemSPrice().equalsIgnoreCase("0.0")) {
                holder.ed_price.setText("" + sudeshFormatValue(rowItem_1.getItemSPrice()));
                // Puts the cursor after the text so that typing continues at the end.
                holder.ed_price.setSelection(holder.ed_price.getText().length());
            } else {
                holder.ed_price.setText("");
            }


            // Example: price 12.5 and quantity 3 give 37.5, which is shown as 38. A non-numeric
            // price leaves tv_amount untouched.
            try {
                double fPrice = Double.parseDouble(rowItem_1.getItemSPrice()) * qty;
                holder.tv_amount.setText("" + sudeshFormatValue("" + fPrice));
            } catch (NumberFormatException ignored) {
            }
            holder.lin_price.setVisibility(View.VISIBLE);
        }


        // Long click for fast increment
        holder.itemIncQuantity.setOnLongClickListener(v -> {
            // A long press adds 5. In mode "0" an Add counter becomes 5 and newItemData creates a
            // new store entry; otherwise the counter grows by 5 and the existing entry at this
            // position is updated.
            if (mStockStatus.equals("0")) {
                disQty = holder.itemDisQuantity.getText().toString().trim();
                // Keeping only digits and dots undoes the grouping that sudeshFormatValue added,
                // so a displayed 1,200 is stored as 1200.
                disPrice = holder.ed_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                if (disQty.equalsIgnoreCase("Add")) {
                    holder.lin_price.setVisibility(View.VISIBLE);
                    holder.linOperation.setWeightSum(3.0f);
                    holder.itemDecQuantity.setVisibility(View.VISIBLE);
                    holder.itemDisQuantity.setText("5");
                    // Setting ed_qty also fires the quantity watcher attached below. That watcher
                    // recomputes the amount and, if the entry already exists, stores it as well.
                    holder.ed_qty.setText("5");
                    PItemModel nItem = new PItemModel(rowItem_1.getItemId(), rowItem_1.getItemModel(), rowItem_1.getItemCode(), rowItem_1.getItemImage_1(), rowItem_1.getItemName(), rowItem_1.getItemDesc_1(), rowItem_1.getItemCurStock(), disPrice, "5", rowItem_1.getItemColor(), rowItem_1.getItemNxtStock(), rowItem_1.getItemNxtDate(), rowItem_1.getItemCurDate(), rowItem_1.getItemFutStock(), rowItem_1.getItemFutDate(), rowItem_1.getAgency_P(), rowItem_1.getGeneral_P(), rowItem_1.getOffer_P(), rowItem_1.getDealer_P(), rowItem_1.getItemImageList());
                    itemPreference.newItemData(mContext, nItem);
                    mHelper.onPriceRefresh();
                } else if (!disQty.equalsIgnoreCase("Add")) {
                    holder.lin_price.setVisibility(View.VISIBLE);
                    holder.linOperation.setWeightSum(3.0f);
                    holder.itemDecQuantity.setVisibility(View.VISIBLE);
                    int totalQyantity = (Integer.parseInt(disQty)) + 5;
                    holder.itemDisQuantity.setText("" + totalQyantity);
                    holder.ed_qty.setText("" + totalQyantity);
                    PItemModel nItem = new PItemModel(rowItem_1.getItemId(), rowItem_1.getItemModel(), rowItem_1.getItemCode(), rowItem_1.getItemImage_1(), rowItem_1.getItemName(), rowItem_1.getItemSpec_1(), rowItem_1.getItemCurStock(), disPrice, "" + totalQyantity, rowItem_1.getItemColor(), rowItem_1.getItemNxtStock(), rowItem_1.getItemNxtDate(), rowItem_1.getItemCurDate(), rowItem_1.getItemFutStock(), rowItem_1.getItemFutDate(), rowItem_1.getAgency_P(), rowItem_1.getGeneral_P(), rowItem_1.getOffer_P(), rowItem_1.getDealer_P(), rowItem_1.getItemImageList());

                    // checkItemAdded reads the store again on each call, so it runs twice here.
                    // The update happens only when the entry at this position still carries this
                    // item's id.
                    if (checkItemAdded(rowItem_1.getItemId(), "" + postion) != -1) {
                        itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem_1.getItemId(), "" + postion));
                        mHelper.onPriceRefresh();
                    }
                }
            } else if (mStockStatus.equals("1")) {
                // In mode "1" a long press does nothing while current stock is "0" and next stock
                // is not "0".
                if (rowItem_1.getItemCurStock().equals("0") && !rowItem_1.getItemNxtStock().equals("0")) {
                } else {
                    disQty = holder.itemDisQuantity.getText().toString().trim();
                    disPrice = holder.ed_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                    try {
                        tStock = Integer.parseInt(rowItem_1.getItemCurStock());
                    } catch (NumberFormatException ignored) {
                    }
                    if (disQty.equalsIgnoreCase("Add")) {
                        holder.lin_price.setVisibility(View.VISIBLE);
                        holder.linOperation.setWeightSum(3.0f);
                        holder.itemDecQuantity.setVisibility(View.VISIBLE);
                        // Coming from Add, the jump to 5 needs at least 5 units of current stock.
                        if (tStock >= 5) {
                            holder.itemDisQuantity.setText("5");
                            holder.ed_qty.setText("5");
                            PItemModel nItem = new PItemModel(rowItem_1.getItemId(), rowItem_1.getItemModel(), rowItem_1.getItemCode(), rowItem_1.getItemImage_1(), rowItem_1.getItemName(), rowItem_1.getItemDesc_1(), rowItem_1.getItemCurStock(), disPrice, "5", rowItem_1.getItemColor(), rowItem_1.getItemNxtStock(), rowItem_1.getItemNxtDate(), rowItem_1.getItemCurDate(), rowItem_1.getItemFutStock(), rowItem_1.getItemFutDate(), rowItem_1.getAgency_P(), rowItem_1.getGeneral_P(), rowItem_1.getOffer_P(), rowItem_1.getDealer_P(), rowItem_1.getItemImageList());
                            itemPreference.newItemData(mContext, nItem);
                            mHelper.onPriceRefresh();
                        }
                    } else if (!disQty.equalsIgnoreCase("Add")) {
                        holder.lin_price.setVisibility(View.VISIBLE);
                        holder.linOperation.setWeightSum(3.0f);
                        holder.itemDecQuantity.setVisibility(View.VISIBLE);
                        int totalQyantity = (Integer.parseInt(disQty)) + 5;
                        // Example: stock 7 and counter 3 give 8, which exceeds 7. The counter and
                        // store stay unchanged, although the price row and minus button become
                        // visible.
                        if (totalQyantity <= tStock) {
                            holder.itemDisQuantity.setText("" + totalQyantity);
                            holder.ed_qty.setText("" + totalQyantity);
                            PItemModel nItem = new PItemModel(rowItem_1.getItemId(), rowItem_1.getItemModel(), rowItem_1.getItemCode(), rowItem_1.getItemImage_1(), rowItem_1.getItemName(), rowItem_1.getItemSpec_1(), rowItem_1.getItemCurStock(), disPrice, "" + totalQyantity, rowItem_1.getItemColor(), rowItem_1.getItemNxtStock(), rowItem_1.getItemNxtDate(), rowItem_1.getItemCurDate(), rowItem_1.getItemFutStock(), rowItem_1.getItemFutDate(), rowItem_1.getAgency_P(), rowItem_1.getGeneral_P(), rowItem_1.getOffer_P(), rowItem_1.getDealer_P(), rowItem_1.getItemImageList());

                            if (checkItemAdded(rowItem_1.getItemId(), "" + postion) != -1) {
                                itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem_1.getItemId(), "" + postion));
                                mHelper.onPriceRefresh();
                            }
                        }
                    }
                }
            }

            // Returning true consumes the long press, so the single-click listener does not fire
            // as well.
            return true;
        });


        // Single click for slow increment
        holder.itemIncQuantity.setOnClickListener(v -> {
            // A single tap adds 1; mode "0" applies no cap.
            if (mStockStatus.equals("0")) {
                disQty = holder.itemDisQuantity.getText().toString().trim();
                disPrice = holder.ed_price.getText().toString().trim().replaceAll("[^.0-9]", "");

                holder.lin_price.setVisibility(View.VISIBLE);
                holder.linOperation.setWeightSum(3.0f);
                holder.itemDecQuantity.setVisibility(View.VISIBLE);
                int totalQyantity = (Integer.parseInt(disQty)) + 1;
                holder.itemDisQuantity.setText("" + totalQyantity);
                holder.ed_qty.setText("" + totalQyantity);
                PItemModel nItem = new PItemModel(rowItem_1.getItemId(), rowItem_1.getItemModel(), rowItem_1.getItemCode(), rowItem_1.getItemImage_1(), rowItem_1.getItemName(), rowItem_1.getItemSpec_1(), rowItem_1.getItemCurStock(), disPrice, "" + totalQyantity, rowItem_1.getItemColor(), rowItem_1.getItemNxtStock(), rowItem_1.getItemNxtDate(), rowItem_1.getItemCurDate(), rowItem_1.getItemFutStock(), rowItem_1.getItemFutDate(), rowItem_1.getAgency_P(), rowItem_1.getGeneral_P(), rowItem_1.getOffer_P(), rowItem_1.getDealer_P(), rowItem_1.getItemImageList());
                if (checkItemAdded(rowItem_1.getItemId(), "" + postion) != -1) {
                    itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem_1.getItemId(), "" + postion));
                    mHelper.onPriceRefresh();
                }
            } else if (mStockStatus.equals("1")) {
                disQty = holder.itemDisQuantity.getText().toString().trim();
                disPrice = holder.ed_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                try {
                    qty1 = Integer.parseInt(rowItem_1.getItemQty());
                } catch (NumberFormatException ignored) {
                }

                int tStock = 0;
                try {
                    tStock = Integer.parseInt(rowItem_1.getItemCurStock());
                } catch (NumberFormatException ignored) {
                }
                try {
                    nStock = Integer.parseInt(rowItem_1.getItemNxtStock());
                } catch (NumberFormatException ignored) {
                }

                // Same gate as for the long press: nothing changes while current stock is "0" and
                // next stock is not.
                if (rowItem_1.getItemCurStock().equals("0") && !rowItem_1.getItemNxtStock().equals("0")) {
                } else {
                    holder.lin_price.setVisibility(View.VISIBLE);
                    holder.linOperation.setWeightSum(3.0f);
                    holder.itemDecQuantity.setVisibility(View.VISIBLE);
                    // If the counter text does not parse, the sum stays at 0.
                    int totalQyantity = 0;
                    try {
                        totalQyantity = (Integer.parseInt(disQty)) + 1;
                    } catch (NumberFormatException ignored) {
                    }

                    // Example: counter 4 and current stock 5 give 5, which is allowed; at 5 the
                    // next tap gives 6 and is ignored.
                    if (totalQyantity <= tStock) {
                        holder.itemDisQuantity.setText("" + totalQyantity);
                        holder.ed_qty.setText("" + totalQyantity);
                        PItemModel nItem = new PItemModel(rowItem_1.getItemId(), rowItem_1.getItemModel(), rowItem_1.getItemCode(), rowItem_1.getItemImage_1(), rowItem_1.getItemName(), rowItem_1.getItemSpec_1(), rowItem_1.getItemCurStock(), disPrice, "" + totalQyantity, rowItem_1.getItemColor(), rowItem_1.getItemNxtStock(), rowItem_1.getItemNxtDate(), rowItem_1.getItemCurDate(), rowItem_1.getItemFutStock(), rowItem_1.getItemFutDate(), rowItem_1.getAgency_P(), rowItem_1.getGeneral_P(), rowItem_1.getOffer_P(), rowItem_1.getDealer_P(), rowItem_1.getItemImageList());

                        if (checkItemAdded(rowItem_1.getItemId(), "" + postion) != -1) {
                            itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem_1.getItemId(), "" + postion));
                            mHelper.onPriceRefresh();
                        }
                    }
                }
            }
        });


        // Decrement click; removes the item when it reaches zero
        holder.itemDecQuantity.setOnClickListener(v -> {
            disQty = holder.itemDisQuantity.getText().toString().trim();
            disPrice = holder.ed_price.getText().toString().trim().replaceAll("[^.0-9]", "");

            // Example: a counter of 1 becomes 0, the row stays expanded and the entry is stored
            // with 0. The next tap sees 0, collapses the row to Add and removes the stored entry.
            if (!disQty.equals("0") && !disQty.equalsIgnoreCase("Add")) {
                holder.lin_price.setVisibility(View.VISIBLE);

                int totalQyantity = (Integer.parseInt(disQty)) - 1;
                holder.itemDisQuantity.setText("" + totalQyantity);
                holder.ed_qty.setText("" + totalQyantity);
                PItemModel nItem = new PItemModel(rowItem_1.getItemId(), rowItem_1.getItemModel(), rowItem_1.getItemCode(), rowItem_1.getItemImage_1(), rowItem_1.getItemName(), rowItem_1.getItemSpec_1(), rowItem_1.getItemCurStock(), disPrice, "" + totalQyantity, rowItem_1.getItemColor(), rowItem_1.getItemNxtStock(), rowItem_1.getItemNxtDate(), rowItem_1.getItemCurDate(), rowItem_1.getItemFutStock(), rowItem_1.getItemFutDate(), rowItem_1.getAgency_P(), rowItem_1.getGeneral_P(), rowItem_1.getOffer_P(), rowItem_1.getDealer_P(), rowItem_1.getItemImageList());
                if (checkItemAdded(rowItem_1.getItemId(), "" + postion) != -1) {
                    itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem_1.getItemId(), "" + postion));
                    mHelper.onPriceRefresh();
                }
            } else {
                holder.lin_price.setVisibility(View.GONE);
                holder.linOperation.setWeightSum(2.0f);
                holder.itemDecQuantity.setVisibility(View.GONE);
                holder.itemDisQuantity.setText("Add");

                holder.ed_qty.setText("");
                // A removal is reported through onItemRefresh rather than onPriceRefresh.
                if (checkItemAdded(rowItem_1.getItemId(), "" + postion) != -1) {
                    itemPreference.removeItemData(mContext, checkItemAdded(rowItem_1.getItemId(), "" + postion));
                    mHelper.onItemRefresh();
                }
            }
        });


        // Loads the thumbnail from the backend's uploads/thumbnail folder, using the item's first
        // image name.
        Glide.with(mContext).load(Backend.url() + "uploads/thumbnail/" + rowItem_1.getItemImage_1()).into(holder.itemIcon);


        if (mStockStatus.equals("0")) {
            holder.ed_qty.setEnabled(true);
        } else if (mStockStatus.equals("1")) {
            holder.ed_qty.setEnabled(true);
        }


        // Watchers are attached only after all bind-time texts are set, so binding never writes to
        // the store. The watcher is kept in the holder so that the next bind can remove it.
        holder.ed_qty.addTextChangedListener(holder.qtyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                double qty = 0;
                double price = 0;
                s_Qty = holder.ed_qty.getText().toString().trim();
                s_Price = holder.ed_price.getText().toString().trim();
                // A lone dot is replaced by 0; this setText re-enters the watcher.
                if (s_Qty.equals(".")) {
                    holder.ed_qty.setText("0");
                }
                // Only digits count for the quantity, so "1.5" reads as 15.
                if (s_Qty.replaceAll("[^0-9]", "").length() > 0) {
                    try {
                        qty = Double.parseDouble(s_Qty.replaceAll("[^0-9]", ""));
                    } catch (NumberFormatException ignored) {
                    }
                    holder.itemDisQuantity.setText("" + s_Qty);
                } else {
                    holder.itemDisQuantity.setText("0");
                }

                if (s_Price.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        price = Double.parseDouble(s_Price.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException ignored) {
                    }
                }

                // The amount is quantity times price, rounded to a whole number: 3 and 12.5 give
                // 37.5, which Math.round turns into 38. Setting tv_amount fires its watcher, which
                // stores the entry again.
                if (!(s_Qty.replaceAll("[^0-9]", "").length() == 0)) {
                    double total = qty * price;
                    holder.tv_amount.setText(sudeshFormatValue("" + (Math.round(total))));
                } else {
                    holder.tv_amount.setText("");
                }

                //For check status
                if (mStockStatus.equals("1")) {
                    int tQty = 0;
                    try {
                        tQty = Integer.parseInt(holder.itemDisQuantity.getText().toString().trim());
                    } catch (NumberFormatException ignored) {
                    }

                    int tStock = 0;
                    try {
                        tStock = Integer.parseInt(rowItem_1.getItemCurStock());
                    } catch (NumberFormatException ignored) {
                    }
                    // In mode "1" a typed quantity above current stock is refused. A toast names
                    // the amount and the field is cleared, which re-enters this watcher with empty
                    // text and sets the counter to 0.
                    if (tQty > tStock) {
                        Toast.makeText(mContext, tQty + " piece of item not available." , Toast.LENGTH_SHORT).show();
                        holder.ed_qty.setText("");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty counter is stored as 0 rather than as an empty string.
                disQty = holder.itemDisQuantity.getText().toString().trim().replaceAll("[^.0-9]", "");
                disPrice = holder.ed_price.getText().toString().trim().replaceAll("[^.0-9]", "");

                if (disQty.isEmpty()) {
                    disQty = "0";
                }

                PItemModel nItem = new PItemModel(rowItem_1.getItemId(), rowItem_1.getItemModel(), rowItem_1.getItemCode(), rowItem_1.getItemImage_1(), rowItem_1.getItemName(), rowItem_1.getItemSpec_1(), rowItem_1.getItemCurStock(), disPrice + "", disQty + "", rowItem_1.getItemColor(), rowItem_1.getItemNxtStock(), rowItem_1.getItemNxtDate(), rowItem_1.getItemCurDate(), rowItem_1.getItemFutStock(), rowItem_1.getItemFutDate(), rowItem_1.getAgency_P(), rowItem_1.getGeneral_P(), rowItem_1.getOffer_P(), rowItem_1.getDealer_P(), rowItem_1.getItemImageList());
                if (checkItemAdded(rowItem_1.getItemId(), "" + postion) != -1) {
                    itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem_1.getItemId(), "" + postion));
                    mHelper.onPriceRefresh();
                }
            }
        });


        holder.ed_price.addTextChangedListener(holder.priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                double qty = 0;
                double price = 0;
                s_Qty = holder.ed_qty.getText().toString().trim();
                s_Price = holder.ed_price.getText().toString().trim();
                // A lone dot becomes 0.0, with the cursor placed at the end so that typing can
                // continue into the decimals.
                if (s_Price.equals(".")) {
                    holder.ed_price.setText("0.0");
                    holder.ed_price.setSelection(holder.ed_price.getText().length());
                }


                // Dots are kept when the quantity is parsed here, so a quantity of 1.5 reads as
                // 1.5.
                if (s_Qty.replaceAll("[^0-9]", "").length() > 0) {
                    try {
                        qty = Double.parseDouble(s_Qty.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException ignored) {
                    }
                }

                if (s_Price.replaceAll("[^.0-9]", "").length() > 0) {
                    try {
                        price = Double.parseDouble(s_Price.replaceAll("[^.0-9]", ""));
                    } catch (NumberFormatException ignored) {
                    }
                }

                // The amount is cleared when the price has no digits or dots, even if a quantity
                // is set. This watcher does not write the store itself; the amount watcher does.
                if (!(s_Price.replaceAll("[^.0-9]", "").length() == 0)) {
                    double total = qty * price;
                    holder.tv_amount.setText(sudeshFormatValue("" + (Math.round(total))));
                } else {
                    holder.tv_amount.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Any change to the amount after binding, whether it comes from the quantity watcher or
        // the price watcher, stores the current price and digit-only quantity for this row.
        holder.tv_amount.addTextChangedListener(holder.amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String disPrice = holder.ed_price.getText().toString().trim().replaceAll("[^.0-9]", "");
                // An empty quantity is stored here as an empty string, whereas the quantity
                // watcher stores 0.
                String disQty = holder.ed_qty.getText().toString().trim().replaceAll("[^0-9]", "");

                PItemModel nItem = new PItemModel(rowItem_1.getItemId(), rowItem_1.getItemModel(), rowItem_1.getItemCode(), rowItem_1.getItemImage_1(), rowItem_1.getItemName(), rowItem_1.getItemSpec_1(), rowItem_1.getItemCurStock(), disPrice + "", disQty + "", rowItem_1.getItemColor(), rowItem_1.getItemNxtStock(), rowItem_1.getItemNxtDate(), rowItem_1.getItemCurDate(), rowItem_1.getItemFutStock(), rowItem_1.getItemFutDate(), rowItem_1.getAgency_P(), rowItem_1.getGeneral_P(), rowItem_1.getOffer_P(), rowItem_1.getDealer_P(), rowItem_1.getItemImageList());
                if (checkItemAdded(rowItem_1.getItemId(), "" + postion) != -1) {
                    itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem_1.getItemId(), "" + postion));
                    mHelper.onPriceRefresh();
                }
            }
        });


        // Returns false, so the long press is reported as not consumed.
        holder.linMain.setOnLongClickListener(v -> {
            detailsOfProduct(rowItem_1.getItemId(), rowItem_1.getItemName(), rowItem_1.getItemModel(), rowItem_1.getItemCurDate(), rowItem_1.getItemCurStock(), rowItem_1.getItemNxtDate(), rowItem_1.getItemNxtStock(), rowItem_1.getItemFutDate(), rowItem_1.getItemFutStock());

            return false;
        });
        // Returning true consumes every touch, so the ViewPager never handles drags itself. The
        // detector's listener overrides nothing and reacts to no gesture.
        holder.viewPager.setOnTouchListener(new View.OnTouchListener() {// this to block swipe layout
            private final GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Pages and tabs are set up only when the item has images. The transformer turns each page
        // by -50 degrees per page of offset, so a page offset by half a page is turned 25 degrees.
        if (rowItem_1.getItemImageList() != null && rowItem_1.getItemImageList().size() > 0) {
            holder.viewPager.setPageTransformer(false, (page, position) -> page.setRotationY(-50 * position));
            // With autoRefresh set to true, the TabLayout follows adapter changes, so setting the
            // adapter afterwards still creates the tabs.
            holder.tabLayout.setupWithViewPager(holder.viewPager, true);
            VPagerAdapter vPagerAdapter = new VPagerAdapter(mContext, rowItem_1.getItemImageList());
            holder.viewPager.setAdapter(vPagerAdapter);
        }

        // The image strip expands only when there are images to page through.
        holder.itemIcon.setOnClickListener(view -> {
            if (rowItem_1.getItemImageList() != null && rowItem_1.getItemImageList().size() > 0) {
                openView(holder.l_icon_vertical, holder.lin_data, holder.l_icon_horizontal);
            }
        });


        // A tap on the next-stock row is ignored when there is no next date. A next stock of "0"
        // only shows a toast, and so does a counter below current stock, which points to current
        // stock; otherwise a date picker opens from the next date.
        holder.itemLNxtStock.setOnClickListener(v -> {
            if (rowItem_1.getItemNxtDate() == null || rowItem_1.getItemNxtDate().isEmpty() || rowItem_1.getItemNxtDate().equalsIgnoreCase("N/A")) {
            } else {
                disQty = holder.itemDisQuantity.getText().toString().trim();
                disPrice = holder.ed_price.getText().toString().trim().replaceAll("[^.0-9]", "");

                int tQty = 0;
                try {
                    tQty = Integer.parseInt(disQty);
                } catch (NumberFormatException ignored) {
                }

                // Example: counter 4 with current stock 10 shows the current-stock toast, while
                // counter 10 with stock 10 opens the picker. A counter that reads Add parses as 0.
                int curStock1 = 0;
                try {
                    curStock1 = Integer.parseInt(rowItem_1.getItemCurStock());
                } catch (NumberFormatException ignored) {
                }


                String nxtDte = rowItem_1.getItemNxtDate();
                if (rowItem_1.getItemNxtStock().equals("0")) {
                    String msg = rowItem_1.getItemNxtStock() + " stock available on " + displayDateFormat_2(rowItem_1.getItemNxtDate());
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                } else if (tQty < curStock1) {
                    String msg = rowItem_1.getItemCurStock() + " stock available on " + displayDateFormat_1(rowItem_1.getItemCurDate());
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                } else {
                    // The next date is converted from yyyy-MM-dd to the dd/MM/yyyy form that
                    // changeDate parses.
                    changeDate(changeGDateDateFormat(nxtDte), rowItem_1, disPrice, disQty, "" + postion);
                }
            }
        });


        // Same rules as the next-stock row, using the future stock and date. The constant-first
        // equals avoids a NullPointerException when the future stock is null.
        holder.itemLFutStock.setOnClickListener(v -> {
            if (rowItem_1.getItemFutDate() == null || rowItem_1.getItemFutDate().isEmpty() || rowItem_1.getItemFutDate().equalsIgnoreCase("N/A")) {
            } else {
                disQty = holder.itemDisQuantity.getText().toString().trim();
                disPrice = holder.ed_price.getText().toString().trim().replaceAll("[^.0-9]", "");

                int tQty = 0;
                try {
                    tQty = Integer.parseInt(disQty);
                } catch (NumberFormatException ignored) {
                }
                int curStock12 = 0;
                try {
                    curStock12 = Integer.parseInt(rowItem_1.getItemCurStock());
                } catch (NumberFormatException ignored) {
                }

                String futDte = rowItem_1.getItemFutDate();
                if ("0".equals(rowItem_1.getItemFutStock())) {
                    String msg = rowItem_1.getItemFutStock() + " stock available on " + displayDateFormat_2(rowItem_1.getItemFutDate());
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                } else if (tQty < curStock12) {
                    String msg = rowItem_1.getItemCurStock() + " stock available on " + displayDateFormat_1(rowItem_1.getItemCurDate());
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                } else {
                    changeDate(changeGDateDateFormat(futDte), rowItem_1, disPrice, disQty, "" + postion);
                }
            }
        });

        // The alert icon needs both a last quantity and a last date.
        if (rowItem_1.getItemLastQty() != null && rowItem_1.getItemLastDate() != null){
            holder.ib_alert.setVisibility(View.VISIBLE);
        }else {
            holder.ib_alert.setVisibility(View.GONE);
        }

        // The inline banner also needs the alert status "display"; its date is shown as dd MMM
        // yyyy.
        if (rowItem_1.getItemAlertStatus() != null && (rowItem_1.getItemAlertStatus().equals("display")) && rowItem_1.getItemLastQty() != null && rowItem_1.getItemLastDate() != null){
            holder.lin_alert.setVisibility(View.VISIBLE);
            holder.tv_alert.setText(rowItem_1.getItemLastQty() + " Piece of the item is not available on "+changeDisplayFormat(rowItem_1.getItemLastDate()));
        }else {
            holder.lin_alert.setVisibility(View.GONE);
            holder.tv_alert.setText("");
        }

        holder.ib_alert.setOnClickListener(v -> {
            if (rowItem_1.getItemLastQty() == null || rowItem_1.getItemLastQty().isEmpty() || rowItem_1.getItemLastDate() == null || rowItem_1.getItemLastDate().isEmpty()) {
            } else {
                additionalDetails(holder.relMain, rowItem_1.getItemLastQty(), rowItem_1.getItemLastDate(), rowItem_1.getItemColor());
            }
        });

        // Hiding the banner is not saved; the next bind recomputes its visibility from the model.
        holder.bt_alert.setOnClickListener(v -> holder.lin_alert.setVisibility(View.GONE));

    }


    /**
     * Expands the image area: shows and animates the vertical strip, narrows the data weight sum
     * from 3 to 2 and hides the horizontal icon.
     */
    private void openView(LinearLayout l_icon_vertical, LinearLayout lin_data, LinearLayout l_icon_horizontal) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.item_animation_open);
        l_icon_vertical.setVisibility(View.VISIBLE);
        l_icon_vertical.startAnimation(animation);
        lin_data.setWeightSum(2.0f);
        l_icon_horizontal.setVisibility(View.GONE);
    }


    /**
     * Opens a dark holo date picker preset to minDate that forbids earlier days; a picked date is
     * written into the stored entry's current-date slot and reported to DelDate. minDate must
     * parse as dd/MM/yyyy; otherwise startDate stays null and an AssertionError is thrown.
     */
    @SuppressLint("SimpleDateFormat")
    private void changeDate(String minDate, PItemModel del_Item, String stPrice, String stQty, String stPos) {

        final DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date startDate = null;
        try {
            startDate = inputFormat.parse(minDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        if (startDate == null) {
            throw new AssertionError();
        }
        cal.setTime(startDate);
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_DARK, (view, year, monthOfYear, dayOfMonth) -> {

            // DatePicker months are 0-based, so one is added. Day and month are zero-padded, so
            // day 5 with monthOfYear 2 becomes 05/03 followed by the year.
            int tmonth = monthOfYear + 1;

            if (dayOfMonth < 10) {
                stDay = "0" + dayOfMonth;
            } else {
                stDay = "" + dayOfMonth;
            }

            if (tmonth < 10) {
                stMonth = "0" + tmonth;
            } else {
                stMonth = "" + tmonth;
            }

            stYear = "" + year;
            String tempDate = stDay + "/" + stMonth + "/" + stYear;

            // The picked date replaces the current date, which is the 13th argument. Price and
            // quantity are the values read when the row was tapped.
            PItemModel nItem = new PItemModel(del_Item.getItemId(), del_Item.getItemModel(), del_Item.getItemCode(), del_Item.getItemImage_1(), del_Item.getItemName(), del_Item.getItemSpec_1(), del_Item.getItemCurStock(), stPrice, stQty, del_Item.getItemColor(), del_Item.getItemNxtStock(), del_Item.getItemNxtDate(), tempDate, del_Item.getItemFutStock(), del_Item.getItemFutDate(), del_Item.getAgency_P(), del_Item.getGeneral_P(), del_Item.getOffer_P(), del_Item.getDealer_P(), del_Item.getItemImageList());
            // Nothing is stored or reported when the entry at stPos no longer carries this item's
            // id.
            if (checkItemAdded(del_Item.getItemId(), "" + stPos) != -1) {
                itemPreference.updateItemData(mContext, nItem, checkItemAdded(del_Item.getItemId(), "" + stPos));
                mDelDate.onDDateRefresh(del_Item.getItemId(), stPos, tempDate);
            }

        }, mYear, mMonth, mDay);

        // The picker's minimum is the preset date itself, so the next or future date is the
        // earliest choice.
        datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        datePickerDialog.show();
    }


    /**
     * Returns the stored entry's index only if the entry sits at itemPos and carries itemId,
     * otherwise -1. Example: itemPos "3" with stored entry 3 holding the same id returns 3, while
     * any other id at index 3 returns -1.
     */
    private int checkItemAdded(String itemId, String itemPos) {
        List<PItemModel> tempList = new ArrayList<>();
        int tempStatus = -1;
        ItemPreference invItemPreference = new ItemPreference();

        // The store is read only when the Item preferences file exists and its item key is
        // non-empty; otherwise the list stays empty and the result is -1.
        File f = new File(mContext.getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            String Value = mContext.getSharedPreferences("Item", Context.MODE_PRIVATE).getString("item", "");
            // getString returns the default when the key is missing, so null here can only mean
            // that a null was stored, and that throws an AssertionError.
            if (Value == null) {
                throw new AssertionError();
            }
            if (!Value.isEmpty()) {
                tempList = invItemPreference.fetchAllItemData(mContext);
            }
        }

        // Because the index must equal itemPos, at most one entry can match.
        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId) && String.valueOf(tj).equals(itemPos)) {
                tempStatus = tj;
            }
        }
        return tempStatus;
    }


    /**
     * Fills a bottom sheet with the title, model and dated stock counts, and hides the next and
     * future rows when their date is null or N/A. It then starts the history request that fills
     * the sheet's list.
     */
    @SuppressLint("SetTextI18n")
    public void detailsOfProduct(String pId, String pName, String pModel, String pCurDate, String pCurStock, String pNxtDate, String pNxtStock, String pFutDate, String pFutStock) {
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

        LinearLayout lin_data = view.findViewById(R.id.lin_data);
        rv_list = view.findViewById(R.id.recycler_view);
        rv_list.setHasFixedSize(true);
        RecyclerView.LayoutManager rvLManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv_list.setLayoutManager(rvLManager);

        // The model is added in brackets only when it is non-empty.
        if (!pModel.isEmpty()) {
            tv_title.setText(pName + " (" + pModel + ")");
        } else {
            tv_title.setText(pName);
        }
        tv_model.setText(pModel);

        tv_cur_date.setText(displayDateFormat_1(pCurDate));
        tv_cur_stock.setText(pCurStock);

        if (pNxtDate == null || (pNxtDate.equalsIgnoreCase("N/A"))) {
            lin_nxt.setVisibility(View.GONE);
        } else {
            lin_nxt.setVisibility(View.VISIBLE);
        }
        // displayDateFormat_2 returns null for a null date, so the hidden row's text can be set
        // without a check.
        tv_nxt_date.setText(displayDateFormat_2(pNxtDate));
        tv_nxt_stock.setText(pNxtStock);

        if (pFutDate == null || (pFutDate.equalsIgnoreCase("N/A"))) {
            lin_fut.setVisibility(View.GONE);
        } else {
            lin_fut.setVisibility(View.VISIBLE);
        }
        tv_fut_date.setText(displayDateFormat_2(pFutDate));
        tv_fut_stock.setText(pFutStock);

        // The request starts before the sheet is shown; its response fills rv_list later, on
        // Volley's delivery thread.
        fetchProductData(pId, rv_list, lin_data);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialogTheme);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener(dialog -> {
            bottomSheetDialog.dismiss();
        });
    }

    /**
     * Requests the product's history as a JSON array, turns each object into an ISellModel, sorts
     * the results and shows them in mRView. ldata becomes visible only when at least one entry
     * parsed.
     */
    private void fetchProductData(String pId, RecyclerView mRView, LinearLayout ldata) {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

        List<ISellModel> mArrayList = new ArrayList<>();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_bs_history.php?pid=" + pId, response -> {
            // An object that lacks any of the keys read here throws JSONException before the add,
            // so that object is skipped and the rest still parse.
            for (int th = 0; th < response.length(); th++) {
                try {
                    JSONObject json = response.getJSONObject(th);
                    ISellModel itemSellModel = new ISellModel();
                    itemSellModel.setItemQty(json.getString("qty"));
                    itemSellModel.setItemDate(json.getString("date"));
                    itemSellModel.setItemCName(json.getString("client_name"));
                    itemSellModel.setItemOBy(json.getString("orderby"));
                    // A non-empty suffix is joined to the id with a dash; for example, id 120 with
                    // suffix B gives 120-B.
                    if (json.getString("pi_suffix").isEmpty()) {
                        itemSellModel.setItemPINum(json.getString("pi_id"));
                    } else {
                        itemSellModel.setItemPINum(json.getString("pi_id") + "-" + json.getString("pi_suffix"));
                    }
                    itemSellModel.setItemType(json.getString("type"));
                    mArrayList.add(itemSellModel);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            progressDialog.dismiss();

            // Sorted by ISellModel's own compareTo.
            Collections.sort(mArrayList);
            ISellSAdapter mAdapter = new ISellSAdapter(mContext, mRView, mArrayList);
            mRView.setAdapter(mAdapter);

            if (mArrayList.size() > 0) {
                ldata.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the section's space in the sheet.
                ldata.setVisibility(View.INVISIBLE);
            }

            progressDialog.dismiss();
        }, error -> {
            // On error the dialog closes and the list stays empty, with no message.
            progressDialog.dismiss();
        });
        // Each attempt may take up to 50 seconds. retry() rethrows at once, so a failed request is
        // never retried and goes straight to the error listener.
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
        RequestQueue requestQueue = Backend.queue(mContext);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Returns the view's bounds in screen coordinates, or null for a null view. Example: a 1080 by
     * 200 view at (0, 300) gives right 1080 and bottom 500.
     */
    private static Rect popupWindowHelper(View v) {
        int[] loc_int = new int[2];
        if (v == null) {
            return null;
        }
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
     * Shows a full-width popup below the row with the last unavailable quantity and its date or
     * date pair, with a background colour chosen by the item colour.
     */
    @SuppressLint({"SetTextI18n", "RtlHardcoded"})
    private void additionalDetails(RelativeLayout dPopup, String tQty, String tDate, String tColor) {
        PopupWindow tHPopupWindow = new PopupWindow(mContext);
        View v = View.inflate(mContext, R.layout.additional_popup, null);
        tHPopupWindow.setContentView(v);
        tHPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        tHPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        tHPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tHPopupWindow.setTouchable(true);
        // A focusable popup takes key events, so the back key can close it.
        tHPopupWindow.setFocusable(true);
        tHPopupWindow.setOutsideTouchable(false);
        Rect location = popupWindowHelper(dPopup);
        tHPopupWindow.setAnimationStyle(R.style.Animation);
        // The popup is shown 100 ms later, and only if the activity is not finishing. With the
        // row's bottom at 500, the popup's top lands 510 pixels from the top edge, aligned right.
        new Handler().postDelayed(() -> mActivity.runOnUiThread(() -> {
            if (!mActivity.isFinishing()) {
                tHPopupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, 0, location.bottom+10);
            }
        }),100);

        // These views are filled right away, before the delayed show runs.
        TextView tv_qty = v.findViewById(R.id.tv_qty);
        TextView tv_date = v.findViewById(R.id.tv_date);

        tv_qty.setText(tQty);

        // A date pair written as two dates joined by a bar is split on the bar, and each side is
        // reformatted; split takes a regex, which is why the bar is escaped.
        if (tDate.contains("|")) {
            String[] separated = tDate.split("\\|");
            String fDate = separated[0].trim();
            String nDate = separated[1].trim();
            tv_date.setText(changeDisplayFormat(fDate)+" | "+changeDisplayFormat(nDate));
        }else {
            tv_date.setText(changeDisplayFormat(tDate));
        }

        LinearLayout lin_data = v.findViewById(R.id.lin_data);
        // Colour names are matched without regard to case: green and orange get their own colours,
        // and anything else gets b_color_3.
        if (tColor.equalsIgnoreCase("green")) {
            lin_data.setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_color_5));
        } else if (tColor.equalsIgnoreCase("orange")) {
            lin_data.setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_color_7));
        } else {
            lin_data.setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_color_3));
        }
        tHPopupWindow.setOnDismissListener(tHPopupWindow::dismiss);
    }


    /**
     * Converts dd/MM/yyyy to dd MMM yyyy and returns input that does not parse unchanged. Parsing
     * is lenient, so day 31 in February rolls into March.
     */
    private static String changeDisplayFormat(String stTempDate) {
        DateFormat iFormatter = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat cFormatter = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = iFormatter.parse(stTempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return cFormatter.format(date);
        }
        return stTempDate;
    }

    /**
     * Converts yyyy-MM-dd to dd/MM/yyyy and returns other input unchanged, so a value already in
     * dd/MM/yyyy reaches changeDate intact.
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
        }
        return stTempDate;
    }


    /**
     * Converts dd/MM/yyyy to dd-MMM-yyyy for the current-stock label; other input comes back
     * unchanged.
     */
    public static String displayDateFormat_1(String stTempDate) {
        DateFormat iFormatter = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat cFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        try {
            date = iFormatter.parse(stTempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return cFormatter.format(date);
        }
        return stTempDate;
    }

    /**
     * Converts yyyy-MM-dd to dd-MMM-yyyy. Month names follow the default locale, and unparseable
     * input is returned as is. A null input returns null.
     */
    public static String displayDateFormat_2(String stTempDate) {
        if (stTempDate == null) {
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
        if (date != null) {
            return cFormatter.format(date);
        }
        return stTempDate;
    }

    // Formats a number with Indian digit grouping
    private static String sudeshFormatValue(String value) {
        try {
            // DecimalFormat applies the interval after the last separator to every group, so
            // 1234567 becomes 1,234,567 in a locale that groups with commas. With no fraction
            // digits, 2.5 rounds half-even to 2; a non-numeric string is returned as it is.
            DecimalFormat myFormatter = new DecimalFormat("#,##,###");
            return myFormatter.format(Double.valueOf(value));
        } catch (NumberFormatException e) {
            return value;
        }
    }


}
