/*
 * Shows one member's loans and savings, opens a balance check for a tapped row and, when a print
 * module is enabled in preferences, prints a mini statement through a PrinterConnection. onCreate
 * reads the VO and member numbers from the intent, calls loadLoans and opens the printer; onResume
 * calls loadLoans again. loadLoans publishes the member as the static UserSession instance, and
 * onItemClick and sendPendingSms read it back. The printer reports to the activity through the
 * Handler. The finish override disconnects the printer and may hand a pending ledger summary to
 * the current activity's SmsCallback before the screen closes.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

import net.rennelia.brac.bmfpoerptup.l.BranchInfo;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.LedgerEntry;
import net.rennelia.brac.bmfpoerptup.l.ListItem;
import net.rennelia.brac.bmfpoerptup.l.LoanInfo;
import net.rennelia.brac.bmfpoerptup.l.UserSession;
import net.rennelia.brac.bmfpoerptup.util.PrinterConnection;
import net.rennelia.brac.bmfpoerptup.util.ReceiptWriter;
import net.rennelia.brac.bmfpoerptup.network.SmsCallback;

public class MempfActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Created only when hasPrintModule is true, in onCreate after loadLoans.
     */
    PrinterConnection printer;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper. Field
     * initialisers run while the activity is constructed on the main thread, so handleMessage runs
     * there and may show toasts.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The what codes and the bundle key must match the ones PrinterConnection sends; other
            // codes are ignored.
            switch (msg.what) {
                case 100: // printer state changed
                    break;
                case 111: // message from the printer connection to show
                    String toast = msg.getData().getString("net.rennelia.brac.bmfpo.P8.TOAST");
                    Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    Button okButton;
    TextView dateView, targetDateView, memNoView, memNameView, voView;
    ListView listView;
    Boolean hasPrintModule = false;
    Long vono = null, memNo = null;
    /**
     * Set at the start of printMiniStatement and cleared after its try/catch; onOk skips a new
     * print while it is true.
     */
    boolean printing = false;

    /**
     * Reads branch, VO and statement data and closes the database before any printer output. It
     * then writes header lines with raw printer styles, a table drawn by ReceiptWriter at fixed x
     * positions, the totals and a footer. Any exception, including a missing asset or missing map
     * entries, ends the job with an error dialog. Because printing is reset after the catch, a
     * failed print does not block later ones.
     */
    private void printMiniStatement(PrinterConnection printer) {
        printing = true;
        try {
            DbHelper dbHelper = new DbHelper(this);
            dbHelper.open();
            BranchInfo branch = dbHelper.getBranchInfo();
            ListItem vo = dbHelper.getVoItem(vono);
            // The member number is parsed from the on-screen text set by loadLoans. An empty or
            // non-numeric text throws, and the catch below handles it.
            HashMap<String, String[]> mini = dbHelper.getMiniStatement(vono, Long.valueOf(memNoView.getText().toString()));
            dbHelper.close();

            printer.beginJob();
            printer.setStyle(8);
            printer.setBold();
            String text = "MINI STATEMENT\n";
            printer.write(text.getBytes());
            printer.setStyle(128);
            printer.setTextSize(2);
            text = "As on " + AppUtil.localDateString() + "\n";
            printer.write(text.getBytes());
            printer.setStyle(0);
            printer.setTextSize(2);
            printer.setBold();
            text = "Branch: " + branch.getBranchName() + " - " + branch.getBranchCode() + "\n";
            printer.write(text.getBytes());
            printer.setNormal();
            // The format gives a 42-character line: 4 for "CO: ", 21 for the left-justified name,
            // 1 for the space and 16 for "Mob: " right-justified. For example, a 10-character name
            // is followed by 11 pad spaces. Longer names are not cut, so they widen the line.
            text = String.format("CO: %-21s %16s\n", branch.getCoName(), "Mob: ");
            printer.write(text.getBytes());

            // The same 42-character layout: 4 + 4 for the VO number + 1 + 33 for the
            // right-justified VO name.
            text = String.format("VO: %-4s %33s\n", vono, vo.getName());
            printer.write(text.getBytes());

            // The same width: 8 for "Member: " + 6 + 1 + 27.
            text = String.format("Member: %-6s %27s\n", memNoView.getText(), memNameView.getText());
            printer.write(text.getBytes());

            ReceiptWriter writer = new ReceiptWriter(printer);

            // Column positions: date 48, loan 1 188, loan 2 284, savings 383
            writer.printRule();
            // This header row is printed before setFont, so it uses ReceiptWriter's starting font;
            // only the rows below use the asset font.
            writer.printColumn("তারিখ", 48, Paint.Align.CENTER);
            writer.printColumn("ঋণ-১", 188, Paint.Align.RIGHT);
            writer.printColumn("ঋণ-২", 284, Paint.Align.RIGHT);
            writer.printColumn("সঞ্চয়", 383, Paint.Align.RIGHT);
            writer.endLine();

            writer.setFont(Typeface.createFromAsset(getAssets(), "fonts/kalpurushANSI.ttf"));

            writer.printRule();
            // The TreeMap orders keys as strings, so rows print in lexicographic key order. That
            // is chronological only if the key format sorts that way. The "H" and "B" entries
            // carry the loan labels and totals and are skipped in this loop.
            TreeMap<String, String[]> sorted = new TreeMap<>(mini);
            Set<String> keys = sorted.keySet();
            for (String dateStr : keys) {
                if (dateStr.equals("H") || dateStr.equals("B")) continue;
                // Each row array must hold at least four values: date, loan 1, loan 2 and savings.
                String[] values = mini.get(dateStr);
                writer.printColumn(values[0], 48, Paint.Align.CENTER);
                writer.printColumn(values[1], 188, Paint.Align.RIGHT);
                writer.printColumn(values[2], 284, Paint.Align.RIGHT);
                writer.printColumn(values[3], 383, Paint.Align.RIGHT);
                writer.endLine();
            }
            writer.printRule();
            writer.endLine();

            writer.feed(22);

            // Both "H" and "B" must be present, or this throws and the catch shows the error. Each
            // loan total prints only when its label in header is non-empty, while the savings
            // total always prints.
            String[] header = mini.get("H");
            String[] body = mini.get("B");
            if (header[1].length() > 0) {
                writer.printColumn("ঋণ-১ " + header[1] + " মোট আদায়:",
                        284, Paint.Align.RIGHT);
                writer.printColumn(body[1], 383, Paint.Align.RIGHT);
                writer.endLine();
            }
            if (header[2].length() > 0) {
                writer.printColumn("ঋণ-২ " + header[2] + " মোট আদায়:",
                        284, Paint.Align.RIGHT);
                writer.printColumn(body[2], 383, Paint.Align.RIGHT);
                writer.endLine();
            }
            writer.printColumn("মোট সঞ্চয়:",
                    284, Paint.Align.RIGHT);
            writer.printColumn(body[3], 383, Paint.Align.RIGHT);
            writer.endLine();
            writer.printRule();
            writer.endLine();

            writer.printFooter(
                    "এক্সাম্পল কর্মসূচির সাথে থাকার জন্য আপনাকে ধন্যবাদ। " +
                            "ভবিষ্যত রেফারেন্সের জন্য রশিদটি সংরক্ষন করুন।"
            );
        } catch (Exception ex) {
            AppUtil.showErrorDialog(this, ex.toString());
        }
        printing = false;
    }

    /**
     * Runs from both onCreate and onResume, so opening the screen queries twice and returning from
     * the balance check refreshes the rows. setInstance replaces the shared session that
     * onItemClick's savings branch and sendPendingSms read.
     */
    private void loadLoans() {
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        UserSession currentSession = dbHelper.getMember(vono, memNo);
        UserSession.setInstance(currentSession);
        ArrayList<HashMap<String, String>> loans = dbHelper.getLoanRows(vono, memNo);
        dbHelper.close();

        // currentSession is used without a null check, so getMember must return a member for this
        // VO and member number.
        targetDateView.setText(AppUtil.formatDate(currentSession.getTargetDate(), "MMMM dd, yyyy"));
        memNoView.setText(memNo.toString());
        voView.setText(vono.toString());
        memNameView.setText(currentSession.getMemberName());
        // Keys must match the maps from getLoanRows. onItemClick relies on [LoanNo].
        String[] myColumns = {"[ProductSymbol]", "[LoanNo]", "[TargetAmtLoan]", "[ReceAmt]", "[StName]", "[ODText]", "[ODAmt]"};

        // Each view takes the value of the key at the same position in myColumns.
        int[] myFields = new int[]{R.id.textLSym, R.id.textDesc, R.id.textTarget, R.id.textYTR, R.id.textType, R.id.textODText, R.id.textODAmt};

        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), loans, R.layout.memberpf_row, myColumns, myFields);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Returns true only when the member has a non-blank phone number and ledger rows. In that case
     * it closes the screen itself through super.finish and, if buildSummary produced text, sends
     * it through the current activity's SmsCallback. With a blank phone or no ledger rows it
     * returns false and leaves closing to the caller.
     */
    public Boolean sendPendingSms() {
        Boolean pending = false;
        UserSession session = UserSession.getInstance();

        // Trimmed, so a phone number of only spaces counts as absent.
        String phone = session.getPhoneNo().trim();
        if (phone.length() > 0) {
            DbHelper dbHelper = new DbHelper(this);
            dbHelper.open();
            BranchInfo branch = dbHelper.getBranchInfo();
            ArrayList<LedgerEntry> ledger = dbHelper.getLedgerEntries(vono, memNo, 0);
            dbHelper.close();

            if(ledger.size() > 0){
                pending = true;
                StringBuilder summary = new StringBuilder();
                StringBuilder accounts = new StringBuilder();
                // buildSummary fills summary and accounts; the third builder is discarded.
                LedgerEntry.buildSummary(ledger, summary, accounts, new StringBuilder());
                if(summary.length() > 0){
                    // The cast throws ClassCastException unless the current activity implements
                    // SmsCallback.
                    SmsCallback callback = (SmsCallback) App.getCurrentActivity();
                    callback.sendSms(branch.getBranchName(), session.getOfficerName(), branch.getOrgNo(),
                            vono.toString(), memNo.toString(),
                            phone, summary.toString(), accounts.toString());
                }
                // super.finish is used because this class's finish would call sendPendingSms
                // again.
                super.finish();
            }
        }
        return pending;
    }

    /**
     * The || short-circuits, so sendPendingSms runs only when a current activity exists. When it
     * returns true, it has already finished the screen, so super.finish is not called twice.
     */
    @Override
    public void finish() {
        if (hasPrintModule) {
            printer.disconnect();
        }
        if(!App.hasCurrentActivity() || !sendPendingSms()){
            super.finish();
        }
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mempf);

        // With readAgain false, the XML defaults are applied only if they have not been applied
        // before.
        PreferenceManager.setDefaultValues(App.getContext(), R.xml.pref_data_sync, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        hasPrintModule = preferences.getBoolean("pref_has_print_module", false);

        okButton = (Button) findViewById(R.id.okButton);
        if (!hasPrintModule) {
            okButton.setVisibility(View.GONE);
        }

        dateView = (TextView) findViewById(R.id.tdate);
        targetDateView = (TextView) findViewById(R.id.textTargetDate);
        memNoView = (TextView) findViewById(R.id.textMemNo);
        memNameView = (TextView) findViewById(R.id.textMemName);
        voView = (TextView) findViewById(R.id.textVO);
        listView = (ListView) findViewById(R.id.lstView);

        dateView.setText(AppUtil.formatDate(AppUtil.todayMidnight(), "MMMM dd, yyyy"));

        Intent intent = getIntent();
        // A missing extra gives 0, not null, so loadLoans always gets numbers to call toString on.
        vono = intent.getLongExtra("net.rennelia.brac.bmfpo.P8.VONO", 0);
        memNo = intent.getLongExtra("net.rennelia.brac.bmfpo.P8.MEMNO", 0);
        loadLoans();
        // The connection opens after the rows are loaded, and it reports back through handler.
        if (hasPrintModule) {
            printer = new PrinterConnection(this, handler);
            printer.open();
        }
    }

    /**
     * A "Savings" row opens the balance check with option 0 and the session's savings balance. Any
     * other row's "[LoanNo]" is parsed as an int, which throws on a non-numeric value. That loan
     * is loaded, marked as selected, and sent with option 1 and its balance.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, String> p = (HashMap) parent.getItemAtPosition(position);
        String loanNoInfo = p.get("[LoanNo]");
        Intent bcheckActivity = new Intent(this, BCheckActivity.class);
        Integer balance;
        if (loanNoInfo.equals("Savings")) {
            bcheckActivity.putExtra("net.rennelia.brac.bmfpo.P8.TRANSACTION_OPTION", 0);
            balance = UserSession.getInstance().getSavingsBalance();
        } else {
            Integer loanNo = Integer.parseInt(loanNoInfo);
            DbHelper dbHelper = new DbHelper(this);
            dbHelper.open();
            LoanInfo loanInfo = dbHelper.getLoan(loanNo);
            // The loan is selected for GRepayActivity, which the balance check opens.
            LoanInfo.setSelected(loanInfo);
            dbHelper.close();
            bcheckActivity.putExtra("net.rennelia.brac.bmfpo.P8.TRANSACTION_OPTION", 1);
            balance = loanInfo.getBalance();
        }
        bcheckActivity.putExtra("net.rennelia.brac.bmfpo.BCHECK_BALANCE", balance);
        startActivity(bcheckActivity);
    }

    /**
     * The tap does nothing unless the printer reports STATE_CONNECTED; printing drops a tap while
     * a job is marked as running.
     */
    public void onOk(View view) {
        if (printer.getState() == PrinterConnection.STATE_CONNECTED) {
            if (printing) return;
            printMiniStatement(printer);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadLoans();
    }

    @Override
    protected void onDestroy() {
        // A screen rebuilt after rotation opens its own connection, so this one is released here
        if (hasPrintModule) printer.disconnect();
        super.onDestroy();
    }
}
