/*
 * Callbacks for a chosen client: its details with a status, or nothing.
 */
package com.talvaza.greylinefitness.add_customer;

public interface CliStatus 
{
    void onCustomer(String id, String name, String city,String adress,String emal,String mobala,String status);
    void onCustomer();
}
