package com.bravedor.reader.baidutts.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechError;

/**
 * Passes the engine's reports to the main-thread handler of PlayService: message 4 with the
 * utterance id when a text has been read, message 5 with the description on an error.
 */
public class TtsMessageListener extends LogSpeechListener {
    private Handler mainHandler;

    public TtsMessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    private void sendMessage(int what, String text) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = text;
        mainHandler.sendMessage(msg);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        super.onSpeechFinish(utteranceId);
        sendMessage(4, utteranceId);
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        super.onError(utteranceId, error);
        sendMessage(5, error.description);
    }
}
