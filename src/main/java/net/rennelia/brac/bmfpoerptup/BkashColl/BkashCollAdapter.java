/*
 * Shows bKash collection records as rows with VO number, member number, wallet, total amount,
 * savings and loan amounts, status, reason and two dates. onBindViewHolder splits each record's
 * details JSON into a savings amount and a comma-joined list of loan amounts, and shades every
 * other row. A row tap goes through the holder's click listener to the OnItemClickListener set by
 * the owning screen. That listener receives only the adapter position and looks the record up
 * itself.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.rennelia.brac.bmfpoerptup.AppUtil;
import net.rennelia.brac.bmfpoerptup.R;
import net.rennelia.brac.bmfpoerptup.l.BkashCollItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BkashCollAdapter extends RecyclerView.Adapter<BkashCollAdapter.BkashCollViewHolder>{
    private List<BkashCollItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * Receives only the position, so the listener must index the same list that was given to
     * setItems.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private Context context;

    public BkashCollAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BkashCollViewHolder holder, int position) {
        final BkashCollItem item = items.get(position);
        holder.voNoView.setText(item.getVoNo());
        holder.memNoView.setText(item.getMemNo());
        holder.walletNoView.setText(item.getWalletNo());
        holder.totalAmountView.setText(String.valueOf(item.getAmount()));

        // The details text is expected to be a JSON object whose "Distribution" array holds
        // entries with "loanNo" and "amount".
        String detailsJson = item.getDetailsJson();
        StringBuilder collBuilder = new StringBuilder();
        // A recycled row may still show another item's amounts
        holder.saveAmountView.setText("");
        holder.loanAmountView.setText("");

        try {
            JSONObject jsonObject = new JSONObject(detailsJson);
            JSONArray jsonArray = jsonObject.getJSONArray("Distribution");
            // Savings go to their own column; loan amounts are joined with commas
            for(int i=0 ; i < jsonArray.length() ; i++){
                // An entry whose loanNo is exactly "Savings" fills the savings column; if more
                // than one does, the later one overwrites the earlier.
                if(jsonArray.getJSONObject(i).getString("loanNo").equals("Savings")){
                    holder.saveAmountView.setText(jsonArray.getJSONObject(i).getString("amount"));
                }
                else{
                    collBuilder.append(jsonArray.getJSONObject(i).getString("amount"));
                    collBuilder.append(", ");
                }
            }
        } catch (JSONException e) {e.printStackTrace();}

        // Drops the trailing ", " added after each loan amount, so "500, 300, " becomes "500,
        // 300"; with no loan entries the loan column stays empty.
        if (collBuilder.length() > 0) {
            holder.loanAmountView.setText(collBuilder.substring(0, collBuilder.length() - 2));
        }

        holder.statusView.setText(item.getStatus());
        holder.reasonView.setText(item.getReason());
        // Both dates are reformatted to day-month-year for display.
        holder.trnDateView.setText(AppUtil.reformatDate(item.getTrnDate(), "dd-MM-yyyy"));
        holder.colcDateView.setText(AppUtil.reformatDate(item.getColcDate(), "dd-MM-yyyy"));

        // Odd positions get light grey and even ones white, so rows 0, 1, 2 show white, grey,
        // white; the colour is set on every bind because a recycled row keeps its old background.
        int backgroundColor = (position%2 == 1) ? Color.parseColor("#ededed") : Color.parseColor("#ffffff");
        holder.itemView.setBackgroundColor(backgroundColor);
    }

    @Override
    public BkashCollViewHolder onCreateViewHolder(ViewGroup group, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.bkash_coll_listitem, group, false);
        return new BkashCollViewHolder(view);
    }

    /**
     * Keeps the given list itself and redraws every row; the owning screen must keep its own copy
     * of this list in step for click lookups.
     */
    public void setItems(List<BkashCollItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public class BkashCollViewHolder extends RecyclerView.ViewHolder{
        private TextView voNoView;
        private TextView memNoView;
        private TextView walletNoView;
        private TextView totalAmountView;
        private TextView loanAmountView;
        private TextView saveAmountView;
        private TextView statusView;
        private TextView reasonView;
        private TextView trnDateView;
        private TextView colcDateView;

        public BkashCollViewHolder(View itemView) {
            super(itemView);
            voNoView = itemView.findViewById(R.id.voNoId);
            memNoView = itemView.findViewById(R.id.memNoId);
            walletNoView = itemView.findViewById(R.id.walletNoId);
            totalAmountView = itemView.findViewById(R.id.totalAmountId);
            loanAmountView = itemView.findViewById(R.id.loanAmntId);
            saveAmountView = itemView.findViewById(R.id.saveAmntId);
            statusView = itemView.findViewById(R.id.statusId);
            reasonView = itemView.findViewById(R.id.reasonId);
            trnDateView = itemView.findViewById(R.id.trnDateId);
            colcDateView = itemView.findViewById(R.id.colcDateId);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!= null){
                        // getAdapterPosition gives NO_POSITION while the row is being removed or
                        // the list is being rebuilt, and such taps are ignored.
                        int position = getAdapterPosition();
                        if(position!= RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
