/*
 * Shows one saved bill and builds its proforma invoice PDF. onCreate wires the format radio group,
 * whose listener calls onPdfFormatChecked to set sixteen part switches, and the product list,
 * which a SwapPAdapter and an ItemTouchHelper let the user reorder. It then calls fetchBillData,
 * whose response fills the bill, client, company and bank fields and only then calls fetchItemData
 * for the products. The generate button runs generatePDF, which snapshots the switches and the
 * product order on the UI thread, writes the file through createPdf on a worker thread and, on
 * success, shares it through onPdfGenerate.
 */
package com.talvaza.greylinefitness.bill.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.eqp.anupfitness.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.suke.widget.SwitchButton;
import com.talvaza.greylinefitness.bill.ItemMoveCallback;
import com.talvaza.greylinefitness.bill.StartDragListener;
import com.talvaza.greylinefitness.bill.adapter.SwapPAdapter;
import com.talvaza.greylinefitness.item.pitem.PItemModel;
import com.talvaza.greylinefitness.other.Backend;
import com.talvaza.greylinefitness.pdf.activity.onPdfFormat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * View of the saved bill named by the "billId" extra: its products, which the user drags by their
 * serial number into the order the PDF lists them in, the PDF format, and the PDF itself, written
 * under the external files folder and shared.
 */
public class VBill extends AppCompatActivity implements StartDragListener, onPdfFormat {

    /**
     * Indexes of the sixteen parts of the PDF, in the order of the switches and of the
     * string-array vbill_pdf_parts.
     */
    static final int P_HEADER = 0, P_PI_NUMBER = 1, P_CLIENT = 2, P_GYM_AREA = 3, P_IMAGE = 4, P_MODEL = 5, P_CODE = 6,
            P_SPEC = 7, P_QTY = 8, P_PRICE = 9, P_AMOUNT = 10, P_TOTALS = 11, P_DISCOUNT = 12, P_PACKING = 13,
            P_TERMS = 14, P_BANK = 15;

    /**
     * bId comes from the launching intent and orgId from the teraSession preferences; both stay
     * empty when absent and are then sent empty in the request URLs.
     */
    String bId = "", orgId = "";

    /**
     * SwapPAdapter reorders this very list, so the PDF takes the products in the order shown.
     */
    List<PItemModel> mItemAList = new ArrayList<>();
    SwapPAdapter mSwapAdapter;
    /**
     * Created in onCreate right after the adapter, before any row can ask for a drag through
     * requestDrag.
     */
    ItemTouchHelper mTouchHelper;
    RecyclerView rvProducts;
    /**
     * Indexed by the P_ constants; the array order in onCreate must follow them, because createPdf
     * reads show[P_...] from a copy of these switches.
     */
    SwitchButton[] swParts;
    Button bttnGenerate;

    /**
     * Filled from the bill response on the UI thread and read by createPdf on the worker thread;
     * they keep their empty defaults if the response has no rows or the request fails.
     */
    String comName = "", comGst = "", comAddress_1 = "", comAddress_2 = "", comPhone_1 = "", comPhone_2 = "",
            comEmail = "", comWebsite = "";
    String cli_name = "", cli_phone_no = "", cli_email = "", cli_address = "", cli_city = "", cli_gym_area = "";
    /**
     * quo_sr_Suffix starts as 1 and is reset to 1 for each row, so a bill without its own suffix
     * prints as <id>-1.
     */
    String quo_sr_no = "", quo_sr_Suffix = "1", quo_date = "", quo_delivery_date = "", quo_note = "";
    /**
     * Amounts stay as the text received: createPdf prints them as they are and turns them into
     * numbers, through toNumber, only to decide whether a line shows.
     */
    String quo_tax_type = "", quo_tax_value = "", tax_amount = "", discount_amount = "", quo_total = "",
            transport_charges = "", pack_percent = "", pack_amount = "", ins_percent = "", ins_amount = "";
    String account_name = "", account_no = "", bank_name = "", ifsc_code = "", micr_code = "", branch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vbill);

        // This is the same preferences file that createPdf reads the top and bottom terms from.
        SharedPreferences sessionPreferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        orgId = sessionPreferences.getString("orgId", "");

        if (getIntent().getExtras() != null) {
            bId = getIntent().getStringExtra("billId");
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(getString(R.string.vbill_title));
        }

        TextView tvPdfParts = findViewById(R.id.tv_pdf_parts);
        RadioGroup rgPdfFormat = findViewById(R.id.rg_pdf_format);
        RadioButton rbStandard = findViewById(R.id.rb_standard);
        RadioButton rbWithoutImage = findViewById(R.id.rb_without_image);
        RadioButton rbWithoutPrice = findViewById(R.id.rb_without_price);
        RadioButton rbShort = findViewById(R.id.rb_short);
        RadioButton rbCustom = findViewById(R.id.rb_custom);
        LinearLayout linStandard = findViewById(R.id.lin_standard);
        LinearLayout linCustom = findViewById(R.id.lin_custom);

        // The switch order here follows P_HEADER to P_BANK, and the listener below receives them
        // in that order.
        swParts = new SwitchButton[]{findViewById(R.id.sw_header), findViewById(R.id.sw_pi_number),
                findViewById(R.id.sw_client), findViewById(R.id.sw_gym_area), findViewById(R.id.sw_image),
                findViewById(R.id.sw_model), findViewById(R.id.sw_code), findViewById(R.id.sw_spec),
                findViewById(R.id.sw_qty), findViewById(R.id.sw_price), findViewById(R.id.sw_amount),
                findViewById(R.id.sw_totals), findViewById(R.id.sw_discount), findViewById(R.id.sw_packing),
                findViewById(R.id.sw_terms), findViewById(R.id.sw_bank)};

        rgPdfFormat.setOnCheckedChangeListener(new PdfFormatListener(this, tvPdfParts, rbCustom,
                linStandard, linCustom, swParts[0], swParts[1], swParts[2], swParts[3], swParts[4], swParts[5],
                swParts[6], swParts[7], swParts[8], swParts[9], swParts[10], swParts[11], swParts[12], swParts[13],
                swParts[14], swParts[15], rbStandard, rbWithoutImage, rbWithoutPrice, rbShort));
        // Nothing is checked in the layout, so this fires the listener and sets the switches.
        rgPdfFormat.check(R.id.rb_standard);

        rvProducts = findViewById(R.id.rv_products);
        rvProducts.setLayoutManager(new LinearLayoutManager(this));
        // The last argument is this activity as the StartDragListener, so touching a row's serial
        // number reaches requestDrag.
        mSwapAdapter = new SwapPAdapter(this, mItemAList, this);
        rvProducts.setAdapter(mSwapAdapter);
        // The callback gets the adapter as its ItemTouchHelperContract, so each drag step is
        // passed on to the adapter's onRowMoved.
        mTouchHelper = new ItemTouchHelper(new ItemMoveCallback(mSwapAdapter));
        mTouchHelper.attachToRecyclerView(rvProducts);

        bttnGenerate = findViewById(R.id.bttn_generate);
        bttnGenerate.setOnClickListener(v -> generatePDF());

        // Called last, so the list, the adapter and the switches exist before the response
        // arrives.
        fetchBillData(bId);
    }

    /**
     * Target of PdfFormatListener, the format group's listener. Custom shows the
     * switches as they are for the user to set; any other format hides them, sets them to that
     * format's parts and lists those parts.
     */
    static void onPdfFormatChecked(VBill vBill, TextView tvPdfParts, RadioButton rbCustom,
            LinearLayout linStandard, LinearLayout linCustom, SwitchButton swHeader, SwitchButton swPiNumber,
            SwitchButton swClient, SwitchButton swGymArea, SwitchButton swImage, SwitchButton swModel,
            SwitchButton swCode, SwitchButton swSpec, SwitchButton swQty, SwitchButton swPrice,
            SwitchButton swAmount, SwitchButton swTotals, SwitchButton swDiscount, SwitchButton swPacking,
            SwitchButton swTerms, SwitchButton swBank, RadioButton rbStandard, RadioButton rbWithoutImage,
            RadioButton rbWithoutPrice, RadioButton rbShort, RadioGroup radioGroup, int checkedId) {
        // Returns before touching the switches, so the custom format starts from the parts of
        // whichever format was checked before it.
        if (checkedId == rbCustom.getId()) {
            linStandard.setVisibility(View.GONE);
            linCustom.setVisibility(View.VISIBLE);
            return;
        }
        // Same order as the P_ constants, so on[P_IMAGE] and parts[P_IMAGE] refer to the same
        // switch.
        SwitchButton[] parts = {swHeader, swPiNumber, swClient, swGymArea, swImage, swModel, swCode, swSpec,
                swQty, swPrice, swAmount, swTotals, swDiscount, swPacking, swTerms, swBank};
        boolean[] on = new boolean[parts.length];
        Arrays.fill(on, true);
        // Example: the short format turns off five of the sixteen parts and lists the remaining
        // eleven; without price also leaves eleven, and without image leaves fifteen.
        if (checkedId == rbWithoutImage.getId()) {
            on[P_IMAGE] = false;
        } else if (checkedId == rbWithoutPrice.getId()) {
            on[P_PRICE] = on[P_AMOUNT] = on[P_TOTALS] = on[P_DISCOUNT] = on[P_PACKING] = false;
        } else if (checkedId == rbShort.getId()) {
            on[P_GYM_AREA] = on[P_IMAGE] = on[P_SPEC] = on[P_TERMS] = on[P_BANK] = false;
        }
        // rbStandard keeps every part.

        String[] names = vBill.getResources().getStringArray(R.array.vbill_pdf_parts);
        // names is read by index in the same order, so the string array needs at least sixteen
        // entries; the label joins the parts that stay on with a comma and a space, with no
        // separator before the first.
        StringBuilder stParts = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            parts[i].setChecked(on[i]);
            if (on[i]) {
                stParts.append(stParts.length() == 0 ? "" : ", ").append(names[i]);
            }
        }
        tvPdfParts.setText(stParts.toString());
        linCustom.setVisibility(View.GONE);
        linStandard.setVisibility(View.VISIBLE);
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the touched row to ItemTouchHelper, which then calls ItemMoveCallback for each
        // move until the row is released.
        mTouchHelper.startDrag(viewHolder);
    }

    /*Fetch Data*/

    private void fetchBillData(String bId) {
        // With several rows in the response, the last one wins.
        final ProgressDialog pd = ProgressDialog.show(this, "", "Please Wait...", false, false);
        // A GET for the bill's rows; Volley runs the response and error listeners on the UI
        // thread, so the fields are written there.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/manage_bill.php?id=" + bId + "&org_id=" + orgId,
                response -> {
                    for (int th = 0; th < response.length(); th++) {
                        try {
                            // getString throws JSONException for a missing key, which skips the
                            // rest of this row: fields before that key keep this row's values, and
                            // those after it keep their earlier ones.
                            JSONObject json = response.getJSONObject(th);

                            cli_name = json.getString("cli_name");
                            cli_phone_no = json.getString("cli_phone_no");
                            cli_email = json.getString("cli_email");
                            cli_address = json.getString("cli_address");
                            cli_city = json.getString("cli_city");
                            cli_gym_area = json.getString("cli_gym_area");

                            quo_sr_no = json.getString("id");
                            quo_sr_Suffix = "1";
                            // A null in the JSON comes back from getString as the text null, so
                            // such a bill keeps the suffix 1.
                            if (!json.getString("pi_suffix").equals("null")) {
                                quo_sr_Suffix = json.getString("pi_suffix");
                            }
                            quo_date = json.getString("quo_date");
                            quo_delivery_date = json.getString("quo_delivery_date");
                            quo_note = json.getString("quo_note");

                            comName = json.getString("com_name");
                            comGst = json.getString("com_tax_no");
                            comAddress_1 = json.getString("com_add1");
                            comAddress_2 = json.getString("com_add2");
                            comPhone_1 = json.getString("com_phn_no");
                            comPhone_2 = json.getString("com_mob_no");
                            comEmail = json.getString("com_email");
                            comWebsite = json.getString("com_website");

                            quo_tax_type = json.getString("quo_tax_1");
                            quo_tax_value = json.getString("quo_tax_v_1");
                            tax_amount = json.getString("tax_amount");
                            discount_amount = json.getString("discount_amount");
                            quo_total = json.getString("quo_total");
                            transport_charges = json.getString("transport_charges");
                            pack_percent = json.getString("pack_persent_1");
                            ins_percent = json.getString("ins_percent");
                            // The amounts are posted with the bill; the percentages alone are
                            // known to come back.
                            pack_amount = json.optString("pack_amount_1");
                            // optString gives an empty string for a missing key, so the packing
                            // and insurance lines then print with no amount.
                            ins_amount = json.optString("ins_amt");

                            account_name = json.getString("account_name");
                            account_no = json.getString("account_no");
                            bank_name = json.getString("bank_name");
                            ifsc_code = json.getString("ifsc_code");
                            micr_code = json.getString("micr_code");
                            branch = json.getString("branch");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    pd.dismiss();
                    // The product request needs the delivery date from this response, so it starts
                    // only here; if the bill request fails, the products are never fetched.
                    fetchItemData(bId, quo_delivery_date);
                },
                error -> pd.dismiss());
        // Each request waits up to 50000 ms. retry rethrows the error at once, so the request is
        // never repeated whatever the retry count says, and the error listener dismisses the
        // dialog.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    private void fetchItemData(String qId, String delDate) {
        final ProgressDialog pd = ProgressDialog.show(this, "", "Please Wait...", false, false);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Backend.url() + "api/bill_product.php?quo_id=" + qId + "&date=" + delDate + "&org_id=" + orgId,
                response -> {
                    // Cleared first so that a repeated fetch replaces the products instead of
                    // adding them again.
                    mItemAList.clear();
                    for (int th = 0; th < response.length(); th++) {
                        try {
                            JSONObject json = response.getJSONObject(th);

                            // A row with a missing key is logged and left out of the list, while
                            // the other rows are still added.
                            PItemModel nItem = new PItemModel();
                            nItem.setItemId(json.getString("quo_p_id"));
                            nItem.setItemModel(json.getString("quo_p_model"));
                            nItem.setItemCode(json.getString("quo_p_code"));
                            nItem.setItemImage_1(json.getString("quo_p_image"));
                            nItem.setItemName(json.getString("quo_p_name"));
                            nItem.setItemDesc_1(json.getString("quo_p_description"));
                            nItem.setItemQty(json.getString("quo_p_quty"));
                            nItem.setItemSPrice(json.getString("quo_p_sell_price"));
                            mItemAList.add(nItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // notifyDataSetChanged redraws every row, since the whole list may have
                    // changed.
                    mSwapAdapter.notifyDataSetChanged();
                    pd.dismiss();
                },
                error -> pd.dismiss());
        // Same policy as the bill request: one attempt of up to 50000 ms.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        RequestQueue requestQueue = Backend.queue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /*PDF*/

    /**
     * Takes the switches and the products in their current order, then builds
     * <external files>/<app_name>/PI_<billId>.pdf on a worker thread and hands its path to
     * onPdfGenerate on the UI thread.
     */
    public void generatePDF() {
        // The switches are read here on the UI thread, so the worker thread never touches a view.
        final boolean[] show = new boolean[swParts.length];
        for (int i = 0; i < swParts.length; i++) {
            show[i] = swParts[i].isChecked();
        }
        // A copy of the list, so a drag during the build does not change the order or the size the
        // worker sees; the items themselves are shared.
        final List<PItemModel> pdfList = new ArrayList<>(mItemAList);
        File pdfdir = new File(getExternalFilesDir("") + "/" + getString(R.string.app_name) + "/");
        if (!pdfdir.exists()) {
            pdfdir.mkdirs();
        }
        // The folder is created if needed; an existing PI_<billId>.pdf is overwritten, because
        // FileOutputStream truncates it.
        final File pdffile = new File(pdfdir, "PI_" + bId + ".pdf");

        final ProgressDialog pd = ProgressDialog.show(this, "Generating Pdf...", "Please Wait", false, false);
        // A worker thread is needed because createPdf downloads product images over the network,
        // which Android does not allow on the UI thread.
        new Thread(() -> {
            boolean done = createPdf(pdffile, pdfList, show);
            // The dialog is dismissed in both cases; the file is shared only when createPdf
            // returned true.
            runOnUiThread(() -> {
                pd.dismiss();
                if (done) {
                    onPdfGenerate(pdffile.getPath());
                }
            });
        }).start();
    }

    private boolean createPdf(File pdffile, List<PItemModel> pdfList, boolean[] show) {
        // A4 with 30-point margins on every side.
        Document doc = new Document(PageSize.A4, 30, 30, 30, 30);
        try {
            // Identity-H encoding with the font embedded lets the text use any glyph of that font.
            BaseFont bf = BaseFont.createFont("assets/fonts/robotolight.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            Font fTitle = new Font(bf, 16f, Font.BOLD, BaseColor.BLACK);
            Font fBold = new Font(bf, 10f, Font.BOLD, BaseColor.BLACK);
            Font fText = new Font(bf, 9f, Font.NORMAL, BaseColor.DARK_GRAY);

            // The writer must be attached before open; close in the finally block completes the
            // file.
            PdfWriter.getInstance(doc, new FileOutputStream(pdffile));
            doc.open();

            // Each block below is written only when its part's switch was on. addLine drops empty
            // values, so a blank address line leaves no gap, but lines with a fixed label such as
            // P : always print.
            if (show[P_HEADER]) {
                addLine(doc, comName, fTitle, Element.ALIGN_CENTER);
                addLine(doc, comAddress_1, fText, Element.ALIGN_CENTER);
                addLine(doc, comAddress_2, fText, Element.ALIGN_CENTER);
                addLine(doc, "P : " + comPhone_1 + ", " + comPhone_2, fText, Element.ALIGN_CENTER);
                addLine(doc, "E-Mail : " + comEmail + "   Website : " + comWebsite, fText, Element.ALIGN_CENTER);
                addLine(doc, "Gst No.: " + comGst, fText, Element.ALIGN_CENTER);
            }
            // Printed whatever the switches say.
            addLine(doc, "PROFORMA INVOICE", fBold, Element.ALIGN_CENTER);
            if (show[P_PI_NUMBER]) {
                // Example: id 57 with no suffix gives PI No.: 57-1.
                addLine(doc, "PI No.: " + quo_sr_no + "-" + quo_sr_Suffix + "   Date: " + vBillDateFormat(quo_date)
                        + "   Delivery Date: " + vBillDateFormat(quo_delivery_date), fText, Element.ALIGN_RIGHT);
            }
            if (show[P_CLIENT]) {
                addLine(doc, "To: " + cli_name, fBold, Element.ALIGN_LEFT);
                addLine(doc, "Mobile: " + cli_phone_no, fText, Element.ALIGN_LEFT);
                addLine(doc, cli_address + ", " + cli_city, fText, Element.ALIGN_LEFT);
            }
            if (show[P_GYM_AREA]) {
                addLine(doc, "Gym Area: " + cli_gym_area, fText, Element.ALIGN_LEFT);
            }

            // Top terms 1 to 3 and bottom terms 1 to 10 are read from these preferences; keys that
            // are unset or blank add no line.
            SharedPreferences terms = getSharedPreferences("teraSession", MODE_PRIVATE);
            if (show[P_TERMS]) {
                for (int t = 1; t <= 3; t++) {
                    addLine(doc, terms.getString("topterm_" + t, ""), fText, Element.ALIGN_LEFT);
                }
            }

            // Columns: Sr. and Product always, the others as their switch says.
            List<String> heads = new ArrayList<>();
            List<Float> widths = new ArrayList<>();
            // Widths are relative. With all eight columns they sum to 100. Without price, Qty
            // stays while Price and Amount drop, so the widths sum to 80 and Product gets 35/80,
            // about 44 percent, of the page width.
            addColumn(heads, widths, true, "Sr.", 5f);
            addColumn(heads, widths, show[P_IMAGE], "Image", 12f);
            addColumn(heads, widths, show[P_MODEL], "Model", 12f);
            addColumn(heads, widths, show[P_CODE], "Code", 10f);
            addColumn(heads, widths, true, "Product", 35f);
            addColumn(heads, widths, show[P_QTY], "Qty", 6f);
            addColumn(heads, widths, show[P_PRICE], "Price", 10f);
            addColumn(heads, widths, show[P_AMOUNT], "Amount", 10f);
            // The column count comes from heads, so the header row and each product row must add
            // exactly that many cells, in the same order as the addColumn calls.
            PdfPTable table = new PdfPTable(heads.size());
            table.setWidthPercentage(100f);
            table.setSpacingBefore(8f);
            table.setSpacingAfter(8f);
            float[] columnWidth = new float[widths.size()];
            for (int c = 0; c < columnWidth.length; c++) {
                columnWidth[c] = widths.get(c);
            }
            table.setWidths(columnWidth);
            for (String head : heads) {
                table.addCell(new PdfPCell(new Phrase(head, fBold)));
            }

            DecimalFormat df = new DecimalFormat("0.00");
            double subTotal = 0;
            for (int j = 0; j < pdfList.size(); j++) {
                PItemModel item = pdfList.get(j);
                // Example: quantity 2 and price 1,500 give 3000.00; a quantity or price without a
                // number counts as 0, so that row adds nothing to the subtotal.
                double amount = toNumber(item.getItemQty()) * toNumber(item.getItemSPrice());
                subTotal += amount;

                // Each cell below is guarded by the same switch as its column, so every row fills
                // the table's width exactly.
                table.addCell(new PdfPCell(new Phrase(String.valueOf(j + 1), fText)));
                if (show[P_IMAGE]) {
                    PdfPCell cell;
                    try {
                        // The image name is appended to the backend's uploads/product path; a
                        // failed download or a bad image leaves an empty cell, so the row keeps
                        // its cell count.
                        Image img = Image.getInstance(new URL(Backend.url() + "uploads/product/" + item.getItemImage_1()));
                        img.scaleToFit(50f, 50f);
                        // false keeps the image at its scaled size instead of fitting it to the
                        // cell.
                        cell = new PdfPCell(img, false);
                    } catch (Exception e) {
                        // no picture for this product
                        cell = new PdfPCell(new Phrase("", fText));
                    }
                    table.addCell(cell);
                }
                if (show[P_MODEL]) {
                    table.addCell(new PdfPCell(new Phrase(item.getItemModel(), fText)));
                }
                if (show[P_CODE]) {
                    table.addCell(new PdfPCell(new Phrase(item.getItemCode(), fText)));
                }
                // Product is always a column; the spec, when on, goes in the same cell under the
                // name rather than in a column of its own.
                PdfPCell nameCell = new PdfPCell();
                nameCell.addElement(new Paragraph(item.getItemName(), fBold));
                if (show[P_SPEC]) {
                    nameCell.addElement(new Paragraph(item.getItemDesc_1(), fText));
                }
                table.addCell(nameCell);
                if (show[P_QTY]) {
                    table.addCell(new PdfPCell(new Phrase(item.getItemQty(), fText)));
                }
                if (show[P_PRICE]) {
                    table.addCell(new PdfPCell(new Phrase(item.getItemSPrice(), fText)));
                }
                if (show[P_AMOUNT]) {
                    table.addCell(new PdfPCell(new Phrase(df.format(amount), fText)));
                }
            }
            doc.add(table);

            // The subtotal is summed here from quantity times price, while the tax and the total
            // below are printed as stored with the bill.
            if (show[P_TOTALS]) {
                addLine(doc, "Sub Total: " + df.format(subTotal), fText, Element.ALIGN_RIGHT);
            }
            // Discount, packing, insurance and transport print only when their value holds a
            // nonzero number, so 0, 0.00 or empty text leaves the line out.
            if (show[P_DISCOUNT] && toNumber(discount_amount) != 0) {
                addLine(doc, "Discount: " + discount_amount, fText, Element.ALIGN_RIGHT);
            }
            if (show[P_PACKING]) {
                if (toNumber(pack_percent) != 0) {
                    addLine(doc, "Packing (" + pack_percent + "%): " + pack_amount, fText, Element.ALIGN_RIGHT);
                }
                if (toNumber(ins_percent) != 0) {
                    addLine(doc, "Insurance (" + ins_percent + "%): " + ins_amount, fText, Element.ALIGN_RIGHT);
                }
                if (toNumber(transport_charges) != 0) {
                    addLine(doc, "Transport: " + transport_charges, fText, Element.ALIGN_RIGHT);
                }
            }
            if (show[P_TOTALS]) {
                addLine(doc, "Tax (" + quo_tax_value + "% " + quo_tax_type + "): " + tax_amount, fText, Element.ALIGN_RIGHT);
                addLine(doc, "Total: " + quo_total, fBold, Element.ALIGN_RIGHT);
            }

            if (show[P_TERMS]) {
                if (!quo_note.isEmpty()) {
                    addLine(doc, "Note: " + quo_note, fText, Element.ALIGN_LEFT);
                }
                addLine(doc, "Terms & Conditions", fBold, Element.ALIGN_LEFT);
                for (int t = 1; t <= 10; t++) {
                    addLine(doc, terms.getString("bottomterm_" + t, ""), fText, Element.ALIGN_LEFT);
                }
            }
            if (show[P_BANK]) {
                addLine(doc, "Bank Details", fBold, Element.ALIGN_LEFT);
                addLine(doc, "A/c Name: " + account_name + "   A/c No.: " + account_no, fText, Element.ALIGN_LEFT);
                addLine(doc, "Bank: " + bank_name + "   Branch: " + branch, fText, Element.ALIGN_LEFT);
                addLine(doc, "IFSC: " + ifsc_code + "   MICR: " + micr_code, fText, Element.ALIGN_LEFT);
            }
            // Reached only if every step above succeeded; any exception, including a font or file
            // error, is logged and gives false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed even on failure, which releases the output stream; close is skipped if the
            // document never opened.
            if (doc.isOpen()) {
                doc.close();
            }
        }
    }

    /**
     * Adds one paragraph; empty text adds nothing.
     */
    private static void addLine(Document doc, String text, Font font, int align) throws com.itextpdf.text.DocumentException {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        Paragraph p = new Paragraph(text, font);
        p.setAlignment(align);
        doc.add(p);
    }

    /**
     * Keeps heads and widths the same length, since setWidths needs one width per column.
     */
    private static void addColumn(List<String> heads, List<Float> widths, boolean show, String head, float width) {
        if (show) {
            heads.add(head);
            widths.add(width);
        }
    }

    /**
     * The number in an amount text ("11,422" gives 11422); text without one gives 0.
     */
    private static double toNumber(String text) {
        try {
            // Strips every character but digits and dots before parsing; for example, 12.5% gives
            // 12.5, while 1.2.3 or null fall through the catch to 0.
            return Double.parseDouble(text.replaceAll("[^.0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * yyyy-MM-dd to dd/MM/yyyy; text that does not parse comes back unchanged.
     */
    public static String vBillDateFormat(String stTempDate) {
        try {
            // Only ParseException is caught. SimpleDateFormat parses leniently by default, so an
            // out-of-range day or month rolls over instead of failing, and any text after the date
            // is ignored.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(stTempDate);
            return new SimpleDateFormat("dd/MM/yyyy").format(date);
        } catch (ParseException e) {
            return stTempDate;
        }
    }

    /**
     * Shares the generated PDF.
     */
    @Override
    public void onPdfGenerate(String filePath) {
        File pdffile = new File(filePath);
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        intentShareFile.setType("application/pdf");
        intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must match the FileProvider declared for the app; the content URI together
        // with FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the file without storage
        // access.
        intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.eqp.anupfitness.fileProvider", pdffile));
        // The subject uses the same <id>-<suffix> number that is printed in the PDF.
        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "PI " + quo_sr_no + "-" + quo_sr_Suffix);
        try {
            startActivity(intentShareFile);
        } catch (ActivityNotFoundException e) {
            // no app available to share the PDF
        }
    }
}
