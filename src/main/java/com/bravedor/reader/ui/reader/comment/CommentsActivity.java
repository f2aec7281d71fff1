/*
 * Comment list screen: it hosts a CommentListFragment that receives the intent's extras, and its
 * toolbar add icon opens AddCommentActivity with those same extras, or the login screen when no
 * user is logged in.
 */
package com.bravedor.reader.ui.reader.comment;

import android.os.Bundle;

import com.bravedor.reader.R;
import com.bravedor.reader.app.ui.base.BaseToolBarActivity;
import com.bravedor.reader.util.Navigator;

/**
 * 评论列表界面
 */
public class CommentsActivity extends BaseToolBarActivity {



    private void openAddComment() {
        if (!Navigator.isLoggedIn()) {
            Navigator.openLogin(activity);
            return;
        }
        if (extras != null) {
            showActivity(AddCommentActivity.class, extras);
        }
    }

    Bundle extras;

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected void initData() {
        setShareIcon(true, R.drawable.ic_action_add_commnet);
        initToolbar();

        // The extras are read without a null check, so this screen expects to be started with a
        // bundle.
        extras = getIntent().getExtras();
        String title = extras.getString("EXTRA_TITLE");
        if (title != null)
            setTitleText(title);

        CommentListFragment commentListFragment = CommentListFragment.newInstance();
        commentListFragment.setArguments(extras);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, commentListFragment).commit();
    }

    @Override
    protected void onShareIconClick() {
        // Runs before the base handler; a logged-out user is sent to login instead of the comment
        // form.
        openAddComment();
        super.onShareIconClick();
    }
}
