/*
 * Reuses the member list of MemberActivity but replaces its tap handling, so choosing a member
 * opens the payment method choice instead.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.BkashColl.CollMethodSelection;

/**
 * The VO's members for collection; a tap asks how the member pays (cash or bKash).
 */
public class ClrMemberActivity extends MemberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> o, View v, int pos, long id) {
                // Rows are maps keyed by bracketed column names; Long.valueOf throws on a missing
                // or non-numeric value.
                HashMap<String, String> row = (HashMap<String, String>) memberListView.getItemAtPosition(pos);
                Intent intent = new Intent(getApplicationContext(), CollMethodSelection.class);
                // Both numbers go as long extras, so the receiving screen must read them with
                // getLongExtra.
                intent.putExtra("net.rennelia.brac.bmfpo.P8.VONO", Long.valueOf(row.get("[OrgNo]")));
                intent.putExtra("net.rennelia.brac.bmfpo.P8.MEMNO", Long.valueOf(row.get("[OrgMemNo]")));
                startActivity(intent);
            }
        });
    }
}
