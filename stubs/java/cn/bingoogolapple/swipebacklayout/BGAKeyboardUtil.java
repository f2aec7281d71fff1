/*
 * Stand-in for the keyboard helper of bga-swipebacklayout (cn.bingoogolapple.swipebacklayout
 * .BGAKeyboardUtil), which is not served. Only the member the app calls.
 */
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BGAKeyboardUtil {

    /**
     * Hides the soft keyboard from the activity's focused view, if there is one.
     */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
