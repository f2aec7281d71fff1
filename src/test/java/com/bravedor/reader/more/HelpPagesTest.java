/*
 * Follows the help and message screens as a user reaches them, by clicking on the main screen's
 * "me" tab or in settings and starting whatever the app asked for through Host.next. Server-side
 * effects are checked on the test server: messages are seeded before the list opens, and
 * complaints are read back after they are sent. Web pages are tested without a network by calling
 * the WebViewClient directly and reading what the shadow WebView last loaded or which headers it
 * sent.
 */
package com.bravedor.reader.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.bravedor.reader.R;
import com.bravedor.reader.ServerTest;
import com.bravedor.reader.StartTest;
import com.bravedor.reader.adapter.SystemMessageAdapter;
import com.bravedor.reader.ui.XiaoShuoActivity;
import com.bravedor.reader.ui.base.SimpleBackActivity;
import com.bravedor.reader.ui.common.SettingActivity;
import com.bravedor.reader.ui.help.KeFuActivity;
import com.bravedor.reader.ui.help.TouShuActivity;
import com.bravedor.reader.ui.help.WeiXinActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** System messages, complaints, customer service and web pages, reached from the "me" tab and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartTest.RealTabHost.class, StartTest.RealTabSpec.class})
public class HelpPagesTest extends ServerTest {


    @Test
    public void messagesComePageByPage() {
        // Clearing first keeps messages from other tests out of the count, and registering adds
        // its own welcome, so sending 20 gives 21.
        server.clearMessages();
        long uid = register("reader1").getUid();
        for (int i = 1; i <= 20; i++) {
            server.sendMessage(uid, "消息" + i, "第" + i + "条");
        }
        Host.meTab().findViewById(R.id.system_tv).performClick();
        SimpleBackActivity page = Host.next(SimpleBackActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        SystemMessageAdapter shown = (SystemMessageAdapter) list.getAdapter();
        // 20 messages fill the first page, so the first load stops there with the newest, number
        // 20, on top.
        waitFor(() -> shown.getData().size() == 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("消息20", text(list.getChildAt(0), R.id.title));
        // scrolled to its end, the list fetches page 2, which holds just one: the welcome sent after registering
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The short idle lets the scroll and load-more callbacks run before the test waits for the
        // second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> shown.getData().size() == 21);
        assertEquals("注册成功", shown.getData().get(20).getTitle());

        page.findViewById(R.id.question_tv).performClick();
        // Host.next waits for the app to ask for TouShuActivity, which the complaint link on the
        // message page starts.
        Host.next(TouShuActivity.class);
    }

    @Test
    public void noMessagesShowTheEmptyText() {
        server.clearMessages();
        Host.meTab().findViewById(R.id.system_tv).performClick();
        SimpleBackActivity page = Host.next(SimpleBackActivity.class);
        // The loading text shows first, and once it changes the list has had its answer.
        waitFor(() -> !"加载中…".equals(text(page, R.id.empty_message)));
        assertEquals("暂无记录", text(page, R.id.empty_message));
        assertTrue(page.findViewById(R.id.question_tv).isShown());
    }

    @Test
    public void complaintIsSentAndRecorded() throws InterruptedException {
        long uid = register("reader2").getUid();
        Host.meTab().findViewById(R.id.toushu_tv).performClick();
        TouShuActivity page = Host.next(TouShuActivity.class);
        ((EditText) page.findViewById(R.id.booktitle_et)).setText("星河归途");
        ((EditText) page.findViewById(R.id.content_et)).setText("第三章有错字");
        page.findViewById(R.id.jubao_btn).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The last complaint stored is this one, and its uid, title and text are checked as the
        // server received them.
        Map<String, Object> complaint = server.getComplaints().get(server.getComplaints().size() - 1);
        assertEquals(uid, ((Number) complaint.get("uid")).longValue());
        assertEquals("星河归途", complaint.get("bookTitle"));
        assertEquals("第三章有错字", complaint.get("content"));

        // one the server refuses (text of spaces only) is not called submitted
        ((EditText) page.findViewById(R.id.content_et)).setText("  ");
        page.findViewById(R.id.jubao_btn).performClick();
        waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // The pause and idle give a late success answer time to replace the toast, and the error
        // toast must still be the latest after them.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void complaintNeedsATitleAndTextOfAtMost100() {
        int before = server.getComplaints().size();
        TouShuActivity page = start(TouShuActivity.class);
        // These checks happen in the screen before any request: each toast is set during the
        // click, and the server's complaint count stays the same.
        page.findViewById(R.id.jubao_btn).performClick();
        assertEquals("请输入书名", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.booktitle_et)).setText("星河归途");
        page.findViewById(R.id.jubao_btn).performClick();
        assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.getComplaints().size());

        StringBuilder text = new StringBuilder();
        // 120 characters are typed, but the field keeps only 100, the counter reads 100 and the
        // limit toast appears.
        for (int i = 0; i < 12; i++) text.append("一二三四五六七八九十");
        ((EditText) page.findViewById(R.id.content_et)).setText(text);
        assertEquals(100, text(page, R.id.content_et).length());
        assertEquals("100", text(page, R.id.num_tv));
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceShowsItsPage() {
        Host.meTab().findViewById(R.id.set_tv).performClick();
        KeFuActivity page = Host.next(KeFuActivity.class);
        WebView web = page.findViewById(R.id.kefu_web);
        assertEquals("客服", text(page, R.id.title));
        assertEquals("https://sdk.books.example/page/kefu.html", shadowOf(web).getLastLoadedUrl());
        // The client returns true and the FAQ page becomes the last loaded URL, so links load in
        // the same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://sdk.books.example/page/faq.html"));
        assertEquals("https://sdk.books.example/page/faq.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webPageSendsTheRefererAndAnAdPageGoesBackToTheMainScreen() {
        start(SettingActivity.class).findViewById(R.id.setting_textview2).performClick();
        WeiXinActivity page = Host.next(WeiXinActivity.class);
        WebView web = page.findViewById(R.id.wxwebView);
        assertEquals(Host.app().getString(R.string.app_name), text(page, R.id.title));
        assertEquals(Host.app().getString(R.string.website), shadowOf(web).getLastLoadedUrl());
        // A page link is loaded with a Referer that holds just the link's scheme and host.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.books.example/book/1001/");
        assertEquals("http://m.books.example/book/1001/", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://m.books.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // a WeChat pay link goes to WeChat, which is not installed here
        shadowOf(Host.app()).checkActivities(true);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        // A normal page just finishes on back and asks for no main screen, while the ad page
        // below, started with isAd true, finishes and starts XiaoShuoActivity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertNull(Host.nextIntent(XiaoShuoActivity.class.getName()));

        WeiXinActivity ad = start(WeiXinActivity.class, new Intent(Host.app(), WeiXinActivity.class)
                .putExtra("title", "活动").putExtra("url", "http://m.books.example/ad").putExtra("isAd", true)).get();
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        Host.next(XiaoShuoActivity.class);
    }
}
