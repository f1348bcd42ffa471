// Stand-in for the Android support library (not served here): design CollapsingToolbarLayout.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/* Never collapses (nothing scrolls it); keeps the title and its colours. */
public class CollapsingToolbarLayout extends FrameLayout {
    private CharSequence title;
    private int collapsedTitleColor;
    private int expandedTitleColor;

    public CollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only kept here; the library draws this title.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setCollapsedTitleTextColor(int color) {
        collapsedTitleColor = color;
    }

    public void setExpandedTitleColor(int color) {
        expandedTitleColor = color;
    }
}
