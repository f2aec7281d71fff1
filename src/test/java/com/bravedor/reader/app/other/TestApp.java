package com.bravedor.reader.app.other;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import com.bravedor.reader.util.OpenUDID_service;
import org.robolectric.Robolectric;

/**
 * Robolectric runs tests with this in place of App (its "Test" + application name rule). It does the system's part
 * that Robolectric leaves out: binding the app's own OpenUDID service, which App.onCreate asks for (OpenUdid.init),
 * hands over the service's binder instead of null.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ComponentName name = new ComponentName(this, OpenUDID_service.class);
        shadowOf(this).setComponentNameAndServiceForBindService(name,
                Robolectric.buildService(OpenUDID_service.class).create().get().onBind(new Intent().setComponent(name)));
        super.onCreate();
    }
}
