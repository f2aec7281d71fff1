/*
 * Tests reading aloud from ReaderActivity. The play menu starts PlayService, whose TTS player is
 * replaced through reflection by Heard, a wrapper that forwards every call and records the texts,
 * ids, params and pause and resume calls. Notification buttons are simulated by sending the
 * broadcast PendingIntents they hold, and the panel's seek bar, voice and timer controls are
 * driven through the latest popup. A second test checks that an unbought chapter refuses to play.
 */
package com.bravedor.reader.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import com.baidu.tts.client.SpeechSynthesizer;
import com.bravedor.reader.R;
import com.bravedor.reader.baidutts.PlayService;
import com.bravedor.reader.baidutts.settings.TtsPlayer;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.ui.reader.ReaderActivity;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Listening: the reader's play menu, PlayService with the TTS stand-in, the notification's buttons, the panel. */
@RunWith(RobolectricTestRunner.class)
public class ListeningTest extends ReaderScreen {

    /** Passes everything on to the service's player and keeps what it was given. */
    static class Heard implements TtsPlayer {
        /**
         * The service's own player; every method forwards to it, so playback goes on as usual.
         */
        final TtsPlayer player;
        /**
         * One entry per speak call, holding its texts in order; ids collects their second values
         * in a flat list across all calls.
         */
        final List<List<String>> spoken = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        /**
         * Only the last map passed to setParams is kept.
         */
        Map<String, String> params;

        Heard(TtsPlayer player) { this.player = player; }

        @Override public int speak(List<Pair<String, String>> texts) {
            List<String> list = new ArrayList<>();
            for (Pair<String, String> t : texts) {
                list.add(t.first);
                ids.add(t.second);
            }
            spoken.add(list);
            return player.speak(texts);
        }
        @Override public int pause() { calls.add("pause"); return player.pause(); }
        @Override public int resume() { calls.add("resume"); return player.resume(); }
        @Override public int stop() { return player.stop(); }
        @Override public void setParams(Map<String, String> p) { params = p; player.setParams(p); }
        @Override public void release() { player.release(); }
    }

    /** Starts the service as the system does (created, then given the intent, nothing between), its player heard. */
    static Heard startHeard(ServiceController<PlayService> sc, Intent intent) throws Exception {
        // The field is read after onCreate and replaced before onStartCommand, so the first speak
        // already goes through Heard.
        sc.get().onCreate();
        Field f = PlayService.class.getDeclaredField("ttsPlayer");
        f.setAccessible(true);
        Heard heard = new Heard((TtsPlayer) f.get(sc.get()));
        f.set(sc.get(), heard);
        sc.get().onStartCommand(intent, 0, 1);
        return heard;
    }

    Intent playStarted() {
        // Takes started services in order, skipping the others, and returns the first PlayService
        // intent or null; skipped intents are used up.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (PlayService.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The notification's button: its broadcast, as the notification holds it. */
    void press(int code, String action) throws Exception {
        // FLAG_NO_CREATE returns the existing PendingIntent with this request code and action, so
        // the code must match the notification's; if there is none it returns null and send
        // throws.
        PendingIntent.getBroadcast(app, code, new Intent(action), PendingIntent.FLAG_NO_CREATE).send();
        idle();
    }

    @Test
    public void playReadsThePageAndTheNotificationAndThePanelControlIt() throws Exception {
        ReaderActivity a = open(1002L, "青石巷的雨").get();
        Page page = shown(a);
        shadowOf(a).clickMenuItem(R.id.action_play);
        Intent play = playStarted();
        ServiceController<PlayService> sc = Robolectric.buildService(PlayService.class, play);
        Heard heard = startHeard(sc, play);
        waitFor(() -> heard.spoken.size() == 1);
        // The first speak holds the chapter title line and the page's content joined into one
        // string.
        assertEquals(Arrays.asList("第一章 书店\n", String.join("", page.content)), heard.spoken.get(0));

        press(1, "com.bravedor.reader.AUDIO_PAUSE");
        press(2, "com.bravedor.reader.AUDIO_RESUME"); // the button once paused
        assertEquals(Arrays.asList("pause", "resume"), heard.calls);

        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        SeekBar speed = panel.getContentView().findViewById(R.id.sbspeed);
        // Touches the point 8/9 along the track between the paddings; the test expects speed 8 and
        // a new speak call.
        touch(speed, speed.getPaddingLeft() + 8 / 9f * (speed.getWidth() - speed.getPaddingLeft() - speed.getPaddingRight()));
        waitFor(() -> heard.spoken.size() == 2);
        assertEquals("8", heard.params.get(SpeechSynthesizer.PARAM_SPEED));
        panel.getContentView().findViewById(R.id.rbvoice1).performClick();
        waitFor(() -> heard.spoken.size() == 3);
        assertEquals("1", heard.params.get(SpeechSynthesizer.PARAM_SPEAKER));
        assertEquals(heard.spoken.get(0), heard.spoken.get(2)); // the page again, from its start

        // The 15-minute timer: advancing the main looper by 15 minutes stops PlayService.
        panel.getContentView().findViewById(R.id.rbtime15).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(PlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The stop button makes the service stop itself and leave the foreground, and destroy then
        // ends the controller.
        press(3, "com.bravedor.reader.AUDIO_STOP");
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertTrue(shadowOf(sc.get()).isForegroundStopped());
        sc.destroy();
    }

    @Test
    public void aChapterNotBoughtCannotBePlayed() {
        // An unbought VIP chapter: play shows a toast and starts no service.
        ReaderActivity a = openAt(1001L, 100104L).get();
        waitFor(() -> texts(shownView(a)).contains("立即登录"));
        shadowOf(a).clickMenuItem(R.id.action_play);
        assertEquals("购买后才能听哦", ShadowToast.getTextOfLatestToast());
        assertNull(playStarted());
    }
}
