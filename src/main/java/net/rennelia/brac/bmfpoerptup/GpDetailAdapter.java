/*
 * Binds a list of string maps to rows of the cl_gp_detail layout, one map per row, and keeps each
 * row's six TextViews in a ViewHolder so a recycled row skips the findViewById lookups. Each map
 * supplies VONo, VOName, MemNo, MemName, Amt, Type and ColcMethod. A row whose VOName is empty
 * hides its header, so a list that fills VOName only on the first row of each group shows one
 * header per group.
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

public class GpDetailAdapter extends ArrayAdapter<HashMap<String, String>> {

    /**
     * getView ignores resource and always inflates cl_gp_detail itself.
     */
    public GpDetailAdapter(Context context, int resource, List<HashMap<String, String>> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        HashMap<String, String> row = getItem(pos);
        ViewHolder holder;

        // A new row is inflated with attachToRoot false because the ListView attaches it. Its
        // holder is stored as the view tag, so later reuses of the same view take the else branch.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.cl_gp_detail, parent, false);

            holder.head = (TextView)convertView.findViewById(R.id.textGPHead);
            holder.memNo = (TextView)convertView.findViewById(R.id.textMemNo);
            holder.memName = (TextView)convertView.findViewById(R.id.textMemName);
            holder.amount = (TextView)convertView.findViewById(R.id.textAmt);
            holder.type = (TextView)convertView.findViewById(R.id.textType);
            holder.colcMethod = (TextView)convertView.findViewById(R.id.textColcMethod);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // the group header is shown only on rows that carry a VO name
        if(row.get("VOName").isEmpty()){
            holder.head.setVisibility(View.GONE);
        } else {
            // Both branches set visibility because a recycled view keeps the state of the row it
            // showed before. Without VISIBLE here, a header hidden for an earlier row would stay
            // hidden.
            holder.head.setVisibility(View.VISIBLE);
            holder.head.setText(row.get("VONo") + " - " + row.get("VOName"));
        }

        holder.memNo.setText(row.get("MemNo"));
        holder.memName.setText(row.get("MemName"));
        holder.amount.setText(row.get("Amt"));
        holder.type.setText(row.get("Type"));
        holder.colcMethod.setText(row.get("ColcMethod"));


        return convertView;
    }

    /**
     * Caches the TextViews of one inflated row and is kept as that row's tag.
     */
    private static class ViewHolder {
        TextView head;
        TextView memNo;
        TextView memName;
        TextView amount;
        TextView type;
        TextView colcMethod;
    }
}
