package com.talvaza.greylinefitness.pdfviewer.scroll;

import com.talvaza.greylinefitness.pdfviewer.PDFView;

/**
 * Interface for PDFView ScrollHandle.
 * Implementations should implement a scrollbar
 */
public interface ScrollHandle {

    /**
     * Moves the scrollbar.
     * Value between 0 and 1 represents scrolled percentage of pdf file.
     *
     * @param progress progress between 0 and 1
     */
    void setScroll(float progress);

    /**
     * Setup method for ScrollHandle. Used to setup layout and calculate position.
     *
     * @param pdfView PDFView
     */
    void setupLayout(PDFView pdfView);

    /**
     * Cleanup method for ScrollHandle. Should remove layout
     */
    void destroyLayout();

    /**
     * Sets current page number
     * @param pageNum current page number
     */
    void setPageNum(int pageNum);

    /**
     * Tells whether the scrollbar is shown.
     *
     * @return true if scrollbar is shown
     */
    boolean shown();

    /**
     * Shows the scrollbar.
     */
    void show();

    /**
     * Hides the scrollbar.
     */
    void hide();

    /**
     * Hides the scrollbar after a delay.
     */
    void hideDelayed();
}
