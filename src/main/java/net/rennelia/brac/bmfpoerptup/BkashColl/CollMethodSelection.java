/*
 * Lets the user choose how to collect from a member, by cash or by bKash. The VO and member
 * numbers arrive in the starting intent and are passed on unchanged, to MempfActivity for cash or
 * to MemberPortfolio for bKash. This screen then closes.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.rennelia.brac.bmfpoerptup.BaseActivity;
import net.rennelia.brac.bmfpoerptup.MempfActivity;
import net.rennelia.brac.bmfpoerptup.R;

public class CollMethodSelection extends BaseActivity {
    private Button cashButton;
    private Button bkashButton;
    Long voNo = null;
    Long memNo = null;

    /**
     * Has the public View-taking form that Android needs for a click handler named in a layout.
     */
    public void onCancel(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coll_method_selection);

        cashButton = findViewById(R.id.cashBtnId);
        bkashButton = findViewById(R.id.bkashBtnId);
        Intent intent = getIntent();
        // A missing extra yields 0.
        voNo = intent.getLongExtra("net.rennelia.brac.bmfpo.P8.VONO", 0L);
        memNo = intent.getLongExtra("net.rennelia.brac.bmfpo.P8.MEMNO", 0L);

        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MempfActivity.class);
                intent.putExtra("net.rennelia.brac.bmfpo.P8.VONO", voNo);
                intent.putExtra("net.rennelia.brac.bmfpo.P8.MEMNO", memNo);
                startActivity(intent);
                // Finishing here means going back from the next screen skips this choice.
                finish();
            }
        });

        bkashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MemberPortfolio.class);
                intent.putExtra("net.rennelia.brac.bmfpo.P8.VONO", voNo);
                intent.putExtra("net.rennelia.brac.bmfpo.P8.MEMNO", memNo);
                startActivity(intent);
                // Finishing here means going back from the next screen skips this choice.
                finish();
            }
        });
    }
}
