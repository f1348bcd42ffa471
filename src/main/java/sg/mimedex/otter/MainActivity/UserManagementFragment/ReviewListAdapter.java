/*
 * Shows a user's reviews in a RecyclerView, newest first, one row per review with its star rating,
 * comment and formatted date. The constructor sorts the caller's list in place, so the caller's
 * own reference sees the same order that row positions index into. Each row hides its divider only
 * when it is the last row. Taps are forwarded to an optional AdapterView.OnItemClickListener.
 */
package sg.mimedex.otter.MainActivity.UserManagementFragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import sg.mimedex.otter.ClassDefinition.OtterReview;
import sg.mimedex.otter.R;

public class ReviewListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<OtterReview> reviews;


    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createReviewViewHolder is the only source of holders.
        bindReviewViewHolder((ReviewViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReviewViewHolder(parent, viewType);
    }

    public ReviewListAdapter(Context context, List<OtterReview> reviews) {
        super();
        this.reviews = reviews;
        // newest review first
        Collections.sort(this.reviews, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return  compareReviewTimes((OtterReview) o1, (OtterReview) o2);
            }

            public int compareReviewTimes(OtterReview o1,OtterReview o2) {
                Long l = o1.getReviewTime().getMillis();
                return Long.valueOf(o2.getReviewTime().getMillis()).compareTo(l);
            }
        });
        this.context = context;
    }

    public ReviewViewHolder createReviewViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_review_row, parent, false);
        return new ReviewViewHolder(v);
    }

    public void bindReviewViewHolder(ReviewViewHolder holder, int position) {
        // Holders are recycled, so the divider must be set both ways; otherwise a holder hidden as
        // the last row would stay hidden when reused further up.
        if (position == reviews.size()-1) {
            holder.divider.setVisibility(View.GONE);
            //remove the divider
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        OtterReview review = reviews.get(position);
        String comment = review.getReviewContent();
        DateTime time = review.getReviewTime();
        float rating = review.getReviewRating();

        holder.ratingBar.setRating(rating);
        holder.commentView.setText(comment);
        // Prints the day of month without zero padding, the full month name in the default locale,
        // then the year.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("d MMMM y");

        holder.dateView.setText(fmt.print(time));
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }


    public class ReviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RatingBar ratingBar;
        private TextView dateView;
        private TextView commentView;
        private View divider;

        ReviewViewHolder(View v) {
            super(v);
            ratingBar = (RatingBar) v.findViewById(R.id.user_review_ratings_bar);
            dateView = (TextView) v.findViewById(R.id.user_review_date_field);
            commentView = (TextView) v.findViewById(R.id.user_review_comments);
            divider = v.findViewById(R.id.user_review_divider);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The listener receives a null AdapterView and id 0, so only the view and position
                // carry information.
                itemClickListener.onItemClick(null, v, getPosition(), 0);
            }
        }
    }
}
