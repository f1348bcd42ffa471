/*
 * Renders payout records in a RecyclerView row by row, showing the formatted amount, the
 * transaction date and an icon for the record's review state. The activity supplies the list and
 * the adapter uses it as given. onCreateViewHolder inflates a row and looks up its three views
 * once. onBindViewHolder then fills every view from the record at the requested position, so a
 * recycled row carries nothing over. Taps are forwarded to an item click listener when one is
 * present.
 */
package sg.mimedex.otter.UserPayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import org.joda.time.format.DateTimeFormat;

import sg.mimedex.otter.ClassDefinition.OtterPayout;
import sg.mimedex.otter.R;

public class PayoutHistoryAdapter extends RecyclerView.Adapter<PayoutHistoryAdapter.PayoutViewHolder> {

    private List<OtterPayout> payouts;
    private AdapterView.OnItemClickListener itemClickListener;
    private Context context;

    public PayoutHistoryAdapter(Context theContext, List<OtterPayout> thePayouts) {
        payouts = thePayouts;
        context = theContext;
    }

    @Override
    public PayoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.user_payout_history_row, parent, false);
        return new PayoutViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PayoutViewHolder holder, int position) {
        OtterPayout payout = payouts.get(position);

        // The amount is read once and passed to the two-decimal currency pattern shared with the
        // activity's totals.
        Double amountOfMoney = payout.getAmountOfMoney();
        String dateString = DateTimeFormat.forPattern("d MMMM y")
                .print((payout.getTransactionTime()));
        DecimalFormat df = new DecimalFormat("$*#0.00");

        holder.amountText.setText(df.format(amountOfMoney));
        holder.dateText.setText(dateString);
        // The checks run in order: completed shows the double-check icon, approved-only shows the
        // grey check, and anything else clears the image so recycled rows show no stale icon.
        if (payout.getIsItCompletedByOtterTeam()) {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_done_all_black_48dp));
        } else if (payout.getIsItApprovedByOtterTeam()) {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_grey_48dp));
        } else {
            holder.checkIcon.setImageDrawable(null);
        }
    }

    public class PayoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView dateText;
        private TextView amountText;
        private ImageView checkIcon;

        PayoutViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.payout_history_date_field);
            amountText = (TextView) itemView.findViewById(R.id.payout_history_amount_field);
            checkIcon = (ImageView) itemView.findViewById(R.id.payout_history_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // onItemClick expects an AdapterView and an id, and neither exists for a
                // RecyclerView row, so null and 0 are sent along with the tapped view and its
                // position.
                itemClickListener.onItemClick(null, v, getPosition(), 0);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count always matches the list size, so adding records to the list needs a notify
        // call for new rows to appear.
        return payouts.size();
    }
}
