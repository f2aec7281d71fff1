/*
 * Stand-in for the Baidu TTS SDK's listener (com.baidu.tts.client.SpeechSynthesizerListener). The
 * engine calls it from its own thread, once per text given to speak().
 * Only the members the app calls, written from baidutts/settings/TtsController and
 * baidutts/listener/LogSpeechListener.
 */
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {

    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
