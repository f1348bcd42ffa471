/*
 * Feeds the main ViewPager a fixed set of three pages, returning the fragments created by
 * MainActivity in map, transactions, profile order. Each tab title is a spannable with an icon on
 * the first line and the label below, and the icon is green for the page whose index matches
 * MainActivity's selectedTab and white otherwise.
 */
package sg.mimedex.otter.MainActivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import sg.mimedex.otter.MainActivity.TransactionMainFragment.TransactionOverviewFragment;
import sg.mimedex.otter.MainActivity.UserManagementFragment.UserBikesFragment;
import sg.mimedex.otter.MainActivity.bikemap.MapMainFragment;
import sg.mimedex.otter.R;
import sg.mimedex.otter.Utilities.photoManagement;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    MapMainFragment mapFragment;
    UserBikesFragment userFragment;
    TransactionOverviewFragment transactionFragment;

    /**
     * All three arrays are indexed by page position, so they must keep the same order as getItem
     * and stay the same length as getCount.
     */
    private static int[] whiteIcons = new int[]{R.drawable.bike_white, R.drawable.trans_white, R.drawable.user_white};
    private static int[] greenIcons = new int[]{R.drawable.bike_green, R.drawable.trans_green, R.drawable.user_green};
    private static String[] titles = new String[]{"MAP", "TRANSACTIONS", "PROFILE"};

    public MainPagerAdapter(FragmentManager fm, Context context, MapMainFragment mapFragment, TransactionOverviewFragment transactionFragment, UserBikesFragment userFragment) {
        super(fm);
        this.context = context;
        this.mapFragment = mapFragment;
        this.userFragment = userFragment;
        this.transactionFragment = transactionFragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // Map
                return mapFragment;
            case 1: // Transactions
                return transactionFragment;
            case 2: // User profile
                return userFragment;
            default:
                // Positions beyond 2 return null; getCount limits the pager to 0 to 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Generate title based on item position
        SpannableString sb = new SpannableString(" \n" + titles[position]);

        Drawable d = context.getResources().getDrawable(getIcon(position));
        assert d != null;
        // Icons are enlarged to 120%, e.g. 40 px becomes 48 px; the bounds are then set from the
        // new size so the ImageSpan draws at that size.
        d = photoManagement.scaleDrawable(context, d, (int) (d.getIntrinsicHeight() * 1.2), (int) (d.getIntrinsicWidth() * 1.2));
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        // Replace blank spaces with image icon
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        // The span covers only index 0, the space, leaving the newline and label as plain text.
        sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    // Green icon for the selected tab, white for the others
    private int getIcon(int position) {
        // Because this reads selectedTab when titles are built, the tab layout must rebuild its
        // tabs after a page change for the highlight to move.
        return position == MainActivity.getSelectedTab() ? greenIcons[position] : whiteIcons[position];
    }
}
