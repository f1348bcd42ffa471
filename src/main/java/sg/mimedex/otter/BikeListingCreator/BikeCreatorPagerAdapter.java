/*
 * Supplies the two pages of the bike listing wizard to a ViewPager, handing back the details and
 * location fragments passed in at construction rather than creating new ones.
 */
package sg.mimedex.otter.BikeListingCreator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class BikeCreatorPagerAdapter extends FragmentPagerAdapter {

    private String[] stepTitles = {"Step 1", "Step 2"};

    BikeDetailsFragment firstPage;
    BikeCreatorTwoFragment secondPage;

    public BikeCreatorPagerAdapter(FragmentManager fm, BikeDetailsFragment firstPage,
                                   BikeCreatorTwoFragment secondPage) {
        super(fm);
        this.firstPage = firstPage;
        this.secondPage = secondPage;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return firstPage;
            case 1:
                return secondPage;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Valid only for positions 0 and 1, matching getCount; getItem likewise returns null for
        // any other position.
        return stepTitles[position];
    }
}
