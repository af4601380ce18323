/*
 * Shows the members of the chosen VO, or the already surveyed members, as a searchable list and
 * reports a tapped member to the host activity. Rows come from the static memberRows, which
 * onMemberSelected fills before this page is built. Each row is tinted when a survey record exists
 * for it.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;

import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.SurveyRecord;

/**
 * Page 1 lists members from SeasonalSurveyActivity.memberRows, filtered by the search box.
 */
public class MemberListFragment extends Fragment {
    EditText searchInput = null;
    ListView listView = null;
    private MemberSelectionListener listener;
    SimpleAdapter adapter;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.sls_fragment_pg1, container, false);

        searchInput = (EditText) rootView.findViewById(R.id.inputSearch);
        listView = (ListView) rootView.findViewById(R.id.lstView);

        String[] from = new String[]{"[OrgNo]","[OrgMemNo]","[MemberName]"};

        // Binds OrgNo, OrgMemNo and MemberName to the three row text views; the getView override
        // only adds the background colour.
        adapter = new SimpleAdapter(getActivity(), SeasonalSurveyActivity.memberRows, R.layout.member_row,
                from, new int[]{R.id.textVONo, R.id.textMemNo, R.id.textMemName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                // Reads the row through the list so the position matches what the adapter
                // currently shows, also after filtering. A SurveyRecord is built from the two
                // numbers each time a row is drawn, and the row turns PowderBlue when it is found.
                HashMap<String,String> map = (HashMap)listView.getItemAtPosition(position);
                String orgNo = map.get("[OrgNo]");
                String orgMemNo = map.get("[OrgMemNo]");
                SurveyRecord surveyRecord = new SurveyRecord(orgNo, orgMemNo);
                view.setBackgroundResource(surveyRecord.getFound() ? R.color.PowderBlue : R.color.list_bkgrnd_color);
                return view;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                HashMap<String,String> map = (HashMap)listView.getItemAtPosition(position);
                String orgNo = map.get("[OrgNo]");
                String orgMemNo = map.get("[OrgMemNo]");
                String memberName = map.get("[MemberName]");
                // A non-empty member number makes onMemberSelected take its member branch.
                listener.onMemberSelected(position, orgNo, orgMemNo, memberName);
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
                // Narrows the rows on every keystroke using the adapter's built-in filter over the
                // bound columns.
                adapter.getFilter().filter(s);
            }
        });
        // Marks the row chosen last time as checked when the page is rebuilt.
        listView.setItemChecked(SeasonalSurveyActivity.selectedMemberPosition, true);
        // Throws ClassCastException if the host does not implement MemberSelectionListener. It is
        // set before returning, so it is ready before any click.
        listener = (MemberSelectionListener) getActivity();
        return rootView;
    }
}
