/*
 * Shows a read-only list of members for one VO, taken from DbHelper.getGoodLoans, under a header
 * with the branch and VO. onCreate binds the views, hides the OK button and reads the VO number
 * from the intent. It then calls loadGoodLoans once, which reads everything from the database
 * before binding rows to a SimpleAdapter. The screen closes through onCancel.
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

public class GoodLoanListActivity extends BaseActivity {
    private static final String TAG = GoodLoanListActivity.class.getSimpleName();

    //##############################################################################################
    //region Variables

    Long voNo;
    Button okButton;
    TextView branchNameView, voNameView;

    ListView listView = null;
    ArrayList<HashMap<String, String>> rows = null;

    //endregion
    //##############################################################################################

    //##############################################################################################
    //region Accessory methods

    private void loadGoodLoans(Long vo) {
        // vStr is used only for the log line, where a null VO shows as an empty string. The
        // DbHelper calls below still receive the raw value, null included.
        String vStr = (vo == null) ? "" : vo.toString();
        Log.d(TAG, "VO No.: " + vStr);

        // All three reads finish before close(), so the branch info, VO item and rows are in
        // memory when the views are filled.
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        BranchInfo branchInfo = dbHelper.getBranchInfo();
        ListItem voInfo = dbHelper.getVoItem(vo);
        rows = dbHelper.getGoodLoans(vo);
        dbHelper.close();

        //Display data
        branchNameView.setText(branchInfo.getBranchCode() + " - " + branchInfo.getBranchName());
        // This line concatenates vo itself, so a null VO would appear as "null" in the header.
        voNameView.setText(vo + " - " + voInfo.getName());

        // from and to pair up by position: "MemNo" goes to textMemNo, "MemName" to textMemName,
        // "MaxAmt" to textMaxAmt and "Taken" to textRem.
        String[] from = {"MemNo", "MemName", "MaxAmt", "Taken"};
        int[] to = {R.id.textMemNo, R.id.textMemName, R.id.textMaxAmt, R.id.textRem};

        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), rows, R.layout.good_loan_row, from, to);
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

        setContentView(R.layout.activity_good_loan_list);

        //Arrangement for ok button
        okButton = (Button) findViewById(R.id.okButton);
        okButton.setVisibility(View.GONE);

        branchNameView = (TextView) findViewById(R.id.textBranchName);
        voNameView = (TextView) findViewById(R.id.textVOName);
        listView = (ListView) findViewById(R.id.listViewGLL);

        // getLong returns a primitive that is boxed into voNo. Without the extra, voNo keeps its
        // null default.
        if (getIntent().hasExtra("net.rennelia.brac.bmfpo.P8.VONO")) {
            voNo = getIntent().getExtras().getLong("net.rennelia.brac.bmfpo.P8.VONO");
            Log.d(TAG, "In has extra " + voNo);
        }

        //For "Go back" in ActionBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        loadGoodLoans(voNo);
    }

    //endregion
    //##############################################################################################
}
