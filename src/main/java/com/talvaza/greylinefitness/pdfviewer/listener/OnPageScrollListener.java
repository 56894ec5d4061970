package com.talvaza.greylinefitness.pdfviewer.listener;

/**
 * OnPageScrollListener should be implemented by listeners who needs to handle page scrolling event.
 */
public interface OnPageScrollListener {
    /**
     * Invoked when page is scrolled.
     * @param page      current page
     * @param positionOffset page offset from start
     */
    void onPageScrolled(int page, float positionOffset);
}
