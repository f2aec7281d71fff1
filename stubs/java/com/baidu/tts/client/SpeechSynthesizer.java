/*
 * Stand-in for the Baidu TTS SDK's engine (com.baidu.tts.client.SpeechSynthesizer), which can't be
 * had here. A plain engine that makes no sound: every text given to speak() is queued, and on the
 * engine's own thread the listener hears, in order, synthesize start/finish, speech start, the
 * progress (the text's length) and speech finish for it. pause() holds the queue, resume() goes on,
 * stop() drops what is left. Calls return 0 when done, ERROR_NOT_READY before initTts().
 * Only the members the app calls, written from baidutts/settings/TtsController and
 * baidutts/PlayService.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedList;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";

    /** Returned by the calls made before initTts or after release. */
    public static final int ERROR_NOT_READY = -1;

    private static SpeechSynthesizer instance;

    private SpeechSynthesizerListener listener;

    private HandlerThread engineThread;
    private Handler engine;
    private final LinkedList<String[]> queue = new LinkedList<>();
    private boolean paused;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /**
     * Speaker, speed, volume and pitch are accepted; with no sound made they change nothing.
     */
    public int setParam(String key, String value) {
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        if (mode == null) {
            return ERROR_NOT_READY;
        }
        if (engine == null) {
            engineThread = new HandlerThread("tts-engine");
            engineThread.start();
            engine = new Handler(engineThread.getLooper());
        }
        return 0;
    }

    public int speak(String text, String utteranceId) {
        synchronized (this) {
            if (engine == null) {
                return ERROR_NOT_READY;
            }
            queue.add(new String[]{text == null ? "" : text, utteranceId});
            engine.post(readQueue);
        }
        return 0;
    }

    public synchronized int pause() {
        if (engine == null) {
            return ERROR_NOT_READY;
        }
        paused = true;
        return 0;
    }

    public synchronized int resume() {
        if (engine == null) {
            return ERROR_NOT_READY;
        }
        paused = false;
        engine.post(readQueue);
        return 0;
    }

    public synchronized int stop() {
        if (engine == null) {
            return ERROR_NOT_READY;
        }
        queue.clear();
        paused = false;
        return 0;
    }

    public synchronized void release() {
        queue.clear();
        paused = false;
        if (engineThread != null) {
            engineThread.quit();
        }
        engineThread = null;
        engine = null;
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
    }

    /**
     * Reads the queued texts one after the other until the queue is empty or paused.
     */
    private final Runnable readQueue = new Runnable() {
        @Override
        public void run() {
            while (true) {
                String[] item;
                SpeechSynthesizerListener l;
                synchronized (SpeechSynthesizer.this) {
                    if (paused || queue.isEmpty()) {
                        return;
                    }
                    item = queue.poll();
                    l = listener;
                }
                if (l == null) {
                    continue;
                }
                String text = item[0];
                String id = item[1];
                l.onSynthesizeStart(id);
                l.onSynthesizeFinish(id);
                l.onSpeechStart(id);
                l.onSpeechProgressChanged(id, text.length());
                l.onSpeechFinish(id);
            }
        }
    };
}
