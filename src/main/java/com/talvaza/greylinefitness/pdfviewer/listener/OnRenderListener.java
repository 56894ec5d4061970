package com.talvaza.greylinefitness.pdfviewer.listener;

/**
 * OnRenderListener should be implemented by listeners who needs to handle page initial render
 * events.
 */
public interface OnRenderListener {
    /**
     * Invoked when initial rendering of the document is completed.
     */
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
