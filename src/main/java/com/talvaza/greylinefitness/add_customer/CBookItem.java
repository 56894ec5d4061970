/*
 * Contact-book entry with four public String fields, read through getters by CBookAdapter for
 * display, filtering and selection.
 */
package com.talvaza.greylinefitness.add_customer;

public class CBookItem {
    public String pAddress, pEmail, pMobile, pName;

    public String getpName() {
        return pName;
    }

    public String getpMobile() {
        return pMobile;
    }

    public String getpEmail() {
        return pEmail;
    }

    public String getpAddress() {
        return pAddress;
    }
}
