/*
 * Carries the views of VBill's PDF format section into the format group's change listener. The
 * constructor stores the activity, the parts label, the format radio buttons, the two layouts and
 * the sixteen part switches. Each checked change passes them all, followed by the group and the
 * checked id, to VBill.onPdfFormatChecked, which shows or hides the layouts and sets the switches.
 */
package com.talvaza.greylinefitness.bill.activity;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

/**
 * Radio group listener that keeps the views given at construction and hands them, with the group
 * and checked id, to a VBill static method on every change.
 */
public final class PdfFormatListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * The fields are declared in a different order from the constructor's parameters; only the
     * parameter order has to follow onPdfFormatChecked.
     */
    public final VBill vBill;
    public final TextView tvPdfParts;
    public final SwitchButton swModel;
    public final SwitchButton swCode;
    public final SwitchButton swSpec;
    public final SwitchButton swQty;
    public final SwitchButton swPrice;
    public final SwitchButton swAmount;
    public final SwitchButton swTotals;
    public final SwitchButton swDiscount;
    public final SwitchButton swPacking;
    public final SwitchButton swTerms;
    public final RadioButton rbCustom;
    public final SwitchButton swBank;
    public final RadioButton rbStandard;
    public final RadioButton rbWithoutImage;
    public final RadioButton rbWithoutPrice;
    public final RadioButton rbShort;
    public final LinearLayout linStandard;
    public final LinearLayout linCustom;
    public final SwitchButton swHeader;
    public final SwitchButton swPiNumber;
    public final SwitchButton swClient;
    public final SwitchButton swGymArea;
    public final SwitchButton swImage;

    /**
     * All references are kept as long as the group holds this listener, so those views stay
     * reachable.
     */
    public PdfFormatListener(VBill vBill, TextView tvPdfParts, RadioButton rbCustom, LinearLayout linStandard, LinearLayout linCustom, SwitchButton swHeader, SwitchButton swPiNumber, SwitchButton swClient, SwitchButton swGymArea, SwitchButton swImage, SwitchButton swModel, SwitchButton swCode, SwitchButton swSpec, SwitchButton swQty, SwitchButton swPrice, SwitchButton swAmount, SwitchButton swTotals, SwitchButton swDiscount, SwitchButton swPacking, SwitchButton swTerms, SwitchButton swBank, RadioButton rbStandard, RadioButton rbWithoutImage, RadioButton rbWithoutPrice, RadioButton rbShort) {
        // Each parameter is stored in the field of the same name; swapping two switches of the
        // same type still compiles but makes the formats turn the wrong parts on and off.
        this.vBill = vBill;
        this.tvPdfParts = tvPdfParts;
        this.rbCustom = rbCustom;
        this.linStandard = linStandard;
        this.linCustom = linCustom;
        this.swHeader = swHeader;
        this.swPiNumber = swPiNumber;
        this.swClient = swClient;
        this.swGymArea = swGymArea;
        this.swImage = swImage;
        this.swModel = swModel;
        this.swCode = swCode;
        this.swSpec = swSpec;
        this.swQty = swQty;
        this.swPrice = swPrice;
        this.swAmount = swAmount;
        this.swTotals = swTotals;
        this.swDiscount = swDiscount;
        this.swPacking = swPacking;
        this.swTerms = swTerms;
        this.swBank = swBank;
        this.rbStandard = rbStandard;
        this.rbWithoutImage = rbWithoutImage;
        this.rbWithoutPrice = rbWithoutPrice;
        this.rbShort = rbShort;
    }

    /**
     * Also runs when VBill checks the standard button in onCreate, which is how the switches get
     * their first values. A checkedId of -1, sent when the group is cleared, matches none of the
     * buttons and so is handled like the standard format, with every part on.
     */
    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Arguments go in the constructor's order, then the group and checked id; changing it
        // breaks the match with the target method's parameters.
        VBill.onPdfFormatChecked(this.vBill, this.tvPdfParts, this.rbCustom, this.linStandard, this.linCustom, this.swHeader, this.swPiNumber, this.swClient, this.swGymArea, this.swImage, this.swModel, this.swCode, this.swSpec, this.swQty, this.swPrice, this.swAmount, this.swTotals, this.swDiscount, this.swPacking, this.swTerms, this.swBank, this.rbStandard, this.rbWithoutImage, this.rbWithoutPrice, this.rbShort, radioGroup, checkedId);
    }
}
