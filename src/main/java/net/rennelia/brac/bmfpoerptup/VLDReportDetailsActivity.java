/*
 * Shows the detail rows of one VO for a disbursement date. onCreate reads the VO number and date
 * from the launching intent, hides the OK button and then calls loadDetails. loadDetails reads the
 * branch info, the VO item and the detail rows from DbHelper and binds the rows to the list
 * through a SimpleAdapter. onCancel only finishes the screen.
 */
package net.rennelia.brac.bmfpoerptup;

import android.app.ActionBar;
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

public class VLDReportDetailsActivity extends BaseActivity {

    private static final String logTag = VLDReportDetailsActivity.class.getSimpleName();
    ListView listView;
    TextView textBranch;
    TextView textVo;
    Button okButton;
    /**
     * Stays null when the VONO extra is absent, and is passed as is to getVoItem and
     * getVLDReportDetails.
     */
    Long voNo;
    String disbDate;
    ArrayList<HashMap<String, String>> rows = null;

    /**
     * Opens the database once for all three reads and closes it before any view is touched. The
     * rows are also kept in the rows field.
     */
    private void loadDetails() {

        DbHelper db = new DbHelper(this);
        db.open();

        BranchInfo branchInfo = db.getBranchInfo();
        ListItem listItem = db.getVoItem(voNo);
        rows = db.getVLDReportDetails(voNo, disbDate);
        db.close();

        textBranch.setText(branchInfo.getBranchCode() + " - " + branchInfo.getBranchName());
        textVo.setText(listItem.getId() + " - " + listItem.getName());

        // Each key, brackets included, is looked up in every row map. The i-th key fills the i-th
        // view id in the to array, so the two arrays must keep the same length and order.
        String[] from = new String[] {
                "[MemberName]",
                "[LoanNo]",
                "[LoanSlNo]",
                "[DisbDate]",
                "[PrincipalAmt]"};

        int[] to = new int[] {
                R.id.textMem,
                R.id.textLN,
                R.id.textLNSl,
                R.id.textDD,
                R.id.textDA};

        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),rows,R.layout.vldreport_details_row, from, to);
        listView.setAdapter(adapter);
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vldreport_details);

        textBranch = (TextView) findViewById(R.id.textBranchName);
        textVo = (TextView) findViewById(R.id.textVOName);
        listView = (ListView) findViewById(R.id.listVLDRD);

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setVisibility(View.GONE);

        // Each extra is read only when present, so a missing key leaves its field null instead of
        // giving getLong's default of 0.
        if(getIntent().hasExtra("net.rennelia.brac.bmfpo.P8.VONO"))
        {
            voNo = (getIntent().getExtras().getLong("net.rennelia.brac.bmfpo.P8.VONO"));
            Log.d(logTag, "VO = " + voNo);
        }

        if(getIntent().hasExtra("net.rennelia.brac.bmfpo.P8.DDATE"))
        {
            disbDate = getIntent().getExtras().getString("net.rennelia.brac.bmfpo.P8.DDATE");
            Log.d(logTag, "DDate = " + disbDate);
        }

        // getActionBar exists only from API 11 (Honeycomb), and this check keeps older devices
        // from calling it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Runs last because it writes to the views found above and reads voNo and disbDate.
        loadDetails();
    }
}
