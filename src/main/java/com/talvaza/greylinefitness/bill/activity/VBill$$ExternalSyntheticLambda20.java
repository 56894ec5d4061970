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
public final /* synthetic */ class VBill$$ExternalSyntheticLambda20 implements RadioGroup.OnCheckedChangeListener {
    /**
     * Fields are declared in text order of their names (f$10 follows f$1), but the constructor
     * fills them by parameter position, so f$10 holds the sixth switch.
     */
    public final /* synthetic */ VBill f$0;
    public final /* synthetic */ TextView f$1;
    public final /* synthetic */ SwitchButton f$10;
    public final /* synthetic */ SwitchButton f$11;
    public final /* synthetic */ SwitchButton f$12;
    public final /* synthetic */ SwitchButton f$13;
    public final /* synthetic */ SwitchButton f$14;
    public final /* synthetic */ SwitchButton f$15;
    public final /* synthetic */ SwitchButton f$16;
    public final /* synthetic */ SwitchButton f$17;
    public final /* synthetic */ SwitchButton f$18;
    public final /* synthetic */ SwitchButton f$19;
    public final /* synthetic */ RadioButton f$2;
    public final /* synthetic */ SwitchButton f$20;
    public final /* synthetic */ RadioButton f$21;
    public final /* synthetic */ RadioButton f$22;
    public final /* synthetic */ RadioButton f$23;
    public final /* synthetic */ RadioButton f$24;
    public final /* synthetic */ LinearLayout f$3;
    public final /* synthetic */ LinearLayout f$4;
    public final /* synthetic */ SwitchButton f$5;
    public final /* synthetic */ SwitchButton f$6;
    public final /* synthetic */ SwitchButton f$7;
    public final /* synthetic */ SwitchButton f$8;
    public final /* synthetic */ SwitchButton f$9;

    /**
     * All references are kept as long as the group holds this listener, so those views stay
     * reachable.
     */
    public /* synthetic */ VBill$$ExternalSyntheticLambda20(VBill vBill, TextView textView, RadioButton radioButton, LinearLayout linearLayout, LinearLayout linearLayout2, SwitchButton switchButton, SwitchButton switchButton2, SwitchButton switchButton3, SwitchButton switchButton4, SwitchButton switchButton5, SwitchButton switchButton6, SwitchButton switchButton7, SwitchButton switchButton8, SwitchButton switchButton9, SwitchButton switchButton10, SwitchButton switchButton11, SwitchButton switchButton12, SwitchButton switchButton13, SwitchButton switchButton14, SwitchButton switchButton15, SwitchButton switchButton16, RadioButton radioButton2, RadioButton radioButton3, RadioButton radioButton4, RadioButton radioButton5) {
        this.f$0 = vBill;
        this.f$1 = textView;
        this.f$2 = radioButton;
        this.f$3 = linearLayout;
        this.f$4 = linearLayout2;
        this.f$5 = switchButton;
        this.f$6 = switchButton2;
        this.f$7 = switchButton3;
        this.f$8 = switchButton4;
        this.f$9 = switchButton5;
        this.f$10 = switchButton6;
        this.f$11 = switchButton7;
        this.f$12 = switchButton8;
        this.f$13 = switchButton9;
        this.f$14 = switchButton10;
        this.f$15 = switchButton11;
        this.f$16 = switchButton12;
        this.f$17 = switchButton13;
        this.f$18 = switchButton14;
        this.f$19 = switchButton15;
        this.f$20 = switchButton16;
        this.f$21 = radioButton2;
        this.f$22 = radioButton3;
        this.f$23 = radioButton4;
        this.f$24 = radioButton5;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Argument order is f$0 through f$24 by number, then the group and checked id; changing it
        // breaks the match with the target method's parameters.
        VBill.$r8$lambda$fjffgTb9kXB8LiArW9XoKmneUHs(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15, this.f$16, this.f$17, this.f$18, this.f$19, this.f$20, this.f$21, this.f$22, this.f$23, this.f$24, radioGroup, i);
    }
}
