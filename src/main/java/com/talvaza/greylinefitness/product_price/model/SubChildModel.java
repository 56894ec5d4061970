/*
 * Holds the image resource id, price text and product name for one sub-child row, fixed at
 * construction since there are no setters.
 */
package com.talvaza.greylinefitness.product_price.model;

public class SubChildModel {
	private int image;
	private String totalPrice;
	private String productName;

	public int getImage() {
		return image;
	}

	/**
	 * The second argument is what getTotalPrice returns.
	 */
	public SubChildModel(int image, String roadPrice, String productName) {
		this.image = image;
		this.totalPrice = roadPrice;
		this.productName = productName;

	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getProductName() {
		return productName;
	}
}
