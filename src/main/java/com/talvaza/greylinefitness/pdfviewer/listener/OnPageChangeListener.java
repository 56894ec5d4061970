package com.talvaza.greylinefitness.pdfviewer.listener;

/**
 * OnPageChangeListener should be implemented by listeners who needs to handle page change events.
 */
public interface OnPageChangeListener {
    /**
     * Invoked when current page changes.
     *
     * @param page      the selected page index
     * @param pageCount the total page count
     */
    void onPageChanged(int page, int pageCount);
}
