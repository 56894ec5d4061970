/*
 * Holds one item's record as String fields for identity, stock, dates, descriptions, specs and
 * four price tiers, plus an image list and raw image bytes. Three constructors fill overlapping
 * subsets of these fields. Other fields are reached through getters and setters, and a few have
 * getters only. The item store in the extra package writes instances into a JSON array and reads
 * them back with Gson, which works on the fields directly. Being Serializable, an instance can
 * also go through Java serialization.
 */
package com.talvaza.greylinefitness.item.pitem;

import java.io.Serializable;
import java.util.List;

/**
 * Every value, including quantities, prices and dates, is kept as a String exactly as given;
 * nothing here parses, checks or converts it, so callers do any number or date handling
 * themselves.
 */
public class PItemModel implements Serializable {
    /**
     * Gson keys each JSON property by the field name, so renaming a field leaves that value null
     * when items saved under the old name are read back.
     */
    private String itemId;
    private String itemModel;
    private String itemCode;
    private String itemName;
    private String itemQty;
    private String itemColor;
    private String itemSPrice;
    /**
     * No constructor fills this, so it is null on any freshly built item until its setter is
     * called.
     */
    private String itemNotInStock;
    /**
     * Only the first description and first spec are set by constructors; descriptions and specs 2
     * to 5 start null and change only through their setters.
     */
    private String itemDesc_1;
    private String itemDesc_2;
    private String itemDesc_3;
    private String itemDesc_4;
    private String itemDesc_5;
    private String itemSpec_1;
    private String itemSpec_2;
    private String itemSpec_3;
    private String itemSpec_4;
    private String itemSpec_5;
    private String itemImage_1;
    /**
     * No constructor sets these bytes; when the store serializes an item, a set array is written
     * as a JSON array of numbers inside the same preference string as the rest of the item.
     */
    private byte[] itemImageByte;
    private String itemCurStock;
    private String itemNxtStock;
    private String itemNxtDate;
    private String itemCurDate;
    /**
     * Alert status, last quantity and last date have getters but no setters, so after construction
     * they change only when Gson fills fields directly while reading stored JSON.
     */
    private String itemAlertStatus;
    private String itemLastQty;
    private String itemLastDate;
    /**
     * Constructors keep the passed list reference as is, so later changes to the caller's list
     * show through this item, and the getter returns that same reference.
     */
    private List<String> itemImageList;
    private String itemFutStock;
    private String itemFutDate;
    /**
     * This field and the three price fields declared after the price accessors hold the four price
     * tiers; only the twenty- and twenty-two-argument constructors set them.
     */
    private String Offer_P;

    public String getDealer_P () {
        return Dealer_P;
    }

    public void setDealer_P (String dealer_P) {
        Dealer_P = dealer_P;
    }

    public String getAgency_P () {
        return Agency_P;
    }

    public void setAgency_P (String agency_P) {
        Agency_P = agency_P;
    }

    public String getGeneral_P () {
        return General_P;
    }

    public void setGeneral_P (String general_P) {
        General_P = general_P;
    }

    public String getOffer_P () {
        return Offer_P;
    }

    public void setOffer_P (String offer_P) {
        Offer_P = offer_P;
    }

    /**
     * The capitalised names are used as written and also serve as Gson's JSON keys.
     */
    private String General_P;
    private String Agency_P;
    private String Dealer_P;

    /**
     * Leaves every field null; Gson builds objects through this no-argument constructor when one
     * exists instead of allocating them without any constructor.
     */
    public PItemModel () {
    }

    /**
     * The four price arguments are all Strings in the order Dealer, Agency, General, Offer.
     * Swapping them at a call site still compiles. The first spec is the first description. Fields
     * not taken here, such as the later descriptions and specs, last quantity/date and alert
     * status, stay null.
     */
    public PItemModel (String itemId, String itemModel, String itemCode, String itemImage_1, String itemName, String itemDesc_1, String itemCurStock
            , String itemSPrice, String itemQty, String itemColor, String itemNxtStock, String itemNxtDate, String itemCurDate
            , String itemFutStock, String itemFutDate, String Dealer_P, String Agency_P, String General_P, String Offer_P
            , List<String> itemImageList) {
        this.itemId = itemId;
        this.itemModel = itemModel;
        this.itemCode = itemCode;
        this.itemImage_1 = itemImage_1;
        this.itemName = itemName;
        this.itemDesc_1 = itemDesc_1;
        this.itemSpec_1 = itemDesc_1;
        this.itemCurStock = itemCurStock;
        this.itemSPrice = itemSPrice;
        this.itemQty = itemQty;
        this.itemColor = itemColor;
        this.itemNxtStock = itemNxtStock;
        this.itemNxtDate = itemNxtDate;
        this.itemCurDate = itemCurDate;
        this.itemFutStock = itemFutStock;
        this.itemFutDate = itemFutDate;
        this.itemImageList = itemImageList;
        this.Offer_P = Offer_P;
        this.General_P = General_P;
        this.Agency_P = Agency_P;
        this.Dealer_P = Dealer_P;
    }

    /**
     * Same argument order as the twenty-argument constructor with last quantity and last date
     * appended; alert status and later descriptions and specs still stay null, and the four prices
     * again arrive as Strings in Dealer, Agency, General, Offer order.
     */
    public PItemModel (String itemId, String itemModel, String itemCode, String itemImage_1, String itemName, String itemDesc_1, String itemCurStock
            , String itemSPrice, String itemQty, String itemColor, String itemNxtStock, String itemNxtDate, String itemCurDate
            , String itemFutStock, String itemFutDate, String Dealer_P, String Agency_P, String General_P, String Offer_P
            , List<String> itemImageList, String itemLastQty, String itemLastDate) {
        this.itemId = itemId;
        this.itemModel = itemModel;
        this.itemCode = itemCode;
        this.itemImage_1 = itemImage_1;
        this.itemName = itemName;
        this.itemDesc_1 = itemDesc_1;
        // Spec 1 again copies description 1, so the two differ only after a setter call.
        this.itemSpec_1 = itemDesc_1;
        this.itemCurStock = itemCurStock;
        this.itemSPrice = itemSPrice;
        this.itemQty = itemQty;
        this.itemColor = itemColor;
        this.itemNxtStock = itemNxtStock;
        this.itemNxtDate = itemNxtDate;
        this.itemCurDate = itemCurDate;
        this.itemFutStock = itemFutStock;
        this.itemFutDate = itemFutDate;
        this.itemImageList = itemImageList;
        this.itemLastQty = itemLastQty;
        this.itemLastDate = itemLastDate;
        this.Offer_P = Offer_P;
        this.General_P = General_P;
        this.Agency_P = Agency_P;
        this.Dealer_P = Dealer_P;
    }

    /**
     * Takes no prices, so all four tiers stay null, and it is the only constructor that sets alert
     * status. Its sixteenth argument is the image list where the other two take Dealer_P. With
     * nineteen parameters against twenty and twenty-two, the overloads never clash.
     */
    public PItemModel (String itemId, String itemModel, String itemCode, String itemImage_1, String itemName, String itemDesc_1, String itemCurStock
            , String itemSPrice, String itemQty, String itemColor, String itemNxtStock, String itemNxtDate, String itemCurDate
            , String itemFutStock, String itemFutDate, List<String> itemImageList, String itemLastQty, String itemLastDate, String itemAlertStatus) {
        this.itemId = itemId;
        this.itemModel = itemModel;
        this.itemCode = itemCode;
        this.itemImage_1 = itemImage_1;
        this.itemName = itemName;
        this.itemDesc_1 = itemDesc_1;
        // Spec 1 copies description 1 here too.
        this.itemSpec_1 = itemDesc_1;
        this.itemCurStock = itemCurStock;
        this.itemSPrice = itemSPrice;
        this.itemQty = itemQty;
        this.itemColor = itemColor;
        this.itemNxtStock = itemNxtStock;
        this.itemNxtDate = itemNxtDate;
        this.itemCurDate = itemCurDate;
        this.itemFutStock = itemFutStock;
        this.itemFutDate = itemFutDate;
        this.itemImageList = itemImageList;
        this.itemLastQty = itemLastQty;
        this.itemLastDate = itemLastDate;
        this.itemAlertStatus = itemAlertStatus;
    }

    public String getItemNxtDate () {
        return itemNxtDate;
    }

    public void setItemNxtDate (String itemNxtDate) {
        this.itemNxtDate = itemNxtDate;
    }

    public String getItemNxtStock () {
        return itemNxtStock;
    }

    public void setItemNxtStock (String itemNxtStock) {
        this.itemNxtStock = itemNxtStock;
    }

    public String getItemId () {
        return itemId;
    }

    public void setItemId (String itemId) {
        this.itemId = itemId;
    }

    public String getItemModel () {
        return itemModel;
    }

    public void setItemModel (String itemModel) {
        this.itemModel = itemModel;
    }

    public String getItemCode () {
        return itemCode;
    }

    public void setItemCode (String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName () {
        return itemName;
    }

    public void setItemName (String itemName) {
        this.itemName = itemName;
    }

    public String getItemQty () {
        return itemQty;
    }

    public void setItemQty (String itemQty) {
        this.itemQty = itemQty;
    }

    public String getItemColor () {
        return itemColor;
    }

    public void setItemColor (String itemColor) {
        this.itemColor = itemColor;
    }

    public String getItemSPrice () {
        return itemSPrice;
    }

    public void setItemSPrice (String itemSPrice) {
        this.itemSPrice = itemSPrice;
    }

    public String getItemNotInStock () {
        return itemNotInStock;
    }

    public void setItemNotInStock (String itemNotInStock) {
        this.itemNotInStock = itemNotInStock;
    }

    public String getItemDesc_1 () {
        return itemDesc_1;
    }

    public void setItemDesc_1 (String itemDesc_1) {
        this.itemDesc_1 = itemDesc_1;
    }

    public String getItemDesc_2 () {
        return itemDesc_2;
    }

    public void setItemDesc_2 (String itemDesc_2) {
        this.itemDesc_2 = itemDesc_2;
    }

    public String getItemDesc_3 () {
        return itemDesc_3;
    }

    public void setItemDesc_3 (String itemDesc_3) {
        this.itemDesc_3 = itemDesc_3;
    }

    public String getItemDesc_4 () {
        return itemDesc_4;
    }

    public void setItemDesc_4 (String itemDesc_4) {
        this.itemDesc_4 = itemDesc_4;
    }

    public String getItemDesc_5 () {
        return itemDesc_5;
    }

    public void setItemDesc_5 (String itemDesc_5) {
        this.itemDesc_5 = itemDesc_5;
    }

    public String getItemSpec_1 () {
        return itemSpec_1;
    }

    public void setItemSpec_1 (String itemSpec_1) {
        this.itemSpec_1 = itemSpec_1;
    }

    public String getItemSpec_2 () {
        return itemSpec_2;
    }

    public void setItemSpec_2 (String itemSpec_2) {
        this.itemSpec_2 = itemSpec_2;
    }

    public String getItemSpec_3 () {
        return itemSpec_3;
    }

    public void setItemSpec_3 (String itemSpec_3) {
        this.itemSpec_3 = itemSpec_3;
    }

    public String getItemSpec_4 () {
        return itemSpec_4;
    }

    public void setItemSpec_4 (String itemSpec_4) {
        this.itemSpec_4 = itemSpec_4;
    }

    public String getItemSpec_5 () {
        return itemSpec_5;
    }

    public void setItemSpec_5 (String itemSpec_5) {
        this.itemSpec_5 = itemSpec_5;
    }

    public String getItemImage_1 () {
        return itemImage_1;
    }

    public void setItemImage_1 (String itemImage_1) {
        this.itemImage_1 = itemImage_1;
    }

    /**
     * Returns the stored array itself, so writing into it changes this item's bytes.
     */
    public byte[] getItemImageByte () {
        return itemImageByte;
    }

    public void setItemImageByte (byte[] itemImageByte) {
        this.itemImageByte = itemImageByte;
    }

    public String getItemCurDate () {
        return itemCurDate;
    }

    public void setItemCurDate (String itemCurDate) {
        this.itemCurDate = itemCurDate;
    }

    public List<String> getItemImageList () {
        return itemImageList;
    }

    public void setItemImageList (List<String> itemImageList) {
        this.itemImageList = itemImageList;
    }

    /**
     * Null for items built with the no-argument or twenty-argument constructor, unless stored JSON
     * supplied it.
     */
    public String getItemLastQty () {
        return itemLastQty;
    }

    /**
     * Set only by the two longer constructors or by Gson; there is no setter.
     */
    public String getItemLastDate () {
        return itemLastDate;
    }

    public String getItemCurStock () {
        return itemCurStock;
    }

    public void setItemCurStock (String itemCurStock) {
        this.itemCurStock = itemCurStock;
    }

    public String getItemFutDate () {
        return itemFutDate;
    }

    public void setItemFutDate (String itemFutDate) {
        this.itemFutDate = itemFutDate;
    }

    public String getItemFutStock () {
        return itemFutStock;
    }

    public void setItemFutStock (String itemFutStock) {
        this.itemFutStock = itemFutStock;
    }

    /**
     * Null unless the item came from the nineteen-argument constructor or from stored JSON holding
     * this field.
     */
    public String getItemAlertStatus () {
        return itemAlertStatus;
    }
}
