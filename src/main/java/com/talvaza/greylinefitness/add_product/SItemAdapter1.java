/*
 * Shows product rows with a colored band, stock counts for the delivery date and for the next and
 * future dates, and plus/minus controls that build a saved quantity list through ItemPreference,
 * which is backed by the "Item" shared preferences. Every quantity handler reads the row's
 * displayed text, either "Add" or a number, works out the new value, updates the text and then
 * writes a PItemModel through ItemPreference. The helpers checkItemQty, checkItemDDate and
 * checkItemAdded each reload the whole saved list, so the display and the stored entries are
 * matched by item id on every bind and click. Null list entries become loading rows, and a scroll
 * listener asks for more data once until setLoaded is called. A long press on a row opens a bottom
 * sheet whose buy/sell history is fetched with Volley.
 */
package com.talvaza.greylinefitness.add_product;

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
import android.widget.Toast;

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
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.extra.VPagerAdapter;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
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
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder tells the two holder kinds apart with
 * instanceof instead of a typed holder.
 */
public class SItemAdapter1 extends RecyclerView.Adapter {
    /**
     * The caller's list is kept by reference, so rows the caller appends show up after it notifies
     * the adapter; a null entry stands for the loading footer.
     */
    private final List<PItemModel> mArryList;
    private final Context mContext;
    /**
     * Used as the row's date label through displayDateFormat_1, which expects dd/MM/yyyy, and
     * passed into every PItemModel that the handlers save.
     */
    private final String mDelDate;
    /**
     * "0" lets the plus buttons raise the quantity without a stock cap; "1" caps it at the current
     * stock and requires the saved entry's date to match mDelDate; any other value makes the plus
     * buttons do nothing.
     */
    private final String mStockStatus;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * With a threshold of 1, more data is requested once the last row is visible: for 20 rows, the
     * last visible index 19 gives 20 <= 19 + 1, which fires.
     */
    private final int visibleThreshold = 1;
    private final ItemPreference itemPreference;
    private int lastVisibleItem, totalItemCount;
    /**
     * Blocks repeat onLoadMore calls; only setLoaded clears it, so the caller must call setLoaded
     * after each batch or no further load is requested.
     */
    private boolean isLoading;
    private OnLoadMoreListener mListener;
    /**
     * Holds the history list of the most recently opened bottom sheet; each detailsOfProduct call
     * replaces it.
     */
    RecyclerView rv_list;
    /**
     * Scratch values shared by every row's listeners; each handler assigns them before reading
     * them, so no value carries over between taps.
     */
    String disQty = "", disPrice = "";
    /**
     * Written only by the quantity-text tap handler; the plus handlers declare their own local
     * tStock.
     */
    int tStock = 0;

    public SItemAdapter1(Context context, List<PItemModel> cArrayList, RecyclerView mRecyclerView, String delDate, String fetchStockStatus) {
        mArryList = cArrayList;
        mContext = context;
        mDelDate = delDate;
        mStockStatus = fetchStockStatus;
        itemPreference = new ItemPreference();
        // The cast requires the RecyclerView to already have a LinearLayoutManager; a different
        // manager type fails here with ClassCastException.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A missing layout manager is reported on the first scroll rather than at
                // construction.
                if (linearLayoutManager == null) throw new AssertionError();
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Checked on every scroll callback, including small ones, so isLoading is the only
                // thing that stops repeated requests while the end of the list stays visible.
                if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    if (mListener != null) {
                        mListener.onLoadMore();
                    }
                    // Set after the callback returns, so a setLoaded call made inside onLoadMore
                    // itself is overwritten and loading stays blocked.
                    isLoading = true;
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps the two values from getItemViewType to the product row layout and the loading
        // spinner layout.
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_menu_1, parent, false);
                return new MyViewHolder(rowItem);
            case VIEW_TYPE_LOADING:
                View loadingItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_2, parent, false);
                return new LoadingViewHolder(loadingItem);
            default:
                return null;
        }
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Keeps this holder out of the recycle pool while it is bound, so the listeners, pager and
        // opened image panel set below stay with this row and are not reused for another position.
        holder.setIsRecyclable(false);
        if (holder instanceof MyViewHolder) {
            final PItemModel rowItem = mArryList.get(position);
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            // The color text is matched without regard to case, so "Green" and "GREEN" get the
            // same band; any other value gets the third color.
            if (rowItem.getItemColor().equalsIgnoreCase("green")) {
                myViewHolder.view_1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_color_5));
            } else if (rowItem.getItemColor().equalsIgnoreCase("orange")) {
                myViewHolder.view_1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_color_7));
            } else {
                myViewHolder.view_1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.b_color_3));
            }
            // Default two-slot layout; the saved-quantity check below replaces it with three slots
            // when the minus button is shown.
            myViewHolder.linOperation.setWeightSum(2);
            myViewHolder.itemTitle.setText(rowItem.getItemName());
            // An empty model string is shown as "N/A".
            if (!rowItem.getItemModel().isEmpty()) {
                myViewHolder.itemModel.setText(rowItem.getItemModel());
            } else {
                myViewHolder.itemModel.setText("N/A");
            }
            // Text that is not a number counts as 0, and negative stock is clamped to 0, so "abc"
            // and "-3" both show as 0.
            int curStock = 0;
            try {
                curStock = Integer.parseInt(rowItem.getItemCurStock());
            } catch (NumberFormatException ignored) {
            }
            if (curStock < 0) {
                curStock = 0;
            }
            // A delivery date in dd/MM/yyyy is shown as dd-MMM-yyyy; any other text is shown as
            // given.
            myViewHolder.itemTCurStock.setText(displayDateFormat_1(mDelDate) + " : " + curStock);

            int nxtStock = 0;
            try {
                nxtStock = Integer.parseInt(rowItem.getItemNxtStock());
            } catch (NumberFormatException ignored) {
            }
            if (nxtStock < 0) {
                nxtStock = 0;
            }
            // A null or "N/A" next date shows only "N/A" and hides the next stock count.
            if (rowItem.getItemNxtDate() != null && !rowItem.getItemNxtDate().equalsIgnoreCase("N/A")) {
                myViewHolder.itemTNxtStock.setText(displayDateFormat_2(rowItem.getItemNxtDate()) + " : " + nxtStock);
            } else {
                myViewHolder.itemTNxtStock.setText("N/A");
            }

            int futStock = 0;
            try {
                futStock = Integer.parseInt(rowItem.getItemFutStock());
            } catch (NumberFormatException ignored) {
            }
            if (futStock < 0) {
                futStock = 0;
            }
            // Same rule as the next date: the future stock is shown only alongside a real future
            // date.
            if (rowItem.getItemFutDate() != null && !rowItem.getItemFutDate().equalsIgnoreCase("N/A")) {
                myViewHolder.itemTFutStock.setText(displayDateFormat_2(rowItem.getItemFutDate()) + " : " + futStock);
            } else {
                myViewHolder.itemTFutStock.setText("N/A");
            }

            // -1 means the item is not in the saved list yet
            int qty = checkItemQty(rowItem.getItemId());
            // A saved quantity of 0 still shows the minus button and "0", which differs from an
            // item that was never added and shows "Add"; a saved quantity that cannot be parsed
            // also reads as -1 and shows "Add".
            if (qty > 0 || qty == 0) {
                myViewHolder.linOperation.setWeightSum(3);
                myViewHolder.itemDecQuantity.setVisibility(View.VISIBLE);
                myViewHolder.itemDisQuantity.setText(qty + "");
            } else {
                myViewHolder.linOperation.setWeightSum(2);
                myViewHolder.itemDecQuantity.setVisibility(View.GONE);
                myViewHolder.itemDisQuantity.setText("Add");
            }

            // Long press on plus adds 5 to a quantity already shown as a number; a row still
            // showing "Add" is ignored. Returning true consumes the press, so no single click
            // follows it.
            myViewHolder.itemIncQuantity.setOnLongClickListener(v -> {
                if (mStockStatus.equals("0")) {
                    disQty = myViewHolder.itemDisQuantity.getText().toString().trim();
                    disPrice = "0";
                    disPrice = rowItem.getItemSPrice();
                    if (!disQty.equalsIgnoreCase("Add")) {
                        myViewHolder.linOperation.setWeightSum(3);
                        myViewHolder.itemDecQuantity.setVisibility(View.VISIBLE);
                        // The text is numeric here because "Add" was excluded and only this
                        // adapter writes numbers into the field.
                        int totalQyantity = Integer.parseInt(disQty) + 5;
                        myViewHolder.itemDisQuantity.setText(totalQyantity + "");
                        PItemModel nItem = new PItemModel(rowItem.getItemId(), rowItem.getItemModel(), rowItem.getItemCode(), rowItem.getItemImage_1(), rowItem.getItemName(), rowItem.getItemSpec_1(), rowItem.getItemCurStock(), disPrice, totalQyantity + "", rowItem.getItemColor(), rowItem.getItemNxtStock(), rowItem.getItemNxtDate(), mDelDate, rowItem.getItemFutStock(), rowItem.getItemFutDate(), rowItem.getAgency_P(), rowItem.getGeneral_P(), rowItem.getOffer_P(), rowItem.getDealer_P(), rowItem.getItemImageList());
                        // The stored entry is updated only if the item is already saved;
                        // checkItemAdded is called twice, and each call reloads the preferences to
                        // find the index.
                        if (checkItemAdded(rowItem.getItemId()) != -1) {
                            itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem.getItemId()));
                        }
                    }
                } else if (mStockStatus.equals("1")) {
                    // Items not yet saved pass this check, because checkItemDDate falls back to
                    // mDelDate when it finds no entry.
                    if (checkItemDDate(rowItem.getItemId()).equals(mDelDate)) {
                        disQty = myViewHolder.itemDisQuantity.getText().toString().trim();
                        disPrice = "0";
                        disPrice = rowItem.getItemSPrice();
                        // Unparsable current stock gives a cap of 0, which blocks every increase
                        // in this branch.
                        int tStock = 0;
                        try {
                            tStock = Integer.parseInt(rowItem.getItemCurStock());
                        } catch (NumberFormatException ignored) {
                        }
                        // The +5 step is tried unless both current and next stock are exactly "0".
                        if (!rowItem.getItemCurStock().equals("0") || !rowItem.getItemNxtStock().equals("0")) {
                            if (!disQty.equalsIgnoreCase("Add")) {
                                myViewHolder.linOperation.setWeightSum(3);
                                myViewHolder.itemDecQuantity.setVisibility(View.VISIBLE);
                                int totalQyantity = Integer.parseInt(disQty) + 5;
                                // The step is taken only if it stays within current stock: with
                                // stock 12, a shown 7 becomes 12, while a shown 8 would give 13
                                // and the press changes nothing.
                                if (totalQyantity <= tStock) {
                                    myViewHolder.itemDisQuantity.setText(totalQyantity + "");
                                    PItemModel nItem = new PItemModel(rowItem.getItemId(), rowItem.getItemModel(), rowItem.getItemCode(), rowItem.getItemImage_1(), rowItem.getItemName(), rowItem.getItemSpec_1(), rowItem.getItemCurStock(), disPrice, totalQyantity + "", rowItem.getItemColor(), rowItem.getItemNxtStock(), rowItem.getItemNxtDate(), mDelDate, rowItem.getItemFutStock(), rowItem.getItemFutDate(), rowItem.getAgency_P(), rowItem.getGeneral_P(), rowItem.getOffer_P(), rowItem.getDealer_P(), rowItem.getItemImageList());
                                    if (checkItemAdded(rowItem.getItemId()) != -1) {
                                        itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem.getItemId()));
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Delivery date different from global data.", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            });

            // A single tap on plus first turns "Add" into a saved entry with quantity 0, so a
            // second tap is needed to reach 1; later taps add 1 each.
            myViewHolder.itemIncQuantity.setOnClickListener(v -> {
                // With status "0" there is no date check and no stock cap.
                if (mStockStatus.equals("0")) {
                    disQty = myViewHolder.itemDisQuantity.getText().toString().trim();
                    disPrice = "0";
                    disPrice = rowItem.getItemSPrice();
                    if (disQty.equalsIgnoreCase("Add")) {
                        myViewHolder.linOperation.setWeightSum(3);
                        myViewHolder.itemDecQuantity.setVisibility(View.VISIBLE);
                        myViewHolder.itemDisQuantity.setText("0");
                        PItemModel nItem = new PItemModel(rowItem.getItemId(), rowItem.getItemModel(), rowItem.getItemCode(), rowItem.getItemImage_1(), rowItem.getItemName(), rowItem.getItemSpec_1(), rowItem.getItemCurStock(), disPrice, "0", rowItem.getItemColor(), rowItem.getItemNxtStock(), rowItem.getItemNxtDate(), mDelDate, rowItem.getItemFutStock(), rowItem.getItemFutDate(), rowItem.getAgency_P(), rowItem.getGeneral_P(), rowItem.getOffer_P(), rowItem.getDealer_P(), rowItem.getItemImageList());
                        itemPreference.newItemData(mContext, nItem);
                    } else if (!disQty.equalsIgnoreCase("Add")) {
                        myViewHolder.linOperation.setWeightSum(3);
                        myViewHolder.itemDecQuantity.setVisibility(View.VISIBLE);
                        // The stored entry is replaced at its index only when the item is already
                        // in the saved list.
                        int totalQyantity = Integer.parseInt(disQty) + 1;
                        myViewHolder.itemDisQuantity.setText(totalQyantity + "");
                        PItemModel nItem = new PItemModel(rowItem.getItemId(), rowItem.getItemModel(), rowItem.getItemCode(), rowItem.getItemImage_1(), rowItem.getItemName(), rowItem.getItemSpec_1(), rowItem.getItemCurStock(), disPrice, totalQyantity + "", rowItem.getItemColor(), rowItem.getItemNxtStock(), rowItem.getItemNxtDate(), mDelDate, rowItem.getItemFutStock(), rowItem.getItemFutDate(), rowItem.getAgency_P(), rowItem.getGeneral_P(), rowItem.getOffer_P(), rowItem.getDealer_P(), rowItem.getItemImageList());
                        if (checkItemAdded(rowItem.getItemId()) != -1) {
                            itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem.getItemId()));
                        }
                    }
                } else if (mStockStatus.equals("1")) {
                    // Status "1" requires the saved entry's date to equal mDelDate before any
                    // change, and shows a toast otherwise.
                    if (checkItemDDate(rowItem.getItemId()).equals(mDelDate)) {
                        disQty = myViewHolder.itemDisQuantity.getText().toString().trim();
                        disPrice = "0";
                        disPrice = rowItem.getItemSPrice();
                        int tStock = 0;
                        try {
                            tStock = Integer.parseInt(rowItem.getItemCurStock());
                        } catch (NumberFormatException ignored) {
                        }
                        // When both current and next stock are "0", only the first step from "Add"
                        // to 0 is allowed, and later taps do nothing.
                        if (rowItem.getItemCurStock().equals("0") && rowItem.getItemNxtStock().equals("0")) {
                            if (disQty.equalsIgnoreCase("Add")) {
                                myViewHolder.linOperation.setWeightSum(3);
                                myViewHolder.itemDecQuantity.setVisibility(View.VISIBLE);
                                myViewHolder.itemDisQuantity.setText("0");
                                PItemModel nItem = new PItemModel(rowItem.getItemId(), rowItem.getItemModel(), rowItem.getItemCode(), rowItem.getItemImage_1(), rowItem.getItemName(), rowItem.getItemSpec_1(), rowItem.getItemCurStock(), disPrice, "0", rowItem.getItemColor(), rowItem.getItemNxtStock(), rowItem.getItemNxtDate(), mDelDate, rowItem.getItemFutStock(), rowItem.getItemFutDate(), rowItem.getAgency_P(), rowItem.getGeneral_P(), rowItem.getOffer_P(), rowItem.getDealer_P(), rowItem.getItemImageList());
                                itemPreference.newItemData(mContext, nItem);
                            }
                        } else {

                            // Otherwise the first tap saves the item at 0, the same as with status
                            // "0".
                            if (disQty.equalsIgnoreCase("Add")) {
                                myViewHolder.linOperation.setWeightSum(3);
                                myViewHolder.itemDecQuantity.setVisibility(View.VISIBLE);
                                myViewHolder.itemDisQuantity.setText("0");
                                PItemModel nItem = new PItemModel(rowItem.getItemId(), rowItem.getItemModel(), rowItem.getItemCode(), rowItem.getItemImage_1(), rowItem.getItemName(), rowItem.getItemSpec_1(), rowItem.getItemCurStock(), disPrice, "0", rowItem.getItemColor(), rowItem.getItemNxtStock(), rowItem.getItemNxtDate(), mDelDate, rowItem.getItemFutStock(), rowItem.getItemFutDate(), rowItem.getAgency_P(), rowItem.getGeneral_P(), rowItem.getOffer_P(), rowItem.getDealer_P(), rowItem.getItemImageList());
                                itemPreference.newItemData(mContext, nItem);
                            } else if (!disQty.equalsIgnoreCase("Add")) {
                                myViewHolder.linOperation.setWeightSum(3);
                                myViewHolder.itemDecQuantity.setVisibility(View.VISIBLE);
                                int totalQyantity = Integer.parseInt(disQty) + 1;
                                // Capped by current stock: with stock 5, a shown 5 would become 6,
                                // so the tap changes nothing.
                                if (totalQyantity <= tStock) {
                                    myViewHolder.itemDisQuantity.setText(totalQyantity + "");
                                    PItemModel nItem = new PItemModel(rowItem.getItemId(), rowItem.getItemModel(), rowItem.getItemCode(), rowItem.getItemImage_1(), rowItem.getItemName(), rowItem.getItemSpec_1(), rowItem.getItemCurStock(), disPrice, totalQyantity + "", rowItem.getItemColor(), rowItem.getItemNxtStock(), rowItem.getItemNxtDate(), mDelDate, rowItem.getItemFutStock(), rowItem.getItemFutDate(), rowItem.getAgency_P(), rowItem.getGeneral_P(), rowItem.getOffer_P(), rowItem.getDealer_P(), rowItem.getItemImageList());
                                    if (checkItemAdded(rowItem.getItemId()) != -1) {
                                        itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem.getItemId()));
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "Delivery date different from global data.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Minus is gated by the date check for every stock status, so a saved entry with a
            // different date cannot be lowered here.
            myViewHolder.itemDecQuantity.setOnClickListener(v -> {
                if (checkItemDDate(rowItem.getItemId()).equals(mDelDate)) {
                    disQty = myViewHolder.itemDisQuantity.getText().toString().trim();
                    disPrice = "0";
                    disPrice = rowItem.getItemSPrice();
                    // From a positive number the quantity drops by 1 and the entry keeps it: a
                    // shown 1 becomes a saved 0. Tapping again at 0 takes the else branch.
                    if (!disQty.equals("0") && !disQty.equalsIgnoreCase("Add")) {
                        int totalQyantity = (Integer.parseInt(disQty)) - 1;
                        myViewHolder.itemDisQuantity.setText(totalQyantity + "");
                        PItemModel nItem = new PItemModel(rowItem.getItemId(), rowItem.getItemModel(), rowItem.getItemCode(), rowItem.getItemImage_1(), rowItem.getItemName(), rowItem.getItemSpec_1(), rowItem.getItemCurStock(), disPrice, totalQyantity + "", rowItem.getItemColor(), rowItem.getItemNxtStock(), rowItem.getItemNxtDate(), mDelDate, rowItem.getItemFutStock(), rowItem.getItemFutDate(), rowItem.getAgency_P(), rowItem.getGeneral_P(), rowItem.getOffer_P(), rowItem.getDealer_P(), rowItem.getItemImageList());
                        if (checkItemAdded(rowItem.getItemId()) != -1) {
                            itemPreference.updateItemData(mContext, nItem, checkItemAdded(rowItem.getItemId()));
                        }
                    } else {
                        // At 0, or if the text somehow reads "Add", the row returns to the
                        // two-slot "Add" state and the saved entry is removed by its index.
                        myViewHolder.linOperation.setWeightSum(2);
                        myViewHolder.itemDecQuantity.setVisibility(View.GONE);
                        myViewHolder.itemDisQuantity.setText("Add");
                        if (checkItemAdded(rowItem.getItemId()) != -1) {
                            itemPreference.removeItemData(mContext, checkItemAdded(rowItem.getItemId()));
                        }
                    }
                } else {
                    Toast.makeText(mContext, "Delivery date different from global data.", Toast.LENGTH_LONG).show();
                }
            });

            // Tapping the number acts only while it shows "Add", doing the same as a first plus
            // tap but with no stock-status or date check.
            myViewHolder.itemDisQuantity.setOnClickListener(v -> {
                disQty = myViewHolder.itemDisQuantity.getText().toString().trim();
                disPrice = "0";
                disPrice = rowItem.getItemSPrice();
                SharedPreferences rb_prf;
                SharedPreferences.Editor prf;
                // Every key in the "Radio" preferences is cleared on each tap; apply() writes
                // asynchronously.
                rb_prf = mContext.getSharedPreferences("Radio", Context.MODE_PRIVATE);
                prf = rb_prf.edit();
                prf.clear();
                prf.apply();
                try {
                    tStock = Integer.parseInt(rowItem.getItemCurStock());
                } catch (NumberFormatException ignored) {
                }
                // Both branches below perform the same "Add" to 0 step, so the stock test does not
                // change the outcome.
                if (rowItem.getItemCurStock().equals("0") && rowItem.getItemNxtStock().equals("0")) {
                    if (disQty.equalsIgnoreCase("Add")) {
                        myViewHolder.linOperation.setWeightSum(3);
                        myViewHolder.itemDecQuantity.setVisibility(View.VISIBLE);
                        myViewHolder.itemDisQuantity.setText("0");
                        PItemModel nItem = new PItemModel(rowItem.getItemId(), rowItem.getItemModel(), rowItem.getItemCode(), rowItem.getItemImage_1(), rowItem.getItemName(), rowItem.getItemSpec_1(), rowItem.getItemCurStock(), disPrice, "0", rowItem.getItemColor(), rowItem.getItemNxtStock(), rowItem.getItemNxtDate(), mDelDate, rowItem.getItemFutStock(), rowItem.getItemFutDate(), rowItem.getAgency_P(), rowItem.getGeneral_P(), rowItem.getOffer_P(), rowItem.getDealer_P(), rowItem.getItemImageList());
                        itemPreference.newItemData(mContext, nItem);
                    }
                } else {
                    if (disQty.equalsIgnoreCase("Add")) {
                        myViewHolder.linOperation.setWeightSum(3);
                        myViewHolder.itemDecQuantity.setVisibility(View.VISIBLE);
                        myViewHolder.itemDisQuantity.setText("0");
                        PItemModel nItem = new PItemModel(rowItem.getItemId(), rowItem.getItemModel(), rowItem.getItemCode(), rowItem.getItemImage_1(), rowItem.getItemName(), rowItem.getItemSpec_1(), rowItem.getItemCurStock(), disPrice, "0", rowItem.getItemColor(), rowItem.getItemNxtStock(), rowItem.getItemNxtDate(), mDelDate, rowItem.getItemFutStock(), rowItem.getItemFutDate(), rowItem.getAgency_P(), rowItem.getGeneral_P(), rowItem.getOffer_P(), rowItem.getDealer_P(), rowItem.getItemImageList());
                        itemPreference.newItemData(mContext, nItem);
                    }
                }
            });

            // Thumbnail path is the Backend.url() string, then "uploads/thumbnail/", then the
            // row's image file name.
            Glide.with(mContext).load(Backend.url() + "uploads/thumbnail/" + rowItem.getItemImage_1()).into(myViewHolder.itemIcon);

            // Long press opens the details sheet; returning false reports the press as not
            // consumed.
            myViewHolder.linMain.setOnLongClickListener(v -> {
                detailsOfProduct(rowItem.getItemId(), rowItem.getItemName(), rowItem.getItemModel(), rowItem.getItemCurDate(), rowItem.getItemCurStock(), rowItem.getItemNxtDate(), rowItem.getItemNxtStock(), rowItem.getItemFutDate(), rowItem.getItemFutStock());
                return false;
            });

            // The image pager is set up only when the row has a non-empty image list; otherwise it
            // keeps no adapter.
            if (rowItem.getItemImageList() != null) {
                if (rowItem.getItemImageList().size() > 0) {
                    // Each page is rotated about its vertical axis by -50 degrees per page offset:
                    // a page half swiped out, at offset 0.5, turns -25 degrees.
                    myViewHolder.viewPager.setPageTransformer(false, (page, position1) -> {
                        page.setRotationY(position1 * -50);
                    });
                    // Linking with auto-refresh on lets the tabs follow the adapter that is set on
                    // the next lines.
                    myViewHolder.tabLayout.setupWithViewPager(myViewHolder.viewPager, true);
                    VPagerAdapter vPagerAdapter = new VPagerAdapter(mContext, rowItem.getItemImageList());
                    myViewHolder.viewPager.setAdapter(vPagerAdapter);
                }
            }
            // Returning true consumes every touch before the ViewPager's own onTouchEvent, so only
            // the gesture detector sees the events.
            myViewHolder.viewPager.setOnTouchListener(new View.OnTouchListener() {
                final GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(@NonNull MotionEvent e) {
                        // Defers to the base listener, which returns false, so a double tap
                        // triggers nothing.
                        return super.onDoubleTap(e);
                    }
                });

                @Override
                public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
            // The icon tap opens the vertical image panel only when the row has images to page
            // through.
            myViewHolder.itemIcon.setOnClickListener(view -> {
                if (rowItem.getItemImageList() != null) {
                    if (rowItem.getItemImageList().size() > 0) {
                        openView(myViewHolder.l_icon_vertical, myViewHolder.lin_data, myViewHolder.l_icon_horizontal);
                    }
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The loading row just spins until the caller replaces the null entry with data.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Opens the image panel: shows the vertical panel with the open animation and hides the
     * horizontal one, the reverse of the starting state set in MyViewHolder; since the holder is
     * not recycled, the panel stays open.
     */
    private void openView(LinearLayout l_icon_vertical, LinearLayout lin_data, LinearLayout l_icon_horizontal) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.item_animation_open);
        l_icon_vertical.setVisibility(View.VISIBLE);
        l_icon_vertical.startAnimation(animation);
        lin_data.setWeightSum(2);
        l_icon_horizontal.setVisibility(View.GONE);
    }

    /**
     * Fills the details sheet from the row's values; pModel must be non-null, because isEmpty is
     * called on it.
     */
    @SuppressLint("SetTextI18n")
    public void detailsOfProduct(String pId, String pName, String pModel, String pCurDate, String pCurStock, String pNxtDate, String pNxtStock, String pFutDate, String pFutStock) {
        // A fresh popup view is inflated on each call, so every opened sheet has its own views and
        // history list.
        View view = View.inflate(mContext, R.layout.details_product_popup, null);
        final LinearLayout lin_nxt = view.findViewById(R.id.lin_nxt);
        final LinearLayout lin_fut = view.findViewById(R.id.lin_fut);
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
        RecyclerView.LayoutManager rvLManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(rvLManager);

        // The title shows "name (model)" when a model is present, and the name alone otherwise.
        if (!pModel.isEmpty()) {
            tv_title.setText(pName + " (" + pModel + ")");
        } else {
            tv_title.setText(pName);
        }
        tv_model.setText(pModel);
        // The current date is parsed as dd/MM/yyyy, while the next and future dates below use
        // displayDateFormat_2, which expects yyyy-MM-dd.
        tv_cur_date.setText(displayDateFormat_1(pCurDate));
        tv_cur_stock.setText(pCurStock);
        // The next and future sections are hidden for a null or "N/A" date, but their text views
        // are still filled.
        if (pNxtDate != null && !pNxtDate.equalsIgnoreCase("N/A")) {
            lin_nxt.setVisibility(View.VISIBLE);
        } else {
            lin_nxt.setVisibility(View.GONE);
        }
        tv_nxt_date.setText(displayDateFormat_2(pNxtDate));
        tv_nxt_stock.setText(pNxtStock);
        if (pFutDate != null && !pFutDate.equalsIgnoreCase("N/A")) {
            lin_fut.setVisibility(View.VISIBLE);
        } else {
            lin_fut.setVisibility(View.GONE);
        }
        tv_fut_date.setText(displayDateFormat_2(pFutDate));
        tv_fut_stock.setText(pFutStock);

        // The history request starts before the sheet is shown; the list fills in when the
        // response arrives.
        fetchProductData(pId, rv_list, lin_data);

        // The sheet can be closed by tapping outside it or by back.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialogTheme);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener(dialog -> bottomSheetDialog.dismiss());
    }

    /**
     * Loads the buy/sell history for one product into mRView.
     */
    private void fetchProductData(String pId, RecyclerView mRView, LinearLayout ldata) {
        // The progress dialog stays up until the request succeeds or fails.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        // Filled on the main thread inside the response callback, then handed to ISellSAdapter.
        List<ISellModel> mArrayList = new ArrayList<>();
        // The product id is appended to the query string as given.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/product_bs_history.php?pid=" + pId, response -> {
            // An object with a missing key throws JSONException, which is logged; that object is
            // skipped and the others are kept.
            for (int th = 0; th < response.length(); th++) {
                try {
                    JSONObject json = response.getJSONObject(th);
                    ISellModel itemSellModel = new ISellModel();
                    itemSellModel.setItemQty(json.getString("qty"));
                    itemSellModel.setItemDate(json.getString("date"));
                    itemSellModel.setItemCName(json.getString("client_name"));
                    itemSellModel.setItemOBy(json.getString("orderby"));
                    // An empty suffix keeps the plain "pi_id"; otherwise the two are joined with a
                    // dash, so "120" and "B" give "120-B".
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
            // The order comes from ISellModel's compareTo, which Collections.sort needs it to
            // implement.
            Collections.sort(mArrayList);
            ISellSAdapter mAdapter = new ISellSAdapter(mContext, mRView, mArrayList);
            mRView.setAdapter(mAdapter);
            // INVISIBLE hides the section but still keeps its space in the layout.
            if (mArrayList.size() > 0) {
                ldata.setVisibility(View.VISIBLE);
            } else {
                ldata.setVisibility(View.INVISIBLE);
            }
            progressDialog.dismiss();
        }, error -> {
            // On failure only the dialog is closed; the list gets no adapter and the section keeps
            // its layout visibility.
            progressDialog.dismiss();
        });
        // Long timeout; retry() throws, so a failed request is not repeated
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt may wait up to 50000 ms, or 50 seconds.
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
        // Queued on the queue from Backend.queue; Volley delivers the response and error callbacks
        // on the main thread.
        Backend.queue(mContext).add(jsonArrayRequest);
    }

    /**
     * If the user reaches the end before this is set, isLoading still becomes true and later loads
     * wait for setLoaded.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The caller shows the footer spinner by adding null to the list and removes it before
        // adding real rows.
        return mArryList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mArryList == null ? 0 : mArryList.size();
    }

    /**
     * Must be called after each batch has been handled, so the next scroll to the end can trigger
     * onLoadMore again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Returns the saved quantity for an item, or -1 when the file is missing, the "item" value is
     * empty, or no entry matches.
     */
    private int checkItemQty(String itemId) {
        List<PItemModel> tempList = new ArrayList<>();
        ItemPreference itemPreference = new ItemPreference();
        int tQty = -1;
        // The list is read only if the preferences file exists; otherwise every item counts as unsaved.
        File f = new File(mContext.getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            String Value = mContext.getSharedPreferences("Item", Context.MODE_PRIVATE).getString("item", "");
            if (!Value.equals("")) {
                tempList = itemPreference.fetchAllItemData((mContext));
            }
        }
        // The loop does not stop at the first match, so if the same id is saved twice the last
        // entry's quantity wins; an unparsable quantity keeps the earlier value.
        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId)) {
                try {
                    tQty = Integer.parseInt(nItem.getItemQty());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return tQty;
    }

    private String checkItemDDate(String itemId) {
        // Starts from mDelDate, so an unsaved item always passes the callers' date equality
        // checks.
        String dDate = mDelDate;
        List<PItemModel> tempList = new ArrayList<>();
        ItemPreference itemPreference = new ItemPreference();
        File f = new File(mContext.getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            String Value = mContext.getSharedPreferences("Item", Context.MODE_PRIVATE).getString("item", "");
            if (!Value.equals("")) {
                tempList = itemPreference.fetchAllItemData((mContext));
            }
        }
        // As in checkItemQty, the last matching entry decides the date returned.
        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId)) {
                dDate = nItem.getItemCurDate();
            }
        }
        return dDate;
    }

    // Returns the index of the item in the saved list, or -1 if absent
    private int checkItemAdded(String itemId) {
        // The index returned here is passed to updateItemData and removeItemData, so it must
        // follow the order that fetchAllItemData returns.
        List<PItemModel> tempList = new ArrayList<>();
        int tempStatus = -1;

        ItemPreference invItemPreference = new ItemPreference();
        File f = new File(mContext.getApplicationInfo().dataDir + "/shared_prefs/Item.xml");
        if (f.exists()) {
            String Value = mContext.getSharedPreferences("Item", Context.MODE_PRIVATE).getString("item", "");
            if (Value != null) {
                if (!Value.isEmpty()) {
                    tempList = invItemPreference.fetchAllItemData((mContext));
                }
            } else {
                throw new AssertionError();
            }
        }
        // Unlike the two helpers above, this stops at the first match, so duplicates resolve to
        // the earliest index.
        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId)) {
                tempStatus = tj;
                break;
            }
        }
        return tempStatus;
    }

    /**
     * Converts dd/MM/yyyy to dd-MMM-yyyy using the device's default locale for the month name; a
     * string that does not parse is returned unchanged.
     */
    public static String displayDateFormat_1(String stTempDate) {
        String stDate = stTempDate;
        // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls over
        // into the next month instead of failing.
        DateFormat iFormatter = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat cFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        try {
            // parse(String) reads only from the start of the text and ignores anything after a
            // valid date.
            date = iFormatter.parse(stDate);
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
     * Converts yyyy-MM-dd to dd-MMM-yyyy, with the same lenient parsing and the same fallback.
     * "N/A" fails to parse and is returned as it is; a null input returns null.
     */
    public static String displayDateFormat_2(String stTempDate) {
        // Guards null input, which the next and future date fields can hold, before parsing.
        if (stTempDate == null) {
            return null;
        }
        String stDate = stTempDate;
        DateFormat iFormatter = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat cFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        try {
            date = iFormatter.parse(stDate);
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
     * Called from the scroll listener at most once between setLoaded calls.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds one product row's views; the constructor sets the collapsed image state that openView
     * later reverses.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linMain, linOperation;
        ImageView itemIcon;
        TextView itemTitle, itemModel, itemIncQuantity, itemDecQuantity, itemDisQuantity;
        View view_1;
        LinearLayout lin_data, l_icon_vertical, l_icon_horizontal;
        ViewPager viewPager;
        TabLayout tabLayout;
        TextView itemTCurStock, itemTNxtStock, itemTFutStock;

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
            // Initial state: vertical image panel hidden, three-weight data area and horizontal
            // panel shown.
            l_icon_vertical.setVisibility(View.GONE);
            lin_data.setWeightSum(3);
            l_icon_horizontal.setVisibility(View.VISIBLE);

            itemTCurStock = parent.findViewById(R.id.item_cur_stock);
            itemTNxtStock = parent.findViewById(R.id.item_nxt_stock);
            itemTFutStock = parent.findViewById(R.id.item_fut_stock);
        }
    }

    /**
     * Holds the spinner of the footer row that is shown for a null list entry.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
