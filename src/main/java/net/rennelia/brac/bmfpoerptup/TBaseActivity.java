/*
 * Holds the amount, member and loan that a deposit or repayment screen works on, and the dialog
 * chain that ends in posting it. Each check method either shows a warning and returns true or
 * shows nothing and returns false. A warning's Yes leads to showVerifyDialog, and only the verify
 * dialog's Yes calls saveTransaction, which posts through DbHelper and refreshes the shared member
 * and loan holders.
 */
package net.rennelia.brac.bmfpoerptup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import net.rennelia.brac.bmfpoerptup.BkashColl.BkashBanglaAlert;
import net.rennelia.brac.bmfpoerptup.l.BkashAlertItem;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.LoanInfo;
import net.rennelia.brac.bmfpoerptup.l.UserSession;

/**
 * The amount entry screen of a savings deposit (mode "S") or a loan repayment (mode "L") for the
 * selected member and loan.
 */
public class TBaseActivity extends BaseActivity {
    EditText amountField;
    TextView dispLabel, dispLabel2, accLabel, instLabel;
    Button repoButton;

    /**
     * The amount that every check, dialog and save uses; it must hold the entered value before any
     * of them is called.
     */
    int amount = 0;
    String mode = "S";
    /**
     * 1 cash; bKash postings use 2.
     */
    int transaction_mode = 1;
    /**
     * Taken from the shared holders in onCreate and replaced after each save, so they match the
     * stored balances.
     */
    LoanInfo selection;
    UserSession session;

    /**
     * Warns when the amount is more than the balance; returns true when the warning is shown, and
     * its Yes goes on to the verify dialog.
     */
    protected boolean showBalanceWarning(Integer balance, String what, final String extra, final String action) {
        // Example: amount 500 against balance 300 shows the warning and returns true; 300 against
        // 300 returns false here and is left to confirmEqualBalance.
        if (amount <= balance)
            return false;
        AppUtil.playErrorSound(this);
        confirm("The amount " + amount + " is more than the " + what + " balance " + balance + ". Do you still want to " + action + "?", action, extra);
        return true;
    }

    /**
     * Asks again when the amount equals the balance, as when the balance was typed by mistake;
     * returns true when the question is shown.
     */
    protected boolean confirmEqualBalance(Integer balance, String what, final String extra) {
        if (amount != balance)
            return false;
        AppUtil.playErrorSound(this);
        // Here what is passed where the action goes, so the verify dialog that follows is titled
        // and worded with what.
        confirm("The amount " + amount + " equals the " + what + " balance. Is this the amount collected?", what, extra);
        return true;
    }

    /**
     * No simply closes the dialog, so nothing is saved unless Yes leads on to the verify dialog.
     */
    private void confirm(String message, final String action, final String extra) {
        new AlertDialog.Builder(this).setTitle(R.string.title_warrning_dialog).setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showVerifyDialog(action, extra);
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }

    /**
     * Asks to confirm the amount; Yes saves the transaction.
     */
    protected void showVerifyDialog(String action, String extra) {
        // The message is the action followed by the amount and the optional extra line; with
        // amount 500 and no extra it ends in " Tk. 500?".
        new AlertDialog.Builder(this).setTitle(action)
                .setMessage(action + " Tk. " + amount + (extra == null ? "" : "\n" + extra) + "?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveTransaction();
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }

    /**
     * Posts the deposit or repayment and reads the member and loan again with it.
     */
    protected boolean saveTransaction() {
        DbHelper db = new DbHelper(this);
        db.open();
        try {
            // Mode "S" posts to the member's savings; any other mode posts to the selected loan,
            // which is then read back so its balances include this payment.
            if (mode.equals("S")) {
                db.addSavingsTrx(session, mode, amount, transaction_mode, null);
            } else {
                db.addLoanTrx(selection, mode, amount, transaction_mode, null);
                selection = db.getLoan(selection.getLoanNo());
                LoanInfo.setSelected(selection);
            }
            // The member is read again in both modes and put back in the shared holder, so later
            // screens see the new balances.
            session = db.getMember(session.getVoNo(), session.getMemberNo());
            UserSession.setInstance(session);
            AppUtil.playSuccessSound(this);
            return true;
        } catch (Exception e) {
            AppUtil.showErrorDialog(this, e.toString());
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * Sends the bKash alert screen one item with the amount, the balance, and the VO number,
     * member number and name joined by two spaces.
     */
    protected void openBanglaActivity(String label, int amount, String balLabel, int balance) {
        ArrayList<BkashAlertItem> alerts = new ArrayList<>();
        alerts.add(new BkashAlertItem(label, amount, balLabel, balance,
                session.getVoNo() + "  " + session.getMemberNo() + "  " + session.getMemberName()));
        Intent intent = new Intent(this, BkashBanglaAlert.class);
        intent.putParcelableArrayListExtra("bkash_bangla_Alert", alerts);
        startActivity(intent);
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbase);
        amountField = (EditText) findViewById(R.id.amountField);
        dispLabel = (TextView) findViewById(R.id.dispLabel);
        dispLabel2 = (TextView) findViewById(R.id.dispLabel2);
        accLabel = (TextView) findViewById(R.id.accLabel);
        instLabel = (TextView) findViewById(R.id.instLabel);
        repoButton = (Button) findViewById(R.id.repoButton);
        selection = LoanInfo.getSelected();
        session = UserSession.getInstance();
    }
}
