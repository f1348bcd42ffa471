package sg.mimedex.otter.MainActivity.TransactionMainFragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import sg.mimedex.otter.ClassDefinition.OtterTransaction;
import sg.mimedex.otter.ClassDefinition.OtterUser;
import sg.mimedex.otter.MainActivity.MainActivity;
import sg.mimedex.otter.OtterApplication;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.MyLinearLayoutManager;
import sg.mimedex.otter.Utilities.SelectionBaseFragment;

/**
 * Fragment listing the user's active and past transactions
 */

public class TransactionOverviewFragment extends SelectionBaseFragment<TransactionOverviewFragment.TransactionSelectListener> {

    View rootView;

    RecyclerView activeRecyclerView;
    RecyclerView pastRecyclerView;
    private TransactionListAdapter activeAdapter;
    private TransactionListAdapter pastAdapter;

    TextView activeTitleView;
    TextView pastTitleView;

    private List<OtterTransaction> activeTransactions = new ArrayList<>();
    private List<OtterTransaction> pastTransactions = new ArrayList<>();
    SwipyRefreshLayout swipeRefreshLayout;

    ProgressBar progressSpinner;

    int activeCount;

    public static TransactionOverviewFragment newInstance() { return new TransactionOverviewFragment(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // This must run before anything below calls getMainOtterUser, so the user is back after
        // the process is re-created.
        OtterApplication.restoreMainOtterUser(savedInstanceState);


        rootView = inflater.inflate(R.layout.transaction_main_fragment, container, false);

        // ActiveRecyclerView
        activeRecyclerView = (RecyclerView) rootView.findViewById(R.id.active_recycle_view);
        // Each list gets its own layout manager, because a RecyclerView cannot share one.
        RecyclerView.LayoutManager activeLayoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        activeRecyclerView.setLayoutManager(activeLayoutManager);


        // Set Past RecyclerView
        pastRecyclerView = (RecyclerView) rootView.findViewById(R.id.past_recycle_view);
        RecyclerView.LayoutManager pastLayoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        pastRecyclerView.setLayoutManager(pastLayoutManager);

        activeTitleView = (TextView) rootView.findViewById(R.id.transaction_fragment_active_title);
        pastTitleView = (TextView) rootView.findViewById(R.id.transaction_fragment_past_title);

        // Attach to global spinner reference
        progressSpinner = (ProgressBar) getActivity().findViewById(R.id.toolbar_progress_spinner);

        // loading transactions from parse and parsing them correctly to their respective recyclerviews
        setupSwipeRefresh();
        // setupSwipeRefresh must run first, because loadTransactions reads
        // swipeRefreshLayout.isRefreshing() and would fail on a null field.
        loadTransactions(true, false);

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // load transactions again from Parse to update status againts
        loadTransactions(true, false);
        
        // Registered in onResume and unregistered in onPause, so events reach this fragment only
        // while it is in the foreground. Keep the two calls paired.
        OtterApplication.getBus().register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        OtterApplication.getBus().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // saveMainOtterUser adds the user to outState and returns the bundle passed to super.
        super.onSaveInstanceState(OtterApplication.saveMainOtterUser(outState));
    }

    /**
     * spinnerOn is true for lifecycle loads, which hide both sections behind the toolbar spinner.
     * It is false for a top pull, which also clears the cache.
     */
    private void loadTransactions(boolean spinnerOn, boolean isClearCache) {
        // CHeck if spinner has been toggled...
        if (spinnerOn) {
            progressSpinner.setVisibility(View.VISIBLE);

            // Turn Off Rentals
            activeRecyclerView.setVisibility(View.GONE);
            activeTitleView.setVisibility(View.GONE);
            pastRecyclerView.setVisibility(View.GONE);
            pastTitleView.setVisibility(View.GONE);
        }

        // A load starts only when exactly one indicator is active. A lifecycle load during a pull
        // is skipped, and that pull's own load later clears the spinner and sets the sections.
        if ((!swipeRefreshLayout.isRefreshing() && spinnerOn) || (swipeRefreshLayout.isRefreshing() && !spinnerOn)) {
            OtterApplication.getMainOtterUser(getActivity())
                    .getUsersTransactionList(getActivity(), isClearCache, new OtterUser.OnTransactionListLoadedFromParseCallback() {
                        @Override
                        public void onTransactionListLoaded(List<OtterTransaction> transactionList, int transactionNeedingAction) {
                            // Nothing to show once the user has left this screen
                            if (getActivity() == null) return;

                            // This starts from the server's count of transactions needing action
                            // and is only lowered locally when a row is clicked.
                            activeCount = transactionNeedingAction;
                            updateBadge(transactionNeedingAction);

                            // get array list of transactions
                            // sort them into active and non active transactions
                            activeTransactions = new ArrayList<>();
                            // Fresh lists are built on every load. The adapters hold these exact
                            // lists and the click handlers read the fields at click time, so both
                            // must be replaced together.
                            pastTransactions = new ArrayList<>();

                            // A completed or defaulted rental goes to the past list. Everything
                            // else is active.
                            for (OtterTransaction transaction : transactionList) {
                                // Sort Rentals in Lists
                                if (transaction.hasRentalCompleted(getActivity()) || transaction.hasRentalBeenDefaulted()) {
                                    // then add to past rental list
                                    pastTransactions.add(transaction);
                                } else {
                                    // then add to active rental list
                                    activeTransactions.add(transaction);
                                }
                            }

                            Log.d("TransMainFrag", "List of Past Transactions: " + String.valueOf(pastTransactions));
                            Log.d("TransMainFrag", "List of Active Transactions: " + String.valueOf(activeTransactions));

                            Comparator comparator = new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return compareTransactions((OtterTransaction) lhs, (OtterTransaction) rhs);
                                }

                                public int compareTransactions(OtterTransaction transaction1, OtterTransaction transaction2) {
                                    Long latestTimeTransaction1 = transaction1.getLatestUpdateTime().getMillis();
                                    Long latestTimeTransaction2 = transaction2.getLatestUpdateTime().getMillis();
                                    // The arguments are swapped to sort newest first. With update
                                    // times of 1000 and 2000 ms, compare returns 1, so the 2000 ms
                                    // one comes first. getLatestUpdateTime must be non-null.
                                    return Long.compare(latestTimeTransaction2, latestTimeTransaction1);
                                }
                            };


                            // Set Active TransactionList
                            if (activeTransactions != null && activeTransactions.size() != 0) {

                                Collections.sort(activeTransactions, comparator); // this sorts by most recent at top

                                // send active transaction to the adapter
                                activeAdapter = new TransactionListAdapter(getActivity(), activeTransactions);
                                activeRecyclerView.setAdapter(activeAdapter);

                                // activeRecycler
                                activeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        final OtterTransaction selected = activeTransactions.get(position);
                                        // go to transaction detail
                                        if (getListener() != null) {
                                            getListener().onTransactionSelected(selected);

                                            // Directly Update Read
                                            if (activeCount != 0 && (selected.isParseUserIDOwner(OtterApplication.getMainOtterUser(getActivity()).getOtterUserParseID())
                                                    ? !selected.getOwnerReadMessage() : !selected.getUserReadMessage())) {
                                                // The count only drops for a row unread by this
                                                // user's role. The != 0 check keeps a positive count
                                                // from going below zero.
                                                activeCount--;
                                                updateBadge(activeCount);
                                            }
                                        }
                                    }
                                });

                                activeRecyclerView.setVisibility(View.VISIBLE);
                                activeTitleView.setVisibility(View.VISIBLE);

                            } else {
                                activeRecyclerView.setVisibility(View.GONE);
                                activeTitleView.setVisibility(View.GONE);
                            }

                            // Set Past TransactionList
                            if (pastTransactions != null && pastTransactions.size() != 0) {

                                Collections.sort(pastTransactions, comparator); // this sorts by most recent at top

                                // send past transaction to the adapter
                                pastAdapter = new TransactionListAdapter(getActivity(), pastTransactions);
                                pastRecyclerView.setAdapter(pastAdapter);

                                // pastRecycler
                                pastAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                       final OtterTransaction selected = pastTransactions.get(position);
                                        // go to transaction detail
                                        if (getListener() != null) {
                                            // Opening a past transaction never changes the badge.
                                            getListener().onTransactionSelected(selected);
                                        }
                                    }
                                });

                                pastRecyclerView.setVisibility(View.VISIBLE);
                                pastTitleView.setVisibility(View.VISIBLE);

                            } else {
                                pastRecyclerView.setVisibility(View.GONE);
                                pastTitleView.setVisibility(View.GONE);
                            }

                            TextView noneYet = (TextView) rootView.findViewById(R.id.transaction_fragment_none_yet);

                            // The "none yet" text shows only when both lists are empty.
                            if ((null != pastTransactions && 0 != pastTransactions.size()) || (null != activeTransactions && 0 != activeTransactions.size()) ){
                                noneYet.setVisibility(View.GONE);
                            } else {
                                noneYet.setVisibility(View.VISIBLE);
                            }


                            // Both indicators are cleared whichever path started the load.
                            swipeRefreshLayout.setRefreshing(false);
                            progressSpinner.setVisibility(View.GONE);

                        }

                        @Override
                        public void somethingWentWrong() {
                            // On failure, sections hidden by spinnerOn stay hidden until the next
                            // successful load.
                            swipeRefreshLayout.setRefreshing(false);
                            progressSpinner.setVisibility(View.GONE);
                        }
                    });
        }
    }

    // Interface for opening the selected transaction
    public interface TransactionSelectListener {
        void onTransactionSelected(OtterTransaction selectedTransaction);
    }

    private void updateBadge(int transactionsNeedingAction) {
        //Update Badge Number
        ShortcutBadger.with(getActivity().getApplicationContext()).count(transactionsNeedingAction);
        if (transactionsNeedingAction != 0) {
            MainActivity.badge.setText(String.valueOf(transactionsNeedingAction));
            MainActivity.badge.show(true);
        } else {
            MainActivity.badge.hide(true);
        }
    }

    private void hideRefreshing(final int delayInSeconds) {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout =
                (SwipyRefreshLayout) rootView.findViewById(R.id.transaction_main_fragment_swipe_container);

        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.otter_green),
                getActivity().getResources().getColor(R.color.otter_grey_1)
        );

        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // A top pull reloads without the spinner and with the cache cleared. It passes
                    // the guard in loadTransactions because the layout is refreshing.
                    loadTransactions(false, true);
                } else {
                    // A bottom pull loads nothing and only stops the refresh indicator.
                    hideRefreshing(10);
                }
            }
        });

    }

}
