/*
 * Lists SMS records with their send status and, after confirmation, sends every queued message.
 * onResume calls populateList, which reloads pendingSms and branchInfo from the database and
 * colours each row by its status text. The send button shows only when the static pendingByVo map
 * has entries. onOk, if online, runs sendAllPending, which builds a ledger summary for each
 * pendingByVo entry and passes it to the current activity's SmsCallback. branchInfo is set only by
 * populateList, so a send needs onResume to have run first.
 */
package net.rennelia.brac.bmfpoerptup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.l.BranchInfo;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.LedgerEntry;
import net.rennelia.brac.bmfpoerptup.network.InternetChecker;
import net.rennelia.brac.bmfpoerptup.network.SmsCallback;

public class SMSReportActivity extends BaseActivity {

    TextView statusView;
    Button sendButton;


    /**
     * Static, so it is shared by every instance and replaced on each populateList.
     */
    public static ArrayList<HashMap<String, String>> pendingSms = null;
    /**
     * Static map whose values are arrays of org number, member number and phone. This class only
     * reads it and never adds or removes entries.
     */
    public static HashMap<String, String[]> pendingByVo = new HashMap<>();

    ListView listView = null;
    BranchInfo branchInfo = null;

    @SuppressLint("SetTextI18n")
    private void populateList() {

        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        pendingSms = dbHelper.loadSmsPending();
        branchInfo = dbHelper.getBranchInfo();
        dbHelper.close();

        // Visibility follows pendingByVo, not the rows just loaded, so the button can show while
        // the list is empty, or hide while rows are pending.
        if(pendingByVo.size() > 0){
            sendButton.setVisibility(View.VISIBLE);
        }
        else {
            sendButton.setVisibility(View.GONE);
        }

        String[] myColumns = {"[OrgNo]", "[OrgMemNo]", "[MemberName]", "[PhoneNo]", "[ColcAmt]", "[ColcFor]", "[SMSStatus]"};

        int[] myFields = new int[]{R.id.textOrgNo, R.id.textOrgMemNo, R.id.textOrgMemName, R.id.textPhone, R.id.textAmount, R.id.textType, R.id.textStatus};

        // getView calls super first so the status view already holds this row's text. Every branch
        // sets a background, which overwrites any colour left on a recycled view.
        SimpleAdapter adapter = new SimpleAdapter(this, pendingSms, R.layout.sms_report_row, myColumns, myFields) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The field is overwritten on each row render and ends up holding the view of
                // whichever row was drawn last.
                statusView = (TextView) view.findViewById(R.id.textStatus);
                if (statusView.getText().equals("Pending")) {
                    view.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else if (statusView.getText().equals("Sent")) {
                    view.setBackgroundColor(getResources().getColor(R.color.LightGreen));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.report_background));
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each pendingByVo entry holds org number, member number and phone. Only entries with ledger
     * rows and a non-empty summary are queued and counted. Any exception stops the loop and shows
     * its message, and the database is closed in finally. Returns true when something was queued.
     */
    public Boolean sendAllPending() {
        Integer count = 0;
        // The cast and the database open run before the try, so a ClassCastException here leaves
        // this method without the dialog or the finally.
        SmsCallback callback = (SmsCallback) App.getCurrentActivity();
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();

        try {
            for (String[] info : pendingByVo.values()) {

                String orgNo = info[0];
                String orgMemNo = info[1];
                String phoneNo = info[2];

                // A non-numeric org or member number throws NumberFormatException. That ends the
                // whole loop through the catch, and entries after it are not sent.
                ArrayList<LedgerEntry> ledger = dbHelper.getLedgerEntries(Long.valueOf(orgNo), Long.valueOf(orgMemNo), 0);
                if (ledger.size() > 0) {
                    // The first ledger row's label goes in the argument where MempfActivity passes
                    // the officer name.
                    String friendlyName = ledger.get(0).getLabel();
                    StringBuilder summary = new StringBuilder();
                    StringBuilder accounts = new StringBuilder();
                    LedgerEntry.buildSummary(ledger, summary, accounts, new StringBuilder());
                    if (summary.length() > 0) {
                        // branchInfo comes from populateList; if it is still null, this throws and
                        // the catch reports it.
                        callback.sendSms(branchInfo.getBranchName(), friendlyName, branchInfo.getOrgNo(),
                                orgNo, orgMemNo,
                                phoneNo, summary.toString(),accounts.toString());
                        count++;
                    }
                }
            }
            // count also stays 0 when pendingByVo is empty, so that case shows the same dialog.
            if (count == 0) {
                AppUtil.showErrorDialog(this, "No Pending SMS !!!");
            }
            return count > 0;
        } catch (Exception ex) {
            AppUtil.showErrorDialog(this, ex.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsreport);

        sendButton = (Button) findViewById(R.id.okButton);
        sendButton.setText("Send All Pending SMS");
        listView = (ListView) findViewById(R.id.listViewSMS);

        setTitle("SMS Send Status");
    }

    /**
     * Asks for confirmation. On yes while online, it sends, then finishes and restarts with the
     * same intent to reload, unless nothing was sent. Offline, it only shows a toast and sends
     * nothing.
     */
    public void onOk(View view) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Connectivity is checked when Yes is tapped, not when the dialog opens.
                        if(InternetChecker.isOnline(getApplicationContext())){
                        // the screen stays while its error dialog is shown
                        if (sendAllPending()) {
                            finish();
                            startActivity(getIntent());
                        }
                        } else{
                            Toast.makeText(getApplicationContext(), "Please check your internet connection!!", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    default:
                        break;
                }
                // Every button path ends here, including the one that has already called finish.
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SEND SMS")
                .setMessage("Do you want to send all pending SMS's?")
                .setCancelable(false)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .show();
    }

    /**
     * These three lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * The list is rebuilt on every resume, including the restart after a successful send.
     */
    @Override
    protected void onResume() {
        super.onResume();
        populateList();
    }
}
