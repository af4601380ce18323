/*
 * Shows today's collections made on the device, for one VO when the starting intent carries a VO
 * number and for all VOs otherwise, with their total. onCreate binds the views and reads the VO
 * number. onResume rebuilds the list each time the screen comes back, so entries added from the VO
 * list show on return. The buttons open the VO list or the W.P. entries, or close the screen.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;

/**
 * The collection module: today's collections (one VO's when VONO is given) and their total. OK
 * starts a new collection from the VO list; W.P. opens the W.P. entries.
 */
public class TTActivity extends BaseActivity {
    ListView listView;
    TextView textTotal;
    /**
     * Null means every VO; it is set only when the intent carries the VO extra.
     */
    Long vono;

    private void loadList() {
        DbHelper db = new DbHelper(this);
        db.open();
        ArrayList<HashMap<String, String>> rows = db.getTodayCollections(vono);
        // The rows are plain maps, so the helper can close before the adapter reads them.
        db.close();

        // Sum of the row amounts, e.g. 200 and 350 give 550; with no rows it stays 0.
        int total = 0;
        for (HashMap<String, String> row : rows)
            total += Integer.parseInt(row.get("[ColcAmt]"));

        String[] from = {"[OrgNo]", "[OrgMemNo]", "[MemberName]", "[ColcMethod]", "[LoanNo]", "[ColcAmt]"};
        int[] to = {R.id.textVONo, R.id.textMemNo, R.id.textMemName, R.id.textDate, R.id.textLoanNo, R.id.textAmt};
        listView.setAdapter(new SimpleAdapter(getApplicationContext(), rows, R.layout.wptrans_row, from, to));
        textTotal.setText("Total Collection: " + total);
    }

    public void onOk(View view) {
        startActivity(new Intent(this, VOActivity.class));
    }

    public void onWPTrans(View view) {
        startActivity(new Intent(this, WPTransActivity.class));
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tt);
        ((Button) findViewById(R.id.okButton)).setText("New...");
        textTotal = (TextView) findViewById(R.id.textTotal);
        listView = (ListView) findViewById(R.id.lstView);
        if (getIntent().hasExtra("net.rennelia.brac.bmfpo.P8.VONO"))
            vono = getIntent().getLongExtra("net.rennelia.brac.bmfpo.P8.VONO", 0);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadList();
    }
}
