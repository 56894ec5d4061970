package com.talvaza.greylinefitness.pdfviewer.listener;

/**
 * OnErrorListener should be implemented by listeners who needs to handle generic loading
 * error events.
 */
public interface OnErrorListener {
    /**
     * Invoked when an error occurs during document loading.
     *
     * @param t Throwable instance representing the occurred error
     */
    void onError(Throwable t);
}
