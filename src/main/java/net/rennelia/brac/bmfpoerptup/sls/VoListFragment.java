/*
 * Shows the VO rows as a searchable list and reports a tapped VO, or a request to list already
 * surveyed members, to the host activity through MemberSelectionListener. Rows come from the
 * static voRows that the activity loads in onCreate. The VO chosen last time is marked again when
 * the page is rebuilt.
 */
package net.rennelia.brac.bmfpoerptup.sls;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.R;

/**
 * Page 0 lists VOs from SeasonalSurveyActivity.voRows, filtered by the search box.
 */
public class VoListFragment extends Fragment {
    EditText searchInput = null;
    ListView listView = null;
    Button showDataButton = null;
    private MemberSelectionListener listener;
    SimpleAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.sls_fragment_pg0, container, false);
        showDataButton = (Button)rootView.findViewById(R.id.btnShowData);
        searchInput = (EditText) rootView.findViewById(R.id.inputSearch);
        listView = (ListView) rootView.findViewById(R.id.lstView);

        String[] from = new String[]{"[OrgNo]","[OrgName]"};

        // Reuses the member_row layout, binding OrgNo and OrgName to the VO-number and name views.
        adapter = new SimpleAdapter(getActivity(), SeasonalSurveyActivity.voRows, R.layout.member_row,
                from, new int[]{R.id.textVONo, R.id.textMemName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                // This adapter binds nothing to the member-number view, so it is blanked each time
                // a row is drawn.
                final TextView orgMemberNoText = (TextView)view.findViewById(R.id.textMemNo);
                orgMemberNoText.setText("");
                return view;
            }
        };

        listView.setAdapter(adapter);
        // Marks the VO chosen last time as checked; showPage resets that position to 0 on step 0.
        listView.setItemChecked(SeasonalSurveyActivity.selectedVoPosition, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String,String> map = (HashMap)listView.getItemAtPosition(position);
                String orgNo = map.get("[OrgNo]");
                // An empty member number and name send onMemberSelected into its VO branch.
                listener.onMemberSelected(position, orgNo, "", "");
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Narrows the rows on every keystroke using the adapter's built-in filter over
                // OrgNo and OrgName.
                adapter.getFilter().filter(s);
            }
        });

        showDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All-empty arguments select the show-data branch, which lists the surveyed
                // members.
                listener.onMemberSelected(0, "", "", "");
            }
        });
        // Throws ClassCastException if the host does not implement MemberSelectionListener. It is
        // set before returning, so it is ready before any click.
        listener = (MemberSelectionListener) getActivity();
        return rootView;
    }
}
