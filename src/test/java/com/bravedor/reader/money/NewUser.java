package com.bravedor.reader.money;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bravedor.reader.ServerTest;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;
import com.bravedor.reader.response.base.Response;
import com.bravedor.reader.ui.user.MineFragment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.robolectric.Robolectric;

/**
 * A new reader: the guest account the main screen gets at the start, or one signed up as the register screen
 * does; the "me" tab the reader starts from; calls of the app's own client, awaited.
 */
final class NewUser {

    /** Taps a row of the "me" tab and gives the screen it opens. */
    static Intent fromMe(int row) {
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.newInstance()).commitNow();
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static long guest() {
        UserResponse reply = call(UserResponse.class, cb -> ApiClient.getInstance(App.getApp()).getUserInfo(cb));
        App.saveUser(reply.getData());
        return App.getUid();
    }

    static long register(String account) {
        UserResponse reply = call(UserResponse.class,
                cb -> ApiClient.getInstance(App.getApp()).register(account, "123456", "123456", cb));
        App.saveUser(reply.getData());
        return App.getUid();
    }

    /** Sends one request of the app's client and returns the envelope the server answered. */
    static <T extends Response<?>> T call(Class<T> type, Function<ResponseCallback<T>, ?> request) {
        AtomicReference<T> reply = new AtomicReference<>();
        request.apply(new ResponseCallback<T>(App.getApp(), type) {
            @Override
            public void onResult(T response) {
                reply.set(response);
            }
        });
        ServerTest.waitFor(() -> reply.get() != null);
        return reply.get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
