/*
 * Screen for writing a comment on a book or on one chapter. initData reads the book ID, chapter ID
 * and optional title from the intent and wires the touch, click and face listeners. Tapping a face
 * inserts a bracketed tag at the cursor, and the face toggle swaps between the face grid and the
 * keyboard. Sending from the button or the toolbar text runs validateInput, which fills
 * commentTitle and commentContent; only then does sendComment post them. On success it broadcasts
 * the new comment and closes the screen.
 */
package com.bravedor.reader.ui.reader.comment;

import android.content.Intent;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.CommentReceiver;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.model.Emotion;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.EmotionManager;
import com.bravedor.reader.util.LogUtils;
import com.bravedor.reader.widget.FaceWidget;

public class AddCommentActivity extends BaseActivity {

    private EditText titleEdit;
    private EditText contentEdit;
    private ImageView faceToggle;
    private View sendButton;
    private FaceWidget faceWidget;
    private View bottomPanel;

    /**
     * Both IDs stay 0 when the matching extra is missing. A chapterId above 0 marks a chapter
     * comment.
     */
    private long bookId = 0;
    private long chapterId = 0;

    private String commentTitle;
    private String commentContent;

    private EmotionManager contentFilter;
    private RequestManager commentService;

    private RequestHandle commentRequest;
    private ResponseCallback<StringResponse> commentCallback;

    private FaceWidget.OnFaceClickListener faceClickListener = new FaceWidget.OnFaceClickListener() {
        @Override
        public void onFaceClick(Emotion face) {
            // The tag is the face value in square brackets. For a value "ab" with the cursor at 3,
            // "[ab]" is inserted at 3 and the cursor moves to 7, just after it.
            String faceTag = "[" + face.value + "]";
            int index = contentEdit.getSelectionStart();
            Editable editable = contentEdit.getText();
            editable.insert(index, faceTag);
            contentEdit.setText(editable);
            contentEdit.setSelection(index + faceTag.length());
        }
    };

    /**
     * Tapping the title hides both panels, and tapping the content shows the bottom panel.
     * Returning false lets the text field still handle the touch itself, placing the cursor and
     * taking focus.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.ettitle:
                    hideFaceAndBottomPanels();
                    break;
                case R.id.etcontent:
                    showBottomPanel();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    private void hideFaceAndBottomPanels() {
        AndroidUtils.hideViews(faceWidget, bottomPanel);
        hideFacePanel();
    }

    private void showBottomPanel() {
        if (bottomPanel.getVisibility() != View.VISIBLE)
            bottomPanel.setVisibility(View.VISIBLE);
        hideFacePanel();
    }

    /**
     * Resets the toggle icon to the face icon, so the icon always matches the hidden grid.
     */
    private void hideFacePanel() {
        faceWidget.setVisibility(View.GONE);
        faceToggle.setImageResource(R.drawable.ic_face);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vface:
                    toggleFacePanel();
                    break;
                case R.id.vsend:
                    if (validateInput()) {
                        sendComment();
                    }
                    break;
            }
        }
    };

    /**
     * Only swaps the icon and hides the keyboard; toggleFacePanel is what makes the grid visible.
     */
    private void showFacePanel() {
        faceToggle.setImageResource(R.drawable.ic_keyboard);
        AndroidUtils.hideKeyboard(contentEdit);
    }

    private void toggleFacePanel() {
        if (faceWidget.getVisibility() == View.VISIBLE) {
            hideFacePanel();
            AndroidUtils.showKeyboard(contentEdit);
        } else {
            showFacePanel();
            AndroidUtils.hideKeyboard(contentEdit);
            faceWidget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title is checked first, and the content only when the title is non-empty, so at most one
     * field shows an error. The two fields are written only when both pass, with the content
     * converted through EmotionManager.
     */
    private boolean validateInput() {
        boolean valid = true;
        View focusView = null;
        String title = titleEdit.getText().toString().trim();
        if (AndroidUtils.isEmpty(title)) {
            titleEdit.setError(getString(R.string.title_empty_msg));
            AndroidUtils.sendFakeTouch(titleEdit);
            focusView = titleEdit;
            valid = false;
        } else {
            String content = contentEdit.getText().toString().trim();
            if (AndroidUtils.isEmpty(content)) {
                contentEdit.setError(getString(R.string.content_empty_msg));
                AndroidUtils.sendFakeTouch(contentEdit);
                focusView = contentEdit;
                valid = false;
            } else {
                commentTitle = title;
                commentContent = contentFilter.convertEmotionTextToTags(content);
                LogUtils.logDebug("content: " + commentContent);
            }
        }
        if (!valid && focusView != null) {
            focusView.requestFocus();
        }
        return valid;
    }


    /**
     * No request is sent while the network is unavailable. The callback shows progress when the
     * request starts and hides it when the request finishes.
     */
    private void sendComment() {
        AndroidUtils.hideKeyboard(contentEdit);
        if (!networkAvailable())
            return;
        commentCallback = new ResponseCallback<StringResponse>(activity, StringResponse.class) {

            @Override
            public void onSuccess(StringResponse model) {
                super.onSuccess(model);
                CommentReceiver.sendCommentAdded(AddCommentActivity.this.activity);
                // The broadcast is sent before finish, so listeners learn of the new comment while
                // this screen closes.
                finish();
            }

            @Override
            public void onFailure(StringResponse model) {
                super.onFailure(model);

            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        };
        // Sends the fields filled by the last successful validateInput; the returned handle is
        // kept in commentRequest.
        commentRequest = commentService.addComment(bookId, chapterId, commentTitle,
                commentContent, commentCallback);
    }


    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_commnet;
    }

    @Override
    protected void initView() {
        titleEdit = findView(R.id.ettitle);
        contentEdit = findView(R.id.etcontent);
        faceToggle = findView(R.id.vface);
        sendButton = findView(R.id.vsend);
        faceWidget = findView(R.id.gridface);
        bottomPanel = findView(R.id.vbottom);
    }

    @Override
    protected void initData() {
        setShareText(true, "发表");
        initToolbar();
        setTitleText("发表评论");

        Intent intent = getIntent();
        bookId = intent.getLongExtra("EXTRA_BOOK_ID", bookId);
        chapterId = intent.getLongExtra("EXTRA_CHAPTER_ID", chapterId);
        commentTitle = intent.getStringExtra("EXTRA_TITLE");

        commentService = RequestManager.getInstance(this);
        contentFilter = EmotionManager.getInstance(activity);

        sendButton.setOnClickListener(clickListener);
        // For a chapter comment, the title comes from EXTRA_TITLE and the field is hidden, so
        // validation reads that prefilled value. Only a visible title field gets the touch
        // listener.
        if (chapterId > 0) {
            titleEdit.setText(commentTitle);
            titleEdit.setVisibility(View.GONE);
        } else {
            titleEdit.setOnTouchListener(touchListener);
        }
        contentEdit.setOnTouchListener(touchListener);
        faceToggle.setOnClickListener(clickListener);
        faceWidget.setOnFaceClickListener(faceClickListener);
    }

    /**
     * The toolbar's "发表" text works like the send button and runs the same validation first.
     */
    @Override
    protected void onShareTextClick() {
        if (validateInput()) {
            sendComment();
        }
    }
}
