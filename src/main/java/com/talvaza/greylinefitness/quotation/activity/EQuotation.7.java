package com.talvaza.greylinefitness.quotation.activity;
import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.add_customer.CliModel;
import com.talvaza.greylinefitness.add_customer.CliStatus;
import com.talvaza.greylinefitness.add_product.DelDate;
import com.talvaza.greylinefitness.add_product.PHelper1;
import com.talvaza.greylinefitness.item.dragdrop.DragClick;
import com.talvaza.greylinefitness.item.dragdrop.DragListener;
import com.talvaza.greylinefitness.item.extra.ItemPreference;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.organisation.Organisation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quotation screen. Loads the user's customers, shows the chosen customer's details, refreshes
 * stock for quoted items by delivery date, and can save a newly added customer to the phone
 * contacts.
 */
public class EQuotation extends AppCompatActivity implements PHelper1, CliStatus, DelDate, DragListener, DragClick, Organisation {

    LinearLayout linCliDtl, llGymDate, linName, linEmail, linAddress, linCity, linMobile;
    /**
     * Working copy of the saved items. Positions from checkItemPosition index into this list, so
     * it must keep the same order as the stored item list.
     */
    List<PItemModel> mItemAList = new ArrayList<>();

    TextView dlDate;
    String cDate;

    private List<CliModel> mCliAList = new ArrayList<>();
    String cliPopupStatus = "", orgId = "", stBillToId = "", uId;
    /**
     * "0" turns off the stock checks in refreshProductData. Any other value applies them.
     */
    String mStockStatus = "0";

    EditText clientName, clientEmail, clientAddress, clientCity, clientMobile;

    ItemPreference itemPreference;

    SwipeRefreshLayout sRLayout;

    //Fetch the customer list from the server
    private void fetchCustomerData(String stUId) {
        sRLayout.setRefreshing(true);
        mCliAList = new ArrayList<>();

        String qURL = "https://quotation-api.example/api/manage_customer.php?u_id=" + stUId + "&page=1&org_id=" + orgId;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(qURL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int th = 0; th < response.length(); th++) {
                    JSONObject json;
                    // A row with a missing key throws here and is skipped. The remaining rows are
                    // still added.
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

        // The timeout is in milliseconds, so 50000 is 50 seconds.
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

            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    //Capitalize the first letter of each word, lower-casing the rest
    public static String capitalize(String input) {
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
     * With a non-empty stPos, only the item at that position is updated and it keeps its own
     * current date. With an empty stPos, every product in the response is matched to a saved item
     * by id.
     */
    private void refreshProductData(String delDate, String pId, String stPos) {
        String stUrl = "https://quotation-api.example/api/product_by_date.php?date=" + delDate + "&product_id=" + pId + "&org_id=" + orgId;
        sRLayout.setRefreshing(true);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(stUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int th = 0; th < response.length(); th++) {
                    JSONObject json;
                    try {
                        json = response.getJSONObject(th);
                        // getString throws for a missing key. That drops the whole row through the
                        // catch below.
                        String curStock = "0";
                        if (json.getString("stock_bal") != null) {
                            curStock = json.getString("stock_bal");
                        }
                        String nxtStock = "0";
                        // A JSON null comes back from getString as the text "null". Checking for
                        // that text keeps the defaults "0" and "N/A" instead.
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

                        if (!stPos.isEmpty()) {
                            // stPos must be a valid position in mItemAList. It is parsed as a
                            // decimal index.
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

                            // The stock fields come from the response. Every other field is copied
                            // from the existing item.
                            PItemModel nItem = new PItemModel(itemId, itemModel, itemCode, itemImage_1, itemName, itemSpec_1, curStock, itemSPrice, itemQty, itemColor, nxtStock, nxtDate, itemCurDate, futStock, futDate, dealer_P, agency_P, general_P, offer_P, itemImageList);
                            itemPreference.updateItemData(EQuotation.this, nItem, Integer.parseInt(stPos));

                        }

                        if (stPos.isEmpty()) {
                            // Products that are not among the saved items are skipped.
                            int pos = checkItemPosition(json.getString("id"));
                            if (pos == -1) continue;
                            // This uses a position from the stored list to index mItemAList, which
                            // relies on both lists having the same order.
                            PItemModel pItemModel = mItemAList.get(pos);

                            int tQty = Integer.valueOf(pItemModel.getItemQty());
                            String lQty;
                            int tStock = 0;

                            // If the stock is not a number, it counts as 0. Any positive quantity
                            // then falls into the over-stock branch.
                            try {
                                tStock = Integer.parseInt(curStock);
                            } catch (NumberFormatException ignored) {
                            }

                            // The last quantity and date fall back to the current ones when none
                            // have been recorded yet.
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

                            String cDate = dlDate.getText().toString().trim();

                            // The item is rebuilt in one of four ways. Every rebuilt item takes
                            // the delivery date shown on screen as its current date.
                            if (!mStockStatus.equals("0")) {
                                // The requested quantity fits in the available stock.
                                if (tQty > 0 && tQty <= tStock) {

                                    // The date is unchanged, so no last quantity or date is
                                    // carried over.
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

                                        // The date changed, so the earlier quantity and date are
                                        // kept with the item.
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
                                // With stock checks off, the quantity is kept as entered.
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

                                // The stored list is looked up again, and the update is written
                                // only if the item is still saved.
                                if (checkItemPosition(pItemModel.getItemId()) != -1)
                                    itemPreference.updateItemData(EQuotation.this, nItem, pos);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                sRLayout.setRefreshing(false);
                // Runs once, after all rows are processed, and only on a successful response.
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

            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    //Position of the item among the saved items, or -1 if it is not there
    private int checkItemPosition(String itemId) {
        List<PItemModel> tempList = new ArrayList<>();
        int tempStatus = -1;
        ItemPreference invItemPreference = new ItemPreference();

        // This check avoids reading the item list before the preferences file has been written.
        File f = new File("/data/data/com.eqp.anupfitness/shared_prefs/Item.xml");
        if (f.exists()) {
            SharedPreferences prefs = getSharedPreferences("Item", MODE_PRIVATE);
            String Value = prefs.getString("item", "");
            if (Value == null) {
                throw new AssertionError();
            }
            // An empty value means no items are saved, so the list stays empty.
            if (!Value.isEmpty()) {
                tempList = invItemPreference.fetchAllItemData(EQuotation.this);
            }
        }

        for (int tj = 0; tj < tempList.size(); tj++) {
            PItemModel nItem = tempList.get(tj);
            if (nItem.getItemId().equals(itemId)) tempStatus = tj;
        }

        return tempStatus;
    }

    //Refresh Product Data using productId based on Delivery Date
    @Override
    public void onDDateRefresh(String pId, String pPos, String pDDate) {
        // The working list is reloaded first, so the positions used by refreshProductData match
        // the stored items.
        mItemAList = new ArrayList<>(itemPreference.fetchAllItemData(EQuotation.this));

        String changedDDate = changeGDateDateFormat(pDDate);
        refreshProductData(changedDDate, pId, pPos);
    }

    @Override
    public void onCustomer() {
        // Clearing this status marks the customer popup as closed.
        cliPopupStatus = "";
    }

    //Show the chosen customer's details
    @Override
    public void onCustomer(String cliId, String cliName, String cliCity, String cliAddr, String cliEmail, String cliMobile, String action) {
      cliPopupStatus = "";
      fetchCustomerData(uId);
      stBillToId = cliId;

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

        // The contact is saved only for a newly added customer and only when uId is "1", compared
        // ignoring case.
        if (action.equals("added") && uId.equalsIgnoreCase("1")) {
          saveContactAndPermission(cliMobile, cliName);
        }
    }

    //Save the contact when contact permissions are granted, otherwise request them
    public void saveContactAndPermission(String cvNumber, String cvName) {
        String[] mPermission = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

        if (ContextCompat.checkSelfPermission(this, mPermission[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, mPermission[1]) == PackageManager.PERMISSION_GRANTED) {
            boolean exists = contactExists(this, cvNumber);
            if (!exists) {
                // The saved name is the customer name followed by the app's display_name in
                // brackets with " - APP". For example, "Name" becomes "Name (<display_name> -
                // APP)".
                String tName = cvName + " (" + getString(R.string.display_name) + " - APP)";
                saveContactNumber(cvNumber, tName);
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission[0])) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);
            }
        }
    }

    //To check contact already exists on the list
    private boolean contactExists(Context context, String cvNumber) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(cvNumber));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);

        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            // The cursor is closed in finally, so it is released even when returning true.
            if (cur != null)
                cur.close();
        }
        return false;
    }

    //Save a customer contact to the phone's contact list
    private void saveContactNumber(String cNumber, String cName) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // This raw-contact insert must stay at index 0. The name and phone rows below refer back
        // to its id through withValueBackReference(..., 0). A null account type and name give a
        // contact with no sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        String displayName = cName;
        String mobileNumber = cNumber;

        // A null name or number skips its data row. The raw contact is still inserted.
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
            // All operations go in one batch. Any failure is only logged, and nothing is reported
            // to the caller.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
