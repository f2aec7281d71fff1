/*
 * Shows a share card for a book, then shares it once the user has rated the book. The card holds
 * the current user's name and avatar, the book cover, a QR image and the book title; the cover,
 * title and id come from the launching intent's extras. Checking any star starts PingFenActivity
 * for request 200. When it returns with result 100, onActivityResult fills in the score, stars and
 * comment and calls shareBook, which opens the OnekeyShare dialog with a link built from the book
 * id and channel id.
 */
package com.bravedor.reader.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravedor.reader.R;
import com.bravedor.reader.app.other.App;
import com.bravedor.reader.app.ui.base.BaseActivity;
import com.bravedor.reader.db.User;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.ImageLoaderUtils;
import com.bravedor.reader.util.Navigator;

public class ShareActivity extends BaseActivity{

    private String bookCover;
    private String bookTitle;
    /**
     * Stays 0 when no extras were passed, and that 0 is then used as is in the share link.
     */
    private long bookId;
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private TextView nicknameView;
    private ImageView avatarView;
    private TextView countView;
    private TextView bookTitleView;
    private RadioGroup starGroup;
    private TextView scoreView;
    private TextView contentView;
    private ImageView coverView;
    private ImageView qrView;
    private String qrUrl = "http://res.books.example/m_images/site_code.jpg";

    private User user;

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initView() {
        scrollView = findView(R.id.scroll);
        contentLayout = findView(R.id.content_ll);
        nicknameView = findView(R.id.user_name);
        avatarView = findView(R.id.user_img);
        countView = findView(R.id.user_count);
        bookTitleView = findView(R.id.title_tv);
        starGroup = findView(R.id.star_ll);
        scoreView = findView(R.id.pingfen);
        contentView = findView(R.id.cotent);
        coverView = findView(R.id.book_cover);
        qrView = findView(R.id.erweima);
    }

    @Override
    protected void initData() {
        initToolbar();
        setTitleText("分享给好友");
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            bookCover = bundle.getString("bookcover");
            bookTitle = bundle.getString("title");
            bookId = bundle.getLong("bid");
        }

        // The current user is dereferenced directly, so this screen expects someone to be logged
        // in.
        user = App.getCurrentUser();
        nicknameView.setText(user.getNickname()+"评");
        // The avatar options fall back to the comment-avatar drawable for an empty URI; the same
        // options are reused for the cover below.
        DisplayImageOptions.Builder avatarOptionsBuilder = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.img_comment_avatar);
        DisplayImageOptions avatarOptions = avatarOptionsBuilder.build();
			ImageLoaderUtils.displayImageWithOptions(user.getAvatar(),avatarView,avatarOptions);
        // The cover goes through loadImage, which shows empty_photo for an empty URL without
        // calling the loader.
        loadImage(RequestCanceller.buildImageUrl(bookCover),coverView,avatarOptions);
        // For an empty URI, the QR view falls back to the bundled erweima drawable.
        DisplayImageOptions.Builder qrOptionsBuilder = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.erweima);
        DisplayImageOptions qrOptions = qrOptionsBuilder.build();
				ImageLoaderUtils.displayImageWithOptions(qrUrl,qrView,qrOptions);
        bookTitleView.setText(bookTitle);

        // Checking any star opens the rating screen; the stars shown here are repainted only from
        // that screen's result.
        starGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Intent intent = new Intent(ShareActivity.this,PingFenActivity.class);
                startActivityForResult(intent,200);
            }
        });

    }

    /**
     * Falls back to a local placeholder when url is empty; otherwise it delegates to
     * ImageLoaderUtils with the given options.
     */
    protected  void loadImage(String url, ImageView imageView, DisplayImageOptions options) {
        if(AndroidUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.empty_photo);
            return;
        }
			ImageLoaderUtils.displayImageWithOptions(url, imageView,options);
    }

    private void shareBook(){
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        //关闭sso授权
        oks.setSilent(false);
        oks.setTitle(getString(R.string.app_name));
        // The share text and the url both embed bookId and the channel id from Navigator.
        oks.setText("我在好书阅读上发现一本超好看的小说“"+bookTitle+"”，快来和我一起看吧！https://m.books.example/book/"+bookId+"/?u="+ Navigator.getChannelId(activity)+"。");
        oks.setUrl("https://m.books.example/book/"+bookId+"/?u="+Navigator.getChannelId(this));
        oks.setImageUrl(RequestCanceller.buildImageUrl(bookCover));
        oks.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a rating returned with result 100 triggers the update and the share, so backing out
        // of the rating screen changes nothing here.
        if(requestCode==200&&resultCode==100) {
            // A missing extra defaults to 5. The score is doubled for display, so 3 stars show
            // "6分"; the text after the score is the same for every score.
            int score = data.getIntExtra("pingfen", 5);
            int showScore = score*2;
            scoreView.setText(showScore+"分"+"  "+"感觉一般");
            // Same painting as PingFenActivity.setStars: the first score children are selected and
            // the rest are plain.
            for (int i = 0; i < 5; i++) {
                if (i < score) {
                    starGroup.getChildAt(i).setBackgroundResource(R.drawable.star_select);
                } else {
                    starGroup.getChildAt(i).setBackgroundResource(R.drawable.star);
                }
            }
            String content = data.getStringExtra("content");
            contentView.setText(content);
            // Sharing starts only here, after a rating has been applied to the card.
            shareBook();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

}
