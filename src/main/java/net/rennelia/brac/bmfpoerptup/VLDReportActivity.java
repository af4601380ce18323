/*
 * Lists the dates on which one VO's loans were disbursed, newest first, with the loan count and
 * amount for each date, under the branch and VO names. Tapping a date opens the loans disbursed
 * that day. All data is read once in onCreate, so the list does not change while the screen stays
 * open.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.l.BranchInfo;
import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.ListItem;

/**
 * The VO's loan disbursements by date (count and amount); a date opens its loans.
 */
public class VLDReportActivity extends BaseActivity {
    Long voNo;
    /**
     * Kept as a field so the click handler can take the tapped row's date by its list position.
     */
    ArrayList<HashMap<String, String>> rows;

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vldreport);
        // A missing extra gives VO 0; when no VO row matches, the header shows the bare number.
        voNo = getIntent().getLongExtra("net.rennelia.brac.bmfpo.P8.VONO", 0L);

        DbHelper db = new DbHelper(this);
        db.open();
        BranchInfo branchInfo = db.getBranchInfo();
        ListItem vo = db.getVoItem(voNo);
        rows = db.getVLDReport(voNo);
        db.close();

        ((TextView) findViewById(R.id.textBranchName)).setText(branchInfo.getBranchCode() + " - " + branchInfo.getBranchName());
        ((TextView) findViewById(R.id.textVOName)).setText(vo == null ? String.valueOf(voNo) : vo.toString());
        // This screen has no OK action, only cancel.
        findViewById(R.id.okButton).setVisibility(View.GONE);

        ListView listView = (ListView) findViewById(R.id.listVLD);
        listView.setAdapter(new SimpleAdapter(getApplicationContext(), rows, R.layout.vldreport_row,
                new String[]{"[DisbDate]", "[LoanCount]", "[DisbAmount]"}, new int[]{R.id.textDD, R.id.textCount, R.id.textDA}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VLDReportActivity.this, VLDReportDetailsActivity.class);
                intent.putExtra("net.rennelia.brac.bmfpo.P8.VONO", voNo);
                // The date string as the query returned it from date(DisbDate), the form
                // getVLDReportDetails compares against.
                intent.putExtra("net.rennelia.brac.bmfpo.P8.DDATE", rows.get(position).get("[DisbDate]"));
                startActivity(intent);
            }
        });
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
