// Stand-in for the Android support library (not served here): support-v4 ViewPager, a pager that shows one page at a time.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/* All the adapter's pages are added as children; only the current one is visible. */
public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private final ArrayList<Object> pages = new ArrayList<>();
    private int currentItem;
    private OnPageChangeListener pageChangeListener;
    private boolean fakeDragging;
    private float fakeDragOffset;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every page is instantiated at once, while the library creates pages lazily within its
     * offscreen page limit.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < pages.size(); i++)
                this.adapter.destroyItem(this, i, pages.get(i));
        }
        pages.clear();
        currentItem = 0;
        this.adapter = adapter;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++)
                pages.add(adapter.instantiateItem(this, i));
        }
        showCurrentPage();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored and the page switches at once; only onPageSelected is called, never
     * onPageScrolled or onPageScrollStateChanged as in the library.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || pages.isEmpty())
            return;
        item = Math.max(0, Math.min(item, pages.size() - 1));
        if (item == currentItem)
            return;
        currentItem = item;
        showCurrentPage();
        if (pageChangeListener != null)
            pageChangeListener.onPageSelected(item);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    // A drag by a page indicator: half the pager's width or more turns the page
    public boolean beginFakeDrag() {
        fakeDragging = true;
        fakeDragOffset = 0;
        return true;
    }

    public void fakeDragBy(float xOffset) {
        fakeDragOffset += xOffset;
    }

    public void endFakeDrag() {
        fakeDragging = false;
        float threshold = Math.max(1f, getWidth() / 2f);
        if (fakeDragOffset <= -threshold)
            setCurrentItem(currentItem + 1);
        else if (fakeDragOffset >= threshold)
            setCurrentItem(currentItem - 1);
    }

    public boolean isFakeDragging() {
        return fakeDragging;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrentPage();
    }

    private void showCurrentPage() {
        Object current = currentItem < pages.size() ? pages.get(currentItem) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(current != null && adapter.isViewFromObject(child, current) ? VISIBLE : GONE);
        }
    }
}
