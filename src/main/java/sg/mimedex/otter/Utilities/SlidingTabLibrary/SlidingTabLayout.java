/*
 * Builds a horizontally scrolling row of tabs from a ViewPager's adapter, one tab per page, titled
 * with getPageTitle. The tabs live in an inner TabStrip, which draws a coloured bar under the tab
 * at selectedPosition. Clicking a tab sets the pager's current item. A private listener on the
 * pager then moves the bar, scrolls the row to that tab and forwards every pager event to the
 * caller's own listener. Tab style and even spacing take effect only when setViewPager builds the
 * tabs, so they must be set before it.
 */
package sg.mimedex.otter.Utilities.SlidingTabLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles.
 * Clicking a tab shows its page; the selected tab is underlined and kept in view as the pages change.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Chooses the indicator colour for each page position; without one the bar is drawn white.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * These sizes are in dp and are scaled by screen density at use, e.g. at density 2.0 the
     * padding is 32 px and the bar 6 px tall.
     */
    private static final int TAB_PADDING_DIPS = 16;
    private static final int INDICATOR_HEIGHT_DIPS = 3;

    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final TabStrip tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width when the tabs are narrower, which
        // weight-based even spacing depends on.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    // Tabs are inflated from layoutResId, their title shown in its TextView textViewId
    public void setCustomTabView(int layoutResId, int textViewId) {
        // Read only by populateTabStrip; a layout id of 0 selects the built-in bold, centred
        // TextView tab.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    // (Re)builds the tabs from the pager's adapter
    public void setViewPager(ViewPager viewPager) {
        // Clearing first keeps a second call from adding a second set of tabs; passing null leaves
        // the row empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // This takes the pager's only listener slot, so callers must use
            // setOnPageChangeListener here rather than on the pager to get its events.
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter no tabs are made, and selectedPosition is left as it was.
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                tabTitleView = createDefaultTabView(getContext());
                tabView = tabTitleView;
            }
            // If the custom layout has no view with the given id, the tab is added without a
            // title.
            if (tabTitleView != null)
                tabTitleView.setText(adapter.getPageTitle(i));

            if (distributeEvenly) {
                // Zero width with weight 1 gives each tab an equal share, e.g. 3 tabs each take a
                // third of the row.
                tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                tabStrip.addView(tabView);
            }

            // A final copy of the index, so each click listener keeps its own tab's position.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // Underlines the pager's current page at once, before any page-change event arrives.
        tabStrip.selectedPosition = viewPager.getCurrentItem();
        tabStrip.invalidate();
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void scrollToTab(int position) {
        // Index out of range gives null, so nothing scrolls; otherwise the tab's left edge is
        // scrolled to the row's left edge.
        View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild != null)
            smoothScrollTo(selectedChild.getLeft(), 0);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null)
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // The strip reads selectedPosition in onDraw, so it must be invalidated to move the
            // bar.
            tabStrip.selectedPosition = position;
            tabStrip.invalidate();
            scrollToTab(position);
            if (pageChangeListener != null)
                pageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null)
                pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    // The row of tab views, drawing a bar under the selected one
    private static class TabStrip extends LinearLayout {
        TabColorizer colorizer;
        int selectedPosition;
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the indicator would never be
            // drawn.
            setWillNotDraw(false);
            indicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selectedTab = getChildAt(selectedPosition);
            if (selectedTab == null)
                return;
            indicatorPaint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : Color.WHITE);
            // The bar spans the selected tab's left to right edge and sits at the strip's bottom,
            // indicatorHeight pixels tall.
            canvas.drawRect(selectedTab.getLeft(), getHeight() - indicatorHeight, selectedTab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
