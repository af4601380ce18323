package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Passbook balance check: the balance in the member's passbook must equal the one on record
 * before a deposit (TRANSACTION_OPTION 0) or a repayment (1) is taken.
 */
public class BCheckActivity extends BaseActivity {
    EditText balanceField;
    int option;
    int balance;

    /**
     * The balances agree: go on to the transaction.
     */
    protected void onMatch() {
        startActivity(new Intent(this, option == 0 ? GSaveActivity.class : GRepayActivity.class));
        finish();
    }

    public void onOk(View view) {
        if (!AppUtil.validatePositiveNumber(this, balanceField))
            return;
        if (Integer.parseInt(balanceField.getText().toString().trim()) == balance) {
            onMatch();
        } else {
            AppUtil.playErrorSound(this);
            balanceField.setError("Balance does not match the record!");
            balanceField.requestFocus();
        }
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bcheck);
        balanceField = (EditText) findViewById(R.id.balanceField);
        option = getIntent().getIntExtra("net.rennelia.brac.bmfpo.P8.TRANSACTION_OPTION", 0);
        balance = getIntent().getIntExtra("net.rennelia.brac.bmfpo.BCHECK_BALANCE", 0);
        ((TextView) findViewById(R.id.textPrompt)).setText(option == 0 ? "Savings balance in the passbook" : "Loan balance in the passbook");
    }
}
