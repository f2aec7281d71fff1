package com.bravedor.reader.details;

import static com.bravedor.reader.ServerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.storage.BookDatabase;
import com.bravedor.reader.ui.reader.BookDetailsActivity;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.Navigator;
import com.loopj.android.http.RequestHandle;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import org.robolectric.Robolectric;

/** The reader's side of the details screens: open, type, wait, read what is shown; a clean install for each test. */
final class Details {

    /** A fresh install: the database, the shelf manager and the broadcast manager outlive Robolectric's app. */
    static void freshInstall() throws Exception {
        for (Class<?> c : new Class<?>[] {BookDatabase.class, BookShelfManager.class}) {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, ctor.newInstance());
        }
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
    }

    /** Opens the details page as a book in the app does (Navigator.openBookDetails) and waits for the book. */
    static BookDetailsActivity openDetails(long bookId, String title) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openBookDetails(host, bookId, title);
        BookDetailsActivity details = start(BookDetailsActivity.class, next(host));
        await(details, () -> details.findViewById(R.id.tvtitle) != null);
        return details;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one asked to start. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in as the login screen does: ApiClient.login, then the app keeps the user. */
    static void login() {
        User user = call(UserResponse.class, cb -> ApiClient.getInstance(App.getApp()).login("reader01", "123456", cb)).getData();
        App.saveUser(user);
    }

    /** Goes on as the guest account that the app's start gets from the server. */
    static void guest() {
        App.saveUser(call(UserResponse.class, cb -> ApiClient.getInstance(App.getApp()).getUserInfo(cb)).getData());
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

    /** Makes a request through the app's client and waits for its reply. */
    static <T extends Response> T call(Class<T> type, Function<ResponseCallback<T>, RequestHandle> request) {
        AtomicReference<T> reply = new AtomicReference<>();
        request.apply(new ResponseCallback<T>(App.getApp(), type) {
            @Override
            public void onResult(T response) {
                reply.set(response);
            }
        });
        waitFor(() -> reply.get() != null);
        return reply.get();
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

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** The texts shown, in screen order. */
    static String texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return String.join(" | ", texts);
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
