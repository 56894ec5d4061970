package com.talvaza.greylinefitness.pdfviewer.listener;

import android.view.MotionEvent;

/**
 * OnTapListener should be implemented by listeners who needs to handle tap events.
 */
public interface OnTapListener {
    /**
     * Invoked when user has tapped on the PDF viewer area.
     *
     * @param e the tap event
     * @return true if the tap event was handled, false otherwise
     */
    boolean onTap(MotionEvent e);
}
