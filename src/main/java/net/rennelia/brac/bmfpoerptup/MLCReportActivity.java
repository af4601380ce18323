/*
 * Shows the collection history of one loan under a header with the branch, VO, member, loan
 * number, disbursement date and disbursement amount. onCreate binds the views, hides the OK button
 * and reads the loan number from the intent. It then calls loadLoanCollections, which fetches the
 * loan first because the VO and member lookups need the loan's numbers. The collection rows are
 * summed, a total row is appended, and the list is bound to a SimpleAdapter.
 */
package net.rennelia.brac.bmfpoerptup;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.l.BranchInfo;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.ListItem;
import net.rennelia.brac.bmfpoerptup.l.LoanInfo;
import net.rennelia.brac.bmfpoerptup.l.UserSession;

public class MLCReportActivity extends BaseActivity {

    private static final String TAG = MLCReportActivity.class.getSimpleName();

    //##############################################################################################
    //region Variables

    Button okButton;
    TextView branchNameView, voNameView, memberView, loanNoView;
    TextView disbDateView, disbAmountView;

    ListView listView;
    ArrayList<HashMap<String, String>> rows = null;
    /**
     * Stays 0 when the intent carries no loan-number extra. loadLoanCollections is then called
     * with 0.
     */
    int loanNo;

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region Accessory methods

    private void loadLoanCollections(int loanNo) {

        // The loan must be read first because getVoItem and getMember take the VO and member
        // numbers stored on it. All reads finish before close().
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        BranchInfo branchInfo = dbHelper.getBranchInfo();
        LoanInfo loanInfo = dbHelper.getLoan(loanNo);
        ListItem voInfo = dbHelper.getVoItem(loanInfo.getVoNo());
        UserSession userSession = dbHelper.getMember(loanInfo.getVoNo(), loanInfo.getMemberNo());
        rows = dbHelper.getLoanCollections(loanNo);
        dbHelper.close();

        // Every "[ColcAmt]" value must parse as an int, or parseInt throws. For example, rows of
        // 500 and 300 give colctot = 800. The sum runs before the total row is added, so "Total:
        // 800" is never parsed.
        int colctot = 0;
        for (int i = 0; i < rows.size(); i++) {
            colctot += Integer.parseInt(rows.get(i).get("[ColcAmt]"));
        }

        //Display data
        branchNameView.setText(branchInfo.getBranchCode() + " - " + branchInfo.getBranchName());
        voNameView.setText(voInfo.getId() + " - " + voInfo.getName());
        memberView.setText("Member: " + userSession.getMemberNo() + " - " + userSession.getMemberName());
        loanNoView.setText("Loan#: " + Integer.toString(loanNo));
        // The disbursement date is shown in a pattern such as "Jan 05, 2024".
        disbDateView.setText("Date: " + AppUtil.formatDate(loanInfo.getDisbDate(), "MMM dd, yyyy"));
        disbAmountView.setText("Disb. Amount: " + loanInfo.getDisbAmount().toString());

        //Add total row
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("[ColcDate]", " ");
        map.put("[TargetAmtLoan]", " ");
        map.put("[ColcAmt]", "Total: " + colctot);
        rows.add(map);

        // from and to pair up by position. "[TargetAmtLoan]" fills textTargetAmt, and
        // "[ColcMethod]" fills textPayMode.
        String[] from = {"[ColcDate]", "[TargetAmtLoan]", "[ColcAmt]", "[ColcMethod]"};
        int[] to = {R.id.textColcDate, R.id.textTargetAmt, R.id.textColcAmt, R.id.textPayMode};

        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), rows, R.layout.mlcreport_row, from, to);
        listView.setAdapter(adapter);
    }

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region View click listeners

    public void onCancel(View v) {
        finish();
    }

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region Activity overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mem_loan_colc_rep);

        branchNameView = (TextView) findViewById(R.id.textBranchName);
        voNameView = (TextView) findViewById(R.id.textVOName);
        memberView = (TextView) findViewById(R.id.textMem);
        loanNoView = (TextView) findViewById(R.id.textLoanNo);
        disbDateView = (TextView) findViewById(R.id.textDisbDate);
        disbAmountView = (TextView) findViewById(R.id.textDisbAmt);
        listView = (ListView) findViewById(R.id.listViewMLR);

        //Arrangement for ok button
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setVisibility(View.GONE);

        // The same key is used by GRepayActivity.onReport, and it is read here as an int.
        if (getIntent().hasExtra("net.rennelia.brac.bmfpo.P8.LOANNO")) {
            loanNo = getIntent().getExtras().getInt("net.rennelia.brac.bmfpo.P8.LOANNO");
            Log.d(TAG, "In has extra " + loanNo);
        }

        //For "Go back" in ActionBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        loadLoanCollections(loanNo);
    }

    //endregion
    //##############################################################################################
}
