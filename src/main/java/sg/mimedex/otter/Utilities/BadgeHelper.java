/*
 * A red rounded TextView that sits over a corner of another view. It is built hidden and detached.
 * The first show() moves the target into a new FrameLayout at the target's old index and adds the
 * badge on top, placed by gravity with a 5dp margin. Later calls only switch visibility, with an
 * optional 200 ms fade. setBadgePosition re-applies the layout params once the container exists.
 */
package sg.mimedex.otter.Utilities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/* A small round count shown over a corner of a target view (the target is wrapped in a FrameLayout to hold it). */
public class BadgeHelper extends TextView {
    private static final int MARGIN_DIPS = 5;
    private static final long FADE_MILLIS = 200;

    private View target;
    private FrameLayout container;
    private int badgePosition = Gravity.RIGHT | Gravity.TOP;
    private GradientDrawable background = new GradientDrawable();

    public BadgeHelper(Context context, View target) {
        super(context);
        this.target = target;
        // Sizes scale with screen density: at density 2 the side padding is 12 px and the corner
        // radius 20 px.
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        setPadding((int) (6 * density), 0, (int) (6 * density), 0);
        background.setCornerRadius(10 * density);
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        setVisibility(View.GONE);
    }

    // Gravity flags, e.g. Gravity.RIGHT; without a vertical flag the badge is centred vertically
    public void setBadgePosition(int gravity) {
        // Gravity.RIGHT has no vertical bits, so it becomes RIGHT | CENTER_VERTICAL. RIGHT |
        // BOTTOM is kept as given.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)
            gravity |= Gravity.CENTER_VERTICAL;
        badgePosition = gravity;
        // Before the first show there are no params to replace; createLayoutParams reads
        // badgePosition when the badge is attached.
        if (container != null)
            setLayoutParams(createLayoutParams());
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void show(boolean animate) {
        // Attach first, so the badge is in place even when it is already visible. The first call
        // does the wrapping, and later calls return at once.
        attachToTarget();
        if (getVisibility() == View.VISIBLE)
            return;
        setVisibility(View.VISIBLE);
        if (animate)
            fade(0f, 1f);
    }

    public void hide(boolean animate) {
        if (getVisibility() != View.VISIBLE)
            return;
        setVisibility(View.GONE);
        if (animate)
            fade(1f, 0f);
    }

    private void fade(float fromAlpha, float toAlpha) {
        AlphaAnimation fade = new AlphaAnimation(fromAlpha, toAlpha);
        fade.setDuration(FADE_MILLIS);
        startAnimation(fade);
    }

    // Put the target in a FrameLayout, in the target's place, with the badge above it
    private void attachToTarget() {
        // The wrapping is done only once; running it again would wrap the target in a second
        // FrameLayout.
        if (container != null)
            return;
        ViewGroup parent = (ViewGroup) target.getParent();
        container = new FrameLayout(getContext());
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            // The FrameLayout takes the target's index and its layout params, so it occupies the
            // same slot. If the target had no parent, the FrameLayout is not placed anywhere.
            parent.addView(container, index, targetParams);
        }
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(this, createLayoutParams());
    }

    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, badgePosition);
        // At density 2 the 5dp margin is 10 px on every side.
        int margin = (int) (MARGIN_DIPS * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        return params;
    }
}
