package com.bravedor.reader.shelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.StartTest;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.bookshelf.BookShelfFragment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the shelf tests share: a reader's shelf on the server, the app on its 书架 tab. */
@Config(shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
abstract class ShelfScreen extends ServerTest {
    final Application app = RuntimeEnvironment.getApplication();
    XiaoShuoActivity main;
    View shelf;

    /** Starts the app's main screen and taps its 书架 tab; returns the shelf page. */
    View openShelf() {
        main = start(XiaoShuoActivity.class);
        main.mFragmentTabhost.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookShelfFragment) {
                shelf = f.getView();
            }
        }
        return shelf;
    }

    /** The shelf list's row that shows the title. */
    View row(String title) {
        ViewGroup list = shelf.findViewById(R.id.guide_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvtitle);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    String shelfTexts() {
        return texts(shelf.findViewById(R.id.guide_recycler));
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
