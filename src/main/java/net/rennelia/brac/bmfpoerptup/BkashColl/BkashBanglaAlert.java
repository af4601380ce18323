/*
 * Displays a scrolling list of alert entries passed in by the starting screen. onCreate sets up a
 * vertical list, builds a BkashAlertAdapter and hands it the list read from the intent extra under
 * "bkash_bangla_Alert".
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.rennelia.brac.bmfpoerptup.BaseActivity;
import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.BkashAlertItem;

public class BkashBanglaAlert extends BaseActivity {
    private RecyclerView recyclerView;
    private List<BkashAlertItem> alerts = new ArrayList<>();
    private BkashAlertAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_bangla_alert);
        recyclerView = findViewById(R.id.bkashBanglaRecyclerId);
        // Fixed size lets the list skip re-measuring itself when its content changes.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BkashAlertAdapter(this);
        // The starting intent is expected to carry the entries as a parcelable list under this
        // key.
        alerts = getIntent().getParcelableArrayListExtra("bkash_bangla_Alert");
        adapter.setAlerts(alerts);
        recyclerView.setAdapter(adapter);
    }
}
