/*
 * Shows one member's loan and savings rows for a VO from the local database and takes a
 * mobile-wallet collection that is split across those rows. On submit, the per-row amounts become
 * a Distribution JSON, and their sum must equal the entered amount. When online, the new
 * collection is stored as Pending and then every stored collection is sent to the validation
 * service. Each response's status code decides how its stored row is updated and whether ledger
 * transactions and alerts are added. When offline, the collection is stored as Pending after the
 * user confirms. Fields such as voNo, memberNo, distributionJson, collectedAmount, trxId and
 * alerts are shared by the submit handler, the save method and the network callback; printing and
 * the member summary on finish depend on a preference and on the stored phone number.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import net.rennelia.brac.bmfpoerptup.App;
import net.rennelia.brac.bmfpoerptup.AppUtil;
import net.rennelia.brac.bmfpoerptup.BaseActivity;
import net.rennelia.brac.bmfpoerptup.MSCReportActivity;
import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.BkashAlertItem;
import net.rennelia.brac.bmfpoerptup.l.BkashCollItem;
import net.rennelia.brac.bmfpoerptup.l.BranchInfo;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.LedgerEntry;
import net.rennelia.brac.bmfpoerptup.l.ListItem;
import net.rennelia.brac.bmfpoerptup.l.LoanInfo;
import net.rennelia.brac.bmfpoerptup.l.UserSession;
import net.rennelia.brac.bmfpoerptup.network.SmsCallback;
import net.rennelia.brac.bmfpoerptup.util.PrinterConnection;
import net.rennelia.brac.bmfpoerptup.util.ReceiptWriter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity started with the VO and member numbers as Long extras. onCreate reads them and loads
 * the screen, and onResume reloads it, so the views always reflect the database at the time the
 * screen was last shown.
 */
public class MemberPortfolio extends BaseActivity {
    private static final String TAG = MemberPortfolio.class.getSimpleName();
    /**
     * dateView shows today's date, set once in onCreate. The other four views are filled by
     * loadLoanData from the member record, and printMiniStatement later reads memberNoView and
     * memberNameView back as text.
     */
    TextView dateView;
    TextView targetDateView;
    TextView memberNoView;
    TextView memberNameView;
    TextView voView;
    /**
     * One row per entry returned by getLoanRows. The submit handler reads each row's loanNoId text
     * and loanAmountId field to build the distribution.
     */
    private ListView loanListView;
    /**
     * Hidden in onCreate when the print module preference is off.
     */
    Button okButton;
    /**
     * The submit handler rejects fewer than 11 characters here, and the text is stored as
     * Walletno.
     */
    private EditText walletInput;
    /**
     * Must be non-empty, parse to at least 1 and equal the sum of the row amounts before anything
     * is saved or sent.
     */
    private EditText amountInput;
    /**
     * Not focusable; it changes only through the date picker, holds yyyy-MM-dd text and is stored
     * as TDate.
     */
    private EditText collectionDateInput;
    private Button submitButton;
    /**
     * Shared by both report buttons. Each click builds a new dialog and overwrites these fields,
     * so the dismiss calls act on the dialog opened last.
     */
    ListView loanDialogListView;
    Dialog loanDialog;
    /**
     * Built in loadLoanData as VO number, member number and name, joined by two spaces.
     */
    String memberLabel;
    /**
     * Written as bKashTRN by saveBkashCollection and passed to recordDistribution when the service
     * answers with an HTTP code other than 200 or 500.
     */
    String trxId;

    /**
     * Used only by the loan-balance-on-date flow; the collection-date picker in onCreate uses its
     * own local dialog.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Receives messages from the PrinterConnection it is passed to in onCreate. what 111 shows the
     * string stored under the TOAST key as a short toast; 100 and every other code are ignored.
     */
    final Handler handler =
            new Handler() {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case 100:
                            break;
                        case 111:
                            String text =
                                    message.getData().getString("net.rennelia.brac.bmfpo.P8.TOAST");
                            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };

    /**
     * Read from the pref_has_print_module preference in onCreate. When false, printer is never
     * created, so every printer call is guarded by this flag or by the hidden OK button.
     */
    Boolean printEnabled = Boolean.FALSE;
    PrinterConnection printer;
    boolean busy = false;
    /**
     * Both are set from the intent extras in onCreate before loadLoanData runs, and default to 0
     * when an extra is absent.
     */
    Long voNo = null;
    Long memberNo = null;
    /**
     * Decides in the submit handler between the online verification path and the offline Pending
     * save.
     */
    private ConnectionChecker connectionChecker;
    private BkashValidationService bkashService;
    /**
     * Built again on each online submit. Every response and failure path dismisses it before
     * showing its own dialog.
     */
    private ACProgressFlower loadingDialog;
    /**
     * Rebuilt on each submit as an object whose Distribution array holds loanNo and amount pairs,
     * both stored as strings. For example, rows 1234 with 300 and Savings with 200 give two
     * entries.
     */
    private String distributionJson = "";
    /**
     * Reset to 0 on each submit and summed from the row amounts. collectedAmount is only set when
     * the amount field is non-empty, so it can keep a value from an earlier submit.
     */
    int totalDistributed = 0;
    int collectedAmount = 0;
    /**
     * Loaded in onResume; supplies the member name for the stored row.
     */
    protected UserSession memberSession = null;
    /**
     * Filled by recordDistribution for each posted savings or loan transaction and handed to the
     * alert screen on success. It accumulates over every response handled while this screen is
     * alive.
     */
    private ArrayList<BkashAlertItem> alerts = new ArrayList<>();

    /**
     * Prints the mini statement to the connected printer. busy blocks onOk() from starting a
     * second print while this one runs. Any exception stops the print and is shown, and busy is
     * still reset afterwards.
     */
    private void printMiniStatement(PrinterConnection printer) {
        busy = true;
        try {
            // Branch, VO and statement rows are all read in one open and close, so the database is
            // released before any printer output starts.
            DbHelper dbh = new DbHelper(this);
            dbh.open();
            BranchInfo branchInfo = dbh.getBranchInfo();
            ListItem voInfo = dbh.getVoItem(voNo);
            // The member number is parsed back from the view that loadLoanData filled from
            // memberNo.
            HashMap<String, String[]> cols = dbh.getMiniStatement(voNo, Long.valueOf(memberNoView.getText().toString()));
            dbh.close();

            printer.beginJob();
            printer.setStyle(8);
            printer.setBold();
            printer.write("MINI STATEMENT\n".getBytes());
            printer.setStyle(128);
            printer.setTextSize(2);
            printer.write(("As on " + AppUtil.localDateString() + "\n").getBytes());
            printer.setStyle(0);
            printer.setTextSize(2);
            printer.setBold();
            printer.write(("Branch: " + branchInfo.getBranchCode() + " - " + branchInfo.getBranchName() + "\n").getBytes());
            printer.setNormal();
            // Each header line is padded to 42 characters. "CO: " is 4, the name padded to 21, a
            // space, then 16 gives 42, and the VO and Member lines also add up to 42. A longer
            // name is not cut by %s, so that line grows.
            printer.write(String.format("CO: %-21s %16s\n", branchInfo.getCoName(), "Mob: ").getBytes());
            printer.write(String.format("VO: %-4s %33s\n", voNo, voInfo.getName()).getBytes());
            printer.write(String.format("Member: %-6s %27s\n", memberNoView.getText(), memberNameView.getText()).getBytes());
            ReceiptWriter writer = new ReceiptWriter(printer);
            writer.printRule();
            // x positions for printColumn: col1 is the centre of the first column, while col2 to
            // col4 are the right edges of the three right-aligned columns.
            int col1 = 48;
            int col2 = 188;
            int col3 = 284;
            int col4 = 383;
            writer.printColumn("\u09a4\u09be\u09b0\u09bf\u0996", col1, Paint.Align.CENTER);
            writer.printColumn("\u098b\u09a3-\u09e7", col2, Paint.Align.RIGHT);
            writer.printColumn("\u098b\u09a3-\u09e8", col3, Paint.Align.RIGHT);
            writer.printColumn("\u09b8\u099e\u09cd\u099a\u09df", col4, Paint.Align.RIGHT);
            writer.endLine();
            // The font is set after the header labels are printed, so only the data rows and
            // totals use this asset font. A missing asset throws and ends the print through the
            // catch below.
            Typeface bangla = Typeface.createFromAsset(getAssets(), "fonts/kalpurushANSI.ttf");
            writer.setFont(bangla);
            writer.printRule();
            // A TreeMap sorts the keys in string order, so rows print in ascending key order. The
            // values are still read from cols, which holds the same arrays.
            TreeMap<String, String[]> tm = new TreeMap<String, String[]>(cols);
            for (String key : tm.keySet()) {
                // "H" and "B" hold the summary rows printed below
                if (key.equals("H") || key.equals("B")) continue;
                String[] row = cols.get(key);
                writer.printColumn(row[0], col1, Paint.Align.CENTER);
                writer.printColumn(row[1], col2, Paint.Align.RIGHT);
                writer.printColumn(row[2], col3, Paint.Align.RIGHT);
                writer.printColumn(row[3], col4, Paint.Align.RIGHT);
                writer.endLine();
            }
            writer.printRule();
            writer.endLine();
            writer.feed(22);
            // H holds the summary labels and B the totals. If either key is missing, indexing
            // throws, and the catch shows the error instead of printing the totals.
            String[] summary = cols.get("H");
            String[] total = cols.get("B");
            // A loan total line is printed only when its label in H is non-empty; the savings
            // total below is always printed.
            if (summary[1].length() > 0) {
                writer.printColumn("\u098b\u09a3-\u09e7 " + summary[1] + " \u09ae\u09cb\u099f \u0986\u09a6\u09be\u09df:", col3, Paint.Align.RIGHT);
                writer.printColumn(total[1], col4, Paint.Align.RIGHT);
                writer.endLine();
            }
            if (summary[2].length() > 0) {
                writer.printColumn("\u098b\u09a3-\u09e8 " + summary[2] + " \u09ae\u09cb\u099f \u0986\u09a6\u09be\u09df:", col3, Paint.Align.RIGHT);
                writer.printColumn(total[2], col4, Paint.Align.RIGHT);
                writer.endLine();
            }
            writer.printColumn("\u09ae\u09cb\u099f \u09b8\u099e\u09cd\u099a\u09df:", col3, Paint.Align.RIGHT);
            writer.printColumn(total[3], col4, Paint.Align.RIGHT);
            writer.endLine();
            writer.printRule();
            writer.endLine();
            writer.printFooter("\u09ac\u09cd\u09b0\u09cd\u09af\u09be\u0995 \u09ae\u09be\u0987\u0995\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09a8\u09cd\u09af\u09be\u09a8\u09cd\u09b8 \u0995\u09b0\u09cd\u09ae\u09b8\u09c2\u099a\u09bf\u09b0 \u09b8\u09be\u09a5\u09c7 \u09a5\u09be\u0995\u09be\u09b0 \u099c\u09a8\u09cd\u09af \u0986\u09aa\u09a8\u09be\u0995\u09c7 \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6\u0964 \u09ad\u09ac\u09bf\u09b7\u09cd\u09af\u09a4 \u09b0\u09c7\u09ab\u09be\u09b0\u09c7\u09a8\u09cd\u09b8\u09c7\u09b0 \u099c\u09a8\u09cd\u09af \u09b0\u09b6\u09bf\u09a6\u099f\u09bf \u09b8\u0982\u09b0\u0995\u09cd\u09b7\u09a8 \u0995\u09b0\u09c1\u09a8\u0964");
        } catch (Exception e) {
            AppUtil.showErrorDialog(this, e.toString());
        }
        busy = false;
    }

    /**
     * Reads the member and the loan rows, makes the member the shared UserSession, fills the
     * header views, binds the list and wires the three report buttons. It runs from onCreate and
     * on every onResume, so the adapter and listeners are replaced each time.
     */
    private void loadLoanData() {
        DbHelper dbh = new DbHelper(this);
        dbh.open();
        UserSession session = dbh.getMember(voNo, memberNo);
        // saveDistributionReport reads the session through getInstance, so this must run before
        // finish is reached.
        UserSession.setInstance(session);

        ArrayList<HashMap<String, String>> loansList = dbh.getLoanRows(voNo, memberNo);
        dbh.close();

        memberLabel = UserSession.getInstance().getVoNo() + "  " + UserSession.getInstance().getMemberNo() + "  " + UserSession.getInstance().getMemberName();
        targetDateView.setText(AppUtil.formatDate(session.getTargetDate(), "MMMM dd, yyyy"));
        memberNoView.setText(memberNo.toString());
        voView.setText(voNo.toString());
        memberNameView.setText(session.getMemberName());

        // Keys are the bracketed column names in each map from getLoanRows. SimpleAdapter pairs
        // each key with the view id at the same index in to.
        String[] from = new String[]{"[StName]", "[ProductSymbol]", "[LoanNo]", "[TargetAmtLoan]"};
        int[] to = new int[]{R.id.LoanTypeId, R.id.prodSubTypeId, R.id.loanNoId, R.id.targetAmntId};
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), loansList, R.layout.mempf_loan_input, from, to);
        loanListView.setAdapter(adapter);

        AppUtil.fixListViewHeight(loanListView);

        Button saveBehaviourReportButtonId = (Button) findViewById(R.id.saveBehaviourReportId);
        Button loanBehaviourReportButtonId = (Button) findViewById(R.id.loanBehaviourReportId);
        Button loanBalanceOnDateButtonId = (Button) findViewById(R.id.loanBalanceOnDateId);

        // With exactly one row in the list, the two buttons that open the loan picker are hidden
        // and only the savings report remains.
        if (loanListView.getAdapter().getCount() == 1) {
            loanBehaviourReportButtonId.setVisibility(View.GONE);
            loanBalanceOnDateButtonId.setVisibility(View.GONE);
        }

        // Passes the VO and member numbers from the session under the same extra keys this
        // activity reads in onCreate.
        saveBehaviourReportButtonId.setOnClickListener(v -> {
            Intent mscReportActIntent = new Intent(MemberPortfolio.this, MSCReportActivity.class);
            mscReportActIntent.putExtra("net.rennelia.brac.bmfpo.P8.VONO", session.getVoNo());
            mscReportActIntent.putExtra("net.rennelia.brac.bmfpo.P8.MEMNO", session.getMemberNo());
            startActivity(mscReportActIntent);
        });

        // Opens a dialog that lists every row with its received and overdue columns. Inside the
        // lambda, this refers to the activity, which the two listener classes receive.
        loanBehaviourReportButtonId.setOnClickListener(v -> {
            loanDialog = new Dialog(MemberPortfolio.this);
            loanDialog.setContentView(R.layout.dialog_loanlist);
            loanDialog.setCanceledOnTouchOutside(false);

            loanDialogListView = (ListView) loanDialog.findViewById(R.id.loanListViewId);
            Button cancelBtn = (Button) loanDialog.findViewById(R.id.cancelId);

            // Reuses the helper captured from loadLoanData; it was closed above, so it is reopened
            // here and the rows are read fresh on each click.
            dbh.open();
            ArrayList<HashMap<String, String>> allLoans = dbh.getLoanRows(voNo, memberNo);
            dbh.close();

            String[] dialogFrom = new String[]{"[ProductSymbol]", "[LoanNo]", "[TargetAmtLoan]", "[ReceAmt]", "[StName]", "[ODText]", "[ODAmt]"};
            int[] dialogTo = new int[]{R.id.textLSym, R.id.textDesc, R.id.textTarget, R.id.textYTR, R.id.textType, R.id.textODText, R.id.textODAmt};
            SimpleAdapter dialogAdapter = new SimpleAdapter(getApplicationContext(), allLoans, R.layout.memberpf_row, dialogFrom, dialogTo);
            loanDialogListView.setAdapter(dialogAdapter);
            loanDialogListView.setOnItemClickListener(new LoanItemClickListener(this));
            cancelBtn.setOnClickListener(new DialogDismissClickListener(this));

            // Transparent background and full width let the dialog layout draw its own frame.
            loanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loanDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loanDialog.show();
        });

        // Same list dialog, but choosing a loan row leads to a date picker for the loan balance on
        // that date.
        loanBalanceOnDateButtonId.setOnClickListener(v -> {
            loanDialog = new Dialog(MemberPortfolio.this);
            loanDialog.setContentView(R.layout.dialog_loanlist);
            loanDialog.setCanceledOnTouchOutside(false);

            loanDialogListView = (ListView) loanDialog.findViewById(R.id.loanListViewId);
            Button cancelBtn = (Button) loanDialog.findViewById(R.id.cancelId);

            dbh.open();
            ArrayList<HashMap<String, String>> allLoans = dbh.getLoanRows(voNo, memberNo);
            dbh.close();

            String[] dialogFrom = new String[]{"[ProductSymbol]", "[LoanNo]", "[TargetAmtLoan]", "[ReceAmt]", "[StName]", "[ODText]", "[ODAmt]"};
            int[] dialogTo = new int[]{R.id.textLSym, R.id.textDesc, R.id.textTarget, R.id.textYTR, R.id.textType, R.id.textODText, R.id.textODAmt};
            SimpleAdapter dialogAdapter = new SimpleAdapter(getApplicationContext(), allLoans, R.layout.memberpf_row, dialogFrom, dialogTo);
            loanDialogListView.setAdapter(dialogAdapter);
            loanDialogListView.setOnItemClickListener((parent, view, position, id) -> {
                String loanNo = ((HashMap<String, String>) loanDialogListView.getItemAtPosition(position)).get("[LoanNo]");
                // The Savings row is ignored. Any other loan number is parsed as an int and stored
                // through LoanInfo.setSelected before the date picker opens, and the list dialog
                // is dismissed first.
                if (!loanNo.equals("Savings")) {
                    DbHelper dbHelper = new DbHelper(MemberPortfolio.this);
                    dbHelper.open();
                    LoanInfo.setSelected(dbHelper.getLoan(Integer.parseInt(loanNo)));
                    dbHelper.close();
                    loanDialog.dismiss();
                    // The date picker starts at today's date.
                    Calendar c = Calendar.getInstance();
                    datePickerDialog =
                            new DatePickerDialog(
                                    MemberPortfolio.this,
                                    new LoanBalanceDateListener(MemberPortfolio.this),
                                    c.get(Calendar.YEAR),
                                    c.get(Calendar.MONTH),
                                    c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            });
            cancelBtn.setOnClickListener(v1 -> loanDialog.dismiss());
            loanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loanDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            loanDialog.show();
        });
    }

    /**
     * Stores the collection from the current form as a Pending row. It uses collectedAmount and
     * distributionJson from the last submit, and the memberSession and trxId fields. Sl 10 is the
     * offline save, which then opens the collection list and closes this screen. Sl 11 is the
     * pre-verification save, which stays on this screen. Any other Sl value stores nothing.
     */
    private void saveBkashCollection(long RenneLia, int Sl) {
        // Both branches bind 13 values in column order. The chosen collection date goes to TDate
        // and the current date-time to ColcDate; only the Reason text differs between the
        // branches.
        if (Sl == 10) {
            DbHelper db = new DbHelper(this);
            db.open();
            db.execute("INSERT INTO bKashCollcList(" +
                            "[renneLiaId]," +
                            "[ProjectCode], " +
                            "[OrgNo]," +
                            "[OrgMemNo], " +
                            "[MemberName], " +
                            "[AmountReceived], " +
                            "[Walletno], " +
                            "[TDate], " +
                            "[ColcDate], " +
                            "[Distribution], " +
                            "[Status], " +
                            "[Reason], " +
                            "[bKashTRN])" +
                            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[]{String.valueOf(RenneLia),
                            String.valueOf(BranchInfo.getCurrent().getProjectCode()),
                            String.valueOf(voNo),
                            String.valueOf(memberNo),
                            memberSession.getMemberName(),
                            String.valueOf(collectedAmount),
                            walletInput.getText().toString(),
                            collectionDateInput.getText().toString(),
                            AppUtil.nowDateTimeString(), distributionJson, "Pending", "No Internet", trxId});
            // The database is closed before the collection list is started and this screen
            // finishes.
            db.close();

            Intent bkashCollList = new Intent(this, BkashCollList.class);
            startActivity(bkashCollList);
            finish();

        } else if (Sl == 11) {
            // Runs before the online sends, so the new row is among those read back by
            // getAllBkashCollections.
            DbHelper db = new DbHelper(this);
            db.open();
            db.execute("INSERT INTO bKashCollcList(" +
                            "[renneLiaId]," +
                            "[ProjectCode], " +
                            "[OrgNo]," +
                            "[OrgMemNo], " +
                            "[MemberName], " +
                            "[AmountReceived], " +
                            "[Walletno], " +
                            "[TDate], " +
                            "[ColcDate], " +
                            "[Distribution], " +
                            "[Status], " +
                            "[Reason], " +
                            "[bKashTRN])" +
                            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[]{String.valueOf(RenneLia),
                            String.valueOf(BranchInfo.getCurrent().getProjectCode()),
                            String.valueOf(voNo),
                            String.valueOf(memberNo),
                            memberSession.getMemberName(),
                            String.valueOf(collectedAmount),
                            walletInput.getText().toString(),
                            collectionDateInput.getText().toString(),
                            AppUtil.nowDateTimeString(), distributionJson, "Pending", "Not Verified", trxId});
            db.close();
        }
    }

    /**
     * The int status picks the action and statusText is the text stored on the row. Every handled
     * status updates the stored collection. Only 1 and 307 also post ledger entries and
     * build alerts. Any other status value does nothing.
     */
    private void recordDistribution(int id, long renneLiaTrnID, int status, String memNo, String voNo, String distribution, String statusText, String reason, String trxId) {
        // 101, 306 and 503, as well as 304 and 305, only update the stored row with the status
        // text and reason given by the caller.
        switch (status) {
            case 101:
            case 306:
            case 503:
                DbHelper db = new DbHelper(this);
                db.open();
                db.updateBkashCollection(id, renneLiaTrnID, distribution, statusText, reason, trxId);
                db.close();
                break;
            case 304:
            case 305:
                db = new DbHelper(this);
                db.open();
                db.updateBkashCollection(id, renneLiaTrnID, distribution, statusText, reason, trxId);
                db.close();
                break;
            // Statuses 307 and 1 update the row and then post each distribution entry as a ledger
            // transaction. For example, a Savings entry of 500 and a loan entry of 300 give one
            // savings transaction, one loan transaction and two alerts.
            case 307:
            case 1:
                db = new DbHelper(this);
                db.open();
                db.updateBkashCollection(id, renneLiaTrnID, distribution, statusText, reason, trxId);
                db.close();
                try {
                    // A distribution that is not valid JSON is only printed; the row update above
                    // has already run.
                    JSONObject obj = new JSONObject(distribution);
                    JSONArray distributionArray = obj.getJSONArray("Distribution");
                    // The collection may be another member's, sent again with this one: its alerts
                    // carry that member's label and savings balance.
                    DbHelper dbm = new DbHelper(MemberPortfolio.this);
                    dbm.open();
                    UserSession member = dbm.getMember(Long.valueOf(voNo), Long.valueOf(memNo));
                    dbm.close();
                    String label = voNo + "  " + memNo + "  " + member.getMemberName();
                    // Each entry opens its own helper and closes it in finally, so a failure on
                    // one entry is shown and the loop goes on to the next.
                    for (int i = 0; i < distributionArray.length(); i++) {
                        DbHelper dbb = new DbHelper(MemberPortfolio.this);
                        try {
                            dbb.open();
                            Boolean isSavings = distributionArray.getJSONObject(i).getString("loanNo").equals("Savings");
                            if (isSavings) {
                                // Amounts are strings parsed as int. Zero or negative amounts post
                                // nothing, and non-numeric text throws into the catch below.
                                if (Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")) > 0) {
                                    // The check is keyed on the S type and trxId, so handling the
                                    // same response twice does not post the savings amount again.
                                    if (!dbb.isTrxExists("", "S", trxId)) {
                                        dbb.addSavingsTrx(dbb.getMember(Long.valueOf(voNo), Long.valueOf(memNo)), "S", Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")), 2, trxId);
                                        // The alert balance is the member's savings balance plus
                                        // this amount. For example, 2000 + 500 shows 2500.
                                        BkashAlertItem savingsAlert = new BkashAlertItem("\u098f\u0996\u09a8 \u099c\u09ae\u09be",
                                                Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")),
                                                "\u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u09ae\u09cb\u099f \u09b8\u099e\u09cd\u099a\u09df",
                                                (member.getSavingsBalance() + Integer.parseInt(distributionArray.getJSONObject(i).getString("amount"))),
                                                label);
                                        alerts.add(savingsAlert);
                                    }
                                }
                            } else if (Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")) > 0) {
                                // The check is keyed on the loan number, the L type and trxId, so
                                // one trxId can post to several loans but only once to each.
                                if (!dbb.isTrxExists(distributionArray.getJSONObject(i).getString("loanNo"), "L", trxId)) {
                                    LoanInfo loanInfo = dbb.getLoan(Integer.parseInt(distributionArray.getJSONObject(i).getString("loanNo")));
                                    dbb.addLoanTrx(loanInfo, "L", Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")), 2, trxId);
                                    // The alert total is the loan's repaid total plus this amount.
                                    // For example, 1200 + 300 shows 1500.
                                    BkashAlertItem loanAlert = new BkashAlertItem("\u098f\u0996\u09a8 \u098b\u09a3 \u09aa\u09b0\u09bf\u09b6\u09cb\u09a7",
                                            Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")),
                                            "\u09b8\u09b0\u09cd\u09ac\u09ae\u09cb\u099f \u09aa\u09b0\u09bf\u09b6\u09cb\u09a7\u09bf\u09a4 \u098b\u09a3",
                                            loanInfo.getTotalRepaid() + Integer.parseInt(distributionArray.getJSONObject(i).getString("amount")),
                                            label);
                                    alerts.add(loanAlert);
                                }
                            }
                        } catch (Exception e) {
                            AppUtil.showErrorDialog(MemberPortfolio.this, e.toString());
                        } finally {
                            dbb.close();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Sends one stored collection to the validation service asynchronously. Retrofit delivers the
     * callbacks on the Android main thread, so they can show dialogs directly. Because every
     * stored collection is sent, each response shows its own dialog, and most choices finish this
     * screen.
     */
    private void sendBkashCollection(int id, long RenneLiaId, String memNo, String voNo, String walletNo, int amount, String distribution, String trnDate, String colcDate) {
        bkashService.validateBkash(App.getApiKey(), App.getAppCode(), App.getVersionCode().toString(), RenneLiaId, BranchInfo.getCurrent().getBranchCode(), BranchInfo.getCurrent().getOrgNo(), voNo, memNo, walletNo, amount,
                trnDate, colcDate).enqueue(new Callback<BkashResponse>() {
            @Override
            public void onResponse(Call<BkashResponse> call, Response<BkashResponse> response) {
                // A successful HTTP 200 response is handled by the status in its body.
                if (response.isSuccessful() & response.code() == 200) {
                    loadingDialog.dismiss();
                    String responseTrxId = response.body().getTrxId();
                    switch (response.body().getStatus()) {
                        case 1:
                        case 307:
                            DbHelper db = new DbHelper(MemberPortfolio.this);
                            db.open();
                            // When a transaction with the response's trxId is already stored,
                            // recording is skipped entirely, including the row update.
                            if (!db.isTrxExists("", "", responseTrxId)) {
                                recordDistribution(id, RenneLiaId, response.body().getStatus(), memNo, voNo, distribution, "Done", "N/A", responseTrxId);
                            }
                            db.close();
                            // Okay opens the alert screen with every alert gathered so far, then
                            // finishes.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MemberPortfolio.this);
                            builder.setTitle("Success!");
                            builder.setMessage("Amount " + response.body().getAmount() + " found from the number " + response.body().getWallet());
                            builder.setCancelable(false);
                            builder.setPositiveButton("Okay", (dialog, which) -> {
                                dialog.dismiss();
                                Intent savingsAlertActIntent = new Intent(MemberPortfolio.this, BkashBanglaAlert.class);
                                savingsAlertActIntent.putParcelableArrayListExtra("bkash_bangla_Alert", alerts);
                                startActivity(savingsAlertActIntent);
                                finish();
                            });
                            builder.show();
                            break;
                        // Stored as Canceled with the service's own message and an empty
                        // transaction id.
                        case 101:
                            recordDistribution(id, RenneLiaId, response.body().getStatus(), memNo, voNo, distribution, "Canceled", response.body().getMessage(), "");
                            builder = new AlertDialog.Builder(MemberPortfolio.this);
                            builder.setTitle("Failed!");
                            builder.setMessage(response.body().getMessage());
                            builder.setCancelable(false);
                            builder.setPositiveButton("Okay", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            });
                            builder.show();
                            break;
                        // 304 and 305 are stored as Failed with fixed reasons, and their dialogs
                        // finish without opening the collection list.
                        case 304:
                            recordDistribution(id, RenneLiaId, response.body().getStatus(), memNo, voNo, distribution, "Failed", "Wallet not found", responseTrxId);
                            builder = new AlertDialog.Builder(MemberPortfolio.this);
                            builder.setTitle("304, Failed!");
                            builder.setMessage("bKash Wallet Number not found! Check the number and try again.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Okay", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            });
                            builder.show();
                            break;
                        case 305:
                            recordDistribution(id, RenneLiaId, response.body().getStatus(), memNo, voNo, distribution, "Failed", "Amount not found", responseTrxId);
                            builder = new AlertDialog.Builder(MemberPortfolio.this);
                            builder.setTitle("305, Failed!");
                            builder.setMessage("Amount not found! Check the amount and try again.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Okay", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            });
                            builder.show();
                            break;
                        // Stored as Pending, and Okay opens the collection list so it can be sent
                        // again later.
                        case 306:
                            recordDistribution(id, RenneLiaId, response.body().getStatus(), memNo, voNo, distribution, "Pending", "Con-current access", responseTrxId);
                            builder = new AlertDialog.Builder(MemberPortfolio.this);
                            builder.setTitle("306, Con-current access!");
                            builder.setMessage("Collection Save as Pending in bKash Collection Report.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Okay", (dialog, which) -> {
                                dialog.dismiss();
                                Intent bkashCollList = new Intent(MemberPortfolio.this, BkashCollList.class);
                                startActivity(bkashCollList);
                                finish();
                            });
                            builder.show();
                            break;
                        // Any other body status is recorded as 503, Pending.
                        default:
                            recordDistribution(id, RenneLiaId, 503, memNo, voNo, distribution, "Pending", "Service Unavailable", responseTrxId);
                            builder = new AlertDialog.Builder(MemberPortfolio.this);
                            builder.setTitle("503, Server Error!");
                            builder.setMessage("Collection Save as Pending in bKash Collection Report.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Okay", (dialog, which) -> {
                                dialog.dismiss();
                                Intent bkashCollList = new Intent(MemberPortfolio.this, BkashCollList.class);
                                startActivity(bkashCollList);
                                finish();
                            });
                            builder.show();
                            break;
                    }
                } else if (response.code() == 500) {
                    loadingDialog.dismiss();
                    recordDistribution(id, RenneLiaId, 503, memNo, voNo, distribution, "Pending", "Service Unavailable", "");
                    AlertDialog.Builder builder = new AlertDialog.Builder(MemberPortfolio.this);
                    builder.setTitle("500, Internal Server Error!");
                    builder.setMessage("Service Unavailable. Collection Save as Pending in bKash Collection Report.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Okay", (dialog, which) -> {
                        dialog.dismiss();
                        Intent bkashCollList = new Intent(MemberPortfolio.this, BkashCollList.class);
                        startActivity(bkashCollList);
                        finish();
                    });
                    builder.show();
                } else {
                    loadingDialog.dismiss();
                    recordDistribution(id, RenneLiaId, 503, memNo, voNo, distribution, "Pending", "Service Unavailable", MemberPortfolio.this.trxId);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MemberPortfolio.this);
                    builder.setTitle("Unknown Error!");
                    builder.setMessage("Service Unavailable/Unknown Server Error. Collection Save as Pending in bKash Collection Report.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Okay", (dialog, which) -> {
                        dialog.dismiss();
                        Intent bkashCollList = new Intent(MemberPortfolio.this, BkashCollList.class);
                        startActivity(bkashCollList);
                        finish();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<BkashResponse> call, Throwable t) {
                loadingDialog.dismiss();
                recordDistribution(id, RenneLiaId, 503, memNo, voNo, distribution, "Pending", "Service Unavailable", "");
                final String bKashError = t.toString();
                System.out.println("bKashError: " + bKashError);
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberPortfolio.this);
                builder.setTitle("503, Server Error!");
                builder.setMessage("Unknown Server Error. Collection Save as Pending in bKash Collection Report.");
                Log.d(TAG, "onFailure: " + t.toString());
                builder.setCancelable(false);
                builder.setPositiveButton("Okay", (dialog, which) -> {
                    dialog.dismiss();
                    Intent bkashCollList = new Intent(MemberPortfolio.this, BkashCollList.class);
                    startActivity(bkashCollList);
                    finish();
                });
                builder.show();
            }
        });
    }

    /**
     * Builds and sends the member summary and finishes the activity. The summary is built only
     * when the member's phone number is non-blank and the ledger for this VO and member has at
     * least one entry. Returns TRUE only in that case, and the caller relies on that to know
     * super.finish() has already run.
     */
    public Boolean saveDistributionReport() {
        Boolean ok = Boolean.FALSE;
        UserSession session = UserSession.getInstance();
        // A blank phone number after trimming skips the summary and returns FALSE.
        String phone = session.getPhoneNo().trim();
        if (phone.length() > 0) {
            DbHelper dbh = new DbHelper(this);
            dbh.open();
            BranchInfo branchInfo = dbh.getBranchInfo();
            ArrayList<LedgerEntry> ledger = dbh.getLedgerEntries(voNo, memberNo, 0);
            dbh.close();
            if (ledger.size() > 0) {
                ok = Boolean.TRUE;
                StringBuilder summary = new StringBuilder();
                StringBuilder accounts = new StringBuilder();
                StringBuilder latestDate = new StringBuilder();
                // buildSummary fills the three builders from the ledger entries; summary and
                // accounts are the texts sent below.
                LedgerEntry.buildSummary(ledger, summary, accounts, latestDate);
                // The summary goes out only when there is summary text. It is sent through the
                // current activity cast to SmsCallback, so that activity must implement
                // SmsCallback or the cast throws.
                if (summary.length() > 0)
                    ((SmsCallback) App.getCurrentActivity()).sendSms(branchInfo.getBranchCode(), session.getOfficerName(), branchInfo.getOrgNo(), voNo.toString(), memberNo.toString(), phone, summary.toString(), accounts.toString());
                // super.finish is called instead of finish, because this class's finish calls back
                // into this method.
                super.finish();
            }
        }
        return ok;
    }

    @Override
    public void finish() {
        // The printer is disconnected before closing, but only when it was created.
        if (printEnabled) printer.disconnect();
        // The summary step runs only when App has a current activity. If it returns TRUE it has
        // already called super.finish, so this call is skipped; in every other case the screen
        // closes here.
        if (!(App.hasCurrentActivity() && saveDistributionReport()))
            super.finish();
    }

    /**
     * Closes through finish, so the printer and summary steps run too.
     */
    public void onCancel(View vw) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_portfolio);
        // With false, the defaults from pref_data_sync are applied only the first time; the print
        // flag then falls back to false.
        PreferenceManager.setDefaultValues(App.getContext(), R.xml.pref_data_sync, false);
        printEnabled = PreferenceManager.getDefaultSharedPreferences(MemberPortfolio.this).getBoolean("pref_has_print_module", false);
        okButton = (Button) findViewById(R.id.okButton);
        if (!printEnabled) okButton.setVisibility(View.GONE);
        dateView = (TextView) findViewById(R.id.tdate);
        targetDateView = (TextView) findViewById(R.id.textTargetDate);
        memberNoView = (TextView) findViewById(R.id.textMemNo);
        memberNameView = (TextView) findViewById(R.id.textMemName);
        voView = (TextView) findViewById(R.id.textVO);
        collectionDateInput = (EditText) findViewById(R.id.bkashColcDateId);
        walletInput = (EditText) findViewById(R.id.bkashWalletId);
        amountInput = (EditText) findViewById(R.id.bkashAmountId);
        // The service interface is built from ApiClientProvider's client, and the connection
        // checker is built once and used on each submit.
        bkashService = ApiClientProvider.getApiClient().create(BkashValidationService.class);
        connectionChecker = new ConnectionChecker(MemberPortfolio.this);
        submitButton = (Button) findViewById(R.id.submitBtnId);
        loanListView = (ListView) findViewById(R.id.loanListViewId);
        dateView.setText(AppUtil.formatDate(AppUtil.todayMidnight(), "MMMM dd, yyyy"));
        // Not focusable, so tapping opens the picker below instead of the keyboard.
        collectionDateInput.setFocusable(false);
        collectionDateInput.setText(AppUtil.todayString());
        collectionDateInput.setOnClickListener(v -> {
            final Calendar calendar = Calendar.getInstance();
            // DatePicker months start at 0, as Calendar.set expects, so month index 2 formats as
            // 03 in yyyy-MM-dd.
            DatePickerDialog datePickerDialog = new DatePickerDialog(MemberPortfolio.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    cal.set(year, month, dayOfMonth, 0, 0, 0);
                    Date chosenDate = cal.getTime();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    collectionDateInput.setText(dateFormat.format(chosenDate));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            // Setting the max date to now stops future collection dates from being chosen.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        });
        Intent thisAct = getIntent();
        voNo = thisAct.getLongExtra("net.rennelia.brac.bmfpo.P8.VONO", 0L);
        memberNo = thisAct.getLongExtra("net.rennelia.brac.bmfpo.P8.MEMNO", 0L);
        // Runs here and again in onResume, so on first start the data is loaded twice.
        loadLoanData();
        if (printEnabled) {
            // Opened only when printing is enabled; the handler gets its toast messages.
            printer = new PrinterConnection(MemberPortfolio.this, handler);
            printer.open();
        }
        // Builds the distribution from the rows, validates the form, then either verifies online
        // or offers an offline Pending save.
        submitButton.setOnClickListener(v -> {
            JSONObject distributionObject = new JSONObject();
            JSONArray loanTypeObject = new JSONArray();
            distributionJson = "";
            totalDistributed = 0;
            TextView gloanNo = null;
            EditText loanAmount = null;
            // Reads each row's view by position. Rows without an amount field or with an empty
            // amount are left out of both the sum and the JSON.
            for (int i = 0; i < loanListView.getAdapter().getCount(); i++) {
                View row = loanListView.getChildAt(i);
                if (row.findViewById(R.id.loanAmountId) != null) {
                    gloanNo = (TextView) row.findViewById(R.id.loanNoId);
                    loanAmount = (EditText) row.findViewById(R.id.loanAmountId);
                    if (!loanAmount.getText().toString().isEmpty()) {
                        // The amounts are summed as ints. For example, 300 and 200 give a
                        // totalDistributed of 500.
                        totalDistributed = totalDistributed + Integer.parseInt(loanAmount.getText().toString());
                        JSONObject loanTypeDetailsObject = new JSONObject();
                        try {
                            loanTypeDetailsObject.put("loanNo", gloanNo.getText().toString());
                            loanTypeDetailsObject.put("amount", loanAmount.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loanTypeObject.put(loanTypeDetailsObject);
                    }
                }
            }
            // The last amount field seen receives the mismatch error below.
            EditText loanNoAmount = loanAmount;
            try {
                distributionObject.put("Distribution", loanTypeObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            distributionJson = distributionObject.toString();
            // collectedAmount is set before validation so the mismatch check can compare it.
            if (!amountInput.getText().toString().isEmpty()) {
                collectedAmount = Integer.parseInt(amountInput.getText().toString());
            }
            // Checks run in order: wallet length, empty amount, amount below 1, then sum mismatch.
            // For example, an amount of 500 against rows of 300 and 150 (450) fails only the last
            // check.
            if (walletInput.getText().toString().length() < 11) {
                walletInput.setError("Type a valid wallet Number.");
                walletInput.requestFocus();
            } else if (amountInput.getText().toString().isEmpty()) {
                amountInput.setError("Amount Can't Empty!");
                amountInput.requestFocus();
            } else if (Integer.parseInt(amountInput.getText().toString()) < 1) {
                amountInput.setError("Amount Should be greater than 0!");
                amountInput.requestFocus();
            } else if (collectedAmount != totalDistributed) {
                loanNoAmount.setError("Amount Not Matched!");
                loanNoAmount.requestFocus();
            } else {
                if (connectionChecker.isOnline()) {
                    // A new id built from the org number labels the row saved for this submit.
                    long RenneLiaId = AppUtil.buildId(BranchInfo.getCurrent().getOrgNo());
                    saveBkashCollection(RenneLiaId, 11);
                    ArrayList<BkashCollItem> bkashCollItems = new ArrayList<>();
                    ACProgressFlower.Builder loadingDialogBuilder = new ACProgressFlower.Builder(MemberPortfolio.this);
                    loadingDialogBuilder.direction(100);
                    loadingDialogBuilder.themeColor(Color.WHITE);
                    loadingDialogBuilder.text("Verify..");
                    loadingDialogBuilder.fadeColor(Color.DKGRAY);
                    loadingDialog = loadingDialogBuilder.build();
                    loadingDialog.show();
                    DbHelper db = new DbHelper(MemberPortfolio.this);
                    db.open();
                    Log.d(TAG, "walletNumber: " + String.valueOf(walletInput.getText().toString()));
                    bkashCollItems.addAll(db.getAllBkashCollections());
                    db.close();
                    // every stored collection is sent for verification, not only the new one
                    for (int j = 0; j < bkashCollItems.size(); j++) {
                        BkashCollItem bkashCollItem = bkashCollItems.get(j);
                        long renneLiaId = bkashCollItem.getRenneLiaId();
                        String memNo = bkashCollItem.getMemNo();
                        String vono = bkashCollItem.getVoNo();
                        String walletNo = bkashCollItem.getWalletNo();
                        String trnDate = bkashCollItem.getTrnDate();
                        String distribution = bkashCollItem.getDetailsJson();
                        String colcDate = bkashCollItem.getColcDate();
                        int amount = bkashCollItem.getAmount();
                        int id = bkashCollItem.getId();
                        sendBkashCollection(id, renneLiaId, memNo, vono, walletNo, amount, distribution, trnDate, colcDate);
                    }
                } else {
                    // Offline: Okay saves the collection as Pending with Sl 10, which opens the
                    // list and finishes; Cancel leaves the form as it is.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("No Internet!");
                    builder.setMessage("Collection's Save as Pending in bKash Collection Report.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Okay", (dialog, which) -> {
                        dialog.dismiss();
                        long RenneLiaId = AppUtil.buildId(BranchInfo.getCurrent().getOrgNo());
                        saveBkashCollection(RenneLiaId, 10);
                    });
                    builder.setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * printer exists only when printing is enabled, and the OK button is hidden otherwise. busy
     * stops a second print from starting.
     */
    public void onOk(View vw) {
        if (printer.getState() == PrinterConnection.STATE_CONNECTED && !busy) {
            printMiniStatement(printer);
        }
    }

    @Override
    protected void onResume() {
        // The data is reloaded on every resume. The memberSession field refreshed here is the one
        // read by saveBkashCollection().
        super.onResume();
        loadLoanData();
        DbHelper dbh = new DbHelper(this);
        dbh.open();
        memberSession = dbh.getMember(voNo, memberNo);
        dbh.close();
    }

    @Override
    protected void onDestroy() {
        // A screen rebuilt after rotation opens its own connection, so this one is released here
        if (printEnabled) printer.disconnect();
        super.onDestroy();
    }
}
