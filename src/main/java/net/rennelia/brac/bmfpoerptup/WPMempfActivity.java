/*
 * Shows the inherited member profile list with the print module off and routes a tap to a W.P.
 * screen. A row whose [LoanNo] is Savings opens WPGSaveActivity. Any other value is parsed as a
 * loan number, and that loan is loaded and stored with LoanInfo.setSelected before
 * WPGRepayActivity starts.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.LoanInfo;

public class WPMempfActivity extends MempfActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base setup already sees it as false.
        hasPrintModule = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        HashMap<String, String> row = (HashMap<String, String>) listView.getItemAtPosition(position);
        String loanNo = row.get("[LoanNo]");

        Intent intent;
        if(loanNo.equals("Savings")) {
            intent = new Intent(this, WPGSaveActivity.class);
        } else {
            DbHelper db = new DbHelper(this);
            db.open();
            // The selected loan is stored through LoanInfo.setSelected rather than sent as an
            // extra, because the repay intent carries no extras.
            LoanInfo loan = db.getLoan(Integer.parseInt(loanNo));
            LoanInfo.setSelected(loan);
            db.close();

            intent = new Intent(this, WPGRepayActivity.class);
        }
        startActivity(intent);
    }
}
