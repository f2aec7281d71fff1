package com.bravedor.reader.details;

import static com.bravedor.reader.ServerTest.call;
import static com.bravedor.reader.ServerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.ui.reader.BookDetailsActivity;
import com.bravedor.reader.util.Navigator;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The reader's side of the details screens: open, type, wait, read what is shown. */
final class Details {

    /** Opens the details page as a book in the app does (Navigator.openBookDetails) and waits for the book. */
    static BookDetailsActivity openDetails(long bookId, String title) {
        Activity host = ServerTest.start(Activity.class);
        Navigator.openBookDetails(host, bookId, title);
        BookDetailsActivity details = ServerTest.start(BookDetailsActivity.class, next(host)).get();
        await(details, () -> details.findViewById(R.id.tvtitle) != null);
        return details;
    }

    /** The activity the given one asked to start. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static RequestManager api() {
        return RequestManager.getInstance(App.getApp());
    }

    /** Writes the comments "第1条" .. "第n条" on the whole book. */
    static void addComments(long bookId, int n) {
        for (int i = 1; i <= n; i++) {
            final int k = i;
            call(StringResponse.class, cb -> api().addComment(bookId, 0, "第" + k + "条", "评论" + k, cb));
        }
    }

    /** Waits, laying the window out as the screen would, until the condition holds. */
    static void await(Activity activity, BooleanSupplier condition) {
        waitFor(() -> {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 2560);
            return condition.getAsBoolean();
        });
    }

    /** Lays the window out for half a second more, so answers already on their way have landed. */
    static void settle(Activity activity) {
        long end = System.currentTimeMillis() + 500;
        await(activity, () -> System.currentTimeMillis() > end);
    }

    /** Pulls the list down to refresh it, as a finger does. */
    static void pull(Activity activity) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh))).onRefresh();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The drawable resource an ImageView shows. */
    static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
