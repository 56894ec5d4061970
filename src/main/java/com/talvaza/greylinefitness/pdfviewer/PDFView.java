package com.talvaza.greylinefitness.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in: only ScrollHandle names this view, as the type it is laid out in; nothing calls a
 * member of it.
 */
public class PDFView extends RelativeLayout {

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }
}
