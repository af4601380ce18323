/*
 * Binds each report row map to four text fields of the given layout, so any report whose rows use
 * these four keys can share one list adapter.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Report rows keyed [No], [Name], [Target] and [Amount] (the overdue and the target vs
 * achievement reports).
 */
public class OrdReportAdapter extends ArrayAdapter<HashMap<String, String>> {
    /**
     * The layout inflated for every row; it must contain textNo, textName, textTarget and
     * textAmount.
     */
    private final int resource;

    public OrdReportAdapter(Context context, int resource, List<HashMap<String, String>> rows) {
        super(context, resource, rows);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as it is, and only its texts are replaced.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // A key missing from the map leaves that field empty.
        HashMap<String, String> row = getItem(position);
        ((TextView) convertView.findViewById(R.id.textNo)).setText(row.get("[No]"));
        ((TextView) convertView.findViewById(R.id.textName)).setText(row.get("[Name]"));
        ((TextView) convertView.findViewById(R.id.textTarget)).setText(row.get("[Target]"));
        ((TextView) convertView.findViewById(R.id.textAmount)).setText(row.get("[Amount]"));
        return convertView;
    }
}
