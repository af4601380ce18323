/*
 * Shows a searchable list of members read from the local database and opens the chosen member's
 * detail screen. onCreate binds the views and calls loadMembers, which reads an optional item type
 * and VO number from the launching intent and queries the matching rows. Those rows feed a
 * SimpleAdapter, and the adapter's filter is driven by the search box. Tapping a row sends its org
 * number and member number to MempfActivity. The adapter field is shared by onCreate and the text
 * watcher, so it must be assigned before any text is typed.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.l.DbHelper;

public class MemberActivity extends BaseActivity {

    /**
     * Each row is keyed by bracketed column names such as "[OrgNo]". The adapter's column array
     * and the click handler read these same keys.
     */
    ArrayList<HashMap<String, String>> memberList = null;
    EditText searchInput = null;
    ListView memberListView = null;
    DbHelper.DbItem itemType = null;
    Long vono;
    SimpleAdapter adapter;

    /**
     * Both extras are optional. A missing extra leaves itemType or vono null, or unchanged from an
     * earlier call, and that value is passed to queryMembers as is. Enum valueOf throws
     * IllegalArgumentException for a name that matches no DbItem constant.
     */
    protected void loadMembers() {
        Intent intent = getIntent();
        if (intent.hasExtra("net.rennelia.brac.bmfpo.P8.DBITEMS")) {
            itemType = DbHelper.DbItem.valueOf(intent.getStringExtra("net.rennelia.brac.bmfpo.P8.DBITEMS"));
        }
        if (intent.hasExtra("net.rennelia.brac.bmfpo.P8.VONO")) {
            vono = intent.getLongExtra("net.rennelia.brac.bmfpo.P8.VONO", 0);
        }
        DbHelper dbhelper = new DbHelper(this);
        // The database stays open only for this one query; memberList keeps the returned list.
        dbhelper.open();
        memberList = dbhelper.queryMembers( itemType, vono);
        dbhelper.close();
    }

    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        searchInput = (EditText) findViewById(R.id.inputSearch);
        memberListView = (ListView) findViewById(R.id.lstView);

        loadMembers();

        // Keys map to views by position, so "[OrgNo]" fills textVONo, "[OrgMemNo]" fills textMemNo
        // and "[MemberName]" fills textMemName.
        String[] myColumns = { "[OrgNo]", "[OrgMemNo]", "[MemberName]"};
        int[] myFields = new int[]{R.id.textVONo, R.id.textMemNo, R.id.textMemName};

        adapter = new SimpleAdapter(
                getApplicationContext(),
                memberList,
                R.layout.member_row,
                myColumns, myFields);

        memberListView.setAdapter(adapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // After filtering, SimpleAdapter serves the filtered rows, so the position and the
                // returned map refer to what is on screen, not to the full memberList.
                HashMap<String, String> rowItem = (HashMap) parent.getItemAtPosition(position);
                // Long.valueOf throws NumberFormatException if the column value is null or not a
                // plain integer string.
                Long vono = Long.valueOf(rowItem.get("[OrgNo]"));
                Long memNo = Long.valueOf(rowItem.get("[OrgMemNo]"));

                Intent mempfActivity = new Intent(getApplicationContext(), MempfActivity.class);
                mempfActivity.putExtra("net.rennelia.brac.bmfpo.P8.VONO", vono);
                mempfActivity.putExtra("net.rennelia.brac.bmfpo.P8.MEMNO", memNo);
                startActivity(mempfActivity);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // When user changed the Text
                MemberActivity.this.adapter.getFilter().filter(cs);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
