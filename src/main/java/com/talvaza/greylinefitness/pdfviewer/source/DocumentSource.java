/*
 * Declares one operation that builds a PdfDocument through a PdfiumCore from a context and a
 * password string, and may throw IOException.
 */
package com.talvaza.greylinefitness.pdfviewer.source;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * A source of documents for PdfView.
 */
public interface DocumentSource {

    PdfDocument createDocument(Context context, PdfiumCore core, String password) throws IOException;
}
