package sg.mimedex.otter.MainActivity.TransactionMainFragment;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.List;

import sg.mimedex.otter.ClassDefinition.OtterBicycle;
import sg.mimedex.otter.ClassDefinition.OtterTransaction;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;

/* Provides views for RecyclerView list of Active & Past Transactions */
public class TransactionListAdapter extends RecyclerView.Adapter {

    private List<OtterTransaction> transactions;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;
    TransactionViewHolder currentHolder;

    /** Stores mapping information between 'view' and its contained data */
    public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // References inflated views
        private final TextView titleView;
        private final TextView startDateView;
        private final TextView startTimeView;
        private final ImageView bikeImageView;
        private final TextView statusView;
        private final ImageView ownerIcon;
        private final ImageView renterIcon;
        private final ProgressBar bikeSpinner;
        private final LinearLayout rowBackground;
        private final TextView renterIndicator;
        private final TextView ownerIndicator;

        private final View itemView;

        TransactionViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.transaction_overview_title_field);
            startDateView = (TextView) v.findViewById(R.id.transaction_overview_start_date_textview);
            startTimeView = (TextView) v.findViewById(R.id.transaction_overview_start_time_textview);
            bikeImageView = (ImageView) v.findViewById(R.id.transaction_overview_bike_imageview);
            statusView = (TextView) v.findViewById(R.id.transaction_overview_status_textview);
            ownerIcon = (ImageView) v.findViewById(R.id.transaction_overview_owner_icon);
            renterIcon = (ImageView) v.findViewById(R.id.transaction_overview_renter_icon);
            bikeSpinner = (ProgressBar) v.findViewById(R.id.transaction_overview_bike_imageview_spinner);
            rowBackground = (LinearLayout) v.findViewById(R.id.transaction_row_background);
            renterIndicator = (TextView) v.findViewById(R.id.transaction_overview_renter_indicator);
            ownerIndicator = (TextView) v.findViewById(R.id.transaction_overview_owner_indicator);

            itemView = v;

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // There is no AdapterView, so the parent is null and the id is always 0. Listeners
                // should rely only on the position and the view.
                itemClickListener.onItemClick(null, v, getPosition(), 0);
            }
        }
    }

    // Constructor
    public TransactionListAdapter(Context context, List<OtterTransaction> transactions) {
        // The list is held by reference, not copied. getItemCount reads it directly, so the caller
        // must not change it without notifying the adapter.
        this.transactions = transactions;
        this.context = context;
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener myClickListener) {
        itemClickListener = myClickListener;
    }

    public TransactionViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_overview_row, parent, false);
        return new TransactionViewHolder(itemView);
    }

    public void bindViewHolder(final TransactionViewHolder holder, final int position) {

        currentHolder = holder;

        final OtterTransaction transaction = transactions.get(position);

        holder.startDateView.setText(transaction.getStringForDate(transaction.getRentalStartTime()));
        holder.startTimeView.setText(transaction.getStringForTime(transaction.getRentalStartTime()));

        // No bike is shown until this row's bike details are loaded
        holder.titleView.setText("");
        holder.bikeImageView.setImageDrawable(null);

        final OtterBicycle bicycle = OtterBicycle.constructOtterBicycle(transaction.getOtterBicycleParse(), false);
        // We load in bike details
        bicycle.loadBikeDetailsFromParseObject(context, false, null, new OtterBicycle.OnBicycleLoadedFromParse() {
            @Override
            public void onOtterBicycleLoadedFromParse(final ParseObject parseObject) {
                // The row may show another transaction by the time this bike is loaded
                if (holder.getPosition() != position) return;
                holder.titleView.setText(bicycle.getBikeName());
                // The photo is requested only after the bike details arrive, with the spinner
                // shown while it loads.
                bicycle.getMasterPhoto(context, false, null, holder.bikeSpinner, holder.bikeImageView, null);
            }

            @Override
            public void somethingWentWrong() {
                // Nothing is done when the bike details fail to load
            }
        });

        // Change role indicator icons based on others or owners
        if (transaction.isParseUserIDOwner(OtterApplication.getMainOtterUser(context).getOtterUserParseID())) {
            // Set Owner & Renter Icon Visibility
            holder.ownerIcon.setVisibility(View.VISIBLE);
            holder.renterIcon.setVisibility(View.INVISIBLE);
            // This visibility is final only for unread rows. applyReadStyle below hides both
            // indicators again, so this block must run before the read or unread styling.
            holder.ownerIndicator.setVisibility(View.VISIBLE);
            holder.renterIndicator.setVisibility(View.INVISIBLE);

            holder.statusView.setText(transaction.getOwnerStatusDescriptionFromOTC(transaction.getOtterTransactionCode()));
        }
        else {
            // Set Owner & Renter Icon Visibility
            holder.ownerIcon.setVisibility(View.INVISIBLE);
            holder.renterIcon.setVisibility(View.VISIBLE);
            holder.ownerIndicator.setVisibility(View.INVISIBLE);
            holder.renterIndicator.setVisibility(View.VISIBLE);

            holder.statusView.setText(transaction.getUserStatusDescriptionFromOTC(transaction.getOtterTransactionCode()));
        }

        // Set Read / Unread
        if ((transaction.isParseUserIDOwner(OtterApplication.getMainOtterUser(context).getOtterUserParseID()) && !transaction.getOwnerReadMessage()) ||
                (!transaction.isParseUserIDOwner(OtterApplication.getMainOtterUser(context).getOtterUserParseID()) && !transaction.getUserReadMessage())) {
            // Both styles set every font, colour and background they use, so a recycled row never
            // keeps the previous row's look.
            applyUnreadStyle(holder);
        } else {
            applyReadStyle(holder);
        }

    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    private void applyReadStyle(TransactionViewHolder holder) {
        holder.titleView.setTypeface(null, Typeface.NORMAL);
        holder.titleView.setTextColor(context.getResources().getColor(R.color.otter_grey_1));
        holder.startDateView.setTypeface(null, Typeface.NORMAL);
        holder.startDateView.setTextColor(context.getResources().getColor(R.color.otter_grey_1));
        holder.startTimeView.setTypeface(null, Typeface.NORMAL);
        holder.startTimeView.setTextColor(context.getResources().getColor(R.color.otter_grey_1));
        holder.statusView.setTypeface(null, Typeface.NORMAL);
        holder.statusView.setTextColor(context.getResources().getColor(R.color.otter_grey_1));
        holder.rowBackground.setBackgroundColor(context.getResources().getColor(R.color.otter_grey_5));

        holder.ownerIndicator.setVisibility(View.INVISIBLE);
        holder.renterIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * This style leaves the indicators alone, keeping whichever one the role block made visible.
     */
    private void applyUnreadStyle(TransactionViewHolder holder) {
        Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

        holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        holder.titleView.setTextColor(context.getResources().getColor(R.color.otter_grey_1));
        holder.startDateView.setTypeface(mediumTypeface);
        holder.startDateView.setTextColor(context.getResources().getColor(R.color.otter_grey_1));
        holder.startTimeView.setTypeface(mediumTypeface);
        holder.startTimeView.setTextColor(context.getResources().getColor(R.color.otter_grey_1));
        holder.statusView.setTextColor(context.getResources().getColor(R.color.otter_grey_1));
        holder.statusView.setTypeface(mediumTypeface);
        holder.rowBackground.setBackgroundColor(context.getResources().getColor(R.color.otter_grey_4));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TransactionViewHolder.
        bindViewHolder((TransactionViewHolder) holder, position);
    }

}
