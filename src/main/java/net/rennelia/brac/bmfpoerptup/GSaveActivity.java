/*
 * Records a savings deposit for the member held in the inherited session, using TBaseActivity for
 * amount entry, verification and saving. onCreate sets the inherited mode to "S", hides the
 * account label and shows the report button. onResume shows the session's savings balance and
 * target. onOk checks the amount before opening the verify dialog. After a successful parent save,
 * saveTransaction opens a summary with this amount and the savings balance, then closes the
 * screen.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class GSaveActivity extends TBaseActivity {

    //##############################################################################################
    //region View click listeners

    public void onOk(View view) {
        if (AppUtil.validatePositiveNumber(this, amountField)) {
            amount = Integer.parseInt(amountField.getText().toString());
            // Zero passes the parse but is rejected here with its own message, and focus goes back
            // to the field.
            if(amount == 0)
            {
                AppUtil.playErrorSound(this);
                amountField.setError(getString(R.string.error_zero_number));
                amountField.requestFocus();
                return;
            }
            //Check savings balance
            if (!confirmEqualBalance(session.getSavingsBalance(), getString(R.string.description_save), null)) {
                showVerifyDialog(getString(R.string.description_save), null);
            }
        }
    }

    public void onReport(View view) {
        Intent i = new Intent(this, MSCReportActivity.class);
        // MSCReportActivity reads these two keys with getLong. If either key is missing, that
        // activity leaves the matching field null.
        i.putExtra("net.rennelia.brac.bmfpo.P8.VONO", session.getVoNo());
        i.putExtra("net.rennelia.brac.bmfpo.P8.MEMNO", session.getMemberNo());
        startActivity(i);
    }

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region Activity overrides

    @Override
    protected boolean saveTransaction() {
        // The method returns false even after a successful save. The summary screen and finish()
        // run only when the parent save succeeds.
        if(super.saveTransaction()){
            openBanglaActivity("এখন জমা",
                    amount,
                    "\u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8 \u09ae\u09cb\u099f \u09b8\u099e\u09cd\u099a\u09df",
                    session.getSavingsBalance());
            finish();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mode = "S";
        setTitle(getString(R.string.description_save));
        accLabel.setVisibility(View.GONE);
        repoButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        dispLabel.setText("Savings bal: " + session.getSavingsBalance().toString());
        dispLabel2.setText("Target: " + session.getSavingsTarget().toString());
    }

    //endregion
    //##############################################################################################
}
