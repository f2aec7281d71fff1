package com.bravedor.reader.util;

import android.app.Activity;

/**
 * Runs runInBackground on a new thread and hands its result to onPostExecute on the activity's UI
 * thread.
 *
 * @param <T> result type
 */
public abstract class BackgroundTask<T> {

    private final Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    protected abstract T runInBackground();

    protected void onPostExecute(T result) {
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = runInBackground();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
