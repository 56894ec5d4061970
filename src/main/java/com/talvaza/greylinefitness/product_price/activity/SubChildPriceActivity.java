/*
 * Shows a fixed list of ten fitness products and turns either one tapped product or the whole list
 * into an A4 PDF, which is then offered to other apps through a share intent. A row tap or the
 * select-all menu item fills pdfFileList and calls generatePDF, which shows a progress dialog and
 * runs createPdf on a new thread. createPdf lays the page out with iText tables, closes the file
 * and posts the share step back to the UI thread. The two header names, one from the launching
 * intent and one from shared preferences, name both the PDF heading and the output file.
 * CustomBorder and SolidLine draw grey rule lines under table cells during layout.
 */
package com.talvaza.greylinefitness.product_price.activity;

import android.Manifest;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eqp.anupfitness.R;
import com.talvaza.greylinefitness.pdf.activity.onPdfFormat;
import com.talvaza.greylinefitness.product_catelogue.OnClickPosition;
import com.talvaza.greylinefitness.product_catelogue.activity.SubCChildProduct;
import com.talvaza.greylinefitness.product_price.adapter.SubChildAdapter;
import com.talvaza.greylinefitness.product_price.model.SubChildModel;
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

public class SubChildPriceActivity extends AppCompatActivity implements onPdfFormat {
    /**
     * Rows shown in the list, filled in onCreate; both export paths copy items out of it.
     */
    private final List<SubChildModel> subChildItem = new ArrayList<>();
    /**
     * Items for the next PDF; cleared and refilled before each generation and handed to the worker
     * thread by reference.
     */
    private final List<SubChildModel> pdfFileList = new ArrayList<>();

    /**
     * HName comes from shared preferences and headerName from the intent; createPdf receives them
     * as pHeader and cHeader.
     */
    String HName, headerName;
    public String sellPrice;
    MenuItem slct_all;

    /**
     * pdffile is set by createPdf on the worker thread and read afterwards by the share runnable
     * on the UI thread.
     */
    private File pdfdir, pdffile;
    private String path;

    /**
     * Reads the intent extras, saves the price, prepares the output folder, fills the product list
     * and wires row taps to a one-item export.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_child_price);

        // A missing extra is null, and string concatenation in createPdf then writes the text null
        // into the heading and file name.
        sellPrice = getIntent().getStringExtra("subChildPrice");
        headerName = getIntent().getStringExtra("Header");

        final ActionBar bar = getSupportActionBar();
        // Throws NullPointerException at once if the theme gives this activity no action bar.
        Objects.requireNonNull(bar);
        bar.setTitle(headerName);

        RecyclerView rvSubPrice = findViewById(R.id.rvSubPrice);

        SharedPreferences headerPref = getSharedPreferences("HeaderName", Context.MODE_PRIVATE);
        // Empty when nothing was saved under this key, so a header of Benches gives the file name
        // _Benches.pdf.
        HName = headerPref.getString("header", "");

        SharedPreferences sp = getSharedPreferences("Price", Context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        // Saves the received value under price in the Price preferences; apply writes it
        // asynchronously.
        Ed.putString("price", sellPrice);
        Ed.apply();

        // Output folder inside the app-specific external files directory, ending in the app name
        // and then Price; mkdirs also creates missing parent folders.
        path = getExternalFilesDir("") + "/" + getString(R.string.app_name) + "/" + "Price" + "/";
        pdfdir = new File(path);
        if (!pdfdir.exists()) {
            pdfdir.mkdirs();
        }

        subChildItem.clear();

        subChildItem.add(new SubChildModel(R.mipmap.adjestbrach, "960 ", "Adjustable bench"));
        subChildItem.add(new SubChildModel(R.mipmap.barbell, "1000", "Barbell stand"));
        subChildItem.add(new SubChildModel(R.mipmap.cabel, "960", "Cable Crossover or Functional Trainer"));
        subChildItem.add(new SubChildModel(R.mipmap.dumbell, "980", "Dumbbells stand"));
        subChildItem.add(new SubChildModel(R.mipmap.benchpress, "600", "Decline Bench press"));
        subChildItem.add(new SubChildModel(R.mipmap.ball, "1050", "Exercise ball"));
        subChildItem.add(new SubChildModel(R.mipmap.benchcoll, "1200", "Incline bench press"));
        subChildItem.add(new SubChildModel(R.mipmap.pulling, "700", "Lat Pulling Down"));
        subChildItem.add(new SubChildModel(R.mipmap.keydumbell, "1600", "LKey Dumbbells"));
        subChildItem.add(new SubChildModel(R.mipmap.olympic_bar, "1800", "Olympic bar"));

        // The adapter gets this same list instance, so the positions it reports index directly
        // into subChildItem.
        SubChildAdapter sub_adapter = new SubChildAdapter(subChildItem, this);
        rvSubPrice.setLayoutManager(new LinearLayoutManager(this));
        rvSubPrice.setAdapter(sub_adapter);

        sub_adapter.itemClick(new OnClickPosition() {
            @Override
            public void onClickPosition(int Position) {
                // The folder is rebuilt before each export, so one deleted since onCreate is
                // created again.
                path = getExternalFilesDir("") + "/" + getString(R.string.app_name) + "/" + "Price" + "/";
                pdfdir = new File(path);
                if (!pdfdir.exists()) {
                    pdfdir.mkdirs();
                }
                pdfFileList.clear();
                // Exports only the tapped row, so it is numbered 1 in the PDF whatever its place
                // in the list.
                pdfFileList.add(subChildItem.get(Position));
                generatePDF(pdfFileList);
            }
        });
    }

    /**
     * Returns true when write access is already granted; otherwise asks for it under request code
     * 1 and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            String[] permitions = listPermissionsNeeded.toArray(new String[0]);
            ActivityCompat.requestPermissions(this, permitions, 1);
            return false;
        }
        return true;
    }

    /**
     * Reacts only to request code 1, the one used by checkAndRequestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Pre-filled as granted, so a result array that lacks this permission counts as
            // granted and triggers no prompt.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // An empty grantResults array, which Android delivers when the request is cancelled,
            // leaves everything as it is.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // True when the user denied without choosing not to be asked again: the dialog
                    // explains and asks again on OK. Otherwise the app's settings page opens so
                    // the permission can be granted by hand.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showDialogOK(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) checkAndRequestPermissions();
                            }
                        });
                    } else {
                        Toast.makeText(this, "Enable Permission", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_all, menu);
        slct_all = menu.findItem(R.id.menu_select_all);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Select-all exports every product in list order, numbered 1 to 10; home navigates up.
        // Every item returns true, marking it as handled.
        if (item.getItemId() == R.id.menu_select_all) {
            path = getExternalFilesDir("") + "/" + getString(R.string.app_name) + "/" + "Price" + "/";
            pdfdir = new File(path);
            if (!pdfdir.exists()) {
                pdfdir.mkdirs();
            }
            pdfFileList.clear();
            pdfFileList.addAll(subChildItem);
            generatePDF(pdfFileList);
        } else if(item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }
        return true;
    }

    /**
     * No dialog is shown once the activity is finishing; the dialog has only a positive button, so
     * the listener only ever sees BUTTON_POSITIVE.
     */
    private void showDialogOK(DialogInterface.OnClickListener okListener) {
        if (!isFinishing())
            new AlertDialog.Builder(getApplicationContext())
                    .setMessage("Storage Permission Required For this App")
                    .setPositiveButton("OK", okListener)
                    .create()
                    .show();
    }

    /**
     * Runs on the worker thread started by generatePDF. The page is one three-column table whose
     * first, full-width cell nests the header table, followed by one row per item holding number,
     * picture and name. Setup failures return with only a stack trace, iText layout errors are
     * logged, and any other exception ends in a toast.
     */
    public void createPdf(String pHeader, String cHeader, List<SubChildModel> pdfList) throws FileNotFoundException, DocumentException {
        try {
            // Zero margins on A4; the visible inset comes from the locked table width and the cell
            // padding instead.
            Document doc = new Document(PageSize.A4, 0, 0, 0, 0);
            BaseFont baseFont;
            PdfPTable pt;
            try {
                // The font is read from the app's assets by path; if it or the output file cannot
                // be opened, the method returns before any content is written.
                baseFont = BaseFont.createFont("assets/fonts/robotolight.ttf", "UTF-8", BaseFont.EMBEDDED);

                // Both headers form the name, e.g. Gym and Benches give Gym_Benches.pdf;
                // single-item and select-all exports share that name, so each run overwrites the
                // previous file.
                pdffile = new File(pdfdir, pHeader + "_" + cHeader + ".pdf");

                FileOutputStream fOut = new FileOutputStream(pdffile);

                PdfWriter.getInstance(doc, fOut);

                //open the document
                doc.open();

                // Header table split 30/70 across its full width, with the logo on the left and
                // the titles on the right.
                pt = new PdfPTable(2);
                pt.setWidthPercentage(100f);
                float[] columnWidthaa = {30f, 70f};
                pt.setWidths(columnWidthaa);
                pt.setSpacingBefore(0f);
                pt.setSpacingAfter(0f);

                // Empty first row spanning both columns; the logo and title cells then form the
                // second row.
                PdfPCell cell = new PdfPCell();
                cell.setColspan(2);
                cell.setBorder(Rectangle.NO_BORDER);
                pt.addCell(cell);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // f_0 is used for the main title, f_1 for the header path and product names, f_2
                // for row numbers.
                Font f_0 = new Font(baseFont, 24.0f, Font.BOLD, BaseColor.BLACK);
                Font f_1 = new Font(baseFont, 16.0f, Font.BOLD, BaseColor.BLUE);
                Font f_2 = new Font(baseFont, 13.0f, Font.BOLD, BaseColor.DARK_GRAY);

                PdfPCell cell = new PdfPCell();
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                try {
                    //add company logo
                    Drawable d = getResources().getDrawable(R.drawable.ic_launcher);
                    // Needs a bitmap-backed drawable: any other kind fails this cast with
                    // ClassCastException, which skips the IOException catch and ends in the outer
                    // catch's toast.
                    BitmapDrawable bitDw = ((BitmapDrawable) d);

                    Bitmap bmp = bitDw.getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG keeps the logo lossless, and Android ignores the quality value for PNG.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image image = Image.getInstance(stream.toByteArray());
                    // Fixed at 90 by 80 points whatever the bitmap's aspect ratio.
                    image.scaleAbsolute(90f, 80f);

                    cell.addElement(image);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setPaddingBottom(5);
                    cell.setPaddingTop(5);

                    cell.addElement(new Paragraph("Oakridge Athletics"));
                    pt.addCell(cell);
                } catch (IOException e) {
                    // without the logo the document is closed and not shared
                    return;
                }
                //add cell header
                SubCChildProduct.LineDash greyLine = new SolidLine(R.color.gray);

                cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                Paragraph p = new Paragraph("Product Price", f_0);
                p.setAlignment(Element.ALIGN_CENTER);
                cell.addElement(p);
                // Second line shows both headers joined by a slash, e.g. Gym/Benches.
                p = new Paragraph(pHeader + "/" + cHeader, f_1);
                p.setAlignment(Element.ALIGN_CENTER);
                p.setPaddingTop(15);
                cell.addElement(p);

                cell.setPaddingTop(10);
                cell.setPaddingBottom(10);
                pt.addCell(cell);

                //add header cell
                PdfPTable pTable = new PdfPTable(1);
                // Single-column wrapper that holds the header table so it can sit inside one
                // spanning cell of the main table.
                pTable.setWidthPercentage(100f);
                pTable.setSpacingBefore(0f);
                pTable.setSpacingAfter(0f);

                cell = new PdfPCell();
                cell.setColspan(1);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(pt);
                pTable.addCell(cell);


                // Relative widths 2:58:40 of the locked 545-point width set below give about 10.9
                // points for the number, 316.1 for the picture and 218 for the name.
                PdfPTable table = new PdfPTable(3);
                float[] columnWidth = {2f, 58f, 40f};
                table.setWidths(columnWidth);
                table.setSpacingBefore(5f);
                table.setSpacingAfter(8f);

                // First row spans all three columns with 20 points of padding and carries the
                // whole header block.
                cell = new PdfPCell();
                cell.setColspan(3);
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPadding(20);
                cell.addElement(pTable);
                table.addCell(cell);

                // Each item adds exactly three cells, filling one row of the three-column table;
                // with an empty list only the header is printed.
                for (int j = 0; j < pdfList.size(); j++) {

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    // Numbers start at 1; since the built-in border is off, the grey rule comes
                    // from CustomBorder, whose last argument is the bottom edge, so only the
                    // bottom is drawn.
                    Paragraph p1 = new Paragraph(String.valueOf(j + 1), f_2);
                    cell.setCellEvent(new CustomBorder(null, null, null, greyLine));
                    p1.setLeading(0f, 0f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.addElement(p1);
                    cell.setPaddingBottom(10f);
                    cell.setPaddingLeft(5f);
                    table.addCell(cell);

                    // Each picture is decoded from the item's drawable resource id, re-encoded as
                    // JPEG at full quality and stretched to 200 by 200 points.
                    cell = new PdfPCell();
                    //add pdf image
                    Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), pdfList.get(j).getImage());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    Image img = Image.getInstance(stream.toByteArray());
                    img.setAlignment(Image.TEXTWRAP);
                    img.scaleAbsolute(200f, 200f);
                    cell.addElement(img);
                    cell.setBorder(Rectangle.NO_BORDER);
                    cell.setPaddingTop(15);
                    cell.setPaddingBottom(15);
                    table.addCell(cell);

                    cell = new PdfPCell();
                    cell.setBorder(Rectangle.NO_BORDER);
                    // All four edges are null, so this event draws nothing around the name cell.
                    cell.setCellEvent(new CustomBorder(null, null, null, null));
                    p1 = new Paragraph(pdfList.get(j).getProductName(), f_1);
                    // A fixed 30-point leading pushes the name down inside its cell.
                    p1.setLeading(30f, 0f);
                    cell.addElement(p1);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setPaddingBottom(10f);
                    cell.setPaddingLeft(5f);
                    table.addCell(cell);
                }

                // Locking the width makes the column ratios resolve against 595 minus 50, i.e. 545
                // points, rather than a page percentage.
                table.setTotalWidth(PageSize.A4.getWidth() - 50);
                table.setLockedWidth(true);
                doc.add(table);
                // Closing writes the PDF trailer and also closes the FileOutputStream given to
                // PdfWriter, so the file is complete before it is shared.
                doc.close();

                // The share step is posted to the UI thread and runs only after the file has been
                // closed above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        try {
                            String path = pdffile.getPath();
                            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                            intentShareFile.setType("application/pdf");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // setFlags replaces any flags set earlier rather than adding to
                                // them.
                                intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SubChildPriceActivity.this, "com.eqp.anupfitness.fileProvider", pdffile));
                            } else {
                                intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                            }

                            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "RIVERTON");
                            startActivity(intentShareFile);
                        } catch (ActivityNotFoundException e) {
                            // no app available to share the PDF
                        }
                    }
                });
            } catch (DocumentException de) {
                // Layout errors are only logged; no share is posted, and the finally block still
                // closes the document.
                Log.e("PDFCreator", "DocumentException:2" + de.getMessage());
            } finally {
                // Closes the document when a failure came before the close above; closing it a
                // second time does nothing.
                doc.close();
            }
        } catch (Exception e) {
            // Catches anything not handled inside, such as a failed cast or bitmap error, and
            // posts the toast because this code runs on the worker thread.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SubChildPriceActivity.this, "Pdf could not be generated", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onPdfGenerate(String pdfPath) {

    }

    /**
     * The progress dialog cannot be cancelled by the user; it is dismissed once createPdf returns
     * normally, which also happens after the failures createPdf handles itself.
     */
    public void generatePDF(List<SubChildModel> pdfList) {
        final ProgressDialog pd = ProgressDialog.show(this, "Generating Pdf...", "Please Wait", false, false);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    createPdf(HName, headerName, pdfList);
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Each call starts a fresh thread, and nothing joins or tracks it afterwards.
        Thread newThread = new Thread(r);
        newThread.start();
    }

    /**
     * Stores one int and passes it to setLineDash, which gives dashes and gaps of that same
     * length; CustomBorder calls it just before stroking an edge.
     */
    class SolidLine implements SubCChildProduct.LineDash {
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
     * Cell event that draws the chosen edges of a cell after layout, each with its own dash
     * pattern, and leaves null sides undrawn; the constructor takes the sides in the order left,
     * right, top, bottom.
     */
    private class CustomBorder implements PdfPCellEvent {

        protected SubCChildProduct.LineDash top, bottom, left, right;


        CustomBorder(SubCChildProduct.LineDash left, SubCChildProduct.LineDash right, SubCChildProduct.LineDash top, SubCChildProduct.LineDash bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        @Override
        public void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases) {
            // The line canvas is painted above cell backgrounds and below text.
            PdfContentByte cb = canvases[PdfPTable.LINECANVAS];
            // Every edge uses this light grey, whatever the dash object sets.
            BaseColor myColor_1 = WebColors.getRGBColor("#e0e0e0");

            if (top != null) {
                // saveState and restoreState keep each edge's colour and dash from carrying over
                // into the next stroke or into other cells.
                cb.saveState();
                cb.setColorFill(myColor_1);
                cb.setColorStroke(myColor_1);
                top.applyLineDash(cb);
                cb.moveTo(position.getRight(), position.getTop());
                cb.lineTo(position.getLeft(), position.getTop());
                cb.stroke();
                cb.restoreState();
            }
            if (bottom != null) {
                cb.saveState();
                cb.setColorFill(myColor_1);
                cb.setColorStroke(myColor_1);
                bottom.applyLineDash(cb);
                cb.moveTo(position.getRight(), position.getBottom());
                cb.lineTo(position.getLeft(), position.getBottom());
                cb.stroke();
                cb.restoreState();
            }
            if (right != null) {
                cb.saveState();
                cb.setColorFill(myColor_1);
                cb.setColorStroke(myColor_1);
                right.applyLineDash(cb);
                cb.moveTo(position.getRight(), position.getTop());
                cb.lineTo(position.getRight(), position.getBottom());
                cb.stroke();
                cb.restoreState();
            }
            if (left != null) {
                cb.saveState();
                // Here the dash is set before the colours; within the saved state this order does
                // not change the drawn line.
                left.applyLineDash(cb);
                cb.setColorFill(myColor_1);
                cb.setColorStroke(myColor_1);
                cb.moveTo(position.getLeft(), position.getTop());
                cb.lineTo(position.getLeft(), position.getBottom());
                cb.stroke();
                cb.restoreState();
            }
        }
    }
}
