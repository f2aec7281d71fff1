/*
 * Owns one synthesizer engine, which is set up on its own thread so the constructor returns at
 * once. The engine is stored in the volatile synthesizer field only after initTts succeeds. Each
 * control method reads that field once into a local, so a release in between cannot null it
 * between the check and the call. release sets the released flag, which an initialization that
 * finishes afterwards checks before storing the engine.
 */
package com.bravedor.reader.baidutts.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.baidu.tts.client.SpeechSynthesizer;
import com.bravedor.reader.util.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * 百度语音合成的控制器
 *
 * The engine starts on a background thread. Its result goes to the handler: message 3 when the
 * engine is ready, message 5 with a text when it failed. Until then every call answers
 * SpeechSynthesizer.ERROR_NOT_READY.
 */
public class TtsController implements TtsPlayer {
    private Context context;
    private Handler mainHandler;
    private volatile SpeechSynthesizer synthesizer;
    private volatile boolean released;

    public TtsController(Context context, final SpeechParams params, Handler mainHandler) {
        this.context = context.getApplicationContext();
        this.mainHandler = mainHandler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                init(params);
            }
        }).start();
    }

    private void init(SpeechParams params) {
        SpeechSynthesizer engine = SpeechSynthesizer.getInstance();
        engine.setContext(context);
        engine.setSpeechSynthesizerListener(params.getListener());
        engine.setAppId(params.getAppId());
        engine.setApiKey(params.getApiKey(), params.getSecretKey());
        setParams(engine, params.getParams());
        // Any nonzero result is treated as failure: the code is logged and reported, and the
        // engine is never stored.
        int result = engine.initTts(params.getTtsMode());
        if (result != 0) {
            LogUtils.logDebug("initTts error code: " + result);
            sendToUiThread(5, "引擎初始化失败:" + result);
            return;
        }
        // released while starting: the engine is given back at once
        if (released) {
            engine.release();
            return;
        }
        synthesizer = engine;
        sendToUiThread(3, "合成引擎初始化成功");
    }

    private void sendToUiThread(int what, String text) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = text;
        mainHandler.sendMessage(msg);
    }

    private void setParams(SpeechSynthesizer engine, Map<String, String> params) {
        // A null map leaves the engine's settings unchanged.
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            engine.setParam(e.getKey(), e.getValue());
        }
    }

    @Override
    public int speak(List<Pair<String, String>> texts) {
        SpeechSynthesizer engine = synthesizer;
        if (engine == null) {
            return SpeechSynthesizer.ERROR_NOT_READY;
        }
        // Stops at the first text the engine refuses and returns that code, so the texts before it
        // stay queued and the ones after are never sent.
        for (Pair<String, String> text : texts) {
            int result = engine.speak(text.first, text.second);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public int pause() {
        SpeechSynthesizer engine = synthesizer;
        return engine == null ? SpeechSynthesizer.ERROR_NOT_READY : engine.pause();
    }

    @Override
    public int resume() {
        SpeechSynthesizer engine = synthesizer;
        return engine == null ? SpeechSynthesizer.ERROR_NOT_READY : engine.resume();
    }

    @Override
    public int stop() {
        SpeechSynthesizer engine = synthesizer;
        return engine == null ? SpeechSynthesizer.ERROR_NOT_READY : engine.stop();
    }

    @Override
    public void setParams(Map<String, String> params) {
        SpeechSynthesizer engine = synthesizer;
        // Before the engine is ready these params are dropped, not kept for later; only the params
        // given to the constructor are applied by init.
        if (engine != null) {
            setParams(engine, params);
        }
    }

    @Override
    public void release() {
        // The flag is set before the engine is taken so that an init still running can see it and
        // give its engine back.
        released = true;
        SpeechSynthesizer engine = synthesizer;
        synthesizer = null;
        if (engine != null) {
            // Speech is stopped before the engine is released.
            engine.stop();
            engine.release();
        }
    }
}
