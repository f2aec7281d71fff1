/*
 * Calls the subclass's onDone when the keyboard reports the search action, without consuming the
 * event.
 */
package com.bravedor.reader.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public abstract class OnDoneActionListener implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onDone();
        }
        // Returning false leaves the default handling of the action in place.
        return false;
    }

    public abstract void onDone();
}
