/*
 * Lists the VOs from the database in two headed sections, today's VOs first and then all the rest,
 * through a SectionListAdapter. A tap opens the member list of the VO and a long press opens the
 * transaction screen. Both go through openScreen, which subclasses override to change what each
 * gesture does. voList is assigned in onCreate, so a subclass can use it only after super.onCreate
 * returns.
 */
package net.rennelia.brac.bmfpoerptup;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;
import net.rennelia.brac.bmfpoerptup.l.ListItem;

public class VOActivity extends BaseActivity {
    /**
     * Assigned in onCreate. Subclasses rely on it being set once super.onCreate has run.
     */
    ListView voList = null;
    List<ListItem> vos = null;

    // 1 opens the transaction screen, 2 the member list of the VO
    protected void openScreen(Integer id, Long no) {
        Intent imIntent = null;
        if (id == 1) {
            imIntent = new Intent(this, TTActivity.class);
        } else if (id == 2) {
            imIntent = new Intent(this, ClrMemberActivity.class);
            imIntent.putExtra("net.rennelia.brac.bmfpo.P8.DBITEMS", DbHelper.DbItem.MEMBERS.name());
        } else {
            return;
        }

        // Reached only for ids 1 and 2. The VO number goes in as a Long extra under the VONO key
        // in both cases.
        imIntent.putExtra("net.rennelia.brac.bmfpo.P8.VONO", no);

        startActivity(imIntent);
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vo);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        voList = (ListView)findViewById(R.id.lstView);

        DbHelper db = new DbHelper(this);
        db.open();
        vos = db.getVOList();
        db.close();

        // Two passes over vos split it by isToday while keeping the database order inside each
        // section. Both section headers are added even when no VO falls in one of them.
        SectionListAdapter adapters = new SectionListAdapter(this);
        adapters.addSection("Todays VO");
        for(ListItem vo : vos) {
            if(vo.isToday())
                adapters.addItem(vo);
        }

        adapters.addSection("All Other VOs");
        for(ListItem vo : vos) {
            if(!vo.isToday())
                adapters.addItem(vo);
        }

        voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> o, View v, int pos, long id) {
                // List items are SectionListAdapter.Row objects, and the id of the ListItem in
                // their item field becomes the VO number.
                SectionListAdapter.Row row = (SectionListAdapter.Row) voList.getItemAtPosition(pos);
                openScreen(2, row.item.getId());
            }
        });

        voList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> o, View v, int pos, long id) {
                SectionListAdapter.Row row = (SectionListAdapter.Row) voList.getItemAtPosition(pos);
                openScreen(1, row.item.getId());
                return true;
            }
        });

        voList.setAdapter(adapters);
    }
}
