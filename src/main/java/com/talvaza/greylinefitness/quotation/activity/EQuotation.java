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
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Quotation screen. It takes callbacks from the customer and item popups, the delivery date,
 * drag-and-drop and organisation selection through the interfaces it implements.
 */
public class EQuotation extends AppCompatActivity implements
        PHelper1, CliStatus, DelDate, DragListener, DragClick,
        Organisation {

    TextView addCustomer;
    Button addItem;
    TextView blDate;
    EditText blNote;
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
    Drawable draItem;
    EditText edDiscount;
    TextView insurance_price;
    TextView internet_not;
    boolean isNetAvailable;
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
    PItemAdapter mItemAdapter;
    RecyclerView mItemRView;
    RecyclerView mDRecView;
    NestedScrollView nested_scroll_view;
    RecyclerView org_recycler_view;
    TextView packing_price;
    RadioButton rbDisExcluded;
    RadioButton rbDisIncluded;
    RadioButton rbTaxExcluded;
    RadioButton rbTaxIncluded;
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

    SwitchButton stockStatus;
    EditText et_transport;
    TextView gym_date;
    CheckBox chkPacking, chkIns;
    Button bttn_save, bttn_continue, bttn_booked;
    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;
    Camera mCamera;
    //Drag and Drop
    DragAdapter mDAdapter;
    ItemTouchHelper mDTHelper;

    boolean doubleBackToExitPressedOnce = false;
    List<String> priceValue = new ArrayList<>();
    List<PItemModel> mItemAList = new ArrayList<>();
    private List<CliModel> mCliAList = new ArrayList<>();
    String cliPopupStatus = "";
    String barCodeflag = "";
    String orgId = "";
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
    String comTaxPer = "";
    String comPackingPer = "";
    String comInsurencePer = "";
    String comTransportCharges = "";
    String comBankAcName = "";
    String comBankAcNum = "";
    String comBankName = "";
    String comBankIfsc = "";
    String comBankMicr = "";
    String comBankBranch = "";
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
    String stBillProdDetails = "";
    String stBillMDelDate = "0";
    String stBillPackingAmt = "";
    String stInsurenceAmt = "";
    /**
     * Starting choices before the user picks any: tax excluded, discount included, no manual
     * delivery date and stock status "0".
     */
    String stTaxType = "excluded";
    String stDisType = "included";
    String popupCall = "";
    String mStockStatus = "0";
    String bId = "";
    /**
     * Packing and insurance charges are both selected at first.
     */
    boolean isPacking = true;
    boolean isIns = true;
    String mDragStatus = "";
    List<OrganisationModel> arrayorgList = new ArrayList<>();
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
    String stockCondition = "";

    /**
     * Rebuilds mItemAList from the "Item" preferences as a new list each time, so lists taken from
     * it earlier are not changed. A missing file or an empty "item" value gives an empty list.
     */
    private void refreshList() {
        // This path holds the package name. If the installed package differs, the file is never
        // found and the list stays empty.
        File f = new File("/data/data/com.eqp.anupfitness/shared_prefs/Item.xml");
        if (f.exists()) {
            String Value = getSharedPreferences("Item", Context.MODE_PRIVATE).getString("item", "");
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
        // Starts empty, so a missing or empty store returns -1.
        List<PItemModel> tempList = new ArrayList<>();
        int tempStatus = -1;
        ItemPreference invItemPreference = new ItemPreference();
        File f = new File("/data/data/com.eqp.anupfitness/shared_prefs/Item.xml");
        if (f.exists()) {
            String Value = getSharedPreferences("Item", Context.MODE_PRIVATE).getString("item", "");
            assert Value != null;
            if (!Value.isEmpty()) {
                tempList = invItemPreference.fetchAllItemData(getBaseContext());
            }
        }
        // Each index is compared only once, so at most one index can equal itemPos, and that index
        // is the result.
        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId) && String.valueOf(tj).equals(itemPos)) {
                tempStatus = tj;
            }
        }
        return tempStatus;
    }

    private void initSwipe() {
        ItemPreference tPreference = new ItemPreference();

        RelativeLayout rel_main = findViewById(R.id.rel_main);
        Paint p = new Paint();
        // Drag is turned off (drag flags 0) and rows can be swiped either way; onMove returning
        // false keeps rows from being reordered here.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Reloads the stored items first, so that position indexes the same list the
                // preference store holds when the item is looked up below.
                refreshList();

                // Kept final so the undo action can put the item back at the same place.
                final int position = viewHolder.getAdapterPosition();
                final PItemModel pItemModel = mItemAList.get(position);

                if (direction == ItemTouchHelper.LEFT) {
                    // The stored entry is removed only when the item id and its index both match;
                    // otherwise only the on-screen row goes.
                    if (checkItemAdded(pItemModel.getItemId(), position + "") != -1) {
                        tPreference.removeItemData(getBaseContext(), checkItemAdded(pItemModel.getItemId(), position + ""));

                    }
                    mItemAdapter.removeItem(position);
                    // The clear option shows only while the list has rows.
                    if (mItemAdapter.getItemCount() > 0) {
                        tv_clear.setVisibility(View.VISIBLE);
                    } else {
                        tv_clear.setVisibility(View.GONE);
                    }

                    Snackbar snackbar = Snackbar.make(rel_main, "Item was removed from the list.", Snackbar.LENGTH_LONG);

                    // Undo puts the captured model back into the adapter at its old position and
                    // scrolls it into view.
                    snackbar.setAction("UNDO", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemAdapter.restoreItem(pItemModel, position);
                            mItemRView.scrollToPosition(position);
                            if (mItemAdapter.getItemCount() > 0) {
                                tv_clear.setVisibility(View.VISIBLE);
                            } else {
                                tv_clear.setVisibility(View.GONE);
                            }

                        }
                    });

                    // Replaces LENGTH_LONG, giving the undo action a five-second window.
                    snackbar.setDuration(5000);
                    snackbar.setActionTextColor(Color.YELLOW);
                    snackbar.show();


                } else if (direction == ItemTouchHelper.RIGHT) {


                    String delDate = changeGDateDateFormat(dlDate.getText().toString().trim());



                    // When products are already loaded, the product screen opens with the row's
                    // position, price, quantity, delivery date and stock status; its result comes
                    // back with request code 720.
                    if (mPrdAList.size() > 0) {
                        ArrayList<PItemModel> tempList = new ArrayList<>(mPrdAList);

                        Intent sintent = new Intent(EQuotation.this, SProduct.class);
                        sintent.putExtra("mPos", position + "");
                        sintent.putExtra("mPrice", pItemModel.getItemSPrice());
                        sintent.putExtra("mQty", pItemModel.getItemQty());
                        sintent.putExtra("mDate", delDate);
                        sintent.putExtra("mStatus", mStockStatus);
                        sintent.putExtra("mPrd", tempList);
                        startActivityForResult(sintent, 720);
                    } else {
                        // With no products loaded yet, they are fetched for the delivery date
                        // instead of opening the product screen.
                        fetchProductData(changeGDateDateFormat(delDate));
                    }

                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                Bitmap icon;
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // The icon is a square one third of the row height, set one third in from the
                    // edge and centred vertically. For a 150 px row the icon is 50 by 50, from
                    // left+50 to left+100 and from top+50 to bottom-50.
                    float width = height / 3;
                    // A positive dX means a right swipe: a green background with the switch icon.
                    // A zero or negative dX gets the red delete background.
                    if (dX > 0) {
                        p.setColor(Color.parseColor("#388E3C"));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_switch_128);
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    } else {
                        p.setColor(Color.parseColor("#D32F2F"));
                        // dX is negative here, so right+dX is the left edge of the area the row
                        // has uncovered.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_128);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                    }
                }
                // Called after the background is drawn so the moved row is painted on top of it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mItemRView);
    }

}
