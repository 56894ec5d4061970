package com.talvaza.greylinefitness.pdfviewer.listener;

/**
 * OnLoadCompleteListener should be implemented by listeners who needs to handle document
 * loading complete event.
 */
public interface OnLoadCompleteListener {
    /**
     * Invoked when document with <b>nbPages</b> is loaded.
     *
     * @param nbPages the number of pages
     */
    void loadComplete(int nbPages);
}
