package com.bravedor.reader.app.other;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravedor.reader.net.ApiClient;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.UserResponse;

/**
 * Fetches the current user (one the app already has) from the server, stores it and tells the
 * AccountReceivers.
 */
public class RefreshAccountService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A start with no user yet is left to XiaoShuoActivity's guest flow.
        if (App.getUid() <= 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ApiClient.getInstance(this).getUserInfo(new ResponseCallback<UserResponse>(this, UserResponse.class) {
            @Override
            public void onSuccess(UserResponse response) {
                if (response.getData() != null) {
                    App.saveUser(response.getData());
                    AccountReceiver.sendAccountChanged(RefreshAccountService.this, App.getUid() > 0);
                }
            }

            @Override
            public void onFailure(UserResponse response) {
                // A background refresh shows nothing.
            }

            @Override
            public void onFinish() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
