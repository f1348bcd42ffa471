package sg.mimedex.otter.Utilities;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    /**
     * This will hide the soft keyboard on any text input or focusable field on the activity
     *
     * @param activity the activity for which we want to close the soft keyboard
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // A flag of 0 hides the keyboard however it was shown. The view only supplies a window
        // token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



}
