/*
 * Holds one product row as an image resource id and a display name. Both values are set once in
 * the constructor and exposed only through getters.
 */
package com.talvaza.greylinefitness.product_catelogue.model;

public class PCChildProductModel {
    private int toolImage;
    private String toolName;

    public int getToolImage() {
        return toolImage;
    }

    public String getToolName() {
        return toolName;
    }
    public PCChildProductModel(int toolImage, String toolName) {
        this.toolImage = toolImage;
        this.toolName = toolName;
    }
}
