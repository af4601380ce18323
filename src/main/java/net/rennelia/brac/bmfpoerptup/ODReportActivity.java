/*
 * Shows one VO's report rows with the branch and VO names above them. onCreate binds the views,
 * hides the OK button, takes the VO number from the intent and enables up navigation on newer
 * platforms. It then calls loadReport, which reads branch info, the VO item and the report rows
 * from the database and binds the rows through OrdReportAdapter. Any exception from loading is
 * caught in onCreate.
 */
package net.rennelia.brac.bmfpoerptup;

import android.app.ActionBar;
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
import net.rennelia.brac.bmfpoerptup.l.ListItem;

public class ODReportActivity extends BaseActivity {

    Button okButton;
    TextView branchView, voView;
    ListView listView = null;
    /**
     * Stays null when the intent has no VO extra, and loadReport then passes null to getVoItem and
     * loadOrdReport.
     */
    Long vono;
    /**
     * Holds the rows last loaded by loadReport; the adapter is built over this list.
     */
    ArrayList<HashMap<String, String>> items = null;
    private static final String TAG = ODReportActivity.class.getSimpleName();

    /**
     * This method has no try of its own. A failing read, or a null branchInfo or vo, throws to
     * onCreate's catch before close or the view updates run.
     */
    private void loadReport(Long vono) {

            DbHelper dbHelper = new DbHelper(this);
            dbHelper.open();
            BranchInfo branchInfo = dbHelper.getBranchInfo();
            ListItem vo = dbHelper.getVoItem(vono);
            items = dbHelper.loadOrdReport(vono);

            Log.d(TAG, "Items: " +items);

            dbHelper.close();

            branchView.setText(branchInfo.getBranchName() + " - " + branchInfo.getBranchCode());
            // String concatenation turns a null vono into the text "null".
            voView.setText(vono + " - " +vo.getName());

            OrdReportAdapter adapter = new OrdReportAdapter(this, R.layout.ordreport_row, items);
            Log.d(TAG, "Array list addapter: " + adapter);

            listView.setAdapter(adapter);
    }

    public void onCancel(View view) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odreport);

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setVisibility(View.GONE);
        branchView = (TextView) findViewById(R.id.textBranchName);
        voView = (TextView) findViewById(R.id.textVOName);
        listView = (ListView) findViewById(R.id.listViewORD);

        if (getIntent().hasExtra("net.rennelia.brac.bmfpo.P8.VONO")) {
            // hasExtra was checked first, so the value read is the sent one, not getLong's default
            // of 0.
            vono = getIntent().getExtras().getLong("net.rennelia.brac.bmfpo.P8.VONO");
            Log.d(TAG, "In has extra " +vono);
        }

        // getActionBar exists only from API 11 (Honeycomb), so older versions skip up navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Load failures are logged and shown to the user.
        try {
            loadReport(vono);
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtil.showErrorDialog(this, ex.toString());
        }
    }
}
