package com.talvaza.greylinefitness.pdfviewer.listener;

import android.graphics.Canvas;

/**
 * OnDrawListener should be implemented by listeners who needs some draw event on the surface.
 */
public interface OnDrawListener {
    /**
     * Invoked when a layer is ready to be drawn
     *
     * @param canvas         layers {@link Canvas}
     * @param pageWidth      current page width.
     * @param pageHeight     current page height.
     * @param displayedPage  current page.
     */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
