/*
 * Shows a list of alert entries, each row giving a transaction label and value, a balance label
 * and value, and a name. The owning screen hands over the whole list through setAlerts, which
 * redraws every row. onCreateViewHolder inflates one row layout per holder, and onBindViewHolder
 * fills its five text views from the entry at that position.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.BkashAlertItem;

public class BkashAlertAdapter extends RecyclerView.Adapter<BkashAlertAdapter.BkashAlertViewHolder>{
    /**
     * Starts empty, so the row count is zero until setAlerts supplies data.
     */
    private List<BkashAlertItem> alerts = new ArrayList<>();
    private Context context;

    public BkashAlertAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public void onBindViewHolder(BkashAlertViewHolder holder, int position) {
        BkashAlertItem item = alerts.get(position);
        holder.transLabel.setText(item.getTransLabel());
        // Both values go through String.valueOf, so each is shown as its plain text form.
        holder.transValueLabel.setText(String.valueOf(item.getTransValue()));
        holder.balLabel.setText(item.getBalLabel());
        holder.balValueLabel.setText(String.valueOf(item.getBalValue()));
        holder.nameLabel.setText(item.getName());
    }

    @Override
    public BkashAlertViewHolder onCreateViewHolder(ViewGroup group, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.bkash_bangla_alert_listitem, group, false);

        return new BkashAlertViewHolder(view);
    }

    /**
     * Keeps the given list itself rather than a copy, so changes the caller makes to it show up
     * after the next redraw; notifyDataSetChanged rebinds all rows at once.
     */
    public void setAlerts(List<BkashAlertItem> alerts) {
        this.alerts = alerts;
        notifyDataSetChanged();
    }

    public class BkashAlertViewHolder extends RecyclerView.ViewHolder{
        private TextView transLabel;
        private TextView transValueLabel;
        private TextView balLabel;
        private TextView balValueLabel;
        private TextView nameLabel;

        /**
         * Looks up the five text views once per holder, so binding does not search the row layout
         * again.
         */
        public BkashAlertViewHolder(View itemView) {
            super(itemView);
            transLabel = itemView.findViewById(R.id.transLabel);
            transValueLabel = itemView.findViewById(R.id.transValueLable);
            balLabel = itemView.findViewById(R.id.balLabel);
            balValueLabel = itemView.findViewById(R.id.balValueLabel);
            nameLabel = itemView.findViewById(R.id.nameLabel);
        }
    }
}
