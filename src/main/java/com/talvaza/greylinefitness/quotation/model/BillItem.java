/*
 * Holds one bill as sixteen strings, fixed at construction and kept as text exactly as passed,
 * with no parsing or validation. Read-only getters expose most of them.
 */
package com.talvaza.greylinefitness.quotation.model;

/**
 * One row of MQuotationl's list, built from the bill list
 * answer and read by MQuotationAdapter.
 */
public class BillItem {

    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    private final String billId;
    private final String billUId;
    private final String billHeader;
    private final String billDate;
    private final String billDelDate;
    private final String billQNumber;
    private final String billToName;
    private final String billToMobile;
    private final String billToAddress;
    private final String billToCity;
    private final String billToGymArea;
    /**
     * The total stays a string, so any numeric formatting or arithmetic is left to the reader.
     */
    private final String billTotal;
    private final String billSuffix;
    private final String billTItems;
    private final String billLBy;
    private final String billFavStatus;

    /**
     * Every parameter is a String, so arguments passed in the wrong order still compile; callers
     * must follow exactly this order, which matches the field order above.
     */
    public BillItem(String billId, String billUId, String billHeader, String billDate, String billDelDate, String billQNumber, String billToName, String billToMobile, String billToAddress, String billToCity, String billToGymArea, String billTotal, String billSuffix, String billTItems, String billLBy, String billFavStatus) {
        this.billId = billId;
        this.billUId = billUId;
        this.billHeader = billHeader;
        this.billDate = billDate;
        this.billDelDate = billDelDate;
        this.billQNumber = billQNumber;
        this.billToName = billToName;
        this.billToMobile = billToMobile;
        this.billToAddress = billToAddress;
        this.billToCity = billToCity;
        this.billToGymArea = billToGymArea;
        this.billTotal = billTotal;
        this.billSuffix = billSuffix;
        this.billTItems = billTItems;
        this.billLBy = billLBy;
        this.billFavStatus = billFavStatus;
    }

    public String getBillId() {
        return billId;
    }

    public String getBillUId() {
        return billUId;
    }

    public String getBillDelDate() {
        return billDelDate;
    }

    public String getBillQNumber() {
        // The quotation number is returned as given; nothing here combines it with billSuffix.
        return billQNumber;
    }

    public String getBillToName() {
        return billToName;
    }

    public String getBillToMobile() {
        return billToMobile;
    }

    public String getBillToAddress() {
        return billToAddress;
    }

    public String getBillToCity() {
        return billToCity;
    }

    public String getBillToGymArea() {
        return billToGymArea;
    }

    public String getBillTotal() {
        // This is the raw total text, not a number, so it may hold whatever the source sent.
        return billTotal;
    }

    public String getBillSuffix() {
        return billSuffix;
    }

    public String getBillTItems() {
        // The item count is text as well; parsing it is up to the caller.
        return billTItems;
    }

    public String getBillLBy() {
        return billLBy;
    }
}
