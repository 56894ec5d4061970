package com.talvaza.greylinefitness.pdfviewer.listener;

/**
 * OnPageErrorListener should be implemented by listeners who needs to handle page loading error
 * events.
 */
public interface OnPageErrorListener {
    /**
     * Invoked when an error occurs during page loading.
     *
     * @param page requested page
     * @param t    Throwable instance representing the occurred error
     */
    void onPageError(int page, Throwable t);
}
