/*
 * Callback that receives the file path of a generated PDF.
 */
package com.talvaza.greylinefitness.pdf.activity;

public interface onPdfFormat {
    void onPdfGenerate(String filePath);
}
