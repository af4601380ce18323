/*
 * Records a loan repayment for the loan returned by LoanInfo.getSelected(), using TBaseActivity
 * for amount entry, verification and saving. onCreate sets the inherited mode to "L" and shows the
 * installment label and report button. onResume reloads the selected loan into the selection field
 * and fills the labels. onOk and onReport both read that field, so they rely on onResume having
 * run first. After a successful parent save, saveTransaction opens a summary showing this amount
 * and the loan's total repaid, then closes the screen.
 */
package net.rennelia.brac.bmfpoerptup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.rennelia.brac.bmfpoerptup.l.LoanInfo;

public class GRepayActivity extends TBaseActivity {

    //##############################################################################################
    //region View click listeners

    public void onOk(View view) {
        // Integer.parseInt runs only after validation has passed. Zero then gets its own check,
        // which plays the error sound, sets an error message on the field, returns focus to it and
        // stops.
        if (AppUtil.validatePositiveNumber(this, amountField)) {
            amount = Integer.parseInt(amountField.getText().toString());
            if(amount == 0)
            {
                AppUtil.playErrorSound(this);
                amountField.setError(getString(R.string.error_zero_number));
                amountField.requestFocus();
                return;
            }

            //Check loan balance
            if (!showBalanceWarning(selection.getBalance(), getString(R.string.description_loan), null, getString(R.string.description_repay))) {
                showVerifyDialog(getString(R.string.description_repay), null);
            }
        }
    }

    public void onReport(View view) {
        Intent i = new Intent(this, MLCReportActivity.class);
        // MLCReportActivity reads this extra key with getInt to choose the loan whose collections
        // it lists.
        i.putExtra("net.rennelia.brac.bmfpo.P8.LOANNO", selection.getLoanNo());
        startActivity(i);
    }

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region Activity overrides

    @Override
    protected boolean saveTransaction() {
        // The method returns false whether or not the parent save succeeded. On success the
        // summary screen is opened before finish() closes this one.
        if(super.saveTransaction()){
            openBanglaActivity("এখন ঋণ পরিশোধ",
                    amount,
                    "সর্বমোট পরিশোধিত ঋণ",
                    selection.getTotalRepaid());
            finish();
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mode = "L";
        setTitle(getString(R.string.description_repay));
        instLabel.setVisibility(View.VISIBLE);
        repoButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The selection is re-read on every resume, so each return to this screen shows the
        // currently selected loan. The balance is taken as of today's midnight rather than the
        // current moment.
        selection = LoanInfo.getSelected();
        dispLabel.setText("Loan bal: " + selection.getBalanceOn(AppUtil.todayMidnight()).toString());
        dispLabel2.setText("Target: " + selection.getTarget().toString());
        accLabel.setText(getString(R.string.prompt_account_no) + selection.getLoanNo().toString());
        instLabel.setText("Inst. passed: " + selection.getInstallmentsPassed().toString());
    }

    //endregion
    //##############################################################################################
}
