/*
 * Keeps headings and items in one ordered list of rows, where a row with no item is a heading; the
 * list shows them in the order they were added and lets the platform skip headings for taps.
 */
package net.rennelia.brac.bmfpoerptup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.rennelia.brac.bmfpoerptup.l.ListItem;

/**
 * A list of items under section headings; headings cannot be tapped.
 */
public class SectionListAdapter extends BaseAdapter {

    /**
     * The add methods set exactly one of the two fields, and that is how each row is told apart.
     */
    public static class Row {
        public final String section;
        public final ListItem item;

        Row(String section, ListItem item) {
            this.section = section;
            this.item = item;
        }
    }

    private final Context context;
    private final ArrayList<Row> rows = new ArrayList<>();

    public SectionListAdapter(Context context) {
        this.context = context;
    }

    public void addSection(String title) {
        rows.add(new Row(title, null));
    }

    public void addItem(ListItem item) {
        rows.add(new Row(null, item));
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two view types keep recycled views apart, so a heading view is never handed back for an
     * item.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).item == null ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return rows.get(position).item != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = rows.get(position);
        // Thanks to the view types, a recycled view already has this row's layout; both layouts
        // need a TextView root for the cast below.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(row.item == null ? R.layout.list_section : R.layout.list_item, parent, false);
        ((TextView) convertView).setText(row.item == null ? row.section : row.item.toString());
        return convertView;
    }
}
