/*
 * Callbacks from the quotation list rows: reload after a delete, or duplicate a bill by id.
 */
package com.talvaza.greylinefitness.quotation;

public interface Refresh {
	public void onRefresh();

	public void onDuplicate(String billId);
}
