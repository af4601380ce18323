/*
 * Reuses the inherited member list but changes what a tap does. The tapped row's [OrgNo] and
 * [OrgMemNo] strings are parsed to numbers and passed as the VO and member numbers to
 * WPMempfActivity.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

public class WPMemberActivity extends MemberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so it replaces any click listener the base class put on
        // memberListView.
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> o, View v, int pos, long id) {
                HashMap<String, String> row = (HashMap<String, String>) memberListView.getItemAtPosition(pos);

                String orgNo = row.get("[OrgNo]");
                String orgMemNo = row.get("[OrgMemNo]");

                Intent intent = new Intent(getApplicationContext(), WPMempfActivity.class);
                // Put as Long, the type MempfActivity reads.
                intent.putExtra("net.rennelia.brac.bmfpo.P8.VONO", Long.valueOf(orgNo));
                // Long.valueOf throws NumberFormatException for text that is not a decimal number,
                // and then no screen is started.
                intent.putExtra("net.rennelia.brac.bmfpo.P8.MEMNO", Long.valueOf(orgMemNo));

                startActivity(intent);
            }
        });
    }
}
