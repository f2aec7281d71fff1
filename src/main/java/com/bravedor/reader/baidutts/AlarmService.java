/*
 * Service whose only behaviour is that onBind returns null, so clients cannot bind to it.
 */
package com.bravedor.reader.baidutts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 计时的服务
 */

public class AlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
