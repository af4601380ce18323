/*
 * Reads today's collection rows once when the screen opens, turns each into a display row for
 * GpDetailAdapter and sums the amounts; the list cannot be edited, and the screen offers only a
 * way back.
 */
package net.rennelia.brac.bmfpoerptup;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;

/**
 * Today's collections grouped by VO, with the total.
 */
public class ColcSummaryActivity extends BaseActivity {

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colc_summary);
        // Nothing here needs confirming, so only the cancel path stays on screen.
        findViewById(R.id.okButton).setVisibility(View.GONE);

        DbHelper db = new DbHelper(this);
        db.open();
        ArrayList<HashMap<String, String>> collections = db.getTodayCollections(null);
        db.close();

        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        String lastVo = null;
        int total = 0;
        for (HashMap<String, String> c : collections) {
            HashMap<String, String> row = new HashMap<>();
            row.put("VONo", c.get("[OrgNo]"));
            // The VO name shows only on the first of consecutive rows with the same OrgNo, so a
            // run of one VO's rows reads as a group under one heading.
            row.put("VOName", c.get("[OrgNo]").equals(lastVo) ? "" : c.get("[OrgName]"));
            row.put("MemNo", c.get("[OrgMemNo]"));
            row.put("MemName", c.get("[MemberName]"));
            row.put("Amt", c.get("[ColcAmt]"));
            // A LoanNo of exactly "Savings" marks a savings row; any other value is shown as a
            // loan.
            row.put("Type", c.get("[LoanNo]").equals("Savings") ? "Savings" : "Loan");
            row.put("ColcMethod", c.get("[ColcMethod]"));
            rows.add(row);
            lastVo = c.get("[OrgNo]");
            total += Integer.parseInt(c.get("[ColcAmt]"));
        }
        ((ListView) findViewById(R.id.listViewCS)).setAdapter(new GpDetailAdapter(this, R.layout.cl_gp_detail, rows));
        ((TextView) findViewById(R.id.textTotal)).setText("Total: " + total);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
