/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare), which is not
 * served. It keeps what the caller sets; show() hands the title, text and link to the system share
 * sheet and remembers this share, so a test can read its text, link and image through getLastShown().
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private static OnekeyShare lastShown;

    private String title;
    private String text;
    private String url;
    private String imageUrl;

    /** No sign-in happens here, so there is nothing to disable. */
    public void disableSSOWhenAuthorize() {
    }

    /** The panel is always shown. */
    public void setSilent(boolean silent) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void show(Context context) {
        lastShown = this;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text already carries the link; the link alone goes when there is no text.
        send.putExtra(Intent.EXTRA_TEXT, text != null ? text : url);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** The share most recently shown, or null before any. */
    public static OnekeyShare getLastShown() {
        return lastShown;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
