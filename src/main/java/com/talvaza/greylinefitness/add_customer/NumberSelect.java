/*
 * Receives picked contact values with the EditText each should fill. The adapters pick the
 * overload by which fields they hold.
 */
package com.talvaza.greylinefitness.add_customer;

import android.widget.EditText;

public interface NumberSelect {
    void onNumber(String name, EditText etName, String number, EditText etNumber, String email, EditText etEmailId, String addr, EditText etAddress);

    void onNumber(String cName, EditText nameEText, String cMobile, EditText numberEText);

    void onNumber(String number, EditText numberEText);
}
