/*
 * Lists locally stored bKash collection records for a date range and lets the user narrow them by
 * search text or status, then inspect one in a dialog. onCreate wires the views, loads records
 * from DbHelper, then reloads them for today's date. The two date pickers reload from the database
 * whenever either end of the range changes, while search and status filtering work in memory on
 * the loaded list. collectionsToDisplay holds the list last given to the adapter, so a tapped
 * position maps to the right record. Tapping opens a details dialog and makes the tapped member
 * the UserSession instance.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.rennelia.brac.bmfpoerptup.AppUtil;
import net.rennelia.brac.bmfpoerptup.BaseActivity;
import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.BkashCollItem;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BkashCollList extends BaseActivity implements BkashCollAdapter.OnItemClickListener{
    private EditText searchView;
    private TextView fromDateView;
    private TextView toDateView;
    private Spinner statusSpinner;
    private RecyclerView recyclerView;
    private Button cancelButton;


    /**
     * All records for the current date range as read from the database; each filter starts again
     * from this list.
     */
    private List<BkashCollItem> collections = new ArrayList<>();
    /**
     * Mirrors the list shown by the adapter; onItemClick indexes it by adapter position, so it is
     * replaced every time setItems is called.
     */
    private List<BkashCollItem> collectionsToDisplay = new ArrayList<>();
    private BkashCollAdapter adapter;
    /**
     * The member record for the last tapped row.
     */
    protected UserSession selectedDetail=null;
    String detailsJson;

    /**
     * The current range ends; each date picker changes one of them and reloads with both.
     */
    private String fromDate;
    private String toDate;

    /**
     * Keeps records whose VO number, member number or status contains the text, ignoring case;
     * "pend" keeps a record with status "Pending", and an empty text keeps every record. Because
     * it always starts from collections, a new search replaces a status filter and vice versa
     * rather than combining with it.
     */
    private void filterList(String filterText) {
        List<BkashCollItem> filteredList = new ArrayList<>();
        for (BkashCollItem item : collections) {
            if (item.getVoNo().toLowerCase().contains(filterText.toLowerCase()) ||
                    item.getMemNo().toLowerCase().contains(filterText.toLowerCase()) ||
                    item.getStatus().toLowerCase().contains(filterText.toLowerCase())) {
                filteredList.add(item);
            }
        }

        collectionsToDisplay = filteredList;
        adapter.setItems(filteredList);
    }

    /**
     * Queries the database for the range, closes the helper, and shows the full result, so a
     * search text or status choice is not reapplied until it changes again.
     */
    private void loadCollections(String fromDate, String toDate) {
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        collections = dbHelper.getBkashCollections(fromDate, toDate);
        dbHelper.close();

        collectionsToDisplay = collections;
        adapter.setItems(collections);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the adapter, which shows collectionsToDisplay, so both lists
        // agree.
        final BkashCollItem item = collectionsToDisplay.get(position);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_bkash_colc_details);
        // Touches outside the dialog do not close it; the cancel link does.
        dialog.setCanceledOnTouchOutside(false);

        TextView voNoView = dialog.findViewById(R.id.voNoId);
        TextView memNoView = dialog.findViewById(R.id.memNoId);
        TextView memNameView = dialog.findViewById(R.id.memNameId);
        TextView walletNoView = dialog.findViewById(R.id.walletNoId);
        TextView recAmntView = dialog.findViewById(R.id.recAmntId);
        TextView collectionsView = dialog.findViewById(R.id.collectionsId);
        TextView statusView = dialog.findViewById(R.id.statusId);
        TextView reasonView = dialog.findViewById(R.id.reasonId);

        Button resolveButton = dialog.findViewById(R.id.resolveBtnId);
        TextView cancelView = dialog.findViewById(R.id.cancelId);

        voNoView.setText("VO No.: " + item.getVoNo());
        memNoView.setText("Member No.: " + item.getMemNo());
        memNameView.setText("Member Name: "+item.getMemName());
        walletNoView.setText("Wallet No: " + item.getWalletNo());
        recAmntView.setText("Amount Received: " + item.getAmount());

        detailsJson = item.getDetailsJson();
        StringBuilder collBuilder = new StringBuilder();

        // Each entry is labelled and followed by ", "; entries for loan 123 with 500 and Savings
        // with 100 give "Loan No.(123): 500, Savings: 100, " before the trailing separator is
        // dropped below.
        try {
            JSONObject jsonObject = new JSONObject(detailsJson);
            JSONArray jsonArray = jsonObject.getJSONArray("Distribution");
            for(int i=0 ; i < jsonArray.length() ; i++){
                if(jsonArray.getJSONObject(i).getString("loanNo").equals("Savings")){
                    collBuilder.append("Savings: ");
                    collBuilder.append(jsonArray.getJSONObject(i).getString("amount"));
                }
                else{
                    collBuilder.append("Loan No.(").append(jsonArray.getJSONObject(i).getString("loanNo")).append("): ");
                    collBuilder.append(jsonArray.getJSONObject(i).getString("amount"));
                }
                collBuilder.append(", ");
            }
        } catch (JSONException e) {e.printStackTrace();}

        if (collBuilder.length() > 0) {
            collectionsView.setText("Collection's: " + collBuilder.substring(0, collBuilder.length() - 2));
        }

        statusView.setText("Status: " + item.getStatus());
        reasonView.setText("Reason: " + item.getReason());

        // A record already marked "Done" gets a faded, disabled resolve button.
        if(item.getStatus().equals("Done")) {
            resolveButton.setAlpha(0.3F);
            resolveButton.setEnabled(false);
        }

        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        // VO and member numbers must be digit strings, since Long.valueOf throws on anything else.
        selectedDetail = dbHelper.getMember(Long.valueOf(item.getVoNo()), Long.valueOf(item.getMemNo()));
        dbHelper.close();
        // The member found becomes the session-wide selection.
        UserSession.setInstance(selectedDetail);

        // The resolve button is then hidden for every record, whatever its status.
        resolveButton.setVisibility(View.GONE);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        // A transparent window background lets the dialog layout's own background show; the width
        // fills the screen while the height fits the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_coll_list);

        statusSpinner = findViewById(R.id.statusSpinnerId);
        fromDateView = findViewById(R.id.fromDateId);
        toDateView = findViewById(R.id.toDateId);
        searchView = findViewById(R.id.searchId);
        cancelButton = findViewById(R.id.cancelButton);

        adapter = new BkashCollAdapter(this);
        recyclerView = findViewById(R.id.bkashRecyclerId);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The full record set is loaded first, then replaced by today's range in loadCollections
        // below, which also resets collectionsToDisplay.
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        collections = dbHelper.getAllBkashCollections();
        dbHelper.close();

        collectionsToDisplay = collections;
        adapter.setItems(collections);
        recyclerView.setAdapter(adapter);
        // Set once; later setItems calls keep the same listener.
        adapter.setOnItemClickListener(BkashCollList.this);

        // Both ends start at today, so the first view shows only today's records.
        fromDate = AppUtil.todayString();
        toDate = AppUtil.todayString();
        loadCollections(fromDate, toDate);

        fromDateView.setText("From: " + AppUtil.reformatDate(AppUtil.todayString(), "dd-MM-yyyy"));
        toDateView.setText("To: " + AppUtil.reformatDate(AppUtil.todayString(), "dd-MM-yyyy"));

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(BkashCollList.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                Calendar c = Calendar.getInstance();

                                // clear() zeroes every field, milliseconds included, before the
                                // chosen day is set at midnight.
                                c.clear();
                                // The picker's month is zero-based, like Calendar's month field,
                                // so it passes through unchanged.
                                c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                Date date = c.getTime();
                                // The chosen day is stored as zero-padded year-month-day text and
                                // used at once to reload the list.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                fromDate = sdf.format(date);
                                loadCollections(fromDate, toDate);
                                fromDateView.setText("From: " + AppUtil.reformatDate(fromDate, "dd-MM-yyyy"));
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));

                dialog.show();
                // Set after show, it bars picking any day later than now.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                // Works like the from-date picker but updates only toDate.
                DatePickerDialog dialog = new DatePickerDialog(BkashCollList.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                Calendar c = Calendar.getInstance();

                                c.clear();
                                c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                                Date date = c.getTime();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                toDate = sdf.format(date);
                                loadCollections(fromDate, toDate);
                                toDateView.setText("To: " + AppUtil.reformatDate(toDate, "dd-MM-yyyy"));
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));

                dialog.show();
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not use
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // not use
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the search box refilters, and clearing it shows the whole loaded
                // range again.
                String filterText = s.toString();
                filterList(filterText);
            }
        });

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The entry is compared as text; "Done", "Pending" and "Failed" filter by that
                // word, and any other entry gives an empty filter that shows every record.
                String selectedStatus = parent.getItemAtPosition(position).toString();
                String status;
                if(selectedStatus.equals("Done")){
                    status = "Done";
                }
                else if(selectedStatus.equals("Pending")){
                    status = "Pending";
                }
                else if(selectedStatus.equals("Failed")){
                    status = "Failed";
                }
                else{
                    status = "";
                }
                filterList(status);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen.
                finish();
            }
        });
    }
}
