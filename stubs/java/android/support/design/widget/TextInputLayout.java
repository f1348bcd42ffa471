// Stand-in for the Android support library (not served here): design TextInputLayout.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/* Holds its input field; an error is shown in a line of red text under it. */
public class TextInputLayout extends LinearLayout {
    private TextView errorView;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setErrorEnabled(boolean enabled) {
        if (enabled && errorView == null) {
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.RED);
            addView(errorView);
        } else if (!enabled && errorView != null) {
            removeView(errorView);
            errorView = null;
        }
    }

    /**
     * Null leaves an empty error line here; the library clears the error.
     */
    public void setError(CharSequence error) {
        setErrorEnabled(true);
        errorView.setText(error);
    }
}
