/*
 * Serializable value object for one company, created once with all of its data through the
 * constructor and then read through getters. It holds contact fields, billing fields, bank
 * details, three top terms and ten bottom terms, all as Strings. The class has no setters and no
 * validation, so nulls and empty values are stored exactly as they are passed in. The list adapter
 * reads the name, GST, addresses, phones, email, website and contact person to build each row.
 */
package com.talvaza.greylinefitness.organisation;

import java.io.Serializable;

public class OrganisationModel implements Serializable {

    /**
     * The fields have package-private access, so classes in this package can read or overwrite
     * them directly and bypass the getters.
     */
    String comName, comGst, comAddress_1, comAddress_2, comPhone_1, comPhone_2,
            comEmail, comWebsite, comCPerson, comBStart, comTaxPer, comPackingPer,
            comBankAcName, comBankAcNum, comBankName, comBankIfsc, comBankMicr,
            comBankBranch;

    /**
     * The terms are kept in fixed numbered slots rather than a list, so callers must read each
     * slot by name, and empty slots hold whatever was passed, including null.
     */
    String comTopterm_1, comTopterm_2, comTopterm_3;

    String comBottomterm_1, comBottomterm_2, comBottomterm_3, comBottomterm_4, comBottomterm_5,
            comBottomterm_6, comBottomterm_7, comBottomterm_8, comBottomterm_9, comBottomterm_10;

    /**
     * This field is declared last and is also the last constructor argument, although its getter
     * sits next to the tax and packing getters.
     */
    String comInsurencePer;

    /**
     * The constructor takes 32 String arguments in a fixed order: 18 company and bank values, then
     * 3 top terms, then 10 bottom terms, then the insurance value. Because every argument has the
     * same type, swapping two arguments still compiles and silently stores each value in the wrong
     * field.
     */
    public OrganisationModel(String comName, String comGst, String comAddress_1, String comAddress_2,
                             String comPhone_1, String comPhone_2, String comEmail, String comWebsite,
                             String comCPerson, String comBStart, String comTaxPer, String comPackingPer,
                             String comBankAcName, String comBankAcNum, String comBankName,
                             String comBankIfsc, String comBankMicr, String comBankBranch,
                             String comTopterm_1, String comTopterm_2, String comTopterm_3,
                             String comBottomterm_1, String comBottomterm_2, String comBottomterm_3,
                             String comBottomterm_4, String comBottomterm_5, String comBottomterm_6,
                             String comBottomterm_7, String comBottomterm_8, String comBottomterm_9,
                             String comBottomterm_10, String comInsurencePer) {
        this.comName = comName;
        this.comGst = comGst;
        this.comAddress_1 = comAddress_1;
        this.comAddress_2 = comAddress_2;
        this.comPhone_1 = comPhone_1;
        this.comPhone_2 = comPhone_2;
        this.comEmail = comEmail;
        this.comWebsite = comWebsite;
        this.comCPerson = comCPerson;
        this.comBStart = comBStart;
        // Tax, packing and insurance values are stored as text with no parsing, so any conversion
        // to a number, and any failure of that conversion, happens in the code that reads them.
        this.comTaxPer = comTaxPer;
        this.comPackingPer = comPackingPer;
        this.comBankAcName = comBankAcName;
        this.comBankAcNum = comBankAcNum;
        this.comBankName = comBankName;
        this.comBankIfsc = comBankIfsc;
        this.comBankMicr = comBankMicr;
        this.comBankBranch = comBankBranch;
        this.comTopterm_1 = comTopterm_1;
        this.comTopterm_2 = comTopterm_2;
        this.comTopterm_3 = comTopterm_3;
        this.comBottomterm_1 = comBottomterm_1;
        this.comBottomterm_2 = comBottomterm_2;
        this.comBottomterm_3 = comBottomterm_3;
        this.comBottomterm_4 = comBottomterm_4;
        this.comBottomterm_5 = comBottomterm_5;
        this.comBottomterm_6 = comBottomterm_6;
        this.comBottomterm_7 = comBottomterm_7;
        this.comBottomterm_8 = comBottomterm_8;
        this.comBottomterm_9 = comBottomterm_9;
        this.comBottomterm_10 = comBottomterm_10;
        this.comInsurencePer = comInsurencePer;
    }

    /**
     * Each getter returns the stored reference unchanged, so a null passed to the constructor
     * comes back as null.
     */
    public String getComName() {
        return comName;
    }

    public String getComGst() {
        return comGst;
    }

    public String getComAddress_1() {
        return comAddress_1;
    }

    public String getComAddress_2() {
        return comAddress_2;
    }

    public String getComPhone_1() {
        return comPhone_1;
    }

    public String getComPhone_2() {
        return comPhone_2;
    }

    public String getComEmail() {
        return comEmail;
    }

    public String getComWebsite() {
        return comWebsite;
    }

    public String getComCPerson() {
        return comCPerson;
    }

    public String getComBStart() {
        return comBStart;
    }

    public String getComTaxPer() {
        return comTaxPer;
    }

    public String getComPackingPer() {
        return comPackingPer;
    }

    /**
     * This getter returns the value from the last constructor argument.
     */
    public String getComInsurencePer() {
        return comInsurencePer;
    }

    public String getComBankAcName() {
        return comBankAcName;
    }

    public String getComBankAcNum() {
        return comBankAcNum;
    }

    public String getComBankName() {
        return comBankName;
    }

    public String getComBankIfsc() {
        return comBankIfsc;
    }

    public String getComBankMicr() {
        return comBankMicr;
    }

    public String getComBankBranch() {
        return comBankBranch;
    }

    /**
     * The top terms come from constructor arguments 19 to 21.
     */
    public String getComTopterm_1() {
        return comTopterm_1;
    }

    public String getComTopterm_2() {
        return comTopterm_2;
    }

    public String getComTopterm_3() {
        return comTopterm_3;
    }

    /**
     * The bottom terms come from constructor arguments 22 to 31, in order.
     */
    public String getComBottomterm_1() {
        return comBottomterm_1;
    }

    public String getComBottomterm_2() {
        return comBottomterm_2;
    }

    public String getComBottomterm_3() {
        return comBottomterm_3;
    }

    public String getComBottomterm_4() {
        return comBottomterm_4;
    }

    public String getComBottomterm_5() {
        return comBottomterm_5;
    }

    public String getComBottomterm_6() {
        return comBottomterm_6;
    }

    public String getComBottomterm_7() {
        return comBottomterm_7;
    }

    public String getComBottomterm_8() {
        return comBottomterm_8;
    }

    public String getComBottomterm_9() {
        return comBottomterm_9;
    }

    public String getComBottomterm_10() {
        return comBottomterm_10;
    }

}
