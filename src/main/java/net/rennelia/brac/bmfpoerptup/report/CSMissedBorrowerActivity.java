/*
 * Shows the current-schedule missed-borrower layout with its OK button hidden, and closes when
 * onCancel is called. The branch-name text and the missed-borrower list are looked up in onCreate.
 */
package net.rennelia.brac.bmfpoerptup.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.rennelia.brac.bmfpoerptup.BaseActivity;
import net.rennelia.brac.bmfpoerptup.R;

@SuppressLint("Registered")
public class CSMissedBorrowerActivity extends BaseActivity {

    Button okButton;

    /**
     * Takes a View so it can serve as a layout click handler; it only finishes the activity.
     */
    public void onCancel(View view)
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_schedul_missed_borrower);

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setVisibility(View.GONE);

        TextView textBranchName = (TextView) findViewById(R.id.textBranchName);
        ListView lstMissedBorrower  = (ListView) findViewById(R.id.listViewCSMissedBorrower);
    }
}
