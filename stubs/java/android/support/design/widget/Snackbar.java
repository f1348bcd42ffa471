// Stand-in for the Android support library (not served here): design Snackbar.
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/* A bar with the text and an optional action button, added at the bottom of the window's content for its duration. */
public class Snackbar {
    /**
     * Used by show as a delay in milliseconds, while in the library LENGTH_SHORT is a flag
     * constant that Snackbar maps to its own timeout.
     */
    public static final int LENGTH_SHORT = 1500;

    private final View anchor;
    private final int duration;
    private final LinearLayout bar;
    private final Button actionButton;

    private Snackbar(View view, CharSequence text, int duration) {
        anchor = view;
        this.duration = duration;
        bar = new LinearLayout(view.getContext());
        TextView textView = new TextView(view.getContext());
        textView.setText(text);
        bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        actionButton = new Button(view.getContext());
        actionButton.setVisibility(View.GONE);
        bar.addView(actionButton);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        actionButton.setText(text);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        actionButton.setTextColor(color);
        return this;
    }

    /**
     * Each call adds its own bar at once with no queue, whereas the library shows one snackbar at
     * a time.
     */
    public void show() {
        View content = anchor.getRootView().findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) (content != null ? content : anchor.getRootView());
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration);
    }

    private void dismiss() {
        if (bar.getParent() != null)
            ((ViewGroup) bar.getParent()).removeView(bar);
    }
}
