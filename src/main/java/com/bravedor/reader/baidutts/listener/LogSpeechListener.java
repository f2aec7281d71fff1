/*
 * Receives callbacks from the text-to-speech synthesizer and writes them to the Android log.
 * Synthesis start and finish and playback start and finish are logged at info level with the
 * utterance id, and errors are logged at error level with description, code and id. Progress and
 * audio-data callbacks do nothing. All output goes through the protected log method.
 */
package com.bravedor.reader.baidutts.listener;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

public class LogSpeechListener implements SpeechSynthesizerListener {
    private void logError(String errorMessage) {
        log(errorMessage, true);
    }

    private void logInfo(String message) {
        log(message, false);
    }

    /**
     * Single sink for every message; a subclass can override it to send output elsewhere.
     */
    protected void log(String message, boolean isError) {
        if (isError) {
            Log.e("", message);
        } else {
            Log.i("", message);
        }
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // Joins the error's description, numeric code and utterance id into one message string.
        String errorMessage = "" + error.description + "" +  error.code + "" + utteranceId;
        logError(errorMessage);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        logInfo("" + utteranceId);
    }

    /**
     * Progress updates are ignored; only start and finish events are logged.
     */
    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        logInfo("" + utteranceId);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int channelNumber) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        logInfo("" + utteranceId);
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        logInfo("" + utteranceId);
    }
}
