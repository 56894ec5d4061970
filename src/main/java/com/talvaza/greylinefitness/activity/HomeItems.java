/*
 * Holds one dashboard tile's id, icon resource, title and count label, with getters that
 * HomeAdapter reads when binding.
 */
package com.talvaza.greylinefitness.activity;

import java.io.Serializable;

public class HomeItems implements Serializable {

    private String id;
    private String dashText;
    /**
     * Kept as text so values like "NA" can pass through unformatted.
     */
    private String count;
    private int dashImage;

    public HomeItems(String cat_id, int dashImage, String dashText, String count) {

        this.id = cat_id;
        this.dashImage = dashImage;
        this.dashText = dashText;
        this.count = count;
    }

    public int getDashImage() {
        return dashImage;
    }


    public String getDashText() {
        return dashText;
    }


    public String getCount() {
        return count;
    }
}
