/*
 * Lists the stored W.P. transactions with their total and lets the user act on each one. A tap
 * loads the member and the savings or loan balance and opens BCheckResultActivity for a result
 * with request code 2, and an OK result posts that transaction. A long press asks whether to
 * delete it. selectedId carries the tapped row's [_id] from the click handlers to deleteRecord and
 * onActivityResult. loadList rebuilds the list in onCreate, in onResume and after a delete, and
 * onOk opens WPVOActivity for a new entry.
 */
package net.rennelia.brac.bmfpoerptup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.LoanInfo;
import net.rennelia.brac.bmfpoerptup.l.UserSession;

public class WPTransActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String logTag = WPTransActivity.class.getSimpleName();
    ListView listView;
    TextView textTotal;
    Button okButton;
    /**
     * Row id of the last tapped or long-pressed transaction, and 0 until one is chosen.
     */
    Integer selectedId = 0;

    /**
     * Deletes the row in selectedId and then reloads the list. Any exception is shown in an error
     * dialog.
     */
    private void deleteRecord() {
        DbHelper db = null;
        try {
            db = new DbHelper(this);
            db.open();

            db.deleteWPTransaction(selectedId);
            // Closed before loadList, which opens its own connection.
            db.close();

            // already closed
            db = null;

            loadList();
            AppUtil.playSuccessSound(this);

        } catch (Exception e) {
            AppUtil.showErrorDialog(this, e.toString());
        } finally {
            if(db != null)
                db.close();
        }
    }

    /**
     * Reads the rows and the total in one open connection, then binds the rows to wptrans_row.
     * Both listeners are attached again on every call, with this activity as the handler.
     */
    private void loadList() {
        DbHelper db = new DbHelper(this);
        db.open();
        ArrayList<HashMap<String, String>> rows = db.getWPTransactions();
        Integer total = db.getWPTotal();
        db.close();

        // Keys keep their brackets and pair by position with the view ids below, for example
        // [ColcAmt] fills textAmt.
        String[] from = new String[]{
                "[OrgNo]",
                "[OrgMemNo]",
                "[MemberName]",
                "[ColcDate]",
                "[LoanNo]",
                "[ColcAmt]"};

        int[] to = new int[]{
                R.id.textVONo,
                R.id.textMemNo,
                R.id.textMemName,
                R.id.textDate,
                R.id.textLoanNo,
                R.id.textAmt};


        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), rows, R.layout.wptrans_row, from, to);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        textTotal.setText("Total W.P. Amount: " + total);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult\n"
                + "requestCode="+requestCode
                +"\n"
                +"resultCode: "+resultCode
                +"\n"
                +"Id: "+selectedId);


        // 2 is the request code of the balance check started from onItemClick
        if (requestCode != 2 || resultCode != RESULT_OK)
            return;

        // Posts the row chosen in onItemClick through selectedId, and a failure shows its text in
        // a dialog. The list is not reloaded here because onResume runs after this method.
        DbHelper db = null;
        try {
            db = new DbHelper(this);
            db.open();
            db.postWPTransaction(selectedId);

            AppUtil.playSuccessSound(this);
            db.close();
            Log.d(logTag, "Successfully written");

        } catch (Exception e) {
            AppUtil.showErrorDialog(this, e.toString());
        } finally {
            if(db != null)
                db.close();
        }
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wptrans);

        okButton = (Button) findViewById(R.id.okButton);
        // The shared OK button is relabeled New..., and onOk opens WPVOActivity.
        okButton.setText("New...");

        textTotal = (TextView) findViewById(R.id.textTotal);

        listView = (ListView) findViewById(R.id.lstView);
        // onResume calls loadList again, so the list loads twice on first start.
        loadList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedId =Integer.parseInt(((HashMap<String, String>) listView.getItemAtPosition(i)).get("[_id]").toString());
        Log.d(logTag, "Id in itemclick: "+selectedId.toString());

        Long organizationNo = Long.parseLong(((HashMap<String, String>) listView.getItemAtPosition(i)).get("[OrgNo]").toString());
        Long memberNo = Long.valueOf(((HashMap<String, String>) listView.getItemAtPosition(i)).get("[OrgMemNo]").toString());
        String session = ((HashMap<String, String>) listView.getItemAtPosition(i)).get("[LoanNo]").toString();


        DbHelper db = new DbHelper(this);
        db.open();
        UserSession member = db.getMember(organizationNo, memberNo);
        db.close();

        // Installed as the current UserSession before the branch, so getSavingsBalance below reads
        // this member's balance.
        UserSession.setInstance(member);

        Intent intent = new Intent(this, BCheckResultActivity.class);
        Integer balance;

        // LoanNo holds either Savings or a loan number. For example, Savings sends option 0 with
        // the member's savings balance, while 12 loads loan 12, selects it, and sends option 1
        // with that loan's balance.
        if(session.equals("Savings")) {
            intent.putExtra("net.rennelia.brac.bmfpo.P8.TRANSACTION_OPTION", 0);
            balance = UserSession.getInstance().getSavingsBalance();
        } else {
            db = new DbHelper(this);
            db.open();
            LoanInfo loan = db.getLoan(Integer.parseInt(session));
            LoanInfo.setSelected(loan);
            db.close();

            intent.putExtra("net.rennelia.brac.bmfpo.P8.TRANSACTION_OPTION", 1);
            balance = loan.getBalance();
        }

        intent.putExtra("net.rennelia.brac.bmfpo.BCHECK_BALANCE", balance);

        // Request code 2 is the value onActivityResult checks before posting.
        startActivityForResult(intent, 2);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedId =Integer.parseInt(((HashMap<String, String>) listView.getItemAtPosition(i)).get("[_id]").toString());

        Long organizationNo = Long.parseLong(((HashMap<String, String>) listView.getItemAtPosition(i)).get("[OrgNo]").toString());
        // Kept as text because it is only shown in the message.
        String memberNo = ((HashMap<String, String>) listView.getItemAtPosition(i)).get("[OrgMemNo]").toString();
        String session = ((HashMap<String, String>) listView.getItemAtPosition(i)).get("[LoanNo]").toString();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    deleteRecord();
                dialog.dismiss();
            }
        };

        AppUtil.playErrorSound(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_warrning_dialog)
                .setMessage("Do you want ot delete this record? \nOrganization: " + organizationNo + "\nMember No.: " + memberNo + "\nLoan#/Savings: " + session)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener)
                .show();

        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    public void onOk(View view) {
        Intent newTransaction = new Intent(this, WPVOActivity.class);
        startActivity(newTransaction);
    }

    @Override
    protected void onResume() {
        // Reloads so that rows added on other screens appear when this screen comes back to the
        // front.
        super.onResume();
        loadList();
    }

}
