/*
 * Shows the rows returned by DbHelper.getLrtaReportRows under a header with the branch code and
 * name. onCreate binds the views, hides the OK button, enables Up navigation on API 11 and later,
 * and calls loadReport once. loadReport reads the branch info and rows in a single open/close of
 * the database, then hands the rows to an OrdReportAdapter. onCancel closes the screen.
 */
package net.rennelia.brac.bmfpoerptup;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.l.BranchInfo;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;

public class LRTAReportActivity extends BaseActivity {
    private static final String TAG = LRTAReportActivity.class.getSimpleName();

    //##############################################################################################
    //region Variables

    Button okButton;
    TextView branchNameView;

    ListView listView = null;
    ArrayList<HashMap<String, String>> rows = null;
    String filter = null;

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region Accessory methods

    private void loadReport(String fil) {
        // Both reads happen between open() and close(); only in-memory results are used after
        // close.
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        BranchInfo branchInfo = dbHelper.getBranchInfo();
        rows = dbHelper.getLrtaReportRows();
        dbHelper.close();

        //Display data
        branchNameView.setText(branchInfo.getBranchCode() + " - " + branchInfo.getBranchName());

        // Each row map is rendered by OrdReportAdapter with the ordreport_row layout. The rows
        // list is kept in the rows field.
        OrdReportAdapter adapter = new OrdReportAdapter(this, R.layout.ordreport_row, rows);
        Log.d(TAG, "Array list addapter: " + adapter);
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

        setContentView(R.layout.activity_lrtareport);

        //Arrangement for ok button
        okButton = (Button) findViewById(R.id.okButton);
        // The OK button is hidden, so the screen leaves only through onCancel or Up navigation.
        okButton.setVisibility(View.GONE);

        branchNameView = (TextView) findViewById(R.id.textBranchName);
        listView = (ListView) findViewById(R.id.listViewLRTA);

        //For "Go back" in ActionBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        loadReport(filter);
    }

    //endregion
    //##############################################################################################
}
