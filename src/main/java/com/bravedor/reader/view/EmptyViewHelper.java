package com.bravedor.reader.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedor.reader.R;

/**
 * Drives a state view laid out from view_empty (include it with the id the screen looks up). The
 * view covers the content while it shows loading, empty or error; showContent gives the content
 * back. Error states always offer the button; the empty state offers it only once setButtonText
 * has given it a text. The button runs the retry listener.
 */
public class EmptyViewHelper {
    private final View rootView;
    private final View progressView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView button;
    private final Context context;

    private CharSequence emptyMessage;
    private CharSequence buttonText;
    private View.OnClickListener retryListener;
    private boolean loading;

    public EmptyViewHelper(View view) {
        rootView = view;
        context = view.getContext();
        progressView = view.findViewById(R.id.empty_progress);
        iconView = view.findViewById(R.id.empty_icon);
        titleView = view.findViewById(R.id.empty_title);
        messageView = view.findViewById(R.id.empty_message);
        button = view.findViewById(R.id.empty_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
    }

    /**
     * Runs when the state view's button is tapped.
     */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    /**
     * Runs when the state view itself is tapped outside the button.
     */
    public void setOnEmptyClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    /**
     * Text of the button from now on, in every state; it also makes the empty state show it.
     */
    public void setButtonText(CharSequence text) {
        buttonText = text;
        button.setText(text);
    }

    /**
     * Message of the empty state from now on.
     */
    public void setMessage(CharSequence message) {
        emptyMessage = message;
    }

    public void showLoading() {
        show(true, 0, context.getString(R.string.loading), false);
    }

    /**
     * Hides the view only while it shows loading, so an error or empty state stays.
     */
    public void hideLoading() {
        if (loading) {
            showContent();
        }
    }

    /**
     * Hides the state view so the content shows.
     */
    public void showContent() {
        loading = false;
        rootView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        CharSequence message = emptyMessage != null ? emptyMessage : context.getString(R.string.empty_no_data);
        show(false, R.drawable.ic_state_empty, message, buttonText != null);
    }

    public void showEmpty(CharSequence message) {
        setMessage(message);
        showEmpty();
    }

    /**
     * A failed request: status code 0 means no answer came from the server.
     */
    public void showError(int statusCode, Throwable throwable) {
        String message = statusCode > 0 ? context.getString(R.string.empty_load_failed, statusCode)
                : context.getString(R.string.empty_network_error);
        show(false, R.drawable.ic_state_error, message, true);
    }

    public void showNoNetwork() {
        show(false, R.drawable.ic_state_error, context.getString(R.string.network_unavailable), true);
    }

    /**
     * An error with a heading: shown, with its button, when build() is called on the result.
     */
    public ErrorBuilder showError(CharSequence title, CharSequence message) {
        return new ErrorBuilder(title, message);
    }

    public class ErrorBuilder {
        private final CharSequence title;
        private final CharSequence message;

        ErrorBuilder(CharSequence title, CharSequence message) {
            this.title = title;
            this.message = message;
        }

        public ErrorBuilder setButtonText(CharSequence text) {
            EmptyViewHelper.this.setButtonText(text);
            return this;
        }

        public EmptyViewHelper build() {
            show(false, R.drawable.ic_state_error, message, true);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            return EmptyViewHelper.this;
        }
    }

    private void show(boolean isLoading, int iconRes, CharSequence message, boolean showButton) {
        loading = isLoading;
        titleView.setVisibility(View.GONE);
        progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        messageView.setText(message);
        if (showButton) {
            button.setText(buttonText != null ? buttonText : context.getString(R.string.retry));
        }
        button.setVisibility(showButton ? View.VISIBLE : View.GONE);
        rootView.setVisibility(View.VISIBLE);
    }
}
