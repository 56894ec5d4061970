/*
 * Lists 20 fixed products in a two-column grid and turns either one tapped product or the whole
 * list into an A4 PDF catalogue, then offers it to other apps with a send intent. The heading and
 * file name join the category that ProductCatelog saves in shared preferences with the "Header"
 * title from the launching intent. Item taps and the select-all menu item refill the shared
 * pdfList and call generatePDF, which runs createPdf on a new thread behind a progress dialog.
 * createPdf writes the file, stores it in pdffile and posts the sharing step back to the UI
 * thread.
 */
package com.talvaza.greylinefitness.product_catelogue.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.pdf.activity.onPdfFormat;
import com.talvaza.greylinefitness.product_catelogue.adapters.PCChildProductAdapter;
import com.talvaza.greylinefitness.product_catelogue.model.PCChildProductModel;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SubCChildProduct extends AppCompatActivity implements onPdfFormat {
    /**
     * Set by createPdf on the worker thread and read afterwards by the share runnable that
     * createPdf posts to the UI thread.
     */
    private File pdffile;
    /**
     * Folder for generated PDFs, rebuilt from path before each generation; createPdf creates
     * pdffile inside it.
     */
    private File pdfdir;
    MenuItem slct_all;
    private String path;
    private final List<PCChildProductModel> toolList = new ArrayList<>();
    /**
     * Items for the next PDF; cleared and refilled by an item tap (one entry) or by select-all
     * (all of toolList) just before generatePDF.
     */
    List<PCChildProductModel> pdfList = new ArrayList<>();
    /**
     * Action-bar title from the intent; becomes the second part of the PDF heading and file name.
     */
    private String header;
    /**
     * Category saved by ProductCatelog, or "" when none was saved; becomes the first part of the
     * PDF heading and file name, e.g. "A" with header "B" gives A_B.pdf.
     */
    private String HName;

    @Override
    @SuppressLint("ObsoleteSdkInt")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_cchild_product);

        // The launching intent must carry extras; getExtras() is dereferenced here with no
        // fallback.
        header = getIntent().getExtras().getString("Header");

        SharedPreferences sharedPreferences = getSharedPreferences(
                "HeaderName", Context.MODE_PRIVATE);
        // Falls back to an empty string when ProductCatelog has not stored a category yet.
        HName = sharedPreferences.getString("header", "");

        ActionBar bar = getSupportActionBar();

        // Throws NullPointerException here, before setTitle, if the theme provides no action bar.
        Objects.requireNonNull(bar);
        bar.setTitle(header);

        // App-specific external storage, giving a path of the form <external files dir>/<app
        // name>/Catelogue/.
        path = getExternalFilesDir("") + "/" + getString(R.string.app_name) + "/Catelogue/";

        pdfdir = new File(path);

        // have the object build the directory structure, if needed.
        if (!pdfdir.exists()) {
            // mkdirs also creates missing parent folders; its boolean result is ignored, so a
            // failure only surfaces when createPdf cannot open the file and its outer catch shows
            // the toast.
            pdfdir.mkdirs();
        }

        // add list of tools
        toolList.clear();

        // Twenty entries whose names repeat (BOLD SERIES appears four times, with different
        // images), so an item is told apart by its position rather than its name.
        toolList.add(new PCChildProductModel(R.mipmap.ball, "BOLD SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.pulling, "BOX SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.benchcoll, "ALTRA SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.barbell, "DELUXE SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.ball, "HAMMER SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.adjestbrach, "MANUAL JOGGERS"));
        toolList.add(new PCChildProductModel(R.mipmap.cabel, "RAFALE SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.dumbell, "BOLD SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.keydumbell, "BOX SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.olympic_bar, "ALTRA SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.olympic_bar, "BOLD SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.pulling, "BOX SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.benchcoll, "ALTRA SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.barbell, "DELUXE SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.ball, "HAMMER SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.adjestbrach, "MANUAL JOGGERS"));
        toolList.add(new PCChildProductModel(R.mipmap.cabel, "RAFALE SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.dumbell, "BOLD SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.keydumbell, "BOX SERIES"));
        toolList.add(new PCChildProductModel(R.mipmap.olympic_bar, "ALTRA SERIES"));

        RecyclerView rv_pcChild = findViewById(R.id.rv_pcChild);
        final PCChildProductAdapter adapter = new PCChildProductAdapter(this, toolList);
        // Two columns, so entries fill rows left to right: positions 0 and 1 share the first row.
        rv_pcChild.setLayoutManager(new GridLayoutManager(this, 2));
        rv_pcChild.setAdapter(adapter);

        // Position is used as an index into toolList, so it must lie between 0 and 19.
        adapter.itemRv(Position -> {
            // Recomputes the same path as onCreate and recreates the folder if it was removed
            // after onCreate ran.
            path = getExternalFilesDir("") + "/" + getString(R.string.app_name) + "/Catelogue/";

            pdfdir = new File(path);

            // have the object build the directory structure, if needed.
            if (!pdfdir.exists()) {
                pdfdir.mkdirs();
            }

            // Clearing first makes the PDF hold exactly the tapped product, with nothing left over
            // from an earlier select-all.
            pdfList.clear();
            pdfList.add(toolList.get(Position));
            generatePDF(pdfList);

        });
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE only when it is not yet granted, using request code 1, which
     * onRequestPermissionsResult checks for; nothing is requested when the list stays empty.
     */
    private void checkAndRequestPermissions() {

        int writeStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), 1);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in checkAndRequestPermissions; results for other codes
        // are ignored.
        if (requestCode == 1) {

            // Starts with WRITE_EXTERNAL_STORAGE marked as granted, so a result that omits it
            // counts as granted; the real results then overwrite that entry.
            Map<String, Integer> perms = new HashMap<>();
            // Initialize the map with the storage permission
            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // Fill with actual results from user
            if (grantResults.length > 0) {
                // An empty grantResults, as when the request is interrupted, skips all handling;
                // the loop pairs permissions[i] with grantResults[i] by index.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check the storage permission
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // True when the user denied without choosing not to be asked again, so a
                    // dialog explains and its OK asks again; otherwise the system will not prompt,
                    // and the user is sent to this app's settings page instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showDialogOK((dialog, which) -> {
                            // Only the positive button is handled, since the dialog offers no
                            // other button.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    checkAndRequestPermissions();
                                    break;
                            }
                        });
                    } else {
                        Toast.makeText(this, "Enable Permission", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI naming this app opens the settings screen on this app's
                        // details page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        }
    }

    private void showDialogOK(DialogInterface.OnClickListener okListener) {
        // Avoids showing a dialog for an activity that is already closing.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage("Storage Permission Required For this App")
                    .setPositiveButton("OK", okListener)
                    .create()
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_all, menu);
        slct_all = menu.findItem(R.id.menu_select_all);

        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Select-all builds a PDF from every entry instead of a single tapped one.
        if (id == R.id.menu_select_all) {

            // Same directory rebuild as on the item-tap path, since the folder may have been
            // deleted since onCreate.
            path = getExternalFilesDir("") + "/" + getString(R.string.app_name) + "/Catelogue/";

            pdfdir = new File(path);

            // have the object build the directory structure, if needed.
            if (!pdfdir.exists()) {
                pdfdir.mkdirs();
            }

            pdfList.clear();
            // All 20 entries, so the PDF numbers its rows 1 to 20 in grid order.
            pdfList.addAll(toolList);
            generatePDF(pdfList);
        }else if (item.getItemId() == android.R.id.home){
            // Goes to the parent activity declared for this one instead of simply finishing.
            NavUtils.navigateUpFromSameTask(this);
        }

        // Returns true for every item, including unknown ids, so none is passed on to the
        // superclass.
        return true;
    }

    @Override
    public void onPdfGenerate(String pdfPath) {

    }

    public void generatePDF(List<PCChildProductModel> pdfList) {
        // Not cancelable, so the back key does not dismiss it; it is dismissed from the worker
        // thread once createPdf returns.
        final ProgressDialog pd = ProgressDialog.show(this, "Generating Pdf...", "Please Wait", false, false);

        // createPdf handles every Exception internally, so control reaches dismiss after a success
        // and after a reported failure alike.
        Runnable r = () -> {

            try {
                createPdf(HName, header, pdfList);
                pd.dismiss();
            } catch (FileNotFoundException | DocumentException e) {
                e.printStackTrace();
            }
        };

        // A plain thread keeps file and PDF work off the UI thread; UI updates inside createPdf
        // are posted with runOnUiThread.
        Thread newThread = new Thread(r);
        newThread.start();

    }

    /**
     * Builds the PDF in stages: a header block with the logo and titles, then one row per item,
     * then it writes, closes and shares the file. pHeader and cHeader form the heading
     * "pHeader/cHeader" and the file name; pdfList gives the rows in order.
     */
    public void createPdf(final String pHeader, final String cHeader, final List<PCChildProductModel> pdfList) throws FileNotFoundException, DocumentException {
        // A4 with all four margins at 0, so the only white space comes from cell padding and the
        // locked table width.
        Document doc = new Document(PageSize.A4, 0, 0, 0, 0);
        try {

            // Loads the font from the path assets/fonts/robotolight.ttf and embeds it in the PDF
            // (third argument true); a failure throws and reaches the outer catch.
            BaseFont baseFont = BaseFont.createFont("assets/fonts/robotolight.ttf", "UTF-8", true);
            // The same category and title always give the same name, so a later PDF replaces an
            // earlier one, and single-item and select-all PDFs from one screen share a file.
            pdffile = new File(pdfdir, pHeader + "_" + cHeader + ".pdf");

            // Opening the stream creates or truncates the file; a FileNotFoundException goes to
            // the outer catch and the toast.
            FileOutputStream fOut = new FileOutputStream(pdffile);

            // The writer must be attached before doc.open(), so that content added later is
            // written to fOut.
            PdfWriter.getInstance(doc, fOut);

            //open the document
            doc.open();

            PdfPTable pt = new PdfPTable(2);

            pt.setWidthPercentage(100);
            // The widths are relative: 30f and 70f give the logo column 30% and the title column
            // 70% of the width of pt.
            float[] columnWidths = new float[]{30f, 70f};
            pt.setWidths(columnWidths);
            pt.setSpacingBefore(0);
            pt.setSpacingAfter(0);


            // An empty, borderless cell spanning both columns fills the first row, so the logo and
            // title cells below start a new row.
            PdfPCell cell = new PdfPCell();

            cell.setColspan(2);
            cell.setBorder(Rectangle.NO_BORDER);

            pt.addCell(cell);

            try {


                // h1 is for the catalogue title, h2 for the category path and item names, and h3
                // for item numbers; all use the embedded font.
                Font h1 = new Font(baseFont, 24, Font.BOLD, BaseColor.BLACK);
                Font h2 = new Font(baseFont, 16, Font.BOLD, BaseColor.BLUE);
                Font h3 = new Font(baseFont, 13, Font.BOLD, BaseColor.DARK_GRAY);

                // Left-column cell holding the logo image and the app label.
                cell = new PdfPCell();

                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);

                try {
                    // The drawable must be a BitmapDrawable; any other type throws
                    // ClassCastException, which the outer catch turns into the toast.
                    Drawable d = getResources().getDrawable(R.drawable.ic_launcher);
                    BitmapDrawable bitDw = ((BitmapDrawable) d);
                    Bitmap bmp = bitDw.getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encodes the bitmap as PNG bytes because Image.getInstance takes encoded
                    // image data, not an Android Bitmap.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image image = Image.getInstance(stream.toByteArray());
                    // A fixed 90 by 80 pt size whatever the drawable's pixel size, so the logo's
                    // aspect ratio is not kept.
                    image.scaleAbsolute(90f, 80f);
                    // A cell filled with addElement places each element by its own alignment, so
                    // the logo is centred through the image.
                    image.setAlignment(Image.MIDDLE);
                    cell.addElement(image);

                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

                    cell.setPaddingBottom(5f);
                    cell.setPaddingTop(5f);

                    // Added after the image, so the label sits below the logo in the same cell.
                    cell.addElement(new Paragraph("GreyLine Fitness"));
                    pt.addCell(cell);
                } catch (IOException e) {
                    // the logo could not be read; stop without sharing
                    return;
                }

                // One shared instance supplies the dash for the bottom line of every number cell
                // below.
                LineDash basic = new SolidLine(R.color.gray);

                // Right-column cell: the catalogue title placed above the category path.
                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                Paragraph p = new Paragraph("PRODUCT CATALOGUE", h1);
                p.setAlignment(Element.ALIGN_CENTER);
                cell.addElement(p);
                // For example, category "TREADMILLS" and title "BOLD SERIES" give "TREADMILLS/BOLD
                // SERIES"; an empty HName gives "/BOLD SERIES".
                p = new Paragraph(pHeader + "/" + cHeader, h2);
                p.setAlignment(Element.ALIGN_CENTER);
                p.setPaddingTop(15f);
                cell.addElement(p);
                cell.setPaddingTop(10f);
                cell.setPaddingBottom(10f);
                pt.addCell(cell);

                // Single-column wrapper: pt goes into one borderless cell, so the whole header can
                // be nested as one block in the main table's first row.
                final PdfPTable pTable = new PdfPTable(1);
                pTable.setWidthPercentage(100);
                pTable.setSpacingBefore(0);
                pTable.setSpacingAfter(0);

                cell = new PdfPCell();
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(pt);

                pTable.addCell(cell);

                // Main table with three columns, one row per item holding number, image and name;
                // the relative widths 2:58:40 are later applied to a locked total width.
                final PdfPTable table = new PdfPTable(3);
                float[] columnWidth = new float[]{2f, 58f, 40f};
                table.setWidths(columnWidth);
                table.setSpacingBefore(5f);
                table.setSpacingAfter(8f);

                // The first row spans all three columns and carries the whole header block, with
                // 20 pt of padding on every side.
                cell = new PdfPCell();
                cell.setColspan(3);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPadding(20);
                cell.addElement(pTable);

                table.addCell(cell);

                // Each pass adds exactly three cells, one full row, so the rows stay aligned, and
                // j + 1 numbers them from 1. An empty pdfList gives a PDF with only the header.
                for (int j = 0; j < pdfList.size(); j++) {

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);

                    p = new Paragraph(String.valueOf(j + 1), h3);

                    // Only the bottom side is set, so a line is drawn under the number while the
                    // cell's own border stays off.
                    cell.setCellEvent(new CustomBorder(null, null, null, basic));
                    p.setLeading(0, 0);

                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.addElement(p);

                    cell.setPaddingBottom(10f);
                    cell.setPaddingLeft(5f);

                    table.addCell(cell);

                    cell = new PdfPCell();

                    // Decodes the item's drawable resource; if it cannot be decoded, bitmap is
                    // null and compress throws, which reaches the outer catch.
                    Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), pdfList.get(j).getToolImage());

                    ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                    // JPEG at quality 100 keeps the detail; iText then reads the bytes back into
                    // an Image.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream2);

                    Image img = Image.getInstance(stream2.toByteArray());
                    // TEXTWRAP alignment with a fixed 200 by 200 pt size; the cell has no border
                    // and 15 pt of padding above and below.
                    img.setAlignment(Image.TEXTWRAP);
                    img.scaleAbsolute(200f, 200f);
                    cell.addElement(img);
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setPaddingTop(15f);
                    cell.setPaddingBottom(15f);
                    table.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    // All four sides are null, so this event draws nothing and the name cell shows
                    // no lines.
                    cell.setCellEvent(new CustomBorder(null, null, null, null));
                    p = new Paragraph(pdfList.get(j).getToolName(), h2);
                    // A fixed leading of 30 pt with multiplier 0 gives the item name a taller
                    // line.
                    p.setLeading(30, 0);
                    cell.addElement(p);

                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);

                    cell.setPaddingBottom(10f);
                    cell.setPaddingLeft(5f);
                    table.addCell(cell);


                }

                // The absolute width is 595 - 50 = 545 pt on A4, so with the table's default
                // centring and zero page margins about 25 pt remain on each side. The columns come
                // to roughly 10.9, 316.1 and 218 pt. setLockedWidth makes iText use this width
                // instead of a percentage.
                table.setTotalWidth(PageSize.A4.getWidth() - 50);
                table.setLockedWidth(true);

                // add to the document
                doc.add(table);
                // Closing writes the PDF trailer and closes the file, so it is complete before it
                // is shared; the close in finally then does nothing.
                doc.close();

                // Sharing starts an activity, so it is posted to the UI thread; it runs after
                // doc.close(), when the file is complete.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On API 24 and up, looks up StrictMode's disableDeathOnFileUriExposure by
                        // name and invokes it as a static method; a failed lookup or call is only
                        // printed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Applying an empty builder replaces the process VM policy with one that
                        // has no checks or penalties.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        try {

                            String filepath = pdffile.getPath();

                            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                            intentShareFile.setType("application/pdf");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // getUriForFile needs a provider registered under exactly this
                                // authority whose configured paths include the Catelogue folder;
                                // otherwise it throws IllegalArgumentException.
                                intentShareFile.putExtra(Intent.EXTRA_STREAM,
                                        FileProvider.getUriForFile(SubCChildProduct.this,
                                                "com.eqp.anupfitness.fileProvider", pdffile));
                            } else {
                                intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath));
                            }

                            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "ANUP");
                            // Starts the send intent directly, without a chooser; when no app
                            // handles it, the ActivityNotFoundException is dropped and nothing is
                            // shown.
                            startActivity(intentShareFile);
                        } catch (android.content.ActivityNotFoundException ignored) {

                        }
                    }
                });
            } catch (DocumentException de) {
                // iText layout errors end here with a log entry only, and no toast is shown.
                Log.e("PDFCreator", "DocumentException:2" + de.getMessage());
            } finally {
                // Runs on every path through the inner block, including the early return when the
                // logo cannot be read, so the document and its output file get closed.
                doc.close();
            }
        } catch (Exception ex) {
            // Catches font, file, cast and decode failures from the inner block; the toast is
            // posted because this code runs on the worker thread.
            ex.printStackTrace();
            runOnUiThread(() -> Toast.makeText(SubCChildProduct.this, "Pdf could not be generated", Toast.LENGTH_SHORT).show());
        }

    }


    /**
     * Dash strategy that passes one stored value to setLineDash, while CustomBorder sets the
     * colour and path around it.
     */
    public static class SolidLine implements LineDash {
        /**
         * Dash length; a single value draws a solid line.
         */
        int unitsOn;

        SolidLine(int unitsOn) {
            this.unitsOn = unitsOn;
        }

        @Override
        public void applyLineDash(PdfContentByte canvas) {
            canvas.setLineDash(unitsOn);
        }
    }

    /**
     * After iText lays out a cell, draws the chosen edges as lines in one light grey (#e0e0e0). A
     * null side is skipped, so each of the four arguments turns one edge on with its own dash.
     */
    public static class CustomBorder implements PdfPCellEvent {
        protected LineDash left;
        protected LineDash right;
        protected LineDash top;
        protected LineDash bottom;

        CustomBorder(LineDash left, LineDash right, LineDash top, LineDash bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        @Override
        public void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases) {
            // LINECANVAS is the table layer for lines, drawn above cell backgrounds so they do not
            // hide the edges.
            PdfContentByte canvas = canvases[PdfPTable.LINECANVAS];
            BaseColor myColor_1 = WebColors.getRGBColor("#e0e0e0");

            if (top != null) {
                // saveState and restoreState wrap each edge, so its colour and dash do not carry
                // over to the next edge or to other drawing on the canvas.
                canvas.saveState();
                canvas.setColorFill(myColor_1);
                canvas.setColorStroke(myColor_1);
                top.applyLineDash(canvas);
                canvas.moveTo(position.getRight(), position.getTop());
                canvas.lineTo(position.getLeft(), position.getTop());
                canvas.stroke();
                canvas.restoreState();
            }
            if (bottom != null) {
                canvas.saveState();
                canvas.setColorFill(myColor_1);
                canvas.setColorStroke(myColor_1);
                bottom.applyLineDash(canvas);
                canvas.moveTo(position.getRight(), position.getBottom());
                canvas.lineTo(position.getLeft(), position.getBottom());
                canvas.stroke();
                canvas.restoreState();
            }
            if (right != null) {
                canvas.saveState();
                canvas.setColorFill(myColor_1);
                canvas.setColorStroke(myColor_1);
                right.applyLineDash(canvas);
                canvas.moveTo(position.getRight(), position.getTop());
                canvas.lineTo(position.getRight(), position.getBottom());
                canvas.stroke();
                canvas.restoreState();
            }
            if (left != null) {
                canvas.saveState();
                left.applyLineDash(canvas);
                canvas.setColorFill(myColor_1);
                canvas.setColorStroke(myColor_1);
                canvas.moveTo(position.getLeft(), position.getTop());
                canvas.lineTo(position.getLeft(), position.getBottom());
                canvas.stroke();
                canvas.restoreState();
            }
        }
    }

    /**
     * Allows you to create lines with multiple values.
     */
    public interface LineDash {
        /**
         * Applies a line dash to the cell.
         *
         * @param canvas the PdfContentByte that contains the graphics methods.
         */
        void applyLineDash(PdfContentByte canvas);
    }

}
