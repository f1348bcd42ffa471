// Stand-in for the Android support library (not served here): support-v4 PagerAdapter.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/* Supplies the pages of a ViewPager: instantiateItem adds page "position" to the pager and returns its key object. */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
