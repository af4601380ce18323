/*
 * Handles a tap on a row in MemberPortfolio's loan dialog list. For a loan row it loads that loan
 * from the database, makes it the selected LoanInfo, closes the dialog and opens MLCReportActivity
 * with the loan number. The savings row is ignored.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.MLCReportActivity;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.LoanInfo;

class LoanItemClickListener implements AdapterView.OnItemClickListener {
    final MemberPortfolio memberPortfolio;

    LoanItemClickListener(MemberPortfolio memberPortfolio) {
        this.memberPortfolio = memberPortfolio;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row is a map of column keys to text, and "[LoanNo]" holds either the loan number or
        // "Savings".
        HashMap<String, String> item = (HashMap<String, String>) memberPortfolio.loanDialogListView.getItemAtPosition(position);
        String loanNo = item.get("[LoanNo]");

        if(!loanNo.equals("Savings")) {
            DbHelper dbHelper = new DbHelper(memberPortfolio);
            dbHelper.open();

            // Loan numbers must be digit strings, since Integer.parseInt throws otherwise.
            LoanInfo selectedLoan = dbHelper.getLoan(Integer.parseInt(loanNo));

            LoanInfo.setSelected(selectedLoan);
            dbHelper.close();
            memberPortfolio.loanDialog.dismiss();
            // Reads back the loan just stored by setSelected.
            LoanInfo loan = LoanInfo.getSelected();
            Intent intent = new Intent(memberPortfolio, MLCReportActivity.class);
            intent.putExtra("net.rennelia.brac.bmfpo.P8.LOANNO", loan.getLoanNo());
            memberPortfolio.startActivity(intent);
        }
    }
}
