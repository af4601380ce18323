/*
 * Shows one member's savings collections under a header with the branch, VO, member and today's
 * date. onCreate binds the views, hides the OK button and reads the VO and member numbers from the
 * intent. It then calls loadSavingsReport, which reads everything in one database session and sums
 * the collected amounts. When the VO is found, the method appends a total row and binds a
 * SimpleAdapter; otherwise it only logs.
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
import net.rennelia.brac.bmfpoerptup.l.UserSession;

public class MSCReportActivity extends BaseActivity {

    private static final String TAG = MSCReportActivity.class.getSimpleName();

    //##############################################################################################
    //region Variables

    Button okButton;
    TextView branchNameView, voNameView, memberView, todayView;

    ListView listView;
    ArrayList<HashMap<String, String>> rows = null;

    /**
     * These stay null when the intent lacks the matching extra, and are passed as they are to the
     * DbHelper lookups.
     */
    Long memberNo, voNo;

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region Accessory methods

    private void loadSavingsReport() {

        // All four reads finish before close(). Everything after this point works on the in-memory
        // results.
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        BranchInfo branchInfo = dbHelper.getBranchInfo();
        ListItem voInfo = dbHelper.getVoItem(voNo);
        UserSession userSession = dbHelper.getMember(voNo, memberNo);
        rows = dbHelper.getSavingsCollections(voNo, memberNo);
        dbHelper.close();

        // Each "[ColcAmt]" must be an integer string. For example, 200, 150 and 50 give colctot =
        // 400. The sum is taken before the total row is added.
        int colctot = 0;
        for (int i = 0; i < rows.size(); i++) {
            colctot += Integer.parseInt(rows.get(i).get("[ColcAmt]"));
        }

        // With no VO found, the header views stay unfilled and no adapter is set, so the list
        // stays empty and only a debug line is logged.
        if (voInfo != null) {
            //Display data
            branchNameView.setText(branchInfo.getBranchCode() + " - " + branchInfo.getBranchName());
            voNameView.setText(voInfo.getId() + " - " + voInfo.getName());
            // The header shows today's date at midnight, formatted like "Mar 01, 2024".
            todayView.setText("As on " + AppUtil.formatDate(AppUtil.todayMidnight(), "MMM dd, yyyy"));
            memberView.setText("Member: " + userSession.getMemberNo() + " - " + userSession.getMemberName());

            //Add total row
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("[ColcDate]", " ");
            map.put("[TargetAmtSav]", " ");
            map.put("[WithdrawAmt]", " ");
            map.put("[ColcAmt]", "Total: " + colctot);
            rows.add(map);

            // Keys map to views by position, so the withdrawal amount goes to textWithdrawAmt and
            // the method to textPayMode.
            String[] from = {"[ColcDate]", "[TargetAmtSav]", "[WithdrawAmt]", "[ColcAmt]", "[ColcMethod]"};
            int[] to = {R.id.textColcDate, R.id.textTargetAmt, R.id.textWithdrawAmt, R.id.textColcAmt, R.id.textPayMode};

            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), rows, R.layout.mscreport_row, from, to);
            listView.setAdapter(adapter);
        } else {
            Log.d(TAG, "VO not found!");
        }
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
        setContentView(R.layout.activity_mscreport);

        branchNameView = (TextView) findViewById(R.id.textBranchName);
        voNameView = (TextView) findViewById(R.id.textVOName);
        memberView = (TextView) findViewById(R.id.textMem);
        todayView = (TextView) findViewById(R.id.textToday);
        listView = (ListView) findViewById(R.id.listViewMLR);

        //Arrangement for ok button
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setVisibility(View.GONE);

        // These keys match the extras set by GSaveActivity.onReport and are read as longs.
        if (getIntent().hasExtra("net.rennelia.brac.bmfpo.P8.VONO")) {
            voNo = getIntent().getExtras().getLong("net.rennelia.brac.bmfpo.P8.VONO");
        }

        if (getIntent().hasExtra("net.rennelia.brac.bmfpo.P8.MEMNO")) {
            memberNo = getIntent().getExtras().getLong("net.rennelia.brac.bmfpo.P8.MEMNO");
        }

        //For "Go back" in ActionBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        loadSavingsReport();
    }

    //endregion
    //##############################################################################################
}
