/*
 * Pairs a target string with an optional Android Intent; instances come only from the static
 * factories because the constructor is private, and ofTarget leaves the intent null.
 */
package com.bravedor.reader.route;

import android.content.Intent;

public class RouteRequest {
    private Intent intent;
    private String target;

    private RouteRequest(String target, Intent intent) {
        this.setTarget(target);
        this.setIntent(intent);
    }

    public static RouteRequest of(String target, Intent intent) {
        return new RouteRequest(target, intent);
    }

    public static RouteRequest ofTarget(String target) {
        return new RouteRequest(target, null);
    }

    public static RouteRequest create(String target, Intent intent) {
        return of(target, intent);
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Returns the same value as getTarget; there is no separate action field.
     */
    public String getAction() {
        return getTarget();
    }
}
